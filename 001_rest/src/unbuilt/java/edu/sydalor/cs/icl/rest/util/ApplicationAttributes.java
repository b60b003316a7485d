/*
 * Holds the display attributes of one application (a background colour, optional background image
 * and icon URIs, and extra DOM elements) and writes them back out as a single DOM element. Each
 * setter comes in two forms: one takes a parsed object and one takes raw XML text. A colour string
 * is read as hex digits without a leading '#'. A URI string that fails to parse is reported on
 * stderr and the old value is kept. getDocumentNode emits an element named after the application,
 * with child elements for the set values followed by the extra nodes in insertion order.
 */
package edu.sydalor.cs.icl.rest.util;

import java.awt.Color;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** This class is used to map from the XML file describing the
    application attributes.
*/
public class ApplicationAttributes{
  Color backgroundColor;
  String name=null;
  URI backgroundImage=null;
  URI icon=null;
  Vector anyNodes;

  public ApplicationAttributes(String application){
    // Default colour until a setter replaces it; both colour setters ignore null, so
    // getDocumentNode always finds a colour to write.
    backgroundColor=new Color(233,236,233);
    anyNodes=new Vector();
    name=application;
  }
  public Vector getAnyNodes(){
    return anyNodes;
  }
  public void setAnyNodes(Element newAnyNode){
    anyNodes.add(newAnyNode);
  }
  /**
   * The given vector becomes the live list, so later single-element adds go into it;
   * getDocumentNode enumerates it without a null check.
   */
  public void setAnyNodes(Vector newAnyNodes){
    anyNodes=newAnyNodes;
  }
  public Color getBackgroundColor(){
    return backgroundColor;
  }
  public void setBackgroundColor(String newColor){
    // The '#' prefix makes Color.decode read the text as hex, e.g. "E9ECE9" becomes RGB
    // 233,236,233; non-hex text makes decode throw NumberFormatException.
    if(newColor!=null)
      backgroundColor=Color.decode("#"+newColor);
  }
  public void setBackgroundColor(Color newColor){
    if(newColor!=null)
      backgroundColor=newColor;
  }
  public URI getBackgroundImage(){
    return backgroundImage;
  }
  public void setBackgroundImage(String newBackgroundImage){
    try {
      // A syntax error prints the trace to stderr and leaves the earlier image URI unchanged.
      backgroundImage=new URI(newBackgroundImage);
    } catch (URISyntaxException e) {
      e.printStackTrace(System.err);
    }
  }
  public void setBackgroundImage(URI newBackgroundImage){
    backgroundImage = newBackgroundImage;
  }

  public org.w3c.dom.Node getDocumentNode(Document doc, String NS){
    // Create the application element.
    Element appElem = doc.createElementNS(NS,name);

    // Create elements and append
    if(backgroundImage!=null){
      Element image=doc.createElementNS(NS,"backgroundimage");
      image.appendChild(doc.createTextNode(backgroundImage.toString()));
      appElem.appendChild(image);
    }
    if(backgroundColor!=null){
      // ORing with 0x100 forces three hex digits and substring(1) keeps the last two, so red 9
      // gives 0x109, "109", then "09"; the result round-trips through setBackgroundColor(String).
      Element image=doc.createElementNS(NS,"backgroundcolor");
      // two hex digits per component
      image.appendChild(doc.createTextNode(Integer.toHexString(0x100 | backgroundColor.getRed()).substring(1).toUpperCase()+
                                           Integer.toHexString(0x100 | backgroundColor.getGreen()).substring(1).toUpperCase()+
                                           Integer.toHexString(0x100 | backgroundColor.getBlue()).substring(1).toUpperCase()));
      appElem.appendChild(image);
    }
    if(icon!=null){
      Element image=doc.createElementNS(NS,"icon");
      image.appendChild(doc.createTextNode(icon.toString()));
      appElem.appendChild(image);
    }
    // Extra nodes follow the fixed children; per DOM rules appendChild moves a node out of any
    // previous parent and rejects nodes owned by a different Document.
    for (Enumeration ex = anyNodes.elements(); ex.hasMoreElements();)
      appElem.appendChild((org.w3c.dom.Node)ex.nextElement());
    return appElem;
  }
  public URI getIcon(){
    return icon;
  }
  public void setIcon(String newIcon){
    try {
      icon=new URI(newIcon);
    } catch (URISyntaxException e) {
      e.printStackTrace(System.err);
    }
  }
  public void setIcon(URI newIcon){
    icon = newIcon;
  }
}
