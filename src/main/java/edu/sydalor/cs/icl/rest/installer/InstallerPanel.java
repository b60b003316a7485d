/*
 * Shared base for the installer wizard panels: static fields hold the master location list, the
 * logical and authentication group tables and the first parent frame, so every panel subclass
 * edits the same data. Helpers keep sorted combo boxes in step with a group table and copy, move
 * or remove locations between list models and groups, marking the frame unsaved unless an import
 * is running. exportFile writes this state as a sectioned text script and importFile rebuilds it
 * from one, logging problems to a side file. Import expects entries under
 * LocationGroup.DEFAULT_GRP_NAME in both group tables, and a script must declare locations before
 * the sections that refer to them.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocGroup;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageConfigFile;
import edu.sydalor.cs.icl.rest.util.PackageOption;
import edu.sydalor.cs.icl.rest.util.PackageSub;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.ArrayList;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

/**
 *	The InstallerPanel class is meant to be a parent
 *	class for the installer panels.  Several panels
 *	extend this class, since each needs to
 *	act as a "dumb" panel to handle the screen
 *	size changes.
 *
 *	The Logical and Authentication hashtables are
 *	here because they need to be shared across the panels
 *	that use them.
 *
 * @see	edu.sydalor.cs.icl.rest.wizard.WizardPanel
 */
public abstract class InstallerPanel extends WizardPanel {

	/**
	 * The master list where all installer locations, or endpoints, are stored.
	 */
	protected static LocListModel masterListData = new LocListModel();
	
	/**
	 * The parent frame for all panels.
	 * @see edu.sydalor.cs.icl.rest.installer.Application
	 */
	protected static Application parentFrame;
	
	/**
	 * The logical groups hashtable; e.g.
	 * <i>i386-Linux</i>, <i>Darwin-Glibc2</i>, etc.
	 * The key values are the String names and the
	 * values are the InstallerLocationGroup
	 * objects.
	 * 
	 * @see edu.sydalor.cs.icl.rest.installer.InstallerLocationGroup
	 * @see edu.sydalor.cs.icl.rest.installer.SetupLogicalGroups 
	 */
	protected static Hashtable logicalGrps = new Hashtable();
	
	/**
	 * The authentication hashtable; e.g.
	 * <i>localhost:user1</i>, <i>localhost:user2</i>, etc.
	 * The key values are strings representing the
	 * authentication for multiple host/logins.
	 * The values are the InstallerLocationGroup
	 * objects.
	 * 
	 * @see edu.sydalor.cs.icl.rest.installer.InstallerLocationGroup
	 * @see edu.sydalor.cs.icl.rest.installer.SetupLogicalGroups 
	 */
	protected static Hashtable authGrps = new Hashtable();
	
	/**
	 * A pointer to the current InstallerLocationGroup object.
	 * 
	 * @see edu.sydalor.cs.icl.rest.installer.InstallerLocationGroup
	 */
	protected InstallerLocationGroup current;

    /**
     * Set when a locations line picked a logical group, so a later one-field line in
     * parseFileLocLine knows to switch back to the default groups.
     */
    private boolean logiChanged = false;
    
    /**
     * Set when a locations line named an authentication group; a later two- or one-field line then
     * restores the default authentication group and clears it.
     */
    private boolean authChanged = false;
    
    /**
     * The importing flag is used to differentiate when the system is
     * building the structure with import data and does not need to
     * update the saved state of the parent frame
     * @see edu.sydalor.cs.icl.rest.installer.Application
     */
    private boolean importing = false;

    /**
     * A pointer to the current logical InstallerLocationGroup object.
     * 
     * @see edu.sydalor.cs.icl.rest.installer.InstallerLocationGroup
     */
    protected InstallerLocationGroup currentLogical;

    /**
     * A pointer to the current authentication InstallerLocationGroup object.
     * 
     * @see edu.sydalor.cs.icl.rest.installer.InstallerLocationGroup
     */
    protected InstallerLocationGroup currentAuthentication;

    /**
     * The installer's preferences
     * @see edu.sydalor.cs.icl.rest.installer.Application#getPreferences
     */
    protected Preferences elPreferences;

	/** Creates a new panel
	 * @param elResource the ResourceBundle
	 * @param elPrevious the InstallerPanel object of the previous panel
	 * @param elparentFrame the parentFrame of the installer
	 * @param elName the name of this panel
	 * @see java.util.ResourceBundle
	 * @see edu.sydalor.cs.icl.rest.installer.InstallerPanel
     */
	public InstallerPanel(ResourceBundle elResource, InstallerPanel elPrevious, Application elparentFrame, String elName) {
		// The static parent frame is stored inside the super argument, since nothing may run
		// before the superclass constructor; only the first frame passed to any panel is kept.
		super(elResource, elPrevious, setParentFrame(elparentFrame));
		setName(elName);
		// Reads preferences from the shared static frame, which is the first frame ever given and
		// not necessarily elparentFrame.
		elPreferences = parentFrame.getPreferences();
	}

	// The title the WizardPanel constructor shows already needs the parent frame
	private static Application setParentFrame(Application elparentFrame) {
		// Keeps the first frame seen; later calls leave it in place but still return their own
		// argument to the superclass.
		if(parentFrame==null)
			parentFrame = elparentFrame;
		return elparentFrame;
	}

	/**
	 * Get the panel title
	 * @return The title prop associated with this panel appended to the base package name
	 */
	public String getPnlTitle() {
		String name = parentFrame.getPkgInfo().getHeader().getBase();
		String title = parentFrame.getPkgInfo().getHeader().getShortTitle();
		// Prefers the short title over the base name, then appends the bundle string keyed by the
		// panel name plus _Title; a panel named Setup with short title Tool gives "Tool: "
		// followed by the Setup_Title text.
		return (title!=null?title+": ":name+": ")+appResource.getString(getName()+"_Title");
	}

