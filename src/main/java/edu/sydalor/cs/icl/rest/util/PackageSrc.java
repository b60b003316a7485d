package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.net.URISyntaxException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container class for package source information.
 *
 */
public class PackageSrc{
	protected String filter = null;
	protected String mode = null;
	protected URI uri = null;
	protected URI includepath = null;
	protected boolean dir = false; 
	
	/**
	 * Defines wether this PackageSrc is a directory.
	 * 
	 * @param dir if false, this PackageSrc must be considered a file, if true a directory
	 */	
	public void setDir(boolean dir){
		this.dir = dir;
	}
	
	/**
	 * Returns if this PackageSrc is a directory or a file.
	 * 
	 * @return if false, this PackageSrc must be considered a file, if true a directory
	 */
	public boolean getDir(){
		return dir;
	}

	/**
	 * Returns a Node including all information of this PackageSrc
	 * Document node to represent a package source.
	 * 
	 * @param d used for node creation.
	 * @param ns namespace for resulting node.
	 */
	public Node getDocumentNode(Document d, String ns){
		// The uri becomes the element's text, and filter and mode become attributes. dir and
		// includepath are not written. Any unset field is left out.
		Element retVal = d.createElementNS(ns,"packagesrc");
		
		if(uri != null){
			retVal.appendChild(d.createTextNode(uri.toString()));
		}
		if(filter != null){
			retVal.setAttributeNS(ns,"filter", filter);
		}
		if(mode != null){
			retVal.setAttributeNS(ns,"mode", mode);
		}
		
		return retVal;
	}	
	/**
	 * Sets filter.
	 * 
	 * @param f filter
	 */
	public void setFilter(String f){
		filter = f;
	}	
	
	/**
	 * Gets filter
	 * 
	 * @return filter
	 */
	public String getFilter(){
		return filter;
	}	
	
	/**
	 * Sets mode
	 * 
	 * @param m mode
	 */
	public void setMode(String m){
		mode = m;
	}	
	
	/**
	 * Gets mode
	 * 
	 * @return mode
	 */
	public String getMode(){
		return mode;
	}	
	
	/**
	 * Sets uri
	 * 
	 * @param u uri
	 */
	public void setUri(URI u){
		uri = u;
	}	
	
	/**
	 * Sets uri
	 * 
	 * @param u uri string representation
	 */
	public void setUri(String u){
		// A malformed string leaves the previous uri in place and only prints the error, so the
		// caller cannot tell that the call failed.
		try{
			uri = new URI(u);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	
	/**
	 * Gets uri
	 * 
	 * @return uri
	 */
	public URI getUri(){
		return uri;
	}
	
	/**
	 * Sets the path the file is included from when the package is made
	 * 
	 * @param p includepath string representation
	 */
	public void setIncludepath(String p){
		// Same failure rule as setUri(String): a malformed path keeps the previous includepath.
		try{
			includepath = new URI(p);
		}
		catch(URISyntaxException e){
			e.printStackTrace(System.err);	
		}
	}	
	
	/**
	 * Gets includepath
	 * 
	 * @return includepath
	 */
	public URI getIncludepath(){
		return includepath;
	}
	
	/**
	 * 
	 * @param obj object to compare
	 * @return true if obj is a PackageSrc with equal toString() and equal filter.
	 */
	public boolean equals(Object obj){
		boolean retVal = false;
		if(obj instanceof PackageSrc){
			PackageSrc other = (PackageSrc) obj;
			// Only the uri's string form and the filter are compared. mode, dir and includepath
			// are not, so sources that differ only in mode are equal.
			return other.toString().equals(this.toString())
					&& (other.getFilter() == null ? this.filter == null : other.getFilter().equals(this.filter)); 
		}
		return retVal;
	}
	/**
	 * Returns a simple object information
	 * @return the uri string, or "" if no uri is set
	 */
	public String toString(){
		String retVal = "";
		if(uri!=null){
			retVal = uri.toString();
		}
		return retVal;
	}	
}
