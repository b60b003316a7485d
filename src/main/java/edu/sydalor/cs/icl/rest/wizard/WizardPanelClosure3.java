package edu.sydalor.cs.icl.rest.wizard;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer that lets the panel's background show through the
 * cells that are not selected.
 */
class WizardPanelClosure3 extends DefaultTableCellRenderer {

	WizardPanelClosure3(WizardPanel panel, JTable table) {
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		((JComponent) c).setOpaque(isSelected);
		return c;
	}
}
