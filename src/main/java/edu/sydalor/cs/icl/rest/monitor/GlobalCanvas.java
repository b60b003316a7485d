package edu.sydalor.cs.icl.rest.monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JPanel;

/**
 * The canvas tab: the agent in the centre, the servers on circles around it,
 * the clients in a column at the left, and the calls between them.  Its
 * display items fade in and out; a repaint thread paints the canvas while
 * they do.
 */
public class GlobalCanvas extends JPanel implements Runnable
{
    /** Most servers on the outer circle; the rest go on inner circles. */
    public static double OUTER_SERVERS_MAX = 1;
    /** The radius of the outer server circle. */
    public static double Radius = 200;
    /** The centre of the canvas, where the agent is. */
    public static int    center_x = Viewer.WIDTH / 2, center_y = Viewer.HEIGHT / 2;
    /** How long the canvas goes on painting after a repaint request (ms). */
    private static final long ANIMATION_TIME = 2000;

    /** Used for the width of the strings. */
    public FontMetrics   fMetrics;
    private Viewer       viewer;
    /** The servers by name, and by component id. */
    Hashtable            hServers   = new Hashtable();
    private Hashtable    hServerIDs = new Hashtable();
    /** The clients that have calls running, by name. */
    Hashtable            hClients   = new Hashtable();
    /** Clients and servers that fade out. */
    private Vector       vLeaving   = new Vector();
    /** Display items of the server-agent communication. */
    private Vector       vSrvCalls  = new Vector();
    private eXnode       xNode      = null;
    private condorg      cgNode     = null;
    private String       agentName  = "";
    private Thread       repaintThread = null;
    private Object       repaintMutex  = new Object();
    /**
     * Repaint requests not yet finished. Guarded by repaintMutex, as is lLastRequest.
     */
    private int          iRepaintRequests = 0;
    /**
     * The pause between repaints in ms; setSleepVal keeps it at 1 or more.
     */
    private int          iSleepVal   = 34;
    /**
     * Kept at 1 or more, because resetXY divides 360 by it.
     */
    private int          iMaxServers = 1;
    /**
     * It is 0 until the first request, so the repaint thread waits from the start until
     * requestRepaint is called.
     */
    private long         lLastRequest = 0;

