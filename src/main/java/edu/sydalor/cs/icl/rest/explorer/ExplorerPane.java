/*
 * Shows registry locations in a scroll pane, either as a grid of icon components in a left-flowing
 * panel or as a sortable, striped table. refreshExplorer pulls the locations from the frame's
 * Registry and builds one vpLocation per location. Each item goes into the item list and also
 * becomes a table row, while the width of the widest item is tracked. setView and setDisplay swap
 * what the viewport shows and then call setUpSize, which sizes the grid from the viewport width
 * and starts column sizing in list mode. A low-priority repaint thread is started and paused by
 * counting requestRepaint and finishRepaint calls, and selection is tracked through mouse clicks
 * and "selection" property changes.
 */
package edu.sydalor.cs.icl.rest.explorer;

import com.l2fprod.common.swing.plaf.wrap.Wrapper;

import edu.sydalor.cs.icl.rest.swing.DisplayItemInterface;
import edu.sydalor.cs.icl.rest.swing.TableSorter;
import edu.sydalor.cs.icl.rest.swing.TblNmCellRenderer;
import edu.sydalor.cs.icl.rest.swing.vpItem;
import edu.sydalor.cs.icl.rest.swing.vpLocation;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryLocation;
import edu.sydalor.cs.icl.rest.util.SwingWorker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *
 * A class that provides the ability to view NetSolve Functions and Servers, and
 * perform certain actions on them.
 * 
 */
public class ExplorerPane extends JScrollPane implements Runnable,
        DisplayItemInterface, ComponentListener, MouseListener, MouseMotionListener,
        PropertyChangeListener {

    public static final boolean DEBUG = false;
    /**
     * ICON and LIST are the values of currentView, while FUNCTIONS, SERVERS and REGILOCS are the
     * values of currentDisplay; setView and setDisplay compare against them.
     */
    public static final int ICON = 0;
    public static final int LIST = 1;
    public static final int COLUMN = 2;
    public static final int FUNCTIONS = 3;
    public static final int SERVERS = 4;
    public static final int REGILOCS = 5;
    private int num_vpItems = 5;
    private int currentView = ICON;
    private int currentDisplay = REGILOCS;
    private ExplorerPane nsPnl;
    private vpItem vpMax;
    protected ResourceBundle appResource;
    /** Pauses the repaint thread if true */
    private boolean bRepaintPaused = true;
    private boolean repaintNumChanging = false;
    /** Checks to see if the Table size has changed */
    private boolean bTblSzChanged = false;
    private boolean bInitializing = true;
    /**
     * Cast to int in run, so the repaint thread sleeps 34 ms between repaints.
     */
    private float fSleepVal = 34.246574F;
    /**
     * Outstanding repaint requests: requestRepaint adds one, finishRepaint removes one and pauses
     * the thread when the count reaches zero.
     */
    private int repaintRequests = 0;
    /**
     * Width of the widest item, used as the grid cell width in setUpSize and as the minimum width
     * given to narrower items.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    private int maxFncWidth = 0;
    private int maxSvrWidth = 0;
    /**
     * Monitor the repaint thread waits on while paused; requestRepaint notifies it to resume.
     */
    private Object repaintMutex = new Object();
    private Object repaintNumMutex = new Object();
    private Thread repaintThread;
    /**
     * Every item built by refreshExplorer, whether or not it is currently shown; createGridView
     * picks from it to refill jpMain.
     */
    private Vector vpComponents;
    /**
     * Items currently selected; propertyChange and single clicks on the background clear it.
     */
    private Vector vpSelectedComponents = new Vector();
    private JLabel jlErrMsg;
    private JTable vpTbl;
    /** The JTable's sorter used for sorting Functions */
    private TableSorter fncSorter;
    /** The JTable's sorter used for sorting Servers */
    private TableSorter svrSorter;
    /** The registry locations shown by the list view, sorted by svrSorter */
    private DefaultTableModel locTblModel = new DefaultTableModel(new Object[] {"Location", "Username", "Port", "Packages"}, 0);
    private String host = "registry.example";
    private int port = 9060;
    Point startSelPt = null;
    RoundRectangle2D mouseSelectRec = null;

/**
 *
 * Constructs an ExplorerPane without a host or frame.
 * 
 */
    public ExplorerPane() {
        this(null, null);
    }

/**
 *
 * Constructs the ExplorerPane and intializes the values needed to run.
 * 
 */
    public ExplorerPane(String host, ExplorerFrame frame) {
        super();
        Wrapper.wrap();
        // Initial capacity 85, growing by 10 elements at a time.
        vpComponents = new Vector(85,10);
        svrSorter = new TableSorter();
        fncSorter = new TableSorter();
        // Must run before anything touches jpMain, which it creates.
        initComponents();
        // The bundle name is derived from this class's package plus ".Explorerstrings".
        appResource = ResourceBundle.getBundle(this.getDefaultPackage().getName() + ".Explorerstrings", Locale.getDefault());
        // Stripes the rows: an unselected even row is light gray, an unselected odd row keeps the
        // table background, and any selected cell is light blue, so row 0 is gray and row 1 plain.
        vpTbl = new JTable()
        {       
        	public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
	            Component c = super.prepareRenderer(renderer, row, col);
	           
				if (row % 2 == 0 && !isCellSelected(row,col)) {
				    c.setBackground(Color.lightGray);
				  } else {
					if (!isCellSelected(row, col)) {
					    c.setBackground(getBackground());
					} else if (isCellSelected(row, col)){
						c.setBackground(new Color(205,220,243));
					}
				  } 
				return c;
	        }
        };
        	
        // svrSorter wraps locTblModel, and the header is passed to the sorter, which goes with the
        // sorting tooltip set in createTblView.
        svrSorter.setTableModel(locTblModel);
        svrSorter.setTableHeader(vpTbl.getTableHeader());
        // Table clicks feed the double-click open in mouseClicked, clicks on the pane feed
        // selection clearing, and resize events of the pane feed setUpSize.
        vpTbl.addMouseListener(this);
        this.addMouseListener(this);
        this.addComponentListener(this);
    }

    public void addNotify() {
        super.addNotify();
    }

