/*
 * Models one shell command: its command text, options, messages, grouping and required flags,
 * dependencies and section number. A default id and value come from a static counter. setValue
 * keeps the error and status messages in step with the value unless they were set by hand.
 * Equality and hashCode rest on toString, the value followed by its non-empty option strings, and
 * getDocumentNode writes the command as a "command" XML element with option children.
 */
package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageCommand implements Cloneable {
    /**
     * Shared by all instances; each constructor call, including those inside clone, takes the next
     * number.
     */
    private static int idNumber= 0;

    protected String description= null;
    protected String errormsg= null;
    protected String id= null;
    protected String shell= "/bin/bash";
    protected String statusmsg= null;
    protected String value= "";

    protected String []depends= null;
    /**
     * Starts as an empty array so toString and getDocumentNode have options to loop over even when
     * none were set.
     */
    protected PackageOption []pkgCmdOpts= new PackageOption[0];

    protected boolean fsgrouped= false;
    protected boolean grouped= false;
    protected boolean required= true;

    private int hash= -1234567890;
    /**
     * -1 until setSection is called. The value is neither cloned nor written to XML.
     */
    private int section= -1;

    /**
     * The value is assigned directly, not through setValue, so errormsg and statusmsg stay null
     * until a value is set.
     */
    public PackageCommand() {
        id= "command" + (idNumber++);
        value= id;
    }

    /**
     * Returns a duplicate PackageCommand with the same values.
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // The copy takes a new counter id first; setId with override true then restores this id
        // even when it has the generated "commandN" form.
        PackageCommand tmpPC= new PackageCommand();

        // The depends array is shared with the copy, not duplicated.
        if (this.depends != null)         tmpPC.setDepends(depends);
        if (this.id != null)              tmpPC.setId(this.id, true);
        if (this.errormsg != null)        tmpPC.setErrormsg(this.errormsg);
        if (this.statusmsg != null)       tmpPC.setStatusmsg(this.statusmsg);
        if (this.description != null)     tmpPC.setDescription(this.description);
        tmpPC.setFSGrouped(this.fsgrouped);
        tmpPC.setRequired(this.required);
        tmpPC.setGrouped(this.grouped);
        if (this.pkgCmdOpts != null) {
            PackageOption []tmpC= new PackageOption[this.pkgCmdOpts.length];
            for (int i= 0; i < this.pkgCmdOpts.length; i++) {
                tmpC[i]=(PackageOption) this.pkgCmdOpts[i].clone();
            }
            tmpPC.setPkgCmdOpts(tmpC);
        }
        // setValue runs after the messages are copied. A hand-set errormsg such as "build error"
        // does not match "commandN failed" for the copy's counter value and is kept, while a null
        // errormsg becomes "<value> failed".
        if (this.value != null)           tmpPC.setValue(new String(this.value));
        if (this.shell != null)           tmpPC.setShell(new String(this.shell));

        return tmpPC;
    }
    
    public boolean equals(Object o) {
        boolean rvalue= false;
        if (o instanceof PackageCommand) {
            PackageCommand l= (PackageCommand) o;
            // Two commands are equal when their command-line strings match, so id, messages, flags
            // and depends are ignored.
            rvalue= l.toString().equals(this.toString());
        }
        return rvalue;
    }
    public String []getDepends() {
        return depends;
    }
    public String getDescription() {
        return description;
    }
    public Node getDocumentNode(Document parent, String ns) {
        Element node= parent.createElementNS(ns, "command");
        if (pkgCmdOpts != null) {
            for (int i= 0; i < pkgCmdOpts.length; i++) {
                node.appendChild(pkgCmdOpts[i].getDocumentNode(parent, ns));
            }
        }
        
        if (value != null)      {node.setAttributeNS(ns, "value", value);}        
        if (shell != null)      {node.setAttributeNS(ns, "shell", shell);}
        // Default values are not written: required only when false, grouped and fsgrouped only
        // when true.
        if (!required)          {node.setAttributeNS(ns, "required", "false");}
        if (grouped)            {node.setAttributeNS(ns, "grouped", "true");}
        if (fsgrouped)          {node.setAttributeNS(ns, "fsgrouped", "true");}
        if (id != null)         {node.setAttributeNS(ns, "id", id);}
        if (depends != null && depends.length>0) {
            StringBuffer sb= new StringBuffer();
            for (int i= 0; i < depends.length; i++) {
                // Joins with commas and no trailing separator, so {"a", "b"} becomes "a,b".
                sb.append(depends[i]+((i<depends.length-1)?",":""));
            }
            node.setAttributeNS(ns, "depends", sb.toString());
        }
        if (errormsg != null)   {node.setAttributeNS(ns, "errormsg", errormsg);}        
        if (statusmsg != null)  {node.setAttributeNS(ns, "statusmsg", statusmsg);}                
        if (description != null)  {node.setAttributeNS(ns,"description",description);}
        return node;
    }
    public String getErrormsg() {
        return errormsg;
    }
    public String getId() {
        return id;
    }
    public PackageOption [] getPkgCmdOpts() {
        return pkgCmdOpts;
    }
    public int getSection() {
        return section;
    }
    public String getShell() {
        return shell;
    }
    public String getStatusmsg() {
        return statusmsg;
    }
    public String getValue() {
        return value;
    }
    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // Computed from toString on first call and kept; the sentinel marks the not-yet-computed
        // state.
        if (hash == -1234567890) hash= toString().hashCode();
        return hash;
    }
    public boolean isFSGrouped() {
        return fsgrouped;
    }
    public boolean isGrouped() {
        return grouped;
    }
    public boolean isRequired() {
        return required;
    }
    public void setDepends(String []depends) {
        this.depends= depends;
    }
    public void setDescription(String description) {
        this.description= description;
    }
    public void setErrormsg(String errormsg) {
        // Null or empty input leaves the current message unchanged; setStatusmsg follows the same
        // rule.
        if (errormsg != null && errormsg.length()>0)
            this.errormsg= errormsg;
    }
    public void setFSGrouped(boolean fsgrouped) {
        this.fsgrouped= fsgrouped;
    }
    public void setGrouped(boolean grouped) {
        this.grouped= grouped;
    }
    
    public void setId (String id) {
        setId(id, false);
    }

    // Generated ids ("commandN") are only accepted when override is set.
    private void setId (String id, boolean override) {
        // Any rejected id leaves the current id unchanged without error.
        if (id != null && id.length() > 0 && 
                ((override || !id.matches("command\\d++")))) {
            this.id= id;
        }
    }
    public void setPkgCmdOpts(PackageOption [] pkgCmdOpts) {
        this.pkgCmdOpts= pkgCmdOpts;
    }
    public void setRequired(boolean required) {
        this.required= required;
    }
    public void setSection(int section) {
        this.section= section;
    }
    public void setShell(String shell) {
        this.shell= shell;
    }
    public void setStatusmsg(String statusmsg) {
        if (statusmsg != null && statusmsg.length()>0)
            this.statusmsg= statusmsg;
    }
    public void setValue(String value) {
        // The message is regenerated when it is empty or still the generated text for the old
        // value, compared case-insensitively. With value "make", errormsg is "make failed"; then
        // setValue("make install") sees the match and makes it "make install failed", while a
        // hand-set message would be kept.
        if (errormsg == null || errormsg.length() == 0 || 
                (this.value != null && errormsg.equalsIgnoreCase(this.value + " failed"))) {           
            errormsg= value + " failed";
        }
        if (statusmsg == null || statusmsg.length() == 0 ||
                (this.value != null && statusmsg.equalsIgnoreCase("Executing " + this.value))) {
            statusmsg= "Executing " + value;
        }
        this.value= value;
    }
    public String toString() {
        StringBuffer sb= new StringBuffer();
        sb.append(value);
        if (pkgCmdOpts != null) {
            for (int i= 0; i < pkgCmdOpts.length; i++) {
                String tmp= pkgCmdOpts[i].toString();
                // Options whose string is empty add nothing, so value "make" with options "-j4"
                // and "" gives "make -j4".
                if (!tmp.equals("")) {
                    sb.append(" ");
                    sb.append(tmp);
                }
            }
        }
        return sb.toString();
    }
}
