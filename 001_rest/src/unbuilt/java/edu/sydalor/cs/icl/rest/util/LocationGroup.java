/*
 * Keeps a named, ordered group of Location objects as the Vector's elements, together with five
 * phases of package commands, config files and a list of actions bound to the group. Building from
 * a PackageInfo clones its preparation, configuration, compilation, installation and completion
 * commands and its header config files, so the group holds its own copies. getCommands returns the
 * five phase arrays in that fixed order. Groups sort by name through compareTo, while equals
 * matches groups by their locations and ignores the name.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A basic <code>Vector</code> container that holds groups of
 * locations and additional actions to be applied to the group.
 */
public class LocationGroup extends Vector implements Comparable {

	/**
	 * Used as the name whenever no name, or a null name, is passed to a constructor.
	 */
	public static String DEFAULT_GRP_NAME = "RSI_DEFAULT";
	protected PackageCommand[] completion = null;
	protected PackageConfigFile[] configfiles;
	protected PackageCommand[] compilation = null;
	protected PackageCommand[] configuration = null;
	protected PackageCommand[] installation = null;
	/**
	 * Stays null until setActions or the first addAction call creates it.
	 */
	protected Vector actions = null;
	protected PackageCommand[] preparation = null;
	private String name = null;
	private String type = null;
	private boolean changed = false;
	private boolean enableListGUI = true;

	public LocationGroup() {
		this(DEFAULT_GRP_NAME, null);
	}

	public LocationGroup(String name) {
		this(name, null);
	}

	public LocationGroup(PackageInfo info) {
		this(DEFAULT_GRP_NAME, info);
	}

	/**
	 * A null name falls back to DEFAULT_GRP_NAME. A null info leaves every phase array and
	 * configfiles null.
	 */
	public LocationGroup(String name, PackageInfo info) {
		if (name != null) {
			this.name = name;
		}
		else {
			this.name = DEFAULT_GRP_NAME;
		}

		if (info != null) {
			// Passing true makes cloneCommands clone each command, not just share the array.
			setPreparation(LocationGroup.cloneCommands(info.getPreparation(), true));
			setConfiguration(LocationGroup.cloneCommands(info.getConfiguration(), true));
			setCompilation(LocationGroup.cloneCommands(info.getCompilation(), true));
			setInstallation(LocationGroup.cloneCommands(info.getInstallation(), true));
			setCompletion(LocationGroup.cloneCommands(info.getCompletion(), true));

			Vector configs = info.getHeader().getConfigfiles();
			PackageConfigFile[] files = new PackageConfigFile[configs.size()];
			// The empty array is stored first and filled afterwards. Because the group holds the
			// same array reference, the filled slots show through getConfigfiles.
			setConfigfiles(files);

			for (int i=0; i<configs.size(); i++) {
					try {
						files[i] = (PackageConfigFile)((PackageConfigFile)configs.get(i)).clone();
					}
					catch (Exception e) {
						// If a clone throws, its slot stays null and the remaining files are still
						// copied.
						continue;
					}
			}
		}
	} // end constructor

	public void setActions(Vector actions) {
		this.actions = actions;
	} // end setActions()

	public Vector getActions() {
		return this.actions;
	} // end getActions()

	public void setChanged(boolean changed) {
		this.changed = changed;
	} // end setChanged()

	public boolean isChanged() {
		return changed;
	} // end isChanged()

	public void setCompletion(PackageCommand[] completion) {
		this.completion = completion;
	} // end setCompletion()

	public PackageCommand[] getCompletion() {
		return completion;
	} // end getCompletion()

	public void setConfigfiles(PackageConfigFile[] configfiles) {
		this.configfiles = configfiles;
	} // end setConfigfiles()

	public PackageConfigFile[] getConfigfiles() {
		return configfiles;
	} // end getConfigfiles()

	public void setEnableListGUI(boolean enableListGUI) {
		this.enableListGUI = enableListGUI;
	} // end setEnableListGUI()

	public boolean isEnableListGUI() {
		return enableListGUI;
	} // end isEnableListGUI()

	public void setInstallation(PackageCommand[] installation) {
		this.installation = installation;
	} // end setInstallation()

	public PackageCommand[] getInstallation() {
		return installation;
	} // end getInstallation()

	public Location getLocation(int i) {
		return (Location) super.get(i);
	} // end getLocation()

