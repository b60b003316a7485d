package edu.sydalor.cs.icl.rest.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Container class for PackageOptions
 *
 */
public class PackageOption implements Cloneable, Comparable{
	/**
	 * The counter is shared by all instances, giving "option0", "option1", ... in creation order.
	 * clone() also takes a number before its id is overwritten.
	 */
	private static int idNumber = 0;
	protected String defaultValue = null;
	protected String description = null;
	protected String falsevalue = null;
	protected String id = null;
	protected String name = null;
	protected String truevalue = null;
	protected String type = null;
	protected String value = null;
	/**
	 * Index 0 always holds an empty choice. getDocumentNode skips it, and setValue always accepts
	 * "".
	 */
	protected String[] choices = {""};
	protected String[] depends = null;
	protected boolean choiceEditable = false;
	protected boolean enabled = false;
	/**Flag identifying wether a default enabled value has already been set */
	private boolean defaultSet = false;
	/**Contains the original enabled setup state */
	private boolean defaultEnabled = false;
	//cached hash code of toString()
	private int hash = -1234567890;
	/**
	 * Constructs a new empty PackageOption.
	 */
	public PackageOption(){
		String temp = "";
		
		falsevalue = temp;
		defaultValue = temp;
		id = "option"+(idNumber++);
	}
	/**
	 * Defines whether values not listed as choices
	 * for a choice type option are accepted.
	 * 
	 * @param b if false, values set must be one
	 * of the choices values, if true all values
	 * are valid for setting.
	 */
	public void setChoiceEditable(boolean b){
		choiceEditable = b;
	}	
	
	/**
	 * Returns if the list of choices implicates 
	 * what values can be set for a choice type option.
	 * 	
	 * @return if false, values set must be one
	 * of the choices values, if true all values
	 * are valid for setting.
	 */
	public boolean isChoiceEditable(){
		return choiceEditable;
	}
	
	/**
	 * Sets Choices this option has.
	 * 
	 * @param c String[] of choices.
	 */
	public void setChoices(String[] c){
		// {"a","b"} is stored as {"","a","b"}.
		choices = new String[c.length+1];
		choices[0]="";
		System.arraycopy(c,0,choices,1,c.length);
	}	

	/**
	 * Returns thhe choices for this option
	 * 
	 * @return String[] of choices 
	 */
	public String[] getChoices(){
		return choices;
	}
	
	/**
	 * Sets Default value for this option.
	 * 
	 * @param d Default value
	 */
	public void setDefaultValue(String d){
		defaultValue = d;
	}	
	
	/**
	 * Returns Default value of this option.
	 * 
	 * @return Default value
	 */
	public String getDefaultValue(){
		return defaultValue;
	}	
	
	/**
	 * Sets all ids of options this option depends on.
	 * 
	 * @param d String[] of ids of options this option depends on.
	 */
	public void setDepends(String[] d){
		depends = d;
	}	
	
	/**
	 * Returns all ids of options this option depends on.
	 * 
	 * @return String[] of ids of options this option depends on.
	 */
	public String[] getDepends(){
		return depends;
	}
	
	/**
	 * Sets description of this option.
	 * 
	 * @param d String of description of this option.
	 */
	public void setDescription(String d){
		description = d;
	}	
	
	/**
	 * Returns description of this option.
	 * 
	 * @return description
	 */
	public String getDescription(){
		return description;
	}	
	
