package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/** A TableModel that shows the rows of another TableModel sorted.
 * A click on a column header sorts by that column (a second click reverses it);
 * a Control-Click adds the column as a secondary sorting.
 */
public class TableSorter extends AbstractTableModel implements TableModelListener {

    protected TableModel tableModel;
    /** sorting columns, first is primary; a negative entry -(c+1) sorts column c descending */
    private Vector sortingColumns = new Vector();
    /**
     * viewToModel[i] is the model row shown at view row i. The array is empty until a model is
     * set.
     */
    private Integer[] viewToModel = new Integer[0];

    public TableSorter() {
    } // public TableSorter

    /**
     * Moves the listener to the new model and drops any sort, so the new rows appear in model
     * order. A null model gives zero rows and columns.
     */
    public void setTableModel(TableModel model) {
        if(tableModel != null)
            tableModel.removeTableModelListener(this);
        tableModel = model;
        sortingColumns.clear();
        if(tableModel != null)
            tableModel.addTableModelListener(this);
        sort();
        fireTableStructureChanged();
    } // public void setTableModel

    /** Sorts when the header's columns are clicked */
    public void setTableHeader(JTableHeader header) {
        header.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                JTableHeader h = (JTableHeader) e.getSource();
                int view = h.columnAtPoint(e.getPoint());
                // Ignores clicks from headers of tables that do not use this model, and clicks
                // past the last column, where columnAtPoint gives -1.
                if(h.getTable().getModel() != TableSorter.this || view < 0)
                    return;
                // Converts to the model index so sorting still works after the user reorders
                // columns.
                int col = h.getColumnModel().getColumn(view).getModelIndex();
                // Example: column 2 is stored as 2 ascending and -3 descending. The +1 keeps
                // column 0 descending (-1) distinct from ascending (0).
                Integer up = Integer.valueOf(col), down = Integer.valueOf(-(col + 1));
                boolean ascending;
                // Removes any entry the column already has and appends it as the lowest priority.
                // It becomes descending only if it was ascending before.
                if(e.isControlDown()) {
                    ascending = !sortingColumns.contains(up);
                    sortingColumns.remove(up);
                    sortingColumns.remove(down);
                } else {
                    // Flips direction only when this column is already the primary ascending sort.
                    // Otherwise it becomes the sole sort, ascending.
                    ascending = sortingColumns.isEmpty() || !sortingColumns.get(0).equals(up);
                    sortingColumns.clear();
                }
                sortingColumns.add(ascending ? up : down);
                sort();
                fireTableDataChanged();
            }
        });
    } // public void setTableHeader

    private void sort() {
        int rows = tableModel == null ? 0 : tableModel.getRowCount();
        viewToModel = new Integer[rows];
        for(int i = 0; i < rows; i++)
            viewToModel[i] = Integer.valueOf(i);
        // Compares by each sorting column in turn. Full ties fall back to model order, so equal
        // rows keep their original order.
        Arrays.sort(viewToModel, new Comparator() {
            public int compare(Object o1, Object o2) {
                int r1 = ((Integer) o1).intValue(), r2 = ((Integer) o2).intValue();
                for(int i = 0; i < sortingColumns.size(); i++) {
                    int c = ((Integer) sortingColumns.get(i)).intValue();
                    int col = c < 0 ? -(c + 1) : c;
                    int cmp = compareValues(tableModel.getValueAt(r1, col), tableModel.getValueAt(r2, col));
                    if(cmp != 0)
                        return c < 0 ? -cmp : cmp;
                }
                // Both values are row indices of zero or more, so the subtraction cannot overflow.
                return r1 - r2;
            }
        });
    } // private void sort

    private int compareValues(Object v1, Object v2) {
        // items sort by their names
        v1 = v1 instanceof vpItem ? ((vpItem) v1).getName() : v1;
        v2 = v2 instanceof vpItem ? ((vpItem) v2).getName() : v2;
        // Nulls sort first: null against a value gives -1, and two nulls give 0.
        if(v1 == null || v2 == null)
            return (v1 == null ? 0 : 1) - (v2 == null ? 0 : 1);
        // Only same-class Comparables use their natural order. Anything else compares by toString
        // ignoring case, so Integer 10 against String "9" puts "10" first.
        if(v1 instanceof Comparable && v1.getClass() == v2.getClass())
            return ((Comparable) v1).compareTo(v2);
        return v1.toString().compareToIgnoreCase(v2.toString());
    } // private int compareValues

    /**
     * Every change triggers a full resort. A header change clears the sort because column indices
     * may now mean other columns. Other changes are forwarded as a full data change because rows
     * can move.
     */
    public void tableChanged(TableModelEvent e) {
        if(e.getFirstRow() == TableModelEvent.HEADER_ROW)
            sortingColumns.clear();
        sort();
        fireTableChanged(e.getFirstRow() == TableModelEvent.HEADER_ROW ? e : new TableModelEvent(this));
    } // public void tableChanged

    public int getRowCount() {
        return viewToModel.length;
    } // public int getRowCount

    public int getColumnCount() {
        return tableModel == null ? 0 : tableModel.getColumnCount();
    } // public int getColumnCount

    /**
     * This and getColumnClass and getValueAt require a model to be set.
     */
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    } // public String getColumnName

    public Class getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    } // public Class getColumnClass

    /**
     * row is a view row and is mapped to the model row before the lookup.
     */
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(viewToModel[row].intValue(), column);
    } // public Object getValueAt

} // public class TableSorter
