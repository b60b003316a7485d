/*
 * Builds and drives the installer screen where the user lists target machines, either by importing
 * an installation script or by adding, removing and editing entries by hand. finishSetup creates
 * the default logical and authentication groups and, outside headless mode, the Swing widgets and
 * location dialog. panelSetup then imports any script the application was given. Button, key and
 * checkbox events all go to a few handlers that edit the inherited masterListData list and the
 * logicalGrps and authGrps tables, calling setSaved(false) after removals and property edits. The
 * archive checkbox state is kept in elPreferences.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * This panel contains the screen for specifying the machines/addresses for
 * this installation
 */

public class SetupLocations extends InstallerPanel implements Runnable {
    /**
     * Starts as the system user.name in finishSetup, is handed to the location dialog, and is
     * replaced by the dialog's user name after each accepted Add.
     */
    private String prevUname = null;

    /**
     * Created only when the application is not headless; the Add and Properties branches of
     * jbActionPerformed call it directly, so they rely on the GUI path having run.
     */
    private LocInputDialog locInput = null;

    private JButton jbAddLoc;

    private JButton jbLocFileBrowse;

    private JButton jbLocFileImport;

    private JButton jbLocProp;

    private JButton jbRmLoc;

    private JCheckBox jckbArchiveFiles;

    private JLabel jlblLoc;

    private JLabel jlblSelFile;

    /**
     * Built on masterListData, so the indices it reports as selected index straight into that
     * model in the remove and properties handlers.
     */
    private JList jlstLoc;

    private JPanel jpAddFromFileGroup;

    private JPanel jpAddrLst;

    private JPanel jpLocSetup;

    private JPanel jpnlLstBtns;

    private JScrollPane jspLocLst;

    /**
     * Holds the script path; its text decides whether the Import button is enabled and is what
     * importFile receives.
     */
    private JTextField jtfLocFile;

