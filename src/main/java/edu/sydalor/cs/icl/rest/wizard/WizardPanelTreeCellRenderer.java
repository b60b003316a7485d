/*
 * Draws each wizard tree node as a transparent label with the tree's text for that node. Its icon
 * switches between the filled and blank versions with selection, and its tooltip is the panel
 * description when the node holds a WizardPanel. The root gets no icon unless it holds a panel.
 */
package edu.sydalor.cs.icl.rest.wizard;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

public class WizardPanelTreeCellRenderer extends JLabel implements TreeCellRenderer {
	private Color backgroundSelectionColor;
	private Icon gsi_panelIcon;
	private Icon gsi_panelIconClear;

	public WizardPanelTreeCellRenderer(Icon icon, Icon icon_blank) {
		super();
		gsi_panelIcon = icon;
		gsi_panelIconClear = icon_blank;
		setBackgroundSelectionColor(UIManager.getColor("Tree.selectionBackground"));
		setOpaque(false);
	} // WizardPanelTreeCellRenderer()

	public Color getBackgroundSelectionColor() {
		return backgroundSelectionColor;
	} // getBackgroundSelectionColor()

	/**
	 * The one label is reused for every cell, so each call resets the icon and tooltip; values
	 * must be DefaultMutableTreeNode or the cast fails.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		setIconTextGap(8);
		setText(tree.convertValueToText(value, sel, expanded, leaf, row,	hasFocus));
		DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
		if (node.isRoot()) {
			setIcon(null);
		} else if (!sel) {
			setIcon(gsi_panelIconClear);
		} else {
			setIcon(gsi_panelIcon);
		}
		if(node.getUserObject() instanceof WizardPanel) {
			WizardPanel gsip = (WizardPanel) node.getUserObject();
			if(!sel) {
				setIcon(gsi_panelIconClear);
			} else {
				setIcon(gsi_panelIcon);
			}
			setToolTipText(gsip.getPnlDescription());
		} else {
			setToolTipText(null);
		}
		return this;
	} // getTreeCellRendererComponent()

	/**
	 * @param backgroundSelectionColor The backgroundSelectionColor to set.
	 */
	public void setBackgroundSelectionColor(Color backgroundSelectionColor) {
		// Keeps only the RGB and forces alpha to 64 of 255, about a quarter opaque; the colour
		// passed in must be non-null.
		this.backgroundSelectionColor = new Color(backgroundSelectionColor.getRed(), backgroundSelectionColor.getGreen(), backgroundSelectionColor.getBlue(), 64);
	} // setBackgroundSelectionColor(Color)

} // WizardPanelTreeCellRenderer Class
