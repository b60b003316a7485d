package edu.sydalor.cs.icl.rest.monitor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * This is a base node class for the client and server nodes.  It supplies the
 * synchronization of data and some of the standard methods and variables.
 */
public abstract class Node
{
    /** The position for the icon within the display items. */
    protected static final int    ICON_ID    = 0;
    /** The position for the name within the display items. */
    protected static final int    NAME_ID    = 1;
    /** The starting position for the call knots within the display items. */
    protected static final int    START_ID   = 2;
    /** Maximum amount of calls before stopping. */
    protected static final int    MAX_CALLS  = 50;
    /** Total number of Server and client nodes. */
    private   static       int    totalNodes = 0;
    /** Color table used for the coloring of the call knots. */
    protected Color[]             colorTable ;
    /** PtrCollection containing the references to the Call objects associated
        with this Call. */
    protected Collection          vDeleteCall;
    /** Used for the width of the strings. */
    protected FontMetrics         fMetrics;
    /** Contains the pointers to the call objects. */
    protected Hashtable           hCallTable;
    /** The icon for this node. */
    protected ImageIcon           myIcon;
    /** The name of this node. */
    protected String              name;
    /** The base viewer object for this application. */
    protected Viewer              viewer;
    /** Array of the display item objects. */
    protected DisplayItem[]       diItems;
    /** Whether the icon and name are currently visible. bDisplayIcon relates to
        whether the icon is visible. */
    protected boolean             bDisplayIcon, bDisplayName, bDisplayNode;
    // For synchronizing the display items.
    /** The following counters limit the amount of display requests for the
        display items for a particular node.  If they are not all on or all
        off, one will still be on.  This way, nodes shared between multiple
        parents and children do not turn on and off at seemingly random times.
        */
    protected int                 iIconRequests = 0, iNameRequests = 0;
    /** Counts the total number of DIs ready. */
    protected int                 iReadyDItems  = 0;
    /** The number of this node in it's array of like nodes. */
    protected int                 num;
    /** The x and y value of this node. */
    protected int                 x, y;
    /** Counts the total number of items ready. */
    private   int                 iItemsReady   = 0;

    /**
     *  Constructor.
     *
     *  @param  elViewer   the base of this applet [viewer]
     *  @param  elfMetrics the Font Metrics for this font [viewer]
     *  @param  name       the name of this node
     *  @param  elIcon     the icon image for this node
     *  @param  x          the x location of this node
     *  @param  y          the y location of this node
     *  @param  bShowName  whether to "make this name visible" flag
     */
    public Node(
                Viewer      elViewer,
                FontMetrics elfMetrics,
                String      name,
                ImageIcon   elIcon,
                int         x,
                int         y,
                boolean     bShowName)
    {
        int iIndex = 0;

        // Set a few variables.
        this.             viewer  = elViewer;
        this.            fMetrics = elfMetrics;
        // Increase the total number of nodes.
               totalNodes ++;
        // Get the image file.
        this.           myIcon    = elIcon;
        // Setting initial location.
        setXY(x, y);
        // Set the image to not be visible.
        this.bDisplayIcon = false;
        // initDIs reads this flag for the first visibility of the name item, so the constructor
        // has to run before it.
        this.bDisplayName = bShowName;
        this.bDisplayNode = false;
        // Get the name of this node.
        this.name         = name;

        // Assume at this time there will not be over MAX_CALL amount of calls
        //   in the Hashtable at once.
        this.hCallTable = new Hashtable  (MAX_CALLS);
        this.vDeleteCall= new ArrayList  (MAX_CALLS);
        // Each channel takes 5 values (0, 50, 100, 150, 200), giving 5*5*5 = 125 colors. The index
        // is R/50*25 + G/50*5 + B/50, so (100, 50, 200) is at 2*25 + 5 + 4 = 59.
        colorTable      = new Color[125];

        // Loop in arrays of 125 (0-250:50) for the R, G, B vals.
        for(int R = 0; R < 250; R += 50)
        for(int G = 0; G < 250; G += 50)
        for(int B = 0; B < 250; B += 50, iIndex ++)
            this.colorTable[iIndex] = new Color(R, G, B);
    }

    /**
     *  Adds a call to the call table.
     */
    public abstract void addCall();

    /**
     *  Clears all calls in the call table.
     *
     *  @see #clearCall
     */
    public abstract void clearAllCalls();

