/*
 * Models a named action that runs a sequence of PackageCommands on behalf of an object, and writes
 * itself out as an "action" XML element. Ids come from a shared static counter in the no-argument
 * constructor. clone builds through that constructor, then copies fields and deep-clones the
 * commands. Equality looks at name, id, object name and commands, and hashCode caches a value
 * built from the same fields.
 */
package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageAction {
    /**
     * Shared by every instance and raised by each no-argument construction, including those made
     * inside clone.
     */
    public static int idNumber= 0;

    protected String id= null;
    protected String name= "";
    protected String tooltip= null;
    protected PackageCommand []commands= null;

    private String actionObjectName= null;
    private String depends= null;
    private boolean enableListGUI= true;

    /**
     * Sentinel meaning the hash has not been computed yet; hashCode replaces it on first call.
     */
    private int hash= -1234567890;

    public PackageAction () {
        this("");
        // The first instance gets "action0", the next "action1", and so on.
        id= "action" + (idNumber++);
    }    

    /**
     * This constructor leaves id null; only the no-argument one draws from the counter.
     */
    public PackageAction (String objectName) {
        this.actionObjectName= objectName;
    }

    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // Constructing the copy takes a new counter id, which the copy's own id then overwrites
        // when this.id is non-null.
        PackageAction tmpPA= new PackageAction();
        if (this.name != null)             tmpPA.setName(this.name);
        if (this.tooltip != null)          tmpPA.setTooltip(this.tooltip);
        if (this.id != null)               tmpPA.setId(this.id);
        // An empty object name is not copied; the copy already has "" from the no-argument
        // constructor.
        if (this.actionObjectName != null && !actionObjectName.equals(""))
        tmpPA.setActionObjectName(actionObjectName);
        if (this.commands != null) {
            PackageCommand []tmpPC= new PackageCommand[this.commands.length];
            for (int i= 0; i < this.commands.length; i++) {
                tmpPC[i]=(PackageCommand) this.commands[i].clone();
            }
            tmpPA.setCommands(tmpPC);
        }
        if (this.depends != null)          tmpPA.setDepends(this.depends);
        tmpPA.setEnableListGUI(this.enableListGUI);
        return tmpPA;
    }



    /**
     * A null command array on this side equals an empty array on the other. Tooltip, depends and
     * enableListGUI are not compared.
     */
    public boolean equals(Object o) {
        boolean rvalue= false;
        if (o instanceof PackageAction) {
            PackageAction l= (PackageAction) o;
            rvalue= l.getName().equals(this.name);
            rvalue= rvalue && ((l.getId() == null) ? (this.id == null) : l.getId().equals(this.id));
            rvalue= rvalue && l.getActionObjectName().equals(actionObjectName);
            if (this.commands == null)
                rvalue= rvalue && (this.commands == null)
                    && (l.getCommands().length == 0);
            else {
                rvalue= rvalue 
                    && (this.commands.length == l.getCommands().length);
                for (int i= 0; rvalue && i < this.commands.length; i++) {
                    rvalue= rvalue
                        && this.commands[i].equals(l.getCommands()[i]);
                }
            }
        }
        return rvalue;
    }

    public String getActionInfo() {
        StringBuffer sb= new StringBuffer("Name: " + name + "\nAction Object: " +
                actionObjectName + "\nCommands:");
        for (int i= 0; i < getCommands().length; i++) {
            sb.append("\n\t"+getCommands()[i].toString());
        }
        return sb.toString();
    }

    public String getActionObjectName() {
        return actionObjectName;
    }

    public PackageCommand [] getCommands(){
        return (commands == null)?new PackageCommand[0]:commands;
    }
    
    /**
     * Command elements are appended as children before the attributes are set. The action object
     * name and enableListGUI are not written.
     */
    public Node getDocumentNode(Document parent, String ns) {
        Element node= parent.createElementNS(ns, "action");

        if (commands != null) {
            for (int i= 0; i < commands.length; i++) {
                node.appendChild(commands[i].getDocumentNode(parent, ns));
            }
        }

        if (name != null)       {node.setAttributeNS(ns, "name", name);}
        if (tooltip != null)    {node.setAttributeNS(ns, "tooltip", tooltip);}
        if (id != null)         {node.setAttributeNS(ns, "id", id);}
        if (depends != null)    {node.setAttributeNS(ns, "depends", depends);}

        return node;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTooltip() {
        return tooltip;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Subtracts the id hash and adds the object name hash. Command string hashes alternate in
        // sign from index 0, so commands a and b give -hash(a) + hash(b), and swapping them
        // changes the result.
        int h= hash;
        if (h == -1234567890) {
            h= name.hashCode();
            h-= (id != null) ? id.hashCode() : 0;
            h+= actionObjectName.hashCode();
            for (int i= 0; i < getCommands().length; i++) {
                h+= commands[i].toString().hashCode() * ((i % 2 == 0)?-1:1);
            }
            // Cached, so later calls return this value without recomputing it.
            hash= h;
        }
        return h;
    }

    public boolean isEnableListGUI() {
        return enableListGUI;
    }

    public void setActionObjectName(String actionObjectName) {
        this.actionObjectName= actionObjectName;
    }

    public void setCommands(PackageCommand []commands) {
        this.commands= commands;
    }

    public void setEnableListGUI(boolean enableListGUI) {
        this.enableListGUI= enableListGUI;
    }

    public void setId(String id) {
        this.id= id;
    }

    public void setName(String name) {
        this.name= name;
    }

    public void setTooltip(String tooltip) {
        this.tooltip= tooltip;
    }

    public String toString() {
        // For name "build" and object "grp1" this gives "build (grp1)"; a null or empty object
        // name gives just the name.
        return name + ((actionObjectName != null && !actionObjectName.equals("")) ?
                (" (" + actionObjectName + ")" ) : "");
    }

    public String getDepends() {
        // Never null: a missing value is reported as an empty string.
        return (depends != null)?depends:"";
    }

    public void setDepends(String depends) {
        this.depends= depends;
    }
}
