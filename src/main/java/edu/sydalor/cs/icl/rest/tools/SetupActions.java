/*
 * Edits the actions of a package header, the commands of each action and the options of each
 * command, in a wizard panel that shows an action list beside nested section panels. Selecting an
 * action goes through refreshAction and updatePCs: these write the previous action's commands back
 * and rebuild one section per command with addCommand, and one section per option with addOption.
 * Section keys join "0", the prefixed command ID, "PCOs" and the option ID with SECTION_SEP.
 * updatePC, updatePO and updateCmd split those keys to find the model object that an edited field
 * or a clicked button belongs to. Edits collect in the prevPA, prevPCs, prevPC, prevPOs and prevPO
 * cache, and they reach the header only when updateInfo or a change of selection flushes them.
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.swing.JSectionPanel;
import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.PackageOption;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.JTextComponent;

/**
 * Wizard panel for defining the actions of the package header together
 * with their commands and the options of each command.
 */
public class SetupActions extends WizardPanel
{

    public static final int COMMAND = 1;
    public static final int OPTSECTION = 2;
    public static final int OPTION = 3;
    /**
     * Joins the parts of every section key built here. A command key is "0" plus the prefixed ID,
     * its options container adds "PCOs", and an option key adds the option ID, so splitting a key
     * gives 2, 3 or 4 parts.
     */
    public static final String SECTION_SEP = "<-RSS->";
    /**
     * Package hashCode followed by "|", placed before each command ID in section keys; updateInfo
     * recomputes it whenever the package info object changes. For a hash of 42 and the ID cmd1,
     * the key part is "42|cmd1".
     */
    public String CMDID_PREFIX = null;
    private PackageInfo pkgInfo;
    /**
     * Model behind jlstActions, holding the header's PackageAction objects themselves; updateInfo
     * copies its order back into the header.
     */
    private LocListModel lgActions = new LocListModel();
    /**
     * Action whose commands are loaded into prevPCs; updatePCs writes prevPCs back to it when
     * another action is chosen or when the panel is flushed.
     */
    PackageAction prevPA = null;
    /**
     * Option last added or located by updatePO; updateCmd writes option fields into it.
     */
    PackageOption prevPO = null;
    /**
     * Command that option edits go to; prevPOs is its working option list and is copied back with
     * setPkgCmdOpts before prevPC changes.
     */
    PackageCommand prevPC = null;
    int prevSection = -1;
    /**
     * Working, mutable copies of prevPA's commands and prevPC's options, null until loaded.
     * addCommand resets prevPOs to null so that the next updatePC reloads it for the new command.
     */
    Vector prevPCs = null, prevPOs = null;
    /**
     * True until the first setup completes; while it is true, top-level inserts use APPEND_ROW,
     * and afterwards PREPEND_ROW.
     */
    boolean initCommands = true;
    public SetupActions(ResourceBundle resources, WizardPanel parentPanel, ReSTPackager parentFrame)
    {
        super(resources, parentPanel, parentFrame);

        pkgInfo = parentFrame.getPkgInfo();
        // Section keys embed this prefix, so it must be set before any command section is built.
        CMDID_PREFIX = pkgInfo.hashCode() + "|";
    }

    public boolean finishSetup()
    {
        // Components and the action list are built once; later calls go straight to the
        // superclass.
        if(!setupFinished)
        {
            initComponents();
            // Replaces the placeholder model that initComponents installs with lgActions.
            jlstActions.setModel(lgActions);
            // Loads the header's actions in order; a null array leaves the list empty.
            PackageAction pa[] = pkgInfo.getHeader().getActions();
            if(pa != null)
            {
                int size = pa.length;
                for(int i = 0; i < size; i++)
                {
                    lgActions.addElement(pa[i]);
                }
            }
            // Commands can be added only when at least one action exists.
            jbtnAddCommand.setEnabled((lgActions.size() == 0) ? false : true);
        }
        return super.finishSetup();
    }

    public void updateInfo(boolean quiet)
    {
        super.updateInfo(quiet);
        PackageInfo oldPkgInfo = pkgInfo;
        // Passing null flushes the open command's options into prevPC and prevPCs into prevPA
        // without switching actions, so the header receives the latest edits.
        updatePCs(null);
        try
        {
            PackageHeader header = pkgInfo.getHeader();
            // Copies the list model into a new array in display order and stores it as the
            // header's actions; any exception is printed and the rest of the update still runs.
            PackageAction[] pa = new PackageAction[lgActions.size()];
            int i = 0;
            Enumeration e = lgActions.elements();
            while(e.hasMoreElements())
            {
                pa[i++] = (PackageAction)e.nextElement();
            }
            header.setActions(pa);
        }
        catch(Exception e)
        {
            System.err.println(e.getMessage());
            e.printStackTrace();
        }
        // The frame may now hold a different PackageInfo. If so, the prefix is recomputed and the
        // list is reloaded from the new header, dropping the old entries.
        pkgInfo = ((ReSTPackager) parentFrame).getPkgInfo();
        if(!oldPkgInfo.equals(pkgInfo))
        {
            CMDID_PREFIX = pkgInfo.hashCode() + "|";
            PackageAction[] pa = pkgInfo.getHeader().getActions();
            int size = pa.length;
            lgActions.removeAllElements();
            for(int i = 0; i < size; i++)
            {
                lgActions.addElement(pa[i]);
            }
        }
    }

    public boolean importFile(String script)
    {
        // Script import and export are not handled by this panel; both calls return false.
        return false;
    }

    public boolean exportFile(String script)
    {
        return false;
    }

    public void panelSetup()
    {

        jsecpCommands.useSectionPadding(true);
        PackageCommand[] pc = null;
        // Commands added after the first setup go to the top of the section panel instead of the
        // end.
        initCommands = setupFinished ? false : true;
    }

