package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * One label is reused for every cell: each call restyles it and returns it.
 */
class ListRenderer extends JLabel implements ListCellRenderer {
    protected static Border noFocusBorder;

    public ListRenderer() {
        super();

        // JLabel is transparent by default, so without this the row backgrounds would not be
        // painted.
        setOpaque(true);

        if (noFocusBorder == null) {
            noFocusBorder = new EmptyBorder(1, 1, 1, 1);
        }

        setBorder(noFocusBorder);
    }

    /*
     * This method is invoked on each individual item in the list, with the
     * isSelected and cellHasFocus parameters set automaticly. (non-Javadoc)
     * @see javax.swing.ListCellRenderer#getListCellRendererComponent(javax.swing.JList,
     *      java.lang.Object, int, boolean, boolean)
     */
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        setComponentOrientation(list.getComponentOrientation());

        // Set the background and foreground, alternating the row colour
        if (isSelected && isEnabled()) {
            // Odd rows get a light grey, darker when selected; even rows keep the list's own
            // colours.
            if (index % 2 == 0) {
                setBackground(list.getSelectionBackground());
            } else {
                setBackground(new Color(225, 223, 226).darker());
            }

            setForeground(list.getSelectionForeground());
        } else {
            if (index % 2 == 0) {
                setBackground(list.getBackground());
            } else {
                setBackground(new Color(225, 223, 226));
            }

            setForeground(list.getForeground());
        }

        // Set the text and tooltip
        if (value instanceof ListItem) {
            ListItem li = (ListItem) value;

            setIcon(null);
            setToolTipText(li.getTooltip());
            setText(li.getMessage());
        }

        setFont(list.getFont());

        return this;
    }
}
