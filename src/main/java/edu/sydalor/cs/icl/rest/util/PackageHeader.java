/*
 * Holds the header metadata of a package, namely titles by role, base name, version, text and URI
 * fields, packager, actions, directories, sources, config files, patches, per-application
 * attributes and extra DOM elements, and writes them out as a namespaced "header" element through
 * getDocumentNode. Setters fill the fields: the text setters tidy spacing, and the String URI
 * setters parse their input, print a stack trace on bad syntax and store nothing. Most getters
 * return "" or an empty URI in place of null. Identity comes from toString, which joins base and
 * version, and both equals and compareTo rely on it.
 */
package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageHeader implements Comparable {
	/**
	 * Slot indexes into appAttrs; setAppAttrs(attrs, whichApp) accepts only values from INSTALLER
	 * to MONITOR, that is 0 to 2.
	 */
	public static final int INSTALLER = 0;
	public static final int EXPLORER = 1;
	public static final int MONITOR = 2;
	
	/**
	 * Role under which the main title is stored; setTitle uses it when given a null role.
	 */
	public static String TITLE_KEY = "title";
	public static final String SHORT_TITLE_KEY = "short";
	/**
	 * Role "short_auto", which setTitle fills from the main title; getShortTitle uses it only when
	 * no explicit "short" role is present.
	 */
	public static final String AUTO_SHORT_TITLE_KEY = SHORT_TITLE_KEY + "_auto";
	/**
	 * A main title of this length or longer is cut. For example, a 30-character title becomes its
	 * first 25 characters plus "...", 28 in all, and a title of exactly 25 characters also gets
	 * the "..." because the test is >=.
	 */
	public static int SHORT_TITLE_MAX_LENGTH = 25;
	
	/**
	 * Extra elements appended unchanged at the end of the header. They must belong to the Document
	 * passed to getDocumentNode, because DOM appendChild rejects nodes from another document.
	 */
	protected Collection anyNodes = new ArrayList();
	protected String base;
	protected String dartServer = null;
	protected int dartPort = 0;
	protected String dartProject = null;
	protected String dartTrack = null;
	protected Collection configfiles = null;
	protected String description = null;
	protected String info = null;
	protected URI infouri = null;
	protected String license = null;
	protected URI licenseuri = null;
	/**
	 * Stays null until the first setPackagedir call, so getPackagedir can return null.
	 */
	protected Collection packagedir = null;
	protected String packager = null;
	protected URI packageruri = null;
	protected Collection packagesrc = null;
	protected Collection patch = null;
	protected URI pkgCheckSum = null;
	/**
	 * Maps role to title text. Hashtable rejects null keys and values, so every stored title must
	 * be non-null.
	 */
	protected Hashtable title = new Hashtable();
	protected Collection uri = null;
	protected String version = null;
	protected PackageAction[] actions = null;
	/**
	 * One slot each for INSTALLER, EXPLORER and MONITOR; getDocumentNode skips null slots.
	 */
	protected ApplicationAttributes[] appAttrs = new ApplicationAttributes[3];
	protected boolean forceAccept = false;
	protected boolean forcechecksum = false;
	
	public PackageHeader() {
		// Base, version and description start as "" rather than null, so toString of a fresh
		// header is "" and getDocumentNode writes empty base, version and description elements.
		base = new String();
		packagesrc = new ArrayList();
		patch = new ArrayList();
		uri = new ArrayList();
		configfiles = new ArrayList();
		version = new String();
		description = new String();
	}
	
	/**
	 * Order packages by name and version, in reverse order
	 */
	public int compareTo(Object o) {
		// Reverse order comes from comparing the other string to this one. With "a1" and "b1",
		// "b1".compareTo("a1") is positive, so "a1" sorts after "b1". The comparison works
		// character by character on base plus version.
		return o.toString().compareTo(toString());
	}
	
	/**
	 * Compare two package headers based on the name and version
	 */
	public boolean equals(Object o) {
		// Non-headers are never equal. For headers, equality holds when the base-plus-version
		// strings match, whatever the other fields hold.
		if (o instanceof PackageHeader) {
			PackageHeader other = (PackageHeader) o;
			return (other.toString().equals(toString()));
		}
		return false;
	}
	
	public PackageAction[] getActions() {
		return actions;
	}
	
	/**
	 * @return Returns the anyNode.
	 */
	public ArrayList getAnyNodes() {
		// Returns the live list, not a copy; the cast holds as long as only ArrayList instances
		// are stored.
		return (ArrayList) anyNodes;
	}
	
	/**
	 * @return Returns the appAttrs.
	 */
	public ApplicationAttributes[] getAppAttrs() {
		return appAttrs;
	}
	
	/**
	 * @return Returns the base.
	 */
	public String getDartServer() {
		return dartServer;
	}
	
	public int getDartPort() {
		return dartPort;
	}
	
	public String getDartProject() {
		return dartProject;
	}
	
	public String getDartTrack() {
		return dartTrack;
	}
	
	public String getBase() {
		// Falls back to "" only if setBase(null) was called, since the constructor sets base to
		// "".
		return (base == null) ? "" : base;
	}
	
	/**
	 * @return Returns the configfiles.
	 */
	public ArrayList getConfigfiles() {
		return (ArrayList) configfiles;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return (description == null) ? "" : description;
	}
	
	/**
	 * @return Returns the header element.
	 */
	public Node getDocumentNode(Document parent, String ns) {
		// Children are written in a fixed order: titles, base, version, description, uris, info,
		// infouri, license, licenseuri, checksumuri, packager, actions, packagedir, sources,
		// config files, patches, application attributes and extra nodes. Fields are read directly
		// rather than through the getters, so an unset URI writes no element, while an empty
		// string still writes an empty element.
		Element node = parent.createElementNS(ns, "header");
		if (title != null) {
			// Titles come out in Hashtable enumeration order, not in the order they were set; each
			// role becomes the "role" attribute, which has no namespace.
			Enumeration e = title.keys();
			while (e.hasMoreElements()) {
				String tmp = (String) e.nextElement();
				Element tmpN = parent.createElementNS(ns, "title");
				tmpN.setAttribute("role", tmp);
				tmpN.appendChild(parent.createTextNode((String) title.get(tmp)));
				node.appendChild(tmpN);
			}
		}
		if (base != null) {
			Element tmpN = parent.createElementNS(ns, "base");
			tmpN.appendChild(parent.createTextNode(base));
			node.appendChild(tmpN);
		}
		if (version != null) {
			Element tmpN = parent.createElementNS(ns, "version");
			tmpN.appendChild(parent.createTextNode(version));
			node.appendChild(tmpN);
		}
		if (description != null) {
			Element tmpN = parent.createElementNS(ns, "description");
			tmpN.appendChild(parent.createTextNode(description));
			node.appendChild(tmpN);
		}
		if (uri != null) {
			for (int i = 0; i < uri.size(); i++) {
				Element tmpN = parent.createElementNS(ns, "uri");
				tmpN.appendChild(parent.createTextNode(((URI) ((ArrayList) uri).get(i)).toString()));
				node.appendChild(tmpN);
			}
		}
		if (info != null) {
			Element tmpN = parent.createElementNS(ns, "info");
			tmpN.appendChild(parent.createTextNode(info));
			node.appendChild(tmpN);
		}
		if (infouri != null) {
			Element tmpN = parent.createElementNS(ns, "infouri");
			tmpN.appendChild(parent.createTextNode(infouri.toString()));
			node.appendChild(tmpN);
		}
		if (license != null) {
			Element tmpN = parent.createElementNS(ns, "license");
			tmpN.appendChild(parent.createTextNode(license));
			if (forceAccept) {
				// This attribute is namespaced, unlike "role", and is written only when
				// forceAccept is true.
				tmpN.setAttributeNS(ns, "forceaccept", "true");
			}
			node.appendChild(tmpN);
		}
		if (licenseuri != null) {
			Element tmpN = parent.createElementNS(ns, "licenseuri");
			tmpN.appendChild(parent.createTextNode(licenseuri.toString()));
			if (forceAccept) {
				tmpN.setAttributeNS(ns, "forceaccept", "true");
			}
			node.appendChild(tmpN);
		}
		if (pkgCheckSum != null) {
			Element tmpN = parent.createElementNS(ns, "checksumuri");
			tmpN.appendChild(parent.createTextNode(pkgCheckSum.toString()));
			if (forcechecksum) {
				tmpN.setAttributeNS(ns, "forcechecksum", "true");
			}
			node.appendChild(tmpN);
		}
		// A packager element is written when either the name or the URI is set, and it contains
		// only the children that exist.
		if (packager != null || packageruri != null) {
			Element tmpN = parent.createElementNS(ns, "packager");
			if (packager != null) {
				Element tmpN2 = parent.createElementNS(ns, "name");
				tmpN2.appendChild(parent.createTextNode(packager));
				tmpN.appendChild(tmpN2);
			}
			if (packageruri != null) {
				Element tmpN2 = parent.createElementNS(ns, "uri");
				tmpN2.appendChild(parent.createTextNode(packageruri.toString()));
				tmpN.appendChild(tmpN2);
			}
			node.appendChild(tmpN);
		}
		if (actions != null) {
			Element tmpN = parent.createElementNS(ns, "actions");
			for (int i = 0; i < actions.length; i++) {
				// Each action builds its own element; a null entry in the array would throw here.
				tmpN.appendChild(actions[i].getDocumentNode(parent, ns));
			}
			node.appendChild(tmpN);
		}
		if (packagedir != null) {
			for (int i = 0; i < packagedir.size(); i++) {
				Element tmpN = parent.createElementNS(ns, "packagedir");
				// Entries are cast to String, so setPackagedir is the only way to fill this list.
				tmpN.appendChild(parent.createTextNode((String) ((ArrayList) packagedir).get(i)));
				node.appendChild(tmpN);
			}
		}
		if (packagesrc != null) {
			for (int i = 0; i < packagesrc.size(); i++) {
				node.appendChild(((PackageSrc) ((ArrayList) packagesrc).get(i)).getDocumentNode(parent, ns));
			}
		}
		if (configfiles != null) {
			for (int i = 0; i < configfiles.size(); i++) {
				node.appendChild(((PackageConfigFile) ((ArrayList) configfiles).get(i)).getDocumentNode(parent, ns));
			}
		}
		if (patch != null) {
			for (int i = 0; i < patch.size(); i++) {
				Element tmpN = parent.createElementNS(ns, "patch");
				tmpN.appendChild(parent.createTextNode(((URI) ((ArrayList) patch).get(i)).toString()));
				node.appendChild(tmpN);
			}
		}
		for (int i = 0; i < appAttrs.length; i++) {
			if (appAttrs[i] != null) {
				node.appendChild(appAttrs[i].getDocumentNode(parent, ns));
			}
		}
		// Appended last. DOM appendChild moves a node that already has a parent, so a second call
		// removes these nodes from the header built first.
		Iterator e = anyNodes.iterator();
		while (e.hasNext()) {
			node.appendChild((Node) e.next());
		}
		return node;
	}
	
	public String getInfo() {
		return (info == null) ? "" : info;
	}
	
	/**
	 * @return Returns the infouri.
	 */
	public URI getInfouri() {
		URI tmp = null;
		try {
			// An unset value yields the empty URI; parsing "" succeeds, so the catch is not
			// reached and the method does not return null.
			tmp = (infouri == null) ? new URI("") : infouri;
		} catch (URISyntaxException e) {
			// should never happen
		}
		return tmp;
	}
	
	public String getLicense() {
		return (license == null) ? "" : license;
	}
	
	/**
	 * @return Returns the licenseuri.
	 */
	public URI getLicenseuri() {
		URI tmp = null;
		try {
			tmp = (licenseuri == null) ? new URI("") : licenseuri;
		} catch (URISyntaxException e) {
			// should never happen
		}
		return tmp;
	}
	
	/**
	 * @return Returns the packagedir.
	 */
	public ArrayList getPackagedir() {
		return (ArrayList) packagedir;
	}
	
	public String getPackager() {
		return (packager == null) ? "" : packager;
	}
	
	/**
	 * @return Returns the packageruri.
	 */
	public URI getPackageruri() {
		URI tmp = null;
		try {
			tmp = (packageruri == null) ? new URI("") : packageruri;
		} catch (URISyntaxException e) {
			// should never happen
		}
		return tmp;
	}
	
	/**
	 * @return Returns the packagesrc.
	 */
	public ArrayList getPackagesrc() {
		return (ArrayList) packagesrc;
	}
	
	/**
	 * @return Returns the patch.
	 */
	public ArrayList getPatch() {
		return (ArrayList) patch;
	}
	
	/**
	 * @return Returns the pkgCheckSum.
	 */
	public URI getPkgCheckSum() {
		URI tmp = null;
		try {
			tmp = (pkgCheckSum == null) ? new URI("") : pkgCheckSum;
		} catch (URISyntaxException e) {
			// should never happen
		}
		return tmp;
	}
	
	public String getShortTitle() {
		String tmp = "";
		// An explicit short title takes precedence over the automatic one; "" is returned when
		// neither is set.
		if (title.containsKey(SHORT_TITLE_KEY)) {
			tmp = (String) title.get(SHORT_TITLE_KEY);
		} else if (title.containsKey(AUTO_SHORT_TITLE_KEY)) {
			tmp = (String) title.get(AUTO_SHORT_TITLE_KEY);
		}
		return tmp;
	}
	
	public String getTitle() {
		String tmp = (String) title.get(TITLE_KEY);
		return (tmp == null) ? "" : tmp;
	}
	
	public Hashtable getTitles() {
		return title;
	}
	
	/**
	 * @return Returns the uri.
	 */
	public ArrayList getUri() {
		// When no URIs are stored, a new list holding a single empty URI is returned without
		// touching the field, so callers always get at least one element.
		ArrayList tmp = (ArrayList) uri;
		if (uri == null || uri.size() == 0) {
			tmp = new ArrayList();
			try {
				tmp.add(new URI(""));
			} catch (URISyntaxException e) {
				e.printStackTrace(System.err);
			}
		}
		return tmp;
	}
	
	/**
	 * @return Returns the version.
	 */
	public String getVersion() {
		return (version == null) ? "" : version;
	}
	
	public boolean hasInfo() {
		// True when either the text or the URI is non-empty; the getters turn null into "" before
		// the comparison.
		return !getInfo().equals("") || !getInfouri().toString().equals("");
	}
	
	public boolean hasLicense() {
		return !getLicense().equals("") || !getLicenseuri().toString().equals("");
	}
	
	/**
	 * @return Returns the forceAccept.
	 */
	public boolean isForceLicenceAccept() {
		return forceAccept;
	}
	
	/**
	 * @return Returns the forcechecksum.
	 */
	public boolean isForcechecksum() {
		return forcechecksum;
	}
	
	public void setActions(PackageAction[] actions) {
		this.actions = actions;
	}
	
	/**
	 * @param anyNodes The anyNode to set.
	 */
	public void setAnyNodes(ArrayList anyNodes) {
		this.anyNodes = anyNodes;
	}
	
	public void setAnyNodes(Element anyNode) {
		anyNodes.add(anyNode);
	}
	
	public void setAppAttrs(ApplicationAttributes[] appAttrs) {
		this.appAttrs = appAttrs;
	}
	
	public void setAppAttrs(ApplicationAttributes appAttrs, int whichApp) {
		// An index outside 0 to 2 is silently ignored. The write goes into whatever array is
		// current, including one given to setAppAttrs(array).
		if (whichApp >= PackageHeader.INSTALLER && whichApp <= PackageHeader.MONITOR) {
			this.appAttrs[whichApp] = appAttrs;
		}
	}
	
	/**
	 * @param base The base to set.
	 */
	public void setBase(String base) {
		this.base = base;
	}
	
	/**
	 * @param configfiles The configfiles to set.
	 */
	public void setConfigfiles(ArrayList configfiles) {
		this.configfiles = configfiles;
	}
	
	/**
	 * @param elFile The config file to add.
	 */
	public void setConfigfiles(PackageConfigFile elFile) {
		if (configfiles == null) {
			configfiles = new ArrayList();
		}
		configfiles.add(elFile);
	}
	
	public void setDescription(String description) {
		// Splits on single spaces, trims each piece, drops empty pieces and rejoins them with one
		// space, adding a second space after a word ending in "." unless it is the last piece. For
		// example, "Hello.  World" splits into "Hello.", "" and "World", giving "Hello.  World"
		// with two spaces. A null argument throws because split is called on it.
		this.description = "";
		String[] strings = description.split(" ");
		for (int i = 0; i < strings.length; i++) {
			strings[i] = strings[i].trim().replaceAll(" ", "");
			if (!strings[i].equals("")) {
				this.description += strings[i] + ((i < strings.length - 1) ? " " : "");
				// correction for ends of sentences
				if (strings[i].endsWith(".") && i < strings.length - 1) {
					this.description += " ";
				}
			}
		}
		
	}
	
	/**
	 * @param forceAccept The forceAccept to set.
	 */
	public void setForceLicenceAccept(boolean forceAccept) {
		this.forceAccept = forceAccept;
	}
	
	/**
	 * @param forcechecksum The forcechecksum to set.
	 */
	public void setForcechecksum(boolean forcechecksum) {
		this.forcechecksum = forcechecksum;
	}
	
	public void setInfo(String info) {
		// Applies the same spacing rules as setDescription, including two spaces after a
		// sentence-ending word.
		this.info = "";
		String[] strings = info.split(" ");
		for (int i = 0; i < strings.length; i++) {
			strings[i] = strings[i].trim().replaceAll(" ", "");
			if (!strings[i].equals("")) {
				this.info += strings[i] + ((i < strings.length - 1) ? " " : "");
				// correction for ends of sentences
				if (strings[i].endsWith(".") && i < strings.length - 1) {
					this.info += " ";
				}
			}
		}
	}
	
	/**
	 * @param infouri The infouri to set.
	 */
	public void setInfouri(URI infouri) {
		this.infouri = infouri;
	}
	
	public void setInfouri(String infouri) {
		try {
			// On a syntax error the stack trace goes to System.err and the previous value is kept.
			this.infouri = new URI(infouri);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	public void setLicense(String license) {
		// Applies the same spacing rules as setDescription; the result is what hasLicense tests.
		this.license = "";
		String[] strings = license.split(" ");
		for (int i = 0; i < strings.length; i++) {
			strings[i] = strings[i].trim().replaceAll(" ", "");
			if (!strings[i].equals("")) {
				this.license += strings[i] + ((i < strings.length - 1) ? " " : "");
				// correction for ends of sentences
				if (strings[i].endsWith(".") && i < strings.length - 1) {
					this.license += " ";
				}
			}
		}
	}
	
	/**
	 * @param licenseuri The licenseuri to set.
	 */
	public void setLicenseuri(URI licenseuri) {
		this.licenseuri = licenseuri;
	}
	
	public void setLicenseuri(String licenseuri) {
		try {
			this.licenseuri = new URI(licenseuri);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * @param packagedir The packagedir to add.
	 */
	public void setPackagedir(String packagedir) {
		// Adds to the list rather than replacing it; duplicate directories are kept.
		if (this.packagedir == null) {
			this.packagedir = new ArrayList();
		}
		this.packagedir.add(packagedir);
	}
	
	public void setPackager(String packager) {
		this.packager = packager;
	}
	
	/**
	 * @param packageruri The packageruri to set.
	 */
	public void setPackageruri(URI packageruri) {
		this.packageruri = packageruri;
	}
	
	public void setPackageruri(String packageruri) {
		try {
			this.packageruri = new URI(packageruri);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * @param packagesrc The packagesrc to add.
	 */
	public void setPackagesrc(PackageSrc packagesrc) {
		if (this.packagesrc == null) {
			this.packagesrc = new ArrayList();
		}
		// An entry equal to one already held is skipped, so source entries stay unique while
		// patches and uris may repeat.
		if (!this.packagesrc.contains(packagesrc)) {
			this.packagesrc.add(packagesrc);
		}
	}
	
	/**
	 * @param patch The patch to add.
	 */
	public void setPatch(URI patch) {
		if (this.patch == null) {
			this.patch = new ArrayList();
		}
		this.patch.add(patch);
	}
	
	public void setPatch(String patch) {
		// The list is created before parsing, so a bad string still leaves an empty list instead
		// of null.
		if (this.patch == null) {
			this.patch = new ArrayList();
		}
		try {
			this.patch.add(new URI(patch));
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * @param pkgCheckSum The pkgCheckSum to set.
	 */
	public void setPkgCheckSum(URI pkgCheckSum) {
		this.pkgCheckSum = pkgCheckSum;
	}
	
	public void setPkgCheckSum(String pkgCheckSum) {
		try {
			this.pkgCheckSum = new URI(pkgCheckSum);
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	public void setTitle(String title, String role) {
		// A null role stores the text as the main title.
		if (role == null) {
			role = TITLE_KEY;
		}
		this.title.put(role, title);
		// Setting the main title always rebuilds the automatic short title, while an explicit
		// "short" entry stays as it is. For example, a 10-character title is copied unchanged, and
		// a 40-character one becomes its first 25 characters plus "...".
		if (role.equals(TITLE_KEY)) {
			if (this.title.containsKey(AUTO_SHORT_TITLE_KEY)) {
				this.title.remove(AUTO_SHORT_TITLE_KEY);
			}
			if (title.length() >= SHORT_TITLE_MAX_LENGTH) {
				this.title.put(AUTO_SHORT_TITLE_KEY, title.substring(0, SHORT_TITLE_MAX_LENGTH) + "...");
			} else {
				this.title.put(AUTO_SHORT_TITLE_KEY, title);
			}
		}
	}
	
	/**
	 * @param uri The uri to add.
	 */
	public void setUri(URI uri) {
		if (this.uri == null) {
			this.uri = new ArrayList();
		}
		this.uri.add(uri);
	}
	
	public void setUri(String uri) {
		if (this.uri == null) {
			this.uri = new ArrayList();
		}
		try {
			this.uri.add(new URI(uri));
		} catch (URISyntaxException e) {
			e.printStackTrace(System.err);
		}
	}
	
	/**
	 * @param version The version to set.
	 */
	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * Use the name and version to uniquely identify packages
	 */
	public String toString() {
		// There is no separator, so base "foo" with version "1.2" gives "foo1.2". Because raw
		// fields are used, setBase(null) makes this read "null1.2".
		return base + version;
	}
}
