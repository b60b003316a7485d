/*
 * Sizes and hit-tests a vpItem from its DisplayItem parts and reacts to its property changes.
 * getPreferredSize derives the size from the icon and name parts. Once a minimum size has been set
 * on the item, it grows to at least that minimum and writes the result back as the new minimum.
 * propertyChange turns the minimumSize event into that switch and copies a new name into the name
 * part. installUI and uninstallUI attach and remove this delegate as the item's property listener.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.plaf.ComponentUI;

public class vpItemUI extends ComponentUI implements PropertyChangeListener {
    protected static vpItemUI viUI = new vpItemUI();
    private static Rectangle iconR = new Rectangle();
    private static Rectangle textR = new Rectangle();
    private static Rectangle viewR = new Rectangle();
    private static Insets viewInsets = new Insets(0, 0, 0, 0);
    /**
     * The size last returned by getPreferredSize; the same object is handed back on every call, so
     * a caller that changes it changes this state.
     */
    private Dimension elDimension = new Dimension();
    private Dimension f = new Dimension();
    /**
     * Set once a minimumSize property event arrives; never reset.
     */
    private boolean minSet;
    private int imgH;
    private int imgW;
    private int nameH;
    private int nameW;

    /**
     * A point counts only if it lies within the icon part or the name part, bounds inclusive, so
     * empty corners of the item take no clicks. Requires an icon part, which is read without a
     * null check.
     */
    public boolean contains(JComponent c, int x, int y) {
        boolean temp = super.contains(c, x, y);
        if (temp && c instanceof vpItem) {
            DisplayItem[] diItems = ((vpItem) c).getItems();
            temp = (x >= (diItems[vpItem.ICON_ID].getX()) && x <= (diItems[vpItem.ICON_ID].getX() + diItems[vpItem.ICON_ID].getSize().width)) && (y >= (diItems[vpItem.ICON_ID].getY()) && y <= (diItems[vpItem.ICON_ID].getY() + diItems[vpItem.ICON_ID].getSize().height));
            if (diItems[vpItem.NAME_ID] != null && !temp) {
                temp = ((x >= (diItems[vpItem.NAME_ID].getX()) && x <= (diItems[vpItem.NAME_ID].getX() + diItems[vpItem.NAME_ID].getSize().width)) && (y >= (diItems[vpItem.NAME_ID].getY()) && y <= (diItems[vpItem.NAME_ID].getY() + diItems[vpItem.NAME_ID].getSize().height)));
            }
        }
        return temp;
    }

    /**
     * Returns a new delegate per component, since this class keeps per-item size fields.
     */
    public static ComponentUI createUI(JComponent c) {
        return new vpItemUI();
    }

    public Dimension getMaximumSize(JComponent c) {
        Dimension d = getPreferredSize(c);
        return d;
    }

    /**
     * A null result makes JComponent fall back to the Container minimum computed by the layout.
     */
    public Dimension getMinimumSize(JComponent c) {
        return null;
    }

    /**
     * Width is the wider of icon and name plus 8, and height is both heights plus 8: a 72 by 36
     * icon over a 50 by 15 name gives 80 by 59. If c is null or has no parts, the previous result
     * is returned.
     */
    public Dimension getPreferredSize(JComponent c) {
        if (c != null && ((vpItem) c).getItems() != null) {
            DisplayItem[] diItems = ((vpItem) c).getItems();
            if (diItems[vpItem.NAME_ID] != null) {
                nameW = (int) diItems[vpItem.NAME_ID].getPreferredSize().width;
                nameH = (int) diItems[vpItem.NAME_ID].getPreferredSize().height;
            } else {
                nameW = 0;
                nameH = 0;
            }
            imgH = (diItems[vpItem.ICON_ID] == null) ? 0 : (int) diItems[vpItem.ICON_ID].getPreferredSize().height;
            imgW = (diItems[vpItem.ICON_ID] == null) ? 0 : (int) diItems[vpItem.ICON_ID].getPreferredSize().width;
            if (diItems[vpItem.SEL_ICON_ID] != null) {
                diItems[vpItem.SEL_ICON_ID].setObject(new RoundRectangle2D.Double(0, 0, nameW + 8, nameH + 2, nameH, nameH));
            }
            f = new Dimension(Math.max(imgW, nameW) + 8, imgH + nameH + 8);
            // Once a minimum exists, the result is raised to it in each dimension and stored back
            // as the minimum. After that the two are equal, so later calls skip the update.
            if (minSet) {
                // The false form avoids calling back into this method.
                Dimension m = ((vpItem) c).getMinimumSize(false);
                if (m != null && !elDimension.equals(m)) {
                    elDimension.width = Math.max(f.width, m.width);
                    elDimension.height = Math.max(f.height, m.height);
                    ((vpItem) c).setMinimumSize(elDimension);
                }
            } else {
                elDimension = f;
            }
        }
        return elDimension;
    }

    public void installUI(JComponent c) {
        installDefaults((vpItem) c);
        installComponents((vpItem) c);
        installListeners((vpItem) c);
    }

    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        vpItem vpi = (vpItem) e.getSource();
        // Only minimumSize and name are acted on; other properties are ignored.
        if (!name.equals("text") && !name.equals("font") && !name.equals("foreground")) {
            if (name.equals("minimumSize")) {
                minSet = true;
                vpi.invalidate();
            } else if (name.equals("name")) {
                ((vpItem) e.getSource()).diItems[vpItem.NAME_ID].setObject((String) e.getNewValue());
                vpi.invalidate();
            }
        }
    }

    public void uninstallUI(JComponent c) {
        uninstallDefaults((vpItem) c);
        uninstallComponents((vpItem) c);
        uninstallListeners((vpItem) c);
    }

    protected void installComponents(vpItem c) {
    }

    protected void installDefaults(vpItem c) {
        // Takes background, foreground and font from the look and feel's label defaults.
        LookAndFeel.installColorsAndFont(c, "Label.background", "Label.foreground", "Label.font");
    }

    protected void installListeners(vpItem c) {
        c.addPropertyChangeListener(this);
    }

    protected void uninstallComponents(vpItem c) {
    }

    protected void uninstallDefaults(vpItem c) {
    }

    protected void uninstallListeners(vpItem c) {
        c.removePropertyChangeListener(this);
    }
}
