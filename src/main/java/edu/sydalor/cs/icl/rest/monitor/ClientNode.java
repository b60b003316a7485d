package edu.sydalor.cs.icl.rest.monitor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A NetSolve client: its icon and name in the column at the left of the
 * canvas, and its calls, drawn from it to the agent and to the servers.
 * A finished call moves to vDeleteCall and is drawn until it has faded out.
 */
public class ClientNode extends Node
{
    /** The id the next call gets in the call table. */
    private int iNextCall = 0;

    /**
     *  Constructor.
     *
     *  @param  elViewer   the base of this applet [viewer]
     *  @param  elfMetrics the Font Metrics for this font [viewer]
     *  @param  name       the name of this client
     *  @param  num        the number of this client, its place in the column
     */
    public ClientNode(Viewer elViewer, FontMetrics elfMetrics, String name, int num)
    {
        // Explicit x and y of 0 are a placeholder; resetXY below sets the real place.
        super(elViewer, elfMetrics, name,
              Viewer.getImageIcon(Viewer.CLIENT_IMG_ID), 0, 0, true);
        // num must be set before resetXY, which takes the row and column from it.
        this.num = num;
        // Read by the painting while the viewer thread adds to it.
        this.vDeleteCall = new Vector(MAX_CALLS);
        initDIs(0);
        resetXY();
        drawIcon(true);
        drawName(true);
    }

    /** Calls are added with addCall(CALL). */
    public void addCall()
    {
    }

    /**
     *  Adds a call of this client.
     *
     *  @param  call the call
     */
    public void addCall(CALL call)
    {
        // Ids start at 0 and only grow, so a cleared call's id is never reused within this client.
        hCallTable.put(new Integer(iNextCall++), call);
    }

    /**
     *  Finds a call of this client.
     *
     *  @param  key        the key of the call, or null for any call to the server
     *  @param  servername the server, when no key is given
     *
     *  @return the id of the call, or null if there is none
     */
    public Integer findCall(String key, String servername)
    {
        // The first match in the table's enumeration order is returned; a Hashtable keeps no
        // insertion order, so with several calls to one server which one comes back is not fixed.
        Enumeration e = hCallTable.keys();
        while (e.hasMoreElements())
        {
            Integer iCallID = (Integer)e.nextElement();
            CALL    call    = (CALL)hCallTable.get(iCallID);
            // With a key, a call whose own key is null simply does not match; without one, every
            // call must have a server name.
            if ((key != null) ? key.equals(call.getMyKey())
                              : call.getServerName().equals(servername))
                return iCallID;
        }
        return null;
    }

    public void clearAllCalls()
    {
        Enumeration e = hCallTable.keys();
        while (e.hasMoreElements())
            doDeleteCall((Integer)e.nextElement());
    }

    public boolean clearCall(Integer iCallID)
    {
        // Checked first because doDeleteCall gives no result; an unknown id changes nothing and
        // gives false.
        boolean bHad = hCallTable.containsKey(iCallID);
        doDeleteCall(iCallID);
        return bHad;
    }

    /**
     *  Moves the call to the calls that fade out.
     */
    protected void doDeleteCall(Integer iCallID)
    {
        Object call = hCallTable.remove(iCallID);
        // An id already cleared adds nothing, so a call is never put to fade twice.
        if (call != null) vDeleteCall.add(call);
    }

    public void setIcon()
    {
        this.myIcon = Viewer.getImageIcon(Viewer.CLIENT_IMG_ID);
    }

    /**
     *  Returns the number of calls of this client still running.
     *
     *  @return number of calls
     */
    public int Size()
    {
        return hCallTable.size();
    }

    /**
     *  Returns the color of this client's calls.
     *
     *  @return color
     */
    public Color getColor()
    {
        // Clients step 31 places apart through the colour table; with a table of 10 colours,
        // clients 0, 1 and 2 get 7, 8 and 9.
        return colorTable[(7 + num * 31) % colorTable.length];
    }

    /**
     *  Places this client in the column at the left of the canvas.
     */
    public void resetXY()
    {
        int iStep = myIcon.getIconHeight() + 10;
        // Rows per column: the canvas height less the 10 px top margin, divided by icon height
        // plus a 10 px gap, and at least 1 so the division and modulo below never see zero. With
        // center_y 200 and a 30 px icon, (400 - 10) / 40 = 9 rows, and client 9 starts a second
        // column at x 160, y 10.
        int iRows = Math.max(1, (2 * GlobalCanvas.center_y - 10) / iStep);
        resetXY(10 + (num / iRows) * 150, 10 + (num % iRows) * iStep);

        // The running calls are placed again once the client has its new place.
        Enumeration e = hCallTable.elements();
        while (e.hasMoreElements())
            ((CALL)e.nextElement()).resetXY();
    }

    /**
     *  Draws the calls, those fading out, the icon and the name.
     *
     *  @param  g2 the graphics context
     *
     *  @return whether anything was drawn
     */
    public boolean drawMe(Graphics2D g2)
    {
        boolean  bChanged = false;
        // Snapshots, so calls can be added or moved to vDeleteCall while this loop draws.
        Object[] calls    = hCallTable.values().toArray();

        for (int i = 0; i < calls.length; i++)
            bChanged = ((CALL)calls[i]).drawMe(viewer.display.globalCanvas, g2) || bChanged;

        calls = vDeleteCall.toArray();
        for (int i = 0; i < calls.length; i++)
        {
            CALL call = (CALL)calls[i];
            bChanged = call.drawMe(viewer.display.globalCanvas, g2) || bChanged;
            // Fade out what has faded in; once all is gone the server counts it out.
            call.setVisible(false);
            // Removed from the live vector only once the call has fully faded.
            if (call.getStatus() == CALL.VIS_NONE) vDeleteCall.remove(call);
        }
        // The icon and name are drawn last, on top of the call lines.
        return super.drawMe(g2) || bChanged;
    }
}
