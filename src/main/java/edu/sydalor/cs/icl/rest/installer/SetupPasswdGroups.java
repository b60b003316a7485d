/*
 * Lets the user sort locations into named password groups and choose SSH private keys and a
 * known-hosts file, then records the SSH communication class, its constructor parameter types and
 * its parameters in a hashtable that other panels read through getInfo. finishSetup does its work
 * only while setupFinished is false: it adopts the previous panel's hashtable and location list,
 * builds the Swing components unless the application is headless, and fills the key and
 * known-hosts fields from the registry. updateInfo then rebuilds the default-group list, the
 * selected-group list and the group combo box from authGrps, and writes the two text fields back
 * into the registry. The arrow buttons and the editable combo box move locations between the
 * default group and the current group through listMove. The bUpdating and jcbUpdating flags stop
 * jcbStateChanged from reacting to combo-box changes the code makes itself.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.Registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SetupPasswdGroups extends InstallerPanel {

   /**
    * Locations shown in the left list: seeded with every master location in finishSetup, then
    * narrowed in updateInfo to members of the default group.
    */
   private LocListModel listPwdLocData;
   /**
    * Members of the group selected in the combo box; left empty while the current group is the
    * default one, whose members appear in the left list instead.
    */
   private LocListModel listPwdGrpData; 
   /**
    * Name of the last non-default group shown, which jcbStateChanged removes from the combo box
    * when the user clears the group name to an empty string.
    */
   private String prevGrp; 
   private boolean listUpdating; 
   /**
    * Reentrancy guard: set for the whole body of jcbStateChanged so item events raised by its own
    * combo-box edits are ignored.
    */
   private boolean jcbUpdating; 
   /**
    * Hashtable shared with other panels through getInfo; this panel writes the keys ReSTCommName,
    * ReSTCommParamCs and ReSTCommParams into it.
    */
   private Hashtable<String, Object> locationsInfo;
   private Registry regi; 
   
   /**
    * Candidate start folders for the file choosers, tried in order: the .ssh folder in the user's
    * home, then a Windows path built from the user name.
    */
   private static String sshDirs[] = {System.getProperty("user.home")+"/.ssh", "C:\\cygwin\\home\\"+
        System.getProperty("user.name")+"\\.ssh"};
   /**
    * Start folder for the file choosers, picked on the first Add or Select click and afterwards
    * set to the last folder the user browsed.
    */
   private String sshDir; 
   /**
    * True until the known-hosts chooser is first opened; at that point the field, prefilled from
    * the registry, is cleared so the chosen file replaces the old value.
    */
   private boolean defaultHosts;
   /**
    * True until the key chooser is first opened; at that point the field is cleared so chosen keys
    * replace the registry keys instead of being appended to them.
    */
   private boolean defaultKeys; 
   
   private JButton jbAddLocPwd;
   private JButton jbRmLocPwd;
   private JButton jbSSHKnownHostsAdd;
   private JButton jbSSHkeyAdd;
   private JComboBox jcbPwdGrps;
   private JCheckBox jckbDefaultGrouped;
   private JLabel jlblGrps;
   private JLabel jlblKeys;
   private JLabel jlblKnownHosts;
   private JLabel jlblLocPwd;
   private JList jlstLocMstrPwdGrp;
   private JList jlstLocPwdGrp;
   private JPanel jpBody;
   private JPanel jpLocs;
   private JPanel jpPwds;
   private JPanel jpnlPwdGrpBtns;
   private JPanel jpsshKeys;
   private JScrollPane jspLocLstPwdGrp;
   private JScrollPane jspLocPwdGrp;
   private JTextField jtfKeys;
   private JTextField jtfKnownHosts;
   
   public SetupPasswdGroups(ResourceBundle appResources, InstallerPanel previousPanel,
        Application parentFrame) {
    super(appResources, previousPanel, parentFrame, "SetupPasswdGroups");
    listPwdLocData = new LocListModel();
    listPwdGrpData = new LocListModel(); 
    prevGrp = null; 
    listUpdating = jcbUpdating = false; 
    locationsInfo = new Hashtable<String, Object>(); 
    sshDir = null; 
    defaultHosts = defaultKeys = true; 
  }
  
  public boolean finishSetup() {
    if (!setupFinished) {
      bUpdating = true; 
      
      // Adopts the previous panel's hashtable so entries from earlier steps carry through; when it
      // is null the empty table made in the constructor is kept.
      if (previousPanel.getInfo() != null) {
        locationsInfo = (Hashtable)previousPanel.getInfo();
      }
      
      // Seeds the left list with every location; updateInfo later keeps only those that belong to
      // the default group.
      Enumeration locElements = masterListData.elements();
      while ((locElements != null) && (locElements.hasMoreElements()))
        listPwdLocData.addElement(locElements.nextElement());
      
      // The registry must be fetched before the fields are filled below and before updateInfo
      // reads and writes keys.
      regi = parentFrame.getRegistry();
      
      // Components exist only when there is a display; every later use of the text fields is
      // guarded by the same headless check.
      if (!parentFrame.isHeadless()) {
        initComponents();
        // The mrj.version property is set by Apple's Java runtime; there the two arrow buttons are
        // made non-opaque.
        if (System.getProperty("mrj.version") != null) {
          jbAddLocPwd.setOpaque(false);
          jbRmLocPwd.setOpaque(false);
        }
      }
      
      if (!parentFrame.isHeadless()) {
        // Joins the registry keys with commas, e.g. keys a and b give "a,b"; updateInfo splits the
        // field on commas to reverse this.
        StringBuffer sb = new StringBuffer(); 
        Iterator keyIter = regi.getKeys().iterator(); 
        while (keyIter.hasNext()) {
          sb.append((String) keyIter.next());
          if (keyIter.hasNext())
            sb.append(","); 
        }//while
        jtfKeys.setText(sb.toString());
        
        jtfKnownHosts.setText(regi.getKnownhosts());
      }
      
      //setup the comm protocol
      if (locationsInfo.containsKey("ReSTCommName"))
        locationsInfo.remove("ReSTCommName"); 
      // Names the communication class the later steps are to use; any value left by an earlier
      // panel is replaced.
      locationsInfo.put("ReSTCommName", "edu.sydalor.cs.icl.rest.comm.ReSTSSH"); 
      
      if (locationsInfo.containsKey("ReSTCommParamCs"))
        locationsInfo.remove("ReSTCommParamCs");
      String[] emptyStrings = new String[0]; 
      // Parameter types String[] and String, in the same order as the ReSTCommParams values built
      // in updateInfo: the key paths and the known-hosts path. stringClass is loaded once and then
      // reused.
      locationsInfo.put("ReSTCommParamCs", new Class[] {
          emptyStrings.getClass(), (stringClass == null ? 
              (stringClass = 
                loadClass("java.lang.String")) : stringClass) }); 
    }
    return super.finishSetup(); 
  }//finishSetup()
  
  public void panelSetup() {
    // Reloads the lists and stored SSH settings with bLoading true before the panel accepts
    // combo-box events again.
    updateInfo();
    bUpdating = false; 
  }//panelSetup
    
  /**
   * Lays out jpBody as a grid: the default-group list in column 0, the >> and << buttons in column
   * 1, the group editor in column 2, the grouping checkbox under the list, and the SSH box
   * spanning the bottom row.
   */
  private void initComponents() {
    jpBody = new JPanel();
    jpLocs = new JPanel();
    jlblLocPwd = new JLabel();
    jspLocLstPwdGrp = new JScrollPane();
    jlstLocMstrPwdGrp = new JList<>(listPwdLocData);
    jlstLocMstrPwdGrp.getFontMetrics(jlstLocMstrPwdGrp.getFont());
    jckbDefaultGrouped = new JCheckBox();
    jpnlPwdGrpBtns = new JPanel();
    jbAddLocPwd = new JButton();
    jbRmLocPwd = new JButton();
    jpPwds = new JPanel();
    jlblGrps = new JLabel();
    jcbPwdGrps = new JComboBox();
    jspLocPwdGrp = new JScrollPane();
    jlstLocPwdGrp = new JList<>(listPwdGrpData);
    jpsshKeys = new JPanel();
    jlblKeys = new JLabel();
    jtfKeys = new JTextField();
    jbSSHkeyAdd = new JButton();
    jlblKnownHosts = new JLabel();
    jtfKnownHosts = new JTextField();
    jbSSHKnownHostsAdd = new JButton();
    GridBagConstraints gridBagConstraints;

    setLayout(new BorderLayout());

    setBackground(new Color(255, 255, 255));
    setOpaque(false);

    jpBody.setLayout(new GridBagLayout());

    jpBody.setMinimumSize(new Dimension(369, 280));
    jpBody.setOpaque(false);
    jpBody.setPreferredSize(new Dimension(369, 280));
    
    jpLocs.setLayout(new GridBagLayout());
    jpLocs.setMinimumSize(new Dimension(369, 280));
    jpLocs.setOpaque(false);
    jpLocs.setPreferredSize(new Dimension(369, 280));

    jlblLocPwd.setBackground(new Color(255, 255, 255));
    jlblLocPwd.setText("Password Group: " + LocationGroup.DEFAULT_GRP_NAME);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
    jpLocs.add(jlblLocPwd, gridBagConstraints);

    // With zero preferred and minimum sizes, the GridBagLayout sizes this scroll pane from its
    // weights rather than from the list's contents.
    jspLocLstPwdGrp.setMaximumSize(new Dimension(0, 0));
    jspLocLstPwdGrp.setMinimumSize(new Dimension(0, 0));
    jspLocLstPwdGrp.setOpaque(false);
    jspLocLstPwdGrp.setPreferredSize(new Dimension(0, 0));

    jlstLocMstrPwdGrp.setCellRenderer(new LocCellRenderer());
    jlstLocMstrPwdGrp.setOpaque(false);
    jlstLocMstrPwdGrp.setVisibleRowCount(25);
    jspLocLstPwdGrp.setViewportView(jlstLocMstrPwdGrp);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.65;
    gridBagConstraints.weighty = 0.7;
    jpLocs.add(jspLocLstPwdGrp, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 4, 0, 0);
    jpBody.add(jpLocs, gridBagConstraints);

    jckbDefaultGrouped.setSelected(true);
    jckbDefaultGrouped.setText("RSI_Default Grouped");
    jckbDefaultGrouped.setToolTipText("<html><body>If all the locations in the default group use the same password leave grouped, <br>else deselect to be prompted for a password for each location in the group.</body></html>");
    jckbDefaultGrouped.setActionCommand("default_grouped");
    jckbDefaultGrouped.setName("default_Grouped");
    jckbDefaultGrouped.setOpaque(false);
    jckbDefaultGrouped.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jckbActionPerformed(evt);
      }
    });
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.insets = new Insets(0, 4, 0, 0);
    jpBody.add(jckbDefaultGrouped, gridBagConstraints);

    jpnlPwdGrpBtns.setLayout(new GridBagLayout());
    jpnlPwdGrpBtns.setBackground(new Color(255, 255, 255));
    jpnlPwdGrpBtns.setMinimumSize(new Dimension(47, 54));
    jpnlPwdGrpBtns.setPreferredSize(new Dimension(47, 54));
    jpnlPwdGrpBtns.setOpaque(false);
    
    jbAddLocPwd.setText(">>");
    jbAddLocPwd.setToolTipText("Add address to list of machines");
    jbAddLocPwd.setActionCommand("addLoc2");
    jbAddLocPwd.setMargin(new Insets(3, 3, 3, 3));
    jbAddLocPwd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    jpnlPwdGrpBtns.add(jbAddLocPwd, gridBagConstraints);

    jbRmLocPwd.setText("<<");
    jbRmLocPwd.setToolTipText("Remove selected location(s) from the group");
    jbRmLocPwd.setMargin(new Insets(3, 3, 3, 3));
    jbRmLocPwd.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 0.5;
    jpnlPwdGrpBtns.add(jbRmLocPwd, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.01;
    jpBody.add(jpnlPwdGrpBtns, gridBagConstraints);

    jpPwds.setLayout(new GridBagLayout());
    jpPwds.setMinimumSize(new Dimension(369, 280));
    jpPwds.setOpaque(false);
    jpPwds.setPreferredSize(new Dimension(369, 280));
    jlblGrps.setBackground(new Color(255, 255, 255));
    jlblGrps.setText("Password Groups:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jpPwds.add(jlblGrps, gridBagConstraints);

    // Editable, so typing a new name adds a group and clearing the name removes one, both through
    // the item listener; jbActionPerformed has no branch for this combo box, so its action events
    // change nothing.
    jcbPwdGrps.setEditable(true);
    jcbPwdGrps.setToolTipText("Enter Password Groups");
    jcbPwdGrps.setOpaque(false);
    jcbPwdGrps.addItemListener(new ItemListener() {
      public void itemStateChanged(ItemEvent evt) {
        jcbStateChanged(evt);
      }
    });
    jcbPwdGrps.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.5;
    jpPwds.add(jcbPwdGrps, gridBagConstraints);

    // Zero sizes let the grid weights, not the list contents, decide this scroll pane's size.
    jspLocPwdGrp.setMaximumSize(new Dimension(0, 0));
    jspLocPwdGrp.setMinimumSize(new Dimension(0, 0));
    jspLocPwdGrp.setPreferredSize(new Dimension(0, 0));
    jspLocPwdGrp.setOpaque(false);
    jlstLocPwdGrp.setCellRenderer(new LocCellRenderer());
    jlstLocPwdGrp.setOpaque(false);
    jspLocPwdGrp.setViewportView(jlstLocPwdGrp);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 1.0;
    jpPwds.add(jspLocPwdGrp, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 0.5;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 4);
    jpBody.add(jpPwds, gridBagConstraints);

    jpsshKeys.setLayout(new GridBagLayout());
    jpsshKeys.setBackground(new Color(233, 236, 233));
    jpsshKeys.setBorder(BorderFactory.createTitledBorder(null, "SSH Setup",
        TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.TOP));
    jpsshKeys.setOpaque(false);
    
    jlblKeys.setText("Private Key(s):");
    jlblKeys.setToolTipText("Add any ssh private keys needed to connect to the location(s)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jpsshKeys.add(jlblKeys, gridBagConstraints);
    
    jtfKeys.setToolTipText("Add any ssh private keys need to connect to the locations");
    jtfKeys.setMinimumSize(new Dimension(79, 21));
    jtfKeys.setPreferredSize(new Dimension(79, 21));

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jpsshKeys.add(jtfKeys, gridBagConstraints);
    
    jbSSHkeyAdd.setText("Add");
    jbSSHkeyAdd.setToolTipText("Browse to add a new ssh key");
    jbSSHkeyAdd.setMargin(new Insets(3, 2, 3, 2));
    jbSSHkeyAdd.setMaximumSize(new Dimension(39, 21));
    jbSSHkeyAdd.setMinimumSize(new Dimension(39, 21));
    jbSSHkeyAdd.setPreferredSize(new Dimension(39, 21));
    jbSSHkeyAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.01;
    jpsshKeys.add(jbSSHkeyAdd, gridBagConstraints);
    
    jlblKnownHosts.setText("Known Hosts:");
    jlblKnownHosts.setToolTipText("Select a ssh known hosts file");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    jpsshKeys.add(jlblKnownHosts, gridBagConstraints);
    
    jtfKnownHosts.setToolTipText("Select a ssh known hosts file");
    jtfKnownHosts.setMinimumSize(new Dimension(79, 21));
    jtfKnownHosts.setPreferredSize(new Dimension(79, 21));

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jpsshKeys.add(jtfKnownHosts, gridBagConstraints);
    
    jbSSHKnownHostsAdd.setText("Select");
    jbSSHKnownHostsAdd.setToolTipText("Select a ssh known hosts file");
    jbSSHKnownHostsAdd.setMargin(new Insets(3, 2, 3, 2));
    jbSSHKnownHostsAdd.setMaximumSize(new Dimension(50, 21));
    jbSSHKnownHostsAdd.setMinimumSize(new Dimension(39, 21));
    jbSSHKnownHostsAdd.setPreferredSize(new Dimension(45, 21));
    jbSSHKnownHostsAdd.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 0.01;
    jpsshKeys.add(jbSSHKnownHostsAdd, gridBagConstraints);
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    // REMAINDER makes the SSH box span every column of jpBody.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 0.7;
    gridBagConstraints.insets = new Insets(0, 4, 4, 4);
    jpBody.add(jpsshKeys, gridBagConstraints);

    add(jpBody, BorderLayout.CENTER);

  }

  /**
   * Stores on the default group whether all its locations share one password, and marks it
   * changed. Needs authGrps to hold an entry under DEFAULT_GRP_NAME.
   */
  private void jckbActionPerformed(ActionEvent evt) {
    if (evt.getSource().equals(jckbDefaultGrouped)) {
      InstallerLocationGroup ilg = 
        (InstallerLocationGroup) authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
      ilg.setDefaultGrouped(jckbDefaultGrouped.isSelected());
      ilg.setChanged(true);
    }
  }
  
  private void jcbKeyTyped(KeyEvent evt) {
    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
      //the ItemStateChanged event covers this
    }
  }
  
  /**
   * Handles a combo-box selection: an existing group name becomes current, an empty name dissolves
   * the previously shown group back into the default group, and any other name is passed to
   * insertIntoJCB. Afterwards the right list is refilled from current unless current is the
   * default group.
   */
  private void jcbStateChanged(ItemEvent evt) {
    if (!jcbUpdating && !bUpdating) {
      jcbUpdating = true; 
      // Proceeds only when the combo box has items or non-empty text, the event comes from the
      // combo box, and a current group already exists.
      if (((jcbPwdGrps.getModel().getSize() > 0) || 
          !((((String)jcbPwdGrps.getSelectedItem())).equals(""))) && 
        evt.getSource().equals(jcbPwdGrps) && current != null && !bUpdating) {
        String selItm = (String)evt.getItem();
        if (authGrps.containsKey(selItm)) {
          current = (InstallerLocationGroup) authGrps.get(selItm);
        } else if (selItm.equals("")) {
          //otherwise if empty string or length is 0 remove current
          jlstLocPwdGrp.setSelectionInterval(0, listPwdGrpData.size() - 1);
          listMove(listPwdGrpData, listPwdLocData, 
              jlstLocPwdGrp.getSelectedIndices(), current, 
              (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME), 
              Location.DEFAULT_AUTH_GRP_NAME);
          // Drops the group that was shown before the name was cleared, then falls back to the
          // combo box's new selection, or to the default group when no named group remains.
          removeFromJCB(prevGrp, jcbPwdGrps, authGrps);
          if (jcbPwdGrps.getModel().getSize() > 0) {
            selItm = (String)jcbPwdGrps.getSelectedItem();
            current = (InstallerLocationGroup) authGrps.get(selItm);
          }
          else 
            current = (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
        } else {
          //otherwise if no such group exists, create it. 
          insertIntoJCB(
              (String)((JComboBox)evt.getSource()).getSelectedItem(),
                (JComboBox)evt.getSource(), authGrps);
        }
        
        // Named groups only: prevGrp is updated and the right list is rebuilt in group order,
        // skipping null entries.
        if (!current.getName().equals(LocationGroup.DEFAULT_GRP_NAME)) {
          prevGrp = selItm;
          listPwdGrpData.removeAllElements();
  
          Iterator groupIter = current.iterator();
          Object item;
          while ((groupIter != null) && groupIter.hasNext()) {
            item = groupIter.next();
            if (item != null)
              listPwdGrpData.addElement(item);
          }//while
        }//if the current group is not the default group
        // Moving locations needs a group besides the default one, e.g. with only the default group
        // size is 1 and both buttons are disabled.
        jbAddLocPwd.setEnabled(!(authGrps.size() <= 1));
        jbRmLocPwd.setEnabled(!(authGrps.size() <= 1));
      }//if contents changed
      jcbUpdating = false; 
    }
  }
  
  /**
   * Dispatches button clicks: >> and << move the selected locations between the default group and
   * the current group through listMove, and the two SSH buttons open a file chooser.
   */
  private void jbActionPerformed(ActionEvent evt) {
    if (evt.getSource().equals(jbAddLocPwd)) {
      //iterate through selected and add them (removing from default group)
      listMove(listPwdLocData, listPwdGrpData, 
          jlstLocMstrPwdGrp.getSelectedIndices(), 
          (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME), 
          current, Location.DEFAULT_AUTH_GRP_NAME);
    } else if (evt.getSource().equals(jbRmLocPwd)) {
      //iterate through group selected and remove them (adding them to default group)
      listMove(listPwdGrpData, listPwdLocData, 
          jlstLocPwdGrp.getSelectedIndices(), current, 
          (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME), 
          Location.DEFAULT_AUTH_GRP_NAME);
    } else if (evt.getSource().equals(jbSSHkeyAdd) || evt.getSource().equals(jbSSHKnownHostsAdd)){
      // Tries each candidate folder in turn; if none exists the loop ends with the user's home,
      // and if the first is missing but the second exists, the second is kept.
      if (sshDir == null) {
        for (int i = 0; i < sshDirs.length; i++) {
          sshDir = sshDirs[i];
          if ((new File(sshDir)).exists())
            break; 
          else 
            sshDir = System.getProperty("user.home");
        }//for
      }//if sshDir null
      
      JFileChooser chooser = new JFileChooser(sshDir);
      if (evt.getSource().equals(jbSSHkeyAdd)) {
        // The first key browse clears the registry keys shown, so the selection replaces them;
        // later browses append.
        if (defaultKeys) {
          jtfKeys.setText("");
          defaultKeys = false; 
        }//if
        chooser.setMultiSelectionEnabled(true);
        
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
          File[] files = chooser.getSelectedFiles();
          // Remembers the browsed folder so the next chooser opens there.
          sshDir = chooser.getCurrentDirectory().getAbsolutePath();
          for (int i = 0; i < files.length; i++) {
            // Appends each file with ", " after any existing text, e.g. an empty field and files
            // /a and /b give "/a, /b"; updateInfo trims the parts, so the spaces do not end up in
            // the keys.
            jtfKeys.setText(jtfKeys.getText() +
                (!(jtfKeys.getText().equalsIgnoreCase("")) ? ", " : "") + 
                  files[i].getAbsolutePath());
          }///for files
        }//if approve option
        
      } else {
        // The first known-hosts browse clears the registry value shown in the field.
        if (defaultHosts) {
          jtfKnownHosts.setText("");
          defaultHosts = false; 
        }//if defaultHosts
        if (JFileChooser.APPROVE_OPTION == chooser.showOpenDialog(this)) {
          sshDir = chooser.getCurrentDirectory().getAbsolutePath();
          // Only one known-hosts file is kept; the chosen path replaces the field's text.
          jtfKnownHosts.setText(chooser.getSelectedFile().getAbsolutePath());
        }//if result selected
      }//if/else not add
    }
  }
  
  /**
   * Returns the field itself, so whoever holds it sees the entries this panel puts in later.
   */
  public Object getInfo() {
    return locationsInfo; 
  }//getInfo
  
  /** Update the locations info hashtable, reloading the lists. */
  public void updateInfo() {
    updateInfo(true);
  }
  
  /** Update the group lists and SSH settings and store them in locationsInfo. */
  public void updateInfo(boolean bLoading) {
    // Set first so the removeAllItems, insertItemAt and setSelectedIndex calls below do not
    // trigger jcbStateChanged.
    bUpdating = true;
    super.updateInfo(bLoading);
    if (bLoading && (!parentFrame.isHeadless())) {
      InstallerLocationGroup dftGrp = 
        (InstallerLocationGroup) authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
      // Rebuilds the left list with the master locations that belong to the default group, in
      // master-list order.
      listPwdLocData.removeAllElements();
      Enumeration locElements = masterListData.elements();
      InstallerLocInfo locInfo; 
      while (locElements.hasMoreElements()) {
        locInfo = (InstallerLocInfo)locElements.nextElement();
        if (dftGrp.contains(locInfo)) {
          listPwdLocData.addElement(locInfo);
        }
      }//while
      
      // Each named group is inserted at index 0, so the combo box lists them in reverse of the
      // order authGrps enumerates them.
      jcbPwdGrps.removeAllItems();
      Enumeration groupElements = authGrps.elements();
      InstallerLocationGroup group; 
      while ((groupElements != null) && groupElements.hasMoreElements()) {
        group = (InstallerLocationGroup)groupElements.nextElement();
        //skip the default group
        if (!group.getName().equals(LocationGroup.DEFAULT_GRP_NAME))
          jcbPwdGrps.insertItemAt(group.getName(), 0);
      }//while
    
      String selectedName = null; 
      // The first named group becomes current; with none, current is the default group and the
      // right list stays empty.
      if (jcbPwdGrps.getModel().getSize() > 0) {
        jcbPwdGrps.setSelectedIndex(0);
        selectedName = (String)jcbPwdGrps.getSelectedItem();
        current = (InstallerLocationGroup) authGrps.get(selectedName);
      } else {
        selectedName = LocationGroup.DEFAULT_GRP_NAME;
        current = (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
      }//if elements in list
      jbAddLocPwd.setEnabled(!(authGrps.size() <= 1));
      jbRmLocPwd.setEnabled(!(authGrps.size() <= 1));
      
      listPwdGrpData.removeAllElements();
      if (!(current.getName().equals(LocationGroup.DEFAULT_GRP_NAME))) {
        Iterator groupIter = current.iterator();
        while ((groupIter != null) && groupIter.hasNext()) {
          listPwdGrpData.addElement(groupIter.next());
        }//groupIter
      }//if the current group is not the default group
      
      // Writes the text fields back to the registry; the key list is replaced, and "k1, k2"
      // becomes the keys k1 and k2. An empty field splits into one empty string, which is added as
      // a key.
      regi.setKnownhosts(jtfKnownHosts.getText());
      String[] keys = jtfKeys.getText().split(",");
      
      if (keys != null && !parentFrame.isHeadless()) {
        int i = 0; 
        regi.setKeys(new ArrayList<String>());
        for (i = 0; i < Array.getLength(keys); i++) {
          regi.addKey(keys[i].trim());
        }//for
      }
    }//if loading and not headless
    
    // Rebuilt on every call, also when headless or not loading, from the registry: a String[] of
    // keys and the known-hosts path, matching the types in ReSTCommParamCs.
    if (locationsInfo.containsKey("ReSTCommParams"))
      locationsInfo.remove("ReSTCommParams"); 
    locationsInfo.put("ReSTCommParams", new Object[] {
      regi.getKeys().toArray(new String[0]), regi.getKnownhosts() });
    
    bUpdating = false;
  }
  
  /** Cached class object for java.lang.String. */
  static Class stringClass;

  /** Loads a class by name, turning a missing class into a NoClassDefFoundError. */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException ex) {
      // Turns the checked exception into an error, so callers can load a class inside an
      // expression such as the ReSTCommParamCs array without a try block.
      throw new NoClassDefFoundError(ex.getMessage());
    }
  } 
}//class
