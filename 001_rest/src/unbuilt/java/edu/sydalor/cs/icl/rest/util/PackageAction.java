package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * An RSI PackageAction definition class. Contains properties associated with a RSI PackageAction object
 * including the tooltip associated with the action, the name of the action and the commands that
 * make up the action.
 *
 */
public class PackageAction {

	/* value used to implement a counter to assign an id to this object if one is not provided */
	private static int idNumber = 0;
	
	protected String id = null;
	protected String name = null;
	protected String tooltip = null;
	protected PackageCommand[] commands = null;
	private String actionObjectName = null;
	private boolean enableListGUI = true;
	private int hash = -1234567890;

	/**
	 * Ids are "action0", "action1" and so on. The object name starts as "".
	 */
	public PackageAction() {
		this("");
		id = "action" + (idNumber++);
	} // end constructor

	/**
	 * This constructor leaves the id null.
	 */
	public PackageAction(String grpName) {
		actionObjectName = grpName;
	} // end constructor

	public String getActionInfo() {
		StringBuffer info = new StringBuffer(
												"Name: " + name 
											+ "\nAction Object: " + actionObjectName
											+ "\nCommands:");
		
		for (int i=0; i<commands.length; i++) {
			info.append("\n\t" + commands[i].toString());
		}
	
		return info.toString();
	} // end getActionInfo()

	public void setActionObjectName(String name) {
		actionObjectName = name;
	} // end setActionObjectName()

	public String getActionObjectName() {
		return this.actionObjectName;
	} // end getActionObjectName()

	public void setCommands(PackageCommand[] cmds) {
		commands = cmds;
	} // end setCommands()

	public PackageCommand[] getCommands() {
		return this.commands;
	} // end getCommands()

	/**
	 * Builds an "action" element with one child per command. The name and tooltip attributes are
	 * set only when non-null.
	 */
	public Node getDocumentNode(Document document, String ns) {
		Element action = document.createElementNS(ns, "action");
		
		if (commands != null) {
			for (int i=0; i<commands.length; i++) {
				action.appendChild(commands[i].getDocumentNode(document, ns));
			}
		}
		
		if (name != null)
			action.setAttributeNS(ns, "name", name);

		if (tooltip != null)
			action.setAttributeNS(ns, "tooltip", tooltip);
		
		return action;
	} // end getDocumentNode()

	public void setEnableListGUI(boolean enable) {
		this.enableListGUI = enable;
	} // end setEnableListGUI()

	public boolean isEnableListGUI() {
		return enableListGUI;
	} // end isEnableListGUI()

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return this.id;
	}

	public void setName(String i) {
		this.name = i;
	}

	public String getName() {
		return this.name;
	}

	public void setTooltip(String i) {
		this.tooltip = i;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	/*
	* Copies the action; each command is cloned individually.
	*/
	public Object clone() throws CloneNotSupportedException {
		// The default constructor also takes a counter id, so every clone uses up a number before
		// the id is overwritten.
		PackageAction copy = new PackageAction();

		if (name != null)
			copy.setName(name);

		if (tooltip != null)
			copy.setTooltip(tooltip);

		if (id != null)
			copy.setId(id);

		if (actionObjectName != null && actionObjectName.equals("") == false) {
			copy.setActionObjectName(actionObjectName);
		}

		if (commands != null) {
			PackageCommand[] cmds = new PackageCommand[commands.length];
				
			for (int i=0; i<commands.length; i++) {
				cmds[i] = (PackageCommand)commands[i].clone();
			}

			copy.setCommands(cmds);
		}

		return copy;
	} // end clone()

	/**
	 * Compares name, id, object name and the commands pairwise in order. Tooltip is ignored.
	 */
	public boolean equals(Object o) {
		boolean compare = false;

		if (o instanceof PackageAction) {
			PackageAction tmp = (PackageAction)o;
			compare = (eq(tmp.getName(), name) && eq(tmp.getId(), id)) 
						&& eq(tmp.getActionObjectName(), this.actionObjectName)
						&& (commands == null ? tmp.getCommands() == null
							: (tmp.getCommands() != null && commands.length == tmp.getCommands().length));

			int i = 0;
			while (compare && commands != null && i < commands.length) {
				compare = compare && eq(commands[i], tmp.getCommands()[i]);
				i++;
			}
		}

		return compare;
	} // end equals()

	private static boolean eq(Object a, Object b) {
		return (a == null) ? (b == null) : a.equals(b);
	}

	/**
	 * Computed once and cached, so later changes to name, id or commands do not change it.
	 * Requires name, id, actionObjectName and commands to be non-null. Even-index commands
	 * subtract, odd-index commands add: two commands give -h0 + h1.
	 */
	public int hashCode() {
		int hashCode = hash;

		if (hashCode == -1234567890) {
			hashCode = name.hashCode() - id.hashCode()
									   + actionObjectName.hashCode();

			for (int i=0; i<commands.length; i++) {
				hashCode += commands[i].toString().hashCode() * ((i % 2 == 0) ? -1 : 1);
			}

			hash = hashCode;
		}

		return hashCode;
	} // end hashCode()

	public String toString() {
		return name + ((actionObjectName != null && actionObjectName.equals("") == false)
			? (" (" + actionObjectName + ")")
			: (""));
	} // end toString()

} // end PackageAction
