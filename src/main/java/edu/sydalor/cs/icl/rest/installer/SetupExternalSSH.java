/*
 * An installer wizard panel that collects an SSH location, an SFTP location and a comma-separated
 * list of private key paths. It keeps them in two places: a ReSTSSHExternal object and the
 * application's Registry. finishSetup runs its body once: it takes over the previous panel's
 * location table and the master list, builds the Swing form unless headless, and fills the fields
 * from the registry, falling back to the ReSTSSHExternal values. All three buttons go through one
 * handler that opens file choosers. updateInfo copies the fields into both stores, or when
 * headless copies the registry into the ReSTSSHExternal object; getInfo passes the location table
 * on with that object stored under "ReSTComm".
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.comm.ReSTSSHExternal;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.Registry;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;

/**
 * The panel name "SetupPasswdGroups" is handed to the InstallerPanel constructor; the widget
 * fields are only created by initComponents, so in headless mode they stay null.
 */
public class SetupExternalSSH extends InstallerPanel {

    /*
     * This is the beefed up data to get the list of users with their passwords from
     * a master list.
     */
    private LocListModel listPwdLocData;
    private LocListModel listPwdGrpData;

    /*
     * This is to keep track of the previous group selected
     */
    private String prevGrp;

    /*
     * These are needed to keep track if the List is being updated
     */
    private boolean listUpdating;
    private boolean jcbUpdating;

    /*
     * This is to store the list of locations and their information
     */
    private Hashtable locationsInfo;
    /**
     * Registry from the parent frame; it supplies the starting field values in finishSetup and
     * receives the edited values in updateInfo, and in headless mode it is the only source.
     */
    private Registry regi;

    /**
     * default directories to look for ssh keys in
     */
    private static String[] sshDirs = {System.getProperty("user.home") + "/.ssh",
        // TODO: DO I NEED TO CHECK HERE?
        "C:\\cygwin\\home\\" + System.getProperty("user.name") + "\\.ssh"
    };
    /**
     * directory the file choosers start in
     */
    private String sshDir = null;
    /**
     * Create object to hold the various SSH locations & keys if necessary
     */
    private ReSTSSHExternal rse;
    /**
     * flag for the first get of the SSH description.
     */
    private boolean defaultHosts = true;
    /**
     * flag for the first get of the SSH keys.
     */
    private boolean defaultKeys = true;

