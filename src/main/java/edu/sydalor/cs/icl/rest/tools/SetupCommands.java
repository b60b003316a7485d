/*
 * Lets the user edit the package's commands, section by section, along with each command's
 * options, shown as nested collapsible section panels, and keeps the shared PackageInfo in step
 * with those edits. Every panel is keyed by a name whose parts are joined by SECTION_SEP: the
 * section index, then CMDID_PREFIX plus the command id, then PCOs, then the option id. Handlers
 * split that name to find what a widget belongs to. The fields prevPCs, prevPC, prevPOs and prevPO
 * cache the section's command list, the command being edited, its option list and the option being
 * edited. updatePCs, updatePC and updatePO switch this cache and write the old lists back into
 * PackageInfo when the section or command changes. panelSetup builds the panels, updateInfo and
 * updateSection refresh them from the model, button clicks go through handleButtons to the add and
 * remove methods, and field edits end in updateCmd(Component).
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.swing.JSectionPanel;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.PackageOption;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * A wizard page whose Swing components are built only on the first finishSetup call; every add and
 * remove button it creates shares the one listener al.
 */
public class SetupCommands extends WizardPanel {
    
    // <editor-fold defaultstate="collapsed" desc= "Constants and Variables">
    
    public static final int SECTION = 0;
    public static final int COMMAND = 1;
    public static final int OPTSECTION = 2;
    public static final int OPTION=3;
    
    /**
     * Joins the parts of a panel name: for section 0, prefix 77| and command id x the command row
     * is 0<-RSS->77|x, and its options list is 0<-RSS->77|x<-RSS->PCOs.
     */
    public static final String SECTION_SEP = "<-RSS->";
    
    /**
     * Prefix built from the package info's hash code, put in front of the
     * command ids used in section names.
     */
    public String CMDID_PREFIX = null;
    
    /**
     * Package model whose commands this page shows; updateInfo replaces it with the parent frame's
     * current one.
     */
    PackageInfo pkgInfo = null;
    /**
     * Option last selected by updatePO or created by addOption; edits on an option row are written
     * into it.
     */
    PackageOption prevPO = null;
    /**
     * Command currently being edited; updatePC switches it, and its options are written back from
     * prevPOs before it is replaced.
     */
    PackageCommand prevPC = null;
    
    int prevSection = -1;
    /**
     * Working copy of the commands of prevPC's section, loaded from pkgInfo by updatePCs; adds and
     * removes change this list, and it reaches the model through pkgInfo.setCommands.
     */
    Vector prevPCs = null;
    /**
     * Working copy of prevPC's options in display order; null until a command has been selected.
     */
    Vector prevPOs = null;

    /**
     * True while the panels are first built, so new rows are appended; once setup has finished,
     * rows added from a list's own add button are prepended instead.
     */
    boolean initCommands = true;
    /**
     * Counters used to build default names such as option3; they only ever grow.
     */
    int commandID=0;
    int optionID=0;
    