	/** Inserts the item into the JComboBox given the item, jcb, and a
	 * reference hashtable.  The item is sorted from least to greatest in the
	 * JComboBox.  If the item to be entered matches a current item in the
	 * list, it is not inserted again.
	 *
	 * @param sItem the item to be inserted
	 * @param jcbIt the JComboBox that the item will be inserted into
	 * @param grouping a reference hashtable
	 * @see javax.swing.JComboBox
	 */
	protected void insertIntoJCB(String sItem, JComboBox jcbIt, Hashtable grouping) {
		// Linear scan over a model assumed to hold sorted Strings: it stops at an equal item,
		// which blocks the insert, or at the first larger one, whose index becomes the insertion
		// point.
		ComboBoxModel cbmCurrent = jcbIt.getModel();
		boolean bInsert = true;
		int cmp = -1, i;
		for(i=0; i<cbmCurrent.getSize(); i++) {
			cmp = sItem.compareTo((String)cbmCurrent.getElementAt(i));
			if(cmp == 0) {
				bInsert = false;
				break;
			}
			if(cmp<0)
				break;
		}
		// With [a, c], inserting b stops at i=1 with cmp<0 and goes at index 1; inserting d runs
		// off the end with cmp>0, so insertAt is the size 2 and it is appended; an empty model
		// leaves cmp at -1 and inserts at 0.
		if(bInsert) {
			int insertAt;
			if(cmp<0)
				insertAt = i;
			else
				insertAt = i++;
			jcbIt.insertItemAt(sItem, insertAt);
			jcbIt.setSelectedItem(sItem);
		}
		// Whether or not the combo item was new, current ends up pointing at the group for sItem;
		// a missing group is created, stored under its own name and marks the frame unsaved unless
		// importing.
		if((grouping!=null)&&(!grouping.containsKey(sItem))) {
			if(!importing)
				parentFrame.setSaved(false);
			current = new InstallerLocationGroup(sItem, parentFrame.getPkgInfo());
			grouping.put( current.getName(), current );
		}
		else if(grouping!=null)
			current = (InstallerLocationGroup)grouping.get(sItem);
	}

    /**
     * Adds a Location or Location range to the global list of locations
     * @param elLoc The location or location range to be added
     * @return the last location created, or null if none
     */
	protected InstallerLocInfo addLoc2Lst(String elLoc) {
		// Returns the last location built, even when it was already in the master list and so not
		// added; a name parseLocName rejects gives an empty array and null.
		InstallerLocInfo tmp = null;
		String[] names = parseLocName(elLoc);
		if(names.length>0) {
			for(int i=0; i<names.length; i++) {
				tmp = new InstallerLocInfo(names[i]);
				tmp.setChanged(true);
				
				// Every expanded name marks the frame unsaved, duplicate or not.
				if(!importing)
					parentFrame.setSaved(false);
	
		  		// Duplicates are judged by the master list's contains; a new location joins the
		  		// current logical and authentication groups, which must therefore be set, and
		  		// records both as its own groups.
		  		if(!masterListData.contains(tmp)) {
		  			// In headless mode the frame listens for property changes on each new
		  			// location.
		  			if(parentFrame.isHeadless())
		  				tmp.addPropertyChangeListener(parentFrame);
			  		currentLogical.add(tmp);
			  		currentAuthentication.add(tmp);
			  		tmp.setLocGrp(currentLogical);
			  		tmp.setPwdGrp(currentAuthentication);
			  		synchronized(masterListData) {
			  			masterListData.addElement(tmp);
			  		}
		  		}
			}
	  	}
	  	return tmp;
	}
	