    /**
     *  Clears a particular call in the call table.
     *
     *  @param  iCallID   the ID of the call
     *  @return whether the call has been cleared
     *
     *  @see #clearAllCalls
     */
    public abstract boolean clearCall(Integer iCallID);

    /**
     *  Returns specified call from the table.
     *
     *  @param  SourceID the key of the call [client/server]
     *
     *  @return the call, or null if there is none for this key
     */
    public Object      getCall(int SourceID)
    {
        Integer key = new Integer(SourceID);
        // Keys are boxed Integers, so the int is wrapped before lookup. A key that is absent gives
        // null.
        return (hCallTable.containsKey(key))? hCallTable.get(key) : null;
    }

    /**
     *  Returns enumeration of all the calls in the table.
     *
     *  @return enumeration of the calls in the table
     */
    public Enumeration getCallEnum()
    {
        return this.hCallTable.elements();
    }

    /**
     *  Gets the icon for this node.
     *
     *  @return ImageIcon representation of icon
     */
    public ImageIcon   getIcon()
    {
        return myIcon;
    }

    /**
     *  Gets the number of this node.
     *
     *  @return number of this node
     */
    public int         getNum()
    {
        return num;
    }

    /**
     *  Gets the total nodes.
     *
     *  @return total number of clients and servers
     */
    public static int getTotal()
    {
        // Return the total number of clients and servers.
        return totalNodes;
    }

    /**
     *  Should this call this, the method will either enable or disable the image
     *  and name for the server.
     */
    public abstract void setIcon();

    /**
     *  Returns how many calls this node has on its space.  This is exclusive to
     *  other nodes such as servers or clients.
     *
     *  @return total amount of calls
     */
    public int getTotalCalls()
    {
        return hCallTable.size();
    }

    /**
     *  Returns if this node has already been put onscreen.
     *
     *  @return whether this has been drawn
     */
    public boolean             getVisible()
    {
        // Stays true while an item fades out, until drawMe clears the flag after painting
        // finishes.
        return bDisplayIcon || bDisplayName;
    }

    /**
     *  Gets the current x value of the node.
     *
     *  @return x value
     */
    public int         getX()
    {
        return x;
    }

    /**
     *  Gets the current y value of the node.
     *
     *  @return y value
     */
    public int         getY()
    {
        return y;
    }

    /**
     *  Turns the icon on or off.
     *
     *  @param  bStatus the status to change to [on, off]
     */
    public void        drawIcon(boolean bStatus)
    {
        // Reference count of show requests. An off request with the count at 0 is ignored, so the
        // count never goes below 0. Only the 0->1 and 1->0 changes reach the item. Two parents
        // showing it give 2, and it hides only after both turn it off.
        if(iIconRequests > 0 || (iIconRequests == 0 && bStatus))
        {
            // Increase or decrease the icon requests.
            iIconRequests += (bStatus)? 1 : -1;
            // If the number of items is not equal to one or less than zero,
            // bail.
            if(!(iIconRequests == 1  && bStatus) &&
               !(iIconRequests == 0 && !bStatus)) return;

            // Set at once when shown, but cleared only in drawMe after the hide has finished
            // painting.
            if(bStatus)
                // Also set visible if class variable if being turned on.
                this.bDisplayIcon = true;

            // Set the item to be visible or invisible.
            diItems[ICON_ID].setVisible(bStatus);

            // See if we need to actually draw.
            if(!diItems[ICON_ID].getPainting())
            {
                // Tell it to draw, heh.
                diItems[ICON_ID].setPainting(true);
                // Request a repaint.
                this.viewer.display.globalCanvas.requestRepaint();
                // Total number of items ready is increased.
                this.iItemsReady ++;
            }
        }
    }

