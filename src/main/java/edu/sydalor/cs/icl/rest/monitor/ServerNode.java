package edu.sydalor.cs.icl.rest.monitor;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.StringTokenizer;

/**
 * A NetSolve server: its icon and name on the circle around the agent, and a
 * bar under the icon for its workload.  The calls to a server are kept by the
 * clients that made them.
 */
public class ServerNode extends Node implements Comparable
{
    /** The component id of this server (its name before NetSolve 3.0). */
    private String  cid;
    private String  ip, type, arch;
    private int     port, gpg;
    private double  workload, bandwidth, latency;
    /** Number of calls to this server still shown. */
    private int     iCallNum  = 0;
    /** Whether this server is selected in the explore tree. */
    private boolean bSelected = false;

    /**
     *  Constructor.
     *
     *  @param  elViewer   the base of this applet [viewer]
     *  @param  elfMetrics the Font Metrics for this font [viewer]
     *  @param  name       the name of this server
     *  @param  cid        the component id of this server
     *  @param  num        the number of this server, its place on the circle
     *  @param  ip         the address of this server
     *  @param  port       the port of this server
     *  @param  workload   the workload of this server
     *  @param  type       the server type [STANDARD, CONDORG, EXNODE]
     *  @param  arch       the architecture of this server
     *  @param  bandwidth  the bandwidth to this server
     *  @param  latency    the latency to this server
     *  @param  gpg        whether this server uses gpg [1, 0, -1 unknown]
     */
    public ServerNode(Viewer elViewer, FontMetrics elfMetrics, String name,
                      String cid, int num, String ip, int port, double workload,
                      String type, String arch, double bandwidth,
                      double latency, int gpg)
    {
        // The position 0, 0 is temporary; resetXY below moves the server onto the circle.
        super(elViewer, elfMetrics, name,
              Viewer.getImageIcon(Viewer.SERVER_IMG_ID), 0, 0, true);
        this.cid       = cid;
        this.num       = num;
        this.ip        = ip;
        this.port      = port;
        this.type      = type;
        this.arch      = arch;
        this.gpg       = gpg;
        this.workload  = workload;
        this.bandwidth = bandwidth;
        this.latency   = latency;
        // setIcon needs a non-null type. It must run before initDIs so the icon item is built from
        // the type's icon, not the default server icon.
        setIcon();
        initDIs(0);
        // Needs diItems and the final icon, so it comes after initDIs and setIcon.
        resetXY();
        drawIcon(true);
        // Raises iNameRequests to 1, matching the name already shown through bShowName.
        drawName(true);
    }

    /** Servers keep no calls: the clients keep them. */
    public void addCall()
    {
    }

    public void clearAllCalls()
    {
    }

    public boolean clearCall(Integer iCallID)
    {
        return false;
    }

    protected void doDeleteCall(Integer iCallID)
    {
    }

    /**
     *  Sets the icon for the type of this server.
     */
    public void setIcon()
    {
        int id = Viewer.SERVER_IMG_ID;
        // Any type other than these two keeps the standard server icon.
        if (type.equals("CONDORG"))     id = Viewer.CONDORPLAT_IMG_ID;
        else if (type.equals("EXNODE")) id = Viewer.EXNODEPLAT_IMG_ID;
        this.myIcon = Viewer.getImageIcon(id);
    }

    public String getName()
    {
        return name;
    }

    public String getCid()
    {
        return cid;
    }

    /**
     *  Returns the name with its dot separated parts in reverse order, the
     *  domain first, as the explore tree groups servers.
     *
     *  @return the reversed name
     */
    public String getNameReversed()
    {
        // "a.b.c" becomes "c.b.a". Empty parts are skipped, so "a..b" becomes "b.a". A name
        // without dots is unchanged.
        String reversed = "";
        StringTokenizer st = new StringTokenizer(name, ".");
        while (st.hasMoreTokens())
            reversed = st.nextToken() + (reversed.length() > 0 ? "." : "") + reversed;
        return reversed;
    }

    public int getCallNum()
    {
        return iCallNum;
    }

    /**
     *  Counts a call to this server in or out.
     *
     *  @param  bStatus true for a new call, false for a call gone
     */
    public void setCallNum(boolean bStatus)
    {
        iCallNum += (bStatus) ? 1 : -1;
        // Extra removals are clamped, so the count stays at 0 or above.
        if (iCallNum < 0) iCallNum = 0;
    }

    public boolean getSelected()
    {
        return bSelected;
    }

    public void setSelected(boolean bStatus)
    {
        bSelected = bStatus;
    }

    /**
     *  Fades the icon and the name to the given opacity.
     *
     *  @param  fAlpha the opacity [0.0 - 1.0]
     */
    public void setOpacity(float fAlpha)
    {
        diItems[ICON_ID].setMaxAlpha(fAlpha);
        diItems[NAME_ID].setMaxAlpha(fAlpha);
        viewer.display.globalCanvas.requestRepaint();
    }

    public void setWorkload(double elWorkload)
    {
        workload = elWorkload;
    }

    public void setNetwork(double elBandwidth, double elLatency)
    {
        bandwidth = elBandwidth;
        latency   = elLatency;
    }

    /**
     *  Places this server on the server circle by its number.
     */
    public void resetXY()
    {
        // Centres the icon on the circle point: a 32-pixel-wide icon at circle x 200 starts at
        // 184.
        resetXY(getServerCircle(0) - myIcon.getIconWidth() / 2,
                getServerCircle(1) - myIcon.getIconHeight() / 2);
    }

    /**
     *  Draws the icon, the name and the workload bar.
     *
     *  @param  g2 the graphics context
     *
     *  @return whether anything was drawn
     */
    public boolean drawMe(Graphics2D g2)
    {
        boolean bChanged = super.drawMe(g2);
        // Share of the viewer's max workload, capped at 1.0.
        double  dLoad    = Math.min(1.0D, workload / viewer.getMaxWorkload());

        // The bar is drawn only while the icon is not fully faded out.
        if (diItems[ICON_ID].getAlphaStatus() > 0.0f)
        {
            // Red above 75% load. A 32-pixel icon at load 0.5 gets a 16x3 bar, 2 pixels under the
            // icon.
            g2.setColor(dLoad > 0.75D ? Color.red : Color.green.darker());
            g2.fillRect(x, y + myIcon.getIconHeight() + 2,
                        (int)(myIcon.getIconWidth() * dLoad), 3);
        }
        return bChanged;
    }

    public int compareTo(Object o)
    {
        // Orders by name only. Any object that is not a ServerNode throws ClassCastException.
        return name.compareTo(((ServerNode)o).getName());
    }

    public String toString()
    {
        return name + " " + ip + ":" + port + " " + type + " " + arch
               + " workload " + workload + " bandwidth " + bandwidth
               + " latency " + latency + " gpg " + gpg;
    }
}