    /**
     * Listener behind every add and remove button; the action command it receives carries the
     * panel name and the action word.
     */
    ActionListener al = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
            handleButtons(evt);
        }
    };
    
    // </editor-fold>
    
    /** Creates the commands panel */
    public SetupCommands(ResourceBundle elResource, WizardPanel elPanel, ReSTPackager parentFrame) {
        super(elResource, elPanel, parentFrame);
        
        pkgInfo = parentFrame.getPkgInfo();
        // The prefix ties the command ids in panel names to this package info object; updateInfo
        // recomputes it when the model is replaced.
        CMDID_PREFIX = pkgInfo.hashCode() + "|";
        
    }
    
    /**
     * Builds the components only on the first call, before the superclass completes setup.
     */
    public boolean finishSetup() {
        if (!setupFinished) initComponents();
        return super.finishSetup();
    }
    
    /**
     * Re-reads the package info from the parent frame. If it equals the old one, pending edits in
     * the cache are written back first: the option list into prevPC, then the command list into
     * prevPC's section, with -123 as the section when no command is selected. If it differs, the
     * cache is dropped so stale commands are not written into the new model. Afterwards every
     * section's rows are refreshed from the model.
     */
    public void updateInfo(boolean loading) {
        super.updateInfo(loading);
        PackageInfo opi = pkgInfo;
        pkgInfo = ((ReSTPackager)parentFrame).getPkgInfo();
        CMDID_PREFIX = pkgInfo.hashCode() + "|";
        if (opi.equals(pkgInfo)) {
            int tmp = -123;
            if (prevPC != null) {
                if ( prevPOs != null)
                    prevPC.setPkgCmdOpts((PackageOption [])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                tmp = prevPC.getSection();
            }
            if (prevPCs != null)
                pkgInfo.setCommands(tmp,(PackageCommand[])prevPCs.toArray(new PackageCommand[prevPCs.size()]));
        } else {
            prevPC = null;
            prevPCs = null;
            prevPOs = null;
        }
        
        // Each section is refreshed inside its own try, so an exception in one is printed and the
        // later sections are still refreshed.
        for (int section = 0; section < PackageInfo.CMD_SECTION_NAMES.length; section++)
            try {
                this.updateSection(section,pkgInfo.getCommands(section));
            } catch (Exception e) {
                System.out.println(e.getMessage());
                e.printStackTrace();
            }
    }

    /**
     * Brings one section's rows in line with the given commands. Existing command rows and their
     * option rows get their fields rewritten, commands without a row get a new one, and when the
     * counts differ, rows whose names are not among the given commands are removed. Nothing
     * happens when pc is null.
     */
    public void updateSection(int section, PackageCommand[] pc) {
        JSectionPanel cmdsJSP = (JSectionPanel)jsecpCommands.getSectionPnl(Integer.toString(section));
        JSectionPanel cmdJSP = null, optsJSP=null, optJSP=null;
        // sb always starts with the section index and separator; each command appends its part and
        // is trimmed back afterwards.
        StringBuffer sb = new StringBuffer();
        sb.append(section).append(SECTION_SEP);
        if (pc != null) {
            ArrayList ids = new ArrayList(pc.length);
            // Walks the array from the end, so that when new rows are prepended they end up in
            // array order.
            for (int i=pc.length-1; i>=0; --i) {
                sb.append(CMDID_PREFIX).append(pc[i].getId());
                ids.add(sb.toString());
                cmdJSP = (JSectionPanel)cmdsJSP.getSectionPnl(sb.toString());
                if (cmdJSP != null) {
                    updateCmd(cmdJSP.getComponents(), pc[i]);
                    PackageOption [] po = pc[i].getPkgCmdOpts();
                    if ( po.length > 0) {
                        // Option rows live in the command's PCOs list and are named by the list
                        // name, the separator and the option id.
                        sb.append(SECTION_SEP).append("PCOs");
                        optsJSP = (JSectionPanel)cmdJSP.getSectionPnl(sb.toString());
                        sb.append(SECTION_SEP);
                        for (int j=0; j < po.length; j++) {
                            optJSP = (JSectionPanel)optsJSP.getSectionPnl(sb.toString()+po[j].getId());
                            if (optJSP != null) {
                                updateOpt(optJSP.getComponents(),po[j]);
                            }                            
                        }
                    }
                } else {
                   // There is no row yet for this command, so one is built with the bare section
                   // index as its position.
                   addCommand(Integer.toString(section), cmdsJSP, pc[i]);
                }
                cmdJSP = null;
                // Keeps the first SECTION_SEP.length()+1 characters, which is exactly the section
                // prefix as long as the section index is a single digit.
                sb.delete(SECTION_SEP.length()+1, sb.length());
            }
            // A count mismatch triggers the sweep; ids holds every name built above, so only rows
            // for commands missing from pc are removed.
            if (cmdsJSP != null && cmdsJSP.getSections() != null
                    && pc.length != cmdsJSP.getSections().size()) {
                String tmp="";
                Enumeration e = cmdsJSP.getSections().keys();
                while(e.hasMoreElements()) {
                    tmp = (String)e.nextElement();
                    if (!ids.contains(tmp)) cmdsJSP.removeSection(tmp);
                }
            }
            jsecpCommands.changeSectionLabel(Integer.toString(section),PackageInfo.CMD_SECTION_NAMES[section]+" with "+pc.length+" commands");
        }
    }
    
    /**
     * Copies a command's fields into the widgets of its row, matching each widget by its component
     * name; widgets with other names are left untouched.
     */
    private void updateCmd(Component [] components, PackageCommand pc) {
        Component c=null;
        for (int i =0; i < components.length; i++) {
            c = components[i];
            String cName = c.getName();
            /* Just a simple textfield -- most things are */
            if (c instanceof JTextComponent) {
                JTextComponent tmpJTF = (JTextComponent) c;
                if (cName.equals("value"))
                    tmpJTF.setText(pc.getValue());
                else if (cName.equals("id"))
                    tmpJTF.setText(pc.getId());
                else if (cName.equals("statusmsg"))
                    tmpJTF.setText(pc.getStatusmsg());                
                else if (cName.equals("errormsg"))
                    tmpJTF.setText(pc.getErrormsg());
                else if (cName.equals("description"))
                    tmpJTF.setText(pc.getDescription());
            } else if (c instanceof JComboBox) {
                // not used currently
            } else if (c instanceof JCheckBox) {
                if (cName.equals("grouped")) {
                    ((JCheckBox)c).setSelected(pc.isGrouped());
                }
            }
        }        
    }
    
    /**
     * Does the same as updateCmd for an option row; the _default and _string fields both show the
     * default value.
     */
    private void updateOpt(Component [] components, PackageOption po) {
        Component c=null;
        for (int i =0; i < components.length; i++) {
            c = components[i];
            String cName = c.getName();
            String value = null;
            /* Just a simple textfield -- most things are */
            if (c instanceof JTextComponent) {
                JTextComponent tmpJTF = (JTextComponent) c;
                if (cName.equals("_name"))
                    tmpJTF.setText(po.getName());
                else if (cName.equals("_id"))
                    tmpJTF.setText(po.getId());
                else if (cName.equals("_default") || cName.equals("_string"))
                    tmpJTF.setText(po.getDefaultValue());
                else if (cName.equals("_boolean-truevalue"))
                    tmpJTF.setText(po.getTruevalue());
                else if (cName.equals("boolean-falsevalue"))
                    tmpJTF.setText(po.getFalsevalue());
                else if (cName.equals("_description"))
                    tmpJTF.setText(po.getDescription());
                else if (cName.equals("choice")) {
                    // Joins the choices with commas and skips an empty first entry: {"", "a", "b"}
                    // gives a,b and {"x"} gives x.
                    StringBuffer sb = new StringBuffer();
                    String [] tca = po.getChoices();
                    int k=0;
                    if (tca != null) {
                        if (tca[0].equals("")) k=1;
                        for (; k < tca.length-1; k++) 
                            sb.append(tca[k]).append(',');
                        if (k < tca.length)
                            sb.append(tca[k]);
                    }
                    tmpJTF.setText(sb.toString());
                }
            } else if (c instanceof JComboBox) {
                JComboBox jcb = (JComboBox)c;
                value = jcb.getModel().getSelectedItem().toString();
                if (cName.equals("_type"))
                    jcb.setSelectedItem(po.getType());
            } else if (c instanceof JCheckBox) {
                if (cName.equals("choice-ckb")) {
                    ((JCheckBox)c).setSelected(po.isChoiceEditable());
                } else if (cName.equals("_enabled")) {
                    ((JCheckBox)c).setSelected(po.isEnabled());
                }
            }
        }
    }
    
    /**
     * Creates a top-level section with a count label and an add button for each command section
     * name except Actions, then adds a row for each existing command.
     */
    public void panelSetup() {
        jsecpCommands.useSectionPadding(true);
        PackageCommand[] pc=null;
        
        for (int section = 0; section < PackageInfo.CMD_SECTION_NAMES.length; section++) {
            // the Actions section gets no panel here
            if (section != PackageInfo.ACTIONS) {
                pc = pkgInfo.getCommands(section);
                
                JSectionPanel tmpSec = new JSectionPanel();
                jsecpCommands.createSection(Integer.toString(section), PackageInfo.CMD_SECTION_NAMES[section]+" with "+pc.length+" commands", "Edit commands in the "+PackageInfo.CMD_SECTION_NAMES[section]+" section", tmpSec);
                jsecpCommands.setSectionEditable(Integer.toString(section)," a new "+PackageInfo.CMD_SECTION_NAMES[section] + " command.", JSectionPanel.EDIT_BUTTON_ADD,al, true);
                jsecpCommands.setSectionVisible(Integer.toString(section), true);
                if (pc != null) {
                    for (int i = 0; i < pc.length; i++) {
                        addCommand(Integer.toString(section), tmpSec, pc[i]);
                    }
                }
            }
        }
        // After the first setup, rows added later are prepended rather than appended.
        initCommands = !setupFinished;
    }

    /**
     * The work is deferred with invokeLater, so it runs on the event thread after the click has
     * been handled. The action command is split into the panel name and the action word, add or
     * remove.
     */
    private synchronized void handleButtons(final ActionEvent evt)
    {
        SwingUtilities.invokeLater(new Runnable() {
            public void run()
            {
                JComponent jc = (JComponent)evt.getSource();
                parentFrame.setSaved(false);
                String tmp[] = evt.getActionCommand().split(JSectionPanel.ACTION_NAME_TOKEN);
                // Full section name of the panel the button belongs to.
                String fullName = tmp[0];
                // Only the leading section index is parsed, so 0<-RSS->77|x becomes 0.
                if (tmp[0].indexOf(SECTION_SEP) != -1)
                    tmp[0] = tmp[0].split(SECTION_SEP)[0];
                int section = Integer.parseInt(tmp[0]);
                // Marks a button that belongs to a command's option list.
                int optionSection = -2;
                boolean lblAdded = false;
                // lblAdded is true when the name ends in PCOs, meaning the button belongs to the
                // options list itself rather than to one of its option rows.
                int idx = fullName.indexOf("PCOs");
                if (idx != -1) {
                    lblAdded = idx == (fullName.length() - "PCOs".length());
                    section = optionSection;
                }
                JSectionPanel jsp = (JSectionPanel)jc.getParent();
                // Option buttons, marked with -2, take the first branch; buttons on a command
                // section or a command row take the second. Any other out-of-range number does
                // nothing.
                if (section != COMMAND && (section <= -1 || section >= PackageInfo.CMD_SECTION_NAMES.length)) {
                    if (section == optionSection) {
                        // tmpJsp must end as the panel that holds the option rows, and updateName
                        // as the name of the panel one level above it. From an option row's button
                        // these are the button's parent and grandparent; from the list's own add
                        // button the list is fetched by name.
                        JSectionPanel tmpJsp = jsp;
                        String updateName = jsp.getName();
                        if (!lblAdded) {
                            jsp = (JSectionPanel)jsp.getParent();
                            updateName = jsp.getName();
                        } else {
                            jsp.setSectionVisible(fullName, true);
                            tmpJsp = (JSectionPanel)jsp.getSectionPnl(fullName);
                        }
                        // jsp moves up to the panel holding the section named updateName, which is
                        // where the command's label is changed.
                        jsp = (JSectionPanel)jsp.getParent();
                        if (tmp[1].equals("add"))
                            addOption(fullName,tmpJsp);
                        else if (tmp[1].equals("remove"))
                            removeOption(fullName,tmpJsp);
                        // Writes the edited option list into the command so the model matches the
                        // rows; the label then shows prevPOs' size.
                        prevPC.setPkgCmdOpts((PackageOption [])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                        updateCmdLbl(updateName,jsp);
                    }
                } else {
                    // Command buttons act on the top-level section panel for the parsed index.
                    jsp = (JSectionPanel)jsecpCommands.getSectionPnl(tmp[0]);
                    jsp.setSectionVisible(tmp[0], true);
                    if (tmp[1].equals("add"))
                        addCommand(fullName,jsp);
                    else if (tmp[1].equals("remove"))
                        removeCommand(fullName, jsp);
                    // Writes the edited command list back to the model and relabels the section
                    // with its new count.
                    pkgInfo.setCommands(section, (PackageCommand[])prevPCs.toArray(new PackageCommand[prevPCs.size()]));
                    jsecpCommands.changeSectionLabel(tmp[0],PackageInfo.CMD_SECTION_NAMES[section]+" with "+prevPCs.size()+" commands");
                }
            }
        });
    }
    
    private void updateOptLbl(String section, JSectionPanel jsp) {
        jsp.changeSectionLabel(section, prevPC.getPkgCmdOpts().length+ " Options");                    
        
    }
    
    /**
     * The label is the command value, cut to its first 28 characters plus ... when longer than 30,
     * followed by the option count. A 35-character value with two options shows 28 characters,
     * ..., and (2 options).
     */
    private void updateCmdLbl(String section, JSectionPanel jsp) {
        String tmpName=prevPC.getValue();
        if (prevPC.getValue().length() > 30) {
            tmpName = prevPC.getValue().subSequence(0,28)+"...";
        }
        tmpName = tmpName+" ("+prevPOs.size()+" options)";
        jsp.changeSectionLabel(section, tmpName);
    }
    
    
    /**
     * Selects the command named by the row, then drops it from the working list and removes its
     * row.
     */
    private synchronized void removeCommand(String section, JSectionPanel jsp) {
        updatePC(section);
        prevPCs.remove(prevPCs.indexOf(prevPC));
        jsp.removeSection(section);
    }
    
    private void updatePC(String section) {
        this.updatePC(section.split(SECTION_SEP));
    }
    
    /**
     * pName is a split panel name whose second part is the prefixed command id. First makes sure
     * prevPCs holds the section given by pName[0]. If the name points at another command, switches
     * prevPC, writing the old command's options back first and copying the new command's options
     * into a fresh prevPOs.
     */
    private void updatePC(String [] pName) {
        updatePCs(Integer.parseInt(pName[0]));
        // A lookup is needed when nothing is selected yet or the named id differs from prevPC's;
        // if no command matches, prevPC stays as it was.
        if (prevPC== null || pName.length > 1 &&
                !pName[1].equals(CMDID_PREFIX+prevPC.getId())) {
            Iterator i = prevPCs.iterator();
            while(i.hasNext()) {
                PackageCommand tempPC = (PackageCommand)i.next();
                if (pName[1].equals(CMDID_PREFIX+tempPC.getId())) {
                    if (prevPC != null && prevPOs != null)
                        prevPC.setPkgCmdOpts((PackageOption [])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                    prevPC=tempPC;
                    prevPOs = new Vector(Arrays.asList(prevPC.getPkgCmdOpts()));
                }
            }
        } else if (prevPOs == null && pName.length > 1 
                && pName[1].equals(CMDID_PREFIX+prevPC.getId()))
            prevPOs =new Vector(Arrays.asList(prevPC.getPkgCmdOpts()));
    }
    
    private void updatePCs() { if ( prevPC != null) this.updatePCs(prevPC.getSection()); }
    
    /**
     * Loads a section's command list into prevPCs when none is loaded or prevPC belongs to another
     * section. Before replacing it, prevPC's options and the old list are written back to pkgInfo
     * under prevPC's section, with -12345 as the section when no command is selected.
     */
    private void updatePCs(int section) {
        int tmp = -12345;
        if (prevPC != null) {
            tmp = prevPC.getSection();
        }
        if (prevPCs == null || (tmp != section)) {
            if ( prevPCs != null) {
                if ( prevPC != null && prevPOs != null)
                    prevPC.setPkgCmdOpts((PackageOption [])prevPOs.toArray(new PackageOption[prevPOs.size()]));
                
                pkgInfo.setCommands(tmp,(PackageCommand[])prevPCs.toArray(new PackageCommand[prevPCs.size()]));
                
            }
            // A new Vector is filled from the array, so adds and removes change only the working
            // list until it is written back.
            prevPCs = new Vector(Arrays.asList(pkgInfo.getCommands(section)));
        }
    }
    
    protected void updatePO(String section) {
        this.updatePO(section.split(SECTION_SEP));
    }
    
    /**
     * Selects the command, then the option whose id equals pName[3]. Names with three parts or
     * fewer leave prevPO as it is, and prevPOs is created empty if no command has loaded it.
     */
    private void updatePO(String[] pName) {
        updatePC(pName);
        if (prevPOs == null) { prevPOs = new Vector(); }
        if (pName.length > 3 && !pName[3].equals(prevPO.getId())) {
            Iterator i = prevPOs.iterator();
            while(i.hasNext()) {
                PackageOption tempPO = (PackageOption)i.next();
                if (tempPO.getId().equals(pName[3])) {
                    prevPO=tempPO;
                }
            }
        }
    }
    
    private void addCommand(String section, JSectionPanel jsp) {
        addCommand(section, jsp,null);
    }
    
    /**
     * Builds a command row and inserts it into jsp. sectionIn is either the bare section index,
     * from the section's add button or during loading, or a command row name, from that row's add
     * button, in which case the row name is passed as the position. When pc is null, a new
     * PackageCommand is created and also put into the working list.
     */
    private void addCommand(String sectionIn, JSectionPanel jsp, PackageCommand pc) {
        String where = sectionIn;
        String [] tmp = sectionIn.split(SECTION_SEP);
        String newName = sectionIn;
        String cmdName="command"+commandID++;
        String cmdID=cmdName;
        String errMsg=null,statusMsg=null,desc=null;
        boolean wasNull = pc == null;
        boolean grouped=false, fsgrouped=false;
        if ( !wasNull) {
            cmdName = pc.getValue();
            cmdID = pc.getId();
            errMsg= pc.getErrormsg();
            statusMsg=pc.getStatusmsg();
            desc = pc.getDescription();
            grouped = pc.isGrouped();
            fsgrouped=pc.isFSGrouped();
        } else {
            // A new command uses its own generated id as both its id and its value.
            pc=new PackageCommand();
            cmdID = cmdName = pc.getId();
            pc.setValue(cmdName);
        }
        
        // A bare index splits into one part: such rows are appended during the first build and
        // prepended afterwards.
        if (tmp.length == 1) {
            where= (initCommands) ? JSectionPanel.APPEND_ROW : JSectionPanel.PREPEND_ROW;
        } else {
            newName = tmp[0];
        }
        // The row name is the section index, the separator, the prefix and the id, as in
        // 2<-RSS->77|cmd.
        newName = newName+SECTION_SEP+CMDID_PREFIX+cmdID;
        if (wasNull) {
            String [] pName = sectionIn.split(SECTION_SEP);
            updatePC(pName);
            // The new command goes right after the clicked command, so if the clicked one is at
            // index 2 the new one lands at 3; from the section's own add button it goes to index
            // 0.
            int idx = 0;
            if (pName.length > 1 && prevPC!= null)
                idx = prevPCs.indexOf(prevPC)+1;
            pc.setSection(Integer.parseInt(pName[0]));
            prevPCs.add(idx, pc);
        }
        
        JSectionPanel jspCmd = new JSectionPanel();
        jspCmd.setOpaque(false);
        JTextField jtfTmp = null;
        
        // Each widget is given a name, and those names are what both updateCmd methods match on.
        jtfTmp = jspCmd.addTextField("value", "Command Value: ",cmdName, "The command to be run.");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupCommandsClosure3(this));
        jspCmd.addTextField("id", "Command ID: ",cmdID,"<html><body>A unique id given to this command, which is used for scripts and<br> if command dependencies exist. Dependencies are not supported at this time.</body></html>").addFocusListener(new SetupCommandsClosure4(this));
        jspCmd.addTextField("errormsg","Error Message: ", errMsg,"<html><body>A short message that should be displayed as the status<br> of a given location if the command fails.</body></html>").addFocusListener(new SetupCommandsClosure5(this));
        jspCmd.addTextField("statusmsg", "Status Message: ",statusMsg,"<html><body>A short message that will be displayed as the status<br> of a given location as it runs a command.</body></html>").addFocusListener(new SetupCommandsClosure6(this));
        jspCmd.addTextField("description","Description: ",desc,"<html><body>A description of the command, used to help users understand<br> the commands as they are configured.</body></html>").addFocusListener(new SetupCommandsClosure7(this));
        // Both check boxes report their changes through jcbActionPerformed.
        JCheckBox tmpJCK = jspCmd.addCheckBox("grouped", "Grouped command", grouped, "<html><body>If running the command on one machine in a given<br> logical group is sufficient select this option.<br> If, however, grouped is not given or grouped is false<br> the command will be run on every machine in<br> the logical group.</body></html>",true);
        tmpJCK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbActionPerformed(evt);
            }
        });
        tmpJCK = jspCmd.addCheckBox("fsgrouped", "File Master only command", fsgrouped,"<html><body>If running the command on only the file master in a <br> file master group is sufficient select this option.<br> If, however, running on one machine in each grouped is necessary, select \"Grouped Command\".</body></html>",true);
        tmpJCK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbActionPerformed(evt);
            }
        });
        
        
        JSectionPanel jspOpts = new JSectionPanel();
        jspOpts.setOpaque(false);
        // The options list is a nested section named after the row plus PCOs and has its own add
        // button on the shared listener; a loaded command's options are added to it.
        jspCmd.createSection(newName+SECTION_SEP+"PCOs","Options","Add options to "+cmdName +" in "+sectionIn, jspOpts);
        jspCmd.setSectionEditable(newName+SECTION_SEP+"PCOs"," a new option to this command.", JSectionPanel.EDIT_BUTTON_ADD,al, true);
        jspCmd.setSectionVisible(newName, false);
        if (pc != null && pc.getPkgCmdOpts() != null) {
            PackageOption [] pco = pc.getPkgCmdOpts();
            for(int i=0; i < pco.length; i++)
                addOption(newName+SECTION_SEP+"PCOs",jspOpts,pco[i]);
        }
        // prevPC is set before insertSection because cmdLabel reads the option count from prevPC.
        prevPC=pc;        
        jsp.insertSection(newName,cmdLabel(cmdName),"<html><body>Setup the new command in "+cmdName+"</body></html>", jspCmd, where);
        jsp.setSectionVisible(newName, false);
        jsp.setSectionEditable(newName," command.", JSectionPanel.EDIT_BUTTON_BOTH,al, true);
    }
    
    /**
     * Truncates the name like updateCmdLbl, then adds prevPC's option count, plural for zero or
     * many: 0 gives (0 options), 1 gives (1 option) and 3 gives (3 options).
     */
    private String cmdLabel(String cmdName) {
        String tmpName = cmdName;
        if (cmdName.length() > 30) {
            tmpName = cmdName.subSequence(0,28)+"...";
        } 
        tmpName += " ("+prevPC.getPkgCmdOpts().length+" option";
        
        return tmpName += (prevPC.getPkgCmdOpts().length > 1 || prevPC.getPkgCmdOpts().length == 0) ? "s)" : ")";
    }
    
    /**
     * Selects the option named by the row, then drops it from prevPOs and removes its row.
     */
    private void removeOption(String section, JSectionPanel jsp) {
        updatePO(section);
        prevPOs.remove(prevPOs.indexOf(prevPO));
        jsp.removeSection(section);
    }
    
    private void addOption(String section, JSectionPanel jsp) {
        addOption(section, jsp, null);
    }
            
    /**
     * Builds an option row in jsp, mirroring addCommand one level down. sectionIn is either the
     * options list name (three parts), from the list's add button or during loading, or an option
     * row name (four parts), which then serves as the position. When pco is null, a new string
     * option is created and added to prevPOs.
     */
    private synchronized void addOption(String sectionIn, JSectionPanel jsp, PackageOption pco) {
        String where = sectionIn;
        String [] tmp = sectionIn.split(SECTION_SEP);
        String newName = sectionIn;
        String optName="option"+this.optionID++;
        String selItm="string";
        String optionID = optName;
        String defaultValue=null;
        String trueValue = null;
        String falseValue=null;
        String choices=null;
        boolean customChoice=false;
        boolean enabled=false;
        String description=null;
        
        if ( pco != null) {
            optName = pco.getName();
            optionID = pco.getId();
            selItm = pco.getType().toLowerCase();
            defaultValue = pco.getDefaultValue();
            trueValue = pco.getTruevalue();
            falseValue = pco.getFalsevalue();
            StringBuffer sb = new StringBuffer();
            String [] tca = pco.getChoices();
            int k=0;
            if (tca != null) {
                if (tca[0].equals("")) k=1;
                for (; k < tca.length-1; k++) {
                    sb.append(tca[k]).append(',');
                }
                if (k < tca.length)
                    sb.append(tca[k]);
            }
            
            choices = sb.toString();
            customChoice = pco.isChoiceEditable();
            enabled = pco.isEnabled();
            description = pco.getDescription();
        }
        
        // Three parts means the list's own name, so the row is appended during the first build and
        // prepended later.
        if (tmp.length == 3) {
            where=(initCommands) ? JSectionPanel.APPEND_ROW
            : JSectionPanel.PREPEND_ROW;
        } else {
            // From an option row, the list name is rebuilt from the first three parts.
            newName = tmp[0]+SECTION_SEP+tmp[1]+SECTION_SEP+tmp[2];
        }
        newName = newName+SECTION_SEP+optionID;
        
        if (pco == null) { 
            pco = new PackageOption();
            pco.setName(optName);
            pco.setId(optionID);
            pco.setType("string");
            String [] pName = sectionIn.split(SECTION_SEP);
            updatePO(pName);
            int idx = 0;
            if (pName.length > 3 && prevPO!= null)
                idx = prevPOs.indexOf(prevPO)+1;
            // The new option goes right after the clicked one, or first when added from the list's
            // own button.
            prevPOs.add(idx, pco);
        }   
        JSectionPanel jspOption = new JSectionPanel();
        jspOption.setOpaque(false);
        JTextField jtfTmp = null;
        
        jtfTmp = jspOption.addTextField("_name","Option Name: ", optName,"The name to appear by the option during customization.");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupCommandsClosure10(this));
        jspOption.addTextField("_id", "Option ID: ", optionID,"<html><body>The default value for this option. This is appended to the<br>command after the truevalue (if type is not boolean. This may be an empty string.</body></html>").addFocusListener(new SetupCommandsClosure11(this));
        // The type combo decides which fields are shown; a change goes through jcbActionPerformed,
        // which runs controlVisible again.
        JComboBox tmpcmb = jspOption.addComboBox("_type", "Type: ", new String [] { "string", "boolean", "choice" },"<html><body>What type of substitution is this?<br>Valid types are <ul><li>string (one line of text)</li><li>option (chosen from a list)</li><li>boolean (true/false)</li></ul></body></html>",false);
        tmpcmb.getModel().setSelectedItem(selItm);
        tmpcmb.setBackground(this.getRequiredComponentColor());
        tmpcmb.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbActionPerformed(evt);
            }
        });
        jtfTmp = jspOption.addTextField("_default","Default: ",defaultValue,"The default value is not displayed nor customizable in the installer.");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupCommandsClosure13(this));
        
        jtfTmp = jspOption.addTextField("_boolean-truevalue", "True Value: ",trueValue, "<html><body>The value to to append to the command if type is boolean and option is enabled.<br>If type is not boolean then this will be appended to the command before the value<br>input from the user. This can be an empty string.</body></html>");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupCommandsClosure14(this));
        jtfTmp = jspOption.addTextField("boolean-falsevalue", "False Value: ",falseValue,"The value to append if type is boolean and false is selected.<br>This can be an empty string.");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new SetupCommandsClosure15(this));
        jtfTmp = jspOption.addTextField("choice", "Choices: ",choices,"A comma separated list of possbile choices for this option.");
        jtfTmp.setBackground(this.getRequiredComponentColor());
        jtfTmp.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent evt) {
                jtfFocusLost(evt);
            }
        });
        // These visibility settings are provisional, because controlVisible at the end of this
        // method sets every field's visibility from the selected type.
        jtfTmp.setVisible(selItm.equals("choice"));
        JCheckBox tmpJCK = jspOption.addCheckBox("choice-ckb", "Allow User Customizations of Choices", customChoice, "<html><body>If the type is choice and this attribute is set to true then the user may choose <br>from the list of options or substitute their own value for this substitution. <br>If this attribute is false or not declared, the user is restricted to the given choices.</body></html>",true);
        tmpJCK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbActionPerformed(evt);
            }
        });
        tmpJCK.setVisible(selItm.equals("choice"));
        tmpJCK = jspOption.addCheckBox("_enabled", "Enable command by default", enabled,  "<html><body>If true this option will be turned on by default.<br>ssIf false or missing this option will be turned off by default.</body></html>",true);
        tmpJCK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jcbActionPerformed(evt);
            }
        });
        tmpJCK.setVisible(selItm.equals("choice"));
        jspOption.addTextField("_description", "Description: ", description,"A description of how this particular option modifies the command.").addFocusListener(new SetupCommandsClosure18(this));
        
        jsp.insertSection(newName,optName,"<html><body>Setup the new option</body></html>", jspOption, where);
        jsp.setSectionEditable(newName," option.", JSectionPanel.EDIT_BUTTON_BOTH,al, true);
        jsp.setSectionVisible(newName, false);
        
        controlVisible(tmpcmb);
        // The new or loaded option becomes the one that later edits go to.
        prevPO = pco;
    }
    
    /**
     * Shows each sibling of the combo whose name starts with the selected type, ignoring case, or
     * with an underscore, and hides the rest, including unnamed ones. With boolean selected,
     * boolean-falsevalue is shown while choice and choice-ckb are hidden; _boolean-truevalue, like
     * every underscore name, is always shown.
     */
    private void controlVisible(JComboBox jcbTmp) {
        Component [] c = jcbTmp.getParent().getComponents();
        String selItem = jcbTmp.getModel().getSelectedItem().toString();
        for (int i=0; i < c.length ; i++) {
            if ( c[i].getName() != null 
                    && (c[i].getName().toLowerCase().startsWith(selItem.toLowerCase()) ||
                    c[i].getName().indexOf('_') == 0)) {
                c[i].setVisible(true);
            } else c[i].setVisible(false);
        }
    }
    
    private void jtfActionPerformed(ActionEvent evt)
    {
        updateCmd((Component)evt.getSource());
    }
    
    /**
     * Loss of focus in a text field, check box actions and combo actions all end in
     * updateCmd(Component); a combo first refreshes which fields are visible.
     */
    final void jtfFocusLost(FocusEvent evt) {
        updateCmd((Component)evt.getSource());
    }
    
    private void jcbActionPerformed(ActionEvent evt) {
        if (evt.getSource() instanceof JComboBox) controlVisible((JComboBox)evt.getSource());
        updateCmd((Component)evt.getSource());
    }
    
    /**
     * This page imports and exports nothing and offers no info object.
     */
    public boolean importFile(String script) { return false; }
    public boolean exportFile(String location) { return false; }
    public Object getInfo() { return null; }
    
    /**
     * Writes one widget's edit into the model and marks the frame unsaved. The widget's parent
     * name tells what it belongs to: four parts mean an option row and two parts a command row;
     * any other shape changes nothing but the saved flag. updatePO first selects the command and
     * option that the name points at.
     */
    public synchronized void updateCmd(Component c) {
        String value = null;
        boolean bvalue = false;
        this.parentFrame.setSaved(false);
        /* Just a simple textfield -- most things are */
        if (c instanceof JTextComponent) {
            JTextComponent tmpJTF = (JTextComponent) c;
            value = tmpJTF.getText();
        } else if (c instanceof JComboBox) {
            JComboBox jcb = (JComboBox)c;
            value = jcb.getModel().getSelectedItem().toString();
        } else if (c instanceof JCheckBox) {
            bvalue = ((JCheckBox)c).isSelected();
        }
        
        String cName = c.getName();
        String [] pName = c.getParent().getName().split(SECTION_SEP);
        
        updatePO(pName);
        // Renaming an option relabels its row, and a new option id renames the row, so that later
        // lookups by id still match.
        if (pName.length - 1 == 3) {
            if (cName.equals("_name")) {
                JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                prtJSP.changeSectionLabel(pName[0]+SECTION_SEP+pName[1]+SECTION_SEP+"PCOs"+SECTION_SEP+pName[3],value);
                prevPO.setName(value);
            } else if (cName.equals("_id")) {
                JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                prtJSP.changeSectionName(pName[0]+SECTION_SEP+pName[1]+SECTION_SEP+"PCOs"+SECTION_SEP+pName[3], pName[0]+SECTION_SEP+pName[1]+SECTION_SEP+"PCOs"+SECTION_SEP+value);
                prevPO.setId(value);
            }
            else if (cName.equals("_type")) prevPO.setType(value);
            else if (cName.equals("_default") || cName.equals("_string")) prevPO.setDefaultValue(value);
            else if (cName.equals("_boolean-truevalue")) prevPO.setTruevalue(value);
            else if (cName.equals("boolean-falsevalue")) prevPO.setFalsevalue(value);
            else if (cName.equals("choice")) prevPO.setChoices(value.split(","));
            else if (cName.equals("choice-ckb")) prevPO.setChoiceEditable(bvalue);
            else if (cName.equals("_enabled")) prevPO.setEnabled(bvalue);
            else if (cName.equals("_description")) prevPO.setDescription(value);
        } else if (pName.length - 1 == 1) {
            // A new value relabels the command row through cmdLabel, which counts prevPC's
            // options.
            if (cName.equals("value")) {
                JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                prtJSP.changeSectionLabel(pName[0]+SECTION_SEP+pName[1],cmdLabel(value));
                prevPC.setValue(value);
            } else if (cName.equals("id") && !value.matches("command.[0-9]")) {
                pName[1] = CMDID_PREFIX+value;
                String newName = genName(pName);
                String oldName = c.getParent().getName();
                JSectionPanel prtJSP = (JSectionPanel)c.getParent().getParent();
                JSectionPanel crtJSP = (JSectionPanel)c.getParent();
                
                prtJSP.changeSectionName(oldName,newName);
                crtJSP.changeSectionName(oldName+SECTION_SEP+"PCOs",newName+SECTION_SEP+"PCOs");
                
                // Need to also update the PCOs
                crtJSP = (JSectionPanel)crtJSP.getSectionPnl(newName+SECTION_SEP+"PCOs");
                // The keys come from the options list under its new name, and each key is rebuilt
                // with the new command part.
                Hashtable panels = crtJSP.getSections();
                Enumeration e = panels.keys();
                // iterate through Hashtable keys Enumeration
                while(e.hasMoreElements()) {
                    String key = (String)e.nextElement();
                    String [] kName = parseName(key);
                    kName[1] = pName[1];
                    crtJSP.changeSectionName(key, genName(kName));
                }
                // The model's id changes last, after the panel names have been moved.
                prevPC.setId(value);
                
            } else if (cName.equals("statusmsg")) prevPC.setStatusmsg(value);
            else if (cName.equals("errormsg")) prevPC.setErrormsg(value);
            else if (cName.equals("grouped")) prevPC.setGrouped(bvalue);
            else if (cName.equals("fsgrouped")) prevPC.setFSGrouped(bvalue);
            else if (cName.equals("description")) prevPC.setDescription(value);
        }
    }
    
    private String [] parseName(String cName) {
        return cName.split(SECTION_SEP);
    }
    
    private String genName(String [] pName) {
        return genName(pName, pName.length-1);
    }
    
    /**
     * Joins parts 0 through section with SECTION_SEP, and the one-argument form joins all of them:
     * {0, 77|a, PCOs} with section 1 gives 0<-RSS->77|a.
     */
    private String genName(String [] pName, int section) {
        StringBuffer sb = new StringBuffer();
        sb.append(pName[0]);
        for (int i=1; i <= section; i++) {
            sb.append(SECTION_SEP).append(pName[i]);
        }
        return sb.toString();
    }
    /**
     * Puts the section panel, whose maximum width is 450, inside a scroll pane that fills this
     * page.
     */
    private void initComponents() {
        jspCommands = new JScrollPane();
        jsecpCommands = new JSectionPanel();
        
        setLayout(new GridBagLayout());
        
        setOpaque(false);
        jspCommands.setBackground(new Color(255, 255, 255));
        jspCommands.setAutoscrolls(true);
        jspCommands.setOpaque(false);
        jsecpCommands.setAutoscrolls(true);
        jsecpCommands.setMaximumSize(new Dimension(450, Integer.MAX_VALUE));
        jsecpCommands.setOpaque(false);
        jspCommands.setViewportView(jsecpCommands);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jspCommands, gridBagConstraints);
        
    }
    
    // Variables declaration - do not modify
    private JSectionPanel jsecpCommands;
    private JScrollPane jspCommands;
    // End of variables declaration
    
}
