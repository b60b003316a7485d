/*
 * Acts as the look-and-feel delegate for vpItem, sizing each item from its icon, name and
 * selection display items. On install it registers itself as a property listener on the item. A
 * "minimumSize" change switches sizing into a mode that respects that minimum, and a "name" change
 * copies the new name into the name item. Hit testing counts only the icon and name areas, not the
 * padding around them.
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
    private Dimension elDimension = new Dimension();
    private Dimension prefSize = new Dimension();
    private boolean minSet;
    private int imgH;
    private int imgW;
    private int nameH;
    private int nameW;

    public Dimension getMaximumSize(JComponent c) {
        return getPreferredSize(c);
	}
    

    /**
     * Returning null makes JComponent.getMinimumSize fall back to its own default when no minimum
     * has been set explicitly.
     */
    public Dimension getMinimumSize(JComponent c) {
        return null;
    } // public Dimension getMinimumSize()

    public Dimension getPreferredSize(JComponent c) {

	    vpItem vi  = (vpItem)c;
        // A null component, or one whose display items were never created because no image was
        // given, gets the last computed size, initially 0 by 0.
        if( c == null || vi.getItems() == null )
        return elDimension;
        
        DisplayItem [] items = vi.getItems();
        
        if( items[vpItem.NAME_ID] != null ) {
            nameW = items[vpItem.NAME_ID].getPreferredSize().width;
            nameH = items[vpItem.NAME_ID].getPreferredSize().height;
        } else {
            nameW = 0;
            nameH = 0;
        }
        // The icon size is read without a null check, so the icon item must exist whenever the
        // items array does. With a 72 by 72 icon and a 60 by 14 name, the preferred size becomes
        // 80 by 94.
        imgH = items[vpItem.ICON_ID].getPreferredSize().height;
        imgW = items[vpItem.ICON_ID].getPreferredSize().width;
        
        // The selection highlight is rebuilt to hug the name: for a 60 by 14 name it is 68 wide
        // and 16 high, with arcs of 14.
        if( items[vpItem.SEL_ICON_ID] != null )
        items[vpItem.SEL_ICON_ID].setObject( new RoundRectangle2D.Double(0.0, 0.0, nameW+
            vpItem.HINTER_PADD, nameH+2.0, (double)nameH, (double)nameH) );
        // preferred size of the vpItem
        prefSize = new Dimension(Math.max( imgW, nameW) + vpItem.HINTER_PADD,
        vpItem.HINTER_PADD + imgH + nameH);
        
        // Once a minimum has been set, the result is the larger of preferred and minimum in each
        // dimension, written into elDimension and pushed back as the component's minimum. For
        // preferred 80 by 94 and minimum 100 by 50 this gives 100 by 94. If the minimum already
        // equals elDimension, the previous result comes back unchanged.
        if( minSet ) {
            Dimension min = vi.getMinimumSize( false );
            
            if( min != null )
            if( !elDimension.equals(min ) ) {
                elDimension.width = Math.max( prefSize.width, min.width );
                elDimension.height = Math.max( prefSize.height, min.height );
                vi.setMinimumSize( elDimension );
            }
        } else // we don't care
            elDimension = prefSize;


        return elDimension;
    } // public Dimension getPreferredSize( )

    public boolean contains( JComponent c, int x, int y ) {
        boolean bContains = super.contains( c, x, y );
        if( bContains && c instanceof vpItem ) {
            DisplayItem [] items = ((vpItem)c).getItems();
            
            // A point counts only if it falls on the icon's bounds, edges included, or failing
            // that on the name's bounds.
            bContains = x >= items[0].getX() && x <= items[0].getX() + items[0].getSize().width &&
            y >= items[0].getY() && y <= items[0].getY() + items[0].getSize().height;
            if(items[1] != null )
            if( !bContains )
                bContains = x >= items[1].getX() && x <= items[1].getX() + items[1].getSize().width &&
                y >= items[1].getY() && y <= items[1].getY() + items[1].getSize().height;
        }
        
        return bContains;
    } // public boolean contains

    public static ComponentUI createUI(JComponent c) {
        // A fresh delegate for each component keeps minSet and the cached sizes from being shared
        // between items.
        return new vpItemUI();
    } // public static ComponentUI createUI
    
    public void installUI(JComponent c) {
        installDefaults((vpItem)c);
        installComponents((vpItem)c);
        installListeners((vpItem)c);
    } // public void installUI

    public void propertyChange(PropertyChangeEvent evt) {
        String propertyName = evt.getPropertyName();
        
        vpItem vi = ( vpItem )evt.getSource();
        
        if( propertyName.equals("text") || propertyName.equals("font")) {
            // nothing to do
        } else if( propertyName.equals("foreground") ) {
            // nothing to do
        } else if( propertyName.equals("minimumSize") ) {
		    // From now on getPreferredSize honours the explicit minimum, and invalidate makes the
		    // next layout ask for the size again.
		    minSet = true;
            vi.invalidate();
        } else if(propertyName.equals("name")) {
            ((vpItem)( evt.getSource() )).diItems[vpItem.NAME_ID].setObject(String.valueOf(evt.getNewValue()));
            vi.invalidate();
        }
    } // public void propertyChange

    public void uninstallUI(JComponent c) {
        
        uninstallDefaults((vpItem)c);
        uninstallComponents((vpItem)c);
        uninstallListeners((vpItem)c);
    } // public void uninstallUI

    protected void installComponents(vpItem vi) {
        
    } // protected void installComponents

    protected void installDefaults(vpItem vi) {
        LookAndFeel.installColorsAndFont( vi, "Label.background",
        "Label.foreground", "Label.font");

    } // protected void installDefaults

    protected void installListeners(vpItem vi) {
        vi.addPropertyChangeListener(this);
    } // protected void installListeners

    protected void uninstallComponents(vpItem vi) {
        
    } // protected void uninstallComponents

    protected void uninstallDefaults(vpItem vi) {
    } // protected void uninstallDefaults

    protected void uninstallListeners(vpItem vi) {
        
        vi.removePropertyChangeListener( this );
        
    } // protected void uninstallListeners

    
} // class vpItemUI