    /**
     * Create a new instance of SetupLocations displayed within a container
     * 
     * @param elResource the resource bundle containing locale values
     * @param elPanel the panel that initiated SetupLocations
     * @param parentFrame the JFrame container containing this panel
     */
    public SetupLocations(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {
        super(elResource, elPanel, parentFrame, "SetupLocations");
    }

    /**
     * Work inside the setupFinished guard sets up state and widgets; the superclass result is
     * returned whether or not that block runs.
     */
    public boolean finishSetup() {
        if (!setupFinished) {
            prevUname = System.getProperty("user.name");

            if (!parentFrame.isHeadless()) {
                locInput = new LocInputDialog(parentFrame, true, prevUname);
            }

            // Both default groups are registered by name in their tables so that removeLocFromLst
            // can later find and remove locations from them.
            currentLogical = new InstallerLocationGroup(parentFrame.getPkgInfo());
            currentAuthentication = new InstallerLocationGroup();

            logicalGrps.put(currentLogical.getName(), currentLogical);
            authGrps.put(currentAuthentication.getName(), currentAuthentication);

            // Widgets are built only in GUI mode, so jtfLocFile, the buttons and the list stay
            // null when headless.
            if (!parentFrame.isHeadless()) {
                initComponents();
                jtfLocFile.requestFocus();
                // The stored value defaults to "true", so archiving is checked unless a saved
                // value other than "true" (ignoring case) exists.
                jckbArchiveFiles.setSelected(elPreferences.get("archiveOutput",
                        "true").equalsIgnoreCase("true") ? true : false);
            }
        }
        return super.finishSetup();
    }

    /**
     * Runs only when a script path was supplied and a GUI exists, because it writes to jtfLocFile
     * and jbLocFileImport; nextEnabled is held false for the length of the import.
     */
    public void panelSetup() {
        if (parentFrame.getScript() != null && !parentFrame.isHeadless()) {
            nextEnabled = false;
            // The boolean returned by importFile becomes the frame's saved state.
            parentFrame.setSaved(importFile(parentFrame.getScript()));
            jtfLocFile.setText(parentFrame.getScript());
            jbLocFileImport.setEnabled(true);
            nextEnabled = true;
        }
    }

    /**
     * Lays out three regions: the script path row at NORTH, the location list with its button
     * column at CENTER, and the archive checkbox at SOUTH. Every button listener forwards to
     * jbActionPerformed, which tells them apart by event source.
     */
    private void initComponents() {
        jpLocSetup = new JPanel();
        jpAddFromFileGroup = new JPanel();
        jlblSelFile = new JLabel();
        jtfLocFile = new JTextField();
        jbLocFileBrowse = new JButton();
        jbLocFileImport = new JButton();
        jpAddrLst = new JPanel();
        jlblLoc = new JLabel();
        jspLocLst = new JScrollPane();
        jlstLoc = new JList(masterListData);
        jlstLoc.getFontMetrics(jlstLoc.getFont());
        jpnlLstBtns = new JPanel();
        jbAddLoc = new JButton();
        jbRmLoc = new JButton();
        jbLocProp = new JButton();
        jckbArchiveFiles = new JCheckBox();

        setLayout(new BorderLayout());

        setBackground(new Color(1, 1, 1));

        setOpaque(false);
        // Each time the panel becomes visible, focus moves back to the script path field.
        addComponentListener(new ComponentAdapter() {
            public void componentShown(ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jpLocSetup.setLayout(new BorderLayout());

        jpLocSetup.setBackground(new Color(233, 236, 233));
        jpLocSetup.setOpaque(false);
        jpLocSetup.setPreferredSize(new Dimension(369, 280));
        jpAddFromFileGroup.setLayout(new GridBagLayout());

        jpAddFromFileGroup.setBackground(new Color(233, 236, 233));
        jpAddFromFileGroup.setPreferredSize(new Dimension(100, 30));
        jpAddFromFileGroup.setOpaque(false);
        jlblSelFile.setBackground(new Color(255, 255, 255));
        jlblSelFile.setText("Installation Script: ");
        jlblSelFile.setToolTipText("Select an installation script to import");
        jpAddFromFileGroup.add(jlblSelFile, new GridBagConstraints());

        jtfLocFile.setText(System.getProperty("user.home"));
        jtfLocFile.setToolTipText("Installation script path to import");
        jtfLocFile.setMinimumSize(new Dimension(177, 22));
        jtfLocFile.setPreferredSize(new Dimension(177, 22));
        // Losing focus calls focusLostHandler; the key listener below re-checks the path as the
        // user types.
        jtfLocFile.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                focusLostHandler(evt);
            }
        });

        jtfLocFile.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                jtfKeyReleased(evt);
            }
        });

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Giving the text field all spare horizontal weight lets it stretch while the label and
        // buttons keep their preferred widths.
        gridBagConstraints.weightx = 1.0;
        jpAddFromFileGroup.add(jtfLocFile, gridBagConstraints);

        jbLocFileBrowse.setText("Browse");
        jbLocFileBrowse.setToolTipText("<html>Select an installation script to import</html>");
        jbLocFileBrowse.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        jpAddFromFileGroup.add(jbLocFileBrowse, new GridBagConstraints());

        jbLocFileImport.setText("Import");
        jbLocFileImport.setToolTipText("Import installation script");
        // The Import button starts enabled only if the initial text names a regular file; a
        // directory such as the home folder leaves it disabled.
        jbLocFileImport.setEnabled(new File(jtfLocFile.getText()).isFile());
        jbLocFileImport.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        jpAddFromFileGroup.add(jbLocFileImport, new GridBagConstraints());

        jpLocSetup.add(jpAddFromFileGroup, BorderLayout.NORTH);

        jpAddrLst.setLayout(new GridBagLayout());

        jpAddrLst.setBackground(new Color(233, 236, 233));
        jpAddrLst.setMinimumSize(new Dimension(358, 247));
        jpAddrLst.setOpaque(false);
        jlblLoc.setBackground(new Color(255, 255, 255));
        jlblLoc.setText("Locations:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        jpAddrLst.add(jlblLoc, gridBagConstraints);

        jspLocLst.setMinimumSize(new Dimension(275, 132));
        jspLocLst.setPreferredSize(new Dimension(275, 232));
        jspLocLst.setOpaque(false);
        // LocCellRenderer draws each entry of masterListData in the list.
        jlstLoc.setCellRenderer(new LocCellRenderer());

        jlstLoc.setMaximumSize(new Dimension(32767, 32767));
        jlstLoc.setMinimumSize(new Dimension(271, 132));
        jlstLoc.setOpaque(false);
        // This fixed preferred size is only the start; jbActionPerformed recomputes it from the
        // list contents after every button action.
        jlstLoc.setPreferredSize(new Dimension(271, 132));
        jlstLoc.setVisibleRowCount(25);
        jspLocLst.setViewportView(jlstLoc);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpAddrLst.add(jspLocLst, gridBagConstraints);

        // Three rows and as many columns as needed stack the Add, Remove and Properties buttons
        // vertically.
        jpnlLstBtns.setLayout(new GridLayout(3, 0));

        jpnlLstBtns.setBackground(new Color(255, 255, 255));
        jbAddLoc.setText("Add");
        jbAddLoc.setToolTipText("Add address to list of machines");
        jbAddLoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        jpnlLstBtns.add(jbAddLoc);

        jbRmLoc.setText("Remove");
        jbRmLoc.setToolTipText("Remove selected address");
        jbRmLoc.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        jpnlLstBtns.add(jbRmLoc);

        jbLocProp.setText("Properties");
        jbLocProp.setToolTipText("Set the ssh authentication method to connect to selected location(s)");
        jbLocProp.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        jpnlLstBtns.add(jbLocProp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jpAddrLst.add(jpnlLstBtns, gridBagConstraints);

        jpLocSetup.add(jpAddrLst, BorderLayout.CENTER);

        jckbArchiveFiles.setText("Archive installation output in ~/.rest/output");
        jckbArchiveFiles.setToolTipText("Archive the output of this installation in ~/.rest/output/ [machinename]mmddyyyyhms.xml");
        jckbArchiveFiles.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jckbArchiveFiles.setHorizontalAlignment(SwingConstants.CENTER);
        jckbArchiveFiles.setMargin(new Insets(0, 0, 0, 0));
        jckbArchiveFiles.setOpaque(false);
        jckbArchiveFiles.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jckbActionPerformed(evt);
            }
        });

        jpLocSetup.add(jckbArchiveFiles, BorderLayout.SOUTH);

        add(jpLocSetup, java.awt.BorderLayout.CENTER);

    }

    /**
     * Saves the checkbox state as "true" or "false", the same string form finishSetup reads back.
     * Flushing pushes it to the backing store at once; any exception from the flush is caught and
     * dropped.
     */
    private void jckbActionPerformed(java.awt.event.ActionEvent evt) {
        elPreferences.put("archiveOutput", Boolean.toString(((JCheckBox) evt.getSource()).isSelected()));
        try {
            elPreferences.flush();
        } catch (Exception e) {}
    }

    /**
     * Enter or Accept imports the typed path, but only while the Import button is enabled. Any
     * other key re-checks the path and enables Import only for a readable regular file; for
     * example, typing a path that names a directory disables it.
     */
    final void jtfKeyReleased(java.awt.event.KeyEvent evt) {
        if (evt.getSource().equals(jtfLocFile)) {
            if ((evt.getKeyCode() == KeyEvent.VK_ENTER || evt.getKeyCode() == KeyEvent.VK_ACCEPT) && jbLocFileImport.isEnabled()) {
                importFile(jtfLocFile.getText());
            } else {
                String tmp = jtfLocFile.getText();
                File f = new File(tmp);

                if (f != null)
                    jbLocFileImport.setEnabled(f.isFile() && f.canRead());
            }

        }
    }

    final void focusLostHandler(FocusEvent evt) {

    }

    final void formComponentShown(java.awt.event.ComponentEvent evt) {
        jtfLocFile.requestFocus();
    }

    /**
     * Dispatches on the event source. Browse fills the path field, Import loads the typed script,
     * Add and Properties open the location dialog, and Remove marks the selected entries removed.
     * After any branch, the list is resized to its contents.
     */
    private void jbActionPerformed(java.awt.event.ActionEvent evt) {
        if (evt.getSource().equals(jbLocFileBrowse)) {
            // The chooser opens in the user's home directory. The path field changes only on
            // approval, and the Import button then follows whether the chosen file is a regular
            // file.
            JFileChooser elChoose = new JFileChooser(System.getProperty("user.home"));
            if (JFileChooser.APPROVE_OPTION == elChoose.showOpenDialog(this))
                jtfLocFile.setText(elChoose.getSelectedFile().getAbsolutePath());
            if (jtfLocFile.getText() != null && elChoose.getSelectedFile() != null) {
                jbLocFileImport.setEnabled(elChoose.getSelectedFile().isFile());
            }
        } else if (evt.getSource().equals(jbLocFileImport)) {
            importFile(jtfLocFile.getText());
        } else if (evt.getSource().equals(jbAddLoc)) {
            locInput.setTitle("Create Location(s)");
            locInput.setBackground(getBackground());
            // An entry is added only when the dialog returns OK_OPTION and also yields non-null
            // location text. The user name entered is remembered for later dialogs.
            int go = locInput.getInput();
            String inputValue = locInput.getLocationInfo();
            if (inputValue != null && go == LocInputDialog.OK_OPTION) {
                addLoc2Lst(inputValue);
                prevUname = locInput.getUserName();
            }
        } else if (evt.getSource().equals(jbRmLoc)) {
            removeLocFromLst(jlstLoc.getSelectedIndices());
        } else if (evt.getSource().equals(jbLocProp)) {
            // The dialog is prefilled from the first selected entry. With several entries
            // selected, the host shows "Various" and is not written back, while the user name and
            // port are applied to every selected entry.
            int[] iSelInd = jlstLoc.getSelectedIndices();
            if (iSelInd.length > 0) {
                locInput.setTitle("Customize Location(s)");
                int go = locInput.getInput(iSelInd.length == 1,
                        ((LocInfo) masterListData.get(iSelInd[0])).getUserName(), iSelInd.length == 1 ? ((LocInfo) masterListData.get(iSelInd[0])).getLocation()
                                : "Various", ((LocInfo) masterListData.get(iSelInd[0])).getPort());
                if (go == LocInputDialog.OK_OPTION) {
                    for (int i = iSelInd.length - 1; i >= 0; i--) {
                        ((LocInfo) masterListData.get(iSelInd[i])).setUserName(locInput.getUserName());
                        ((LocInfo) masterListData.get(iSelInd[i])).setPort(locInput.getPort());
                        if (iSelInd.length == 1)
                            ((LocInfo) masterListData.get(iSelInd[i])).setLocation(locInput.getHostName());
                    }
                    // Only an accepted edit marks the work unsaved; a cancelled dialog changes
                    // nothing.
                    parentFrame.setSaved(false);
                }
            }
        }
        // Setting the visible row count to the entry count, then sizing the list to that viewport,
        // lets the scroll pane reach every entry. For example, 5 entries give 5 visible rows.
        jlstLoc.setVisibleRowCount(masterListData.getSize());
        jlstLoc.setPreferredSize(jlstLoc.getPreferredScrollableViewportSize());
    }

    /**
     * Entries stay in masterListData and are only flagged removed, so the list indices stay valid
     * while the loop runs. Each flagged entry is also dropped from the first logical group and the
     * first authentication group that contain it; the break means at most one group per table
     * loses it. An empty selection does nothing and leaves the saved state alone.
     */
    private void removeLocFromLst(int[] iSelInd) {
        for (int i = iSelInd.length - 1; i >= 0; i--) {
            InstallerLocInfo tmpL = (InstallerLocInfo) masterListData.get(iSelInd[i]);
            tmpL.setRemoved(true);
            parentFrame.setSaved(false);
            for (Enumeration e = logicalGrps.elements(); e.hasMoreElements();) {
                InstallerLocationGroup tmp = (InstallerLocationGroup) e.nextElement();
                if (tmp.contains(tmpL)) {
                    tmp.remove(tmpL);
                    break;
                }
            }
            for (Enumeration e = authGrps.elements(); e.hasMoreElements();) {
                InstallerLocationGroup tmp = (InstallerLocationGroup) e.nextElement();
                if (tmp.contains(tmpL)) {
                    tmp.remove(tmpL);
                    break;
                }
            }
        }
    }

    // Rebuilds a location as [user@]host:port, using port 22 when none is given
    public String updateLocProps(String elLoc, String uname, String port) {
        // The host is the text between any '@' and the first ':'. For example, "root@alpha:2200"
        // with uname "bob" and port "" gives '@' at 4 and ':' at 10, so the host is
        // substring(5,10) = "alpha" and the result is "bob@alpha:22". A null elLoc is returned
        // unchanged.
        if (elLoc != null) {
            int scharIdx = elLoc.indexOf('@');
            int echarIdx = elLoc.indexOf(':');
            if (scharIdx == -1)
                scharIdx = 0;
            else
                scharIdx++;
            if (echarIdx == -1)
                echarIdx = elLoc.length();

            return new StringBuffer().append((uname != null && !uname.equalsIgnoreCase("")) ? uname + "@" : "").append(elLoc.substring(scharIdx, echarIdx)).append(
                    (port != null && !port.equalsIgnoreCase("")) ? ":" + port : ":22").toString();
        }
        return elLoc;
    }

    /**
     * Each call returns a new, empty Hashtable, so this panel contributes no entries to whoever
     * collects installer info.
     */
    public Object getInfo() {
        return new Hashtable();
    }

    public void updateInfo() {

    }

    public void run() {

    }
}
