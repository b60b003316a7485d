package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/** A virtual panel item: an icon with an optional name and a
 * contextual menu (Open, Get Info, Actions).
 */
public class vpItem extends javax.swing.JComponent implements java.io.Serializable, java.awt.event.ActionListener, DisplayItemInterface {

    /**
     * Negative so they cannot clash with the positive pixel sizes getIcon also accepts.
     */
    public static final int TINY = -1;
    public static final int SMALL = -2;
    public static final int MEDIUM = -3;
    public static final int LARGE = -4;
    /**
     * Slots of diItems.
     */
    protected static final int ICON_ID = 0;
    protected static final int NAME_ID = 1;
    protected static final int SEL_ICON_ID = 2;
    protected static final int VINTER_PADD = 4; // between image and name and text background 
    protected static final int HINTER_PADD = 8; // between name and text background
    protected static final String uiClassID = "vpItemUI";

    protected DisplayItemInterface elParent;

    // DI info
    protected Font elFont;
    protected Graphics2D g2;
    protected Hashtable actions;
    protected Image img;
    protected ImageIcon elIcon;
    protected JMenu actionsMenu;
    protected JPopupMenu jpmContextMenu;
    protected JSectionPanel info;
    protected Rectangle2D nBounds;
    protected DisplayItem[] diItems;

    // flags
    protected boolean bSelected = false;
    protected boolean drew = false;

    protected int orgImgH, orgImgW;
    protected Dimension min = new Dimension();

    /** Creates a new vpItem and associates it with parent
    */
    public vpItem(DisplayItemInterface parent) {
        this(parent, null, null);
    }

    public vpItem(DisplayItemInterface parent, String name) {
        this(parent, null, name);
    } // public vpItem

    public vpItem(DisplayItemInterface parent, java.net.URL image, String name) {
        this(parent, image, name, MEDIUM);
    } // public vpItem

    public vpItem(DisplayItemInterface parent, java.net.URL image, String name, int iconSize) {
        this(parent, image, name, iconSize, true);
    } // public vpItem

    /**
     * Without an image, initDIs is not called and diItems stays null. setVisible, doLayout,
     * setSelected and pulse all need an item built with an image.
     */
    public vpItem(DisplayItemInterface parent, java.net.URL image, String name, int iconSize, boolean addListeners) {
        elParent = parent;
        if(name != null)
            setName(name);

        if(image != null)
            initDIs(image, name, iconSize);
        
        // context menu
        initContextMenu(addListeners);

        // Created after initContextMenu, which therefore sees null and leaves the Actions menu
        // empty and disabled.
        actions = new Hashtable();


    } // public vpItem

    /**
     * Scales the longer side to the target size, and uses the height when the sides are equal.
     * Example: a 200x100 image at TINY gives ratio 0.08 and a 16x8 icon. LARGE keeps the original
     * size. Needs img and the original sizes set by initDIs.
     */
    public ImageIcon getIcon(int size) {
        boolean w = true;
        double myRatio = 0.0; // ratio of new width/height to original it will be scaled by

        if(orgImgW > orgImgH)
            w = true;
        else
            w = false;

        if(size == TINY) {
            if(w)
                myRatio = ((double) 16) / orgImgW;
            else
                myRatio = ((double) 16) / orgImgH;
        } else if(size == SMALL) {
            if(w)
                myRatio = ((double) 48) / orgImgW;
            else
                myRatio = ((double) 48) / orgImgH;
        } else if(size == MEDIUM) {
            if(w)
                myRatio = ((double) 72) / orgImgW;
            else
                myRatio = ((double) 72) / orgImgH;
        } else if(size == LARGE) {
            myRatio = 1;
        } else if(w)
            myRatio = ((double) size) / orgImgW;
        else
            myRatio = ((double) size) / orgImgH;

        // Rounds down. Example: 100x30 at TINY gives ratio 0.16, so 16 x 4.8 becomes 16x4.
        int iw = (int) Math.floor(orgImgW*myRatio);
        int ih = (int) Math.floor(orgImgH*myRatio);


        return new ImageIcon(img.getScaledInstance(iw, ih, Image.SCALE_SMOOTH));
    } // getIcon( )

    /**
     * Per dimension, the larger of the preferred size and the default maximum. Needs an installed
     * UI.
     */
    public Dimension getMaximumSize() {

        Dimension max = new Dimension();
        Dimension pref = ui.getPreferredSize(this);
        Dimension im = super.getMaximumSize();
        if(!pref.equals(im)) {
            max.width = Math.max(pref.width, im.width);
            max.height = Math.max(pref.height, im.height);
        } else
            max = pref;

        return max;
    } // public Dimension getMaximumSize()

