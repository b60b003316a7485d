/*
 * Runs the installer wizard step in which locations are sorted into named logical groups and given
 * a filemaster and buildmaster. The left list shows the locations still in the default group, and
 * the right list shows the members of the group picked in the editable combo box. The arrow
 * buttons move selected locations between the two lists. Typing a new name passes it to
 * insertIntoJCB, and clearing the name dissolves the previous group. updateInfo(true) must run
 * before the lists, the combo box or the shared static SelectGroupsDialog are used. The bUpdating,
 * listUpdating and jcbUpdating flags stop the Swing listeners from reacting to changes the code
 * makes itself. When the step is left, getNext splits the default group per location if grouping
 * is off, and gives a group its first member as filemaster or buildmaster when it has no
 * filemaster and either no filegroup or no buildmaster.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The {@link WizardPanel} where logical groups are generated if used
 * @see Wizard
 * @see Installer
 */
public class SetupLogicalGroups extends InstallerPanel {
    /**
     * Backs the left list: the locations that belong to the default group, refilled by
     * updateInfo(true) in the order of masterListData.
     */
    private LocListModel     listLocData     = new LocListModel();
    /**
     * Backs the right list: the members of the current group, refilled whenever a different group
     * is chosen in the combo box.
     */
    private LocListModel     listGrpData     = new LocListModel();
    /**
     * Name remembered when a non-default group is loaded into the right list; when the combo text
     * is cleared, removeFromJCB is given this name.
     */
    private String           prevGrp         = null;
    /**
     * Static because the static setAsFileMaster(InstallerLocInfo) uses it; it is null until
     * updateInfo(true) creates it, so that method must not be called before the panel has loaded.
     */
    private static SelectGroupsDialog sgDialog;
    /**
     * Set while jlstValueChanged adjusts selections, so the selection events its own changes fire
     * on either list are ignored.
     */
    private boolean          listUpdating    = false;
    /**
     * The same kind of guard for jcbStateChanged, which changes the combo box while it handles one
     * of its events.
     */
    private boolean          jcbUpdating     = false;
    private JButton jbAddLoc;
    private JButton jbRmLoc;
    private JButton jbtnBldMstr;
    private JButton jbtnFlMstr;
    private JCheckBox jcbGrouped;
    private JComboBox jcbGrps;
    private JLabel jlblGrp;
    private JLabel jlblLoc;
    private JList jlstLocGrp;
    private JList jlstLocMstrGrp;
    private JPanel jpGrpSetupBtns;
    private JPanel jpLocGrp;
    private JPanel jpLocations;
    private JPanel jpLogicalGroups;
    private JPanel jpnlGrpBtns;
    private JScrollPane jspLocGrp;
    private JScrollPane jspLocLstGrp;

