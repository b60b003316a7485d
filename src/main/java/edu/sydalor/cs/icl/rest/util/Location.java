/*
 * Describes one remote host as user@host:port, together with its per-host state: copies of queued
 * package actions, named location groups, a status, the last message, a connection thread and
 * several flags. The address is parsed from text by parseLoc, which the constructor and
 * setLocation share. equals and hashCode use the external form without regard to case, so
 * Bob@Host:22 equals bob@host:22. toString also carries the message and is what compareTo uses.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Vector;

/** Simple container class for host and port information */
public class Location implements Comparable {
    /**
     * These are the table keys read by getPwdGrp and getLocGrp. setPwdGrp and setLocGrp write the
     * same strings as literals, so both must change together.
     */
    public static String DEFAULT_AUTH_GRP_NAME = "password";
    public static String DEFAULT_LOGICAL_GRP_NAME = "logical";
    // The order of these definitions is important
    public static int LOC_WARNING = -2;
    public static int LOC_ERROR = -1;
    public static int LOC_GENERAL = 0;
    public static int LOC_FINISHED = 1;
    /**
     * setStatus accepts only -2 to 2 as literals, so these constants must stay inside that range.
     */
    public static int LOC_PROGRESS = 2;

    /**
     * Created on the first addAction call as an ArrayList; setActions may swap in a Vector, which
     * getActions then returns as a copy.
     */
    protected Collection actions = null;
    protected Hashtable<String,LocationGroup> groups;
    protected //equivilent to groups<LOGICAL_GROUP>
	    LocationGroup locGrp;
    protected //equivilent to groups<PWD_GROUP>
	    LocationGroup pwdGrp;
    protected String loc = ""; // The location of this machine
    protected String message = null; // message from last action
    protected String uname = ""; // Username for this machine's space
    protected Thread commThread = null; // Thread making connection to this host
    protected boolean badLocation = false; // Is this location invalid? (non-existant)
    protected boolean changed = false; // has this location been changed?
    protected boolean removed = false; // has this location been removed?
    private int hash = -1234567890; // hashcode value.
    private int port; // The port for this location
    private int stat; // the status of the current action
    protected boolean cancel = false; // was the communication thread canceled

    /**
     * A null location leaves the host empty, the user empty and the port 0; the status starts at
     * LOC_GENERAL.
     */
    public Location(String location) {
        parseLoc(location);
        stat = LOC_GENERAL;
        groups = new Hashtable<String,LocationGroup>();
    }