    public GlobalCanvas(Viewer elViewer)
    {
        this.viewer = elViewer;
        // This is the same font paintComponent draws with, so the string widths measured here
        // match what is painted.
        this.fMetrics = getFontMetrics(Viewer.getelFont());
        setBackground(Color.white);
        setPreferredSize(new Dimension(Viewer.WIDTH, Viewer.HEIGHT - 100));
        // Setting any tooltip text registers the panel with the ToolTipManager, so Swing calls
        // getToolTipText(MouseEvent).
        setToolTipText("");
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                resetXY();
            }
        });
    }

    /**
     *  Shows the agent's name, makes the eXnode and Condor G nodes and starts
     *  the repaint thread.
     */
    public void init()
    {
        initAgentName(true);
        this.xNode  = new eXnode(viewer, fMetrics);
        this.cgNode = new condorg(viewer, fMetrics);
        // init runs again from cleanItems. Only the first call starts a thread; later calls only
        // replace the eXnode and Condor G nodes.
        if (this.repaintThread == null)
        {
            this.repaintThread = new Thread(this);
            this.repaintThread.setName("GlobalCanvas (repaint thread)");
            this.repaintThread.setDaemon(true);
            this.repaintThread.start();
        }
        requestRepaint();
    }

    /**
     *  Shows the agent's name under the agent, or not.
     */
    public void initAgentName(boolean bShow)
    {
        this.agentName = bShow ? viewer.getHost(Viewer.AGENT_ID) : "";
        repaint();
    }

    public void setSleepVal(int iSleep)
    {
        // A negative pause would make Thread.sleep throw, and zero would leave the repaint loop
        // spinning without a pause.
        this.iSleepVal = Math.max(1, iSleep);
    }

    /**
     *  Sets the number of servers to lay out on the circles.
     */
    public void setMaxServers(int iMax)
    {
        this.iMaxServers = Math.max(1, iMax);
        resetXY();
    }

    /**
     *  Lays everything out again for the size of the canvas.
     */
    public void resetXY()
    {
        // Before the panel is laid out its size is 0, so the preferred size is used instead.
        int w = (getWidth() > 0) ? getWidth() : getPreferredSize().width;
        int h = (getHeight() > 0) ? getHeight() : getPreferredSize().height;
        // These fields are static, so this sets the centre for every GlobalCanvas.
        center_x = w / 2;
        center_y = h / 2;
        // The radius never drops below 50 pixels, however small the canvas is.
        Radius = Math.max(50, Math.min(w, h) / 2 - Viewer.SVRICONAVG - 10);
        // Node.getServerCircle spaces the servers of a circle 2 * Radius / OUTER_SERVERS_MAX - 10
        // degrees apart: all around the circle, and 12 degrees apart at least.
        OUTER_SERVERS_MAX = 2 * Radius / (Math.max(360.0D / iMaxServers, 12.0D) + 10.0D);

        Object[] nodes = hServers.values().toArray();
        for (int i = 0; i < nodes.length; i++)
            ((ServerNode)nodes[i]).resetXY();
        nodes = hClients.values().toArray();
        for (int i = 0; i < nodes.length; i++)
            ((ClientNode)nodes[i]).resetXY();
        // xNode and cgNode are made together in init, so checking one covers both.
        if (xNode != null)
        {
            xNode.resetXY();
            cgNode.resetXY();
        }
        requestRepaint();
    }

    /**
     *  Adds a server of the server list.
     *
     *  @return the server, or the one of that name already there
     */
    public ServerNode insertNode(String name, String cid, int num, String ip,
                                 int port, double workload, String type,
                                 String arch, double bandwidth, double latency,
                                 int gpg)
    {
        // Servers are keyed by name. For a name already present, the given fields and cid are
        // ignored.
        ServerNode node = (ServerNode)hServers.get(name);
        if (node == null)
        {
            node = new ServerNode(viewer, fMetrics, name, cid, num, ip, port,
                                  workload, type, arch, bandwidth, latency, gpg);
            hServers.put(name, node);
            // This lets findServer match a server by its component id as well as by name.
            hServerIDs.put(cid, node);
            viewer.display.explore.AddNode(node);
        }
        return node;
    }

    /**
     *  Adds a server that came up, numbered after the others.
     *
     *  @return the server, or the one of that name already there
     */
    public ServerNode insertNode(String name, String cid, String ip,
                                 double workload, String type, String arch,
                                 double bandwidth, double latency, int gpg)
    {
        ServerNode node = (ServerNode)hServers.get(name);
        // The check comes before getNextServer, so a known server does not use up a number.
        if (node != null) return node;
        return insertNode(name, cid, viewer.getNextServer(), ip, -1, workload,
                          type, arch, bandwidth, latency, gpg);
    }

    /**
     *  Adds a server that came up, of which only the name is known.
     *
     *  @return the server, or the one of that name already there
     */
    public ServerNode insertNode(String name, String cid, String type)
    {
        return insertNode(name, cid, "UNKNOWN", 0.0D, type, "UNKNOWN", 0.0D, 0.0D, -1);
    }

    /**
     *  Draws a call from a client through the agent to a server.
     *
     *  @param  bPatched       whether the sensor runs patched
     *  @param  clientname     the client
     *  @param  clientID       the client's id (NetSolve 3.0)
     *  @param  time           when the call was made
     *  @param  callname       the problem called
     *  @param  GlobalID       the call's id (NetSolve 2.0 and later)
     *  @param  servername     the server
     *  @param  serverID       the server's id (NetSolve 3.0)
     *  @param  repositoryname the server the server sends to (SRV_TP)
     *  @param  ID             the id of a server-to-server transfer
     *  @param  iServerType    0 standard, 1 Condor G, 2 eXnode, 3 transfer
     *
     *  @return whether the call is drawn: false for a server not known
     */
    public boolean submitCall(boolean bPatched, String clientname,
                              String clientID, long time, String callname,
                              String GlobalID, String servername,
                              String serverID, String repositoryname,
                              String ID, int iServerType)
    {
        ServerNode server = findServer(servername);
        // If the name is not known, the server's id is tried instead.
        if (server == null && serverID != null) server = findServer(serverID);
        ServerNode repository = (repositoryname == null) ? null : findServer(repositoryname);
        // A call to an unknown server, or to an unknown repository, changes nothing; no client is
        // made for it.
        if (server == null || (repositoryname != null && repository == null)) return false;

        ClientNode client = (ClientNode)hClients.get(clientname);
        if (client == null)
        {
            client = new ClientNode(viewer, fMetrics, clientname, viewer.getNextClient());
            hClients.put(clientname, client);
        }
        // Without a GlobalID the key is "server:problem", the same form the three-argument
        // completeCall builds, e.g. "srv1" and "dgesv" give "srv1:dgesv".
        String key = (GlobalID != null) ? GlobalID : servername + ":" + callname;
        // This counts the running call on the server; cleanItems brings the count back to 0.
        server.setCallNum(true);
        client.addCall(new CALL(viewer, client, server, callname, time, repository,
                                ID, key, client.getColor(), fMetrics));

        if (iServerType == 1)
        {
            showNode(cgNode);
            cgNode.addCall(server);
        }
        else if (iServerType == 2)
        {
            showNode(xNode);
            xNode.doCall(server, callname);
        }
        return true;
    }

    /**
     *  Ends the call of the given id: it fades out, and so does its client
     *  when it has no calls left.
     */
    public void completeCall(String servername, String callname,
                             String GlobalID, int iServerType)
    {
        endCalls(GlobalID, null, iServerType);
    }

    /**
     *  Ends a call of the given problem to the given server (NetSolve 1.4,
     *  whose calls have no id).
     */
    public void completeCall(String servername, String callname, int iServerType)
    {
        endCalls(servername + ":" + callname, null, iServerType);
    }

    /**
     *  Ends the first call with the given key, or every call to the given
     *  server when the key is null.
     */
    private void endCalls(String key, String servername, int iServerType)
    {
        Object[] clients = hClients.values().toArray();
        for (int i = 0; i < clients.length; i++)
        {
            ClientNode client = (ClientNode)clients[i];
            Integer    id;
            // findCall is asked again after each clear, because clearing changes the client's
            // calls. With a null key this ends every call to servername.
            while ((id = client.findCall(key, servername)) != null)
            {
                // The server is looked up before clearCall, while the call can still be read.
                ServerNode server = findServer(((CALL)client.getCall(id.intValue())).getServerName());
                client.clearCall(id);
                if (server != null && iServerType == 1)
                    cgNode.clearCall(server.getName());
                else if (server != null && iServerType == 2)
                    xNode.doCall(server, "END");
                // A client with no calls left is removed and then fades out.
                if (client.Size() == 0)
                {
                    hClients.remove(client.name);
                    viewer.removeClient(client.getNum());
                    leave(client);
                }
                // With a key only one call ends, even when several share it, e.g. two calls of one
                // problem to one server with no GlobalID.
                if (key != null) return;
            }
        }
    }

    /**
     *  Starts the animation of a server-to-server transfer (SRV_SP).
     */
    public void submitServer_Init(boolean bPatched, String ID)
    {
        CALL call = findCall(ID);
        if (call != null && call.getInit()) call.setInit(true);
        requestRepaint();
    }

    /**
     *  Marks a server-to-server transfer as sent (SRV_PS).
     */
    public void completeServer_Init(boolean bPatched, String ID)
    {
        CALL call = findCall(ID);
        if (call != null && call.getInit()) call.setInit(false);
        requestRepaint();
    }

    /**
     *  Ends a server-to-server transfer (SRV_PT).
     */
    public void completeInit_Call(boolean bPatched, String ID)
    {
        // Type 3 is neither Condor G nor eXnode, so neither node is told about the end.
        endCalls(ID, null, 3);
    }

    /**
     *  Draws a message between a server and the agent, fading in and out.
     */
    public void srvCall(String servername, String msg)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        // The line runs from the middle of the server icon to the agent.
        int sx = server.getX() + server.getIcon().getIconWidth() / 2;
        int sy = server.getY() + server.getIcon().getIconHeight() / 2;

        DisplayItem line  = new DisplayItem(new Line2D.Double(sx, sy, center_x, center_y), Color.gray);
        DisplayItem label = new DisplayItem("<" + msg + ">", Color.gray);
        // The label sits at the midpoint of the line.
        label.setXY((sx + center_x) / 2, (sy + center_y) / 2);
        line.setUPAction(DisplayItem.DOWN);
        label.setUPAction(DisplayItem.DOWN);
        // paintComponent drops these items once they are no longer visible.
        vSrvCalls.add(line);
        vSrvCalls.add(label);
        requestRepaint();
    }

    /**
     *  Draws a call of a server to the eXnode (SRV_EX); an action with END
     *  in it ends the server's eXnode call.
     */
    public void exnodeCall(boolean bPatched, String servername, String action)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        showNode(xNode);
        xNode.doCall(server, action);
    }

    /**
     *  Removes a killed server: its calls end and it fades out.
     */
    public void killServer(boolean bPatched, String servername)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        // The calls end first, while the server can still be found through findServer. Type 0
        // tells neither the Condor G nor the eXnode node.
        endCalls(null, server.getName(), 0);
        hServers.remove(server.getName());
        hServerIDs.remove(server.getCid());
        viewer.display.explore.updateTree(server, false);
        viewer.removeServer(server.getNum());
        leave(server);
    }

    public void serverDown(String servername)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        server.updateIcon(Viewer.getImageIcon(Viewer.SRVDOWN_IMG_ID));
        requestRepaint();
    }

    public void serverUp(String servername)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        server.resetIcon();
        requestRepaint();
    }

    public void refreshWorkload(String servername, String workload)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        // Text that is not a number throws NumberFormatException, and the workload stays as it
        // was.
        server.setWorkload(Double.parseDouble(workload));
        requestRepaint();
    }

    public void refreshNetwork(String servername, String bandwidth, String latency)
    {
        ServerNode server = findServer(servername);
        if (server == null) return;
        server.setNetwork(Double.parseDouble(bandwidth), Double.parseDouble(latency));
    }

    /**
     *  Clears the clients and their calls; the servers stay.
     */
    public void cleanItems()
    {
        hClients.clear();
        vSrvCalls.clear();
        Object[] nodes = vLeaving.toArray();
        // Only leaving clients are dropped; leaving servers go on fading out.
        for (int i = 0; i < nodes.length; i++)
            if (nodes[i] instanceof ClientNode) vLeaving.remove(nodes[i]);
        nodes = hServers.values().toArray();
        for (int i = 0; i < nodes.length; i++)
            while (((ServerNode)nodes[i]).getCallNum() > 0) ((ServerNode)nodes[i]).setCallNum(false);
        viewer.setTotalClients(0);
        // xNode is set only once init has run. Running init again gives fresh eXnode and Condor G
        // nodes, but no second thread.
        if (xNode != null) init();
        repaint();
    }

    /**
     *  Removes all the servers.
     */
    public void cleanServers()
    {
        hServers.clear();
        hServerIDs.clear();
        vLeaving.clear();
        repaint();
    }

    public void requestRepaint()
    {
        synchronized (repaintMutex)
        {
            iRepaintRequests++;
            lLastRequest = System.currentTimeMillis();
            // This wakes the repaint thread if it is waiting.
            repaintMutex.notify();
        }
    }

    public void finishRepaint()
    {
        synchronized (repaintMutex)
        {
            // The count never goes below 0, even if finishRepaint is called more often than
            // requestRepaint.
            if (iRepaintRequests > 0) iRepaintRequests--;
        }
    }

    /**
     *  Repaints while display items fade: while repaints are requested and
     *  not finished, and for a while after the last request.
     */
    public void run()
    {
        Thread thisThread = Thread.currentThread();
        // Only a change of repaintThread ends this loop. Because the thread is a daemon, it does
        // not keep the JVM running.
        while (repaintThread == thisThread)
        {
            repaint();
            try
            {
                // At the default of 34 ms this is about 29 repaints a second.
                Thread.sleep(iSleepVal);
                synchronized (repaintMutex)
                {
                    // The thread waits once the last request is over 2000 ms old and no requests
                    // are open. Open requests keep it painting until 10000 ms after the last one.
                    // lIdle is worked out again after each wake-up.
                    long lIdle;
                    while ((lIdle = System.currentTimeMillis() - lLastRequest) > ANIMATION_TIME
                           && (iRepaintRequests == 0 || lIdle > 5 * ANIMATION_TIME))
                        repaintMutex.wait();
                }
            }
            catch (InterruptedException ie)
            {
            }
        }
    }

    /**
     *  Tells what is known of the server under the mouse.
     */
    public String getToolTipText(MouseEvent e)
    {
        // The first server whose icon holds the point is used. With no match, null shows no
        // tooltip.
        Object[] nodes = hServers.values().toArray();
        for (int i = 0; i < nodes.length; i++)
        {
            ServerNode server = (ServerNode)nodes[i];
            if (new Rectangle(server.getX(), server.getY(), server.getIcon().getIconWidth(),
                              server.getIcon().getIconHeight()).contains(e.getPoint()))
                return server.toString();
        }
        return null;
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        Graphics2D g2 = (Graphics2D)g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setFont(Viewer.getelFont());

        Image ball = Viewer.getImage(Viewer.CENTERBALL_IMG_ID);
        g2.drawImage(ball, center_x - ball.getWidth(this) / 2, center_y - ball.getHeight(this) / 2, this);
        g2.setColor(Color.black);
        g2.drawString(agentName, center_x - fMetrics.stringWidth(agentName) / 2,
                      center_y + ball.getHeight(this) / 2 + fMetrics.getHeight());

        // The loop runs over copies, so items can be removed from the collections while drawing.
        Object[] items = vSrvCalls.toArray();
        for (int i = 0; i < items.length; i++)
        {
            DisplayItem item = (DisplayItem)items[i];
            item.drawMe(this, g2);
            if (!item.getVisible()) vSrvCalls.remove(item);
        }
        items = hServers.values().toArray();
        for (int i = 0; i < items.length; i++)
            ((Node)items[i]).drawMe(g2);
        items = hClients.values().toArray();
        for (int i = 0; i < items.length; i++)
            ((Node)items[i]).drawMe(g2);
        items = vLeaving.toArray();
        for (int i = 0; i < items.length; i++)
        {
            Node node = (Node)items[i];
            node.drawMe(g2);
            // A leaving node is drawn until its icon and name have faded and its calls being
            // deleted are done.
            if (!node.diItems[Node.ICON_ID].getVisible() && !node.diItems[Node.NAME_ID].getVisible()
                && node.vDeleteCall.isEmpty())
                vLeaving.remove(node);
        }
        if (xNode != null)
        {
            if (xNode.getVisible())  xNode.drawMe(g2);
            if (cgNode.getVisible()) cgNode.drawMe(g2);
        }
    }

    /**
     *  Finds a server by its name or its component id.
     */
    private ServerNode findServer(String servername)
    {
        // Hashtable.get throws on a null key, so null is turned away here.
        if (servername == null) return null;
        ServerNode server = (ServerNode)hServers.get(servername);
        return (server != null) ? server : (ServerNode)hServerIDs.get(servername);
    }

    /**
     *  Finds a running call by its key.
     */
    private CALL findCall(String key)
    {
        Object[] clients = hClients.values().toArray();
        for (int i = 0; i < clients.length; i++)
        {
            Integer id = ((ClientNode)clients[i]).findCall(key, null);
            if (id != null) return (CALL)((ClientNode)clients[i]).getCall(id.intValue());
        }
        return null;
    }

    /**
     *  Shows the icon of the eXnode or Condor G node once it has calls.
     */
    private void showNode(Node node)
    {
        // Only the first call shows the icon; later calls do not ask again.
        if (node.iIconRequests == 0) node.drawIcon(true);
    }

    /**
     *  Fades a node out; it is drawn until it is gone.
     */
    private void leave(Node node)
    {
        // The node is already out of the maps; vLeaving keeps it drawn until it has faded.
        node.drawIcon(false);
        node.drawName(false);
        vLeaving.add(node);
    }
}
