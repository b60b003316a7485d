package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Contains meta-data about a package.  
 *
 */
public class PackageHeader implements Comparable{
	/** Identifier indicating installer's configuration */
	public static final int INSTALLER = 0;
	/** Identifier indicating explorer's configuration */
	public static final int EXPLORER = 1;
	/** Identifier indicating monitor's configuration */
	public static final int MONITOR = 2;
	protected String base;
	protected String description = null;
	protected String info = null;
	protected String license = null;
	protected String packager = null;
	protected String title;
	protected String version = null;
	protected URI infouri = null;
	protected URI licenseuri = null;
	protected URI packageruri = null;
	protected URI pkgCheckSum = null;
	protected Vector anyNodes = new Vector();
	protected Vector configfiles = null;
	protected Vector packagedir = null;
	protected Vector packagesrc = null;
	protected Vector patch = null;
	protected Vector uri = null;
	protected PackageAction[] actions = null;
	/**
	 * Holds one slot per configuration constant, so INSTALLER, EXPLORER and MONITOR (0 to 2) must
	 * stay within its length.
	 */
	protected ApplicationAttributes[] appAttrs = new ApplicationAttributes[3];
	protected boolean forceLicenceAccept = false;
	protected boolean forcechecksum = false;
	
	/**
	 * Constructs a new PackageHeader
	 */
	public PackageHeader(){
		// Base starts empty, so a base element is always written unless setBase(null) is called.
		// packagedir stays null until the first setPackagedir call.
		base = new String();
		packagesrc = new Vector();
		patch = new Vector();
		uri = new Vector();
		configfiles = new Vector();
	}	
	
	/**
	 * Sets package actions.
	 * 
	 * @param actions PackageAction[] of new package actions.
	 */
	public void setActions(PackageAction[] actions){
		this.actions = actions;
	}	
	/**
	 * Gets package actions.
	 * 
	 * @return PackageAction[] of package actions.
	 */
	public PackageAction[] getActions(){
		return actions;
	}	
	
	/**
	 * Sets arbitrary xml nodes
	 * @param nodes Vector of nodes.
	 */
	public void setAnyNodes(Vector nodes){
		anyNodes = nodes;
	}	
	
	/**
	 * Sets an arbitrary xml node.
	 * @param e The node to set.
	 */
	public void setAnyNodes(Element e){
		// Appends to the current vector, unlike setAnyNodes(Vector), which replaces it; after
		// setAnyNodes(null) this throws NullPointerException.
		anyNodes.add(e);
	}	
	
	/**
	 * Gets arbitrary xml nodes.
	 * @return Vector of nodes.
	 */
	public Vector getAnyNodes(){
		return anyNodes;
	}

	/**
	 * Sets Application Attributes for this package.	 
	 * 
	 * @param appAttrs ApplicationAttributes[] for this package.
	 */
	public void setAppAttrs(ApplicationAttributes[] appAttrs){
		this.appAttrs = appAttrs;
	}	
	
	/**
	 * Sets Application Attributes for this package installation
	 * mode.
	 *
	 * @param appAttrs ApplicationAttributes.
	 * @param mode Configuration index (INSTALLER, EXPLORER or MONITOR);
	 * 		other values are ignored.
	 */
	public void setAppAttrs(ApplicationAttributes appAttrs, int mode){
		// Indexes whatever array is current, so a shorter array passed to setAppAttrs(array) makes
		// a valid mode throw ArrayIndexOutOfBoundsException.
		if(mode>=INSTALLER && mode<=MONITOR)
			this.appAttrs[mode] = appAttrs;
	}	
	/**
	 * Gets Application attributes for this package.	 
	 * 
	 * @return ApplicationAttributes[]
	 */
	public ApplicationAttributes[] getAppAttrs(){
		return appAttrs;
	}	

	/**
	 * Set new Configuration files.
	 * 
	 * @param configfiles Vector of new configuration files.
	 */
	public void setConfigfiles(Vector configfiles){
		this.configfiles = configfiles;
	}	
	
