/*
 * Lets the user queue package actions onto logical groups or onto single locations in one
 * installer wizard step. updateInfo fills the group list from the inherited logicalGrps map.
 * Selecting groups fills the location list with their members, and each selection change rebuilds
 * the queued-action list from what is selected. The add and remove buttons change the selected
 * locations when any are selected and otherwise the selected groups; they then rebuild the action
 * list and mark the package unsaved. The widgets, their listeners and the add dialog are created
 * only in finishSetup, so no handler can fire before it has run.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocInfo;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Actions extends InstallerPanel  {

  /**
   * Model behind the locations list. It holds InstallerLocInfo entries and is refilled from the
   * selected groups' members whenever a group-driven refresh runs.
   */
  private LocListModel listLocData = new LocListModel();
  /**
   * Model behind the groups list, rebuilt by updateInfo(true) with only the groups that have
   * members, in sorted order.
   */
  private LocListModel listGrpData = new LocListModel();
  /**
   * Model behind the queued-actions list. It is cleared and refilled on every refresh, so lasting
   * edits must go to the locations or groups, not to this model.
   */
  private LocListModel lgActions = new LocListModel();
  /**
   * Created in finishSetup only when the package header declares at least one action, so it stays
   * null otherwise.
   */
  private AddActionDialog aaDialog;
  private JButton jbtnAddAction;
  private JButton jbtnRmAction;
  private JList jlActions;
  private JList jlGrps;
  private JList jlLocs;
  private JLabel jlblActions;
  private JLabel jlblGrps;
  private JLabel jlblLocs;
  private JPanel jpActionBtnsBuffer;
  private JPanel jpActions;
  private JPanel jpActionsLbl;
  private JPanel jpLists;
  private JPanel jpListsandLbls;
  private JPanel jpLstLbls;
  private JPanel jpMain;
  private JPanel jpnlGrps;
  private JPanel jpnlLocs;
  private JScrollPane jspActions;
  private JScrollPane jspGrps;
  private JScrollPane jspLocs;

  public Actions(ResourceBundle resource, InstallerPanel panel, Application parentFrame)
  {
    super(resource, panel, parentFrame, "Actions");

    // With no declared actions there is nothing to queue, so the step is marked skippable. The
    // check covers both a null array and a zero-length array.
    if(((parentFrame.getPkgInfo().getHeader().getActions() == null) ||
       (parentFrame.getPkgInfo().getHeader().getActions().length == 0)))
      setSkippable(true);
  }

  public boolean finishSetup()
  {
    // The guard keeps a repeated call from building the widgets and the dialog a second time,
    // while the superclass's finishSetup is still called on every call.
    if(!setupFinished)
    {
      if((parentFrame.getPkgInfo().getHeader().getActions() != null) &&
        (parentFrame.getPkgInfo().getHeader().getActions().length > 0))
        aaDialog = new AddActionDialog(parentFrame,
          parentFrame.getPkgInfo().getHeader().getActions(), true);

      initComponents();
    }

    return super.finishSetup();
  }

  public void panelSetup()
  {
    // Each time the panel is set up, the group list is reloaded through updateInfo(true).
    updateInfo();
  }
    
  private void initComponents()
  {
    jpMain = new JPanel();
    jpListsandLbls = new JPanel();
    jpLstLbls = new JPanel();
    jlblGrps = new JLabel();
    jlblLocs = new JLabel();
    jpLists = new JPanel();
    jpnlGrps = new JPanel();
    jspGrps = new JScrollPane();
    // The lists are built over the shared models, so later model changes show up in them without
    // further calls.
    jlGrps = new JList<>(listGrpData);
    jpnlLocs = new JPanel();
    jspLocs = new JScrollPane();
    jlLocs = new JList<>(listLocData);
    jpActions = new JPanel();
    jpActionsLbl = new JPanel();
    jlblActions = new JLabel();
    jbtnAddAction = new JButton();
    jbtnRmAction = new JButton();
    jpActionBtnsBuffer = new JPanel();
    jspActions = new JScrollPane();
    jlActions = new JList<>(lgActions);

    setLayout(new BorderLayout());

    setBackground(new Color(233, 236, 233));
    setOpaque(false);
    jpMain.setLayout(new GridBagLayout());

    jpMain.setBackground(new Color(233, 236, 233));
    jpMain.setMinimumSize(new Dimension(369, 280));
    jpMain.setOpaque(false);
    jpMain.setPreferredSize(new Dimension(369, 280));
    jpListsandLbls.setLayout(new BorderLayout());

    jpListsandLbls.setBackground(new Color(233, 236, 233));
    jpListsandLbls.setMinimumSize(new Dimension(360, 300));
    jpListsandLbls.setOpaque(false);
    jpListsandLbls.setPreferredSize(new Dimension(360, 300));
    jpLstLbls.setLayout(new GridLayout(1, 0));

    jpLstLbls.setOpaque(false);
    jlblGrps.setText("Logical Groups");
    jpLstLbls.add(jlblGrps);

    jlblLocs.setHorizontalAlignment(SwingConstants.LEFT);
    jlblLocs.setText("Locations");
    jlblLocs.setToolTipText("Add and remove actions from location(s)");
    jlblLocs.setMaximumSize(new Dimension(73, 15));
    jlblLocs.setMinimumSize(new Dimension(73, 15));
    jlblLocs.setPreferredSize(new Dimension(73, 15));
    jpLstLbls.add(jlblLocs);

    jpListsandLbls.add(jpLstLbls, BorderLayout.NORTH);
    jpLists.setLayout(new GridLayout(1, 2));

    jpLists.setOpaque(false);
    jpnlGrps.setLayout(new GridBagLayout());

    jpnlGrps.setMinimumSize(new Dimension(360, 300));
    jpnlGrps.setOpaque(false);
    jpnlGrps.setPreferredSize(new Dimension(360, 300));
    jspGrps.setOpaque(false);
    jlGrps.getFontMetrics(jlGrps.getFont());

    jlGrps.setCellRenderer(new LocCellRenderer());
    jlGrps.setName("groups");
    jlGrps.setOpaque(false);
    // The groups list and the locations list both route to jlValueChanged, which tells them apart
    // by the event source.
    jlGrps.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        jlValueChanged(evt);
      }
    });

    jspGrps.setViewportView(jlGrps);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jpnlGrps.add(jspGrps, gridBagConstraints);

    jpLists.add(jpnlGrps);

    jpnlLocs.setLayout(new GridBagLayout());

    jpnlLocs.setMinimumSize(new Dimension(360, 300));
    jpnlLocs.setOpaque(false);
    jpnlLocs.setPreferredSize(new Dimension(360, 300));
    jspLocs.setOpaque(false);
    jlLocs.setCellRenderer(new LocCellRenderer());
    jlLocs.setName("locations");
    jlLocs.setOpaque(false);
    jlLocs.addListSelectionListener(new ListSelectionListener()
    {
      public void valueChanged(ListSelectionEvent evt)
      {
        jlValueChanged(evt);
      }
    });

    jspLocs.setViewportView(jlLocs);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jpnlLocs.add(jspLocs, gridBagConstraints);

    jpLists.add(jpnlLocs);

    jpListsandLbls.add(jpLists, BorderLayout.CENTER);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 0.7;
    // This 0.7 weight and the 0.3 weight of the actions panel split extra vertical space 70/30
    // between the two lists and the queued actions.
    jpMain.add(jpListsandLbls, gridBagConstraints);

    jpActions.setLayout(new GridBagLayout());

    jpActions.setBackground(new Color(233, 236, 233));
    jpActions.setMinimumSize(new Dimension(360, 150));
    jpActions.setPreferredSize(new Dimension(360, 150));
    jpActions.setOpaque(false);
    jpActionsLbl.setLayout(new GridBagLayout());

    jpActionsLbl.setBackground(new Color(233, 236, 233));
    jpActionsLbl.setPreferredSize(new Dimension(150, 15));
    jpActionsLbl.setOpaque(false);
    jlblActions.setText("Queued Actions");
    jlblActions.setToolTipText("Add and remove actions from the location(s) or group(s)");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 2, 0, 0);
    jpActionsLbl.add(jlblActions, gridBagConstraints);

    jbtnAddAction.setFont(new Font("MS Sans Serif", 1, 16));
    jbtnAddAction.setText("+");
    jbtnAddAction.setToolTipText("Add an actions to the selected component(s)");
    // jbtnActionActionPerformed tells add from remove by the action command, so this string must
    // match the one checked there.
    jbtnAddAction.setActionCommand("addAction");
    jbtnAddAction.setMargin(new Insets(1, 1, 1, 1));
    jbtnAddAction.setMaximumSize(new Dimension(23, 15));
    jbtnAddAction.setMinimumSize(new Dimension(23, 15));
    jbtnAddAction.setPreferredSize(new Dimension(23, 15));
    // Both buttons start disabled, and jlValueChanged enables them once either list has a
    // selection.
    jbtnAddAction.setEnabled(false);
    jbtnAddAction.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        jbtnActionActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.insets = new Insets(0, 4, 0, 0);
    jpActionsLbl.add(jbtnAddAction, gridBagConstraints);
    jbtnAddAction.getAccessibleContext().setAccessibleName("Add action to selected component");

    jbtnRmAction.setFont(new Font("MS Sans Serif", 1, 16));
    jbtnRmAction.setText("-");
    jbtnRmAction.setToolTipText("Remove action from selected component");
    jbtnRmAction.setActionCommand("removeAction");
    jbtnRmAction.setMargin(new Insets(1, 1, 3, 1));
    jbtnRmAction.setMaximumSize(new Dimension(23, 15));
    jbtnRmAction.setMinimumSize(new Dimension(23, 15));
    jbtnRmAction.setPreferredSize(new Dimension(23, 15));
    jbtnRmAction.setEnabled(false);
    jbtnRmAction.addActionListener(new ActionListener()
    {
      public void actionPerformed(ActionEvent evt)
      {
        jbtnActionActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    jpActionsLbl.add(jbtnRmAction, gridBagConstraints);
    jbtnRmAction.getAccessibleContext().setAccessibleName("Remove action from selected component");

    // Filler column with weight 1.0 takes the spare width, so the label and the two buttons stay
    // packed at the left.
    jpActionBtnsBuffer.setEnabled(false);
    jpActionBtnsBuffer.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1.0;
    jpActionsLbl.add(jpActionBtnsBuffer, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    jpActions.add(jpActionsLbl, gridBagConstraints);

    jspActions.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspActions.setMinimumSize(new Dimension(360, 150));
    jspActions.setPreferredSize(new Dimension(360, 150));
    jspActions.setOpaque(false);
    jlActions.setCellRenderer(new LocCellRenderer());
    // HORIZONTAL_WRAP, with the horizontal scroll bar turned off, lays the actions out in rows
    // that wrap and scroll vertically.
    jlActions.setLayoutOrientation(JList.HORIZONTAL_WRAP);
    jlActions.setOpaque(false);
    jspActions.setViewportView(jlActions);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jpActions.add(jspActions, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 0.3;
    jpMain.add(jpActions, gridBagConstraints);

    add(jpMain, BorderLayout.CENTER);

  }

  /**
   * Handles both buttons. Locations take priority: when any location is selected the change
   * applies to every selected location, otherwise to every selected group. For example, with two
   * groups selected, no location selected and one action chosen in the dialog, that action is
   * added to both groups.
   */
  private void jbtnActionActionPerformed(ActionEvent evt)
  {// Determine which component was selected for action

    if(evt.getActionCommand().equals("addAction"))
    {
      // The add happens only on OK. The refresh and the unsaved flag further down still run after
      // a cancel.
      if(aaDialog.getInput() == AddActionDialog.OK_OPTION)
      {
        boolean actionAdded = false;
        PackageAction[] tmpPA = aaDialog.getActions();
        Object[] tmpOs;

        if(jlLocs.getSelectedIndices().length > 0)// Location selected
        {
          tmpOs = jlLocs.getSelectedValues();

          for(int i=0; i < tmpOs.length; i++)
          {
            for(int j=0; j < tmpPA.length; j++)
            {
              PackageAction pa = tmpPA[j];
              // In the location branch, null entries returned by the dialog are skipped.
              if(pa != null)
              {
                // The duplicate check looks at the action list of the location's group, not the
                // location's own list. An action the group already has is therefore not added to
                // the location.
                if ( ( (LocInfo) tmpOs[i]).getLocGrp().getActions() == null ||
                    !( (LocInfo) tmpOs[i]).getLocGrp().getActions().
                    contains(pa))
                {
                  ( (LocInfo) tmpOs[i]).addAction(pa);
                  actionAdded = true;
                }
              }
            }
          }
        }
        else //Group selected
        {
          // Group branch: every returned action is added to every selected group, with no null or
          // duplicate check at this level.
          tmpOs = jlGrps.getSelectedValues();

          for(int i=0; i < tmpOs.length; i++)
          {
            for(int j=0; j < tmpPA.length; j++)
            {
              PackageAction pa = tmpPA[j];
              ( (LocationGroup) tmpOs[i]).addAction(pa);
              actionAdded = true;
            }
          }
        }
      }
      refreshActionList();
    } else
    if(evt.getActionCommand().equals("removeAction"))// remove selected action from
                                           // (each) selected location/group
    {
      boolean removed = false;
      jlActions.getSelectedIndices();
      // Removal targets whatever is selected in the queued-actions list.
      Object[] tmpPA = jlActions.getSelectedValues();
      Object tmpOs[] = (jlLocs.getSelectedIndices().length > 0)? jlLocs.
                       getSelectedValues() : jlGrps.getSelectedValues();

      // Remove from locations
      if(jlLocs.getSelectedIndices().length > 0)
      {
        // Each selected action is removed only from the targets whose list contains it. An action
        // present on one selected location but absent on another is simply skipped for the second.
        for(int i=0; i < tmpOs.length; i++)
          for(int j=0; j < tmpPA.length; j++)
            if(((LocInfo) tmpOs[i]).getActions().
              contains((PackageAction) tmpPA[j]))
            {
              ((LocInfo) tmpOs[i]).removeAction((PackageAction) tmpPA[j]);
          }
      }// Remove from grps
      else
      {
        for(int i=0; i < tmpOs.length; i++)
          for(int j=0; j < tmpPA.length; j++)
            if(((LocationGroup) tmpOs[i]).getActions().
              contains((PackageAction) tmpPA[j]))
            {
              ((LocationGroup) tmpOs[i]).removeAction((PackageAction)
                tmpPA[j]);
            }
      }
    refreshActionList();
    }


    // Runs for both commands, so the package is marked unsaved even when the add dialog was
    // cancelled.
    parentFrame.setSaved(false);
  }

  private void jlValueChanged(ListSelectionEvent evt)
  {
    // Reacts only once a selection gesture settles, so dragging across rows gives one refresh
    // instead of one per row.
    if(!evt.getValueIsAdjusting())
    {
      refreshActionList((JList)evt.getSource());
      // Both buttons share one rule: enabled when either list has a selection, disabled when both
      // lists are empty.
      boolean b = (jlGrps.getSelectedIndices().length > 0) ||
          (jlLocs.getSelectedIndices().length > 0);

      jbtnAddAction.setEnabled(b);
      jbtnRmAction.setEnabled(b);
    }
  }

  private void refreshActionList()
  {
    // The locations list drives the refresh whenever it has a selection; otherwise the groups list
    // does.
    refreshActionList( jlLocs.isSelectionEmpty()? jlGrps : jlLocs);
  }
  /**
   * Gather all the actions for each selected group and display them
   */
  private void refreshActionList(JList tmpJL)
  {
    // Starts from an empty list every time, so the displayed actions reflect only the current
    // selections.
    lgActions.removeAllElements();
    Object[] tmpOs;
    boolean disableGrpsActions = false;

    tmpOs = tmpJL.getSelectedValues();

    if(tmpJL.equals(jlLocs))
    {
      for (int i = 0; i < tmpOs.length; i++)
      {
        InstallerLocInfo ilf = (InstallerLocInfo) tmpOs[i];
        // Each selected location's actions are sorted by ReSTDocumentParser.sort and appended, one
        // location after another.
        Object[] tmpPA = ReSTDocumentParser.sort(ilf.getActions());
        for (int j = 0; j < tmpPA.length; j++)
          lgActions.addElement(tmpPA[j]);
      }

      // After the location actions, the selected groups' actions are appended too. The flag stops
      // the group branch from clearing the locations list, which would remove the very locations
      // being shown.
      disableGrpsActions = true;    // Disable group actions for reordering
                                    // by location.
      tmpOs = jlGrps.getSelectedValues();
    }

    if(tmpJL.equals(jlGrps) || disableGrpsActions)// Add each group's full
                                                  // list of actions to
                                                  // listAction
    {
      // Only a group-driven refresh clears and refills the locations list, replacing the shown
      // locations with the selected groups' members. For example, selecting groups with 2 and 3
      // members lists 5 locations, with no step that removes repeats.
      if(!disableGrpsActions)
        listLocData.removeAllElements();

      for(int i=0; i < tmpOs.length; i++)
      {
        InstallerLocationGroup tmpLG = (InstallerLocationGroup) tmpOs[i];
        if(!disableGrpsActions) {// Add the group's locations to the locations
                                 // list for addAction/removeAction operations
          Enumeration e = tmpLG.elements();

          while(e.hasMoreElements())
            listLocData.addElement((InstallerLocInfo) e.nextElement());
        }

        // Group actions are sorted the same way as location actions before they are appended.
        Object[] tmpPA = ReSTDocumentParser.sort(tmpLG.getActions());

        for(int j=0; j < tmpPA.length; j++)
        {
          ((PackageAction) tmpPA[j]).setEnableListGUI(jlLocs.isSelectionEmpty());
          lgActions.addElement(tmpPA[j]);
        }
      }
    }
  }

  /**
   * Adds no data of its own and returns the previous panel's info.
   */
  public Object getInfo()
  {
    return previousPanel.getInfo();
  }

  public void updateInfo()
  {
    updateInfo(true);
  }
  /**
   * @inheritDoc
   */
  public void updateInfo(boolean loading)

  {
    // The superclass runs first, and logicalGrps is read below only after it has finished.
    super.updateInfo(loading);

    // With loading false, only the superclass work is done and the group list keeps its entries.
    if(loading)
    {
      listGrpData.removeAllElements();

      InstallerLocationGroup[] ilg =
        (InstallerLocationGroup[])logicalGrps.values().
        toArray(new InstallerLocationGroup[logicalGrps.size()]);

      // Arrays.sort uses the groups' natural ordering, so the elements must be Comparable or the
      // call throws ClassCastException.
      Arrays.sort(ilg);

      for(int i=0; i < ilg.length; i++)
      {
        InstallerLocationGroup tmpG = ilg[i];
        // Groups with no members are left out. Inserting at size() appends, so the list keeps the
        // sorted order.
        if(tmpG.size() > 0)
          listGrpData.insertElementAt(tmpG, listGrpData.size());
      }
    }
  }
}
