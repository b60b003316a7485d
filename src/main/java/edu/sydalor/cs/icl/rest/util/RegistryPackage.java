/*
 * Represents one package installed at a location: its name and version, a table from group type to
 * group name, and a history Vector of RegistryEvent entries. getDocumentNode writes a "package"
 * element with name, version, one group element per table entry and a history element built from
 * each event's own element. Equality rests on name and version and also accepts a PackageHeader,
 * which lets Registry.getPackageHeader find a header from a package.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistryPackage {
	
	// Instance Variables
	private Hashtable groups;
	private String name, version;
	private Vector history;	    // Of RegistryEvent Objects
	/**
	 * Sentinel for a hash not yet computed; hashCode caches the hash of toString on its first
	 * call, so a later setName or setVersion leaves it unchanged.
	 */
	private int hash = -1234567890;
	
	// Constructors
	public RegistryPackage() {
		name    = "";
		version = "";
		groups  = new Hashtable();
		history = new Vector();
	} // end RegistryPackage
	
	public RegistryPackage(String name_, String version_) { this(name_, version_, null); }
	
	public RegistryPackage(String name_, String version_, Location loc_) {
		name    = name_;
		version = version_;
		groups  = new Hashtable();
		if (loc_ != null) {
			// Copies each of the Location's groups keyed by type, keeping only the group's name; a
			// Location with no groups leaves the table empty.
			Enumeration grps = loc_.getGroups().keys();
			while (grps.hasMoreElements()) {
				String type = (String) grps.nextElement();
				addGroup(type, loc_.getGroups().get(type).getName());
			} // end while grps
		} // end if null
		history = new Vector();
	} // end RegistryPackage
	
	public Node getDocumentNode(Document targetDoc, String nsPrefix) {
		Element node       = targetDoc.createElement("package");
		Element childNode  = null;
		Node textNode      = null;
		
		if (name != null) {
			childNode = targetDoc.createElement("name");
			textNode  = targetDoc.createTextNode(name);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements
		
		if (version != null) {
			childNode = targetDoc.createElement("version");
			textNode  = targetDoc.createTextNode(version);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements		
		
		if (groups != null) {
			// Groups come out in Hashtable enumeration order, which need not match the order they
			// were added.
			Enumeration grps_ = groups.keys();
			while (grps_.hasMoreElements()) {
				String type   = (String) grps_.nextElement();
				childNode     = targetDoc.createElement("group");
				childNode.setAttribute("type", type);
				textNode      = targetDoc.createTextNode((String) groups.get(type));				
				childNode.appendChild(textNode);
				node.appendChild(childNode);
			} // end while grs loop
		} // end if		
		
		if (history != null) {
			childNode = targetDoc.createElementNS(nsPrefix, "history");
			for (int i = 0; i < history.size(); i++) {
				textNode = ((RegistryEvent) history.get(i)).getDocumentNode(targetDoc, nsPrefix);
				childNode.appendChild(textNode);
			} // end for i
			node.appendChild(childNode);
		} // end if		
		
		return node;
	} // end getDocumentNode
	
	public void setGroups(Hashtable groups) { this.groups = groups; }
	
	public Hashtable getGroups() { return groups; }
	
	public void setHistory(Vector history) { this.history = history; }
	
	public Vector getHistory() { return history; }
	
	public void setName(String name) { this.name = name; }
	
	public String getName() { return name; }
	
	public void setVersion(String version) { this.version = version; }
	
	public String getVersion() { return version; }
	
	public void addEvent(RegistryEvent event_) { history.add(event_); }
	
	public void addGroup(String type, String group) {
		if (groups == null)
			groups = new Hashtable();
		
		if (groups.containsKey(type))
			groups.remove(type);
		
		// Replaces any group already held for the type; Hashtable rejects a null type or group
		// with a NullPointerException.
		groups.put(type, group);		
		
		return;
	} // end addGroup	
	
	public boolean equals(Object obj) { 
		if (obj instanceof RegistryPackage) {         // Comparison between Packages
			RegistryPackage regPkg = (RegistryPackage) obj;
			
			// The other object's getters must return non-null, and a PackageHeader matches when
			// its base equals name and its version equals version.
			return regPkg.getName().equals(name) && regPkg.getVersion().equals(version); 
		} else {                                      // Comparison between Package and PackageHeader Objects
			if (obj instanceof PackageHeader) {
				PackageHeader pkgHeader = (PackageHeader) obj;
				return pkgHeader.getBase().equals(name) && pkgHeader.getVersion().equals(version);
			} // end if
			else                                       // Other Types Are Not Equal
				return false;
		} // end else pkgHeader		
	} // end equals
	
	public int hashCode() {
		if (hash == -1234567890)
			hash = toString().hashCode();
		
		return hash;
	} // end hashCode
	
	public void remGroup(String type) { groups.remove(type); }
	
	/**
	 * Name and version are joined with no separator, so ("ab","c") and ("a","bc") give the same
	 * string and hash, though equals tells them apart.
	 */
	public String toString() { return name + version; }
	
	
} // end class RegistryPackage
