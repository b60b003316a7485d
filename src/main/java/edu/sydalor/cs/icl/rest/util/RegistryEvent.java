/*
 * Records one entry of a package history: a type, a status and a timestamp string. It is written
 * as an "event" DOM element with the type as an attribute and the timestamp and status as child
 * elements. The no-argument and two-argument constructors stamp the current local time, while the
 * three-argument one keeps the given string.
 */
package edu.sydalor.cs.icl.rest.util;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RegistryEvent {
	
	// Instance Variables
	private Date currentTime;
	private String status,
		timestamp;
	private String type;
	/**
	 * Sentinel for a hash not yet computed; hashCode caches the hash of toString on its first
	 * call, so later setters do not change it.
	 */
	private int hash = -1234567890;
	
	// Constructors
	public RegistryEvent() {
		type = "";
		setTimestamp();
		status = "";
	} // end RegistryEvent
	
	public RegistryEvent(String argType, String argStatus) {
		type = argType;
		setTimestamp();
		status = argStatus;
	} // end RegistryEvent
	
	public RegistryEvent(String argType, String argTimestamp, String argStatus) {
		type      = argType;
		timestamp = argTimestamp;
		status    = argStatus;
	} // end RegistryEvent
	
	public Node getDocumentNode(Document targetDoc, String nsPrefix) {
		Element node       = targetDoc.createElement("event");
		Element childNode  = null;
		Node textNode      = null;
		
		if (type != null)
			node.setAttribute("type", type);
		
		if (timestamp != null) {
			childNode = targetDoc.createElementNS(nsPrefix, "timestamp");
			textNode  = targetDoc.createTextNode(timestamp);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements
		
		if (status != null) {
			childNode = targetDoc.createElementNS(nsPrefix, "status");
			textNode  = targetDoc.createTextNode(status);
			childNode.appendChild(textNode);
			node.appendChild(childNode);
		} // end if statements		
		
		return node;
	} // end getDocumentNode
	
	public void setStatus(String status) { this.status = status; }
	
	public String getStatus() { return status; }
	
	public void setTimestamp() { setTimestamp(true); }
	
	public void setTimestamp(boolean current) {
		if (current) {
			final Date now = new Date();
			DateFormat ymd = new SimpleDateFormat("yyyy-MM-dd");
			DateFormat hms = new SimpleDateFormat("HH:mm:ss");
			// Local date and time as yyyy-MM-dd, a literal T, then HH:mm:ss, with no zone or
			// fractions; both parts come from the same Date, so they cannot straddle midnight.
			timestamp = ymd.format(now).toString() + "T" + hms.format(now).toString();
		} else 
			timestamp = "";
		
		return;
	} // end setTimestamp	
	
	public void setTimestamp(String argTimestamp) { timestamp = argTimestamp; }
	
	public String getTimestamp() { return timestamp; }
	
	public void setType(String type) { this.type = type; }
	
	public String getType() { return type; }
	
	public boolean equals(Object obj) {
		RegistryEvent tempEvent;
		if (obj instanceof RegistryEvent) {
			tempEvent = (RegistryEvent) obj;
			// All three fields must match exactly, and the other event's status, type and
			// timestamp must be non-null.
			return tempEvent.getStatus().equals(status) 
			&& tempEvent.getType().equals(type) 
			&& tempEvent.getTimestamp().equals(timestamp);
		} // end if
		else
			return false;
	} // end equals
	
	public int hashCode() {
		if (hash == -1234567890)
			hash = toString().hashCode();
		
		return hash;
	} // end hashCode
	
	public String toString() { return getType() + ": " + getStatus() + "@" + getTimestamp(); }
	
} // end class RegistryEvent

// EOF [RegistryEvent.java]