	/**
	 * Sets a new Configuration files.
	 * 
	 * @param cfgfile PackageConfigFile to set.
	 */
	public void setConfigfiles(PackageConfigFile cfgfile){
		if(this.configfiles==null)
			this.configfiles = new Vector();
		this.configfiles.add(cfgfile);
	}	
	
	/**
	 * Gets Configuration Files.

	 * @return Vector of Configuration Files.
	 */
	public Vector getConfigfiles(){
		return configfiles;
	}	
	
	/**
	 * Sets package description.
	 * 
	 * @param d Description of package to set
	 */
	public void setDescription(String d){
		// Collapses runs of spaces. The text is split on single spaces and empty pieces are
		// dropped. Each kept word gets one following space unless it is the last piece, and a word
		// ending in "." gets a second space. Example: "Fast.   tool" splits into "Fast.", "", "",
		// "tool" and becomes "Fast.  tool". Only the ends of each piece are trimmed, so a tab or
		// newline inside a word stays. A null argument throws NullPointerException.
		description = "";
		String[] d_lines = d.split(" ");
		String temp;
		for(int i=0; i<d_lines.length; i++){
			temp = d_lines[i].trim().replaceAll(" ", "");
			
			if(!temp.equals("")){
				description += temp + ((i<d_lines.length -1)?" ":"");
				if(temp.endsWith(".") && i<d_lines.length -1 ){
					description+=(" ");
				}
			}
		}	
		
	}	
	
