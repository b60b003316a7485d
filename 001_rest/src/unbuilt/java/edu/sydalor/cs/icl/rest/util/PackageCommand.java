/*
 * Describes one shell command: its text in value, an ordered set of PackageOption arguments,
 * dependencies, messages, and the required and grouped flags. Setting value also derives default
 * error and status messages unless custom ones were set. getDocumentNode writes the command as a
 * "command" DOM element, with option children and attributes only for values that are set or
 * differ from the defaults. Equality and the hash both come from toString, so they depend only on
 * value and the options' text.
 */
package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An RSI PackageCommand definition class. Contains properties associated with a RSI PackageCommand
 * object.
 */

public class PackageCommand implements Cloneable {

	protected String description = null;
	protected String errormsg = null;
	protected String id = null;
	/**
	 * The default shell is written to XML unless setShell replaces it, including with null.
	 */
	protected String shell = "/bin/bash";
	protected String statusmsg = null;
	protected String value = null;
	protected String[] depends = null;
	protected PackageOption[] pkgCmdOpts = null;
	protected boolean grouped = false;
	protected boolean required = true;
	/**
	 * Shared by all instances, so each new command gets a distinct default id such as "command0",
	 * then "command1".
	 */
	private static int idNumber = 0;
	private int hash = -1234567890;

	public PackageCommand() {
		id = "command" + (idNumber++);
	} // end constructor

	public void setDepends(String[] i) {
		depends = i;
	} // end setDepends()
	
	public String[] getDepends() {
		return depends;
	} // end getDepends()

	public void setDescription(String i) {
		description = i;
	} // end setDescription()
	
	public String getDescription() {
		return description;
	} // end getDescription()
	
	public Node getDocumentNode(Document document, String ns) {
		Element command = document.createElementNS(ns, "command");
		
		if (pkgCmdOpts != null) {
			for (int i=0; i<pkgCmdOpts.length; i++) {
				command.appendChild(pkgCmdOpts[i].getDocumentNode(document, ns));
			}
		}
		
		if (value != null)
			command.setAttributeNS(ns, "value", value);
		
		if (shell != null)
			command.setAttributeNS(ns, "shell", shell);
		
		// required and grouped are written only when they differ from their defaults of true and
		// false.
		if (required == false) 
			command.setAttributeNS(ns, "required", "false");
		
		if (grouped == true)
			command.setAttributeNS(ns, "grouped", "true");
		
		if (id != null)
			command.setAttributeNS(ns, "id", id);
		
		if (depends != null && depends.length > 0) {
			StringBuffer buff = new StringBuffer();
			
			// Joins the entries with commas and no trailing comma, e.g. {"a","b"} becomes "a,b".
			for (int i=0; i<depends.length; i++) {
				buff.append(depends[i]
							+ ((i < depends.length-1)
								? (",")
								: ("")));
			}
			
			command.setAttributeNS(ns, "depends", 
									buff.toString());
		}
		
		if (errormsg != null)
			command.setAttributeNS(ns, "errormsg", errormsg);
		
		if (statusmsg != null)
			command.setAttributeNS(ns, "statusmsg", statusmsg);
		
		if (description != null) {
			command.setAttributeNS(ns, "description", description);
		}

		return command;
	} // end getDocumentNode()
	
	public void setErrormsg(String i) {
		// A null argument is ignored, so an existing message cannot be cleared this way.
		if (i != null) {
			errormsg = i;
		}
	} // end setErrormsg()
	
	public String getErrormsg() {
		return errormsg;
	} // end getErrormsg()

	public void setGrouped(boolean i) {
		grouped = i;
	} // end setGrouped()

	public boolean isGrouped() {
		return grouped;
	} // end isGrouped()

	public void setId(String id) {
		this.id = id;
	} // end setId()

	public String getId() {
		return id;
	} // end getId()

	public void setPkgCmdOpts(PackageOption[] pkgCmdOpts) {
		this.pkgCmdOpts = pkgCmdOpts;
	} // end setPkgCmdOpts()