	/**
	 * Writes the shared state as a script importFile can read back, with groups, locations,
	 * filemasters, buildmasters and actions sections each written only when it has content.
	 * Returns false if the file cannot be created, opened or written, or if any exception occurs
	 * while writing.
	 */
	public boolean exportFile(String location) {
		PrintStream out = null;		
		// actions maps each action to a space-separated list of the groups and locations using it,
		// filemasters maps a filemaster location to the names of the groups it serves, and
		// buildmasters collects distinct buildmaster locations.
		Hashtable actions = new Hashtable();
		Hashtable filemasters = new Hashtable();
		ArrayList buildmasters = new ArrayList();
		try {
			File f = new File(location);
			if(!f.exists())
				f.createNewFile();
				
			if(!f.canWrite())
				return false;

			out = new PrintStream(new FileOutputStream(f));
		}
		catch(Exception e) { return false; }
		
		Date d = new Date();
		// The header is an HTML-style comment line, which importFile skips.
		out.println("<!-- Automatically generated with the ReSTInstaller by "+System.getProperty("user.name")+" on "+d.toString()+" -->");
		try {		
			if(logicalGrps.size()>0) {
				out.println(System.getProperty("line.separator")+"groups:");
				InstallerLocationGroup ilg = null, FMilg = null;
				// Groups are written in the order sortHashtable returns; null or empty groups are
				// left out entirely, including from the filemaster and action lists.
				Map.Entry me[] = ReSTDocumentParser.sortHashtable(logicalGrps);
				for(int h=0; h<me.length; h++) {
					ilg = (InstallerLocationGroup)me[h].getValue();
					if((ilg==null)||(ilg.size()==0))
						continue;
					
					// A buildmaster that is also a filemaster is left out of the buildmasters
					// section.
					if((ilg.getBuildmaster()!=null)&&(!ilg.getBuildmaster().isFilemaster())&&(!buildmasters.contains(ilg.getBuildmaster())))
						buildmasters.add(ilg.getBuildmaster());
				
					// Use the group's own filemaster, or else that of its file group
					if(ilg.getFilemaster()==null)
						FMilg = ilg.getFilegroup();
					else
						FMilg = ilg;
					// A repeated filemaster collects group names, so groups g1 and g2 both served
					// by host h leave h mapped to "g1 g2".
					if((FMilg!=null)&&(FMilg.getFilemaster()!=null)) {
						if(!filemasters.containsKey(FMilg.getFilemaster()))
							filemasters.put(FMilg.getFilemaster(), ilg.getName());
						else {
							String tmpS = (String)filemasters.get(FMilg.getFilemaster());
							filemasters.remove(FMilg.getFilemaster());
							filemasters.put(FMilg.getFilemaster(), tmpS+" "+ilg.getName());
						}
					}
					// Actions are only gathered here and written in their own section later, where
					// each group appears as one of the action's targets.
					if((ilg.getActions()!=null)&&(ilg.getActions().size()>0)) {
						Iterator ev = ilg.getActions().iterator();
						PackageAction a;
						while(ev.hasNext()) {
							a = (PackageAction)ev.next();
							if(!actions.containsKey(a))
								actions.put(a, ilg.getName());
							else {
								String tmpS = (String)actions.get(a);
								actions.remove(a);
								actions.put(a, tmpS+" "+ilg.getName());
							}
						}
					}
					out.println("  "+ilg.getName()+" {");
					PackageConfigFile[] pcf = ilg.getConfigfiles();
					// Config files are ordered by their toString text so the output order is
					// stable.
					Arrays.sort(pcf, new Comparator() {
						public int compare(Object o1, Object o2) {
							Object v1 = o1.toString();
							Object v2 = o2.toString();
							return ((Comparable)v1).compareTo(v2);
						}
					});
					// A config file's block is opened lazily and only when one of its
					// substitutions differs from its default, so unchanged files leave no trace.
					for(int i=0; i<pcf.length; i++) {
						boolean b = false;
						Object[] subs = ReSTDocumentParser.sort(pcf[i].getSub());
						for(int j=0; j<subs.length; j++) {
							PackageSub sub = (PackageSub)subs[j];
							if((sub.getValue()!=null)&&(!sub.getValue().equals(sub.getDefaultValue()))) {
								if(!b) {
									b = true;
									out.println("    "+pcf[i].getPackagefile()+" {");
								}
								out.println("      "+sub.getName()+"="+sub.getValue());
							}
						}
						if(b)
							out.println("    }");
					}
					
					// getCommands yields arrays of commands; printCommand writes each one only if
					// it has non-default options.
					Iterator v = ilg.getCommands().iterator();
					while(v.hasNext()) {
						boolean b = false;
						PackageCommand[] pc = (PackageCommand[])v.next();
						for(int j=0; j<pc.length; j++)
							printCommand(out, pc[j]);
					}
					out.println("  }");
				}
			}
			
			// Each location line is its external form, then its logical group, then its
			// authentication group; a default logical group shows as - only when an authentication
			// group follows, so default plus a gives " - a", g1 plus default gives " g1", and both
			// defaults give nothing.
			if(masterListData.size()>0) {
				out.println(System.getProperty("line.separator")+"locations:");
				Enumeration e = masterListData.elements();
				while(e.hasMoreElements()) {
					InstallerLocInfo ili = (InstallerLocInfo)e.nextElement();
					String groupings = "";
					LocationGroup lg = ili.getLocGrp();
					groupings = groupings + " " + (!lg.getName().equals(LocGroup.DEFAULT_GRP_NAME)?lg.getName():"-");
					lg = ili.getPwdGrp();
					if(!lg.getName().equals(LocGroup.DEFAULT_GRP_NAME))
						groupings = groupings + " " + lg.getName();
					else if(groupings.equals(" -"))
						groupings = "";
					out.println("  "+ili.toExternalform()+groupings);
					// Location-level actions join the same actions map, listed by external form.
					if((ili.getActions()!=null)&&(ili.getActions().size()>0)) {
						Iterator ev = ili.getActions().iterator();
						PackageAction a;
						while(ev.hasNext()) {
							a = (PackageAction)ev.next();
							if(!actions.containsKey(a))
								actions.put(a, ili.toExternalform());
							else {
								String tmpS = (String)actions.get(a);
								actions.remove(a);
								actions.put(a, tmpS+" "+ili.toExternalform());
							}
						}
					}
				}
			}
			
			// A filemaster line is the location's external form followed by the group names it
			// serves, the form importFile splits on spaces.
			if(filemasters.size()>0) {
				out.println(System.getProperty("line.separator")+"filemasters:");
				Map.Entry me[] = ReSTDocumentParser.sortHashtable(filemasters);				
				for(int i=0; i<me.length; i++) {
					InstallerLocInfo ili = (InstallerLocInfo)me[i].getKey();
					out.println("  "+ili.toExternalform()+" "+filemasters.get(ili).toString());
				}
			}
			
			if(buildmasters.size()>0) {
				out.println(System.getProperty("line.separator")+"buildmasters:");
				Object me[] = ReSTDocumentParser.sort(buildmasters);
				for(int i=0; i<me.length; i++) {
					InstallerLocInfo ili = (InstallerLocInfo)me[i];
					out.println("  "+ili.toExternalform());
				}
			}
			
			// Each action block lists its non-default command options, then its targets sorted
			// alphabetically, which importFile resolves as locations when they parse as location
			// names and as group names otherwise.
			if(actions.size()>0) {
				out.println(System.getProperty("line.separator")+"actions:");
				Map.Entry me[] = ReSTDocumentParser.sortHashtable(actions);
				for(int i=0; i<me.length; i++) {
					PackageAction a = (PackageAction)me[i].getKey();
					out.println("  "+a.getId()+" {");
					PackageCommand[] pc = a.getCommands();
					for(int j=0; j<pc.length; j++)
						printCommand(out, pc[j]);
					String[] strings = ((String)actions.get(a)).split(" ");
					Arrays.sort(strings);
					for(int j=0; j<strings.length; j++)
						out.println("    "+strings[j]);
					out.println("  }");
				}
				
				Enumeration e = actions.keys();
				while(e.hasMoreElements()) {
					PackageAction a = (PackageAction)e.nextElement();
				}
			}
			
			return true;
		}
		catch(Exception e) {
			return false;
		}
	}
	
	/**
	 * Writes a command block holding only options that differ from their defaults: string and
	 * choice options by value, boolean options by enabled state, and no other types. The header
	 * appears only with the first such option, so an unchanged command writes nothing.
	 */
	private void printCommand(PrintStream out, PackageCommand pc) {
		boolean b = false;
		PackageOption[] pco = pc.getPkgCmdOpts();
		if(pco!=null) {
			// Sorts the array getPkgCmdOpts returns in place, by the options' natural order.
			Arrays.sort(pco);
			for(int i=0; i<pco.length; i++) {
				String type = pco[i].getType();
				if(type.equals("string")||type.equals("choice")) {
					if((pco[i].getValue()!=null)&&(!pco[i].getValue().equals(pco[i].getDefaultValue()))) { 
						if(!b) {
							b = true;
							out.println("    "+pc.getId()+" {");
						}
						
						out.println("      "+pco[i].getId()+"="+pco[i].getValue());
					}
				}
				else if(type.equals("boolean")) {
					if(pco[i].getEnabledDefault()!=pco[i].isEnabled()) {
						if(!b) {
							b = true;
							out.println("    "+pc.getId()+" {");
						}
						out.println("      "+pco[i].getId()+"="+(pco[i].isEnabled()?"true":"false"));
					}
				}
			}
		}
		if(b)
			out.println("    }");
	}
	