	/**
	 * Gets package description.
	 * 
	 * @return Description of package
	 */
	public String getDescription(){
		return description;
	}	
	/**
	 * Returns a builded Document Node of the PackageHeader object.
	 * 
	 * @param d Document to use when creating the node.
	 * @param ns Namespace to qualify the header in.		
	 */
	public Node getDocumentNode(Document d, String ns){
		// The order of these blocks fixes the order of child elements in the output. Null fields
		// are skipped, but null collections or null array entries are not checked past the outer
		// test.
		Element retVal = d.createElementNS(ns,"header");
		
		if(title != null){
			Element titleNode = d.createElementNS(ns,"title");
			titleNode.appendChild(d.createTextNode(title));
			retVal.appendChild(titleNode);
		}
		if(base != null){
			Element baseNode = d.createElementNS(ns,"base");
			baseNode.appendChild(d.createTextNode(base));
			retVal.appendChild(baseNode);
		}
		if(version != null){
			Element versionNode = d.createElementNS(ns,"version");
			versionNode.appendChild(d.createTextNode(version));
			retVal.appendChild(versionNode);
		}
		if(description != null){
			Element descriptionNode = d.createElementNS(ns,"description");
			descriptionNode.appendChild(d.createTextNode(description));
			retVal.appendChild(descriptionNode);
		}
		if(uri != null){
			for(int i=0;i<uri.size();i++)
			{
				Element uriNode = d.createElementNS(ns,"uri");
				uriNode.appendChild(d.createTextNode(((URI)uri.get(i)).toString()));
				retVal.appendChild(uriNode);
			}
		}
		if(info != null){
			Element infoNode = d.createElementNS(ns,"info");
			infoNode.appendChild(d.createTextNode(info));
			retVal.appendChild(infoNode);
		}
		if(infouri != null){
			Element infouriNode = d.createElementNS(ns,"infouri");
			infouriNode.appendChild(d.createTextNode(infouri.toString()));
			retVal.appendChild(infouriNode);
		}
		if(license != null){
			Element licenseNode = d.createElementNS(ns,"license");
			licenseNode.appendChild(d.createTextNode(license));
			// The same flag marks both license and licenseuri, and the attribute appears only when
			// the flag is true.
			if(forceLicenceAccept == true)
				licenseNode.setAttributeNS(ns,"forceLicenceAccept", "true");
			retVal.appendChild(licenseNode);
		}
		if(licenseuri != null){
			Element licenseuriNode = d.createElementNS(ns,"licenseuri");
			licenseuriNode.appendChild(d.createTextNode(licenseuri.toString()));
			if(forceLicenceAccept == true)
				licenseuriNode.setAttributeNS(ns,"forceLicenceAccept", "true");
			retVal.appendChild(licenseuriNode);					
		}
		if(pkgCheckSum != null){
			Element pkgCheckSumNode = d.createElementNS(ns,"checksumuri");
			pkgCheckSumNode.appendChild(d.createTextNode(pkgCheckSum.toString()));
			if(forcechecksum == true)
				pkgCheckSumNode.setAttributeNS(ns,"forcechecksum", "true");
			retVal.appendChild(pkgCheckSumNode);					
		}
		// One packager element is written if either the name or the URI is set, holding only the
		// children that are set.
		if(packager != null || packageruri != null){
			Element packagerNode = d.createElementNS(ns,"packager");
			if(packager != null){
				Element packagerNameNode = d.createElementNS(ns,"name");
				packagerNameNode.appendChild(d.createTextNode(packager));
				packagerNode.appendChild(packagerNameNode); 
			}
			if(packageruri != null){
				Element packagerUriNode = d.createElementNS(ns,"uri");
				packagerUriNode.appendChild(d.createTextNode(packageruri.toString()));
				packagerNode.appendChild(packagerUriNode);				
			}
			retVal.appendChild(packagerNode);
		}
		
		if(actions != null){
			Element actionsNode = d.createElementNS(ns,"actions");
			for(int i=0;i<actions.length;i++){
				actionsNode.appendChild(actions[i].getDocumentNode(d,ns));
			}
			retVal.appendChild(actionsNode);
		}
		
		if(packagedir != null){
			Element packagedirNode;
			for(int i=0; i<packagedir.size();i++){
				packagedirNode = d.createElementNS(ns, "packagedir");
				packagedirNode.appendChild(d.createTextNode((String) packagedir.get(i)));
				retVal.appendChild(packagedirNode);
			}
		}
		
		if(packagesrc != null){
			for(int i=0; i<packagesrc.size();i++){
				// Entries must be of the cast types (PackageSrc here, PackageConfigFile and URI
				// below, String for packagedir), or ClassCastException is thrown. The Vector
				// setters and getters allow other contents.
				retVal.appendChild(((PackageSrc)packagesrc.get(i)).getDocumentNode(d,ns));
			}
		}
		
		if(configfiles != null){
			for(int i=0; i<configfiles.size();i++){
				retVal.appendChild(((PackageConfigFile)configfiles.get(i)).getDocumentNode(d,ns));
			}
		}
		
		if(patch != null){
			for(int i=0;i<patch.size();i++){
				Element patchNode = d.createElementNS(ns,"patch");
				patchNode.appendChild(d.createTextNode(((URI)patch.get(i)).toString()));
				retVal.appendChild(patchNode);				
			}
		}
		
		// Walks the whole array, which setAppAttrs(array) may have replaced. A null array throws
		// here, and output follows index order INSTALLER, EXPLORER, MONITOR.
		for(int mode=0;mode<appAttrs.length; mode++){
			if(appAttrs[mode]!=null){
				retVal.appendChild(appAttrs[mode].getDocumentNode(d,ns));
			}
		}
		// Nodes are appended as given. Under DOM rules they must belong to document d, and
		// appending moves each node out of any previous parent.
		Enumeration enumeration = anyNodes.elements();
		
		while(enumeration.hasMoreElements()){
			retVal.appendChild((Node)enumeration.nextElement());
		}	
		return retVal;
	}	
	
	/**
	 * Set if licence accept must be forced.
	 * 
	 * @param forceLicenceAccept True for forcing, false otherwise. 
	 */
	public void setForceLicenceAccept(boolean forceLicenceAccept){
		this.forceLicenceAccept = forceLicenceAccept;
	}	
	
	/**
	 * Gets if licence accept must be forced.
	 * 
	 * @return True for forcing, false otherwise.
	 */
	public boolean isForceLicenceAccept(){
		return forceLicenceAccept;
	}	
	
	/**
	 * Sets if check sum must be forced or not
	 * 
	 * @param forcechecksum Boolean value of forcechecksum
	 */
	public void setForcechecksum(boolean forcechecksum) {
		this.forcechecksum = forcechecksum;
	}
	
	/**
	 * Gets value of force check sum
	 * 
	 * @return forcechecksum
	 */
	public boolean isForcechecksum() {
		return forcechecksum;
	}	