    /**
     * Creates and lays out all widgets: the action list with its add and remove buttons on the
     * left, and the action fields and command sections on the right.
     */
    private void initComponents()
    {
        jButtonPanel = new JPanel();
        jlblActions = new JLabel();
        jbtnCreate = new JButton();
        jbtnRemove = new JButton();
        jpnlActionInfo = new JPanel();
        jlblActionName = new JLabel();
        jtfActionName = new JTextField();
        jlblActionID = new JLabel();
        jtfActionID = new JTextField();
        jlblActionTooltip = new JLabel();
        jtfActionTooltip = new JTextField();
        jlblActionDepends = new JLabel();
        jtfActionDepends = new JTextField();
        jButtonPanelAC = new JPanel();
        jlblCommands = new JLabel();
        jbtnAddCommand = new JButton();
        jscrollpaneCommands = new JScrollPane();
        jsecpCommands = new JSectionPanel();
        jspActions = new JScrollPane();
        jlstActions = new JList();

        setLayout(new GridBagLayout());

        setOpaque(false);
        jButtonPanel.setLayout(new GridBagLayout());

        jButtonPanel.setOpaque(false);
        jlblActions.setHorizontalAlignment(SwingConstants.CENTER);
        jlblActions.setText("Actions");
        jlblActions.setHorizontalTextPosition(SwingConstants.CENTER);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jButtonPanel.add(jlblActions, gridBagConstraints);

        jbtnCreate.setFont(new Font("Tahoma", 0, 10));
        jbtnCreate.setText("+");
        jbtnCreate.setToolTipText("Create new action");
        jbtnCreate.setActionCommand("add");
        jbtnCreate.setMargin(new Insets(0, 0, 0, 0));
        jbtnCreate.setMaximumSize(new Dimension(14, 14));
        jbtnCreate.setMinimumSize(new Dimension(14, 14));
        jbtnCreate.setPreferredSize(new Dimension(14, 14));
        // The + and - buttons share one handler, which tells them apart by the action command
        // strings "add" and "remove".
        jbtnCreate.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jButtonPanel.add(jbtnCreate, gridBagConstraints);

        jbtnRemove.setFont(new Font("Tahoma", 0, 10));
        jbtnRemove.setText("-");
        jbtnRemove.setToolTipText("Remove selected actions");
        jbtnRemove.setActionCommand("remove");
        jbtnRemove.setMargin(new Insets(0, 0, 0, 0));
        jbtnRemove.setMaximumSize(new Dimension(14, 14));
        jbtnRemove.setMinimumSize(new Dimension(14, 14));
        jbtnRemove.setPreferredSize(new Dimension(14, 14));
        jbtnRemove.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        jButtonPanel.add(jbtnRemove, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.1;
        add(jButtonPanel, gridBagConstraints);

        jpnlActionInfo.setLayout(new GridBagLayout());

        jpnlActionInfo.setOpaque(false);
        jlblActionName.setText("Name:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(4, 4, 0, 0);
        jpnlActionInfo.add(jlblActionName, gridBagConstraints);

        jtfActionName.setName("action_Name");
        // Each action field is named "action_..." so that updateCmd can recognise it; its focus
        // listener is constructed with this panel.
        jtfActionName.addFocusListener(new SetupActionsClosure4(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpnlActionInfo.add(jtfActionName, gridBagConstraints);

        jlblActionID.setText("ID:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        jpnlActionInfo.add(jlblActionID, gridBagConstraints);

        jtfActionID.setName("action_ID");
        jtfActionID.addFocusListener(new SetupActionsClosure5(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpnlActionInfo.add(jtfActionID, gridBagConstraints);

        jlblActionTooltip.setText("Tooltip:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 4, 0, 0);
        jpnlActionInfo.add(jlblActionTooltip, gridBagConstraints);

        jtfActionTooltip.setName("action_Tooltip");
        jtfActionTooltip.addFocusListener(new SetupActionsClosure6(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpnlActionInfo.add(jtfActionTooltip, gridBagConstraints);

        jlblActionDepends.setText("Depends:");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 4, 4, 0);
        jpnlActionInfo.add(jlblActionDepends, gridBagConstraints);

        jtfActionDepends.setName("action_Depends");
        jtfActionDepends.addFocusListener(new SetupActionsClosure7(this));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jpnlActionInfo.add(jtfActionDepends, gridBagConstraints);

        jButtonPanelAC.setLayout(new GridBagLayout());

        jButtonPanelAC.setOpaque(false);
        jlblCommands.setHorizontalAlignment(SwingConstants.RIGHT);
        jlblCommands.setText("Commands");
        jlblCommands.setHorizontalTextPosition(SwingConstants.CENTER);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 4);
        jButtonPanelAC.add(jlblCommands, gridBagConstraints);

        jbtnAddCommand.setFont(new Font("Tahoma", 0, 10));
        jbtnAddCommand.setText("+");
        jbtnAddCommand.setToolTipText("Create new action");
        // Uses the same "add" command string as the action button, but its own handler adds a
        // command, not an action.
        jbtnAddCommand.setActionCommand("add");
        jbtnAddCommand.setMargin(new Insets(0, 0, 0, 0));
        jbtnAddCommand.setMaximumSize(new Dimension(14, 14));
        jbtnAddCommand.setMinimumSize(new Dimension(14, 14));
        jbtnAddCommand.setPreferredSize(new Dimension(14, 14));
        jbtnAddCommand.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jbtnCommandActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        jButtonPanelAC.add(jbtnAddCommand, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.insets = new Insets(1, 0, 0, 0);
        jpnlActionInfo.add(jButtonPanelAC, gridBagConstraints);

        jscrollpaneCommands.setAutoscrolls(true);

        jscrollpaneCommands.setOpaque(false);
        jscrollpaneCommands.setPreferredSize(new Dimension(310, 310));
        jsecpCommands.setAutoscrolls(true);

        jsecpCommands.setOpaque(false);
        // Command sections live in jsecpCommands, which scrolls inside jscrollpaneCommands.
        jscrollpaneCommands.setViewportView(jsecpCommands);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpnlActionInfo.add(jscrollpaneCommands, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jpnlActionInfo, gridBagConstraints);

        jspActions.setOpaque(false);
        jspActions.setPreferredSize(new Dimension(150, 300));
        // Placeholder model, swapped for lgActions in finishSetup.
        jlstActions.setModel(new SetupActionsClosure9(this));
        // Single selection keeps exactly one action as prevPA at a time.
        jlstActions.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlstActions.setCellRenderer(new LocCellRenderer());
        jlstActions.setMaximumSize(new Dimension(250, 0));

        jlstActions.setOpaque(false);
        jlstActions.addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent evt)
            {
                jlstValueChanged(evt);
            }
        });

        jspActions.setViewportView(jlstActions);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        add(jspActions, gridBagConstraints);

    }

    private void jbtnCommandActionPerformed(ActionEvent evt)
    {
        String action = evt.getActionCommand();
        if(action.equals("add"))
        {
            // Section "0" has one part, so addCommand inserts the new command at the panel edge
            // rather than next to an existing command.
            addCommand("0", jsecpCommands);
        }
        updateInfo();
    }

    private void jbtnActionPerformed(ActionEvent evt)
    {
        String action = evt.getActionCommand();
        if(action.equals("add"))
        {
            // A new action starts with the name "New Action". Selecting it fires jlstValueChanged,
            // which loads it, and it then gets one blank command.
            PackageAction pa = new PackageAction();
            pa.setName("New Action");
            lgActions.addElement(pa);
            jlstActions.setSelectedValue(pa, true);
            addCommand("0", jsecpCommands);
        }
        else if(action.equals("remove"))
        {
            lgActions.removeElement(jlstActions.getSelectedValue());
        }
        jbtnAddCommand.setEnabled((lgActions.size() == 0) ? false : true);
        updateInfo();
    }

    final void jtfFocusLost(FocusEvent evt)
    {
        // Any edited field, whether for an action, command or option, is routed to updateCmd and
        // matched by its component name.
        updateCmd((Component)evt.getSource());
    }

    private void jlstValueChanged(ListSelectionEvent evt)
    {
        // Remove is enabled only while an action is selected.
        jbtnRemove.setEnabled(jlstActions.getSelectedIndices().length > 0);
        // Switching the selection flushes the previous action's edits before command sections are
        // rebuilt for the new one; a null selection clears the fields.
        refreshAction((PackageAction)jlstActions.getSelectedValue());
    }

    private synchronized void handleButtons(java.awt.event.ActionEvent evt)
    {
        // The work runs later on the Swing event thread, after the current event is handled;
        // synchronized guards only the scheduling.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {

                // The following is the process to remove/add the panels
                // 1. Find the single location the user pushed the button
                // 2. Determine which button was pushed
                    // 2.1 In the case of an option, find the panel that holds it
                    // 2.2 add or remove the section in that panel
                    // 2.3 refresh the label of the owning command
                JComponent jc = (JComponent)evt.getSource();
                // Any add or remove marks the package unsaved before anything else is done.
                parentFrame.setSaved(false);
                // JSectionPanel gives the section key and the verb "add" or "remove" joined by
                // ACTION_NAME_TOKEN, so tmp[1] is the verb and fullName is the key.
                String tmp[] = evt.getActionCommand().split(JSectionPanel.ACTION_NAME_TOKEN);
                String fullName = tmp[0];
                if(tmp[0].indexOf(SECTION_SEP) != -1)
                {
                    tmp[0] = tmp[0].split(SECTION_SEP)[0];
                }
                int section = -1;
                final int optionSection = -2;
                boolean lblAdded = false;
                // Any key containing "PCOs" belongs to the options area. It is the options
                // container itself when "PCOs" is the last four characters, as in
                // "0<-RSS->42|cmd1<-RSS->PCOs", and an option section otherwise.
                int idx = fullName.indexOf("PCOs");
                if(idx != -1)
                {
                    lblAdded = ((idx == fullName.length() - 4) ? true : false);
                    section = optionSection;
                }
                // The button's parent is the section panel that owns the clicked section.
                JSectionPanel jsp = (JSectionPanel)jc.getParent();
                if(section != optionSection)
                {
                    if(tmp[1].equals("add"))
                    {
                        addCommand(fullName, jsecpCommands);
                    }
                    else if(tmp[1].equals("remove"))
                    {
                        removeCommand(fullName, jsecpCommands);
                    }
                }
                else
                {
                    JSectionPanel tmpJsp = jsp;
                    String updateName = jsp.getName();
                    if(lblAdded)
                    {
                        // For the container's add button, the options section is shown and its
                        // inner panel receives the new option.
                        jsp.setSectionVisible(fullName, true);
                        tmpJsp = (JSectionPanel)jsp.getSectionPnl(fullName);
                    }
                    else
                    {
                        // For an option's own button, the panel one level up holds the option
                        // sections, and its name identifies the command to relabel.
                        jsp = (JSectionPanel)jsp.getParent();
                        updateName = jsp.getName();
                    }
                    // One more step up reaches the panel whose section label shows the command's
                    // option count.
                    jsp = (JSectionPanel)jsp.getParent();
                    if(tmp[1].equals("add"))
                    {
                        addOption(fullName, tmpJsp);
                    }
                    else if(tmp[1].equals("remove"))
                    {
                        removeOption(fullName, tmpJsp);
                    }
                    // Refreshes the command label with the new option count from prevPOs.
                    updateCmdLbl(updateName, jsp);
                }
                updateInfo();
            }
        });
    }

    private void updateOptLbl(String section, JSectionPanel jsp)
    {
        // Labels a section with the option count stored on prevPC, not the count in the working
        // list.
        jsp.changeSectionLabel(section, prevPC.getPkgCmdOpts().length + " Options");
    }

    private void updateCmdLbl(String section, JSectionPanel jsp)
    {
        String tmpName = prevPC.getValue();
        // Names longer than 30 characters are cut to 28 plus "...", then the count from prevPOs is
        // appended, e.g. "deploy (2 options)"; the word stays plural even for one option.
        tmpName = (prevPC.getValue().length() > 30 ? new StringBuffer(prevPC.getValue().subSequence(0, 28)).append("...").toString() : prevPC.getValue());
        tmpName += (" (" + prevPOs.size() + " options)");
        jsp.changeSectionLabel(section, tmpName);
    }

    private void addCommand(String section, JSectionPanel jsp)
    {
        // Adds a fresh command; the null tells the three-argument version to create a command and
        // register it in prevPCs.
        addCommand(section, jsp, (PackageCommand)null);
    }

    /**
     * Builds the section for one command, with its text fields, a grouped checkbox and an options
     * subsection. It fills them from pc, or from a newly created command, and inserts the section
     * into jsp.
     */
    private void addCommand(String section, JSectionPanel jsp, PackageCommand pc)
    {
        String where = section;
        String tmp[] = section.split(SECTION_SEP), newName = section;
        // The counter advances on every call; for a new command the name is then replaced by the
        // new object's own ID.
        String cmdName = "command" + commandID++;
        String cmdID = cmdName, errMsg = null, statusMsg = null, desc = null;
        boolean wasNull = (pc == null), grouped = false;
        if(wasNull == false)
        {
            cmdName = pc.getValue();
            cmdID = pc.getId();
            errMsg = pc.getErrormsg();
            statusMsg = pc.getStatusmsg();
            desc = pc.getDescription();
            grouped = pc.isGrouped();
        }
        else
        {
            pc = new PackageCommand();
            cmdID = cmdName = pc.getId();
            pc.setValue(cmdName);
        }
        // A one-part section such as "0" means there is no neighbouring command, so the position
        // becomes the end or the start of the panel; otherwise the clicked section's key is passed
        // as the position.
        if(tmp.length == 1)
        {
            where = initCommands ? JSectionPanel.APPEND_ROW : JSectionPanel.PREPEND_ROW;
        }
        // The key, e.g. "0<-RSS->42|cmd1", is what updatePC later splits to find this command by
        // pName[1].
        newName = "0" + SECTION_SEP + CMDID_PREFIX + cmdID;

        // Only new commands enter prevPCs here, because existing ones were already loaded by
        // updatePCs. A new command goes after the command whose button was clicked, or at index 0.
        if(wasNull)
        {
            String[] pName = section.split(SECTION_SEP);
            updatePC(pName);
            int idx = 0;
            if(pName.length > 1 && prevPC != null)
            {
                idx = prevPCs.indexOf(prevPC) + 1;
            }
            if(!prevPCs.contains(pc))
            {
                prevPCs.add(idx, pc);
            }
        }
        JSectionPanel jspCmd, jspOpts;
        jspCmd = new JSectionPanel();
        jspCmd.setOpaque(false);

        JTextField jtfTmp = null;
        // Command fields are named without a leading underscore ("value", "id" and so on), which
        // updateCmd's command branch matches.
        jtfTmp = jspCmd.addTextField("value", "Command Value: ", cmdName,
                                     "The command to be run.");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupActionsClosure12(this));

        jspCmd.addTextField("id", "Command ID: ", cmdID,
                "<html><body>A unique id given to this command, which is used for scripts and<br> if command dependencies exist. Dependencies are not supported at this time.</body></html>").
                addFocusListener(new SetupActionsClosure13(this));
        jspCmd.addTextField("errormsg", "Error Message: ", errMsg,
                "<html><body>A short message that should be displayed as the status<br> of a given location if the command fails.</body></html>").
                addFocusListener(new SetupActionsClosure14(this));
        jspCmd.addTextField("statusmsg", "Status Message: ", statusMsg,
                "<html><body>A short message that will be displayed as the status<br> of a given location as it runs a command.</body></html>").
                addFocusListener(new SetupActionsClosure15(this));
        jspCmd.addTextField("description", "Description: ", desc,
                "<html><body>A description of the command, used to help users understand<br> the commands as they are configured.</body></html>").
                addFocusListener(new SetupActionsClosure16(this));
        JCheckBox tmpJCK = jspCmd.addCheckBox("grouped", "Grouped command", grouped,
                "<html><body>If running the command on one machine in a given<br> logical group is sufficient select this option.<br> If, however, grouped is not given or grouped is false<br> the command will be run on every machine in<br> the logical group.</body></html>", true);
        tmpJCK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jcbActionPerformed(evt);
            }
        });
        jspOpts = new JSectionPanel();
        jspOpts.setOpaque(false);