	public PackageOption[] getPkgCmdOpts() {
		return pkgCmdOpts;
	} // end getPkgCmdOpts()

	public void setRequired(boolean i) {
		required = i;
	} // end setRequired()

	public boolean isRequired() {
		return required;
	} // end isRequired()

	public void setShell(String i) {
		shell = i;
	} // end setShell()

	public String getShell() {
		return shell;
	} // end getShell()

	public void setStatusmsg(String i) {
		if (i != null) {
			statusmsg = i;
		}
	} // end setStatusmsg()

	public String getStatusmsg() {
		return statusmsg;
	} // end getStatusmsg()

	public void setValue(String i) {
		// only set the status and error message if
		// they haven't been touched before. (default condition)
		if (errormsg == null 
			|| (value != null
			&& errormsg.equalsIgnoreCase(value + " failed"))) {
			// Example: on a fresh command, setValue("make") gives "make failed" and "Executing
			// make". A later setValue("make install") sees the default, which matches ignoring
			// case, and updates it to "make install failed". A custom message such as "oops" is
			// left alone.
			errormsg = i + " failed";
		}
		
		if (statusmsg == null
			|| (value != null
			&& statusmsg.equalsIgnoreCase("Executing " + value))) {
			statusmsg = "Executing " + i;
		}
		
		value = i;
	} // end setValue()

	public String getValue() {
		return value;
	} // end getValue()
	
	public Object clone() throws CloneNotSupportedException {
		// The constructor takes a new number from the shared counter. setId below then overwrites
		// it with this command's id when one is set.
		PackageCommand copy = new PackageCommand();

		if (this.depends != null) {
			// The depends array reference is shared with the copy, not duplicated.
			copy.setDepends(this.depends);
		}

		if (this.id != null) {
			copy.setId(this.id);
		}

		if (this.errormsg != null) {
			copy.setErrormsg(this.errormsg);
		}

		if (this.statusmsg != null) {
			copy.setStatusmsg(this.statusmsg);
		}

		if (this.description != null) {
			copy.setDescription(this.description);
		}

		copy.setRequired(this.required);		
		copy.setGrouped(this.grouped);		

		if (this.pkgCmdOpts != null) {
			PackageOption[] opts = new PackageOption[pkgCmdOpts.length];

			for (int i=0; i<pkgCmdOpts.length; i++) {
				opts[i] = (PackageOption)(pkgCmdOpts[i].clone());
			}

			copy.setPkgCmdOpts(opts);
		}

		// setValue runs after the messages are copied. Because the copy's value is still null, any
		// non-null message is kept as is. Only messages that were null get the "failed" and
		// "Executing" defaults.
		if (this.value != null) {
			copy.setValue(new String(value));
		}

		if (shell != null) {
			copy.setShell(new String(shell));
		}

		return copy;
	} // end clone()

	public boolean equals(Object o) {
		boolean compare = false;

		if (o instanceof PackageCommand) {
			// Two commands are equal when value and the non-empty option strings match. id, shell,
			// flags, messages and depends are ignored.
			compare = ((PackageCommand)o).toString().equals(this.toString());
		}

		return compare;
	} // end equals()

	public int hashCode() {
		int hashCode = hash;

		// The hash is computed on the first call and stored in hash. Later changes to value or
		// options do not update it.
		if (hashCode == -1234567890) {
			hashCode = this.toString().hashCode();
			hash = hashCode;
		}

		return hashCode;
	} // end hashCode()

	public String toString() {
		StringBuffer commandStr = new StringBuffer();
		
		// A null value is appended as the text "null".
		commandStr.append(value);
		
		if (pkgCmdOpts != null) {
			for (int i=0; i<pkgCmdOpts.length; i++) {
				String option = pkgCmdOpts[i].toString();

				// Options whose toString is empty are skipped, so they add no extra spaces.
				if (option.equals("") == false) {
					commandStr.append(" ");
					commandStr.append(option);
				}
			}
		}

		return commandStr.toString();
	} // end toString()
	
} // end PackageCommand
