package edu.sydalor.cs.icl.rest.installer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * One label instance renders every cell, so each call must reset the icon, text and tooltip left
 * over from the previous cell.
 */
public class GSI_PanelTreeCellRenderer extends JLabel implements TreeCellRenderer {
    private Color backgroundSelectionColor;
    private Icon gsi_panelIcon;
    private Icon gsi_panelIconClear;

    public GSI_PanelTreeCellRenderer( Icon icon, Icon icon_blank ) {
        gsi_panelIcon = icon;
        gsi_panelIconClear = icon_blank;
        setBackgroundSelectionColor( UIManager.getColor(
                "Tree.selectionBackground" ) );
    }

    /**
     * Sets the background selection color.
     */
    public void setBackgroundSelectionColor( Color newColor ) {
        backgroundSelectionColor = newColor;
    }

    /**
     * Returns the background selection color.
     */
    public Color getBackgroundSelectionColor() {
        return backgroundSelectionColor;
    }

    /**
     * Configures the renderer based on the passed in components.
     * The value is set from messaging the tree with
     * <code>convertValueToText</code>, which ultimately invokes
     * <code>toString</code> on <code>value</code>.
     * The root gets no icon; other nodes get an icon based on the selection.
     */
    public Component getTreeCellRendererComponent( JTree tree, Object value,
            boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus ) {
        setIconTextGap( 8);
        setText( tree.convertValueToText( value, sel, expanded, leaf, row,
                                          hasFocus ) );
        setOpaque( false );

        // Every node in the tree must be a DefaultMutableTreeNode; any other node type throws
        // ClassCastException here.
        DefaultMutableTreeNode node = ( DefaultMutableTreeNode ) value;
        // The root is left without an icon only when its user object is not a GSI_Panels; the
        // check below sets the icon again for panels.
        if ( node.isRoot() ) {
            setIcon( null );
        }
        else if ( !sel ) {
            setIcon( gsi_panelIconClear );
        }
        else {
            setIcon( gsi_panelIcon );
        }
        // Panels show their description as tooltip.
        if ( node.getUserObject() instanceof GSI_Panels ) {
            GSI_Panels gsip = ( GSI_Panels ) node.getUserObject();
            if ( !sel ) {
                setIcon( gsi_panelIconClear );
            }
            else {
                setIcon( gsi_panelIcon );
            }
            setToolTipText( gsip.getPnlDescription() );
        }
        else {
            // Cleared explicitly, otherwise the tooltip of the last panel rendered would stay on
            // this reused label.
            setToolTipText( null );
        }
        return this;
    }
}