    public Dimension getMinimumSize() {
        return getMinimumSize(true);
    } // public Dimension getMinimumSize()

    /**
     * With pref true, each dimension is at least the preferred size, so the item is never laid out
     * smaller than it wants.
     */
    public Dimension getMinimumSize(boolean pref) {

        Dimension min = new Dimension();
        Dimension im = super.getMinimumSize();
        if(pref) {
            Dimension preferredSize = ui.getPreferredSize(this);
            if(!preferredSize.equals(im)) {
                min.width = Math.max(preferredSize.width, im.width);
                min.height = Math.max(preferredSize.height, im.height);
            } else
                min = preferredSize;
        } else
            min = im;

        return min;
    } // public Dimension getMinimumSize()

    public void setName(String name) {

        Object oldName = name;
        Object newName = name;

        super.setName(name);
        newName = this.getName();
        firePropertyChange("name", oldName, newName);
    } // public void setName

    public boolean getPainted() {
        return drew;
    } // public boolean getPainted

    /** True if selected, false otherwise
    * @param b boolean to indicate selection
    */
    public void setSelected(boolean b) {

        boolean oldSel = false;
        boolean newSel = false;

        oldSel = bSelected;

        if(b && !bSelected) {
            // select
            // increase brightness
            diItems[ICON_ID].setBrightness(80);
            if(diItems[NAME_ID] != null) {
                diItems[SEL_ICON_ID].setVisible(true);
                diItems[NAME_ID].setColor(Color.WHITE);
            }
            bSelected = true;
        } else if(!b && bSelected) {
            // unselect
            // decrease brightness
            diItems[ICON_ID].setBrightness(-1);
            if(diItems[NAME_ID] != null) {
                diItems[SEL_ICON_ID].setVisible(false);
                diItems[NAME_ID].setColor(Color.BLACK);
            }
            bSelected = false;
        }
        newSel = bSelected;

        // Fires "selection" only when the state actually changed.
        if(newSel != oldSel)
            firePropertyChange("selection", oldSel, b);

    } // public void setSelected

    public boolean isSelected() {
        return bSelected;
    } // public boolean isSelected

    public void setUI(vpItemUI viUI) {
        super.setUI(viUI);
    } //  public void setUI

    public vpItemUI getUI() {
        return (vpItemUI) ui;
    } // public vpItemUI getUI

    public String getUIClassID() {
        return uiClassID;
    } // public String getUIClassID()

    /**
     * The selection rectangle is shown only when the item is both visible and selected.
     */
    public void setVisible(boolean b) {

        for(int i = 0; i < diItems.length; i++)
            if(diItems[i] != null)
                if(SEL_ICON_ID == i)
                    diItems[SEL_ICON_ID].setVisible(bSelected && b);
                else
                    diItems[i].setVisible(b);

        super.setVisible(b);
    } // public void setVisible

    // handles the context menu commands
    public void actionPerformed(java.awt.event.ActionEvent e) {


        // Handles only "open" and "getInfo". Entries from the Actions submenus reach here but do
        // nothing.
        if(e.getSource() instanceof JMenuItem) {
            if(e.getActionCommand().equals("open"))
                open();
            else if(e.getActionCommand().equals("getInfo"))
                info();
        }
    } // public void actionPerformed

    /**
     * Centres the icon 2 pixels from the top and the name just below it. The rectangle is
     * HINTER_PADD wider than the name. Example: in a 100-wide item, a 60x14 name sits at x 20 and
     * its 68-wide rectangle at x 16.
     */
    public void doLayout() {

        Dimension size = ui.getPreferredSize(this);
        int w = 0, h = 0;
        int wi = 0, hi = 0;

        if(diItems[NAME_ID] != null) {
            w = diItems[NAME_ID].getPreferredSize().width;
            h = diItems[NAME_ID].getPreferredSize().height;
        }
        if(diItems[ICON_ID] != null) {
            wi = diItems[ICON_ID].getPreferredSize().width;
            hi = diItems[ICON_ID].getPreferredSize().height;
        }
        if(diItems[SEL_ICON_ID] != null)
            diItems[SEL_ICON_ID].setObject(new RoundRectangle2D.Double(0.0, 0.0, w + HINTER_PADD, h + 2.0, (double) h, (double) h));

        // icon
        diItems[ICON_ID].setLocation((size.width - wi) / 2, 2);
        // name
        if(diItems[NAME_ID] != null) {
            diItems[NAME_ID].setLocation((size.width - w) / 2, (int)(hi + 2.0));
        }
        // rect
        if(diItems[SEL_ICON_ID] != null)
            diItems[SEL_ICON_ID].setLocation((size.width - (w + HINTER_PADD)) / 2, (int)((double)hi + 1.0));

    } // public void doLayout

