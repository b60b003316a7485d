package edu.sydalor.cs.icl.rest.util;

/**
 * Stores information about a TPAC package  
 *
 */
public class PackageInfo{	
	/** the section identifier of preparation commands */
	public static final int PREPARATION=0;
	/** the section identifier of configuration commands */
	public static final int CONFIGURATION=1;
	/** the section identifier of compilation commands */
	public static final int COMPILATION=2;
	/** the section identifier of installation commands */
	public static final int INSTALLATION=3;
	/** the section identifier of completion commands */
	public static final int COMPLETION=4;
	/** the section identifier configurable actions */
	public static final int ACTIONS=5;
	/** the section identifier of uninstallation commands */
	public static final int UNINSTALLATION=6;
	/** The names of the various command sections */
	public static final String[] CMD_SECTION_NAMES = {
		"Preparation",
		"Configuration",
		"Compilation",
		"Installation",
		"Completion",
		"Action",
		"Uninstallation"
		};
	/**
	 * Starts with an empty header, so getHeader() returns non-null until setHeader(null) is
	 * called.
	 */
	protected PackageHeader header = new PackageHeader();
	/**
	 * Kept separately from the header's own version; neither setter updates the other.
	 */
	protected String version = null;
	/**
	 * Command arrays stay null until set. The section constants index CMD_SECTION_NAMES, so
	 * COMPILATION (2) gives "Compilation", and reordering either list breaks that mapping. ACTIONS
	 * (5) has no array here.
	 */
	protected PackageCommand[] compilation = null;
	protected PackageCommand[] completion = null;
	protected PackageCommand[] configuration = null;
	protected PackageCommand[] installation = null;
	protected PackageCommand[] preparation = null;
	protected PackageCommand[] uninstallation = null;
	
	/**
	 * Constructs a new PackageInfo
	 */
	public PackageInfo() {
	}
	
	/**
	 * Sets compilation commands.
	 * 
	 * @param c compilation commands.
	 */
	public void setCompilation(PackageCommand[] c){
		compilation = c;
	}	
	
	/**
	 * Gets compilation commands.
	 * 
	 * @return compilation commands.
	 */
	public PackageCommand[] getCompilation(){
		return compilation;
	}

	/**
	 * Sets completion commands.
	 * 
	 * @param c completion commands.
	 */
	public void setCompletion(PackageCommand[] c){
		completion = c;
	}	
	
	/**
	 * Gets completion commands.
	 * 
	 * @return completion commands.
	 */
	public PackageCommand[] getCompletion(){
		return completion;
	}
	
	/**
	 * 
	 * Sets configuration commands.
	 * 
	 * @param c configuration commands.
	 */
	public void setConfiguration(PackageCommand[] c){
		configuration = c;
	}	
	
	/**
	 * Gets configuration commands.
	 * 
	 * @return configuration commands.
	 */
	public PackageCommand[] getConfiguration(){
		return configuration;
	}
	
	/**
	 * Sets package header.
	 * 
	 * @param h header to set.
	 */
	public void setHeader(PackageHeader h){
		// The header is shared, not copied, so later changes through either reference are seen by
		// both.
		header = h;
	}
	
	/**
	 * Return package header.
	 * 
	 * @return header
	 */
	public PackageHeader getHeader(){
		return header;
	}
	
	/**
	 * Sets installation commands.
	 * 
	 * @param i installation commands.
	 */
	public void setInstallation(PackageCommand[] i){
		installation = i;
	}	
	
	/**
	 * Gets installation commands.
	 * 
	 * @return installation commands.
	 */
	public PackageCommand[] getInstallation(){
		return installation;
	}
	
	/**
	 * Sets preparation commands.
	 * 
	 * @param p preparation commands.
	 */
	public void setPreparation(PackageCommand[] p){
		preparation = p;
	}	
	
	/**
	 * Gets preparation commands.
	 * 
	 * @return preparation commands.
	 */
	public PackageCommand[] getPreparation(){
		return preparation;
	}
		
	/**
	 * Sets uninstallation commands.
	 * 
	 * @param u uninstallation commands.
	 */
	public void setUninstallation(PackageCommand[] u){
		uninstallation = u;
	}	
	/**
	 * Gets uninstallation commands.
	 * 
	 * @return uninstallation commands.
	 */
	public PackageCommand[] getUninstallation(){
		return uninstallation;
	}	
	
	/**
	 * Sets pkg version
	 * @param v new pkg version
	 */
	public void setVersion(String v){
		version = v;
	}	
	/**
	 * Gets pkg version
	 * @return pkg version
	 */
	public String getVersion(){
		return version;
	}
}
