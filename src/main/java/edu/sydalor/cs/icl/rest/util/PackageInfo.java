package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageInfo {
	public static final int PREPARATION = 0;
	public static final int CONFIGURATION = 1;
	public static final int COMPILATION = 2;
	public static final int INSTALLATION = 3;
	public static final int COMPLETION = 4;
	/**
	 * ACTIONS has a name but no field. getCommands returns an empty array for it, setCommands
	 * drops the value, and no element is written for it.
	 */
	public static final int ACTIONS = 5;
	public static final int UNINSTALLATION = 6;
	
	/**
	 * Indexed by the section constants above, so entries must stay in the same order.
	 * getDocumentNode lowercases them into element names, e.g. "Uninstallation" becomes
	 * "uninstallation".
	 */
	public static final String[] CMD_SECTION_NAMES = {
	"Preparation",
			"Configuration",
			"Compilation",
			"Installation",
			"Completion",
			"Action",
			"Uninstallation"
	};
	
	protected String restVersion = null;
	protected String version = null;
	protected PackageHeader header = null;
	protected PackageCommand[] compilation = null;
	protected PackageCommand[] completion = null;
	protected PackageCommand[] configuration = null;
	protected PackageCommand[] installation = null;
	protected PackageCommand[] preparation = null;
	protected PackageCommand[] uninstallation = null;
	protected boolean forceAdvanced = false;
	
	public PackageInfo() {
		super();
		header = new PackageHeader();
	}
	
	/**
	 * Returns the commands
	 * 
	 * @param which -
	 *            should be one of the constants of this class
	 */
	public PackageCommand[] getCommands(int which) {
		// Never returns null. An unset section or an unknown index yields a new empty array;
		// otherwise the stored array itself is returned.
		PackageCommand[] pc = null;
		switch (which) {
			case PREPARATION:
				pc = preparation;
				break;
			case CONFIGURATION:
				pc = configuration;
				break;
			case COMPILATION:
				pc = compilation;
				break;
			case INSTALLATION:
				pc = installation;
				break;
			case COMPLETION:
				pc = completion;
				break;
			case UNINSTALLATION:
				pc = uninstallation;
				break;
			default: // do nothing
		}
		return pc == null ? new PackageCommand[0] : pc;
	}
	
	public PackageCommand[] getCompilation() {
		return compilation;
	}
	
	public PackageCommand[] getCompletion() {
		return completion;
	}
	
	public PackageCommand[] getConfiguration() {
		return configuration;
	}
	
	/**
	 * @return Returns the package element.
	 */
	public Node getDocumentNode(Document parent, String ns) {
		Element node = parent.createElementNS(ns, "package");
		Object[] me = null;
		// A DOM Document accepts only one element child, so this can be called once per Document.
		parent.appendChild(node);
		node.setAttribute("xmlns", "http://packages.example/ReST/Package/1.0");
		node.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
		node.setAttribute("xs:schemaLocation", "http://packages.example/ReST/Package/1.0 \n"
				+ "                             http://packages.example/rest/restpackage-1_0.xsd");
		// header must be non-null here even though setHeader accepts null. The header element is
		// created without a namespace.
		node.appendChild(header.getDocumentNode(parent, null));
		PackageCommand[] pc = null;
		for (int section = 0; section < CMD_SECTION_NAMES.length; section++) {
			if (section != ACTIONS) {
				// Every section except ACTIONS gets an element, even an empty one when the section
				// has no commands.
				Element tmpN = parent.createElementNS(ns, CMD_SECTION_NAMES[section].toLowerCase());
				pc = getCommands(section);
				for (int i = 0; i < pc.length; i++) {
					tmpN.appendChild(pc[i].getDocumentNode(parent, null));
				}
				node.appendChild(tmpN);
			}
		}
		return node;
	}
	
	public PackageHeader getHeader() {
		return header;
	}
	
	public PackageCommand[] getInstallation() {
		return installation;
	}
	
	public PackageCommand[] getPreparation() {
		return preparation;
	}
	
	public String getRestVersion() {
		return restVersion;
	}
	
	public PackageCommand[] getUninstallation() {
		return uninstallation;
	}
	
	public String getVersion() {
		return version;
	}
	
	public boolean isForceAdvanced() {
		return forceAdvanced;
	}
	
	/**
	 * Sets the commands
	 * 
	 * @param which -
	 *            should be one of the constants of this class
	 * @param pc -
	 *            which commands to assign
	 */
	public void setCommands(int which, PackageCommand[] pc) {
		// Indices other than the six handled constants, including ACTIONS, are ignored without
		// error.
		switch (which) {
			case PREPARATION:
				preparation = pc;
				break;
			case CONFIGURATION:
				configuration = pc;
				break;
			case COMPILATION:
				compilation = pc;
				break;
			case INSTALLATION:
				installation = pc;
				break;
			case COMPLETION:
				completion = pc;
				break;
			case UNINSTALLATION:
				uninstallation = pc;
				break;
			default: // do nothing
		}
	}
	
	public void setCompilation(PackageCommand[] compilation) {
		this.compilation = compilation;
	}
	
	public void setCompletion(PackageCommand[] completion) {
		this.completion = completion;
	}
	
	public void setConfiguration(PackageCommand[] configuration) {
		this.configuration = configuration;
	}
	
	public void setForceAdvanced(boolean forceAdvanced) {
		this.forceAdvanced = forceAdvanced;
	}
	
	public void setHeader(PackageHeader header) {
		this.header = header;
	}
	
	public void setInstallation(PackageCommand[] installation) {
		this.installation = installation;
	}
	
	public void setPreparation(PackageCommand[] preparation) {
		this.preparation = preparation;
	}
	
	public void setRestVersion(String restVersion) {
		this.restVersion = restVersion;
	}
	
	public void setUninstallation(PackageCommand[] uninstallation) {
		this.uninstallation = uninstallation;
	}
	
	public void setVersion(String version) {
		this.version = version;
	}
	
	public int hashCode() {
		// Starts from the identity-based Object hash, so two instances with equal base and title
		// usually still hash differently.
		int retValue = super.hashCode();
		if (this.getHeader() != null) {
			if (this.getHeader().getBase() != null) {
				retValue += this.getHeader().getBase().hashCode();
			}
			if (this.getHeader().getTitle() != null) {
				retValue += this.getHeader().getTitle().hashCode();
			}
		}
		return retValue;
	}
	
}