/**
 *
 * Recalculates the size that the display view should be set to.
 * 
 */
    public void setUpSize() {
        float xValShift;
        if (currentView == ICON) {
            float dDivFW;
            int num_rows;
            int iconheight;
            int mainheight = this.getViewportBorderBounds().height;
            int mainPnlICHt = 0;
            // vpMax is only set once at least one item has been measured, so before loading the
            // grid size is left alone.
            if (vpMax != null) {
                // Integer division gives the number of icons per row, clamped to between 1 and the
                // icon count; for example, a 400-pixel viewport with maxWidth 90 and hgap 5 gives
                // 400/95 = 4 per row, so 10 icons need ceil(10/4) = 3 rows, each one item height
                // plus vgap tall.
                dDivFW = ((this.getViewportBorderBounds().width / (maxWidth + ((FlowLayout) this.jpMain.getLayout()).getHgap())));
                dDivFW = (dDivFW < 1) ? 1 : dDivFW;
                dDivFW = (dDivFW > jpMain.getComponents().length) ? jpMain.getComponents().length : dDivFW;
                xValShift = jpMain.getComponents().length - dDivFW;
                num_rows = (int) Math.ceil(jpMain.getComponents().length / dDivFW);
                iconheight = num_rows * vpMax.getPreferredSize().height;
                mainPnlICHt = num_rows * (vpMax.getPreferredSize().height + ((FlowLayout) this.jpMain.getLayout()).getVgap());
                // Both the preferred and the actual size are set to the viewport width and the
                // computed height, so content only scrolls vertically, which matches the NEVER
                // horizontal policy of icon view.
                jpMain.setPreferredSize(new Dimension(this.getViewportBorderBounds().width, mainPnlICHt));
                jpMain.setSize(new Dimension(this.getViewportBorderBounds().width, mainPnlICHt));
                // Minimum width is one and a half icon cells plus the vertical scroll bar, with no
                // limit on height.
                this.setMinimumSize(new Dimension((int) Math.ceil(1.5 * (maxWidth + ((FlowLayout) this.jpMain.getLayout()).getHgap()) + this.getVerticalScrollBar().getMinimumSize().width), Integer.MAX_VALUE));
            }
            vpTbl.setPreferredScrollableViewportSize(this.getPreferredSize());
        }
        // Column sizing waits until refreshExplorer has finished and only runs after createTblView
        // has flagged the table as rebuilt.
        if (!bInitializing) {
            if (bTblSzChanged) {
                if (currentView == LIST) {
                	// Resize the table columns in a background worker
                	new SwingWorker() {
						public Object construct() {
							reSizeTbls();
							return null;
						}
	                }.start();
					// Cleared right after the worker starts, so further resizes don't re-measure
					// columns until the table is rebuilt again.
					bTblSzChanged = false;
                }
            }
        }
    }

