/*
 * Holds the look of a named application (its background colour, background image, icon and extra
 * DOM nodes) and writes them out as a DOM element. getDocumentNode builds an element named after
 * the application, with optional backgroundimage, backgroundcolor and icon children followed by
 * the extra nodes. The string setters read the same text forms back, the colour as six hex digits
 * without a leading '#'.
 */
package edu.sydalor.cs.icl.rest.util;

import java.net.URI;
import java.util.Enumeration;
import java.util.Vector;

public class ApplicationAttributes {

    /**
     * Extra DOM elements are appended as they are after the standard children. They must belong to
     * the document passed to getDocumentNode, since DOM appendChild rejects nodes from another
     * document.
     */
    Vector anyNodes = new Vector();
    java.awt.Color backgroundColor = new java.awt.Color(0xe9,0xec,0xe9);
    java.net.URI backgroundImage = null;
    java.net.URI icon = null;
    String name = null;

    /** Creates a default instance of ApplicationAttributes
     * @param name name of this application
     */
    public ApplicationAttributes(String name) {
        this.name = name;
    }

    public java.util.Vector getAnyNodes() {
        return anyNodes;
    }

    public java.awt.Color getBackgroundColor() {
        return backgroundColor;
    }

    public java.net.URI getBackgroundImage() {
        return backgroundImage;
    }

    /**
     * Children are added in a fixed order: image, colour, icon, then the extra nodes in list
     * order; null attributes are skipped.
     */
    public org.w3c.dom.Node getDocumentNode(org.w3c.dom.Document parent, String ns) {
        org.w3c.dom.Element node = parent.createElementNS(ns, name);
        if (backgroundImage != null) {
            org.w3c.dom.Element tmpN = parent.createElementNS(ns, "backgroundimage");
            tmpN.appendChild(parent.createTextNode(backgroundImage.toString()));
            node.appendChild(tmpN);
        }
        if (backgroundColor != null) {
            org.w3c.dom.Element tmpN = parent.createElementNS(ns, "backgroundcolor");
            tmpN.appendChild(parent.createTextNode(getWebColor()));
            node.appendChild(tmpN);
        }
        if (icon != null) {
            org.w3c.dom.Element tmpN = parent.createElementNS(ns, "icon");
            tmpN.appendChild(parent.createTextNode(icon.toString()));
            node.appendChild(tmpN);
        }
        Enumeration e = anyNodes.elements();
        while (e.hasMoreElements()) {
            node.appendChild((org.w3c.dom.Node)e.nextElement());
        }
        return node;
    }

    public URI getIcon() {
        return icon;
    }

    /**
     * Worked example: the default colour gives "E9ECE9", and Color(5, 200, 16) gives "05C810",
     * with the 5 padded because it is below 16.
     */
    public String getWebColor() {
        // two hex digits per component so the value can be decoded again
        return new StringBuffer(backgroundColor.getRed() > 15? Integer.toHexString(backgroundColor.getRed()).toUpperCase(): "0"+Integer.toHexString(backgroundColor.getRed()).toUpperCase()).append(backgroundColor.getGreen() > 15? Integer.toHexString(backgroundColor.getGreen()).toUpperCase(): "0"+Integer.toHexString(backgroundColor.getGreen()).toUpperCase()).append(backgroundColor.getBlue() > 15? Integer.toHexString(backgroundColor.getBlue()).toUpperCase(): "0"+Integer.toHexString(backgroundColor.getBlue()).toUpperCase()).toString();
    }

    /**
     * Replaces the list with the given one and keeps that reference; the Element overload below
     * appends instead.
     */
    public void setAnyNodes(java.util.Vector anyNodes) {
        this.anyNodes = anyNodes;
    }

    public void setAnyNodes(org.w3c.dom.Element anyNode) {
        anyNodes.add(anyNode);
    }

    public void setBackgroundColor(java.awt.Color backgroundColor) {
        if (backgroundColor != null) {
            this.backgroundColor = backgroundColor;
        }
    }

    /**
     * Expects hex digits without '#', as getWebColor writes them, e.g. "E9ECE9"; text that
     * Color.decode cannot read leaves the old colour.
     */
    public void setBackgroundColor(String backgroundColor) {
        if (backgroundColor != null) {
            try {
                this.backgroundColor = java.awt.Color.decode(new StringBuffer().append("#").append(backgroundColor).toString());
            } catch (NumberFormatException nfe) {
            }
        }
    }

    public void setBackgroundImage(java.net.URI backgroundImage) {
        this.backgroundImage = backgroundImage;
    }

    /**
     * A string that is not valid URI syntax prints a stack trace and keeps the previous image;
     * setIcon(String) behaves the same way.
     */
    public void setBackgroundImage(String backgroundImage){
        try {
            this.backgroundImage = new java.net.URI(backgroundImage);
        } catch (java.net.URISyntaxException e) {
            e.printStackTrace(System.err);
        }
    }

    public void setIcon(URI icon) {
        this.icon = icon;
    }

    public void setIcon(String icon) {
        try {
            this.icon = new java.net.URI(icon);
        } catch (java.net.URISyntaxException e) {
            e.printStackTrace(System.err);
        }
    }
}