    /** Passes the finish-repaint request on to the parent
    */
    public void finishRepaint() {
        ((DisplayItemInterface) getParent()).finishRepaint();
    } // public void finishRepaint

    /** Creates a JFrame holding a JSectionPanel that displays info for this item
    */
    public void info() {
        info(false);
    } // public void info

    public void info(boolean itm) {

        // Opens a new frame on every call.
        vpItemInfoFrm infoFrm = new vpItemInfoFrm("Get Info: " + this.getName());
        JSectionPanel si = infoFrm.getJSectionPanel();
        si.createSection("general", "General:", "General information about " + this.getName());
        si.addTextLbl("Name: ", this.getName());

        infoFrm.pack();
        infoFrm.addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent e) {
                exitInfo(e);
            }
        });
        infoFrm.show();

    } // public void info( )

    public void initDIs(java.net.URL image, String name) {
        initDIs(image, name, vpItem.MEDIUM);
    } // public void initDIs

    /** Create icon DI with image and the name DI
	* if there is a name create a name DI then create the selection DI.
	* There is an attribute array pointer to the three (DIs)
    */
    public void initDIs(java.net.URL image, String name, int iconSize) {

        // Always three slots. The name and selection slots stay null when there is no name.
        diItems = new DisplayItem[3];

        if(image != null) {
            // icon
            img = new ImageIcon(image).getImage();
            // ImageIcon waits for the image to load, so these sizes are the real ones.
            orgImgW = new ImageIcon(img).getIconWidth();
            orgImgH = new ImageIcon(img).getIconHeight();

            diItems[ICON_ID] = new DisplayItem(getIcon(iconSize).getImage(), elParent);
            int w = ((Image) diItems[ICON_ID].getItem()).getWidth(null);
            int h = ((Image) diItems[ICON_ID].getItem()).getHeight(null);

            // name
            if(name != null) {
                diItems[NAME_ID] = new DisplayItem(name, Color.BLACK, elParent);
                diItems[NAME_ID].setStep(.1f);
                diItems[NAME_ID].setAlpha(1);
                diItems[NAME_ID].setColor(Color.BLACK);
                diItems[NAME_ID].setAlphaDirection(DisplayItem.STOP);

                // selected icon
                diItems[SEL_ICON_ID] = new DisplayItem(new RoundRectangle2D.Double(0, 0, w + (VINTER_PADD * 1.5), h + 3.0, w * .5, h * .5), Color.BLACK, elParent);
                diItems[SEL_ICON_ID].setVisible(false);

                setName(name);
            } // if there is a name

            // finish initializing each item.
            for(int i = 0; i < diItems.length; i++)
                if(diItems[i] != null) {
                    diItems[i].setStep(.1f);
                    diItems[i].setAlpha(1);
                    diItems[i].setAlphaDirection(DisplayItem.STOP);
                    diItems[i].setVisible(true);
                    add(diItems[i]);

                    // Freezes the preferred size at its current value.
                    diItems[i].setPreferredSize(diItems[i].getPreferredSize());
                    diItems[i].setSize(diItems[i].getPreferredSize());
                } // for each DI

            // Done after the loop because the loop made every item visible. The rectangle fades to
            // at most 0.45 alpha and starts hidden.
            if(diItems[SEL_ICON_ID] != null) {
                diItems[SEL_ICON_ID].setStep(.45f);
                diItems[SEL_ICON_ID].setAlpha(.45f);
                diItems[SEL_ICON_ID].setMaxAlpha(.45f);
                diItems[SEL_ICON_ID].setVisible(false);
            }

        } // if image != null

        // Must run before getUI, which casts the installed UI.
        updateUI();
        // ensure we are the size we want
        setPreferredSize(getUI().getPreferredSize(this));
    } // public void initDIs( )

    /** The standard open action
    */
    public void open() {
        open(false);
    } // public void open

    public void open(boolean itm) {
        info(itm);
    } // public void open()

    /**
     * On: alpha swings between 0.25 and its maximum, starting downward. Off: alpha rises and then
     * stops.
     */
    public void pulse(boolean onOff) {

        for(int i = 0; i < diItems.length; i++)
            if(diItems[i] != null) {

                if(onOff) {
                    diItems[i].setMinAlpha(.25f);
                    diItems[i].setAlphaDirection(DisplayItem.DOWN);
                    diItems[i].setDOWNAction(DisplayItem.UP);
                    diItems[i].setUPAction(DisplayItem.DOWN);
                } else {
                    diItems[i].setMinAlpha(0);
                    diItems[i].setAlphaDirection(DisplayItem.UP);
                    diItems[i].setDOWNAction(DisplayItem.STOP);
                    diItems[i].setUPAction(DisplayItem.STOP);
                }
            }
    } // public void pulse

    public void requestRepaint() {
        ((DisplayItemInterface) getParent()).requestRepaint();
    } // public void requestRepaint

    public void resetXY(int x, int y) {
        setLocation(x, y);
    } // public void resetXY

    public void updateUI() {
        setUI(vpItemUI.createUI(this));
    } // public void updateUI

    protected DisplayItem[] getItems() {
        return diItems;
    } // protected DisplayItem[] getItems()

    /** Fills the actions menu with one submenu per registered action
    */
    protected void initActionsMenu(boolean addItm) {

        // each action key gets a submenu holding a menu item for each of its entries

        Enumeration an = actions.keys();

        while(an.hasMoreElements()) {

            Object action = an.nextElement();
            JMenu thisMenu = new JMenu(action.toString(), true);
            actionsMenu.add(thisMenu);
            if(addItm)
                thisMenu.addActionListener(this);
            Vector aoa = (Vector) actions.get(action);

            Enumeration en = aoa.elements();
            while(en.hasMoreElements()) {
                Object aName = en.nextElement();
                JMenuItem jmAction = new JMenuItem();
                jmAction.setText(aName.toString());

                jmAction.setActionCommand(aName.toString());

                if(addItm) {
                    jmAction.addActionListener(this);
                }
                thisMenu.add(jmAction);
            }

            // Decided before any separator is added, so an empty submenu stays disabled.
            thisMenu.setEnabled(thisMenu.getMenuComponentCount() > 0);

            // The separator goes inside the submenu, ending every submenu but the last.
            if(an.hasMoreElements())
                thisMenu.add(new JSeparator());
        }
        actionsMenu.setEnabled(actions.size() > 0);
    } // protected void initActionsMenu

    final void exitInfo(java.awt.event.WindowEvent evt) {
        System.gc();
    } // final void exitInfo

    /**
     * With addItm false, the menu gets no listeners and no popup listener, so it cannot be opened
     * from the mouse.
     */
    private JPopupMenu initContextMenu(boolean addItm) {

        jpmContextMenu = new JPopupMenu();

        JMenuItem jmiOpen = new JMenuItem();
        jmiOpen.setText("Open");
        jmiOpen.setActionCommand("open");
        if(addItm) {
            jmiOpen.addActionListener(this);
        }
        jpmContextMenu.add(jmiOpen);

        JMenuItem jmiInfo = new JMenuItem();
        jmiInfo.setText("Get Info");
        jmiInfo.setActionCommand("getInfo");
        if(addItm) {
            jmiInfo.addActionListener(this);
        }
        jpmContextMenu.add(jmiInfo);

        jpmContextMenu.add(new JSeparator());

        JMenu jmActions = new JMenu();
        jmActions.setText("Actions");
        jmActions.setActionCommand("actions");
        if(addItm) {
            jmActions.addActionListener(this);
        }
        jmActions.setEnabled(false);
        jpmContextMenu.add(jmActions);
        actionsMenu = jmActions;

        if(addItm) {
            addMouseListener(new PopupListener(this, jpmContextMenu));
        }

        // add the action menu items for each action registered to
        // this item.
        if(actions != null)
            initActionsMenu(addItm);

        return jpmContextMenu;
    } // private JPopupMenu initContextMenu

    /**
    * Listens for the mouse clicks and opens the contextual menu 
    */
    static class PopupListener extends MouseAdapter {

        JPopupMenu popup;
        private final vpItem owner;

        /**
         * @param elOwner	vpItem the menu belongs to.
         * @param popup 	PopupMenu to show.
         */
        PopupListener(vpItem elOwner, JPopupMenu popup) {
            owner = elOwner;
            this.popup = popup;
        }

        /**
	 * Selects the owner, shows the popup on a trigger and opens the owner on a double click.
         * @param e	MouseEvent
         */
        public void mouseClicked(MouseEvent e) {
            // select.
            e.getComponent();
            
            // Any click selects the owner. A double click also opens it, which shows its info
            // frame.
            owner.setSelected(true);

            maybeShowPopup(e);
            if(e.getClickCount() == 2)
                owner.open();
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if(e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());

                if(e.getComponent() instanceof vpItem)
                    ((vpItem) e.getComponent()).setSelected(true);
            }
        }
    } // class PopupListener

} // public class vpItem