	/**
	 * Sets info value.
	 * 
	 * @param i Info value to set.
	 */
	public void setInfo(String i){
		// Uses the same space normalization as setDescription; any previous info is replaced.
		info = "";
		String[] i_lines = i.split(" ");
		String temp;
		for(int j=0;j<i_lines.length; j++){
			temp = i_lines[j].trim().replaceAll(" ", "");
			
			if(!temp.equals("")){
				info += temp + ((j<i_lines.length -1)?" ":"");
				if(temp.endsWith(".") && j<i_lines.length -1 ){
					info+=(" ");
				}
			}
		}	
	}	
	
	/**
	 * Gets Info for this package.
	 * 
	 * @return Info for this package.
	 */
	public String getInfo(){
		return info;
	}	
	
	/**
	 * Sets info URI to set.
	 * 
	 * @param u URI of pkg info
	 */
	public void setInfouri(URI u){
		infouri = u;
	}	
	
	/**
	 * Sets info URI to set.
	 * 
	 * @param u URI of pkg info
	 */
	public void setInfouri(String u){
		try{
			// On a parse failure the stack trace is printed and the previous URI is kept, so
			// callers get no signal.
			infouri = new URI(u);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	
	/**
	 * Gets pkg info URI.
	 * 
	 * @return pkg info URI
	 */
	public URI getInfouri(){
		return infouri;
	}	

	/**
	 * Sets pkg license.
	 * 
	 * @param l pkg license.
	 */
	public void setLicense(String l){
		// Uses the same space normalization as setDescription; any previous license text is
		// replaced.
		license = "";
		String[] l_lines = l.split(" ");
		String temp;
		for(int i=0;i<l_lines.length; i++){
			temp = l_lines[i].trim().replaceAll(" ", "");
			
			if(!temp.equals("")){
				license += temp + ((i<l_lines.length -1)?" ":"");
				if(temp.endsWith(".") && i<l_lines.length -1 ){
					license+=(" ");
				}
			}
		}	
	
	}	
	
	/**
	 * Gets pkg license.
	 * 
	 * @return pkg license.
	 */
	public String getLicense(){
		return license;
	}	

	/**
	 * Sets license URI.
	 * 
	 * @param l license URI
	 */
	public void setLicenseuri(URI l){
		licenseuri = l;
	}
	
	/**
	 * Sets license URI.
	 * 
	 * @param l license URI
	 */
	public void setLicenseuri(String l){
		try{
			licenseuri = new URI(l);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}
	/**
	 * Gets license URI.
	 * 
	 * @return license URI
	 */
	public URI getLicenseuri(){
		return licenseuri;
	}	

	/**
	 * Sets pkg base
	 * 
	 * @param b pkg base id
	 */
	public void setBase(String b){
		base = b;
	}	
	/**
	 * Gets pkg base
	 * 
	 * @return pkg base id
	 */
	public String getBase(){
		return base;
	}	
	/**
	 * Sets Packagedir
	 * 
	 * @param p new PackageDir
	 */
	public void setPackagedir(String p){
		if(this.packagedir==null)
			this.packagedir = new Vector();
		this.packagedir.add(p);
	}	
	
	/**
	 * Gets PackageDir URIs
	 * 
	 * @return Vector of PackageDir URIs
	 */
	public Vector getPackagedir(){
		return this.packagedir;
	}	

	/**
	 * Sets pkg packager	
	 * 
	 * @param p pkg packager
	 */
	public void setPackager(String p){
		packager = p;
	}	

	/**
	 * Gets pkg packager	
	 * 
	 * @return pkg packager
	 */
	public String getPackager(){
		return packager;
	}	
	/**
	 * Sets pkg packager uri
	 * 
	 * @param p new pkg packager uri
	 */
	public void setPackageruri(URI p){
		packageruri = p;
	}
	
	/**
	 * Sets pkg packager uri
	 * 
	 * @param p new pkg packager uri
	 */
	public void setPackageruri(String p){
		try{
			packageruri = new URI(p);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}
	/**
	 * Gets pkg packager uri
	 * 
	 * @return pkg packager uri
	 */
	public URI getPackageruri(){
		return packageruri;
	}	

	/**
	 * Sets PackageSrc
	 * 
	 * @param p new PackageSrc
	 */
	public void setPackagesrc(PackageSrc p){
		if(this.packagesrc==null)
			this.packagesrc = new Vector();
		this.packagesrc.add(p);
	}	
	
	/**
	 * Gets PackageSrc URIs
	 * 
	 * @return Vector of PackageSrc URIs
	 */
	public Vector getPackagesrc(){
		return packagesrc;
	}	

	/**
	 * Sets patch URI
	 * 
	 * @param p new patch URI
	 */
	public void setPatch(URI p){
		if(this.patch==null)
			this.patch = new Vector();
		patch.add(p);
	}
	
	/**
	 * Sets patch URI
	 * 
	 * @param s new patch URI string representation
	 */
	public void setPatch(String s){
		// As with setUri(String), a bad string adds nothing but the vector still exists afterward.
		if(this.patch==null)
			this.patch = new Vector();
		try{
			patch.add(new URI(s));
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	/**
	 * Gets patch URI
	 * 
	 * @return Vector of patch URIs
	 */
	public Vector getPatch(){
		return patch;
	}	

	/**
	 * Sets pkgCheckSum URI
	 * 
	 * @param pCheckSum new pkgCheckSum URI
	 */
	public void setPkgCheckSum(URI pCheckSum){
		pkgCheckSum = pCheckSum;
	}	
	
	public void setPkgCheckSum(String s){
		try{
			pkgCheckSum = new URI(s);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	
	/**
	 * Gets pkgCheckSum URI
	 * 
	 * @return pkgCheckSum URI
	 */
	public URI getPkgCheckSum(){
		return pkgCheckSum;
	}	

	/**
	 * Sets pkg title	
	 * 
	 * @param t pkg title
	 */
	public void setTitle(String t){
		title = t;
	}	
	
	/**
	 * Gets pkg title
	 * 
	 * @return pkg title
	 */
	public String getTitle(){
		return title;
	}	
	
	/**
	 * Sets URI
	 * 
	 * @param u new URI
	 */
	public void setUri(URI u){
		if(uri==null)
			uri = new Vector();
		uri.add(u);
	}
	
	/**
	 * Sets URI
	 * 
	 * @param u new URI string.
	 */
	public void setUri(String u){
		// The vector is created before parsing, so a bad string leaves an empty, non-null vector.
		if(uri==null)
			uri = new Vector();
		try{
			uri.add(new URI(u));
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	
	/**
	 * Gets URIs
	 * 
	 * @return Vector of URIs
	 */
	public Vector getUri(){
		return uri;
	}	

	/**
	 * Sets pkg version
	 * 
	 * @param v new pkg version
	 */
	public void setVersion(String v){
		version = v;
	}	
	/**
	 * Gets pkg version
	 * 
	 * @return pkg version
	 */
	public String getVersion(){
		return version;
	}	
	
	/**
	 * Compares PackageHeader objects by comparing 
	 * their toString() method results.
	 * 
	 * @return int result as returned by String.compareTo()
	 * @param obj Object to compare
	 */
	public int compareTo(Object obj) {
		// The operands are reversed, so sorting gives descending order of base+version. A null
		// argument throws NullPointerException, and any object is compared through its toString().
		return obj.toString().compareTo(this.toString());
	}
	/**
	 * Compares PackageHeader objects by comparing 
	 * their toString() method results.
	 * 
	 * @return true if Strings do match, false if not
	 * @param obj Object to compare
	 */
	public boolean equals(Object obj) {
		boolean retVal = false;
		if(obj instanceof PackageHeader){
			// Two headers match whenever their base+version strings match; every other field is
			// ignored.
			retVal = (((PackageHeader)obj).toString().equals(toString()));
		}
		
		return retVal;
	}
	
	/**
	 * Returns package short name and version
	 * 
	 * @return package short name and version
	 */
	public String toString(){
		// Identity for equals and compareTo is this plain concatenation. An unset version appends
		// "null", and base "a1" with version "2" gives the same key as base "a" with version "12".
		return base+version;
	}
}