    /**
     * Creates new form SetupExternalSSH
     *
     * @param elResource
     * @param elPanel
     * @param parentFrame
     */
    public SetupExternalSSH(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {
        super(elResource, elPanel, parentFrame, "SetupPasswdGroups");
        listPwdLocData = new LocListModel();
        listPwdGrpData = new LocListModel();
        prevGrp = null;
        listUpdating = false;
        jcbUpdating = false;
        // Starts empty so that getInfo still has a table to fill if the previous panel supplies no
        // info.
        locationsInfo = new Hashtable();
        // Its own SSH and SFTP locations are the fallbacks shown when the registry holds none, and
        // it is the object handed on through getInfo.
        rse = new ReSTSSHExternal();

        // The registry is read and written by finishSetup and updateInfo, so it must be set before
        // either runs.
        regi = parentFrame.getRegistry();
    }

    public boolean finishSetup() {
        // Once setupFinished is true the body is skipped and only the superclass step runs, so the
        // fields are not refilled over user edits.
        if (!setupFinished) {
            // bUpdating stays true until panelSetup or updateInfo clears it.
            bUpdating = true;
            // The previous panel's info is cast to a Hashtable and kept by reference, so later
            // puts in getInfo change that same shared table; a null result keeps the empty table.
            if (previousPanel.getInfo() != null) {
                locationsInfo = (Hashtable) previousPanel.getInfo();
            }
            // Copies each master list element into listPwdLocData; the null check allows for a
            // missing enumeration.
            Enumeration e = masterListData.elements();
            while (e != null && e.hasMoreElements()) {
                listPwdLocData.addElement(e.nextElement());
            }
            // In headless mode no widgets exist, so the field filling below is guarded by the same
            // check.
            if (!parentFrame.isHeadless()) {
                initComponents();
            }
            
            // update the panel with the stored ssh/sftp locations and keys
            if (!parentFrame.isHeadless()) {
                // A value stored in the registry takes priority over the ReSTSSHExternal default.
                if (regi.getSftpLocation() != null) {
                    jtfSFTPLoc.setText(regi.getSftpLocation());
                } else {
                    jtfSFTPLoc.setText(rse.getSftpLocation());
                }
                
// take the registry host, or for headless the value from input file
                if (regi.getSshLocation() != null) {
                    jtfSSHLoc.setText(regi.getSshLocation());
                } else {
                    jtfSSHLoc.setText(rse.getSshLocation());
                }
                
                // Joins the stored keys with bare commas, e.g. keys "/a" and "/b" give "/a,/b"; an
                // empty key list gives an empty field. updateInfo splits on commas with optional
                // spaces, so this text round-trips.
                StringBuffer sb = new StringBuffer();
                Iterator e1 = regi.getKeys().iterator();
                while (e1.hasNext()) {
                    sb.append((String) e1.next());
                    if (e1.hasNext()) {
                        sb.append(",");
                    }
                }
                jtfKeys.setText(sb.toString());
            }
        }
        return super.finishSetup();
    }

    /**
     * Calls the no-argument updateInfo inherited from InstallerPanel and then clears the flag set
     * in finishSetup.
     */
    public void panelSetup() {
        updateInfo();
        bUpdating = false;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jbSFTPLocSel;
    private javax.swing.JButton jbSSHLocSel;
    private javax.swing.JButton jbSSHkeyAdd;
    private javax.swing.JLabel jlblKeys;
    private javax.swing.JLabel jlblSFTPLoc;
    private javax.swing.JLabel jlblSSHLoc;
    private javax.swing.JPanel jpBody;
    private javax.swing.JPanel jpsshKeys;
    private javax.swing.JTextField jtfKeys;
    private javax.swing.JTextField jtfSFTPLoc;
    private javax.swing.JTextField jtfSSHLoc;
    // End of variables declaration//GEN-END:variables

    private void initComponents() {

        jpBody = new javax.swing.JPanel();
        jpsshKeys = new javax.swing.JPanel();
        jlblSSHLoc = new javax.swing.JLabel();
        jtfSSHLoc = new javax.swing.JTextField();
        jbSSHLocSel = new javax.swing.JButton();
        jlblSFTPLoc = new javax.swing.JLabel();
        jtfSFTPLoc = new javax.swing.JTextField();
        jbSFTPLocSel = new javax.swing.JButton();
        jlblKeys = new javax.swing.JLabel();
        jtfKeys = new javax.swing.JTextField();
        jbSSHkeyAdd = new javax.swing.JButton();

        // The form sits in jpBody in the CENTER; inside jpsshKeys, row 0 holds SSH, row 1 SFTP and
        // row 3 the keys. Labels are anchored EAST, text fields take weightx 1.0 so they absorb
        // extra width, and buttons in column 2 take only 0.01.
        setLayout(new java.awt.BorderLayout());

        setBackground(new java.awt.Color(255, 255, 255));
        setOpaque(false);
        jpBody.setLayout(new java.awt.GridBagLayout());

        jpBody.setMinimumSize(new java.awt.Dimension(369, 280));
        jpBody.setOpaque(false);
        jpBody.setPreferredSize(new java.awt.Dimension(369, 280));
        jpsshKeys.setLayout(new java.awt.GridBagLayout());

        jpsshKeys.setBackground(new java.awt.Color(233, 236, 233));
        jpsshKeys.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "SSH Setup", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.TOP));
        jpsshKeys.setOpaque(false);
        jlblSSHLoc.setText("SSH Location:");
        jlblSSHLoc.setToolTipText("Add any ssh private keys needed to connect to the location(s)");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();

        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;

        jpsshKeys.add(jlblSSHLoc, gridBagConstraints1);

        jtfSSHLoc.setToolTipText("Add any ssh private keys need to connect to the locations");
        jtfSSHLoc.setMinimumSize(new java.awt.Dimension(79, 21));
        jtfSSHLoc.setPreferredSize(new java.awt.Dimension(79, 21));
        gridBagConstraints1 = new java.awt.GridBagConstraints();

        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;

        jpsshKeys.add(jtfSSHLoc, gridBagConstraints1);

        jbSSHLocSel.setText("Select");
        jbSSHLocSel.setToolTipText("Browse to add a new ssh key");
        jbSSHLocSel.setMargin(new java.awt.Insets(3, 2, 3, 2));
        jbSSHLocSel.setMaximumSize(new java.awt.Dimension(39, 21));
        jbSSHLocSel.setMinimumSize(new java.awt.Dimension(39, 21));
        jbSSHLocSel.setPreferredSize(new java.awt.Dimension(39, 21));
        // All three buttons share jbActionPerformed, which tells them apart by event source.
        jbSSHLocSel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 0;

        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.01;

        jpsshKeys.add(jbSSHLocSel, gridBagConstraints1);

        jlblSFTPLoc.setText("SFTP Location:");
        jlblSFTPLoc.setToolTipText("Add any ssh private keys needed to connect to the location(s)");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;

        jpsshKeys.add(jlblSFTPLoc, gridBagConstraints1);

        jtfSFTPLoc.setToolTipText("Add any ssh private keys need to connect to the locations");
        jtfSFTPLoc.setMinimumSize(new java.awt.Dimension(79, 21));
        jtfSFTPLoc.setPreferredSize(new java.awt.Dimension(79, 21));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;

        jpsshKeys.add(jtfSFTPLoc, gridBagConstraints1);

        jbSFTPLocSel.setText("Select");
        jbSFTPLocSel.setToolTipText("Browse to add a new ssh key");
        jbSFTPLocSel.setMargin(new java.awt.Insets(3, 2, 3, 2));
        jbSFTPLocSel.setMaximumSize(new java.awt.Dimension(39, 21));
        jbSFTPLocSel.setMinimumSize(new java.awt.Dimension(39, 21));
        jbSFTPLocSel.setPreferredSize(new java.awt.Dimension(39, 21));
        jbSFTPLocSel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;

        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.01;

        jpsshKeys.add(jbSFTPLocSel, gridBagConstraints1);

        jlblKeys.setText("Private Key(s):");
        jlblKeys.setToolTipText("Add any ssh private keys needed to connect to the location(s)");

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;

        jpsshKeys.add(jlblKeys, gridBagConstraints1);

        jtfKeys.setToolTipText("Add any ssh private keys need to connect to the locations");
        jtfKeys.setMinimumSize(new java.awt.Dimension(79, 21));
        jtfKeys.setPreferredSize(new java.awt.Dimension(79, 21));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 1.0;

        jpsshKeys.add(jtfKeys, gridBagConstraints1);

        jbSSHkeyAdd.setText("Add");
        jbSSHkeyAdd.setToolTipText("Browse to add a new ssh key");
        jbSSHkeyAdd.setMargin(new java.awt.Insets(3, 2, 3, 2));
        jbSSHkeyAdd.setMaximumSize(new java.awt.Dimension(39, 21));
        jbSSHkeyAdd.setMinimumSize(new java.awt.Dimension(39, 21));
        jbSSHkeyAdd.setPreferredSize(new java.awt.Dimension(39, 21));
        jbSSHkeyAdd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 3;

        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.weightx = 0.01;

        jpsshKeys.add(jbSSHkeyAdd, gridBagConstraints1);


        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.gridwidth = java.awt.GridBagConstraints.REMAINDER; //end row
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 0.7;
        gridBagConstraints1.insets = new java.awt.Insets(0, 4, 4, 4);
        // The SSH box fills the rest of row 2 of jpBody, with 4-pixel insets on the left, right
        // and bottom.
        jpBody.add(jpsshKeys, gridBagConstraints1);


        add(jpBody, java.awt.BorderLayout.CENTER);

    }
    // GEN-END:initComponents

