package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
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
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

public class vpItem
        extends JComponent
        implements Serializable, ActionListener {
    /**
     * size value to as a size attribute.
     */
    public static final int TINY = -1;
    /**
     * size value to as a size attribute.
     */
    public static final int SMALL = -2;
    /**
     * size value to as a size attribute.
     */
    public static final int MEDIUM = -3;
    /**
     * size value to as a size attribute.
     */
    public static final int LARGE = -4;
    /**
     * Layout value to about how to lay-out the icon with respect to
     * text, if any.
     */
    public static final int ICON_TOP = -1;
    /**
     * Layout value to about how to lay-out the icon with respect to
     * text, if any.
     */
    public static final int ICON_BOTTOM = -2;
    /**
     * Layout value to about how to lay-out the icon with respect to
     * text, if any.
     */
    public static final int ICON_LEFT = -3;
    /**
     * Layout value to about how to lay-out the icon with respect to
     * text, if any.
     */
    public static final int ICON_RIGHT = -4;
    /**
     * @see #getItems()
     */
    protected static final int ICON_ID = 0;
    /**
     * @see #getItems()
     */
    protected static final int NAME_ID = 1;
    /**
     * @see #getItems()
     */
    protected static final int SEL_ICON_ID = 2;
    /**
     * @see #getItems()
     */
    protected static final int CANCEL_ICON_ID = 3;
    /**
     * pixels between this elements internal icon/text components
     * in the y direction.
     */
    protected static final int VINTER_PADD = 4;
    /**
     * pixels between this elements internal icon/text components
     * in the x direction.
     */
    protected static final int HINTER_PADD = 8;
    /**
     * @see #getUIClassID()
     */
    protected static final String uiClassID = "vpItemUI";
    /**
     * A global variable to determine whether or not to pulse all the
     * items in a group. Pulse also supports the adding and
     * supresson of single items.
     */
    public static int PULSE_ALL_ITEMS = -1;
    /**
     * The Canclel icon.
     */
    protected Image cancel_badge = null;
    protected Hashtable actions;
    /**
     * The actions context menu.
     */
    protected JMenu actionsMenu;
    protected ImageIcon elIcon;
    /**
     * Support for greater usablity.
     */
    protected JPopupMenu jpmContextMenu;
    /**
     * The list this item is displayed in, if any.
     */
    private JList myList = null;
    /**
     * A minimum dimension for viewports.
     */
    protected Dimension min = new Dimension();
    protected Font elFont;
    protected Graphics2D g2;
    /**
     * The original icon image, if any.
     */
    protected Image img = null;
    protected JSectionPanel info;
    /**
     * A rectangle used to define the area of the whole viewport
     * element.
     */
    protected Rectangle2D nBounds;
    protected DisplayItem[] diItems;
    protected boolean bSelected = false;
    /**
     * Flag to determine whether or not to display the cancel icon.
     */
    protected boolean displayCancel = false;
    protected boolean drew = false;
    protected int imgScale = -4;
    /**
     * Original image W and H.
     */
    protected int orgImgH, orgImgW;
    /**
     * The text property, if any. String.
     */
    private String text = "";
    private int layout = -1;
    /**
     * The action listener for the cancel button in the display item
     * PNL.
     */
    private CancelListener cancelMouseListener = null;

    /**
     * Create a default viewport item.
     */
    public vpItem() {
        this(null, null);
    }

    /**
     * Create a viewport item. The name is the text to display
     * under the icon, if any.
     *
     * @param name is the text to display under the icon, if any.
     */
    public vpItem(String name) {
        this(null, name);
    }

    /**
     * Create a viewport item with the specified icon and name.
     * This construtor creates a medium sized icon with the icon
     * laid out above the text.
     *
     * @param img_url is url to an existing image to param the icon.
     * @param elName  is the text to display under the icon. if any
     * @see #initDIs
     */
    public vpItem(URL img_url, String elName) {
        this(img_url, elName, MEDIUM);
    }

    /**
     * Create a viewport item with the specified icon, name and size.
     * The icon will be laid out above the text.
     *
     * @param img_url  is url to an existing drawable image. Its type an
     *                 ImageIcon.
     * @param elName   is the text to display under the icon. if any
     * @param img_size should be one of TINY, SMALL, MEDIUM, or LARGE.
     */
    public vpItem(URL img_url, String elName, int img_size) {
        this(img_url, elName, img_size, true);
    }

    /**
     * Create a viewport item w/ the specified icon, name, size and
     * context menu handelling. The name is the text to display under
     * the icon, if any. The icon will be laid out above the text.
     *
     * @param img_url             is url to an existing drawable image. Its type an
     *                            ImageIcon.
     * @param elName              is the text to display under the icon. if any
     * @param img_size            should be one of TINY, SMALL, MEDIUM, or LARGE.
     * @param autoHandleContextMenu should be true to tell the application to
     *                            handeld the context menu events.
     */
    public vpItem(URL img_url, String elName, int img_size,
                  boolean autoHandleContextMenu) {
        this(img_url, elName, img_size, -1, autoHandleContextMenu);
    }

    /**
     * This constructor should be used for maximum flexability.
     *
     * @param img_url             is the location of the icon, if any.
     * @param elName              is the text to display under the icon, if any.
     * @param img_size            is one of TINY, SMALL, MEDIUM and LARGE.
     * @param img_loc             the icon layout. Valid modes are
     *                            ICON_TOP, ICON_BOTTOM, ICON_LEFT, and ICON_RIGHT.
     * @param autoHandleContextMenu should be true to tell the application to
     *                            handeld the context menu events.
     * @link #img
     */
    public vpItem(URL img_url, String elName, int img_size, int img_loc,
                  boolean autoHandleContextMenu) {
        this(img_url != null ? new ImageIcon(img_url) : null, elName,
                img_size, img_loc, autoHandleContextMenu);
    }

    /**
     * This constructor should be used for maximum flexability.
     *
     * @param img                 is the location of the icon, if any.
     * @param elName              is the text to display under the icon, if any.
     * @param img_size            is one of TINY, SMALL, MEDIUM and LARGE.
     * @param img_loc             the icon layout. Valid modes are
     *                            ICON_TOP, ICON_BOTTOM, ICON_LEFT, and ICON_RIGHT.
     * @param autoHandleContextMenu should be true to tell the application to
     *                            handeld the context menu events.
     */
    public vpItem(ImageIcon img, String elName, int img_size, int img_loc,
                  boolean autoHandleContextMenu) {
        //instantiate a mouse listener for the cancel button.
        if (cancelMouseListener == null) {
            cancelMouseListener = new CancelListener(this);
        }
        // initilize the cancel badge.
        if (cancel_badge == null) {
            cancel_badge = new ImageIcon(this.getClass().
                    getResource("pics/cancel.png")).getImage();
        }
        layout = img_loc;
        if (img != null) {
            this.img = img.getImage();
            this.img.flush();
        }
        imgScale = img_size;
        initDIs(this.img, elName, img_size, img_loc);
        layoutIt();
        initContextMenu(autoHandleContextMenu);
        actions = new Hashtable();
    }

    /**
     * Implement ActionListener. The actions of the context menu are
     * handled internally rather than posted: opening the item and
     * displaying the get info dialog.
     *
     * @param e is the fired ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof JMenuItem) {
            JMenuItem source = (JMenuItem) (e.getSource());
            if (e.getActionCommand().equals("open")) {
                open();
            } else if (e.getActionCommand().equals("getInfo")) {
                info();
            }
        }
    }

    public void enableCancel(boolean b) {
        displayCancel = b;
        diItems[CANCEL_ICON_ID].setVisible(b);
    }

    /**
     * Positions the display items absolutely according to the icon
     * layout.
     */
    public synchronized void layoutIt() {
        // note whether or not to draw the cancel button.
        boolean dCancel = diItems[CANCEL_ICON_ID].isVisible();
        Dimension elDimension = ui.getPreferredSize(this);
        int nameW = 0, nameH = 0, imgW = 0, imgH = 0;
        if (diItems[NAME_ID] != null) {
            nameW = diItems[NAME_ID].getPreferredSize().width;
            nameH = diItems[NAME_ID].getPreferredSize().height;
        }
        if (diItems[ICON_ID] != null) {
            imgW = diItems[ICON_ID].getPreferredSize().width;
            imgH = diItems[ICON_ID].getPreferredSize().height;
        }
        if (diItems[SEL_ICON_ID] != null) {
            //the rounded rectangle is sized after the name.
            diItems[SEL_ICON_ID].setObject(new RoundRectangle2D.Double(0, 0, nameW + 8,
                    nameH + 2, nameH,
                    nameH));
        }
        if (diItems[ICON_ID] != null) {
            if (layout == vpItem.ICON_TOP) {
                diItems[ICON_ID].
                        setLocation((elDimension.width - imgW) / 2, 2);
            } else if (layout == vpItem.ICON_LEFT) {
                diItems[ICON_ID].setLocation(4,
                        (int) ((elDimension.getHeight() * .5) - (imgH * .5)));
            }
        }
        if (diItems[CANCEL_ICON_ID] != null && dCancel) {
            if (getIconLayout() == ICON_TOP) {
                //handle the alignment of the cancel item.
                diItems[CANCEL_ICON_ID].setLocation((int) getMinimumSize().
                        getWidth() - (diItems[CANCEL_ICON_ID].getHeight() + 8),
                        (int) ((double) imgH -
                                (diItems[CANCEL_ICON_ID].getWidth() + 1.00)));
            } else if (getIconLayout() == ICON_LEFT) {
                diItems[CANCEL_ICON_ID].setLocation(imgW + 8,
                        elDimension.height / 2 -
                                diItems[CANCEL_ICON_ID].getHeight() / 2);
            }
        }
        //handle the name if there is one
        if (diItems[NAME_ID] != null) {
            if (layout == vpItem.ICON_TOP) {
                diItems[NAME_ID].setLocation( (elDimension.width - nameW) / 2,
                        (int) (imgH + 2.00));
            } else if (layout == vpItem.ICON_LEFT) {
                int tmpIW = imgW;
                if (dCancel) {
                    tmpIW += diItems[CANCEL_ICON_ID].getWidth();
                }
                diItems[NAME_ID].setLocation(tmpIW + 8,
                        (elDimension.height / 2) - (nameH / 2));
            }
        }
        //handle the SEL_ICON_ID
        if (diItems[SEL_ICON_ID] != null && bSelected) {
            if (layout == vpItem.ICON_TOP) {
                diItems[SEL_ICON_ID].
                        setLocation( (elDimension.width - (nameW + 8)) / 2,
                        (int) (imgH + 1.00));
            } else if (layout == vpItem.ICON_LEFT) {
                diItems[SEL_ICON_ID].setLocation(imgW + 8, (int) ( (elDimension.height / 2) -
                                                    (nameH / 2) + 1.00));
            }
        }
    }

    /**
     * Get the icon at the current scale.
     */
    public ImageIcon getIcon() {
        return getIcon(imgScale);
    }

    /**
     * Because a part of this implementation is to scale images to
     * fit in with stnadard drawing area hints.
     */
    public ImageIcon getIcon(int which) {
        boolean wgreater = orgImgW > orgImgH ? true : false;
        double multiple = 0;
        if (which == -1) {
            multiple = (double) 16 / (wgreater ? orgImgW : orgImgH);
        } else if (which == -2) {
            multiple = (double) 48 / (wgreater ? orgImgW : orgImgH);
        } else if (which == -3) {
            multiple = (double) 72 / (wgreater ? orgImgW : orgImgH);
        } else if (which == -4) {
            multiple = 1;
        } else {
            multiple = (float) which / (wgreater ? orgImgW : orgImgH);
        }
        int newWidth = (int) Math.floor(orgImgW * multiple);
        int newHeight = (int) Math.floor(orgImgH * multiple);
        ImageIcon ii = null;
        if (which != -4) {
            ii = new ImageIcon(img.getScaledInstance(newWidth,
                    newHeight, Image.SCALE_SMOOTH));
        } else {
            ii = new ImageIcon(img);
        }
        return ii;
    }

    public boolean getPainted() {
        return drew;
    }

    public vpItemUI getUI() {
        return (vpItemUI) ui;
    }

    public String getUIClassID() {
        return uiClassID;
    }

    /**
     * Display your get info dialog/internal frame. Do not override.
     * Rather layer what information you want to display and the events
     * the dialog handles.
     */
    public void info() {
        info(false);
    }

    /**
     * Display your get info dialog/internal frame. Do not override.
     * Rather layer what information you want to display and the events
     * the dialog handles.
     */
    public void info(boolean advanced) {
        vpItemInfoFrm vpif =
                new vpItemInfoFrm("Get Info: " + getName());
        JSectionPanel jspPane = vpif.getJSectionPanel();
        jspPane.createSection("general", "General:",
                "General information about " + getName());
        jspPane.addTextLbl("Name: ", getText());
        vpif.pack();
        vpif.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitInfo(evt);
            }
        });
        vpif.setVisible(true);
    }

    public void initDIs(URL url_img, String elName) {
        initDIs(url_img, elName, MEDIUM);
    }

    public void initDIs(URL url_img, String elName, int size) {
        initDIs(url_img, elName, size, vpItem.ICON_TOP);
    }

    public void initDIs(URL url_img, String elName, int size, int img_loc) {
        if (url_img != null) {
            initDIs(new ImageIcon(url_img).getImage(), elName, size, img_loc);
        } else {
            initDIs( (Image) null, elName, size, img_loc);
        }
    }

    /**
     * Inistilize the DisplayItem objects.
     * <li> initiate all of the Dis</li>
     * <li> set the alpha rates.</li>
     * <li> add the item and yadda yadda yadda.</li>
     */
    public void initDIs(Image icon, String elName, int size, int img_loc) {
        diItems = new DisplayItem[4];
        int imgW = 0, imgH = 0;
        if (icon != null) {
            img = icon;
            orgImgW = img.getWidth(null);
            orgImgH = img.getHeight(null);
            diItems[ICON_ID] = new DisplayItem(getIcon(size).getImage());
            imgW = ( (Image) diItems[ICON_ID].getItem()).getWidth(null);
            imgH = ( (Image) diItems[ICON_ID].getItem()).getHeight(null);
        }
        //handle the selection outline and the label.
        if (elName != null && !elName.equals("")) {
            text = elName;
            diItems[NAME_ID] = new DisplayItem(elName, Color.BLACK);
            diItems[NAME_ID].setColor(Color.BLACK);
            diItems[SEL_ICON_ID] = new DisplayItem(
                    new RoundRectangle2D.Double(0.0, 0.0, imgW + 6, imgH + 3,
                            imgW * .5,
                            imgH * .5),
                    Color.BLACK);
            diItems[SEL_ICON_ID].setVisible(false);
        }
        //diItems[3] is the cancel objects
        diItems[CANCEL_ICON_ID] = new DisplayItem(cancel_badge);
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                diItems[i].setStep(.1f);
                diItems[i].setAlpha(1.0f);
                diItems[i].setAlphaDirection(0);
                add(diItems[i]);
                diItems[i].setVisible(i != CANCEL_ICON_ID && i != SEL_ICON_ID);
                diItems[i].setPreferredSize(diItems[i].getPreferredSize());
                diItems[i].setSize(diItems[i].getPreferredSize());
            }
        }
        //default the cancel and selection outline to be invisible.
        diItems[CANCEL_ICON_ID].setVisible(false);
        if (diItems[SEL_ICON_ID] != null) {
            (diItems[SEL_ICON_ID]).setStep(.45f);
            diItems[SEL_ICON_ID].setAlpha(.45f);
            diItems[SEL_ICON_ID].setMaxAlpha(.45f);
            (diItems[SEL_ICON_ID]).setVisible(false);
        }
        updateUI();
    }

    public void setInterval(int interval) {
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                diItems[i].setInterval(interval);
            }
        }
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        String oText = this.text;
        this.text = text;
        String oldAccessibleName = null;
        if (accessibleContext != null) {
            oldAccessibleName = accessibleContext.getAccessibleName();
        }
        if (diItems[vpItem.NAME_ID] == null) {
            diItems[vpItem.NAME_ID] = new
                    DisplayItem(text, Color.BLACK);
            int i = vpItem.NAME_ID;
            diItems[i].setStep(.1f);
            diItems[i].setAlpha(1.0f);
            diItems[i].setAlphaDirection(0);
            diItems[i].setVisible(true);
            add(diItems[i]);
            diItems[i].setPreferredSize(diItems[i].getPreferredSize());
            diItems[i].setSize(diItems[i].getPreferredSize());
            if (diItems[SEL_ICON_ID] == null) {
                Dimension d = diItems[i].getPreferredSize();
                diItems[SEL_ICON_ID] = new DisplayItem(new RoundRectangle2D.Double(
                        0, 0, d.width + 8, d.height + 2, d.height, d.height), Color.BLACK);
                diItems[SEL_ICON_ID].setStep(.45f);
                diItems[SEL_ICON_ID].setAlpha(.45f);
                diItems[SEL_ICON_ID].setMaxAlpha(.45f);
                diItems[SEL_ICON_ID].setAlphaDirection(0);
                add(diItems[SEL_ICON_ID]);
                diItems[SEL_ICON_ID].setSize(diItems[SEL_ICON_ID].getPreferredSize());
                diItems[SEL_ICON_ID].setVisible(false);
            }
            layoutIt();
        } else { //preexisting text
            if (text != null && !text.equals(oText)) {
                diItems[vpItem.NAME_ID].setObject(text);
                diItems[vpItem.NAME_ID].setPreferredSize(null);
                diItems[vpItem.NAME_ID].setPreferredSize(diItems[vpItem.NAME_ID].getPreferredSize());
                diItems[vpItem.NAME_ID].setSize(diItems[vpItem.NAME_ID].getPreferredSize());
                layoutIt();
                if ( (accessibleContext != null) &&
                        (accessibleContext.getAccessibleName() !=
                         oldAccessibleName)) {
                    accessibleContext.firePropertyChange(
                            "AccessibleVisibleData",
                            oldAccessibleName,
                            accessibleContext.getAccessibleName());
                }
                firePropertyChange("text", oText, text);
                revalidate();
                repaint();
            }
        }
    }

    public void setIcon(Image image) {
        Image oimg = img;
        if (image != null) {
            img = image;
            orgImgW = img.getWidth(null);
            orgImgH = img.getHeight(null);
        }
        if (diItems[vpItem.ICON_ID] == null && img != null) {
            diItems[vpItem.ICON_ID] = new
                    DisplayItem(getIcon(imgScale).getImage());
            int i = vpItem.ICON_ID;
            diItems[i].setStep(.10f);
            diItems[i].setAlpha(1.0f);
            diItems[i].setAlphaDirection(0);
            diItems[i].setVisible(true);
            add(diItems[i]);
            diItems[i].setPreferredSize(diItems[i].getPreferredSize());
            diItems[i].setSize(diItems[i].getPreferredSize());
            layoutIt();
        } else {
            if (image != null) {
                diItems[vpItem.ICON_ID].setObject(getIcon(imgScale).getImage());
                diItems[vpItem.ICON_ID].setPreferredSize(null);
                diItems[vpItem.ICON_ID].setPreferredSize(diItems[vpItem.ICON_ID].getPreferredSize());
                diItems[vpItem.ICON_ID].setSize(diItems[vpItem.ICON_ID].getPreferredSize());
                layoutIt();
                firePropertyChange("icon", oimg, image);
            }
        }
    }

    public boolean isSelected() {
        return bSelected;
    }

    /**
     * Concrete method
     */
    public void open() {
        open(false);
    }

    /**
     * Concrete method for launching your default action, which
     * displays the get info dialog.
     */
    public void open(boolean advanced) {
        info(advanced);
    }

    /**
     * This allows both for the pulse and the drawing of the selection
     * rectangle. Default mode in which the pulse is applied to all
     * items
     */
    public void pulse(boolean on) {
        pulse(on, PULSE_ALL_ITEMS);
    }

    /**
     * This allows both for the pulse and the drawing of the selection
     * rectangle.
     *
     * @param on    should be true to pulse the item an off of false
     *              to turn all pusling off.
     * @param which should be one of the following:
     *              <ul>
     *              <li>vpItem.PULSE_ALL_ITEMS</li>
     *              <li>vpItem.ICON_ID</li>
     *              <li>vpItem.NAME_ID</li>
     *              <li>vpItem.SEL_ICON_ID</li>
     *              </ul>
     */
    public void pulse(boolean on, int which) {
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null && (which == PULSE_ALL_ITEMS || which == i)) {
                if (on) {
                    diItems[i].setMinAlpha(.25f);
                    diItems[i].setAlphaDirection(1);
                    diItems[i].setDOWNAction(2);
                    diItems[i].setUPAction(1);
                } else {
                    //make sure it has been painted ie is active
                    if (diItems[i].getPainting()) {
                        diItems[i].setMinAlpha(0.0f);
                        diItems[i].setAlphaDirection(2);
                        diItems[i].setDOWNAction(0);
                        diItems[i].setUPAction(0);
                    }
                }
            }
        }
    }

    public void resetXY(int elX, int elY) {
        setLocation(elX, elY);
    }

    /**
     * Set the selected state of this item.
     *
     * @param b is a new selected state valueue.
     */
    public void setSelected(boolean b) {
        boolean old = bSelected;
        if (b && !bSelected) {
            //handle the icon
            if (diItems[ICON_ID] != null) {
                diItems[ICON_ID].setBrightness(80);
            }
            if (diItems[NAME_ID] != null) {
                diItems[SEL_ICON_ID].setVisible(true);
                diItems[NAME_ID].setColor(Color.WHITE);
            }
            bSelected = true;
        } else if (!b && bSelected) {
            //handle the icon
            if (diItems[ICON_ID] != null) {
                diItems[ICON_ID].setBrightness( -1);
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

    /**
     * Set the UI in delegation for this vpItem.
     *
     * @param ui the UI object to use
     */
    public void setUI(vpItemUI ui) {
        super.setUI(ui);
    }

    public void setVisible(boolean visible) {
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                if (SEL_ICON_ID == i) {
                    diItems[SEL_ICON_ID].setVisible(bSelected && visible);
                } else if (CANCEL_ICON_ID == i) {
                    diItems[CANCEL_ICON_ID].setVisible(displayCancel && visible);
                } else {
                    diItems[i].setVisible(visible);
                }
            }
        }
        super.setVisible(visible);
    }

    /**
     * Notification from the UIFactory that the L&F has changed.
     * Called to replace the UI with the latest version from the
     * defaults table.
     */
    public void updateUI() {
        setUI(vpItemUI.createUI(this));
    }

    protected DisplayItem[] getItems() {
        return diItems;
    }

    protected void initActionsMenu(boolean handleEvents) {
        for (Enumeration e = actions.keys(); e.hasMoreElements(); ) {
            Object key = e.nextElement();
            JMenu subMenu = new JMenu(key.toString(), true);
            actionsMenu.add(subMenu);
            if (handleEvents) {
                subMenu.addActionListener(this);
            }
            //one menu item per action listed under this key
            for (Enumeration el = ( (Vector) actions.get(key)).elements();
                         el.hasMoreElements(); ) {
                Object obj = el.nextElement();
                JMenuItem menuItem = new JMenuItem();
                menuItem.setText(obj.toString());
                menuItem.setActionCommand(obj.toString());
                if (handleEvents) {
                    menuItem.addActionListener(this);
                }
                subMenu.add(menuItem);
            }
            subMenu.setEnabled(subMenu.getMenuComponentCount() > 0);
            if (e.hasMoreElements()) {
                subMenu.add(new JSeparator());
            }
        } //for
        actionsMenu.setEnabled(actions.size() > 0);
    }

    /**
     *
     * @param evt WindowEvent
     */
    final void exitInfo(WindowEvent evt) {
        System.gc();
    }

    /**
     * Set up the context menu with the "Open", "Get Info" and
     * "Actions" entries.
     *
     * @param handleEvents should be true if the class will handle
     *                   the framework events.
     */
    private JPopupMenu initContextMenu(boolean handleEvents) {
        jpmContextMenu = new JPopupMenu();
        JMenuItem menuItem = new JMenuItem();
        // Create the first item
        menuItem.setText("Open");
        menuItem.setActionCommand("open");
        if (handleEvents) {
            menuItem.addActionListener(this);
        }
        jpmContextMenu.add(menuItem);
        // Create the get info menu item.
        menuItem = new JMenuItem();
        menuItem.setText("Get Info");
        menuItem.setActionCommand("getInfo");
        if (handleEvents) {
            menuItem.addActionListener(this);
        }
        jpmContextMenu.add(menuItem);
        //add a menu item for the actions
        jpmContextMenu.add(new JSeparator());
        JMenu subMenu;
        actionsMenu = subMenu = new JMenu();
        subMenu.setText("Actions");
        subMenu.setActionCommand("actions");
        if (handleEvents) {
            subMenu.addActionListener(this);
        }
        subMenu.setEnabled(false);
        jpmContextMenu.add(subMenu);
        //add the context menu default mouse listener.
        if (handleEvents) {
            MouseListener popupListener =
                    new PopupListener(this, jpmContextMenu);
            this.addMouseListener(popupListener);
        }
        //only init the actions menu if you've been handed anything.
        if (actions != null) {
            initActionsMenu(handleEvents);
        }
        return jpmContextMenu;
    }

    /**
     * Get the icon layout value. One of ICON_TOP, ICON_BOTTOM,
     * ICON_LEFT, and ICON_RIGHT. If this object has no text this param
     * does not have any affect.
     */
    public int getIconLayout() {
        return layout;
    }

    /**
     * one of ICON_TOP, ICON_BOTTOM, ICON_LEFT, and ICON_RIGHT
     * If this object has no text this method does not have any affect.
     */
    public void setIconLayout(int layout) {
        this.layout = layout;
    }

    /**
     * Set the name of the object dispaly items, if any.
     */
    public void setName(String name) {
        super.setName(name);
        for (int i = 0; i < diItems.length; i++) {
            if (diItems[i] != null) {
                diItems[i].setName(name);
            }
        }
    }

    /**
     * If the cancel badge was hit fire a "cancel" property change
     * event carrying the text, or the hash code of the list entry
     * when the item is shown in a list.
     *
     * @param p is the point in which the mouse clicked event occured ie
     *          where the mouse was lasted clicked.
     */
    public void doCancel(Point p) {
        int x = p.x;
        int y = p.y;
        int cx = diItems[CANCEL_ICON_ID].getX();
        int cy = diItems[CANCEL_ICON_ID].getY();
        String tmp = text;
        if (myList != null) { // the point is the list's: make y the clicked cell's
            int row = myList.locationToIndex(p);
            y -= myList.getCellBounds(row, row).y;
        }
        if (displayCancel && x > cx && x < cx + diItems[CANCEL_ICON_ID].getWidth()
                && y > cy && y < cy + diItems[CANCEL_ICON_ID].getHeight()) {
            if (myList != null) {
                LocInfo li = (LocInfo) myList.getModel().
                        getElementAt(myList.locationToIndex(p));
                tmp = "" + li.hashCode();
            }
            firePropertyChange("cancel", p, tmp);
        }
    }

    /**
     * Get the cancel badge image.
     */
    public Image getCancelBadge() {
        return cancel_badge;
    }

    /**
     * Initialize the cancel badge image.
     */
    public void setCancelBadge(Image aCancel_badge) {
        cancel_badge = aCancel_badge;
    }

    /**
     * A default mouse adapter.
     */
    static class CancelListener extends MouseAdapter {
        private final vpItem item;

        CancelListener(vpItem item) {
            this.item = item;
        }

        public void mouseClicked(MouseEvent e) {
            item.doCancel(e.getPoint());
        }
    }

    /**
     * To support platform specifc behavior <> MouseListener, a
     * default implementation, is provided for use in tandem
     * w/ the <b>Context Menu</b> implementation.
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
                popup.show(e.getComponent(),
                        e.getX(), e.getY());
                if (e.getComponent() instanceof edu.sydalor.cs.icl.rest.swing.vpItem) {
                    vpItem tmp = (vpItem) e.getComponent();
                    tmp.setSelected(true);
                }
            }
        }
    }

    /**
     * Get the CancelListener, if any.
     */
    public CancelListener getCancelMouseListener() {
        return cancelMouseListener;
    }

    public void setCancelMouseListener(CancelListener cancelMouseListener) {
        this.cancelMouseListener = cancelMouseListener;
    }

    /**
     * Get my list...
     */
    public JList getMyList() {
        return myList;
    }

    /**
     * Set the myList property. Used to resolve the list entry on
     * cancel.
     */
    public void setMyList(JList myList) {
        this.myList = myList;
    }
}
