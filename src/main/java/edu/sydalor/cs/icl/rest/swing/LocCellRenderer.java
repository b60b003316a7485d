/*
 * Draws the entries of a JList, which may mix LocInfo, LocGroup and PackageAction objects with
 * other values, using one reused label. Each call first decides whether the entry is enabled and
 * clears a selection on a disabled entry. It then takes colours from the list and lets the entry's
 * own opacity, background and foreground override them when the entry is not drawn as selected.
 * Validation, repaint and most property-change calls are cut down to no-ops, as the label only
 * serves as a stamp for painting cells.
 */
package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.PackageAction;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A subclass of JLabel that renders LocInfo objects in a JList.
 */
public class LocCellRenderer extends JLabel implements ListCellRenderer {
    /**
     * Shared by all instances and created by the first constructor. Used for every cell that lacks
     * focus.
     */
    protected static Border noFocusBorder;

    public LocCellRenderer() {
        super();

        if (noFocusBorder == null) {
            noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        }

        setOpaque(true);
        setBorder(noFocusBorder);
    }

    public void setCurrentGrp(String str) {
    }

    /*
     * This method is invoked on each individual item in the list, with the
     * isSelected and cellHasFocus parameters set automaticly. (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
     *      java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());

        // Set the background and foreground
        setEnabled(isValueEnabled(list, value));
        // A selected entry that is disabled is deselected in the list itself, so the list's
        // selection changes while it is being painted.
        if (isSelected && !isEnabled()) {
            list.removeSelectionInterval(index, index);
        }

        // Selected, enabled entries use the list's selection colours and are painted opaque. All
        // others start transparent with the list's own colours.
        if (isSelected && isEnabled()) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
            setOpaque(true);
        } else {
            setOpaque(false);
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Set icon, text and state according to the kind of entry
        if (value instanceof LocInfo) {
            LocInfo li = (LocInfo) value;

            if (!li.isRemoved()) {
                setIcon(li.getIcon());
                setText(li.toString());
                setToolTipText(li.getToolTipText());

                // The entry's own opacity and background apply only when it is not drawn as
                // selected, so selection colours win. A null background keeps the list's.
                if (!isSelected || !isEnabled()) {
                    setOpaque(li.isOpaque());

                    if (li.getBackground() != null) {
                        setBackground(li.getBackground());
                    }
                }

                // Bad locations take the entry's own foreground, darkened when the cell is
                // disabled.
                if (li.isBadLocation()) {
                    setForeground(isEnabled() ? li.getForeground() : li.getForeground().darker());
                }
            }
        } else if (value instanceof LocGroup) {
            LocGroup lg = (LocGroup) value;

            // The icon is loaded from a resource next to this class on every call.
            setIcon(new ImageIcon(getClass().getResource("pics/cluster_17x24.png")));
            setText(lg.toString());

            if (!isSelected || !isEnabled()) {
                setOpaque(lg.isOpaque());

                if (lg.getBackground() != null) {
                    setBackground(lg.getBackground());
                }
            }
        } else if (value instanceof PackageAction) {
            PackageAction nta = (PackageAction) value;

            setIcon(new ImageIcon(getClass().getResource("pics/action_17x24.png")));
            setText(nta.toString());

            if (nta.getTooltip() != null) {
                setToolTipText(nta.getTooltip());
            }
        } else {
            // Any other value is shown by its toString, with no icon or tooltip.
            setIcon(null);
            setToolTipText(null);
            setText(value.toString());
        }

        setFont(list.getFont());

        // A focused cell gets the look-and-feel focus border, and every other cell gets the shared
        // empty border.
        setBorder(cellHasFocus ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);

        return this;
    }

    /**
     * For the three known types, an entry is enabled only if both the list and the entry itself
     * report being enabled. Any other value follows the list alone.
     */
    private boolean isValueEnabled(JList list, Object value) {
        if (value instanceof LocInfo) {
            return list.isEnabled() && ((LocInfo) value).isEnabled();
        } else if (value instanceof LocGroup) {
            return list.isEnabled() && ((LocGroup) value).isEnableListGUI();
        } else if (value instanceof PackageAction) {
            return list.isEnabled() && ((PackageAction) value).isEnableListGUI();
        }
        return list.isEnabled();
    }

    /**
     * Does nothing.
     */
    public void validate() {
    }

    /**
     * Does nothing.
     */
    public void revalidate() {
    }

    /**
     * Does nothing.
     */
    public void repaint(Rectangle r) {
    }

    /**
     * Does nothing.
     */
    public void repaint(long tm, int x, int y, int width, int height) {
    }

    /**
     * Only passes on changes of the text property.
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Strings get interned...
        if (propertyName == "text") {
            // Only text changes reach listeners; the name is compared by reference against the
            // literal.
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Only passes on changes of the buildmaster property.
     */
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
        // We only listen for the buildmaster property
        if (propertyName == "buildmaster") {
            // Of the boolean properties, only buildmaster is passed on to listeners.
            super.firePropertyChange(propertyName, oldValue, newValue);
        }
    }

    /**
     * Changes of byte, char, short, int, long, float and double properties are all dropped.
     */
    public void firePropertyChange(String propertyName, byte oldValue, byte newValue) {
    }

    public void firePropertyChange(String propertyName, char oldValue, char newValue) {
    }

    public void firePropertyChange(String propertyName, short oldValue, short newValue) {
    }

    public void firePropertyChange(String propertyName, int oldValue, int newValue) {
    }

    public void firePropertyChange(String propertyName, long oldValue, long newValue) {
    }

    public void firePropertyChange(String propertyName, float oldValue, float newValue) {
    }

    public void firePropertyChange(String propertyName, double oldValue, double newValue) {
    }

    /**
     * A UIResource version of LocCellRenderer.
     */
    public static class UIResource extends LocCellRenderer implements javax.swing.plaf.UIResource {
    }
}
