/*
 * Describes one remote account (user, host and port) with the packages registered there. It is
 * written as a "location" DOM element holding user, host, port and a packages list built from each
 * RegistryPackage's own element. Identity is the string user@host:port: equals compares it
 * ignoring case, hashCode caches its hash and compareTo orders by it. addPackage keeps equal
 * packages out of the list and records the held instance in lastRegiPkg.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistryLocation implements Comparable {
	
	// Instance Variables
	private RegistryPackage lastRegiPkg;
	private String host,
		user;
	private Vector packages;
	private int hash = -1234567890,
		port;
	
	// Constructors
	public RegistryLocation() { this("", "", 0); }
	
	public RegistryLocation(Location loc_, PackageHeader pkg_) {
		// Takes the user name, the location string as host, and the port from the Location, then
		// registers one package built from the header's base and version and the Location's
		// groups.
		this(loc_.getUserName(), loc_.getLocation(), loc_.getPort());
		addPackage(new RegistryPackage(pkg_.getBase(), pkg_.getVersion(), loc_));
	} // end RegistryLocation
	
	public RegistryLocation(String argUser, String argHost, int argPort) {
		user     = argUser;
		host     = argHost;
		port     = argPort;
		packages = new Vector();
	} // end RegistryLocation
	
	// Instance Methods
	public Node getDocumentNode(Document targetDoc, String nsPrefix) {
		Element node       = targetDoc.createElementNS(nsPrefix, "location");
		Element childNode  = null;
		Node textNode      = null;
		
		if (user != null) {
			childNode = targetDoc.createElementNS(nsPrefix, "user");
			textNode  = targetDoc.createTextNode(user);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements
		
		if (host != null) {
			childNode = targetDoc.createElementNS(nsPrefix, "host");
			textNode  = targetDoc.createTextNode(host);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements		
		
		// The port is always written, including the 0 set by the no-argument constructor.
		childNode = targetDoc.createElementNS(nsPrefix, "port");
		textNode  = targetDoc.createTextNode(String.valueOf(port));
		childNode.appendChild(textNode);
		node.appendChild(childNode);
		
		if (packages != null) {
			childNode          = targetDoc.createElementNS(nsPrefix, "packages");
			Enumeration pkgs_  = packages.elements();
			
			while (pkgs_.hasMoreElements()) {
				RegistryPackage pkg = (RegistryPackage) pkgs_.nextElement();
				textNode            = pkg.getDocumentNode(targetDoc, nsPrefix);
				childNode.appendChild(textNode);
			} // end while loop	
			
			node.appendChild(childNode);
		} // end if		
		
		return node;
	} // end getDocumentNode
	
	public void setHost(String h) { host = h; }
	
	public String getHost() { return host; }
	
	public RegistryPackage getLastRegistryPackage() {
		return lastRegiPkg;
	} // end getLastRegistryPackage	
	
	public void setPackages(Vector p) { packages = p; }
	
	public Vector getPackages() { return packages; }
	
	public void setPort(int argPort) { port = argPort; }
	
	public int getPort() { return port; }
	
	public void setUser(String argUser) { user = argUser; }
	
	public String getUser() { return user; }
	
	public void addPackage (RegistryPackage pkg_) {
		// When a package with the same name and version is already held, the list keeps the old
		// one and lastRegiPkg points to it rather than to the argument, so events added through
		// getLastRegistryPackage land on the listed instance.
		if (! packages.contains(pkg_)){
			packages.add(pkg_);
		} // end if	
		// a package added again is the one held already
		lastRegiPkg = (RegistryPackage) packages.get(packages.indexOf(pkg_));
	} // end addPackage
	
	public int compareTo(Object obj) {
		final String ME = toString();
		final String OBJ = obj.toString();
		
		// The comparison is reversed, giving descending string order: comparing "a@h:1" with
		// "b@h:1" returns a positive number, so "b@h:1" sorts first. Unlike equals, it is
		// case-sensitive.
		return OBJ.compareTo(ME);
	} // end compareTo
	
	public boolean equals(Object obj) {
		if (obj instanceof RegistryLocation) {
			RegistryLocation regLoc = (RegistryLocation) obj;
			return regLoc.toString().equalsIgnoreCase(toString());
		} // endif regLoc
		return false;
	} // end equals
	
	public int hashCode() {
		if (hash == -1234567890)
			hash = toString().hashCode();
		
		return hash;
	} // end hashCode
	
	public String toString() { return user + "@" + host + ":" + port; }	
	
} // end class RegistryLocation