	/**
	 * Returns a default Document Node representation for this object.
	 *
	 * @param d Document to use for node creation.
	 * @param ns namespace to qualify element in.
	 */
	public Node getDocumentNode(Document d, String ns){
		Element retVal = d.createElementNS(ns,"option");
		
		if(name != null){
			retVal.setAttributeNS(ns,"name", name);
		}
		if(type!=null){
			retVal.setAttributeNS(ns,"type", type);
		}
		if(truevalue != null){
			retVal.setAttributeNS(ns,"truevalue", truevalue);
		}
			
		
		if(falsevalue!=null){
			retVal.setAttributeNS(ns,"falsevalue", falsevalue);
		}
		
		//choices are only written for type choice, skipping the leading empty entry
		if( type != null){
			if( type.equalsIgnoreCase("choice")){
				if(choices!= null && choices.length >0){
					StringBuffer sb = new StringBuffer();				
					// Starts at 1 to leave out the leading empty choice. {"","a","b"} is written
					// as "a,b".
					for(int i = 1; i<choices.length; i++){
						sb.append(choices[i]+ ((i<choices.length -1)?",":""));
					}
					retVal.setAttributeNS(ns,"choices", sb.toString());	
					if(choiceEditable){
						retVal.setAttributeNS(ns,"customChoice", "true");	
					}
				}
			}
		}
		
		if(defaultValue != null)
			retVal.setAttributeNS(ns,"default", defaultValue);
		
		if(id!= null)
			retVal.setAttributeNS(ns,"id", id);
		
		if(depends != null){
			StringBuffer sb = new StringBuffer();	
			for (int i = 0; i < depends.length; i++) {
				sb.append(depends[i]+((i<depends.length-1)? ",":""));
			}
			retVal.setAttributeNS(ns,"depends", sb.toString());		
		}
		
		if(enabled==true){
			retVal.setAttributeNS(ns,"enabled", "true");
		}
		
		if(description!= null)
			retVal.setAttributeNS(ns,"description", description);
		
		return retVal;
	}	
	
	/**
	 * Defines the current enable state of 
	 * this PackageOption.
	 */
	public void setEnabled(boolean b){
		// Only the first call records the default. Later calls change just the current state.
		if(!defaultSet){
			defaultEnabled = b;
			defaultSet =true;
		}
		enabled =b;
	}	
	/**
	 * Returns wether or not this Option is enabled.
	 *
	 */
	public boolean isEnabled(){
		return enabled;
	}
	
	/**
	 * Returns the enable state of this PackageOption
	 * as it was first set.
	 */
	public boolean getEnabledDefault(){
		return defaultEnabled;
	}	
	
	/**
	 * Sets string that will be used to signal that this option is currently disabled.
	 * 
	 * @param f false value
	 */
	public void setFalsevalue(String f){
		falsevalue = f;
	}	
	
	/**
	 * Returns string that will be used to signal that this option is currently disabled.
	 * 
	 * @return false value.
	 */
	public String getFalsevalue(){
		return falsevalue;
	}	
	
	/**
	 * Sets id for this option.
	 * 
	 * @param i id for this option.
	 */
	public void setId(String i){
		id = i;
	}	
	
	/**
	 * Returns id for this option.
	 * 
	 * @return id for this option.
	 */
	public String getId(){
		return id;
	}	
	
	/**
	 * Sets name for this option.
	 * 
	 * @param n name for this option
	 */
	public void setName(String n){
		name = n;
	}	
	
	/**
	 * Returns name for this option.
	 * 
	 * @return name for this option
	 */
	public String getName(){
		return name;
	}	
	
	/**
	 * Sets string that will be used to signal that this option is currently enabled.
	 * 
	 * @param t true value
	 */
	public void setTruevalue(String t){
		truevalue = t;
	}	
	
	/**
	 * Returns string that will be used to signal that this option is currently enabled.
	 * 
	 * @return true value
	 */
	public String getTruevalue(){
		return truevalue;
	}	

	/**  
	 * Sets type for this option.
	 * 
	 * @param t type for this option.
	 */
	public void setType(String t){
		type = t;
	}	
	
	/** 
	 * Returns type for this option.
	 * 
	 * @return type for this option.
	 */
	public String getType(){
		return type;
	}	