/**
 *
 * Changes the display coming from the current view to the newly selected view
 * 
 */
    public void setDisplay(int display) {
        // currentDisplay is stored only in the ICON or LIST branch; for any other view the value
        // is left unchanged, but setUpSize still runs.
        if (display != currentDisplay) {
            if (currentView == ICON) {
                createGridView(display);
                this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
                currentDisplay = display;
            } else if (currentView == LIST) {
                createTblView(display);
                this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                currentDisplay = display;
            }
            setUpSize();
        }
    }
	
/**
 *
 * Changes the view from the current view to the newly selected view
 * 
 */
    public void setView(int view) {
        if (view != currentView) {
            // Stored before branching so that setUpSize sees the new view.
            currentView = view;
            if (currentView == ICON) {
                // jpMain goes back into the viewport before it is refilled for the current
                // display.
                this.setViewportView(jpMain);
                createGridView(currentDisplay);
                this.addNotify();
                this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            } else if (currentView == LIST) {
                // The table gets its model before it is placed in the viewport.
                createTblView(currentDisplay);
                this.setViewportView(vpTbl);
                this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            }
            setUpSize();
        }
    }
    
/**
 *
 * Returns the ExplorerPane package
 * 
 */
    public Package getDefaultPackage() {
        return this.getClass().getPackage();
    }