    /**
     *  Draws the icon and the name for this node.
     *
     *  @param  g2 the graphics context
     *
     *  @return whether anything was drawn
     *
     *  @see #drawIcon
     */
    public boolean     drawMe(Graphics2D g2)
    {
        boolean bChanged = false;

        // Draw icon and name.
        bChanged = this.diItems[ICON_ID].drawMe(
            this.viewer.display.globalCanvas, g2) || bChanged;
        // drawMe stays on the left of || so it always runs, even after an earlier item changed.
        bChanged = this.diItems[NAME_ID].drawMe(
            this.viewer.display.globalCanvas, g2) || bChanged;

        // Set a temp for remembering the total number of items to process.
        int iTmp = this.iItemsReady;

        // Loop until every item that was ready that was ready before this pass 
        // has been notified that it has been finished with its paintings.
        for(int i = ICON_ID; i <= NAME_ID && iTmp > 0; i ++)
        {
            // Check and see if this item is ready to be told that it has been
            // painted.
            if(diItems[i].getPainting() && diItems[i].getPaintingFinished())
            {
                // Tell it to tell it's finished.
                diItems[i].setPainting(false);
                this.iItemsReady --;

                // If a new request arrived while the hide was painting, the count is above 0 and
                // the flag stays set.
                if      (i == ICON_ID && iIconRequests == 0)
                    // If the amount of icon requests is currently zero, set its
                    // object as not visible.
                    this.bDisplayIcon = false;
                else if (i == NAME_ID && iNameRequests == 0)
                    // If the amount of name requests is currently zero, set its
                    // object as not visible.
                    this.bDisplayName = false;

                // Send a call that the repainting has finished.
                this.viewer.display.globalCanvas.finishRepaint();
            }
        }

        return bChanged;
    }

    /**
     *  Resets the icon to the original foreground color.
     *
     *  @see #updateIcon
     */
    public void        resetIcon()
    {
        this.diItems[ICON_ID].setObject(this.myIcon);
    }

    /**
     *  Sets the total nodes to 0.
     */
    public static void resetTotal()
    {
        // Resets the total number of clients and servers.
        totalNodes = 0;
    }

    /**
     *  Sets the xy locations of the node and its associated items.
     *
     *  @param  elX   the new x value
     *  @param  elY   the new y value
     */
    public void        resetXY(int elX, int elY)
    {
        // Reset the current XY values.
        setXY(elX, elY);

        // Called before initDIs, only x and y are stored.
        if(this.diItems == null)
            // Bail if the array has not yet been created.
            return;

        if(this.diItems[ICON_ID] != null)
            // Set the location of the icon.
            this.diItems[ICON_ID].setXY(x, y);

        // The name goes right of the icon, halfway down. A 32x32 icon at (100, 50) puts it at
        // (132, 66).
        if(this.diItems[NAME_ID] != null)
            // Set the location of the name.
            this.diItems[NAME_ID].setXY(x + this.myIcon.getIconWidth(),
                                        y + this.myIcon.getIconHeight() / 2);
    }

    /**
     *  Updates the icon to the current foreground color.
     *
     *  @param  elIcon the new icon for this node
     *
     *  @see #resetIcon
     */
    public void        updateIcon(ImageIcon elIcon)
    {
        this.diItems[ICON_ID].setObject(elIcon);
    }

    /**
     *  Performs the call specific delete algorithm.
     *
     *  @param  iCallID   the ID of the call
     */
    protected abstract void doDeleteCall(Integer iCallID);

    /**
     *  Mexican method to place servers on a circle.
     *
     *  @param  iMode  whether the x or y is requested from the circle point [x
     *                 or y]
     *
     *  @return the x or the y value of the new point
     */
    protected          int     getServerCircle(int iMode)
    {
        // Return with defaults.
        return getServerCircle(iMode, GlobalCanvas.OUTER_SERVERS_MAX,
                               (int)GlobalCanvas.Radius,
                               GlobalCanvas.center_x,
                               GlobalCanvas.center_y);
    }

