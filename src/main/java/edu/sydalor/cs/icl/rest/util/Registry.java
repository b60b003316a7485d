/*
 * Keeps the registry's in-memory state (key strings, a known-hosts value, ssh and sftp program
 * paths, registry locations and package headers) and writes it as a whole "registry" DOM document.
 * The add methods keep each list free of duplicates as judged by the element equals methods. The
 * lookups return the stored instance that equals a probe. getDocumentNode walks keys, known hosts,
 * sorted locations and sorted headers, handing each location and header to its own
 * getDocumentNode.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Registry {
	
	// Instance Variables
	private String knownhosts;
	private String sshLocation, sftpLocation;                                                   // external ssh and sftp programs
	/**
	 * keys starts empty here, while locations and packageHeaders are created in the constructor;
	 * setLocations and setPackageHeaders swap in the caller's Vector, which is then shared rather
	 * than copied.
	 */
	private Vector keys = new Vector(), locations,                                                // vectors of keys and locations    
		packageHeaders;                                                                           // vector of package headers
	
	// Constructors
	public Registry() {
		knownhosts     = null;
		locations      = new Vector();
		packageHeaders = new Vector();
	} // end Registry
	
	// Instance Methods
	public Node getDocumentNode(Document targetDoc, String nsPrefix) {
		Element node              = targetDoc.createElementNS(nsPrefix, "registry");
		Element keysNode          = null,
				knownHostsNode    = null,
				locationsNode     = null, 
				packageHeaderNode = null; 
		Node childNode            = null;
		Node textNode             = null;		
		
		// The registry element becomes the document element, so targetDoc must not already have
		// one; DOM rejects a second root.
		targetDoc.appendChild(node);
		node.setAttribute("xmlns", "http://icl.cs.sydalor.edu/ReST/Registry");
		node.setAttribute("xmlns:pack", "http://icl.cs.sydalor.edu/ReST/Package");
		node.setAttribute("xmlns:xs", "http://www.w3.org/2001/XMLSchema-instance");
		node.setAttribute("xs:schemaLocation", 
				          "http://icl.cs.sydalor.edu/ReST/Registry\n" + 
				          "                             http://icl.cs.sydalor.edu/rest/restregistry.xsd \n" +
				          "                             http://icl.cs.sydalor.edu/ReST/Package \n" +
				          "                             http://icl.cs.sydalor.edu/rest/restpackage.xsd");
		
		// keys and knownhosts go inside environment, while locations and packageheaders become
		// direct children of registry.
		childNode = targetDoc.createElementNS(nsPrefix, "environment");
		node.appendChild(childNode);
		
		if (keys != null) {
			keysNode = targetDoc.createElement("keys");
			for (int i = 0; i < keys.size(); i++){
				Node keyNode = targetDoc.createElementNS(nsPrefix, "key");
				textNode  = targetDoc.createTextNode((String) keys.get(i));
				keyNode.appendChild(textNode);
				keysNode.appendChild(keyNode);
			} // end for i
			childNode.appendChild(keysNode);
		} // end if
		
		if (knownhosts != null) {
			knownHostsNode = targetDoc.createElementNS(nsPrefix, "knownhosts");
			textNode       = targetDoc.createTextNode(knownhosts);
			knownHostsNode.appendChild(textNode);
			childNode.appendChild(knownHostsNode);
		} // end if
		
		if (locations != null) {
			locationsNode = targetDoc.createElement("locations");
			// Locations are written in the order ReSTDocumentParser.sort returns, not the order
			// they were added.
			Object[] locArray = ReSTDocumentParser.sort(locations);
			for (int i = 0; i < locArray.length; i++){
				childNode = ((RegistryLocation) locArray[i]).getDocumentNode(targetDoc, nsPrefix);
				locationsNode.appendChild(childNode);
			} // end for i
			node.appendChild(locationsNode);			
		} // end if
		
		if (packageHeaders != null) {
			packageHeaderNode = targetDoc.createElementNS(nsPrefix, "packageheaders");
			Object[] packageArray = ReSTDocumentParser.sort(packageHeaders);
			for (int i = 0; i < packageArray.length; i++){
				// Package headers always use the "pack" prefix, whatever nsPrefix was passed,
				// matching the xmlns:pack declaration on the root.
				childNode = ((PackageHeader) packageArray[i]).getDocumentNode(targetDoc, "pack");
				packageHeaderNode.appendChild(childNode);
			} // end for i
			node.appendChild(packageHeaderNode);
		} // end if					
		
		return node;
	} // end getDocumentNode
	
	/**
	 * Copies the collection, so later changes to the argument do not reach the registry; any
	 * duplicates it holds are kept.
	 */
	public void setKeys(Collection keys) {
		this.keys = new Vector(keys);
	} // end setKeys
	
	public Vector getKeys() {
		return keys;
	} // end getKeys
	
	public void setKnownhosts(String knownhosts) {
		this.knownhosts = knownhosts;
	} // end setKnownHosts
	
	public void setSshLocation(String sshLocation) {
		this.sshLocation = sshLocation;
	} // end setSshLocation
	
	public String getSshLocation() {
		return sshLocation;
	} // end getSshLocation
	
	public void setSftpLocation(String sftpLocation) {
		this.sftpLocation = sftpLocation;
	} // end setSftpLocation
	
	public String getSftpLocation() {
		return sftpLocation;
	} // end getSftpLocation
	
	public String getKnownhosts() {
		return knownhosts;
	} // end getKnownHosts
	
	/**
	 * Returns the stored instance equal to the probe, judged by RegistryLocation.equals on
	 * user@host:port ignoring case, or null when none matches.
	 */
	public RegistryLocation getLocation(RegistryLocation location) {
		RegistryLocation currLoc_ = null;
		int index                 = locations.indexOf(location);
		
		if (index >= 0)
			currLoc_ = (RegistryLocation) locations.get(index);
		
		return currLoc_;
	} // end getLocation		
	
	public RegistryLocation getLocation(String location) {
		RegistryLocation retLoc_ = null;
		
		for (int i = 0; i < locations.size(); i++) {
			// Matches the toString form ignoring case, so "admin@node1:22" finds a location built
			// as ("ADMIN", "node1", 22).
			if (locations.get(i).toString().equalsIgnoreCase(location)) {
				retLoc_ = (RegistryLocation) locations.get(i);
				break;
			} // end if
		} // end for
		
		return retLoc_;
	} // end getLocation		
	
	public void setLocations(Vector locations) {
		this.locations = locations;
	} // end setLocations
	
	public Vector getLocations() {
		return locations;
	} // end getLocations
	
	public PackageHeader getPackageHeader(RegistryPackage pkg) {
		Object currPkg               = null;
		PackageHeader currPkgHeader_ = null;
		Enumeration pkgElements      = packageHeaders.elements();
		
		while (pkgElements.hasMoreElements()) {
			currPkg = pkgElements.nextElement();
			// pkg.equals is called on the probe, and RegistryPackage.equals accepts a
			// PackageHeader whose base and version match, so the first such header is returned, or
			// null.
			if (pkg.equals(currPkg)) {
				currPkgHeader_ = (PackageHeader) currPkg;
				break;
			}
		}			
		
		return (currPkgHeader_);
	} // end getPackageHeader		
	
	public void setPackageHeaders(Vector packageHeaders) {
		this.packageHeaders = packageHeaders;
	} // end setPackageHeaders
	
	public Vector getPackageHeaders() {
		return packageHeaders;
	} // end getPackageHeaders
	
	public void addKey(String key) {
		if (! keys.contains(key))
			keys.add(key);
	} // end addKey
	
	public RegistryLocation addLocation(RegistryLocation l_) {
		// An equal location is removed first, so the new instance replaces the old one and moves
		// to the end of the list.
		if (locations.contains(l_))
			locations.remove(l_);
		
		locations.add(l_);
		return l_;
	} // end addLocation		
	
	public void addPackageHeader(PackageHeader pkgHeader_) {
		// Duplicates are judged by PackageHeader.equals, and the header added first is the one
		// kept.
		if (! packageHeaders.contains(pkgHeader_))
			packageHeaders.add(pkgHeader_);
	} // end addPackageHeader		
	
	public void remKey(String key) {
		// Removes only the first equal key; addKey never stores two, but setKeys may.
		keys.remove(key);
	} // end remKey
	
} // end class Registry