/**
 *
 * Initializes ExplorerPane's components.
 * 
 */
    private void initComponents() {
        this.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        this.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        // A left-aligned FlowLayout makes icons wrap into rows, which is what the row arithmetic
        // in setUpSize assumes.
        jpMain = new JPanel(new FlowLayout(FlowLayout.LEFT));
        jpMain.setBackground(new Color(255,255,255));
        this.setViewportView(jpMain);
        //If we want the viewport to have preset bounds.
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400 by 300 pane on the screen; on a 1920 by 1080 screen its origin is (760,
        // 390).
        this.setBounds((screenSize.width - 400) / 2, (screenSize.height - 300) / 2, 400, 300);
    }
	
	private JPanel jpMain;

    public void componentHidden(ComponentEvent ce) {
    }

    public void componentMoved(ComponentEvent ce) {
    }
    
/**
 *
 * Recalculates the display size, when the ExplorerPane is resized
 * by the ExplorerFrame
 * @param ce The ComponentEvent generated from the resize
 * 
 */
    public void componentResized(ComponentEvent ce) {
        // Only resizes of this pane itself trigger resizing.
        if (ce.getSource().equals(this)) {
            setUpSize();
        }
    }

    public void componentShown(ComponentEvent ce) {
    }

/**
 *
 * Creates a grid (icon) view of the given display type.
 * @param disp The Display type to be used in building the view
 * 
 */
    public void createGridView(int disp) {
        Component c;
        Component[] comps = new Component[vpComponents.size()];
        Component[] icons = (Component[]) (vpComponents.toArray(comps));
        // The panel is always emptied; only the REGILOCS branch adds items back, and only the
        // vpLocation ones, while FUNCTIONS and SERVERS only set maxWidth.
        jpMain.removeAll();
        if (disp == FUNCTIONS) {
            maxWidth = maxFncWidth;
        } else if (disp == SERVERS) {
            maxWidth = maxSvrWidth;
        } else if (disp == REGILOCS) {
            // Locations share the server width, which refreshExplorer keeps equal to the widest
            // location item.
            maxWidth = maxSvrWidth;
                        for (int z = 0; z < icons.length; z++) {
                if (icons[z] instanceof vpLocation) {
                    c = icons[z];
                    ((vpItem) c).setMinimumSize(new Dimension(maxWidth, icons[z].getSize().height));
                    jpMain.add(c);
                }
            }
        }
    }

    /**
     * Builds a table (list) view of the given display type.
     * @param disp The Display Type to be built in the view
     */
    public void createTblView(int disp) {
        // SERVERS and REGILOCS both use svrSorter, which is backed by locTblModel; FUNCTIONS uses
        // fncSorter.
        if (disp == FUNCTIONS) {
            vpTbl.setModel(fncSorter);
        } else if (disp == SERVERS || disp == REGILOCS) {
            vpTbl.setModel(svrSorter);
        }
        vpTbl.setPreferredScrollableViewportSize(this.getPreferredSize());
        // With auto-resize off, the widths chosen by reSizeTbls are kept and the horizontal scroll
        // bar can appear.
        vpTbl.setAutoResizeMode(vpTbl.AUTO_RESIZE_OFF);
        vpTbl.setShowHorizontalLines(false);
        vpTbl.setShowVerticalLines(false);
        vpTbl.setSelectionBackground(Color.BLUE);
        vpTbl.setIntercellSpacing(new Dimension(0, 0));
        // Column 0 holds the item objects and gets the name renderer; the exception thrown when
        // the model has no columns is ignored.
        try {
            vpTbl.getColumnModel().getColumn(0).setCellRenderer(new TblNmCellRenderer());
        } catch (Exception e) {
        }
        // Makes the next setUpSize outside initialization start reSizeTbls.
        bTblSzChanged = true;
        vpTbl.getTableHeader().setToolTipText("Click to specify sorting; Control-Click to specify secondary sorting");
    }

    public void finishRepaint() {
        if (repaintRequests > 0) {
            repaintRequests--;
            if (repaintRequests == 0 && repaintThread != null) {
                try {
                    // The pause flag is set before the interrupt, so the interrupted thread sees
                    // it and waits on repaintMutex instead of looping.
                    bRepaintPaused = true;
                    repaintThread.interrupt();
                } catch (Exception e) {
                }
            }
        }
    }

    public int getCurrentDisplay() {
        return currentDisplay;
    }

    public int getCurrentView() {
        return currentView;
    }

    public void mouseClicked(MouseEvent me) {
        Component comp = me.getComponent();
        //make sure that we don't unselect the components if they clicked the Icon
        if (me.getClickCount() == 1) {
            if (!(comp instanceof vpItem)) {
                for (Enumeration e = vpSelectedComponents.elements(); e.hasMoreElements();) {
                    vpItem i = (vpItem) e.nextElement();
                    i.setSelected(false);
                    vpSelectedComponents.remove(i);
                }
            }
        } else if (me.getClickCount() == 2) {
            if (comp instanceof JTable) {
                Point p = me.getPoint();
                int row = vpTbl.rowAtPoint(p);
                int col = vpTbl.columnAtPoint(p);
                Object val = vpTbl.getValueAt(row, 0);
                if (val instanceof vpItem)
                    ((vpItem) val).open();
            }
        }
    }

    public void mouseEntered(MouseEvent me) {}

    public void mouseExited(MouseEvent me) {}

    public void mousePressed(MouseEvent me) {
        Component comp = me.getComponent();
        // Records where a left-button press on the background started.
        if (me.getButton() == me.BUTTON1) {
            if (!(comp instanceof vpItem)) {
                startSelPt = me.getPoint();
            }
        }
    }

    public void mouseDragged(MouseEvent me) {
    }

    public void mouseMoved(MouseEvent me) {
        if (startSelPt != null) {
 
        }
    }

    public void mouseReleased(MouseEvent me) {
    }

    /**
     * Scans the grid for its widest item and makes it vpMax; each narrower item met after the
     * current widest gets that width as its minimum.
     */
    private void reSizeIcons() {
        vpItem lastIcon = null;
        Dimension iconSize = new Dimension();
        Component[] comps = jpMain.getComponents();
        int prevIcon = 0;
        for (int i = 0; i < comps.length; i++) {
            if (comps[i] instanceof vpItem) {
                vpItem ii = (vpItem) comps[i];
                iconSize = ii.getPreferredSize();
                if (iconSize.width > maxWidth) {
                    vpMax = ii;
                    maxWidth = iconSize.width;
                    prevIcon = i;
                } else {
                    ii.setMinimumSize(new Dimension(maxWidth, iconSize.height));
                }
            }
        }
        // Items before the last widest one were sized against a smaller maximum, so they are given
        // the final width; widths 60, 80, 70 end with items 0 and 2 at a minimum of 80.
        for (int i = 0; i < prevIcon; i++) {
            if (comps[i] instanceof vpItem)
                ((vpItem) comps[i]).setMinimumSize(new Dimension(maxWidth, iconSize.height));
        }
    }
    
/**
 *
 * Table sizes need to be adjusted when each icon is added. Given that there is
 * a large number of icons, and each one requires multiple calculations it is
 * probably best to have this in a separate thread.
 * 
 */
	final void reSizeTbls() {
		vpItem lastIcon = null;
		vpItem icon;
		Rectangle2D rec;
		Graphics2D g;
		FontRenderContext myContext;
		try {
			// Text is measured with the parent's graphics font; without a parent or graphics, the
			// method returns without resizing anything.
			g = (Graphics2D) this.getParent().getGraphics();
			myContext = g.getFontRenderContext();
		} catch (Exception e) {
			return;
		}
		for (int r = 0; r < vpTbl.getRowCount(); r++) {
			for (int col = 0; col < vpTbl.getColumnCount(); col++) {
				TableColumn c = vpTbl.getColumnModel().getColumn(col);
				// Each column starts again from a preferred width of 50 on the first row and then
				// only grows.
				if (r == 0) {
					c.setPreferredWidth(50);
				}
				Object val = vpTbl.getValueAt(r, col);
				if (val instanceof vpItem) {
					icon = (vpItem) val;
					val = icon.getName();
					rec = g.getFont().getStringBounds((String) val, myContext);
					// An item cell needs its name width plus 16, the tiny icon width and 10 more;
					// text 100 wide with a 16-pixel icon gives 142.
					int tempWidth = (int)rec.getWidth() + 16 + icon.getIcon(vpItem.TINY).getIconWidth() + 10;
					if (tempWidth > c.getWidth()) {
						c.setWidth(tempWidth);
						c.setMinWidth(tempWidth);
						c.setPreferredWidth(tempWidth);
					}
				} else if (val instanceof JLabel) {
					if (((JLabel) val).getWidth() > c.getWidth()) {
						c.setWidth(((JLabel) val).getBounds().width + 10);
						c.setMinWidth(((JLabel) val).getBounds().width + 10);
						c.setPreferredWidth(((JLabel) val).getBounds().width + 10);
					}
				} else {
					val = val.toString();
				}
				// An item's name also reaches this text check, because val was replaced by the
				// name above.
				if (val instanceof String) {
					rec = g.getFont().getStringBounds((String) val, myContext);
					// The column widens only when the text plus 28 exceeds the current width, and
					// it is then set to the text plus 10.
					if (rec.getWidth() + 28 > c.getWidth()) {
						c.setWidth((int) rec.getWidth() + 10);
						c.setMinWidth((int) rec.getWidth() + 10);
						c.setPreferredWidth((int) rec.getWidth() + 10);
					}
				}
			}
		}
	}

/**
 *
 * Thread used to repaint the Table/Icons when resized.
 * 
 */
    public void run() {
        Thread thisThread = Thread.currentThread();
		// The loop runs while repaintThread still points to this thread, repainting on every pass.
		while (repaintThread == thisThread) {
            repaint();
			try {
                Thread.sleep((int) fSleepVal);
            } catch (InterruptedException ie) {
                try {
                    // An interrupt from finishRepaint parks the thread on repaintMutex until
                    // requestRepaint clears the pause and notifies.
                    synchronized (repaintMutex) {
                        if (bRepaintPaused)
                            repaintMutex.wait();
                    }
                } catch (InterruptedException iee) {
                }
			} catch (Exception ie) {
				// Any other exception ends the loop.
				break;
			}
		}
        // Cleared so that the next requestRepaint starts a new thread.
        repaintThread = null;
    }
    
    /**
     * Reloads the registry locations from the frame and rebuilds the icons.
     * @param host the registry host
     * @param info the frame that supplies the registry and status display
     */
    void refreshExplorer(String host, ExplorerFrame info) {
        // Rebuilds every item and table row from the frame's Registry and reports progress to the
        // frame. It must be called off the event dispatch thread, because it waits on
        // invokeAndWait, which throws an Error when called from that thread.
        Component[] comps = null;
        vpItem ii;
        Dimension iconSize = new Dimension();
        RegistryLocation[] regLocs;
        // Suppresses column sizing in setUpSize until loading is finished.
        bInitializing = true;
        vpItem lastIcon = null;
        int prevIcon = 0;
        this.host = host;
        try {            
            // The panel, the item list and the table rows are all cleared first, so a reload does
            // not duplicate items.
            jpMain.removeAll();
            vpComponents.clear();
            locTblModel.setRowCount(0);
            Registry tempReg = info.getRegistry();
            if (tempReg == null) {
                // A missing registry is handled by the catch below, which puts the message in a
                // label in the panel.
                throw new Exception("Error loading registry");
            } else {
                if (tempReg.getLocations().size() != 0) {
                    // toArray returns a new, larger array when there is more than one location.
                    regLocs = new RegistryLocation[1];
                    regLocs = (RegistryLocation[]) tempReg.getLocations().toArray(regLocs);
                    info.updateStatusText(-2);
                    // The progress maximum is the location count, and progress advances once per
                    // item built.
                    info.setStatusMax("Initializing Locations", regLocs.length);
                    info.updateStatusText(0);
                    comps = new Component[regLocs.length];
					vpLocation ii1;
                    for (int z = 0; z < regLocs.length; z++) {
						ii1 = new vpLocation(regLocs[z], tempReg,appResource,this);
						ii1.addPropertyChangeListener(this);
						iconSize = ii1.getPreferredSize();
						// Keeps a running maximum: a wider item becomes vpMax and sets maxWidth
						// and maxSvrWidth, while a narrower one gets the current maximum as its
						// minimum width. maxWidth is not reset first, so it carries over from
						// earlier loads.
						if (iconSize.width > maxWidth) {
							vpMax = ii1;
							maxWidth = iconSize.width;
							maxSvrWidth = maxWidth;
							prevIcon = z;
							ii1.setMinimumSize(new Dimension(maxWidth, iconSize.height));
						} else if (iconSize.width < maxWidth) {
							ii1.setMinimumSize(new Dimension(maxWidth, iconSize.height));
						}
						vpComponents.add(ii1);
						// Column 0 holds the item itself, which is rendered by name and opened on
						// a double click; then come the user, the port boxed as an Integer, and
						// the packages.
						locTblModel.addRow(new Object[] {ii1, regLocs[z].getUser(), Integer.valueOf(regLocs[z].getPort()), regLocs[z].getPackages()});
						ii1.addMouseListener(this);
						comps[z] = ii1;
						info.updateStatusText(z);
                    }
                }          
            }
            // A second pass gives the items before the widest one the final width, then shows only
            // location items and only when the display is REGILOCS.
            int z = (comps == null) ? 0 : comps.length;
			for (int y = 0; y < z; y++) {
                ii = (vpItem) comps[y];
                if (y < prevIcon) {
                    ii.setMinimumSize(new Dimension(maxWidth, iconSize.height));
                }
                if ((currentDisplay == REGILOCS) && (ii instanceof vpLocation)) {
                    jpMain.add(ii);
                }
            }
        } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
            jpMain.add(new JLabel(e.getMessage()));
        }
        try {
            // Runs setUpSize on the event dispatch thread and waits for it, so sizing is finished
            // before bInitializing is cleared.
            SwingUtilities.invokeAndWait(new Runnable() {

                public void run() {
                    setUpSize();
                }
            });
        } catch (Exception e) {
        }
        System.gc();
        info.updateStatusText(-1);
        bInitializing = false;
        info.updateStatusText(-3);

    }
    
    /**
     * Request a repaint
     */
    public void requestRepaint() {
        // The thread is created lazily at minimum priority on the first request; later requests
        // only wake it if it is paused.
        repaintRequests++;

        if ((repaintThread == null) && (repaintRequests > 0)) {
            repaintThread = new Thread(this);
            repaintThread.setPriority(Thread.MIN_PRIORITY);
            repaintThread.start();
            bRepaintPaused = false;
        } else if (bRepaintPaused && repaintRequests > 0) {
            bRepaintPaused = false;
            synchronized (repaintMutex) {
                repaintMutex.notify();
            }
        }
        
    }

    /**
     * Starts the application by building and showing an ExplorerFrame with the command-line
     * arguments.
     */
    public static void main(String[] args) {
        ExplorerFrame tempFrame = new ExplorerFrame(args);
        tempFrame.show();
    }

    public void propertyChange(PropertyChangeEvent pce) {
       // A "selection" event from an item clears all other selections and records the source as
       // the only selected item.
       if (pce.getPropertyName().equals("selection")) {
            for (Enumeration e = vpSelectedComponents.elements(); e.hasMoreElements();) {
                vpItem i = (vpItem) e.nextElement();
                i.setSelected(false);
                vpSelectedComponents.remove(i);
            }
            vpSelectedComponents.add(pce.getSource()); 
        }
    }
	
}