    /**
     *  Mexican method to place servers on a circle.
     *
     *  @param  iMode   whether the x or y is requested from the circle point [x
     *                  or y]
     *  @param  STEP    amount of overlapped indexed statements [server step]
     *  @param  radius  the radius of the layer to place the object[layer]
     *  @param  cx      the center x of the area in which to place the circle
     *                  point [center x]
     *  @param  cy      the center y of the area in which to place the circle
     *                  point [center y]
     *
     *  @return the x or the y value of the new point
     */
    protected          int     getServerCircle(int iMode,
                                               double  STEP,
                                               int    radius,
                                               int    cx,
                                               int    cy)
    {
        // Contains how many times around the circle number makes it. 
        int    myNum = (int)(num / STEP);
        // Contains the special number of this node for placement purposes.
        int    iNum  = num;
        // Contains the spacing between the number notches in the circle.
        double iSpace=2 * radius / STEP - 10.0;

        // Servers past one ring of STEP slots move to an inner ring, smaller by STEP*myNum + 3
        // pixels. Their notches widen by myNum degrees. The slot index drops by STEP once,
        // whatever myNum is.
        if(myNum >= 1)
        {
            // Each layer of the circle is ServerRadiusStep pixels
            // in about alpha position out.
            radius -= (int)(STEP * myNum + 3);
            iNum   -= (int)STEP;
            // Since outer layers circle padds out more, the notches space out
            // very much.
            iSpace = (double)myNum + iSpace;
        }

        // Slots alternate around 0 degrees: 0 at 0, 1 at -iSpace, 2 at +iSpace, 3 at -2*iSpace.
        // With radius 100 and STEP 10, iSpace = 10, so num 3 sits at 340 and num 4 at 20. num 12
        // goes to radius 87, iNum 2, iSpace 11, at 11 degrees.
        double deg, radians;
        // A mexican method of making things in a circle: 
        if(iNum % 2 == 0)
            deg = iNum / 2 * iSpace;
        else 
            deg = 360      - ((iNum + 1) / 2 * iSpace);

        // Convert the values from the degrees to radian.
        radians = Math.toRadians(deg);

        // Place the node at the appropriate place, first by planting a seed and
        // then watching it grow!
        int x = (int)(Math.cos(radians) * radius + cx);
        // Screen y grows downward, so positive angles turn clockwise on screen.
        int y = (int)(Math.sin(radians) * radius + cy);

        // iMode 0 gives x; any other value gives y.
        return (iMode == 0)? x : y;
    }

    /**
     *  Sets the total nodes.
     *
     *  @param  elTotal  the new total
     */
    protected static void setTotal(int elTotal)
    {
        // Sets the total number of clients and servers.
        totalNodes = elTotal;
    }

    /**
     *  Turns the name on or off.
     *
     *  @param  bStatus the status to change to [on, off]
     */
    protected void drawName(boolean bStatus)
    {
        // Same reference counting as drawIcon, applied to the name item.
        if(iNameRequests > 0 || (iNameRequests == 0 && bStatus))
        {
            // Increase or decrease the name requests.
            iNameRequests += (bStatus)? 1 : -1;
            // If the number of items is not equal to one or less than zero,
            // bail.
            if(!(iNameRequests == 1  && bStatus) &&
               !(iNameRequests == 0 && !bStatus)) return;

            if(bStatus)
                // Also set visible if class variable if being turned on.
                this.bDisplayName = true;        

            // Set the item to be visible or invisible.
            diItems[NAME_ID].setVisible(bStatus);

            // See if we need to actually draw.
            if(!diItems[NAME_ID].getPainting())
            {
                // Tell it to draw, heh.
                diItems[NAME_ID].setPainting(true);
                // Request a repaint.
                this.viewer.display.globalCanvas.requestRepaint();
                // Total number of items ready is increased.
                this.iItemsReady ++;
            }
        }
    }

    /**
     *  Subtracts 1 from the total of nodes.
     */
    @Override
    protected void finalize() throws Throwable
    {
        // Decreases the total number of clients and servers.
        totalNodes--;
        // totalNodes drops only when the collector finalizes the node, so getTotal can still count
        // unreachable nodes.
        viewer = (Viewer)null;
        super.finalize();
    }

    /**
     *  Initiates the display items.
     *
     *  @param  iItems number of items to create
     */
    protected void initDIs(int iItems)
    {
        // Create DisplayItem array.
        this.diItems = new DisplayItem[START_ID + iItems];

        // Create the display item for our icon.
        this.diItems[ICON_ID] = new DisplayItem(this.myIcon);
        // Set the icon DisplayItem's location.
        this.diItems[ICON_ID].setXY(x, y);

        // Create a Display item for our display string.
        this.diItems[NAME_ID] = new DisplayItem(name, new Color(255, 0, 0));
        // Set the visibility from the passed in parameter.
        this.diItems[NAME_ID].setVisible(bDisplayName);
        // Set where it goes.
        this.diItems[NAME_ID].setXY(x + 28, y + 13);
    }

    /**
     *  Sets the xy locations of the node.
     *
     *  @param  elX   the new x point
     *  @param  elY   the new y point
     */
    private void setXY(int elX, int elY)
    {
        // Only stores the values; resetXY moves the display items.
        this.x = elX;
        this.y = elY;
    }
} // class Node
