/*
 * Holds a named set of Location elements (the class is itself the Vector) together with
 * per-section command arrays, configuration files, actions and dependent groups. The PackageInfo
 * constructor fills the sections by deep-cloning the package's commands and config files, mapping
 * package section indices onto this class's slots. getCommands(int) and setCommands share one slot
 * numbering: 0 to 5, plus 7 for uninstallation. Actions are stored as clones renamed to this
 * group, and dependents are other groups checked for non-empty membership. Ordering uses the name,
 * while equality compares only the held locations.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

public class LocationGroup extends Vector implements Comparable {
    /**
     * Used by the no-argument and PackageInfo constructors, and by the two-argument constructor
     * whenever it is given a null name.
     */
    public static String DEFAULT_GRP_NAME = "RSI_DEFAULT";

    protected Collection actions= null;
    protected PackageCommand []	compilation= null;
    protected PackageCommand []	completion= null;
    protected PackageConfigFile []	configfiles;
    protected PackageCommand []	configuration= null;
    protected PackageCommand []	installation= null;
    protected PackageCommand []	preparation= null;
    protected PackageCommand []	testing= null;
    protected PackageCommand []	uninstallation= null;

    protected ArrayList groupDependents;
    
    private String name= null;
    private String type= null;
    private boolean	changed= false;
    private boolean enableListGUI= true;

    public LocationGroup() {
        this(DEFAULT_GRP_NAME, null);
    }

    public LocationGroup(String name) {
        this(name, null);
    }

    public LocationGroup(PackageInfo pkgInfo) {
        this(DEFAULT_GRP_NAME, pkgInfo);
    }

    public LocationGroup(String name, PackageInfo pkgInfo) {
        if (name != null) {this.name= name;}
        else          {this.name= DEFAULT_GRP_NAME;}

        if (pkgInfo != null) {                // Copy commands from packageinfo
            // a package has no testing section (empty here): from installation on, its sections stand one further
            setCommands(PackageInfo.INSTALLATION, new PackageCommand[0]);
            // The loop writes slot i for package sections below PackageInfo.INSTALLATION and slot
            // i+1 from it on, so slot INSTALLATION itself is never written by the loop and keeps
            // the empty array set just above.
            for (int i= 0; i < PackageInfo.CMD_SECTION_NAMES.length; i++) {
                setCommands((i < PackageInfo.INSTALLATION) ? i : i + 1, cloneCommands(pkgInfo.getCommands(i), true));
            }	// end for

            // clone config files.
            ArrayList pkgConfigs= pkgInfo.getHeader().getConfigfiles();
            PackageConfigFile []tmpCFs= new PackageConfigFile[pkgConfigs.size()];
            // The array is stored before it is filled, so the field sees each element as the loop
            // writes it into the same array.
            setConfigfiles(tmpCFs);
            for (int j= 0; j < pkgConfigs.size(); j++) {
                try {
                    // If a clone throws, that entry stays null and the loop goes on with the next
                    // file.
                    tmpCFs[j]= (PackageConfigFile) ((PackageConfigFile) pkgConfigs.get(j)).clone();
                }
                catch (Exception ignoredException) {}
            }
        }
    }
    /**
     * Returns src itself when makeCopy is false. Otherwise it builds a new array of element
     * clones; if a clone throws, the exception is swallowed and the slots from that element on
     * stay null.
     */
    public static PackageCommand [] cloneCommands(PackageCommand []src,
            boolean makeCopy) {
        PackageCommand []dst= null;
        if (makeCopy) {
            try {
                dst= new PackageCommand[src.length];
                for (int i= 0; i < src.length; i++) {
                    dst[i]=(PackageCommand) src[i].clone();
                }
            } catch (Exception ignoredException) {
                // Ignore; the array could not be copied.
            }
        } else {
            dst= src;
        }
        return dst;
    }


    /**
     * Returns false for null, for an action already in the list (by PackageAction.equals), or when
     * cloning fails, which prints the message and stack trace to stdout. Otherwise it stores a
     * clone whose action object name is this group's name, so the caller's instance is never the
     * one kept.
     */
    public boolean addAction(PackageAction action) {
        if (action == null)
            return false;
        if (actions == null)
            setActions(new ArrayList());
        if (!actions.contains(action)) {
            try {

                synchronized (actions) {
                    PackageAction tmpA= (PackageAction) action.clone();
                    tmpA.setActionObjectName(getName());
                    return actions.add(tmpA);
                }
            } catch (Exception cne) {
                System.out.println(cne.getMessage());
                cne.printStackTrace(System.out);
            }
        }
        return false;
    }

    /**
     * Orders groups by name. Any other object gives -1000, which puts this group before it.
     */
    public int compareTo(Object o) {
        int iValue= -1000;
        if (o instanceof LocationGroup) {
            iValue= getName().compareTo(((LocationGroup) o).getName());
        }
        return iValue;
    }

    /**
     * Two groups are equal when they have the same size and every element of the other is
     * contained in this one. Name, commands and actions play no part.
     */
    public boolean equals(Object o) {
        boolean bValue= false;
        if (o instanceof LocationGroup) {                 // Are Locations
            bValue= size() == ((LocationGroup) o).size();
            Enumeration e= ((LocationGroup) o).elements();     // the same?
            // The empty loop body is intended: the condition assigns bValue and stops at the first
            // element not found.
            while (bValue && e.hasMoreElements() && 
                    (bValue= contains((Location) e.nextElement())));
        }
        return bValue;
    }

    public ArrayList getActions() {
        return (ArrayList) actions;
    }

    /**
     * Returns the six section arrays in slot order 0 to 5, without uninstallation. Unlike
     * getCommands(int), unset slots come back as null entries.
     */
    public ArrayList getCommands() {
        ArrayList v= new ArrayList();
        v.add(preparation);
        v.add(configuration);
        v.add(compilation);
        v.add(testing);
        v.add(installation);
        v.add(completion);
        return v;
    }

    /**
     * Slots 0 to 5 and 7 are mapped; 6 and any other value fall through and give an empty array.
     */
    public PackageCommand [] getCommands(int which) {
        PackageCommand []pc= null;
        switch (which) {
            case 0: pc= preparation; break;
            case 1: pc= configuration; break;
            case 2: pc= compilation; break;
            case 3: pc= testing; break;
            case 4: pc= installation; break;
            case 5: pc= completion; break;
            case 7: pc= uninstallation; break;
        }
        // Each call for an unset slot returns a new empty array, so writes to it do not reach this
        // group.
        return (pc == null) ? new PackageCommand[0] : pc;
    }
    public PackageCommand [] getCompilation() {
        return compilation;
    }

    public PackageCommand [] getCompletion() {
        return completion;
    }

    public PackageConfigFile [] getConfigfiles() {
        return configfiles;
    }

    public PackageCommand [] getConfiguration() {
        return configuration;
    }    

    public PackageCommand [] getInstallation() {
        return installation;
    }    

    public Location getLocation(int index) {
        return (Location) super.get(index);
    }
    
    /**
     * Reads the Vector's protected backing array directly, copying the first elementCount entries
     * into a typed array.
     */
    public Location[] getLocations () {
        Location[] elLocs= new Location[elementCount];
        for (int i= 0; i < elementCount; i++) {
            elLocs[i]= (Location) elementData[i];
        }
        return elLocs;
    }    

    public String getName() {
        return name;
    }    

    public PackageCommand [] getPreparation() {
        return preparation;
    }

    public String getType() {
        return type;
    }

    public boolean isChanged() {
        return changed;
    }    

    public boolean isEnableListGUI() {
        return enableListGUI;
    }

    public void removeAction(PackageAction action) {
        if (actions != null) {
            actions.remove(action);
        }
    }

    public void setActions(Collection actions) {
        this.actions= actions;
    }

    public void setChanged(boolean changed) {
        this.changed= changed;
    }

    /**
     * Uses the same slot numbers as getCommands(int); slot 6 and unknown values are ignored
     * without error.
     */
    public void setCommands(int which, PackageCommand [] pc) {
        switch(which) {
            case 0: this.preparation= pc; break;
            case 1: this.configuration= pc; break;
            case 2: this.compilation= pc; break;
            case 3: this.testing= pc; break;
            case 4: this.installation= pc; break;
            case 5: this.completion= pc; break;
            case 7: this.uninstallation= pc; break;
        }
    }

    public void setCompilation(PackageCommand []compilation) {
        this.compilation= compilation;
    }

    public void setCompletion(PackageCommand []completion) {
        this.completion= completion;
    }

    public void setConfigfiles(PackageConfigFile []configfiles) {
        this.configfiles= configfiles;
    }    

    public void setConfiguration(PackageCommand []configuration) {
        this.configuration= configuration;
    }    

    public void setEnableListGUI(boolean enableListGUI) {
        this.enableListGUI= enableListGUI;
    }

    public void setInstallation(PackageCommand []installation) {
        this.installation= installation;
    }    

    public void setName(String name) {
        this.name= name;
    }    

    public void setPreparation(PackageCommand []preparation) {
        this.preparation= preparation;
    }

    public void setType(String type) {
        this.type= type;
    }
    public String toString() {
        return getName();
    }
	/**
	 * Creates the list on first use. Duplicates are judged by LocationGroup.equals, so a group
	 * holding the same locations as one already listed is not added, even under another name.
	 */
	public void addDependent(LocationGroup lgd) {
		if (groupDependents == null) groupDependents= new ArrayList();
		synchronized (groupDependents) {
			if (!groupDependents.contains(lgd)) groupDependents.add(lgd);
		}		
	}
	public ArrayList getDependents() {
		return groupDependents;
	}
	/**
	 * True as soon as one dependent group holds at least one location. A missing or empty
	 * dependent list gives false.
	 */
	public boolean hasDependents() {
		boolean b= false;
		if (groupDependents == null || groupDependents.isEmpty()) return b;
		for (Iterator e= groupDependents.iterator(); e.hasNext() && !b;) {
			LocationGroup lg= (LocationGroup) e.next();
			b= b || lg.size() > 0;
		}
		return b;
	}
	/**
	 * A missing list is created empty first, so getDependents returns a non-null list after this
	 * call.
	 */
	public void removeDependent(LocationGroup lgd) {
		if (groupDependents == null) groupDependents= new ArrayList();
		synchronized (groupDependents) {
			if (groupDependents.contains(lgd)) groupDependents.remove(lgd);
		}
	}
}
