/*
 * Renders each table cell as a single reused label showing the cell value's name and tiny icon.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

public class TblNmCellRenderer extends JLabel implements TableCellRenderer {

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean cellHasFocus, int row, int column) {
        // The value must be a vpItem; null or any other type throws here.
        setText(((vpItem)value).getName());
        setIcon(((vpItem)value).getIcon(vpItem.TINY));
        setOpaque(true);
        return this;
    }

    /**
     * These empty overrides skip layout and property-change events, which would otherwise fire
     * each time the shared label is reset for a cell.
     */
    public void validate() {}
    public void revalidate() {}
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {}
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {}

}
