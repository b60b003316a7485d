/*
 * Shows one item as a small component built from up to three DisplayItem parts held in diItems: a
 * scaled icon, a name label under it, and a translucent rounded shape that sits behind the name
 * while the item is selected. Construction loads the image, builds the parts, installs a new
 * vpItemUI for sizing and hit testing, and builds a right-click menu whose Open and Get Info
 * entries both end in an info window. doLayout places the parts inside the size the UI delegate
 * reports. setSelected and setVisible keep the selection shape in step with the selected state,
 * and repaint requests go up to the Swing parent.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.io.Serializable;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class vpItem extends JComponent implements Serializable, ActionListener, DisplayItemInterface {
    /**
     * Size codes for getIcon are negative so they cannot clash with a positive pixel length, which
     * getIcon also accepts.
     */
    public static final int TINY = -1;
    public static final int SMALL = -2;
    public static final int MEDIUM = -3;
    public static final int LARGE = -4;
    /**
     * Slots in diItems; initDIs fills NAME_ID and SEL_ICON_ID together, so a name part always
     * comes with a selection shape.
     */
    protected static final int ICON_ID = 0;
    protected static final int NAME_ID = 1;
    protected static final int SEL_ICON_ID = 2;
    protected static final int VINTER_PADD = 4;
    protected static final int HINTER_PADD = 8;
    protected static final String uiClassID = "vpItemUI";
    /**
     * Maps each key to a Vector of entries; read only by initActionsMenu, which turns each key
     * into a submenu.
     */
    protected Hashtable actions;
    protected JMenu actionsMenu;
    protected ImageIcon elIcon;
    protected JPopupMenu jpmContextMenu;
    protected Dimension min = new Dimension();
    protected DisplayItemInterface elParent;
    protected Font elFont;
    protected Graphics2D g2;
    /**
     * The image at full size, kept so every getIcon call scales from the original rather than from
     * a smaller copy.
     */
    protected Image img;
    protected JSectionPanel info;
    protected Rectangle2D nBounds;
    protected DisplayItem[] diItems;
    protected boolean bSelected = false;
    protected boolean drew = false;
    /**
     * Pixel size of img, used by getIcon as the divisor for its scale factor.
     */
    protected int orgImgH;
    protected int orgImgW;
    public vpItem(DisplayItemInterface elP) {
        this(elP, null, null);
    }

    public vpItem(DisplayItemInterface elP, String name) {
        this(elP, null, name);
    }

    public vpItem(DisplayItemInterface elP, URL img_url, String elName) {
        this(elP, img_url, elName, MEDIUM);
    }

    public vpItem(DisplayItemInterface elP, URL img_url, String elName, int img_size) {
        this(elP, img_url, elName, img_size, true);
    }

    /**
     * elParent is set first because initDIs hands it to each DisplayItem. With
     * autoHandleContextMenu false the menu is still built, but no listener is attached to its
     * entries and no mouse listener opens it.
     */
    public vpItem(DisplayItemInterface elP, URL img_url, String elName, int img_size, boolean autoHandleContextMenu) {
        elParent = elP;
        if (elName != null) {
            setName(elName);
        }
        initDIs(img_url, elName, img_size);
        // actions is still null at this point, so initContextMenu leaves the Actions submenu empty
        // and disabled.
        initContextMenu(autoHandleContextMenu);
        actions = new Hashtable();
    }

    /**
     * Both commands reach info(false), since open only delegates to info; other sources and
     * commands are ignored.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem source = (JMenuItem) (e.getSource());
            if (e.getActionCommand().equals("open")) {
                this.open();
            } else if (e.getActionCommand().equals("getInfo")) {
                this.info();
            }
        }
    }

    /**
     * The icon is centered at the top with a 2 pixel margin and the name sits right under it. The
     * selection shape is 8 pixels wider and 2 taller than the name, moved 4 left and 1 up so it
     * frames it. For a width of 80 and a 40 pixel name, the name goes to x 20 and the shape to x
     * 16.
     */
    public void doLayout() {
        Dimension elDimension = ui.getPreferredSize(this);
        int nameW = 0;
        int nameH = 0;
        int imgW = 0;
        int imgH = 0;
        if (diItems[NAME_ID] != null) {
            nameW = (int) diItems[NAME_ID].getPreferredSize().width;
            nameH = (int) diItems[NAME_ID].getPreferredSize().height;
        }
        if (diItems[ICON_ID] != null) {
            imgW = (int) diItems[ICON_ID].getPreferredSize().width;
            imgH = (int) diItems[ICON_ID].getPreferredSize().height;
        }
        if (diItems[SEL_ICON_ID] != null) {
            // Rebuilt on every layout so the shape tracks the current name size; corner arcs equal
            // to the name height give it round ends.
            diItems[SEL_ICON_ID].setObject(new RoundRectangle2D.Double(0, 0, nameW + 8, nameH + 2, nameH, nameH));
        }
        if (diItems[ICON_ID] != null) {
            diItems[ICON_ID].setLocation((elDimension.width - imgW) / 2, 2);
        }
        if (diItems[NAME_ID] != null) {
            diItems[NAME_ID].setLocation((elDimension.width - nameW) / 2, (int) (imgH + 2));
        }
        if (diItems[SEL_ICON_ID] != null) {
            diItems[SEL_ICON_ID].setLocation((elDimension.width - (nameW + 8)) / 2, (int) (imgH + 1));
        }
    }

    /**
     * Forwards to the Swing parent, not elParent; the parent must implement DisplayItemInterface
     * or the cast fails. requestRepaint does the same.
     */
    public void finishRepaint() {
        ((DisplayItemInterface) getParent()).finishRepaint();
    }

    /**
     * Scales so the longer side of the original becomes 16, 48 or 72 pixels for TINY, SMALL and
     * MEDIUM, keeps full size for LARGE, and treats any other value as the target pixel length. A
     * 200 by 100 image at MEDIUM gets 72/200 = 0.36 and comes out 72 by 36; a value of 100 gives
     * 0.5 and 100 by 50. Requires img and its sizes from initDIs.
     */
    public ImageIcon getIcon(int which) {
        boolean wgreater = (orgImgW > orgImgH);
        double multiple;
        if (which == TINY) {
            multiple = 16.0 / ((wgreater) ? orgImgW : orgImgH);
        } else if (which == SMALL) {
            multiple = 48.0 / ((wgreater) ? orgImgW : orgImgH);
        } else if (which == MEDIUM) {
            multiple = 72.0 / ((wgreater) ? orgImgW : orgImgH);
        } else if (which == LARGE) {
            multiple = 1;
        } else {
            multiple = (float) which / ((wgreater) ? orgImgW : orgImgH);
        }
        int newWidth = (int) Math.floor(orgImgW * multiple);
        int newHeight = (int) Math.floor(orgImgH * multiple);
        return new ImageIcon(img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH));
    }

    /**
     * Takes the larger of the UI's preferred size and the component's own maximum in each
     * dimension, so the reported maximum is never below the preferred size.
     */
    public Dimension getMaximumSize() {
        Dimension f = new Dimension();
        Dimension d = ui.getPreferredSize(this);
        Dimension m = super.getMaximumSize();
        if (!d.equals(m)) {
            f.width = Math.max(d.width, m.width);
            f.height = Math.max(d.height, m.height);
        } else {
            f = d;
        }
        return f;
    }

    public Dimension getMinimumSize() {
        return getMinimumSize(true);
    }

    /**
     * With getPreferred false this returns the plain component minimum. vpItemUI.getPreferredSize
     * calls that form because the true form calls back into getPreferredSize and would recurse.
     */
    public Dimension getMinimumSize(boolean getPreferred) {
        Dimension f = new Dimension();
        Dimension m = super.getMinimumSize();
        // f and m are the same object here, so the max values below are written into the Dimension
        // that super returned.
        f = m;
        if (getPreferred) {
            Dimension d = ui.getPreferredSize(this);
            if (!d.equals(m)) {
                f.width = Math.max(d.width, m.width);
                f.height = Math.max(d.height, m.height);
            } else {
                f = d;
            }
        }
        return f;
    }

    public boolean getPainted() {
        return drew;
    }

    public vpItemUI getUI() {
        return (vpItemUI) (ui);
    }

    public String getUIClassID() {
        return uiClassID;
    }

    public void info() {
        info(false);
    }

    /**
     * The advanced flag is not read; the window always gets one General section with the name.
     * pack runs before setVisible so the frame opens at the size of its contents.
     */
    public void info(boolean advanced) {
        vpItemInfoFrm vpif = new vpItemInfoFrm("Get Info: " + this.getName());
        JSectionPanel jspPane = vpif.getJSectionPanel();
        jspPane.createSection("general", "General:", "General information about " + getName());
        jspPane.addTextLbl("Name: ", getName());
        vpif.pack();
        vpif.addWindowListener(new VpItemClosure(this));
        vpif.setVisible(true);
    }

    public void initDIs(URL url_img, String elName) {
        initDIs(url_img, elName, MEDIUM);
    }

    /**
     * When url_img is null no parts are created, even for a non-null name. The item then shows
     * nothing but still gets a UI and a preferred size.
     */
    public void initDIs(URL url_img, String elName, int size) {
        diItems = new DisplayItem[3];
        if (url_img != null) {
            img = new ImageIcon(url_img).getImage();
            orgImgW = (new ImageIcon(img)).getIconWidth();
            orgImgH = (new ImageIcon(img)).getIconHeight();
            // The icon part holds the scaled copy. Its width and height are read back to size the
            // first selection shape, which doLayout later replaces.
            diItems[ICON_ID] = new DisplayItem(getIcon(size).getImage(), elParent);
            int imgW = ((Image) (diItems[ICON_ID].getItem())).getWidth(null);
            int imgH = ((Image) (diItems[ICON_ID].getItem())).getHeight(null);
            if (elName != null) {
                diItems[NAME_ID] = new DisplayItem(elName, Color.BLACK, elParent);
                diItems[NAME_ID].setStep(0.1f);
                diItems[NAME_ID].setAlpha(1.0f);
                diItems[NAME_ID].setColor(Color.BLACK);
                diItems[NAME_ID].setAlphaDirection(0);
                diItems[SEL_ICON_ID] = new DisplayItem(new RoundRectangle2D.Double(0, 0, imgW + 6, imgH + 3, imgW * 0.5, imgH * 0.5), Color.BLACK, elParent);
                diItems[SEL_ICON_ID].setVisible(false);
                setName(elName);
            }
            // Gives each present part the same start state and adds it as a child, then fixes its
            // size to its preferred size, because the item positions parts itself in doLayout.
            for (int i = 0; i < diItems.length; i++) {
                if (diItems[i] != null) {
                    diItems[i].setStep(0.1f);
                    diItems[i].setAlpha(1.0f);
                    diItems[i].setAlphaDirection(0);
                    diItems[i].setVisible(true);
                    add(diItems[i]);
                    diItems[i].setPreferredSize(diItems[i].getPreferredSize());
                    diItems[i].setSize(diItems[i].getPreferredSize());
                }
            }
            // Runs after the loop because the loop sets full alpha and visibility on every part;
            // the selection shape must end hidden and capped at 0.45 alpha to stay translucent.
            if (diItems[SEL_ICON_ID] != null) {
                diItems[SEL_ICON_ID].setStep(0.45f);
                diItems[SEL_ICON_ID].setAlpha(0.45f);
                diItems[SEL_ICON_ID].setMaxAlpha(0.45f);
                diItems[SEL_ICON_ID].setVisible(false);
            }
        }
        // updateUI must come before getUI, which is null until a vpItemUI is installed.
        updateUI();
        setPreferredSize(getUI().getPreferredSize(this));
    }

    public boolean isSelected() {
        return bSelected;
    }

    public void open() {
        open(false);
    }

    public void open(boolean advanced) {
        info(advanced);
    }

    /**
     * Sets the alpha floor to 0.25 when on and 0.0 when off; the direction and up/down action
     * values are DisplayItem codes passed as they stand.
     */
    public void pulse(boolean on) {
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                if (on) {
                    diItems[i].setMinAlpha(0.25f);
                    diItems[i].setAlphaDirection(1);
                    diItems[i].setDOWNAction(2);
                    diItems[i].setUPAction(1);
                } else {
                    diItems[i].setMinAlpha(0.0f);
                    diItems[i].setAlphaDirection(2);
                    diItems[i].setDOWNAction(0);
                    diItems[i].setUPAction(0);
                }
            }
        }
    }

    public void requestRepaint() {
        ((DisplayItemInterface) getParent()).requestRepaint();
    }

    public void resetXY(int elX, int elY) {
        this.setLocation(elX, elY);
    }

    public void setName(String name) {
        super.setName(name);
        firePropertyChange("name", name, getName());
    }

    /**
     * Only a real change does anything. Selecting brightens the icon, shows the selection shape
     * and turns the name white; deselecting undoes each step. The selection event fires only when
     * the state flipped, so repeated calls with the same value are silent.
     */
    public void setSelected(boolean b) {
        boolean old = bSelected;
        if (b && !bSelected) {
            if (diItems[ICON_ID] != null) {
                diItems[ICON_ID].setBrightness(80);
            }
            if (diItems[NAME_ID] != null) {
                // The selection shape is not null-checked here because initDIs creates it together
                // with the name part.
                diItems[SEL_ICON_ID].setVisible(true);
                diItems[NAME_ID].setColor(Color.WHITE);
            }
            bSelected = true;
        } else if (!b && bSelected) {
            if (diItems[ICON_ID] != null) {
                diItems[ICON_ID].setBrightness(-1);
            }
            if (diItems[NAME_ID] != null) {
                diItems[SEL_ICON_ID].setVisible(false);
                diItems[NAME_ID].setColor(Color.BLACK);
            }
            bSelected = false;
        }
        if (bSelected != old) {
            firePropertyChange("selection", old, b);
        }
    }

    public void setUI(vpItemUI ui) {
        super.setUI(ui);
    }

    /**
     * The selection shape follows both flags, so showing the item again reveals it only if the
     * item is selected.
     */
    public void setVisible(boolean visible) {
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                if (SEL_ICON_ID == i) {
                    diItems[SEL_ICON_ID].setVisible(bSelected && visible);
                } else {
                    diItems[i].setVisible(visible);
                }
            }
        }
        super.setVisible(visible);
    }

    public void updateUI() {
        // A new delegate per item is needed because vpItemUI keeps per-item size state.
        setUI(vpItemUI.createUI(this));
    }

    protected DisplayItem[] getItems() {
        return diItems;
    }

    /**
     * One submenu per key. Each element of the key's Vector becomes an entry whose text and action
     * command are its toString. Hashtable enumeration order is not insertion order, so submenu
     * order is not fixed. Values must be Vectors, or the cast fails.
     */
    protected void initActionsMenu(boolean handleEvents) {
        Object key = null;
        Enumeration e = null;
        e = actions.keys();
        while (e.hasMoreElements()) {
            key = e.nextElement();
            JMenu subMenu = new JMenu(key.toString(), true);
            actionsMenu.add(subMenu);
            if (handleEvents) {
                subMenu.addActionListener(this);
            }
            Enumeration items = ((Vector) (actions.get(key))).elements();
            while (items.hasMoreElements()) {
                Object obj = items.nextElement();
                JMenuItem menuItem = new JMenuItem();
                menuItem.setText(obj.toString());
                menuItem.setActionCommand(obj.toString());
                if (handleEvents) {
                    menuItem.addActionListener(this);
                }
                subMenu.add(menuItem);
            }
            subMenu.setEnabled(subMenu.getMenuComponentCount() > 0);
            // The separator goes into the current submenu and is added only when another key
            // follows.
            if (e.hasMoreElements()) {
                subMenu.add(new JSeparator());
            }
        }
        // The Actions menu is enabled only when there is at least one key.
        actionsMenu.setEnabled(actions.size() > 0);
    }

    /**
     * The window event is not read; the method only asks the JVM for a garbage collection.
     */
    final void exitInfo(WindowEvent evt) {
        System.gc();
    }

    private JPopupMenu initContextMenu(boolean handleEvents) {
        jpmContextMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem();
        menuItem.setText("Open");
        menuItem.setActionCommand("open");
        if (handleEvents) {
            menuItem.addActionListener(this);
        }
        jpmContextMenu.add(menuItem);
        menuItem = new JMenuItem();
        menuItem.setText("Get Info");
        menuItem.setActionCommand("getInfo");
        if (handleEvents) {
            menuItem.addActionListener(this);
        }
        jpmContextMenu.add(menuItem);
        jpmContextMenu.add(new JSeparator());
        JMenu subMenu = actionsMenu = new JMenu();
        subMenu.setText("Actions");
        subMenu.setActionCommand("actions");
        if (handleEvents) {
            subMenu.addActionListener(this);
        }
        subMenu.setEnabled(false);
        jpmContextMenu.add(subMenu);
        if (handleEvents) {
            // Opens the menu and selects the item on mouse input.
            MouseListener popupListener = new PopupListener(this, jpmContextMenu);
            addMouseListener(popupListener);
        }
        if (actions != null) {
            initActionsMenu(handleEvents);
        }
        return jpmContextMenu;
    }

    /**
     * Selects the item on any click and opens it on a double click. The popup check runs on press,
     * release and click because which of these is the popup trigger depends on the platform.
     */
    static class PopupListener extends MouseAdapter {
        JPopupMenu popup;
        private final vpItem item;

        PopupListener(vpItem item, JPopupMenu popupMenu) {
            this.item = item;
            popup = popupMenu;
        }

        public void mouseClicked(MouseEvent e) {
            e.getComponent();
            item.setSelected(true);
            maybeShowPopup(e);
            if (e.getClickCount() == 2) {
                item.open();
            }
        }

        public void mousePressed(MouseEvent e) {
            maybeShowPopup(e);
        }

        public void mouseReleased(MouseEvent e) {
            maybeShowPopup(e);
        }

        private void maybeShowPopup(MouseEvent e) {
            if (e.isPopupTrigger()) {
                popup.show(e.getComponent(), e.getX(), e.getY());
                // Marks the clicked item selected so the menu applies to a selected item.
                if (e.getComponent() instanceof vpItem) {
                    vpItem tmp = (vpItem) (e.getComponent());
                    tmp.setSelected(true);
                }
            }
        }
    }
}
