package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageInfo;

import java.awt.Color;

/**
 * LocGroup is a extention of LocationGroup and adds some GUI
 * elements to it, such as color by which to proverbially 
 * "code" the nodes in.
 * 
 * @see LocationGroup
 */
public class LocGroup extends LocationGroup {

    /**
     * Static, so every new LocGroup in the program moves the hue on; a node's default color
     * depends on how many were created before it.
     */
    private static float startHue = 0.75f,  hue = 0.0f;
    protected Color bgColor = null;
    protected Color fgColor = Color.BLACK;
    protected Color myColor = null;
    protected boolean opaque = false;
    private float BackgroundColorOpacity = 0.5f;

    /** Creates a new instance of LocGroup */
    public LocGroup() {
        this(null, null);
    }

    /**
     *Constructor that takes only the name
     *@param name name of the node
     */
    public LocGroup(String name) {
        this(name, null);
    }

    /**
     *Constructor that takes only package information
     *@param pkgInfo info that defines this node
     */
    public LocGroup(PackageInfo pkgInfo) {
        this(null, pkgInfo);
    }

    /** 
     *Constructor that takes a name and package information and
     *assigns this node the next color in the hue sequence
     *@param name name of the node
     *@param pkgInfo information that defines this node
     */
    public LocGroup(String name, PackageInfo pkgInfo) {
        super(name, pkgInfo);
        //Choose Next Color
        int rgb = Color.HSBtoRGB(hue, 0.3f, 1);
        myColor = new Color(rgb);
        hue -= 0.1f;
        if (hue < 0.0f) {
            // startHue - hue is positive here, so the remainder is never negative and 0.82 is
            // picked only when it is exactly zero; otherwise hue restarts at 1.0, which HSB treats
            // as the same hue as 0.0.
            hue = ((startHue - hue) % 0.1 <= 0.0) ? 0.82f : 1.0f;
        }

    }

    /**
     *Gets the background color associated with this node
     *@return The associated background color
     */
    public Color getBackground() {
        return bgColor;
    }

    /**
     *Gets the set color for this node
     *@return the associated color
     */
    public Color getColor() {
        return myColor;
    }

    /**
     *Gets the foreground color associated with this node
     *@return the associated foreground color
     */
    public Color getForeground() {
        return fgColor;
    }

    /**
     *State of this node's opaqueness
     *@return true if opaque, false otherwise
     */
    public boolean isOpaque() {
        return opaque;
    }

    /**
     *Sets a new background color for this node
     *@param newColor new color to set
     */
    public void setBackground(Color newColor) {
        // With opacity 0.5, alpha is (int) 127.5 = 127, so the stored background is half
        // transparent, not the color passed in. newColor must not be null.
        int alpha = (int) (255 * BackgroundColorOpacity);
        bgColor = new Color(newColor.getRed(), newColor.getGreen(), newColor.getBlue(), alpha);
    }

    /**
     *Sets a new color for this node
     *@param myColor new color to set
     */
    public void setColor(Color myColor) {
        this.myColor = myColor;
    }

    /**
     *Sets the foreground color of this node
     *@param newColor color to set
     */
    public void setForeground(Color newColor) {
        fgColor = newColor;
    }

    /**
     *Sets the state of opaqueness for this node
     *@param bool true if setting opaque, false otherwise
     */
    public void setOpaque(boolean bool) {
        opaque = bool;
    }
}