        // The options container is keyed by the command key plus "PCOs", so its add button reaches
        // handleButtons with a key ending in "PCOs".
        jspCmd.createSection(newName + SECTION_SEP + "PCOs", "Options",
                "Add options to " + cmdName + " in " + section,
                jspOpts);
        jspCmd.setSectionEditable(newName + SECTION_SEP + "PCOs",
                " a new option to this command.",
                JSectionPanel.EDIT_BUTTON_ADD, al, true);
        jspCmd.setSectionVisible(newName, false);

        // Existing options are built into jspOpts before the command becomes prevPC; because pco
        // is given, addOption leaves prevPOs alone.
        if(pc != null  && pc.getPkgCmdOpts() != null)
        {
            PackageOption[] pco = pc.getPkgCmdOpts();
            for(int i = 0; i < pco.length; i++)
            {
                addOption(newName + SECTION_SEP + "PCOs", jspOpts, pco[i]);
            }
        }
        // Before switching, the previous command's working options are written back to it; prevPOs
        // is then cleared so that the next updatePC reloads it.
        if(prevPC != null && prevPOs != null)
        {
            prevPC.setPkgCmdOpts((PackageOption[])prevPOs.toArray(new PackageOption[prevPOs.size()]));
        }
        prevPOs = null;
        // prevPC must be the new command before cmdLabel runs below, because the label counts
        // prevPC's options.
        prevPC = pc;
        jsp.insertSection(newName,
                cmdLabel(cmdName),
                "<html><body>Setup the new command in " + cmdName + "</body></html>",
                jspCmd, where);
        jsp.setSectionVisible(newName, false);
        jsp.setSectionEditable(newName, " command.",
                JSectionPanel.EDIT_BUTTON_BOTH,
                al, true);