	public Location[] getLocations() {
		// Reads Vector's protected elementCount and elementData directly. Any element that is not
		// a Location makes the cast throw ClassCastException.
		Location[] locs = new Location[elementCount];
		for (int i=0; i<elementCount; i++) {
			locs[i] = (Location)elementData[i];
		}
		return locs;
	} // end getLocations()

	public void setName(String i) {
		this.name = i;
	} // end setName()

	public String getName() {
		return this.name;
	} // end getName()

	/**
	 * Returns the same array when clone is false. Otherwise it returns a new array with each
	 * command cloned.
	 */
	public static PackageCommand[] cloneCommands(PackageCommand[] commands, boolean clone) {
		PackageCommand[] cloned = null;
		
		if (clone) {		
			try {
					// A null commands array throws here before cloned is assigned, so the catch
					// returns null. If a clone fails partway, the array comes back with nulls from
					// that index on.
					cloned = new PackageCommand[commands.length];
					for (int i=0; i<commands.length; i++) {
						cloned[i] = (PackageCommand)commands[i].clone();
					}
				}
				catch (Exception e) { 
					//do nothing
				}
		}
		else {
			cloned = commands;
		}

		return cloned;
	} // end cloneCommands()

	/**
	 * Always five entries in phase order: preparation, configuration, compilation, installation,
	 * completion. Any of them may be null.
	 */
	public Vector getCommands() {
		Vector cmds = new Vector();
		cmds.add(preparation);
		cmds.add(configuration);
		cmds.add(compilation);
		cmds.add(installation);
		cmds.add(completion);

		return cmds;
	} // end getCommands()

	public void setCompilation(PackageCommand[] compilation) {
		this.compilation = compilation;
	} // end setCompilation()

	public PackageCommand[] getCompilation() {
		return compilation;
	} // end getCompilation()
	
	public void setConfiguration(PackageCommand[] configuration) {
		this.configuration = configuration;
	} // end setConfiguration()

	public PackageCommand[] getConfiguration() {
		return configuration;
	} // end getConfiguration()

	public void setPreparation(PackageCommand[] preparation) {
		this.preparation = preparation;
	} // end setPreparation()

	public PackageCommand[] getPreparation() {
		return preparation;
	} // end getPreparation()

	public void setType(String type) {
		this.type = type;
	} // end setType()

	public String getType() {
		return this.type;
	} // end getType()


	/**
	 * Returns true only when a copy of the action was added. It returns false for a duplicate or
	 * when cloning throws.
	 */
	public boolean addAction(PackageAction action) {
		if (this.actions == null) {
			this.setActions(new Vector());
		}

		// contains relies on PackageAction.equals, which compares name, id, actionObjectName and
		// each command.
		if (this.actions.contains(action) == false) {
			try {
				synchronized (this.actions) {
					PackageAction newAction = (PackageAction)action.clone();
					// The stored copy is bound to this group's name, whatever name the passed
					// action had.
					newAction.setActionObjectName(this.getName());
					return this.actions.add(newAction);
				}
			}
			catch (Exception ex) {
				System.out.println(ex.getMessage());
				ex.printStackTrace(System.out);
				return false;
			}
		}

		return false;
	} // end addAction()

	public int compareTo(Object o) {
		// Any argument that is not a LocationGroup yields -1000. Otherwise the result is the
		// String comparison of the two names.
		int compare = -1000;
	
		if (o instanceof LocationGroup) {
			compare = this.getName().compareTo(((LocationGroup)o).getName());
		}

		return compare;
	} // end compareTo()

	public boolean equals(Object o) {
		// Both groups must be the same size, and every location in o must be found in this group.
		// The name plays no part.
		boolean compare = (o instanceof LocationGroup) && ((LocationGroup)o).size() == this.size();

		if (o instanceof LocationGroup) {
			Enumeration locs = ((LocationGroup)o).elements();
			while (locs.hasMoreElements()) {
				if (compare == true) {
					compare = this.contains((Location)locs.nextElement());
				}
				else {
					break;
				}
			}
		}

		return compare;
	} // end equals()

	public void removeAction(PackageAction action) {
		if (actions != null) {
			actions.remove(action);
		}
	} // end removeAction()

	public String toString() {
		return this.getName();
	} // end toString()

} // end LocationGroup