	/**
	 * Rebuilds groups, locations, filemasters, buildmasters and actions from a script line by
	 * line; iDoWhich selects the section and status tracks brace nesting inside groups and
	 * actions. Returns true only when the file was read to the end without an exception, and then
	 * marks the frame saved and records the script path.
	 */
	public boolean importFile(String script) {
		// While importing is set, helpers such as addLoc2Lst do not mark the frame unsaved.
		importing = true;
		// status moves GROUPS, GROUP, then CMD or SUB in the groups section and ACTIONS, ACTION,
		// then CMD in the actions section, stepping back one level on each closing brace.
		final int GROUPS=2, GROUP=3, ACTIONS=4, ACTION=5;
		final int SUB=6, CMD=7;
		final int ACTIONCMD=8;
		
		int status = GROUPS;
		Object o = null, oldObject = null;
		boolean lineCont = false, read = false;
		if(script!=null) {
			// Problems go to a side file with _output inserted before the extension when the last
			// period comes after the last separator: conf/setup.txt gives conf/setup_output.txt,
			// while conf.d/setup gives conf.d/setup_output.
			String scriptError = script+"_output";
		    int period = script.lastIndexOf('.');
		    int sep = script.lastIndexOf(System.getProperty("file.separator"));
		    if((period!=-1)&&(period>sep)) {
		    	scriptError = script.substring(0, period)+"_output"+script.substring(period, script.length());
		    }
			File scriptErrors = new File(scriptError);
			File elScript = new File(script);
			// A missing or unreadable script leaves read false, so nothing is parsed and the saved
			// state is untouched.
			if(elScript.isFile()&&elScript.canRead()) {
				read = true;
				String sInLine = null;
				String prevLine = null;
				// iDoWhich is -2 outside any section, -1 inside a multi-line comment, and 0 to 4
				// for locations, filemasters, buildmasters, groups and actions; lines seen while
				// it is -2 match no branch and are dropped.
				int iDoWhich=-2;
				try {
					BufferedReader input = new BufferedReader(new FileReader(elScript));
					// Replaces the frame's shared err stream, so every later diagnostic in this
					// run lands in the side file.
					parentFrame.err = new PrintStream(new FileOutputStream(scriptErrors));
					while(input.ready()) {
						// While a quoted value continues, prevLine holds the text gathered so far
						// instead of the previous raw line.
						if(!lineCont)
							prevLine = sInLine;
						sInLine = input.readLine().trim();
						
						if(sInLine.equals(""))
							continue;
						
						// Any comment, even a one-line one, resets iDoWhich to -2 once it ends, so
						// the lines after it are ignored until the next section header.
						if(sInLine.startsWith("<!--")) {
							if(sInLine.endsWith("-->"))
								iDoWhich = -2;
							else
								iDoWhich = -1;
							continue;
						}
						else if(sInLine.equalsIgnoreCase("locations:")&&(iDoWhich!=-1)) {
							// Section headers match case-insensitively and count only outside a
							// multi-line comment.
							iDoWhich=0;
							// a location with no group goes to the default group, not the last one declared
							currentLogical = (InstallerLocationGroup)logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
							continue;
						}
						else if(sInLine.equalsIgnoreCase("filemasters:")&&(iDoWhich!=-1)) {
							iDoWhich=1;
							continue;
						}
						else if(sInLine.equalsIgnoreCase("buildmasters:")&&(iDoWhich!=-1)) {
							iDoWhich=2;
							continue;
						}
						else if(sInLine.equalsIgnoreCase("groups:")&&(iDoWhich!=-1)) {
							iDoWhich=3;
							// Pretending the last line was } lets the first group header pass the
							// header test below, which looks at prevLine.
							sInLine="}";
							status = GROUPS;
							continue;
						}
						else if(sInLine.equalsIgnoreCase("actions:")&&(iDoWhich!=-1)) {
							iDoWhich=4;
							sInLine="}";
							status = ACTIONS;
							continue;
						}
						else if(iDoWhich==-1) {
							if(sInLine.endsWith("-->"))
								iDoWhich = -2;
							continue;
						}
						else if((iDoWhich==4)&&(prevLine!=null)) {
							// A line counts as a block header when it holds both braces after a
							// line containing }, as in the one-line form id { }, or when it ends
							// in { right after a line that is exactly }; each header and closing
							// brace leaves } as prevLine, so headers that follow a block's closing
							// line are recognised.
							if((((((sInLine.indexOf('{')==sInLine.length())||
									((sInLine.indexOf('{')>-1)&&(sInLine.indexOf('}')>-1)))&&
									(prevLine.indexOf('}')>-1))||
									((sInLine.indexOf('{')==sInLine.length()-1)&&
									(prevLine.equalsIgnoreCase("}")))))) {
								// A header line; handled below
							}
							else if(sInLine.equals("}")) {
								// Closing an action returns to ACTIONS; closing a command returns
								// to ACTION and restores the action from oldObject.
								if(status==ACTION)
									status = ACTIONS;
								else {
									status = ACTION;
									o = oldObject;
								}
								continue;
							}
							else {
								// Option lines split at the first =; a value sets a string or
								// choice option only when it differs from the default and sets a
								// boolean to the parsed state, while a bare id resets string or
								// choice to the default and turns a boolean to the opposite of its
								// default, so a bare verbose with default false enables it.
								if((status==CMD)&&(o!=null)) {
									String[] strings = sInLine.split("=", 2);
									PackageCommand pc = (PackageCommand)o;
									PackageOption[] po = pc.getPkgCmdOpts();
									boolean actionPerformed = false;
									for(int i=0; i<po.length; i++) {
										if(po[i].getId().equalsIgnoreCase(strings[0])) {
											String type = po[i].getType();
											actionPerformed = true;
											if(strings.length==2) {
												if(type.equals("string")||type.equals("choice")) {
													if(!po[i].getDefaultValue().equals(strings[1])) {
														po[i].setValue(strings[1]);
														po[i].setEnabled(true);
													}
												}
												else if(type.equals("boolean")) {
													boolean b = strings[1].equalsIgnoreCase("true");
													if(po[i].getEnabledDefault()!=b)
														po[i].setEnabled(b);
												}
											}
											else {
												if(type.equals("string")||type.equals("choice")) {
													po[i].setValue(po[i].getDefaultValue());
													po[i].setEnabled(true);
												}
												else if(type.equals("boolean"))
														po[i].setEnabled(!po[i].getEnabledDefault());
											}
											break;
										}
									}
									if(!actionPerformed)
										parentFrame.err.println("Error[4.3]: Could not find option "+strings[0]+" in action (id: "+((PackageAction)oldObject).getId()+") command: "+pc.getValue()+" id: "+pc.getId()+".");
								}							
								else if((status==ACTION)&&(o!=null)) {
									// Target lines that parse as location names are looked up
									// first in the group last examined and then across all logical
									// groups; a found location gets the action.
									boolean skipIt = false;
									InstallerLocationGroup ilg=null;
									InstallerLocInfo tmp = null;
									String[] names = parseLocName(sInLine);
									if(names.length>0) {
										for(int i=0; (i<names.length)&&!skipIt; i++) {
											if(ilg!=null) {
												int idx = ilg.indexOf(new InstallerLocInfo(names[i]));
												if(idx>-1) {
													tmp = (InstallerLocInfo)ilg.get(idx);
													skipIt = true;
												}
											}
											for(Enumeration e = logicalGrps.elements(); !skipIt&&e.hasMoreElements(); ) {
												ilg = (InstallerLocationGroup)e.nextElement();
												int idx = ilg.indexOf(new InstallerLocInfo(names[i]));
												if(idx>-1) {
													tmp = (InstallerLocInfo)ilg.get(idx);
													break;
												}
											}
											skipIt = false;
											if(tmp!=null)
												tmp.addAction((PackageAction)o);
											else
												parentFrame.err.println("Error[4.4]: Undefined location ("+names[i]+").  Could not add action "+((PackageAction)o).getName()+" id "+((PackageAction)o).getId()+".");
										}
									}
									else {
										// A target that is not a location name is taken as a
										// logical group name; a name missing from logicalGrps is
										// passed over without a message.
										if(logicalGrps.containsKey(sInLine)) {
											InstallerLocationGroup tilg = (InstallerLocationGroup)logicalGrps.get(sInLine);
											if(tilg!=null)
												tilg.addAction((PackageAction)o);
											else
												parentFrame.err.println("Error[4.5]: Undefined group ("+sInLine+").  Could not add action titled: "+"\""+((PackageAction)o).getName()+"\" id: "+((PackageAction)o).getId()+".");
										}
									}
								}
								continue;
							}
							
							boolean reset = false;
							// A header ending in } is a complete one-line block, entered and then
							// closed at once by the reset step.
							if(sInLine.endsWith("}"))
								reset = true;
							sInLine=sInLine.substring(0, sInLine.indexOf('{'));
							String tmpName = sInLine.trim();
							if(status==ACTIONS) {
								// Action ids match case-insensitively, and the block edits the
								// object returned by clone rather than the header's array element.
								PackageAction[] pa = parentFrame.getPkgInfo().getHeader().getActions();
								for(int i=0; (status==ACTIONS)&&(i<pa.length); i++)
									if(pa[i].getId().equalsIgnoreCase(tmpName)) {
										status = ACTION;
										oldObject = o;
										o = pa[i].clone();
									}
								// An unknown action still moves to ACTION with o null, so its
								// target and command lines are skipped until its closing brace.
								if(status==ACTIONS) {
									parentFrame.err.println("Error[4.1]: Could not find an action named "+tmpName+" in the "+parentFrame.getPkgInfo().getHeader().getBase()+" package.");
									o = null;
								}
								status = ACTION;
							}
							else if((status==ACTION)&&(o!=null)) {
								// oldObject keeps the action while o points at the command, so the
								// command's closing brace can restore it.
								PackageCommand[] pc = ((PackageAction)o).getCommands();
								for(int i=0; (status==ACTION)&&(i<pc.length); i++)
									if(pc[i].getId().equalsIgnoreCase(tmpName)) {
										status = CMD;
										oldObject = o;
										o = pc[i];
									}
								// With o null, the unknown command's option lines are ignored and
								// its closing brace returns to ACTION with the action restored.
								if(status==ACTION) {
									parentFrame.err.println("Error[4.2]: Could not find command "+tmpName+" in the action named "+((PackageAction)o).getName()+"id "+((PackageAction)o).getId()+".");
									// skip the command's block
									oldObject = o;
									o = null;
									status = CMD;
								}
							}
							else if(status==ACTION) {
								// skip a command's block in an action that was not found
								oldObject = o;
								status = CMD;
							}
							if(reset) {
								if(status==ACTION)
									status = ACTIONS;
								else {
									status = ACTION;
									o = oldObject;
								}
							}
							// Leaving } as the line makes it the next prevLine, so a header right
							// after this one is recognised.
							sInLine="}";
							continue;
						}
						else if((iDoWhich==3)&&(prevLine!=null)) {
							if((((((sInLine.indexOf('{')==sInLine.length())||
									((sInLine.indexOf('{')>-1)&&(sInLine.indexOf('}')>-1)))&&
									(prevLine.indexOf('}')>-1))||
									((sInLine.indexOf('{')==sInLine.length()-1)&&
									(prevLine.equalsIgnoreCase("}")))))) {
								// A header line; handled below
							}
							else if(sInLine.equals("}")) {
								// Closing a group returns to GROUPS; closing a command or config
								// file block returns to GROUP.
								if(status==GROUP)
									status = GROUPS;
								else
									status = GROUP;
								continue;
							}
							else {
								// Command options in a group follow the same value and bare-id
								// rules as in actions; o is expected to hold the command found by
								// the header.
								if(status==CMD) {
									String[] strings = sInLine.split("=", 2);
									PackageCommand pc = (PackageCommand)o;
									PackageOption[] po = pc.getPkgCmdOpts();
									boolean actionPerformed = false;
									for(int i=0; i<po.length; i++) {
										if(po[i].getId().equalsIgnoreCase(strings[0])) {
											actionPerformed = true;
											String type = po[i].getType();
											if(strings.length==2) {
												if(type.equals("string")||type.equals("choice")) {
													if(!po[i].getDefaultValue().equals(strings[1])) {
														po[i].setValue(strings[1]);
														po[i].setEnabled(true);
													}
												}
												else if(type.equals("boolean")) {
													boolean b = strings[1].equalsIgnoreCase("true");
													if(po[i].getEnabledDefault()!=b)
														po[i].setEnabled(b);
												}
											}
											else {
												if(type.equals("string")||type.equals("choice")) {
													po[i].setValue(po[i].getDefaultValue());
													po[i].setEnabled(true);
												}
												else if(type.equals("boolean"))
														po[i].setEnabled(!po[i].getEnabledDefault());
											}
											break;
										}
									}
									if(!actionPerformed)
										parentFrame.err.println("Error[3.2]: Could not find options "+strings[0]+" in command: "+pc.getValue()+" id: "+pc.getId());
								}
								else if(status==SUB)
								{
									// Substitution lines are name=value pairs for the config file
									// in o; a bare name resets the substitution to its default.
									String[] strings = null;
									if(!lineCont)
										strings = sInLine.split("=", 2);
									else {
										prevLine = prevLine + System.getProperty("line.separator") + sInLine;
										strings = prevLine.split("=", 2);
									}
									// A quoted value may continue over several lines
									if(strings.length==2) {
										// A value opening with a quote and not ending in an
										// unescaped one starts a continuation: the opening quote
										// is dropped and later lines are appended with the line
										// separator until one ends in an unescaped quote, which is
										// stripped, so the lines msg="a and b" store a, a line
										// separator, then b.
										if(strings[1].startsWith("\"")&&
											(!strings[1].endsWith("\"")||
											strings[1].endsWith("\\\""))) {
											sInLine = strings[1].substring(1, strings[1].length());
											prevLine = strings[0]+"="+sInLine;
											lineCont = true;
										}
										else if(strings[1].endsWith("\"")&&(!strings[1].endsWith("\\\""))) {
											strings[1] = strings[1].substring(0, strings[1].length()-1);
											lineCont = false;
										}
									}
									// Substitution names match case-insensitively; nothing is
									// stored while a continuation is still open.
									if(!lineCont) {
										PackageConfigFile pc = (PackageConfigFile)o;
										ArrayList v = pc.getSub();
										boolean actionPerformed = false;
										Iterator e = v.iterator();
										while(e.hasNext()) {
											PackageSub ps = (PackageSub)e.next();
											if(ps.getName().equalsIgnoreCase(strings[0])) {
												actionPerformed = true;
												if(strings.length==2)
													ps.setValue(strings[1]);
												else
													ps.setValue(ps.getDefaultValue());
												break;
											}
										}
										if(!actionPerformed)
											parentFrame.err.println("Error[3.3]: Could not find sub "+strings[0]+" in file "+pc.getPackagefile().getPath());
									}
								}
								else {
									// Any other line in a group, such as content directly inside a
									// group block, only produces a warning.
									parentFrame.err.println("Warning[3.1]: Unknown line ("+sInLine+") in group "+currentLogical.getName()+".");
								}
								continue;
							}
							
							boolean reset = false;
							if(sInLine.endsWith("}"))
								reset = true;
							sInLine=sInLine.substring(0, sInLine.indexOf('{'));
							String tmpName = sInLine.trim();
							// A group header may carry a type after a colon, cut from after the
							// colon to one before the end of the text preceding {, which drops the
							// space before the brace: g1:i386 { gives name g1 and type i386. A
							// repeated group name replaces the earlier group.
							if(status==GROUPS) {
								String tmpType = Location.DEFAULT_LOGICAL_GRP_NAME;
								int idx = sInLine.indexOf(':');
								if(idx>-1) {
									tmpName = sInLine.substring(0, idx);
									tmpType = sInLine.substring(idx+1, sInLine.length()-1);
								}									
								currentLogical = new InstallerLocationGroup(tmpName, parentFrame.getPkgInfo());
								currentLogical.setType(tmpType);
								synchronized(logicalGrps) {
									logicalGrps.put(tmpName, currentLogical);
									status = GROUP;
								}
							}
							else {
								// Inside a group a header names a command, searched across all
								// command arrays first, or else a config file by path, both
								// case-insensitively; the match becomes o and the previous object
								// goes to oldObject.
								Iterator e = currentLogical.getCommands().iterator();
								while((status==GROUP))
								{
									if(!e.hasNext())
										break;
										
									PackageCommand[] pc = (PackageCommand[])e.next();
									
									for(int i=0; (status==GROUP)&&(i<pc.length); i++)
										if(pc[i].getId().equalsIgnoreCase(tmpName)) {
											status = CMD;
											oldObject = o;
											o=pc[i];
										}
								}
	
								PackageConfigFile[] pc = currentLogical.getConfigfiles();
								for(int i=0; (status==GROUP)&&(i<pc.length); i++)
									if(pc[i].getPackagefile().getPath().equalsIgnoreCase(tmpName)) {
										status=SUB;
										oldObject = o;
										o=pc[i];
									}
								if(status==GROUP) {
									parentFrame.err.println("Error[3.1]: Could not find command or config file"+tmpName+" in logical group "+currentLogical.getName()+".");
								}
							}
							// A one-line block is closed straight away, returning to GROUPS if
							// nothing was opened or to GROUP otherwise.
							if(reset) {
								if(status==GROUP)
									status = GROUPS;
								else
									status = GROUP;
							}
							sInLine="}";
							continue;
						}
						else if(iDoWhich==2) {
							// A buildmaster line must match, case-insensitively, the external form
							// of a location already in the master list, so the locations section
							// has to come first.
							InstallerLocInfo ilf = null;
							for(Enumeration e = masterListData.elements(); e.hasMoreElements(); ) {
								ilf = (InstallerLocInfo)e.nextElement();
								if(ilf.toExternalform().equalsIgnoreCase(sInLine))
									break;
								else
									ilf = null;
							}
							if(ilf!=null)
								SetupLogicalGroups.setAsBuildMaster(ilf);
							else
								parentFrame.err.println("Error[2.1]: Undefined location ("+sInLine+").  Could not set as a buildmaster.");
						}
						else if(iDoWhich==1) {
							// Filemaster lines are a location followed by the group names it
							// serves, separated by single spaces.
							String[] tmps = sInLine.split(" ");
							if(tmps.length>1) {
								InstallerLocInfo ilf = null;
								for(Enumeration e = masterListData.elements(); e.hasMoreElements(); ) {
									ilf = (InstallerLocInfo)e.nextElement();
									if(ilf.toExternalform().equalsIgnoreCase(tmps[0]))
										break;
									else
										ilf = null;
								}
								// The location becomes filemaster of its own logical group;
								// unknown group names fall back to that group, which is appended
								// when missing, so with h in g3 the line h g1 g2 makes h serve g1,
								// g2 and g3.
								InstallerLocationGroup[] ilgs = new InstallerLocationGroup[tmps.length-1];
								if(ilf!=null) {
									boolean includesFMgroup = false;
									((InstallerLocationGroup)ilf.getLocGrp()).setFilemaster(ilf);
										
									for(int i=1; i<tmps.length; i++) {
										ilgs[i-1] = (InstallerLocationGroup)logicalGrps.get(tmps[i]);
										if(ilgs[i-1]==null) {
											parentFrame.err.println("Error[1.3]: Undefined group ("+tmps[i]+").  Using group "+ilf.getLocGrp().getName()+" of filemaster "+tmps[0]+" instead.");
											ilgs[i-1] = (InstallerLocationGroup)ilf.getLocGrp();
										}
										includesFMgroup = includesFMgroup||ilgs[i-1].equals(ilf.getLocGrp());
									}
									// At this point we possibly have a file master
									// if not in the list then we must add it
									if(!includesFMgroup) {
										InstallerLocationGroup[] tmpIlgs = new InstallerLocationGroup[ilgs.length+1];
										System.arraycopy(ilgs, 0, tmpIlgs, 0, ilgs.length);
										tmpIlgs[ilgs.length] = (InstallerLocationGroup)ilf.getLocGrp();
										ilgs = tmpIlgs;
									}
									SetupLogicalGroups.setAsFileMaster(ilf, ilgs);
								}
								else {
									parentFrame.err.print("Error[1.1]: Undefined location ("+sInLine+").  Could not set as filemaster for groups");
									for(int i=0; i<ilgs.length; i++)
										parentFrame.err.print(" "+tmps[i+1]);
									parentFrame.err.println(".");
								}
							}
							else {
								parentFrame.err.println("Error[1.2]: No groups specified for setting "+sInLine+" as a filemaster.");
							}
						}
						else if(iDoWhich==0) {
							parseFileLocLine(sInLine);
						}
					}
					// Just incase we have one long list of servers
	        		synchronized(authGrps) {
						// After the file ends, locations added later from the panels go to the
						// default groups rather than the last ones the script selected.
						currentAuthentication = (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
					}
					synchronized(logicalGrps) {
						currentLogical = (InstallerLocationGroup)logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
					}
				}
				catch(Exception e) {
					// the lines after this one were not read
					read = false;
					// The exception message and stack trace go to the side file rather than the
					// console.
					parentFrame.err.println(e.getMessage());
					e.printStackTrace(parentFrame.err);
				}    
			}
		}
		// importing is cleared on every path that reaches here, including after a caught
		// exception.
		importing = false;
		if(read&&(parentFrame!=null)) {
			// Only a complete read marks the frame saved and records the script as its file.
			parentFrame.setSaved(read);
	        parentFrame.setScript(script);
	    }
	    return read;
	}

	/**
	 * Handles a locations line of the form location [logical|-] [authentication], choosing groups
	 * before adding the location; the switch has no breaks, so a three-field line also runs the
	 * two- and one-field steps. A line with more than three fields matches no case and adds
	 * nothing.
	 */
	private void parseFileLocLine(String sInLine) {
		String [] tmps = sInLine.split( " " );
		switch ( tmps.length )
		{
			case 3 :
				// A new authentication name creates and registers its group; an existing one is
				// reused.
				if (!authGrps.containsKey( tmps[2] ))
				{
					currentAuthentication = new InstallerLocationGroup( tmps[2], parentFrame.getPkgInfo() );
					synchronized (authGrps)
					{
						authGrps.put( tmps[2], currentAuthentication );
					}
				}
				else
				{
					synchronized (authGrps)
					{
						currentAuthentication = (InstallerLocationGroup) authGrps.get( tmps[2] );
					}
				}
				authChanged = true;
			case 2 :
				// A two-field line after one that named an authentication group goes back to the
				// default authentication group.
				if((tmps.length==2)&&authChanged) {
					synchronized(authGrps) {
						currentAuthentication = (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
					}
					authChanged = false;
				}
				// An undeclared logical group is created with package defaults and a warning,
				// while - selects the default logical group.
				if ((!logicalGrps.containsKey( tmps[1] )) && (!tmps[1].equals( "-" )))
				{
					// Create it and add to error output anyway
					parentFrame.err.println("Warning[3.1]: Creating logical group "+tmps[1]+" for "+tmps[0]+".  "+tmps[1]+" has not been declared in the "
							+"\"groups:\" section and will use the default values defined in "
							+"the "+parentFrame.getPkgInfo().getHeader().getBase()+" package.");
					currentLogical = new InstallerLocationGroup( tmps[1], parentFrame.getPkgInfo() );
					synchronized (logicalGrps)
					{
						logicalGrps.put( tmps[1], currentLogical );
					}
					logiChanged = true;
				}
				else if (!tmps[1].equals( "-" ))
				{
					synchronized (logicalGrps)
					{
						currentLogical = (InstallerLocationGroup) logicalGrps.get( tmps[1] );
					}
					logiChanged = true;
				}
				else
				{
					synchronized (logicalGrps)
					{
						currentLogical = (InstallerLocationGroup) logicalGrps.get( LocationGroup.DEFAULT_GRP_NAME );
					}
					logiChanged = false;
				}
			case 1 :
				// A one-field line after one that changed either group resets both to the
				// defaults, so b@h following a@h g1 u lands in the default groups.
				if((tmps.length==1)&&(logiChanged||authChanged)) {
					synchronized(authGrps) {
						currentAuthentication = (InstallerLocationGroup)authGrps.get(LocationGroup.DEFAULT_GRP_NAME);
					}
					synchronized(logicalGrps) {
						currentLogical = (InstallerLocationGroup)logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME);
					}
					authChanged = false;
					logiChanged = false;
				}
				// Each case ends here, adding the location or range to the groups just chosen.
				addLoc2Lst(tmps[0]);
		}
	}

	/**
	 * Expands a location name into one or more names; only names with @ after the first character
	 * are accepted, and anything else yields an empty array, which callers read as not a location.
	 */
	private String[] parseLocName(String name) {
		// check if it is the special character location
		String names[] = new String[0];
		if((name!=null)&&(name.indexOf('@')>0)) {
			int scharIdx = name.indexOf('[');
			// A bracketed range such as user[1-3]@h expands to user1@h, user2@h and user3@h,
			// keeping the text before [ and after ] around each number.
			if(scharIdx!=-1) { // need to parse for integer usernames
				int echarIdx = -1, dcharIdx = -1;
				dcharIdx = name.indexOf('-', scharIdx);
				echarIdx = name.indexOf(']', scharIdx);
				int sNum = 0, eNum = 0;
				// A single character between [ and - is read with Character.getNumericValue,
				// longer numbers with Integer.parseInt, so leading zeros are lost: n[08-10]@h
				// gives n8@h, n9@h and n10@h.
				if(scharIdx+1!=dcharIdx-1)
					sNum = Integer.parseInt(name.substring(scharIdx+1, dcharIdx));
				else
					sNum = Character.getNumericValue(name.charAt(scharIdx+1));

				if(dcharIdx+1!=echarIdx-1)
					eNum = Integer.parseInt(name.substring(dcharIdx+1, echarIdx));
				else
					eNum = Character.getNumericValue(name.charAt(dcharIdx+1));

				boolean skipIt = false;
				String preFix = name.substring(0, scharIdx);
				String postFix = name.substring(echarIdx+1, name.length());
				int i, j=0;
				// An end one below the start gives an empty array; an end further below makes the
				// size negative and throws NegativeArraySizeException.
				names = new String[eNum+1-sNum];
				for(i=sNum; i<=eNum; i++)
					names[j++]=preFix+i+postFix;
			}
			else {
				names = new String[1];
				names[0] = name;
			}
		}
		return names;
	}
    
	/** Removes the item into the JComboBox given the item and a 
	 * reference hashtable.
	 *
	 * @param sItem the string item to be removed
	 * @param jcbIt the JComboBox that the item will be removed from
	 * @param grouping a reference hashtable to remove the item
	 */
	protected void removeFromJCB(String sItem, JComboBox jcbIt, Hashtable grouping) {
		// Finds the item case-insensitively, removes it and selects the item before it, or the
		// first item when it was at index 0.
		ComboBoxModel cbmCurrent = jcbIt.getModel();
		boolean bInsert = false;
		int i;
		// We only need to check if it is in the JCB
		for(i=0; i<cbmCurrent.getSize(); i++) {
			bInsert = ((String)cbmCurrent.getElementAt(i)).equalsIgnoreCase(sItem);
			if(bInsert)
				break;
		}
		if(bInsert) {
			jcbIt.removeItemAt(i);
			if(jcbIt.getModel().getSize()>0)
				jcbIt.setSelectedIndex(i>0?i-1:0);
			// The group is dropped only when the table holds exactly sItem as a key, since String
			// keys compare case-sensitively; grouping must be non-null once the item was found.
			if(grouping.containsKey(sItem)) {
				if(!importing)
					parentFrame.setSaved(false);
				grouping.remove(sItem);
				sItem = null;
			}
		}
		System.gc();
	}
	
	/**
	 * Copies the selected entries of llm_src into llm_dst and into group lg_dst, passing lg_dst
	 * and lg_type to each location's setGrp; entries already in llm_dst are skipped. Returns true
	 * for any non-empty selection, even when every entry was skipped.
	 */
	protected boolean listCopy(LocListModel llm_src, LocListModel llm_dst, int[] iSelInd, InstallerLocationGroup lg_src, InstallerLocationGroup lg_dst, String lg_type) {
		if(iSelInd.length>0) {
			if(!importing)
				parentFrame.setSaved(false);
			InstallerLocInfo tmpLoc = null;
			for(int i=0; i<iSelInd.length; i++) {
				tmpLoc = (InstallerLocInfo)llm_src.get(iSelInd[i]);
				if(!llm_dst.contains(tmpLoc)) {
					llm_dst.addElement(tmpLoc);
					// Removing before adding keeps a single copy of the location in the group,
					// placed at its end.
					if(lg_dst.contains(tmpLoc))
						lg_dst.remove(tmpLoc);
					lg_dst.add(tmpLoc);
					lg_dst.setChanged(true);
					tmpLoc.setGrp(lg_dst, lg_type);
				}
			}
			return true;
		}
		return false;
	}

	protected void listMove(LocListModel llm_src, LocListModel llm_dst, int[] iSelInd, InstallerLocationGroup lg_src, InstallerLocationGroup lg_dst, String lg_type) {
		// Source entries are removed whenever the selection was non-empty, including ones that
		// were already in the destination list.
		if(listCopy(llm_src, llm_dst, iSelInd, lg_src, lg_dst, lg_type))
			listRemove(llm_src, iSelInd, lg_src, lg_type);
	}

	protected void listRemove(LocListModel lst, int[] iSelInd, InstallerLocationGroup lg, String type) {
		if(iSelInd.length>0) {
			if(!importing)
				parentFrame.setSaved(false);
			// Walks the selection from last to first so that, with ascending indices, removing one
			// entry does not shift those still to be removed.
			for(int i = iSelInd.length-1; i>=0; i--) {
				InstallerLocInfo tmpLoc = (InstallerLocInfo)lst.get(iSelInd[i]);
				if(lg.contains(tmpLoc)) {
					lg.remove(tmpLoc);
					lg.setChanged(true);
				}
				lst.remove(iSelInd[i]);
				// A location whose logical group has the name of the group it is removed from
				// falls back to the default logical group; locations in the default group or in a
				// differently named one keep theirs.
				if(!tmpLoc.getLocGrp().getName().equals(LocationGroup.DEFAULT_GRP_NAME)&&
					tmpLoc.getLocGrp().getName().equals(lg.getName()))
					tmpLoc.setGrp(((InstallerLocationGroup)logicalGrps.get(LocationGroup.DEFAULT_GRP_NAME)), type);
			}
		}
	}
}