    /**
     * key handler for the combo box; Enter is currently ignored
     */
    private void jcbKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_jcbKeyTyped
        if (evt.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
        }
    }


    /** prompt for the files of ssh
     * @param evt
     */
    private void jbActionPerformed(java.awt.event.ActionEvent evt) {
        // The SSH location chooser always opens in the user's home and allows one file. It records
        // the directory the user ended in as sshDir, which the key chooser later starts from.
        if (evt.getSource().equals(jbSSHLocSel)) {
            JFileChooser elChoose = new JFileChooser(System.getProperty("user.home"));
            elChoose.setMultiSelectionEnabled(false);
            if (JFileChooser.APPROVE_OPTION == elChoose.showOpenDialog(this)) {
                File elFiles = elChoose.getSelectedFile();
                this.sshDir = elChoose.getCurrentDirectory().getAbsolutePath();
                // The field is only replaced when the selected path is non-empty; cancelling
                // leaves it unchanged.
                if (!elFiles.getAbsolutePath().equals("")) {
                    jtfSSHLoc.setText("");
                    jtfSSHLoc.setText(elFiles.getAbsolutePath());
                }
            }
        } else if (evt.getSource().equals(jbSFTPLocSel)) {
            // Unlike the SSH branch, choosing an SFTP file does not update sshDir.
            JFileChooser elChoose = new JFileChooser(System.getProperty("user.home"));
            elChoose.setMultiSelectionEnabled(false);
            if (JFileChooser.APPROVE_OPTION == elChoose.showOpenDialog(this)) {
                File elFiles = elChoose.getSelectedFile();
                if (!elFiles.getAbsolutePath().equals("")) {
                    jtfSFTPLoc.setText("");
                    jtfSFTPLoc.setText(elFiles.getAbsolutePath());
                }
            }
        } else if (evt.getSource().equals(jbSSHkeyAdd)) {
            // With no remembered directory, each default in sshDirs is tried in order and the
            // first existing one is kept. If ~/.ssh exists the loop breaks with it; if not, sshDir
            // becomes the home directory and the Cygwin path is tried; if that is missing too, the
            // home directory remains.
            if (null == sshDir) { // or if doesn't exist
                for (int i = 0; i < sshDirs.length; i++) {
                    sshDir = sshDirs[i];
                    if (new File(sshDir).exists()) {
                        break;
                    } else {
                        sshDir = System.getProperty("user.home");
                    }
                }
            }
            JFileChooser elChoose = new JFileChooser(sshDir);

            if (evt.getSource().equals(jbSSHkeyAdd)) {
                // On the first Add only, the field filled from the registry is cleared, so the
                // chosen keys replace the stored ones rather than being appended to them; later
                // Adds append.
                if (defaultKeys) {
                    jtfKeys.setText("");
                    defaultKeys = false;
                }
                elChoose.setMultiSelectionEnabled(true);
                if (JFileChooser.APPROVE_OPTION == elChoose.showOpenDialog(this)) {
                    File[] elFiles = elChoose.getSelectedFiles();
                    // Remembering the last directory makes the next Add open where the user left
                    // off.
                    this.sshDir = elChoose.getCurrentDirectory().getAbsolutePath();
                    for (int i = 0; i < elFiles.length; i++) {
                        // Appends each chosen path, adding ", " only when the field is non-empty;
                        // choosing /a then /b on an empty field gives "/a, /b".
                        jtfKeys.setText(jtfKeys.getText() + (jtfKeys.getText().equalsIgnoreCase("") ? "" : ", ") + elFiles[i].getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier "ReSTComm" entry with this panel's ReSTSSHExternal and returns the same
     * table the previous panel supplied, so later panels see every entry.
     */
    public Object getInfo() {
        if (locationsInfo.containsKey("ReSTComm")) {
            locationsInfo.remove("ReSTComm");
        }
        locationsInfo.put("ReSTComm", rse);
        return locationsInfo;
    }

    public void updateInfo(boolean loading) {
        super.updateInfo(loading);
        // The superclass update runs first; bUpdating is held true while the stores are written
        // and cleared at the end.
        bUpdating = true;
        
        if (parentFrame.isHeadless()==false) {
            /* Save the locations and keys, if they exist. */
            rse.setSshLocation(jtfSSHLoc.getText());
            regi.setSshLocation(jtfSSHLoc.getText());
            
            rse.setSftpLocation(jtfSFTPLoc.getText());
            regi.setSftpLocation(jtfSFTPLoc.getText());
            
            // The regex drops spaces around commas, so "/a, /b" gives ["/a", "/b"]; an empty field
            // gives a one-element array holding "", which is stored like any other key.
            rse.setKeys(jtfKeys.getText().split("\\s*,\\s*"));
            String[] keys = jtfKeys.getText().split("\\s*,\\s*");
                        
            if (keys != null && parentFrame.isHeadless()==false){
                    int i = 0;// index of key being stored
                    // The registry key list is replaced with a new empty list before the keys are
                    // added, so keys removed from the field do not remain.
                    regi.setKeys(new ArrayList<String>());                
                for (i = 0; i < Array.getLength(keys); i++) {
                     regi.addKey(keys[i]);
                }
            }
        }
        else {

              // In headless mode there are no widgets, so the ReSTSSHExternal object is filled
              // from the registry, which must already hold the locations and keys.
              rse.setSshLocation( regi.getSshLocation() );
              rse.setSftpLocation( regi.getSftpLocation() );
              // The registry's key collection is copied into a String array because setKeys takes
              // an array.
              rse.setKeys( (String[]) regi.getKeys().toArray(new String[0]) );
        }
        bUpdating = false;
    }
}
