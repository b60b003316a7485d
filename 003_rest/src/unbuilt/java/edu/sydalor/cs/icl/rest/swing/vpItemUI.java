package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * Sequence of events for layout:
 *     First, get preferred dimension of the item's name
 *         label, store for later use;
 *     Then, get preferred size of item's image, store for
 *     	   later;
 *     Then, combine both according to the icon layout
 *         (image above name, or image beside name) into
 *         the preferred size of the vpItem (ourselves).
 */
public class vpItemUI extends ComponentUI implements PropertyChangeListener
{
    private Rectangle iconR = new Rectangle();
    private Rectangle textR = new Rectangle();

    private Rectangle viewR = new Rectangle();
    private Insets viewInsets = new Insets(0, 0, 0, 0);

    private Dimension elDimension = new Dimension();
    private Dimension fitDimension = new Dimension();
    private boolean minSet;
    private int imgH, imgW;
    private int nameH, nameW;

    private static int maxListWidth;

    // the superclass always works, so this is a hack to get our ourselves
    public boolean contains(JComponent c, int x, int y)
    {
        // The bounds check from the superclass runs first and is then narrowed to the icon's area,
        // or the name's area when there is one. Edges count as inside. diItems[0] must be set
        // here.
        boolean temp = super.contains(c, x, y);
        if (temp && c instanceof vpItem)
        {
            DisplayItem[] diItems = ((vpItem)c).getItems();

            // check the icon and then the text
            temp = x >= diItems[0].getX()
                   && x <= (diItems[0].getX() + diItems[0].getSize().width)
                   && y >= diItems[0].getY()
                   && y <= (diItems[0].getY() + diItems[0].getSize().height);
            if (diItems[1] != null && !temp)
                temp = x >= diItems[1].getX()
                       && x <= (diItems[1].getX() + diItems[1].getSize().width)
                       && y >= diItems[1].getY()
                       && y <= (diItems[1].getY() + diItems[1].getSize().height);
        }

        return temp;
    }

    // create a new vpItemUI object
    public static ComponentUI createUI(JComponent c)
    {
        // A new delegate is made per component, so the cached sizes and minSet are never shared
        // between items.
        return new vpItemUI();
    }

    public Dimension getPreferredSize(JComponent c)
    {
        // layout all parts of the package viewer item according
        // to it's layout
        DisplayItem[] diItems = null;
        if (c != null)
            diItems = ((vpItem)c).getItems();

        if (diItems != null)
        {
            int layout = ((vpItem)c).getIconLayout();

            if (diItems[1] != null)
            {
                // Adds 10 pixels of room beside the name text. The width plus 8 and height plus 8
                // or 4 below are outer padding.
                nameW = diItems[1].getPreferredSize().width + 10;
                nameH = diItems[1].getPreferredSize().height;
            }
            else
            {
                nameW = nameH = 0;
            }
            if (diItems[0] != null)
            {
                imgH = diItems[0].getPreferredSize().height;
                imgW = diItems[0].getPreferredSize().width;
            }
            else
            {
                imgH = imgW = 0;
            }

            // A layout outside these four keeps the previous fitDimension, which starts at 0x0.
            if (layout == vpItem.TINY || layout == vpItem.SMALL)
            {
                // find out what our preferred width is (larger of
                //     above two)
                fitDimension = new Dimension(Math.max(imgW, nameW) + 8,
                                imgH + nameH + 8);
            }
            else if (layout == vpItem.MEDIUM || layout == vpItem.LARGE)
                fitDimension = new Dimension(imgW + nameW + 8, Math.max(imgH, nameH) + 4);

            elDimension = fitDimension;
        }

        // The same cached Dimension object is returned on every call. With no component or no
        // items, the last computed size comes back unchanged.
        return elDimension;
    }

    public void installUI(JComponent c)
    {
        installDefaults((vpItem)c);
        installComponents((vpItem)c);
        installListeners((vpItem)c);
    }

    // PropertyChangeListener implementation
    public void propertyChange(PropertyChangeEvent e)
    {
        String name = e.getPropertyName();
        vpItem vpi = (vpItem)e.getSource();

        if (name.equals("font"))
            vpi.diItems[1].setFont((Font)e.getNewValue());
        else if (name.equals("minimumSize"))
            minSet = true;
        else if (name.equals("name"))
        {
            vpi.validate();
        }
        else if (name.equals("text"))
        {
            ((DisplayItem)vpi.diItems[1]).setObject(e.getNewValue());

            // Invalidate before layoutIt so the new text's size is taken into account.
            vpi.invalidate();
            // recalculate the layout if it changes, if necessary
            vpi.layoutIt();
        }
        else if (name.equals("icon"))
        {
            ((DisplayItem)vpi.diItems[0]).setObject(vpi.getIcon());
            // recalculate the layout if it changes, if necessary
            vpi.layoutIt();
        }
        else if (name.equals("foreground"))
        {
            if (vpi.diItems[1] != null)
                ((DisplayItem)vpi.diItems[1]).setForeground((Color)e.getNewValue());
            // The third display item follows the foreground one shade brighter and, below, the
            // background one shade darker.
            if (vpi.diItems[2] != null)
                ((DisplayItem)vpi.diItems[2]).setForeground(((Color)e.getNewValue()).brighter());
            vpi.invalidate();
        }
        else if (name.equals("background"))
        {
            if (vpi.diItems[0] != null)
                ((DisplayItem)vpi.diItems[0]).setBackground((Color)e.getNewValue());
            if (vpi.diItems[1] != null)
                ((DisplayItem)vpi.diItems[1]).setBackground((Color)e.getNewValue());
            // darken the third display item
            if (vpi.diItems[2] != null)
                ((DisplayItem)vpi.diItems[2]).setBackground(((Color)e.getNewValue()).darker());
            vpi.invalidate();
        }

    }

    public void uninstallUI(JComponent c)
    {
        uninstallDefaults((vpItem)c);
        uninstallComponents((vpItem)c);
        uninstallListeners((vpItem)c);
    }

    protected void installComponents(vpItem c)
    {
    }

    protected void installDefaults(vpItem c)
    {
    }

    protected void installListeners(vpItem c)
    {
        c.addPropertyChangeListener(this);
    }

    protected void uninstallComponents(vpItem c)
    {
    }

    protected void uninstallDefaults(vpItem c)
    {
    }

    protected void uninstallListeners(vpItem c)
    {
        c.removePropertyChangeListener(this);
    }
}