	/**
	 * Sets new String value for this option.
	 * For a string option, null or "" clears the value.
	 * For a non editable choice option, values not listed
	 * in the choices are ignored.
	 * The option is enabled in every case.
	 * 
	 * @param v new value for this option.
	 */
	public void setValue(String v){

		// type must be set first, or this throws NullPointerException.
		if(type.equals("string") && (v == null || v.equals(""))){
			value = null;
			enabled = true;
			
		} else{
		
			//choice must be provided in choices, or choice be editable
			if(type.equals("choice") && !choiceEditable){
				if(choices!=null){
					for(int i = 0; i<choices.length;i++){
						if(choices[i].equals(v)){
							value = v;
							enabled = true;
							return;
						}
					}
					enabled = true;
					return;
				}
			}			
			value = v;
			enabled = true;
		}
	}	
	/**
	 * Returns current value of this option.
	 * 
	 * @return current value of this option.
	 */
	public String getValue(){
		return value;
	}
	/**
	 * Clones this object, all array references and values included.
	 * 
	 */
	public Object clone() throws CloneNotSupportedException{
		PackageOption retVal = new PackageOption();
		
		if(name!=null){
			retVal.setName(name);
		}	
		if(type != null){
			retVal.setType(type);
		}
		if(choices != null){
			// The choices array is copied. depends shares the same array with the original.
			retVal.choices = choices.clone();
		}
		if(defaultValue != null){
			retVal.setDefaultValue(defaultValue);
		}	
		if(truevalue != null){
			retVal.setTruevalue(truevalue);
		}
		if(falsevalue != null){
			retVal.setFalsevalue(falsevalue);
		}
		if(id != null){
			retVal.setId(id);
		}
		if(depends != null){
			retVal.setDepends(depends);
		}
		// Sets the default state first, so the copy's getEnabledDefault matches the original.
		retVal.setEnabled(defaultEnabled);

		if(description != null){
			retVal.setDescription(description);
		}
		
		retVal.setChoiceEditable(choiceEditable);

		if(value!=null){
			// Goes through setValue, so type must already be set (done above) and the choice rules
			// apply.
			retVal.setValue(new String(value));
		}
		// setValue always enables, so the original's current state is restored afterwards.
		retVal.enabled = enabled;
		return retVal;
	}
	/**
	 * Compares PackageOptions by comparing their toString() Srings.
	 * 
	 * @return the alphabetical position of this PackageOption
	 */
	public int compareTo(Object obj) {
		if(obj instanceof PackageOption){
			// Reversed like PackageHeader: the argument is compared to this, giving descending
			// order. Any other object is compared by its toString().
			return ((PackageOption)obj).toString().compareTo(this.toString());
		}else{
			return obj.toString().compareTo(this.toString());
		}
	}
	/** Checks to see if the toString() representations match */
	public boolean equals(Object o) {
		boolean retVal = false;
		if(o instanceof PackageOption){			
			// Options that render the same string are equal, even when name or id differ.
			retVal = ((PackageOption)o).toString().equals(toString());
		}

		return retVal;	
    }
	/** Returns the hashcode for the PackageOptions */
	public int hashCode() {
		if(hash==-1234567890){
			// Computed once from the current toString(). Later setValue or setEnabled calls do not
			// refresh it.
			hash = toString().hashCode();
		}
		return hash;
	}
	/**
	 * Returns a string representation of this 
	 * Option that contains <br> 
	 *  the delimiter and current value.
	 *  
	 * @return String representation for this package option.
	 */
	public String toString(){
		StringBuffer retVal = new StringBuffer();
		
		// Only string, choice and boolean types render. Other types give "", and a null type
		// throws. When enabled, truevalue "--x=" with value "7" gives "--x=7", and with no value
		// the default is used. When disabled, it gives falsevalue.
		if(type.equals("string")||type.equals("choice") ||type.equals("boolean")){
			if(enabled){
				retVal.append(((truevalue!=null)?truevalue:"")+((value!=null)?value:defaultValue));
			}else{
				retVal.append(falsevalue);
			}
		}
		return retVal.toString();
	}
}