        // Produces, for example, "1 Command" for one entry and "0 Commands" or "3 Commands"
        // otherwise.
        jlblCommands.setText(prevPCs.size() + " Command" + ((prevPCs.size() != 1) ? "s" : ""));
    }

    /**
     * Builds a command label: the name, cut to 28 characters plus "..." when longer than 30, then
     * prevPC's option count. A 35-character name with one option gives its first 28 characters
     * followed by "... (1 option)"; zero or several options end in "options)".
     */
    private String cmdLabel(String cmdName)
    {
        String tmpName = cmdName;
        tmpName = (cmdName.length() > 30 ? new StringBuffer(cmdName.subSequence(0, 28)).append("...").toString() : cmdName);
        tmpName += (" (" + prevPC.getPkgCmdOpts().length + " option");
        return tmpName +=
                ((prevPC.getPkgCmdOpts().length > 1
                || prevPC.getPkgCmdOpts().length == 0) ? "s)" : ")");
    }
    /**
     * Shared handler for every section edit button; each click goes through handleButtons.
     */
    ActionListener al = new java.awt.event.ActionListener()
    {
        public void actionPerformed(java.awt.event.ActionEvent evt)
        {
            handleButtons(evt);
        }
    };
    /**
     * Counters for default command and option names. They only grow, so default names do not
     * repeat within this panel.
     */
    int commandID = 0, optionID = 0;

    private synchronized void removeCommand(String section, JSectionPanel jsp)
    {
        // Makes the command named by the key's second part prevPC; it is removed from prevPCs and
        // from the panel only if it is found there.
        updatePC(section);
        int temp = prevPCs.indexOf(prevPC);
        if(temp >= 0)
        {
            prevPCs.remove(temp);
            jsp.removeSection(section);
            jlblCommands.setText(prevPCs.size() + " Command" + ((prevPCs.size() != 1) ? "s" : ""));
        }
    }

    private void removeOption(String section, JSectionPanel jsp)
    {
        // Makes the option named by the key's fourth part prevPO, then drops it from prevPOs and
        // its section from the panel.
        updatePO(section);
        prevPOs.remove(prevPOs.indexOf(prevPO));
        jsp.removeSection(section);
    }

    private void addOption(String section, JSectionPanel jsp)
    {
        addOption(section, jsp, (PackageOption)null);
    }
    /**
     * Builds the section for one option with its name, ID, type, value and choice fields, filled
     * from pco or from defaults for a new string option, and inserts it into jsp.
     */
    private synchronized void addOption(String section, JSectionPanel jsp, PackageOption pco)
    {
        String where = section;
        String tmp[] = section.split(SECTION_SEP), newName = section;
        String optName = "option" + this.optionID++, selItm = "string";
        String optionID = optName;
        String defaultValue = null, trueValue = null, falseValue = null;
        String choices = null;
        boolean customChoice = false, enabled = false;
        String description = null;
        if(pco != null)
        {
            optName = pco.getName();
            optionID = pco.getId();
            // The model's "option" type is shown as "choice" in the combo box.
            selItm = pco.getType().toLowerCase();
            if(selItm.equals("option"))
            {
                selItm = "choice";
            }
            defaultValue = pco.getDefaultValue();
            trueValue = pco.getTruevalue();
            falseValue = pco.getFalsevalue();
            StringBuffer sb = new StringBuffer();
            String[] tca = pco.getChoices();
            if(tca != null)
            {
                // Choices are joined with commas, skipping a leading empty entry: {"", "a", "b"}
                // becomes "a,b" and {"x", "y"} becomes "x,y".
                int k = tca[0].equals("") ? 1 : 0;
                for(; k < tca.length - 1; k++)
                {
                    sb.append(tca[k]).append(',');
                }
                if(k < tca.length)
                {
                    sb.append(tca[k]);
                }
            }
            choices = sb.toString();
            customChoice = pco.isChoiceEditable();
            enabled = pco.isEnabled();
            description = pco.getDescription();
        }
        // A three-part section is the options container, so the option goes to its end or start.
        // From an option's own button (four parts), the new key is built from parts 1 and 2 and
        // the clicked option's key becomes the position: "0<-RSS->42|c<-RSS->PCOs<-RSS->o1" gives
        // "42|c<-RSS->PCOs" before the new ID is appended.
        if(tmp.length == 3)
        {
            where = initCommands ? JSectionPanel.APPEND_ROW : JSectionPanel.PREPEND_ROW;
        }
        else
        {
            newName = tmp[1] + SECTION_SEP + tmp[2];
        }
        newName += (SECTION_SEP + optionID);
        // A new option is created as a string option and placed in prevPOs after the clicked
        // option, or at index 0 from the container's button.
        if(pco == null)
        {
            pco = new PackageOption();
            pco.setName(optName);
            pco.setId(optionID);
            pco.setType("string");
            String[] pName = section.split(SECTION_SEP);
            updatePO(pName);
            int idx = 0;
            if(pName.length > 3 && prevPO != null)
            {
                idx = prevPOs.indexOf(prevPO) + 1;
            }
            prevPOs.add(idx, pco);
        }

        JSectionPanel jspOption = new JSectionPanel();
        jspOption.setOpaque(false);

        JTextField jtfTmp = null;
        // controlVisible shows fields whose names start with '_' for every type; the others show
        // only when their name starts with the selected type.
        jtfTmp = jspOption.addTextField("_name", "Option Name: ", optName,
                "The name to appear by the option during customization.");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupActionsClosure18(this));
        jspOption.addTextField("_id", "Option ID: ", optionID,
                "<html><body>The default value for this option. This is appended to the<br>command after the truevalue (if type is not boolean. This may be an empty string.</body></html>").
                addFocusListener(new SetupActionsClosure19(this));
        JComboBox tmpcmb = jspOption.addComboBox("_type", "Type: ",
                new String[]
                {
                    "string",
                    "boolean", "choice"
                },
                "<html><body>What type of substitution is this?<br>Valid types are <ul><li>string (one line of text)</li><li>option (chosen from a list)</li><li>boolean (true/false)</li></ul></body></html>", false);
        tmpcmb.getModel().setSelectedItem(selItm);
        tmpcmb.setBackground(getRequiredComponentColor());

        tmpcmb.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                jcbActionPerformed(evt);
            }
        });
        jtfTmp = jspOption.addTextField("_default", "Default: ",
                defaultValue,
                "The default value is not displayed nor customizable in the installer.");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupActionsClosure21(this));
        jtfTmp = jspOption.addTextField("_boolean-truevalue", "True Value: ",
                trueValue,
                "<html><body>The value to to append to the command if type is boolean and option is enabled.<br>If type is not boolean then this will be appended to the command before the value<br>input from the user. This can be an empty string.</body></html>");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupActionsClosure22(this));
        jtfTmp = jspOption.addTextField("boolean-falsevalue", "False Value: ",
                falseValue,
                "The value to append if type is boolean and false is selected.<br>This can be an empty string.");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupActionsClosure23(this));
        jtfTmp = jspOption.addTextField("choice", "Choices: ",
                choices,
                "A comma separated list of possbile choices for this option.");
        jtfTmp.setBackground(getRequiredComponentColor());
        jtfTmp.addFocusListener(new FocusAdapter()
        {
            public void focusLost(FocusEvent evt)
            {
                jtfFocusLost(evt);
            }
        });

        jtfTmp.setVisible(selItm.equals("option"));
        JCheckBox tmpJCK = jspOption.addCheckBox("choice-ckb",
                "Allow User Customizations of Choices", customChoice,
                "<html><body>If the type is choice and this attribute is set to true then the user may choose <br>from the list of options or substitute their own value for this substitution. <br>If this attribute is false or not declared, the user is restricted to the given choices.</body></html>", true);
        tmpJCK.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jcbActionPerformed(evt);
            }
        });
        tmpJCK.setVisible(selItm.equals("option"));
        tmpJCK = jspOption.addCheckBox("_enabled", "Enable command by default",
                enabled,
                "<html><body>If true this option will be turned on by default.<br>ssIf false or missing this option will be turned off by default.</body></html>", true);
        tmpJCK.addActionListener(new java.awt.event.ActionListener()
        {

            public void actionPerformed(java.awt.event.ActionEvent evt)
            {
                jcbActionPerformed(evt);
            }
        });
        tmpJCK.setVisible(selItm.equals("option"));
        jtfTmp = jspOption.addTextField("_description", "Description: ",
                description,
                "A description of how this particular option modifies the command.");
        jtfTmp.addFocusListener(new SetupActionsClosure26(this));

        jsp.insertSection(newName, optName,
                "<html><body>Setup the new option</body></html>",
                jspOption, where);
        jsp.setSectionEditable(newName, " option.",
                JSectionPanel.EDIT_BUTTON_BOTH,
                al, true);
        jsp.setSectionVisible(newName, false);

        // Sets the final visibility of the type-specific fields from the selected type, overriding
        // the setVisible calls above.
        controlVisible(tmpcmb);
        // The new or loaded option becomes prevPO for the lookups that follow.
        prevPO = pco;
    }

    private void updatePC(String section)
    {
        updatePC(section.split(SECTION_SEP));
    }

    private void updatePC(String[] pName)
    {
        // First brings prevPA and prevPCs in line with the selected action.
        updatePCs();
        PackageCommand tempPC;
        // Searches only when no command is current or pName[1] names a different one. On a match,
        // the old command's working options are written back and the match's options are loaded;
        // with no match, prevPC stays as it was.
        if(prevPC == null
                || pName.length > 1 && !pName[1].equals(CMDID_PREFIX + prevPC.getId()))
        {
            Iterator i = prevPCs.iterator();
            while(i.hasNext())
            {
                tempPC = (PackageCommand)i.next();
                if(pName[1].equals(CMDID_PREFIX + tempPC.getId()))
                {
                    if(prevPC != null && prevPOs != null)
                    {
                        prevPC.setPkgCmdOpts((PackageOption[])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                    }
                    prevPC = tempPC;
                    prevPOs = new Vector(Arrays.asList(
                            prevPC.getPkgCmdOpts()));
                    break;
                }
            }
        }
        else if(prevPOs == null)
        {
            // Same command but no working list yet, as right after addCommand, so the list is
            // loaded from the command.
            if(pName.length > 1 && pName[1].equals(CMDID_PREFIX + prevPC.getId()))
            {
                prevPOs = new Vector(Arrays.asList(
                        prevPC.getPkgCmdOpts()));
            }
        }
    }

    private void updatePCs()
    {
        updatePCs((PackageAction)jlstActions.getSelectedValue());
    }

    private void updatePCs(PackageAction tmpPA)
    {
        // Acts when nothing is loaded, when flushing with null, or when another action is chosen;
        // reselecting the same action does nothing.
        if(prevPCs == null || tmpPA == null || prevPA == null || prevPA.equals(tmpPA) == false)
        {
            if(prevPC != null)
            {
                if(prevPOs != null)
                {
                    prevPC.setPkgCmdOpts((PackageOption[])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                }
                // Commands are written back to prevPA only when flushing or leaving it, not on the
                // first load.
                if(tmpPA == null || (prevPA != null && prevPA.equals(tmpPA) == false))
                {
                    prevPA.setCommands((PackageCommand[])prevPCs.toArray(new PackageCommand[prevPCs.size()]));
                }
            }

            // Loads a working copy of the new action's commands; a null argument keeps prevPA and
            // prevPCs as they are.
            if(tmpPA != null
                    && (prevPA == null
                    || prevPA.equals(tmpPA) == false))
            {
                prevPA = tmpPA;
                prevPCs = new Vector(Arrays.asList(
                        prevPA.getCommands()));
            }
        }
    }

    protected void updatePO(String section)
    {
        updatePO(section.split(SECTION_SEP));
    }

    private void updatePO(String[] pName)
    {
        // First brings prevPC and prevPOs to the command in pName[1], then makes sure an option
        // list exists.
        updatePC(pName);
        if(prevPOs == null)
        {
            prevPOs = new Vector();
        }
        PackageOption tempPO;
        // When a fourth part names another option, scans prevPOs for that ID; with duplicate IDs
        // the last match wins, because the loop does not stop early.
        if(pName.length > 3 && !pName[3].equals(prevPO.getId()))
        {
            Iterator i = prevPOs.iterator();
            while(i.hasNext())
            {
                tempPO = (PackageOption)i.next();
                if(tempPO.getId().equals(pName[3]))
                {
                    prevPO = tempPO;
                }
            }
        }
    }

    private void jcbActionPerformed(java.awt.event.ActionEvent evt)
    {
        // A type change first updates which fields are visible, then the value is stored.
        if(evt.getSource() instanceof JComboBox)
        {
            controlVisible((JComboBox)evt.getSource());
        }
        updateCmd((Component)evt.getSource());
    }

    private void jtfActionPerformed(java.awt.event.ActionEvent evt)
    {
        updateCmd((Component)evt.getSource());
    }
    
    /**
     * Shows the option fields that fit the selected type. A named sibling is visible when its name
     * starts with the type, ignoring case, or starts with '_'. For "boolean" this shows
     * "boolean-falsevalue" and hides "choice" and "choice-ckb"; for "choice" the reverse. Unnamed
     * siblings are hidden.
     */
    private void controlVisible(JComboBox jcbTmp)
    {
        Component[] c = jcbTmp.getParent().getComponents();
        String selItem = jcbTmp.getModel().getSelectedItem().toString();
        for(int i = 0; i < c.length; i++)
        {
            if(c[i].getName() != null && ((c[i].getName().toLowerCase().startsWith(selItem.toLowerCase())) || (c[i].getName().indexOf('_') == 0)))
            {
                c[i].setVisible(true);
            }
            else
            {
                c[i].setVisible(false);
            }
        }
    }

    private void refreshAction(PackageAction action)
    {
        // Flushes the old action and loads the new action's commands into prevPCs before the
        // sections are rebuilt.
        updatePCs(action);
        // Every existing command section is removed first.
        Enumeration e = jsecpCommands.getSections().keys();
        while(e.hasMoreElements())
        {
            jsecpCommands.removeSection((String)e.nextElement());
        }

        if(action != null)
        {
            jtfActionName.setText(action.getName());
            jtfActionTooltip.setText(action.getTooltip());
            jtfActionID.setText(action.getId());
            jtfActionDepends.setText(action.getDepends());
            PackageCommand[] pc = action.getCommands();
            jlblCommands.setText(pc.length + " Commands");
            if(pc != null)
            {
                // Walks the commands from last to first with section "0", so once rows are
                // prepended the first command ends up on top. Because each command is passed in,
                // addCommand does not add it to prevPCs again.
                for(int i = pc.length - 1; i >= 0; i--)
                {
                    addCommand("0", jsecpCommands, pc[i]);
                }
            }
        }
        else
        {
            jtfActionName.setText("");
            jtfActionTooltip.setText("");
            jtfActionID.setText("");
            jtfActionDepends.setText("");
        }
    }

    /* Copies the value of the edited component into the selected
     * action, or into the command or option its panel belongs to.
     */
    public synchronized void updateCmd(Component c)
    {
        // Text fields and combo boxes supply value; checkboxes set only bvalue and leave value
        // null.
        String value = null;
        boolean bvalue = false;
        // Marks the package unsaved on every call, before any field is matched.
        parentFrame.setSaved(false);
        if(c instanceof JTextComponent)
        {
            JTextComponent tmpJTF = (JTextComponent)c;
            value = tmpJTF.getText();
        }
        else if(c instanceof JComboBox)
        {
            JComboBox jcb = (JComboBox)c;
            value = jcb.getModel().getSelectedItem().toString();
        }
        else if(c instanceof JCheckBox)
        {
            bvalue = ((JCheckBox)c).isSelected();
        }

        // Are you updating the action?
        String cName = c.getName();
        // Action fields are matched by their "action_" names and write to prevPA, the action whose
        // commands are loaded.
        if(cName.startsWith("action_")
                && value != null
                && prevPA != null)
        {
            if(cName.equals("action_Name"))
            {
                prevPA.setName(value);
            }
            else if(cName.equals("action_ID"))
            {
                prevPA.setId(value);
            }
            else if(cName.equals("action_Tooltip"))
            {
                prevPA.setTooltip(value);
            }
            else if(cName.equals("action_Depends"))
            {
                prevPA.setDepends(value);
            }
        }
        else if(value != null && prevPA != null)
        {
            // The field's parent panel is named by its section key, so splitting that name tells
            // which command or option the field belongs to; updatePO then makes those prevPC and
            // prevPO.
            String[] pName = c.getParent().getName().split(SECTION_SEP);
            updatePO(pName);
            // the depth of the panel name tells an option (4 parts) from a command (2 parts)
            if(pName.length - 1 == 3)
            {
                if(cName.equals("_name"))
                {
                    JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                    // The option's label and key live in the grandparent panel and are rebuilt
                    // from the parts, e.g. "0<-RSS->42|c<-RSS->PCOs<-RSS->o1".
                    prtJSP.changeSectionLabel(("0" + SECTION_SEP + pName[1] + SECTION_SEP + "PCOs" + SECTION_SEP + pName[3]), value);
                    prevPO.setName(value);
                }
                else if(cName.equals("_id"))
                {
                    JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                    // Renaming the key to the new ID keeps later lookups by section key working.
                    prtJSP.changeSectionName("0" + SECTION_SEP + pName[1] + SECTION_SEP + "PCOs" + SECTION_SEP + pName[3], "0" + SECTION_SEP + pName[1] + SECTION_SEP + "PCOs" + SECTION_SEP + value);
                    prevPO.setId(value);
                }
                else if(cName.equals("_type"))
                {
                    prevPO.setType(value);
                }
                else if(cName.equals("_default") || cName.equals("_string"))
                {
                    prevPO.setDefaultValue(value);
                }
                else if(cName.equals("_boolean-truevalue"))
                {
                    prevPO.setTruevalue(value);
                }
                else if(cName.equals("boolean-falsevalue"))
                {
                    prevPO.setFalsevalue(value);
                }
                else if(cName.equals("choice"))
                {
                    // Split on commas, so "a,b" is stored as {"a", "b"}.
                    prevPO.setChoices(value.split(","));
                }
                else if(cName.equals("choice-ckb"))
                {
                    prevPO.setChoiceEditable(bvalue);
                }
                else if(cName.equals("_enabled"))
                {
                    prevPO.setEnabled(bvalue);
                }
                else if(cName.equals("_description"))
                {
                    prevPO.setDescription(value);
                }
            }
            else if(pName.length - 1 == 1)
            {
                if(cName.equals("value"))
                {
                    JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                    // Relabels the command with the new value and prevPC's option count.
                    prtJSP.changeSectionLabel(("0" + SECTION_SEP + pName[1]), cmdLabel(value));
                    prevPC.setValue(value);
                }
                else if(cName.equals("id") && !value.matches("command.[0-9]"))
                {
                    // Reached only for IDs that do not match "command", any one character and one
                    // digit. The key's second part becomes the new prefixed ID, so
                    // "0<-RSS->42|cmd1" becomes "0<-RSS->42|deploy".
                    pName[1] = CMDID_PREFIX + value;
                    String newName = genName(pName);
                    String oldName = c.getParent().getName();

                    JSectionPanel prtJSP, crtJSP;
                    prtJSP = (JSectionPanel)c.getParent().getParent();
                    crtJSP = (JSectionPanel)c.getParent();
                    // Renames the command section in the grandparent and its "PCOs" container,
                    // then gives each option key inside the new second part so that updatePO still
                    // matches them.
                    prtJSP.changeSectionName(oldName, newName);
                    crtJSP.changeSectionName(oldName + SECTION_SEP + "PCOs", newName + SECTION_SEP + "PCOs");

                    crtJSP = (JSectionPanel)crtJSP.getSectionPnl(newName + SECTION_SEP + "PCOs");
                    Hashtable panels = crtJSP.getSections();
                    Enumeration e = panels.keys();
                    while(e.hasMoreElements())
                    {
                        String key = (String)e.nextElement();
                        String[] kName = parseName(key);
                        kName[1] = pName[1];
                        crtJSP.changeSectionName(key, genName(kName));
                    }
                    prevPC.setId(value);
                }
                else if(cName.equals("statusmsg"))
                {
                    prevPC.setStatusmsg(value);
                }
                else if(cName.equals("errormsg"))
                {
                    prevPC.setErrormsg(value);
                }
                else if(cName.equals("grouped"))
                {
                    prevPC.setGrouped(bvalue);
                }
                else if(cName.equals("description"))
                {
                    prevPC.setDescription(value);
                }

            }
        }
    }

    private String[] parseName(String cName)
    {
        return cName.split(SECTION_SEP);
    }

    private String genName(String[] pName)
    {
        // Joins every part of pName.
        return genName(pName, pName.length - 1);
    }

    /**
     * Joins pName[0] through pName[section] with SECTION_SEP; {"0", "42|c", "PCOs"} with section 2
     * gives "0<-RSS->42|c<-RSS->PCOs".
     */
    private String genName(String[] pName, int section)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(pName[0]);
        for(int i = 1; i <= section; i++)
        {
            sb.append(SECTION_SEP).append(pName[i]);
        }
        return sb.toString();
    }
    /**
     * Widgets created in initComponents; they stay null until finishSetup first runs.
     */
    private JPanel jButtonPanel;
    private JPanel jButtonPanelAC;
    private JButton jbtnAddCommand;
    private JButton jbtnCreate;
    private JButton jbtnRemove;
    private JLabel jlblActionDepends;
    private JLabel jlblActionID;
    private JLabel jlblActionName;
    private JLabel jlblActionTooltip;
    private JLabel jlblActions;
    private JLabel jlblCommands;
    private JList jlstActions;
    private JPanel jpnlActionInfo;
    private JScrollPane jscrollpaneCommands;
    private JSectionPanel jsecpCommands;
    private JScrollPane jspActions;
    private JTextField jtfActionDepends;
    private JTextField jtfActionID;
    private JTextField jtfActionName;
    private JTextField jtfActionTooltip;

}