    /**
     * Creates new form SetupLogicalGroups
     * @param elResource the {@link ResourceBundle} to use for localization
     * @param elPanel the previous {@link InstallerPanel}
     * @param parentFrame the parent {@link Application} frame
     * @see ResourceBundle
     * @see Installer
     * @see Application
     */
    public SetupLogicalGroups(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {

        super(elResource, elPanel, parentFrame, "SetupLogicalGroups");
    }

    /* (non-Javadoc)
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#finishSetup()
     */
    @Override
	public boolean finishSetup() {
        // Components are built only once; bUpdating is raised first so that listeners fired while
        // they are built and filled do nothing.
        if (!this.setupFinished) {
            super.bUpdating = true;
            initComponents();
            // When the mrj.version system property is present, the four buttons are made
            // non-opaque so the panel background shows through them.
            if(System.getProperty("mrj.version") != null) {
            	jbAddLoc.setOpaque(false);
            	jbRmLoc.setOpaque(false);
            	jbtnBldMstr.setOpaque(false);
            	jbtnFlMstr.setOpaque(false);
            }
        }
        return super.finishSetup();
    }

    /* (non-Javadoc)
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#panelSetup()
     */
    @Override
	public void panelSetup() {
        // Reloads the lists and the combo box from the shared group data; updateInfo also clears
        // bUpdating when it ends.
        updateInfo();
        bUpdating = false;
        // Gives both column headings the same width: the location label is widened to the group
        // label, or else the group label and the combo box are widened to the location label.
        if (this.jlblGrp.getWidth() > this.jlblLoc.getWidth()) {
            this.jlblLoc.setSize(this.jlblGrp.getWidth(), this.jlblLoc.getHeight());
        } else {
            this.jlblGrp.setSize(this.jlblLoc.getWidth(), this.jlblGrp.getHeight());
            this.jcbGrps.setSize(this.jlblLoc.getWidth(), this.jcbGrps.getHeight());
        }

    }

    /**
     * Builds a grid in jpLocGrp: the location list in column 0, the arrow buttons in column 1, the
     * group combo and list in column 2, and the checkbox and master buttons on a second row
     * spanning all three columns.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jpLocGrp = new JPanel();
        jpLocations = new JPanel();
        jlblLoc = new JLabel();
        jspLocLstGrp = new JScrollPane();
        // The list views the listLocData field directly, so filling that model in updateInfo fills
        // the list.
        jlstLocMstrGrp = new JList<>(this.listLocData);
        jpnlGrpBtns = new JPanel();
        jbAddLoc = new JButton();
        jbRmLoc = new JButton();
        jpLogicalGroups = new JPanel();
        jlblGrp = new JLabel();
        jcbGrps = new JComboBox();
        jspLocGrp = new JScrollPane();
        jlstLocGrp = new JList<>(listGrpData);
        jpGrpSetupBtns = new JPanel();
        jbtnFlMstr = new JButton();
        jbtnBldMstr = new JButton();
        jcbGrouped = new JCheckBox();

        setLayout(new BorderLayout());

        setBackground(new Color(255, 255, 255));
        setMinimumSize(new Dimension(423, 340));
        setPreferredSize(new Dimension(423, 340));
        setOpaque(false);
        jpLocGrp.setLayout(new GridBagLayout());

        jpLocGrp.setBackground(new Color(233, 236, 233));
        jpLocGrp.setMinimumSize(new Dimension(369, 280));
        jpLocGrp.setOpaque(false);
        jpLocGrp.setPreferredSize(new Dimension(369, 280));
        jpLocGrp.setRequestFocusEnabled(false);
        jpLocations.setLayout(new GridBagLayout());

        jpLocations.setBackground(new Color(233, 236, 233));
        jpLocations.setMinimumSize(new Dimension(369, 280));
        jpLocations.setOpaque(false);
        jpLocations.setPreferredSize(new Dimension(369, 280));
        jlblLoc.setBackground(new Color(255, 255, 255));
        jlblLoc.setText("Location Group: " + LocationGroup.DEFAULT_GRP_NAME);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpLocations.add(jlblLoc, gridBagConstraints);

        // Zero minimum, maximum and preferred sizes leave the scroll pane's size to the
        // GridBagLayout weights, so it fills its cell instead of growing with its content.
        jspLocLstGrp.setMaximumSize(new Dimension(0, 0));
        jspLocLstGrp.setMinimumSize(new Dimension(0, 0));
        jspLocLstGrp.setOpaque(false);
        jspLocLstGrp.setPreferredSize(new Dimension(0, 0));
        jlstLocMstrGrp.setCellRenderer(new LocCellRenderer());
        jlstLocMstrGrp.setOpaque(false);
        jlstLocMstrGrp.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                jlstValueChanged(evt);
            }
        });

        jspLocLstGrp.setViewportView(jlstLocMstrGrp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpLocations.add(jspLocLstGrp, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // The two list panels each get weightx 0.5, so spare width is split evenly between them
        // while the button column keeps its own width.
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        jpLocGrp.add(jpLocations, gridBagConstraints);

        jpnlGrpBtns.setLayout(new GridBagLayout());

        jpnlGrpBtns.setBackground(new Color(233, 236, 233));
        jpnlGrpBtns.setMinimumSize(new Dimension(47, 54));
        jpnlGrpBtns.setOpaque(false);
        jpnlGrpBtns.setPreferredSize(new Dimension(47, 54));
        jbAddLoc.setText(">>");
        jbAddLoc.setToolTipText("Add location(s) to group");
        jbAddLoc.setActionCommand("addLocLGrp");
        // Both arrow buttons start disabled; updateInfo and jcbStateChanged enable them only once
        // a group besides the default one exists.
        jbAddLoc.setEnabled(false);
        jbAddLoc.setMargin(new Insets(3, 3, 3, 3));
        jbAddLoc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpnlGrpBtns.add(jbAddLoc, gridBagConstraints);

        jbRmLoc.setText("<<");
        jbRmLoc.setToolTipText("Remove selected location(s) from the group");
        jbRmLoc.setEnabled(false);
        jbRmLoc.setMargin(new Insets(3, 3, 3, 3));
        jbRmLoc.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpnlGrpBtns.add(jbRmLoc, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jpLocGrp.add(jpnlGrpBtns, gridBagConstraints);

        jpLogicalGroups.setLayout(new GridBagLayout());

        jpLogicalGroups.setBackground(new Color(233, 236, 233));
        jpLogicalGroups.setMinimumSize(new Dimension(369, 280));
        jpLogicalGroups.setOpaque(false);
        jpLogicalGroups.setPreferredSize(new Dimension(369, 280));
        jlblGrp.setBackground(new Color(255, 255, 255));
        jlblGrp.setText("Logical Groups:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpLogicalGroups.add(jlblGrp, gridBagConstraints);

        jcbGrps.setEditable(true);
        jcbGrps.setToolTipText("Enter File System Groups");
        jcbGrps.setOpaque(false);
        // The editable combo both selects an existing group and accepts a new or empty name; item
        // events go to jcbStateChanged and action events to jbActionPerformed.
        jcbGrps.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                jcbStateChanged(evt);
            }
        });
        jcbGrps.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpLogicalGroups.add(jcbGrps, gridBagConstraints);

        jspLocGrp.setMaximumSize(new Dimension(0, 0));
        jspLocGrp.setMinimumSize(new Dimension(0, 0));
        jspLocGrp.setPreferredSize(new Dimension(0, 0));
        jspLocGrp.setOpaque(false);
        jlstLocGrp.setCellRenderer(new LocCellRenderer());
        jlstLocGrp.setOpaque(false);
        jlstLocGrp.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                jlstValueChanged(evt);
            }
        });

        jspLocGrp.setViewportView(jlstLocGrp);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpLogicalGroups.add(jspLocGrp, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 1.0;
        jpLocGrp.add(jpLogicalGroups, gridBagConstraints);

        jpGrpSetupBtns.setLayout(new GridBagLayout());

        jpGrpSetupBtns.setBackground(new Color(233, 236, 233));
        jpGrpSetupBtns.setOpaque(false);
        jbtnFlMstr.setText("Set Filemaster");
        jbtnFlMstr.setToolTipText("Select a location to designate as a file master");
        // The master buttons stay disabled until a single location is selected, as worked out in
        // jlstValueChanged.
        jbtnFlMstr.setEnabled(false);
        jbtnFlMstr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2, 1, 2, 1);
        jpGrpSetupBtns.add(jbtnFlMstr, gridBagConstraints);

        jbtnBldMstr.setText("Set Buildmaster");
        jbtnBldMstr.setToolTipText("Select a loction to designate as the groups buildmaster");
        jbtnBldMstr.setEnabled(false);
        jbtnBldMstr.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2, 1, 2, 1);
        jpGrpSetupBtns.add(jbtnBldMstr, gridBagConstraints);

        jcbGrouped.setBackground(new Color(233, 236, 233));
        // Starts checked; unchecking it clears the default group's grouped flag and makes getNext
        // split the default group into one group per location.
        jcbGrouped.setSelected(true);
        jcbGrouped.setText("RSI_DEFAULT grouped");
        jcbGrouped.setOpaque(false);
        jcbGrouped.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jckbActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        jpGrpSetupBtns.add(jcbGrouped, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // gridwidth 3 lets this row span both list columns and the arrow column between them.
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        jpLocGrp.add(jpGrpSetupBtns, gridBagConstraints);

        add(jpLocGrp, BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void jckbActionPerformed(ActionEvent evt) { // GEN-FIRST:event_jckbActionPerformed
    	// Copies the checkbox state into the default group's grouped flag.
    	if (evt.getSource().equals(this.jcbGrouped)) {
    		((InstallerLocationGroup )this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME)).setDefaultGrouped(((JCheckBox )evt.getSource()).isSelected());
        	// The master buttons follow the checkbox only when their state differs from it and the
        	// left list has a selection; for example, unchecking with one location selected on the
        	// left disables both buttons, and checking again enables them.
        	if (this.jbtnFlMstr.isEnabled() != this.jcbGrouped.isSelected() && this.jlstLocMstrGrp.getSelectedIndices().length > 0) {
        		this.jbtnBldMstr.setEnabled(this.jcbGrouped.isSelected());
        		this.jbtnFlMstr.setEnabled(this.jcbGrouped.isSelected());
        	}
    	}

    }//GEN-LAST:event_jckbActionPerformed

    private void jlstValueChanged(ListSelectionEvent evt) {// GEN-FIRST:event_jlstValueChanged
        // Skipped while the panel loads, or while this handler's own selection changes fire events
        // back into it.
        if (!this.listUpdating && !this.bUpdating) {
            this.listUpdating = true;
            boolean bEnabled = false;
            // The source list's selection is captured before the other list is touched, and is
            // written back below.
            int[] tmp = ((JList) evt.getSource()).getSelectedIndices();
            if (evt.getSource().equals(this.jlstLocGrp)) {
                if (this.jlstLocMstrGrp.getSelectedIndices().length > 0) {
                    // Clears the other list's selection from its first to its last selected index,
                    // so the master buttons act on a location from one list at a time.
                    this.jlstLocMstrGrp.removeSelectionInterval(this.jlstLocMstrGrp.getSelectedIndices()[0], this.jlstLocMstrGrp.getSelectedIndices()[this.jlstLocMstrGrp.getSelectedIndices().length - 1]);
                }
                // A group member can be made filemaster or buildmaster only when it is the single
                // selected item.
                bEnabled = ((JList) evt.getSource()).getSelectedIndices().length == 1;
            } else if (evt.getSource().equals(this.jlstLocMstrGrp)) {
                if (this.jlstLocGrp.getSelectedIndices().length > 0) {
                    this.jlstLocGrp.removeSelectionInterval(this.jlstLocGrp.getSelectedIndices()[0], this.jlstLocGrp.getSelectedIndices()[this.jlstLocGrp.getSelectedIndices().length - 1]);
                }
                // In the left list this also needs the grouped checkbox to be checked; otherwise
                // bEnabled stays false.
                if (this.jcbGrouped.isSelected())
                	bEnabled = ((JList) evt.getSource()).getSelectedIndices().length == 1;
            }
            // Re-selects the captured indices; when the capture was empty nothing is reselected.
            if (tmp.length > 0) {
                ((JList) evt.getSource()).setSelectedIndices(tmp);
            }

            this.jbtnFlMstr.setEnabled(bEnabled);
            this.jbtnBldMstr.setEnabled(bEnabled);
            this.listUpdating = false;
        }

    }// GEN-LAST:event_jlstValueChanged

    private void jcbStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_jcbStateChanged
        // Ignored while the panel is loading, or while an earlier combo event is still being
        // handled, since this handler itself changes the combo box.
        if (!this.jcbUpdating && !bUpdating) {
            this.jcbUpdating = true;
            // Acts only when the combo has entries or typed text, the event came from the group
            // combo, and a current group exists.
            if ((this.jcbGrps.getModel().getSize() > 0 || !((String )this.jcbGrps.getSelectedItem()).equals("")) && evt.getSource().equals(this.jcbGrps) && this.current != null) {
                if (!this.bUpdating) {
                    // Three cases follow: an existing group name makes that group current, an
                    // empty name dissolves the previous group, and any other name goes to
                    // insertIntoJCB.
                    String selItm = (String) evt.getItem();
                    if (this.logicalGrps.containsKey(selItm)) {
                        this.current = (InstallerLocationGroup) this.logicalGrps.get(selItm);
                    } else if (selItm.equals("")) {
                        // Selects every row of the right list and passes them to listMove, with
                        // the current group as source and the default group as target, before the
                        // previous group's name goes to removeFromJCB.
                        this.jlstLocGrp.setSelectionInterval(0, this.listGrpData.size() - 1);
                        this.listMove(this.listGrpData, this.listLocData, this.jlstLocGrp.getSelectedIndices(), this.current, (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME), Location.DEFAULT_LOGICAL_GRP_NAME);
                        this.removeFromJCB(this.prevGrp, this.jcbGrps, this.logicalGrps);
                        // After the removal, current becomes whichever group the combo now shows,
                        // or the default group when no entries remain.
                        if (this.jcbGrps.getModel().getSize() > 0) {
                            selItm = (String) this.jcbGrps.getSelectedItem();
                            this.current = (InstallerLocationGroup) this.logicalGrps.get(selItm);
                        } else {
                            this.current = (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
                        }
                    } else {
                        this.insertIntoJCB((String) ((JComboBox) evt.getSource()).getSelectedItem(), (JComboBox) evt.getSource(), this.logicalGrps);
                    }
                    // For a non-default current group, remembers the name and refills the right
                    // list from the group's members, skipping null entries.
                    if (!this.current.getName().equals(LocationGroup.DEFAULT_GRP_NAME)) {
                        this.prevGrp = selItm;
                        this.listGrpData.removeAllElements();
                        for (Enumeration<?> e = this.current.elements(); e != null && e.hasMoreElements();) {
                            Object tmp = e.nextElement();
                            if (tmp != null) {
                                this.listGrpData.addElement(tmp);
                            }
                        }
                    }
                    // The arrow buttons need a group besides the default one to move locations
                    // into, so they are enabled only when more than one group exists.
                    this.jbAddLoc.setEnabled(this.logicalGrps.size() > 1);
                    this.jbRmLoc.setEnabled(this.logicalGrps.size() > 1);
                }
            }
            this.jcbUpdating = false;
        }

    }// GEN-LAST:event_jcbStateChanged

    private void jbActionPerformed(ActionEvent evt) { // GEN-FIRST:event_jbActionPerformed
        // Add: before the move, each selected location is checked for master roles it carried in
        // its old group.
        if (evt.getSource().equals(this.jbAddLoc)) {
        	InstallerLocInfo tmpI = null;
        	InstallerLocationGroup tmpG = null;
            Object[] objs = this.jlstLocMstrGrp.getSelectedValues();
            for (int i = 0; i < objs.length; i++) {
            	// If several selected locations are filemasters, the last one wins; a selected
            	// location that is buildmaster but not filemaster just loses that role.
            	if (((InstallerLocInfo )objs[i]).isFilemaster()) {
                	tmpI = (InstallerLocInfo )objs[i];
                	tmpG = (InstallerLocationGroup )((InstallerLocInfo )objs[i]).getLocGrp();
            	} else if (((InstallerLocInfo )objs[i]).isBuildmaster())
            		((InstallerLocInfo )objs[i]).setBuildmaster(false);
            }
        	// Moving a filemaster moves its role to the current group: the current group's old
        	// filemaster is unflagged, the current group takes the old group's background, and the
        	// old group drops its filemaster and gets the current group as filegroup. Every group
        	// whose filegroup was the old group is repointed to the current one.
        	if (tmpI != null) {
    			if (this.current.getFilemaster() != null)
    				this.current.getFilemaster().setFilemaster(false);
    			this.current.setFilemaster(tmpI);
                this.current.setBackground(tmpG.getBackground());
    			tmpG.setFilemaster(null);
    			tmpG.setFilegroup(this.current);
    			for (Enumeration<InstallerLocationGroup> e = this.logicalGrps.elements(); e.hasMoreElements();) {
    				InstallerLocationGroup tmpILG2 = e.nextElement();
    				if (tmpILG2.getFilegroup() != null) {
    					if (tmpILG2.getFilegroup().equals(tmpG))
    						tmpILG2.setFilegroup(this.current);
    				}
    			}
        	}
            // Moves the selected left-list rows from the default group into the current group.
            listMove(this.listLocData, this.listGrpData, this.jlstLocMstrGrp.getSelectedIndices(), (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME), this.current, Location.DEFAULT_LOGICAL_GRP_NAME);
        } else if (evt.getSource().equals(this.jbRmLoc)) {
            // The reverse of add: selected right-list rows go from the current group back to the
            // default group.
            listMove(this.listGrpData, this.listLocData, this.jlstLocGrp.getSelectedIndices(), this.current, (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME), Location.DEFAULT_LOGICAL_GRP_NAME);
        } else if (evt.getSource().equals(this.jbtnFlMstr)) {
        	// The right-list selection is used first; the left selection is used only when the
        	// right list has none.
        	setAsFileMaster((InstallerLocInfo )(this.jlstLocGrp.getSelectedValue() != null ? this.jlstLocGrp.getSelectedValue() : this.jlstLocMstrGrp.getSelectedValue()));
        } else if (evt.getSource().equals(this.jbtnBldMstr)) {
        	setAsBuildMaster((InstallerLocInfo )(this.jlstLocGrp.getSelectedValue() != null ? this.jlstLocGrp.getSelectedValue() : this.jlstLocMstrGrp.getSelectedValue()));
        }

    }// GEN-LAST:event_jbActionPerformed

	/**
	 * set a location as the build master for its respective 
	 * {@link InstallerLocationGroup}
	 * @param tmpILI the {@link InstallerLocInfo} to set as the buildmaster
	 */
	protected static  void setAsBuildMaster(InstallerLocInfo tmpILI) {
		// The location's own group, not the current one, receives it as buildmaster.
		InstallerLocationGroup tmpILG = (InstallerLocationGroup )tmpILI.getLocGrp();

    	tmpILG.setBuildmaster(tmpILI);
	}

	/**
	 * generates a {@link SelectGroupsDialog} and sets the {@link InstallerLocInfo} passed 
	 * as a filemaster for all the groups selected if no conflicts occur
	 * @param tmpILI the {@link InstallerLocInfo} to set as the filemaster
	 */
	protected static  void setAsFileMaster(InstallerLocInfo tmpILI) {
    	// Every group is offered in the dialog, sorted by the groups' natural order; on anything
    	// but OK nothing changes.
    	InstallerLocationGroup[] ilg = (InstallerLocationGroup[]) logicalGrps.values().toArray(new InstallerLocationGroup[logicalGrps.size()]);
    	InstallerLocationGroup[] tmpILGs = null;
        Arrays.sort(ilg);
        if (sgDialog.getInput(ilg) != SelectGroupsDialog.OK_OPTION)
        	return;
        // Only the groups chosen in the dialog are passed on.
        tmpILGs = sgDialog.getGroups();

        setAsFileMaster(tmpILI, tmpILGs);
	}

	/**
	 * set the passed {@link InstallerLocInfo} as a filemaster for all the 
	 * {@link InstallerLocationGroup} selected in the passed groups array if there are not 
	 * dependent groups tied to this groups filemaster
	 * @param tmpILI the {@link InstallerLocInfo} to set as the filemaster
	 * @param tmpILGs the {@link InstallerLocationGroup}[] to set the 
	 * {@link InstallerLocInfo} passed as the filemaster
	 */
	protected static  void setAsFileMaster(InstallerLocInfo tmpILI, InstallerLocationGroup[] tmpILGs) {
    	boolean actionAdded = false;
		InstallerLocationGroup tmpILG = (InstallerLocationGroup )tmpILI.getLocGrp();
        InstallerLocInfo tmpILI2 = null;
    	// The new filemaster is also made buildmaster of its own group, and flagged, before any
    	// chosen group is examined.
    	tmpILG.setBuildmaster(tmpILI);
    	tmpILI.setFilemaster(true);
    	for (int i = 0; i < tmpILGs.length; i++) {
    		if (tmpILGs[i] != null) {
    			// When a chosen group already has a filemaster, that old filemaster keeps its flag
    			// only if some group outside the chosen set still depends on it.
    			tmpILI2 = tmpILGs[i].getFilemaster();
    			if (tmpILI2 != null) {
    				boolean bIsFileMaster = false;
    				boolean bContains = false;
    				// A group depends on the old filemaster when it names it as filemaster, or
    				// when its filegroup is the old filemaster's group; the scan stops at the
    				// first such group not among the chosen ones. Example: A has filemaster L1 and
    				// B has filegroup A; choosing only A leaves B outside, so L1 stays a
    				// filemaster.
    				for (Enumeration<InstallerLocationGroup> e = logicalGrps.elements(); !bIsFileMaster && e.hasMoreElements();) {
    					InstallerLocationGroup tmpILG2  = e.nextElement();
    					if ((tmpILG2.getFilemaster() != null && tmpILG2.getFilemaster().equals(tmpILI2)) || (tmpILG2.getFilegroup() != null && tmpILG2.getFilegroup().equals(tmpILI2.getLocGrp()))) {
    						// Sets bContains to whether this group appears in the chosen array;
    						// the loop has no body, and the test in its condition does the work.
    						for (int j = 0; j < tmpILGs.length && !(bContains = tmpILGs[j].equals(tmpILG2)); j++);
    						bIsFileMaster = bIsFileMaster || !bContains;
    					}
    				}
            		// The old filemaster keeps the flag if outside groups still need it, or if it
            		// is the location being set.
            		tmpILI2.setFilemaster(bIsFileMaster || tmpILI2.equals(tmpILI));
    				// When no outside group needs it, each chosen group whose filegroup's
    				// filemaster is the old one is moved over to depend on the new filemaster's
    				// group.
    				if (!bIsFileMaster) {
    					for (int j = 0; j < tmpILGs.length; j++) {
    						if (tmpILGs[j].getFilegroup() != null && tmpILGs[j].getFilegroup().getFilemaster().equals(tmpILI2)) {
    							InstallerLocationGroup ilg = tmpILGs[j].getFilegroup();
        						if (ilg != null)
        							ilg.removeDependent(tmpILGs[j]);
    							tmpILGs[j].setFilegroup(ilg = (InstallerLocationGroup )tmpILI.getLocGrp());
    							ilg.addDependent(tmpILGs[j]);
    						}
    					}
    				}
    			}
    			// A chosen group that contains the new filemaster takes it as its own filemaster
    			// and leaves any filegroup's dependents. Other chosen groups drop their filemaster
    			// and become dependents of the new filemaster's group; in the example above, A
    			// gets filegroup C when the new filemaster lives in group C.
    			if (tmpILGs[i].contains(tmpILI)) {
    				tmpILGs[i].setFilemaster(tmpILI);
					InstallerLocationGroup ilg = tmpILGs[i].getFilegroup();
					if (ilg != null)
						ilg.removeDependent(tmpILGs[i]);
    				tmpILGs[i].setFilegroup(null);
    			} else {
    				tmpILGs[i].setFilemaster(null);
					InstallerLocationGroup ilg = tmpILGs[i].getFilegroup();
					if (ilg != null)
						ilg.removeDependent(tmpILGs[i]);
    				tmpILGs[i].setFilegroup(ilg = (InstallerLocationGroup )tmpILI.getLocGrp());
    				ilg.addDependent(tmpILGs[i]);
    			}
    		}
    	}
	}

    /**
     * generates a group name for a logical group based on the passed name
     * @param shortName the name to generate the name from
     * @return a generated group name
     */
    public String genGroupName(String shortName) {
        // Only names ending in a digit are changed; other names are returned as they are.
        if (shortName.matches(".*[0-9]+")) {
            int numIndex = shortName.length();
            int tmpNum = -1;
            // For each digit 0 to 9, occurrences below numIndex are tested, and numIndex moves
            // down to a digit followed by another digit, or to a final digit whose predecessor is
            // not a digit. Example: "loc12" finds '1' at index 3 followed by '2', so it returns
            // "loc"; "a1b23" skips the lone '1', cuts at index 3 and gives "a1b".
            for (int i = 0; i < 10; i++) {
                for (; (tmpNum = shortName.indexOf(new Integer(i).toString(), tmpNum + 1)) != -1 && numIndex != tmpNum;) {
                    if (tmpNum > -1 && tmpNum < numIndex) {
                        if ((tmpNum != shortName.length() - 1 && (shortName.charAt(tmpNum + 1) >= '0' && shortName.charAt(tmpNum + 1) <= '9')) || ((tmpNum == (shortName.length() - 1)) && !(shortName.charAt(tmpNum - 1) >= '0' && shortName.charAt(tmpNum - 1) <= '9'))) {
                            numIndex = tmpNum;
                        }
                    }
                }
            }
            if (numIndex != shortName.length())
                shortName = shortName.substring(0, numIndex);
        }
        return shortName;

    }

    /* (non-Javadoc)
     * @see edu.sydalor.cs.icl.rest.installer.InstallerPanel#getNext()
     */
	@Override
	public WizardPanel getNext() {
		// With grouping off, each default-group location moves into a group keyed by its short
		// location, reusing an existing group of that name; the default group is emptied once the
		// loop is done.
		if (!this.jcbGrouped.isSelected()) {
			InstallerLocationGroup ilg = (InstallerLocationGroup) logicalGrps.get(InstallerLocationGroup.DEFAULT_GRP_NAME);
			for (Enumeration<InstallerLocInfo> e = ilg.elements(); e.hasMoreElements();) {
				InstallerLocInfo ilf = e.nextElement();
				InstallerLocationGroup tmpILG = null;
				String shortName = ilf.getShortLocation();
                if (!logicalGrps.containsKey(shortName)) {
                    tmpILG = new InstallerLocationGroup(shortName, parentFrame.getPkgInfo());
                    logicalGrps.put(shortName, tmpILG);
                } else {
                    tmpILG = (InstallerLocationGroup) logicalGrps.get(shortName);
                }
                tmpILG.add(ilf);
                ilf.setLocGrp(tmpILG);
			}
			ilg.removeAllElements();
		}
		// A non-empty group with neither a filemaster nor a filegroup gets its first member as
		// filemaster, which also makes it buildmaster. A group with a filegroup but no filemaster
		// and no buildmaster gets its first member as buildmaster only.
		for (Enumeration<InstallerLocationGroup> e = logicalGrps.elements(); e.hasMoreElements();) {
			InstallerLocationGroup grp = e.nextElement();
			if (!grp.isEmpty()) {
				InstallerLocInfo li = (InstallerLocInfo) grp.get(0);
				if (grp.getFilemaster() == null && grp.getFilegroup() == null) {
					setAsFileMaster(li, new InstallerLocationGroup[] {grp});
				} else if (grp.getBuildmaster() == null && grp.getFilemaster() == null) {
					setAsBuildMaster(li);
				}
					
			}
		}
		return super.getNext();
	}

	/* (non-Javadoc)
	 * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#getInfo()
	 */
    @Override
    public Object getInfo() {
        // Has no data of its own and returns what the previous panel reports.
        return this.previousPanel.getInfo();
    }

    /* (non-Javadoc)
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#updateInfo()
     */
    @Override
    public void updateInfo() {
        updateInfo(true);
    }

    /* (non-Javadoc)
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#updateInfo(boolean)
     */
    @Override
    public void updateInfo(boolean loading) {
        // Raised for the whole reload so the list and combo listeners ignore the selection changes
        // made here.
        this.bUpdating = true;
        super.updateInfo(loading);
        if (loading) {
            InstallerLocationGroup dftGrp = (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
            this.listLocData.removeAllElements();
            // The left list keeps masterListData's order and holds only the locations in the
            // default group.
            for (Enumeration<InstallerLocInfo> e = this.masterListData.elements(); e.hasMoreElements();) {
                InstallerLocInfo tmp = e.nextElement();
                if (dftGrp.contains(tmp)) {
                    this.listLocData.addElement(tmp);
                }
            }
            this.jcbGrps.removeAllItems();
            InstallerLocationGroup[] ilg = (InstallerLocationGroup[]) this.logicalGrps.values().toArray(new InstallerLocationGroup[this.logicalGrps.size()]);
            // Group names go into the combo in sorted order, leaving out the default group.
            Arrays.sort(ilg);
            int place = 0;

            for (int i = 0; i < ilg.length; i++) {
                InstallerLocationGroup tmpG = ilg[i];
                if (!tmpG.getName().equals(LocationGroup.DEFAULT_GRP_NAME)) {
                    this.jcbGrps.insertItemAt(tmpG.getName(), place++);
                }
            }
            // A new dialog is created on every reload and stored in the static field that
            // setAsFileMaster uses.
            sgDialog = new SelectGroupsDialog(parentFrame, null, true);
            String tmpS = null;
            this.listGrpData.removeAllElements();
            // With at least one named group, the first becomes current and its members fill the
            // right list in the order ReSTDocumentParser.sort returns; otherwise the default group
            // is current and the right list stays empty.
            if (this.jcbGrps.getModel().getSize() > 0) {
                tmpS = (String) this.jcbGrps.getItemAt(0);
                this.jcbGrps.setSelectedItem(tmpS);
                this.current = (InstallerLocationGroup) this.logicalGrps.get(tmpS);
                Object[] tmpOs = ReSTDocumentParser.sort(this.current);                
                for (int i = 0; i < tmpOs.length; i++) {
                    this.listGrpData.add(i, tmpOs[i]);
                }
            } else {
                tmpS = LocationGroup.DEFAULT_GRP_NAME;
                this.current = (InstallerLocationGroup) this.logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
            }
            this.jbAddLoc.setEnabled(this.logicalGrps.size() > 1);
            this.jbRmLoc.setEnabled(this.logicalGrps.size() > 1);
        }
        this.bUpdating = false;
    }

}
