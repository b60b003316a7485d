package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageInfo;

import java.awt.Color;

public class LocGroup extends LocationGroup {
    private static float startHue = 0.75f;

    /**
     * Shared by every instance: each constructor takes the current hue, then steps it down by 0.1
     * for the next group.
     */
    private static float hue      = startHue;

    protected Color      bgColor  = null;

    protected Color      fgColor  = Color.black;

    protected Color      myColor  = null;

    protected boolean    opaque   = false;

    public LocGroup() {
        this(null, null);
    }

    /**
     * @param name
     */
    public LocGroup(String name) {
        this(name, null);
    }

    /**
     * @param parent
     */
    public LocGroup(PackageInfo parent) {
        this(null, parent);
    }

    /**
     * @param name
     * @param parent
     */
    public LocGroup(String name, PackageInfo parent) {
        super(name, parent);

        // Low saturation at full brightness gives pastel tints; the first groups get hues 0.75,
        // 0.65 and 0.55.
        int rgb = Color.HSBtoRGB(hue, 0.3f, 1.0f);
        myColor = new Color(rgb);

        hue -= 0.1f;

        if (hue < 0.0f) {
            // Once hue drops below zero it restarts at 0.82 or 1.0; HSBtoRGB uses only the
            // fraction, so 1.0 gives the same colour as 0.0.
            hue = ((startHue - hue) % 0.1) == 0 ? 0.82f : 1.0f;
        }
    }

    /**
     * @param background
     *          The background to set.
     */
    public void setBackground(Color background) {
        this.bgColor = background;
    }

    /**
     * @return Returns the background.
     */
    public Color getBackground() {
        return bgColor;
    }

    /**
     * @param color
     *          The color to set.
     */
    public void setColor(Color color) {
        this.myColor = color;
    }

    /**
     * @return Returns the color.
     */
    public Color getColor() {
        return myColor;
    }

    /**
     * @param foreground
     *          The foreground to set.
     */
    public void setForeground(Color foreground) {
        this.fgColor = foreground;
    }

    /**
     * @return Returns the foreground.
     */
    public Color getForeground() {
        return fgColor;
    }

    /**
     * @param opaque
     *          The opaque to set.
     */
    public void setOpaque(boolean opaque) {
        this.opaque = opaque;
    }

    /**
     * @return Returns the opaque.
     */
    public boolean isOpaque() {
        return opaque;
    }
}
