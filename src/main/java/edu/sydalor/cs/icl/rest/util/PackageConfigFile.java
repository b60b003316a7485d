/*
 * Describes a configuration file by a package-side URI, a remote URI, an optional include path and
 * a list of named PackageSub substitutions. setSub keeps names unique by replacing any earlier
 * entry with the same name and drops the cached name-to-substitution table, which getSubHash
 * rebuilds on demand. clone and getDocumentNode both walk the substitution list, the latter
 * writing a "configfile" element with one child per substitution.
 */
package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageConfigFile implements Cloneable {
    protected String description= "";
    protected URI packagefile= null;
    protected URI remotefile= null;
    /**
     * Always an ArrayList in shown code; getSub, getSubHash and hashCode cast it to one.
     */
    protected Collection sub;

    private URI includepath= null;

    /**
     * Lazily built lookup by substitution name; reset to null by setSub so the next getSubHash
     * sees the current list.
     */
    private Hashtable subHash= null;
    private int hash= -1234567890;

    public PackageConfigFile() {
        this.sub= new ArrayList();
    }
    /**
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        PackageConfigFile tmpPCF= new PackageConfigFile();
        if (this.description != null)  tmpPCF.setDescription(this.description);
        // The URI references are shared with the copy; the include path is not copied.
        if (this.remotefile != null)   tmpPCF.setRemotefile(this.remotefile);
        if (this.packagefile != null)  tmpPCF.setPackagefile(this.packagefile);
        if (this.sub != null) {
            for (Iterator e= this.sub.iterator(); e.hasNext();) {
                // Going through setSub means substitutions with the same name collapse to the last
                // one in the copy.
                tmpPCF.setSub((PackageSub) ((PackageSub) e.next()).clone());
            }
        }
        return tmpPCF;
    }

    public boolean equals(Object o) {
        boolean rvalue= false;
        if (o instanceof PackageConfigFile) {
            PackageConfigFile l= (PackageConfigFile) o;
            // Compares the substitution lists in order and both URIs, null-safely; description and
            // include path are ignored.
            rvalue= (sub == null ? l.getSub() == null : sub.equals(l.getSub()))
                    && (packagefile == null ? l.getPackagefile() == null : packagefile.equals(l.getPackagefile()))
                    && (remotefile == null ? l.getRemotefile() == null : remotefile.equals(l.getRemotefile()));
        }
        return rvalue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Returns a Document Node object representing this object.
     */
    public Node getDocumentNode(Document parent, String ns) {
        Element node= parent.createElementNS(ns, "configfile");
        if (sub != null) {
            for (Iterator e= sub.iterator(); e.hasNext();) {
                node.appendChild(((PackageSub) e.next()).getDocumentNode(parent,
                        ns));
            }
        }
        // A null URI is written as an empty attribute rather than left out.
        node.setAttributeNS(ns, "packagefile",
                (packagefile != null) ? packagefile.toString() : "");
        node.setAttributeNS(ns, "remotefile",
                (remotefile != null) ? remotefile.toString() : "");
        if (description != null) {
            node.setAttributeNS(ns, "description", this.description);
        }
        return node;
    }

    public URI getIncludepath() {
        return includepath;
    }

    public URI getPackagefile() {
        return packagefile;
    }

    public URI getRemotefile() {
        return remotefile;
    }
    
    /**
     * Return a list of substitutions defined for this configuration file. There
     * may be none, in which case the list would be empty.
     * 
     * @return a list of substitutions.
     */
    public ArrayList getSub() {
        return (ArrayList) sub;
    }

    /**
     * Returns a Hashtable of all defined substitutions, where the keys are 
     * the substitution names and the values are PackageSub's.
     * 
     * @return A hashtable of substitutions defined.
     */
    public Hashtable getSubHash() {
        if (this.subHash == null) {
            this.subHash= new Hashtable();
            // Later entries with a duplicate name would overwrite earlier ones, but setSub already
            // keeps names unique.
            for (int i= 0; i < sub.size(); i++) {
                PackageSub pks= (PackageSub) ((ArrayList) sub).get(i);
                subHash.put(pks.getName(), pks);
            }
        }
        return this.subHash;
    }
    public int hashCode() {
        if (hash == -1234567890) {
            hash= 0;
            if (packagefile != null) hash= packagefile.hashCode();            
            if (remotefile != null) hash+= remotefile.hashCode();            
            // Substitution hashes alternate in sign from index 0, so the same entries in another
            // order give a different hash; the result is cached once computed.
            for (int i= 0; i < sub.size(); i++) {
                PackageSub pks= (PackageSub) ((ArrayList) sub).get(i);
                hash+= pks.hashCode() * ((i % 2 == 0)?-1:1);                
            }
        }
        return hash;
    }

    public void setDescription(String description) {
        this.description= description;
    }

    public void setIncludepath(URI includepath) {
        this.includepath= includepath;
    }
    /**
     * If the string is not a valid URI, the stack trace goes to stderr and the previous value
     * stays; the packagefile and remotefile string setters behave the same way.
     */
    public void setIncludepath(String includepath) {
        try {
            this.includepath= new URI(includepath);
        } catch (URISyntaxException use) {
            use.printStackTrace(System.err);
        }
    }

    public void setPackagefile(URI packagefile) {
        this.packagefile= packagefile;
    }

    public void setPackagefile(String packagefile) {
        try {
            this.packagefile= new URI(packagefile);
        } catch (URISyntaxException use) {
            use.printStackTrace(System.err);
        }
    }

    public void setRemotefile(URI remotefile) {
        this.remotefile= remotefile;
    }

    public void setRemotefile(String remotefile) {
        try {
            this.remotefile= new URI(remotefile);
        } catch (URISyntaxException use) {
            use.printStackTrace(System.err);
        }
    }
    public void setSub(PackageSub sub) {
        String name= sub.getName();
        for (Iterator e= this.sub.iterator(); e.hasNext();) {
            PackageSub ps= (PackageSub) e.next();
            // A substitution with a null name never replaces anything, so several unnamed entries
            // can coexist.
            if (name != null && name.equals(ps.getName())) e.remove();
        }
        this.sub.add(sub);
        this.subHash= null;
    }

}
