/*
 * Holds one package setting (name, type, default, current value, boolean true/false strings and an
 * optional choice list) and renders it three ways. As a DOM "sub" element, its non-null fields
 * become attributes. As display text it comes from toString, and as name=text from toExternalForm.
 * setValue screens values against fixed choice lists, and equals and hashCode rest on those
 * strings.
 */
package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class PackageSub implements Cloneable {
	
	// Instance Variables
	protected String defaultValue	 = null;
	protected String description	 = null;
	protected String falsevalue		 = null;
	protected String format			 = null;
	protected String name            = null;
	protected String truevalue		 = null;
	protected String type            = null;
	protected String value			 = null;
	protected String[] choices       = {""};
	protected boolean choiceEditable = false;
	/**
	 * Sentinel for a hash not yet computed; hashCode caches the hash of toExternalForm on its
	 * first call, so setters run afterwards leave it unchanged.
	 */
	private int hash                 = -1234567890;
	
	// Constructors
	public PackageSub() {
		defaultValue = "";
	} // end PackageSub
	
	// Instance Methods
	public void setChoiceEditable(boolean choiceEditable) {
		this.choiceEditable = choiceEditable;
	} // end setChoiceEditable
	
	public boolean isChoiceEditable() { return choiceEditable; }
	
	public void setChoices(String[] choices) { this.choices = choices; }
	
	public String[] getChoices() { return choices; }
	
	public void setDefaultValue(String defaultValue) { this.defaultValue = defaultValue; }
	
	public String getDefaultValue() { return defaultValue; }
	
	public void setDescription(String description) { this.description = description; }
	
	public String getDescription() { return description; }
	
	public Node getDocumentNode(Document targetDoc, String nsPrefix) {
		Element node = targetDoc.createElementNS(nsPrefix, "sub");
		
		if (name != null)             node.setAttributeNS(nsPrefix, "name", name);
		if (description != null)      node.setAttributeNS(nsPrefix, "description", description);
		if (format != null)			  node.setAttributeNS(nsPrefix, "format", format);
		if (defaultValue != null)     node.setAttributeNS(nsPrefix, "default", defaultValue);
		if (type != null)      		  node.setAttributeNS(nsPrefix, "type", type);
		if (truevalue != null)        node.setAttributeNS(nsPrefix, "truevalue", truevalue);
		if (falsevalue != null)		  node.setAttributeNS(nsPrefix, "falsevalue", falsevalue);
		// Choices are written only for type "choice", matched ignoring case, and joined by commas:
		// {"a","b","c"} gives choices="a,b,c" with no trailing comma; customChoice appears only
		// when the list is editable.
		if (type != null && type.equalsIgnoreCase("choice") && choices != null && choices.length > 0) {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < choices.length; i++)
				sb.append(choices[i] + (i < choices.length - 1 ? "," : ""));
			node.setAttributeNS(nsPrefix, "choices", sb.toString());
			if (choiceEditable)
				node.setAttributeNS(nsPrefix, "customChoice", "true");
		} // end if
		
		return node;
	} // end getDocumentNode
	
	public void setFalsevalue(String falsevalue) { this.falsevalue = falsevalue; }
	
	public String getFalsevalue() { return falsevalue; }
	
	public void setFormat(String format) { this.format = format; }
	
	public String getFormat() { return format; }
	
	public void setName(String name) { this.name = name; }
	
	public String getName() { return name; }
	
	public void setTruevalue(String truevalue) { this.truevalue = truevalue; }
	
	public String getTruevalue() { return truevalue; }
	
	/**
	 * type must be non-null here. A boolean type sets description to "false" only when no
	 * description was set, so an existing one is kept.
	 */
	public void setType(String type) { 
		this.type = type; 
		if (type.equalsIgnoreCase("boolean") && description == null)
			description = "false";
	} // end setType
	
	public String getType() { return type; }
	
	public void setValue(String value) {
		// For type "choice" in exact case with a fixed list, only a value equal to an entry is
		// stored: with {"a","b"}, setValue("c") returns and keeps the old value. Every other case
		// stores the value as given.
		if ("choice".equals(type) && (!choiceEditable) && (choices != null)) {
			for (int i = 0; i < choices.length; i++)
				if (choices[i].equals(value)) {
					this.value = value;
					return;
				} // end if
		} else
			this.value = value;
	} // end setValue
	
	public String getValue() { return value; }
	
	public Object clone() throws CloneNotSupportedException {
		// choiceEditable and type are set before setValue so the copy runs the same choice check,
		// and setType follows setDescription so the copied description is kept. The choices array
		// is shared, not copied, and the copy starts with an uncomputed hash.
		PackageSub cln = new PackageSub();
		
		if (name != null)			 cln.setName(name);
		if (description != null)	 cln.setDescription(description);
		if (defaultValue != null)	 cln.setDefaultValue(defaultValue);
		if (type != null)			 cln.setType(type);
		if (truevalue != null)		 cln.setTruevalue(truevalue);
		if (falsevalue != null)		 cln.setFalsevalue(falsevalue);
		if (choices != null)		 cln.setChoices(choices);
		cln.setChoiceEditable(choiceEditable);
		if (format != null)			 cln.setFormat(new String(format));
		if (value != null)			 cln.setValue(new String(value));
		
		return cln;
	} // end clone
	
	public boolean equals(Object obj) {
		if (obj instanceof PackageSub) {
			PackageSub pSub = (PackageSub) obj;
			// Equal when names match and toString gives the same text; the other object's name
			// must be non-null.
			return pSub.getName().equals(name) && pSub.toString().equals(toString()); 
		} // end if
		else
			return false;		
	} // end equals	
	
	public int hashCode() {
		if (hash == -1234567890)
			hash = toExternalForm().hashCode();
		
		return hash;
	} // end hashCode
	
	public String toExternalForm() { return name + "=" + toString(); }
	
	public String toString() {
		String retVal = "";
		
		if (type != null && (type.equals("text") || type.equals("string") || type.equals("choice") || type.equals("boolean"))) {
			if (type.equals("boolean"))
				retVal = (defaultValue.equals("true") ? truevalue : falsevalue);
			if (!type.equals("boolean")) {
				// Both branches reduce to value if set, else defaultValue if set, else the empty
				// string; a null type or one outside these four also gives the empty string.
				if (getValue() != null)
					retVal = (value != null ? value : defaultValue);
				else 
					if (getDefaultValue() != null)
						retVal = (value != null ? value : defaultValue);
			} // end if
		} // end if
		
		return retVal;
	} // end toString
	
} // end class PackageSub
