/*
 * Describes a configuration file of the package: a package-side URI, a remote URI, a description
 * and an ordered list of PackageSub entries. setSub keeps at most one entry per non-null name.
 * getSubHash offers lookup by name. getDocumentNode writes a "configfile" element with one child
 * per sub and an attribute for each set field. clone rebuilds the copy through setSub, and equals
 * and hashCode use the URIs and subs but not the description.
 */
package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** 
 * An RSI PackageConfigFile definition class. Contains properties associated with a RSI PackageConfigFile object, 
 * which represents a configuration file that exists as part of the software itself. 
 *
 */
public class PackageConfigFile implements Cloneable {

	protected String description = null;
	protected URI packagefile = null;
	protected URI remotefile = null;
	/**
	 * Created empty by the constructor. It holds PackageSub objects, and callers change the same
	 * Vector through getSub.
	 */
	protected Vector sub;
	private int hash = -1234567890;

	public PackageConfigFile() {
		sub = new Vector();
	} // end constructor

	public void setDescription(String i) {
		description = i;
	} // end setDescription()

	public String getDescription() {
		return description;
	} // end getDescription()

	public Node getDocumentNode(Document document, String ns) {
		Element configfile = document.createElementNS(ns, "configfile");
		
		if (sub != null) {
			Enumeration subs = sub.elements();
			
			while (subs.hasMoreElements()) {
				configfile.appendChild(((PackageSub)subs.nextElement()).getDocumentNode(document, ns));
			}
		}
		
		if (packagefile != null)
			configfile.setAttributeNS(ns, "packagefile", packagefile.toString());

		if (remotefile != null)
			configfile.setAttributeNS(ns, "remotefile", remotefile.toString());
		
		if (description != null)
			configfile.setAttributeNS(ns, "description", description);
		
		return configfile;
	} // end getDocumentNode()

	public void setPackagefile(URI i) {
		packagefile = i;
	} // end setPackagefile()

	/**
	 * If the text is not valid URI syntax, the stack trace is printed and the previous packagefile
	 * stays in place.
	 */
	public void setPackagefile(String i) {
		try {	
			packagefile = new URI(i);
		} 
		catch (URISyntaxException ex) {
			ex.printStackTrace(System.err);
		}
	} // end setPackagefile()

	public URI getPackagefile() {
		return packagefile;
	} // end getPackagefile() 

	public void setRemotefile(URI i) {
		remotefile = i;
	} // end setRemotefile()

	public void setRemotefile(String i) {
		try {
			remotefile = new URI(i);
		}
		catch (URISyntaxException ex) {
			ex.printStackTrace(System.err);
		}
	} // end setRemotefile()

	public URI getRemotefile() {
		return remotefile;
	} // end getRemotefile()

	public void setSub(PackageSub i) {
		// Walks from the end so that removing index j does not shift any entry still to be
		// checked. A sub with a null name removes nothing and is just appended.
		for (int j = sub.size() - 1; j >= 0; j--) {
			if (i.getName() != null && i.getName().equals(((PackageSub)sub.get(j)).getName())) {
				sub.remove(j);
			}
		}

		sub.add(i);
	} // end setSub()

	public Vector getSub() {
		return sub;
	} // end getSub()

	public Hashtable getSubHash() {
		// Later subs with the same name overwrite earlier ones in the table. A null name makes
		// Hashtable.put throw NullPointerException.
		Hashtable subh = new Hashtable();

		for (int i=0; i<sub.size(); i++) {
			PackageSub po = (PackageSub)sub.get(i);
			subh.put(po.getName(), po);
		}

		return subh;
	} // end getSubHash()

	public Object clone() throws CloneNotSupportedException {
		PackageConfigFile copy = new PackageConfigFile();

		if (description != null)
			copy.setDescription(description);
	
		if (remotefile != null)
			copy.setRemotefile(remotefile);
		
		if (packagefile != null)
			copy.setPackagefile(packagefile);
	
		if (sub != null) {
			Enumeration subs = sub.elements();

			while (subs.hasMoreElements()) {
				// Each sub is cloned and added through setSub, so name duplicates in the source
				// collapse to the last one.
				copy.setSub((PackageSub)((PackageSub)subs.nextElement()).clone());
			}
		}

		return copy;
	} // end clone()

	public boolean equals(Object o) {
		boolean compare = false;

		if (o instanceof PackageConfigFile) {
			PackageConfigFile tmp = (PackageConfigFile)o;

			// Sub lists must be equal in order and content according to Vector.equals, and both
			// URIs must match. description is not compared.
			compare = (sub == null ? tmp.getSub() == null : sub.equals(tmp.getSub()))
				&& (packagefile == null ? tmp.getPackagefile() == null : packagefile.equals(tmp.getPackagefile()))
				&& (remotefile == null ? tmp.getRemotefile() == null : remotefile.equals(tmp.getRemotefile()));
		}

		return compare;
	} // end equals()

	public int hashCode() {
		int pcfhash = hash;

		// The hash is computed once and cached in hash. Later changes to the URIs or subs do not
		// change it.
		if (pcfhash == -1234567890) {
			pcfhash = 0;
	
			if (packagefile != null) {
				pcfhash = packagefile.hashCode();
			}

			if (remotefile != null) {
				pcfhash += remotefile.hashCode();
			}
	
			for (int i=0; i<sub.size(); i++) {
				PackageSub tmp = (PackageSub)sub.get(i);
				// Signs alternate by position, starting negative. For example, subs with hashes 5
				// and 3 add -5 + 3 = -2, so the order of the subs affects the result.
				pcfhash += tmp.hashCode() * ((i % 2 == 0) ? -1 : 1);
			}

			hash = pcfhash;
		}

		return pcfhash;
	} // end hashCode()

} // end PackageConfigFile