    /**
     * Stores a clone of the action, renamed with this location's external form, never the caller's
     * object. Returns false when an equal action is already queued or when cloning or renaming
     * throws.
     */
    public boolean addAction(PackageAction action) {
        if (actions == null) {
            actions = new ArrayList();
        }
        synchronized (actions) {
            if (!actions.contains(action)) {
                try {
                    PackageAction tmpA;
                    tmpA = (PackageAction) action.clone();
                    tmpA.setActionObjectName(toExternalform());

                    return actions.add(tmpA);
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * Compares the argument's toString with this one's, the reverse of the usual order, so sorting
     * puts locations in descending order. With this as "a@x:22" and o as "b@y:22", the result is
     * positive.
     */
    public int compareTo(Object o) {
        return (o.toString().compareTo(toString()));
    }

    /**
     * A Location is matched on external form ignoring case. Any other object is matched on its
     * toString against this location's toString, which includes the message.
     */
    public boolean equals(Object o) {
        if (o instanceof Location) {
            return ((Location) o).toExternalform().equalsIgnoreCase(
                    toExternalform());
        }
        return o.toString().equalsIgnoreCase(toString());
    }

    /**
     * An ArrayList, or null before any action is added, is returned itself, so changes made by the
     * caller reach this location; any other collection is copied.
     */
    public ArrayList getActions() {
        if (actions == null || actions instanceof ArrayList) {
            return (ArrayList) actions;
        }
        return new ArrayList(actions);
    }

    public Thread getCommThread() {
        return commThread;
    }

    public Hashtable<String,LocationGroup> getGroups() {
        return groups;
    }

    public LocationGroup getLocGrp() {
        synchronized (groups) {
            return groups.get(DEFAULT_LOGICAL_GRP_NAME);
        }
    }

    public String getLocation() {
        return loc;
    }

    public String getMessage() {
        return message;
    }

    public int getPort() {
        return port;
    }

    public LocationGroup getPwdGrp() {
        synchronized (groups) {
            return groups.get(DEFAULT_AUTH_GRP_NAME);
        }
    }

    /**
     * Returns the host part before the first dot, e.g. "node1" for "node1.lan.local"; an empty
     * host gives an empty string.
     */
    public String getShortLocation() {
        String[] s = loc.split("\\.");
        return s[0];
    }

    public int getStatus() {
        return stat;
    }

    public String getUserName() {
        return uname;
    }

    public int hashCode() {
        return toExternalform().toLowerCase().hashCode();
    }

    public boolean isBadLocation() {
        return badLocation;
    }

    public boolean isChanged() {
        return changed;
    }

    public boolean isRemoved() {
        return removed;
    }

    public boolean removeAction(PackageAction action) {
        if (actions != null) {
            synchronized (actions) {
                return actions.remove(action);
            }
        }
        return false;
    }

    public void setActions(Vector actions) {
        if (actions != null) {
            synchronized (actions) {
                this.actions = actions;
            }
        } else {
            this.actions = actions;
        }
    }

    public void setBadLocation(boolean badLocation) {
        this.badLocation = badLocation;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public void setCommThread(Thread commThread) {
        if (commThread != null) {
            synchronized (commThread) {
                this.commThread = commThread;
            }
        } else {
            this.commThread = commThread;
        }
    }

    public void setLocGrp(LocationGroup group) {
        synchronized (groups) {
            if (groups.containsKey("logical")) {
                groups.remove("logical");
            }
            groups.put("logical", group);
        }
    }

    public void setLocation(String location) {
        parseLoc(location);
    }

    public void setMessage(String message) {
        if (message != null) {
            synchronized (message) {
                this.message = message;
            }
        } else {
            this.message = message;
        }
    }

    /**
     * The value -12345 is ignored and leaves the port unchanged.
     */
    public void setPort(int port) {
        if (port != -12345) {
            this.port = port;
        }
    }

    /**
     * Replaces any existing password group; a null group throws NullPointerException because
     * Hashtable rejects null values.
     */
    public void setPwdGrp(LocationGroup group) {
        if (groups.containsKey("password")) {
            groups.remove("password");
        }
        groups.put("password", group);
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }

    /**
     * In-range values are stored. Anything below -2 becomes LOC_ERROR and anything above 2 becomes
     * LOC_GENERAL, so 5 gives 0 and -7 gives -1.
     */
    public void setStatus(int status) {
        if (status <= 2 && status >= -2) {
            this.stat = status;
        } else {
            if (status < 0) {
                this.stat = LOC_ERROR;
            } else {
                if (status > 0) {
                    this.stat = LOC_GENERAL;
                }
            }
        }
    }

    public void setUserName(String username) {
        if (username != null) {
            synchronized (uname) {
                uname = username;
            }
        }
    }

    /**
     * Gives e.g. "bob@host:22"; with no user, the result starts with "@".
     */
    public String toExternalform() {
        return (new StringBuffer(getUserName())).append("@").append(
                getLocation()).append(":").append(getPort()).toString();
    }

    public String toString() {
        return (new StringBuffer(getUserName()))
                .append("@")
                .append(getLocation())
                .append(":")
                .append(getPort())
                .append(
                        (message != null ? " (" + getMessage() + ")" : ""))
                .toString();
    }

    /** This method is for internal use only and only used to maintain state */
    protected void setGroups(Hashtable<String,LocationGroup> groups) {
        if (groups != null) {
            synchronized (groups) {
                this.groups = groups;
            }
        } else {
            this.groups = groups;
        }
    }

    private synchronized void parseLoc(String location) {
        if (location == null) {
            return;
        }
        String[] strings = location.split("@");
        if (strings.length == 2) {
            setUserName(strings[0]);
        }
        strings = strings[strings.length-1].split(":");
        synchronized (loc) {
            loc = strings[0];
        }
        if (strings.length == 2) {
            port = Integer.parseInt(strings[1]);
        } else {
            port = 22;
        }
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
