/*
 * Runs a Swing monitoring viewer. At construction it loads saved preferences and images and shows
 * an intro splash; once the intro reports it is done, it builds the Display, lays out the window
 * and connects to a sensor over TCP. connect() carries out a line-based handshake (version,
 * command, seed-hashed password, viewer ID, server count) and inserts one node per server into the
 * display's canvas, or, for protocol version 2.0, asks the agent directly through the NetSolve
 * GetServers API. A background thread in run() then reads one event line at a time, updates the
 * canvas, explorer tree, statistics and log list, and acknowledges each line. Shared state
 * includes the static NETSOLVE_VER, which picks token layouts, the socket streams, and the
 * startupMutex/numMutex monitors that pause loading while servers initialise; host, port, user and
 * password edits are staged in def_ fields and persisted to Preferences until the next connect
 * adopts them.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.netlib.netsolve.GetServers;
import org.netlib.netsolve.NetSolveException;
import org.netlib.netsolve.ServerStatus;

import edu.sydalor.cs.icl.rest.swing.WindowUtilities;

public class Viewer extends JPanel implements Runnable, ActionListener {
    /**
     * Mutable and shared by every instance: connect() overwrites it when the sensor answers with
     * the -2 server count, and run() compares it with the float literals 1.4, 2.0 and 3.0 to
     * choose how many tokens each event line carries.
     */
    public static float NETSOLVE_VER = 1.4f;
    /**
     * Besides bounding servers, this value is the top of the intro progress scale: connect()
     * spreads per-server steps over MAXSERVERS - 40 and reports MAXSERVERS - 5 and MAXSERVERS - 3
     * as its final steps.
     */
    public static int MAXSERVERS = 256;
    public static int MAXCLIENTS = 256;
    public static int MAXCALLS = 256;
    /**
     * Gates all optional console tracing of received lines, authentication replies and added
     * servers.
     */
    public static boolean DEBUG = false;

    static boolean isMain = false;
    static Font elFont = new Font("MS Sans Serif", Font.PLAIN, 12);
    /**
     * Path of the user-root Preferences node where window geometry, hosts, ports, user and display
     * options are stored.
     */
    static String ourNodeName = "edu/sydalor/cs/icl/rest/monitor";

    /**
     * Indexes into imgArrayList as read by getImage and getImageIcon; some IDs share a slot, for
     * example SERVER_IMG_ID and SVRNODE_IMG_ID are both 3, and CLIENT_IMG_ID and PC_IMG_ID are
     * both 5.
     */
    public static final int LOGO_IMG_ID = 0;
    public static final int INTRO_IMG_ID = 1;
    public static final int CENTERBALL_IMG_ID = 2;
    public static final int SVRNODE_IMG_ID = 3;
    public static final int SRVDOWN_IMG_ID = 4;
    public static final int SERVER_IMG_ID = 3;
    public static final int CLIENT_IMG_ID = 5;
    public static final int PC_IMG_ID = 5;
    public static final int CONDOR_IMG_ID = 6;
    public static final int EXSVRNODE_IMG_ID = 7;
    public static final int CONDORPLAT_IMG_ID = 8;
    public static final int EXNODEPLAT_IMG_ID = 9;
    public static final int SVRCLUSTER_IMG_ID = 10;
    public static final int SVRCLUSTER_SELECTED_IMG_ID = 11;
    public static final int LOCK_IMG_ID = 12;
    /**
     * Default window size that initDisplay uses when no size is saved and the screen can hold it;
     * the centring offsets of 400 and 300 there are half of these values.
     */
    public static final int WIDTH = 800;
    public static final int HEIGHT = 600;
    /**
     * Set by initSettings from the server-node icon's dimensions, so they stay zero until an
     * instance has initialised its settings.
     */
    public static double SVRICONAVG;
    public static double SVRICONWIDTH;
    public static double SVRICONHEIGHT;

    /**
     * True from the start of construction until connect() completes a successful pass.
     */
    public static boolean bInitializing = false;
    /**
     * Marks that getNextServer is in the middle of taking an ID; a second caller that sees it set
     * waits on numMutex.
     */
    public static boolean bNumbering = false;
    public static final String AGENT_ID = "AGENT";
    public static final String SENSOR_ID = "SENSOR";

    /**
     * Filled from the configuration in initSettings; getImage and getImageIcon cast it to
     * ArrayList, so the configuration must return that type.
     */
    private static Collection imgArrayList;
    /**
     * Static, so the configuration built by the most recent Viewer is the one every static image
     * accessor uses.
     */
    private static ViewerConfig myConfig;
    private static Hashtable elViewers;

    /**
     * createFrame picks the close behaviour by this count: zero makes the frame exit the process,
     * while any other value attaches a listener that decrements it.
     */
    private static int viewerCount;
    private static final int MAX_VIEWERS = 7;

    public Display display = (Display) null;
    public Object numMutex = new Object();
    /**
     * connect()'s server-insert loop and run() wait on this monitor while bServerInit is set;
     * serverInit releases one waiter when the init counter falls from 1 to 0.
     */
    public Object startupMutex = new Object();
    public Socket xSocket;
    /**
     * The reader thread; run() keeps looping only while this field still refers to the running
     * thread, so setting it to null or replacing it ends the old loop.
     */
    public Thread xThreadInput = null;
    public Viewer thisOb;
    public boolean _reflash = false;
    /**
     * Only when true does connect() attach this viewer to the display and start the reader thread;
     * it is cleared after the first start and set again by reConnect.
     */
    public boolean isFirst = true;
    /**
     * While true, getHost, getPort, getUser and getPasswd copy staged def_ values into the live
     * fields even if a connection exists; reConnect sets it around its connect() call.
     */
    public boolean reload = false;
    /**
     * Holds the server count from the sensor and also serves as the next fresh number that
     * getNextServer hands out once no freed ID is left.
     */
    public int totalServers = 0;
    BufferedReader streamIn = null;
    Container cp;
    DataOutputStream streamOut = null;
    ImageIcon srvdown;
    Intro intro = null;
    JButton aboutBtn;
    JButton cleanBtn;
    JButton quitBtn;
    JButton viewBtn;
    JPanel status = null;
    JPanel statusLeft = null;
    JPanel statusRight = null;
    /**
     * Set by disconnect; while set, killPrev skips a second disconnect and run() silently ignores
     * read failures, and reConnect clears it.
     */
    boolean qStop = false;
    /**
     * Error code chosen in connect()'s catch block from the exception message and passed to
     * ConnectionFailed; -1 means no recognised error.
     */
    int iError = -1;

    private JFrame frame = null;
    private Preferences myPreferences;
    /**
     * Each setting has a live value used by the current connection and a def_ value staged by the
     * setters; the getters copy def_ into the live field only when disconnected or reloading.
     */
    private String agent = "monitor-host.example";
    private String def_agent = "monitor-host.example";
    private String def_passwd = "";
    private String def_sensorhost = "monitor-host.example";
    private String def_user = "viewer";
    private String passwd = "";
    private String passwd_md5 = "";
    private String sensorhost = "monitor-host.example";
    private String user = "viewer";
    /**
     * Pools of freed IDs; being TreeSets, first() returns the smallest, so freed numbers are
     * reused lowest first.
     */
    private TreeSet clientIDs = new TreeSet();
    private TreeSet serverIDs = new TreeSet();
    private Viewer viewer = null;
    private ViewerApplet viewerApplet = null;
    private boolean bConnected = false;
    private boolean bDisconnecting = false;
    /**
     * Passed unchanged to every canvas animation call in run().
     */
    private boolean bPatchedMode = true;
    /**
     * While set, server insertion in connect() and the start of each run() pass block on
     * startupMutex; serverInit maintains it.
     */
    private boolean bServerInit = false;
    private boolean bSrvAgtComm = false;
    private double svrMaxWorkload = 800.0D;
    /**
     * setFPS hands this value to the canvas as a sleep value truncated to int, so 34.25 becomes
     * 34.
     */
    private float fFPS = 34.246573639f;
    /**
     * Version reported by the sensor on its first line; the value 1.2 switches outgoing messages
     * to an int length written before each string.
     */
    private float fSensorVersion = 1.0f;
    /**
     * Assigned by the sensor after authentication and sent back when disconnecting from a 1.2
     * sensor.
     */
    private int ViewerID = -1;
    private int agentport = 9060;
    private int def_agentport = 9060;
    private int def_sensorport = 9988;
    private int iAboutPrevious = 0;
    /**
     * Counter of pending server initialisations that serverInit moves up and down; it drives
     * bServerInit.
     */
    private int iServerInit = 0;
    private int myID;
    private int sensorport = 9988;
    private int totalClients = 0;
    /**
     * Set to 0 or 1 by the two toggle buttons that chooseInterface builds.
     */
    private int update_option = 0;

    /**
     * Builds the viewer: reads preferences, creates the hidden frame when there is no applet,
     * loads settings and images, and shows the intro; it continues with finishStartup only if the
     * intro is already done.
     */
    public Viewer(ViewerApplet vApplet, GraphicsConfiguration gConf, String[] args) {
        bInitializing = true;

        setDoubleBuffered(true);
        WindowUtilities.setNativeLookAndFeel();

        viewerApplet = vApplet;

        // bnExists ends up true only when the preferences node exists and a fifth argument is
        // given that is not "TRUE"; with four or fewer arguments it is false.
        boolean bnExists;
        try {
            bnExists = Preferences.userRoot().nodeExists(ourNodeName);
        } catch (Exception er1) {
            bnExists = false;
        }
        // Example: args {"h", "9988", "a", "9060", "false"} with a saved node gives true, so
        // initSettings gets an empty array and the saved hosts and ports win; "TRUE" as the fifth
        // argument makes the command line apply instead.
        bnExists = args.length > 4 ? !args[4].equalsIgnoreCase("TRUE") && bnExists : false;

        this.myPreferences = Preferences.userRoot().node(ourNodeName);
        // Must run before initSettings, which reads images, hosts, ports and credentials from this
        // configuration.
        myConfig = new ViewerConfig(this, this.myPreferences);

        // create the frame if this is not an applet.
        if (!isApplet()) {
            frame = createFrame(gConf);
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            frame.addWindowListener(new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    System.exit(0);
                }
            });
            // On JVM exit this saves the frame geometry and calls killPrev(true), which
            // disconnects from the sensor but skips dialogs, tab changes and intro cleanup.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    System.out.println("In shutdown hook");
                    setWindowPreferences();
                    killPrev(true);
                }
            });
            // The frame stays hidden until the reader thread first runs, or until reConnect shows
            // it.
            frame.setVisible(false);
        }

        this.setLayout(new BorderLayout());

        // Passing an empty array skips the positional host and port overrides, but images and
        // saved settings are still loaded.
        initSettings(bnExists ? new String[0] : args);
        splashScreen();

        // Done equal to 1 means the intro already has the user's credentials, so drawing, layout
        // and connection proceed at once.
        if (this.intro.Done == 1)
            finishStartup();
    }

    public boolean isApplet() {
        return viewerApplet != null;
    }

    /**
     * Returns the frame's pane when running standalone and the applet's otherwise; it is called
     * from initDisplay.
     */
    public Container getContentPane() {
        if (!isApplet()) return frame.getContentPane();
        return viewerApplet.getContentPane();
    }

    /**
     * Returns null for an index outside the loaded list instead of throwing.
     */
    public static Image getImage(int whichOne) {
        if (whichOne >= 0 && whichOne < imgArrayList.size())
            return (Image) ((ArrayList) imgArrayList).get(whichOne);
        return (Image) null;
    }

    public static Image getImage1(int elImage, Component cmp) {
        return myConfig.getImage(elImage, cmp);
    }

    public static ImageIcon getImageIcon(int whichOne) {
        if (whichOne >= 0 && whichOne < imgArrayList.size())
            return new ImageIcon((Image) ((ArrayList) imgArrayList).get(whichOne));
        return (ImageIcon) null;
    }

    public String getDef_Passwd() {
        return this.def_passwd;
    }

    public String getDef_User() {
        return this.def_user;
    }

    /**
     * Copies every staged def_ value into its live field and recomputes the password hash from the
     * plain password with no seed.
     */
    public void setDefaults() {
        this.user = this.def_user;
        this.passwd = this.def_passwd;
        this.passwd_md5 = md5_auth.getMD5(this.passwd);
        this.agent = this.def_agent;
        this.agentport = this.def_agentport;
        this.sensorhost = this.def_sensorhost;
        this.sensorport = this.def_sensorport;
    }

    /**
     * The new value reaches the canvas only when a Display exists; otherwise it is stored and used
     * later through getFPS.
     */
    public void setFPS(float fTemp) {
        this.fFPS = fTemp;
        if (display != null) this.display.globalCanvas.setSleepVal((int) this.fFPS);
    }

    /**
     * Only a value that differs from the live field is staged and persisted. Any whichOne other
     * than AGENT_ID is treated as the sensor, and for the agent the canvas name and layout are
     * refreshed even when nothing changed.
     */
    public void setHost(String elHost, String whichOne) {
        if (DEBUG)
            System.out.println("Setting " + elHost + " to " + whichOne);

        if (whichOne.equals(AGENT_ID)) {
            if (!this.agent.equals(elHost)) {
                this.def_agent = elHost;
                this.myPreferences.put("_agent:", this.def_agent);
            }
            if (this.display != (Display) null) {
                this.display.globalCanvas.initAgentName(true);
                this.display.globalCanvas.resetXY();
            }
        } else if (!this.sensorhost.equals(elHost)) {
            this.def_sensorhost = elHost;
            this.myPreferences.put("_sensor:", this.def_sensorhost);
        }
    }

    public void setID(int ID) {
        this.myID = ID;
    }

    public void setMD5Passwd(String elString) {
        this.passwd_md5 = elString;
    }

    /**
     * Updates the shared configuration and persists the value so it survives restarts.
     */
    public void setMaxWorkload(double value) {
        myConfig.setMaxWorkload(value);
        myPreferences.putDouble("_svrmax_workload:", value);
    }

    /**
     * Hands out the smallest freed server ID, or else the next fresh number. Example: with
     * serverIDs {2, 5} and totalServers 8 it returns 2; with an empty pool it returns 8 and
     * totalServers becomes 9.
     */
    public int getNextServer() {
        int tmpReturn;
        if (this.serverIDs.size() != 0)
        {
            try
            {
                Integer tmpInteger;
                // If another call has set bNumbering, this waits on numMutex until that call
                // notifies at the end of its take.
                if ((bNumbering) && (this.numMutex != null))
                {
                    synchronized (this.numMutex)
                    {
                        this.numMutex.wait();
                    }
                }

                bNumbering = true;
                tmpInteger = (Integer)this.serverIDs.first();
                this.serverIDs.remove(tmpInteger);
                tmpReturn = tmpInteger.intValue();
                if (this.numMutex != null)
                {
                    synchronized (this.numMutex)
                    {
                        this.numMutex.notify();
                    }
                }
            }
            catch (Exception nsee)
            {
                if (this.numMutex != null)
                {
                    synchronized (this.numMutex)
                    {
                        this.numMutex.notify();
                    }
                }
                tmpReturn = this.totalServers;
                this.totalServers += 1;
            }
        }
        else
        {
            this.serverIDs.clear();
            tmpReturn = this.totalServers;
            this.totalServers += 1;
        }
        // Cleared on every path so that the next caller does not wait.
        bNumbering = false;
        return tmpReturn;
    }


    /**
     * set the password.
     *
     * @param elString password to be set.
     */
    public void setPasswd(String elString) {
        // Only the staged value changes and nothing is persisted; the live password picks it up
        // through getPasswd when disconnected or reloading.
        def_passwd = elString;
    }


    /**
     * set the patchedmode.
     *
     * @param bStatus is true to use patched mode.
     */
    public void setPatchedMode(boolean bStatus) {
        bPatchedMode = bStatus;
    }

    /**
     * Same staging rule as setHost: a port equal to the live one is neither staged nor saved, and
     * any non-agent whichOne means the sensor.
     */
    public void setPort(int elPort, String whichOne) {
        if (whichOne.equals(AGENT_ID)) {
            if (agentport != elPort) {
                def_agentport = elPort;
                myPreferences.putInt("_agentport:", elPort);
            }
        } else if (sensorport != elPort) {
            def_sensorport = elPort;
            myPreferences.putInt("_sensorport:", elPort);
        }
    }

    /**
     * Posts the update to the Swing event thread, so callers on the connect or reader thread do
     * not touch the intro directly; failures inside the intro update are ignored.
     */
    public void setProgress(final int progress, String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    if (intro != null) {
                        intro.setText(text, progress);
                    }
                } catch (Exception e) {
                }
            }
        });
    }


    /**
     * set whether server-agent communication is shown.
     *
     * @param bStatus is true to show server-agent communication.
     */
    public void setServerAgentComm(boolean bStatus)
    {
        // The preference is written only when the value actually changes.
        if (bSrvAgtComm != bStatus){
            bSrvAgtComm = bStatus;
            myPreferences.putBoolean("_srvagt_comm:", bSrvAgtComm);
        }
    }


    /**
     * Set the total clients.
     *
     * @param elTotal total number of the clients to be set.
     */
    public void setTotalClients(int elTotal) {
        this.totalClients = elTotal;
    }


    /**
     * Return the total clients.
     *
     * @return total number of the clients
     */
    public int getTotalClients() {
        return this.totalClients;
    }


    /**
     * Set the total servers.
     *
     * @param elTotal total number of the servers to be set.
     */
    public void setTotalServers(int elTotal) {
        this.totalServers = elTotal;
    }


    /**
     * Return the total servers.
     *
     * @return total number of the servers.
     */
    public int getTotalServers() {
        return this.totalServers;
    }

    /**
     * Set the user name.
     *
     * @param elString user name to be set.
     */
    public void setUser(String elString)
    {
        // Compared with the live user, so setting the name already in use leaves the staged
        // def_user and the preference untouched.
        if (!user.equals(elString))
        {
            this.def_user = elString;
            myPreferences.put("_user:", this.def_user);
        }
    }


    /**
     * Set the window preferences.
     */
    public void setWindowPreferences()
    {
        // Reads the frame directly, so it needs the standalone frame; it is called from the
        // shutdown hook and from the Disconnect button.
        myPreferences.putInt("_x:", this.frame.getX());
        myPreferences.putInt("_y:", this.frame.getY());
        myPreferences.putInt("_height:", this.frame.getHeight());
        myPreferences.putInt("_width:", this.frame.getWidth());
    }


    /**
     * This method captures the events generated from the buttons and change the
     * panels.
     *
     * @param ev
     */
    public void actionPerformed(ActionEvent ev) {
        if (ev.getActionCommand().equals("View"))
        {
            if (this.display.tabs.getSelectedIndex() == 0)
                this.display.tabs.setSelectedIndex(1);
            else if (this.display.tabs.getSelectedIndex() == 1)
                this.display.tabs.setSelectedIndex(2);
            else {
                this.display.tabs.setSelectedIndex(0);
            }

        }

        if (ev.getActionCommand().equals("Clean"))
        {
            this.display.cleanDisplay();
        }

        if (ev.getActionCommand().equals("Disconnect"))
        {
            setWindowPreferences();
            killPrev();
            System.exit(0);
        }
        if (ev.getActionCommand().equals("About"))
        {
            if (this.display.tabs.getSelectedIndex() == 4) {
                this.display.tabs.setSelectedIndex(this.iAboutPrevious);
            } else {
                this.iAboutPrevious = this.display.tabs.getSelectedIndex();
                this.display.tabs.setSelectedIndex(4);
            }
        }
    }

    /**
     * Builds an Update/Stay toggle pair in one ButtonGroup so that only one stays selected; the
     * initial selection follows update_option and each click writes 0 or 1 back.
     */
    public JPanel chooseInterface() {
        boolean dummy = false;
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 1));
        if (this.update_option == 0)
            dummy = true;
        JToggleButton btn = new JToggleButton("   Update   ", dummy);
        ButtonGroup group = new ButtonGroup();
        buttons.add(btn);
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                Viewer.this.update_option = 0;
            }
        };
        btn.addActionListener(al);
        group.add(btn);

        if (this.update_option == 1)
            dummy = true;
        btn = new JToggleButton("    Stay   ", dummy);
        buttons.add(btn);
        al = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                ((JToggleButton) ev.getSource()).setSelected(true);
                Viewer.this.update_option = 1;
            }
        };
        btn.addActionListener(al);
        group.add(btn);
        return buttons;
    }

    /**
     * Sends "0800" to the sensor, then shuts down and closes the socket and streams, setting each
     * field to null so repeat calls skip them; an IOException at any step silently abandons the
     * remaining steps.
     */
    public void closeAll() {
        try {
            if (this.streamOut != null) {
                this.streamOut.writeBytes("0800");
                this.streamOut.flush();
            }
            if (this.xSocket != null) {
                this.xSocket.shutdownInput();
                this.xSocket.shutdownOutput();
            }
            if (this.streamIn != null) {
                this.streamIn.close();
                this.streamIn = ((BufferedReader) null);
            }
            if (this.streamOut != null) {
                this.streamOut.close();
                this.streamOut = ((DataOutputStream) null);
            }
            if (this.xSocket != null) {
                this.xSocket.close();
                this.xSocket = ((Socket) null);
            }
        }
        catch (IOException x)
        {
        }
    }

    /**
     * Loops until go becomes non-zero. Each pass opens a fresh socket to the sensor,
     * authenticates, reads the server list into the canvas and, on the first connect, starts the
     * reader thread; on failure the user may edit settings and retry.
     */
    public void connect() {
        if (this.intro != null) {
            setProgress(30, "Start connecting....");
        }
        String line1 = "";
        String cid = "";
        String line2 = "";
        String line3 = "";
        String line4 = "0";
        String line5 = "UNKNOWN";
        String line6 = "UNKNOWN";
        String line7 = "0";
        String line8 = "0";
        String line9 = "-1";

        boolean bReadTypes = false;

        if (this.isFirst) {
            this.display.setViewer(this);
        }
        int go = 0;

        while (go == 0) {
            try {
                // getHost and getPort adopt the staged sensor values here, because bConnected is
                // still false or reload is set.
                this.xSocket = new Socket(getHost(SENSOR_ID), getPort(SENSOR_ID));

                if (this.xSocket.isConnected()) {
                    this.xSocket.setTcpNoDelay(true);
                    this.streamOut = new DataOutputStream(new BufferedOutputStream(this.xSocket.getOutputStream()));
                    this.streamIn = new BufferedReader(new InputStreamReader(this.xSocket.getInputStream()));

                    if (this.intro != null) {
                        setProgress(31, "Socket connected....");
                    }
                    if (this.intro != null) {
                        setProgress(32, "Getting Information From Server....");
                    }
                    // The first line from the sensor is its version; for 1.2 each outgoing string
                    // is preceded by its length, and 13 is the character count of "NS_SERVERLIST".
                    this.fSensorVersion = Float.parseFloat(this.streamIn.readLine());
                    if (this.fSensorVersion == 1.2F) this.streamOut.writeInt(13);

                    this.streamOut.writeBytes("NS_SERVERLIST");
                    this.streamOut.flush();

                    if (this.fSensorVersion == 1.2F){
                        this.streamOut.writeInt(1001);
                        this.streamOut.flush();
                    }

                    if (this.intro != null) {
                        setProgress(33, "Authenticating....");
                    }
                    // The sensor sends a seed, and the reply is the MD5 of seed plus password,
                    // sent as "agenthost|agentport|user|hash" so the plain password never leaves
                    // the client.
                    String seed_hash_value = this.streamIn.readLine();
                    setMD5Passwd(md5_auth.getMD5(seed_hash_value + getPasswd()));
                    String agentinfo = new String(getHost(AGENT_ID) + "|" + getPort(AGENT_ID) + "|" +
                            getUser() + "|" + getMD5Passwd());

                    if (this.fSensorVersion == 1.2F) this.streamOut.writeInt(agentinfo.length());
                    if (DEBUG) {
                        System.out.println(agentinfo);
                    }
                    this.streamOut.writeBytes(agentinfo);
                    this.streamOut.flush();

                    String res = this.streamIn.readLine();
                    if (DEBUG) {
                        System.out.println("Sensor Response: Authentication " + res);
                    }
                    // A rejection is rethrown with the sensor's text, so INVALID_PASSWD and
                    // INVALID_ID reach the error mapping in the catch block below.
                    if (!res.equals("ACCEPT")) {
                        if (DEBUG) {
                            System.out.println("ERROR: " + res);
                        }
                        throw new Exception(res);
                    }
                    if (this.intro != null) {
                        setProgress(34, "Authentication Accepted....");
                    }
                    this.ViewerID = Integer.parseInt(this.streamIn.readLine());

                    if (this.intro != null) {
                        setProgress(35, "Retrieving information about servers....");
                    }
                    // Any unreadable or non-numeric count is reported as "Bad Agent", which maps
                    // to error code 2.
                    try {
                        String tmp = (this.streamIn.readLine()).trim();
                        this.totalServers = Integer.parseInt(tmp);
                    }
                    catch (Exception ex) {
                        throw new Exception("Bad Agent");
                    }
                    if (DEBUG) {
                        System.out.println("Total number of servers: " + this.totalServers);
                    }
                    // A count of -2 means the sensor sends its version and the NetSolve version
                    // next; for 3.0 the real count follows, and the sensor host is staged as the
                    // agent host as well.
                    if (this.totalServers == -2) {
                        bReadTypes = true;
                        try {
                            this.fSensorVersion = Float.parseFloat(this.streamIn.readLine());
                            NETSOLVE_VER = Float.parseFloat(this.streamIn.readLine());
                            System.out.println("NetSolve Version: " + NETSOLVE_VER + " Sensor Version: " + this.fSensorVersion);
                            if (NETSOLVE_VER == 3.0F) {
                                this.totalServers = Integer.valueOf(this.streamIn.readLine(), 10).intValue();
                                setHost(getHost(SENSOR_ID), AGENT_ID);
                            }
                        } catch (Exception ex) {
                            throw new Exception("Bad Agent");
                        }
                    }

                    GetServers gs = (GetServers) null;
                    // For 2.0 the server list comes from the agent through the GetServers API
                    // instead of from the socket; a NetSolveException here is only printed.
                    if (NETSOLVE_VER == 2.0F)
                        try {
                            gs = new GetServers(getHost(AGENT_ID), getPort(AGENT_ID));
                            this.totalServers = gs.getNumberServers();
                            if (gs.getNumberServers() == 0) {
                                throw new NetSolveException("NetSolve Error: Agent '" + getHost("AGENT") + "' has no problems.");
                            }
                            System.out.println(gs.statusString());
                        }
                        catch (NetSolveException e) {
                            System.out.println(e.getMessage());
                            e.printStackTrace();
                        }
                    // Zero or negative counts end this pass with "No Servers", which shows an
                    // extra message dialog before the retry dialog.
                    if (this.totalServers <= 0) {
                        throw new Exception("No Servers");
                    }
                    this.display.globalCanvas.setMaxServers(this.totalServers);
                    if (DEBUG) {
                        System.out.println("The total number of servers: " + this.totalServers);
                    }
                    // progress step per server, scaled to the range left on the progress bar
                    int inc;
                    // Spreads the per-server progress over 216 units (MAXSERVERS - 40): temp is
                    // reduced by 216 until it fits, then inc = 216 / temp. Example: 10 servers
                    // give inc 21, so progress runs 35, 56, … 224; 300 servers leave temp 84, so
                    // inc is 2.
                    if (this.totalServers > 0) {
                        int temp = this.totalServers;
                        int tmpMax = MAXSERVERS - 40;
                        for (; temp > tmpMax; temp -= tmpMax);
                        inc = tmpMax / temp;
                    } else {
                        inc = 1;
                    }

                    Thread currentThread = Thread.currentThread();
                    ServerStatus[] ss = null;
                    if (NETSOLVE_VER == 2.0F) {
                        ss = gs.getServerArray();
                    }
                    ServerNode tmpNode;
                    // Without the API, each server arrives as consecutive lines: name (lowercased
                    // except for 3.0), a separate ID line only for 3.0, then address, port,
                    // workload, type, bandwidth and latency; a non-numeric field makes the parse
                    // throw into the generic error path.
                    for (int i = 0; i < this.totalServers; i++) {
                        if (NETSOLVE_VER != 2.0F) {
                            line1 = this.streamIn.readLine().trim();
                            if (NETSOLVE_VER != 3.0F) line1 = line1.toLowerCase();

                            if (NETSOLVE_VER == 3.0F)
                                cid = this.streamIn.readLine().trim();
                            else {
                                cid = line1;
                            }
                            line2 = this.streamIn.readLine().trim();
                            line3 = this.streamIn.readLine().trim();
                            line4 = this.streamIn.readLine().trim();
                            line5 = this.streamIn.readLine().trim();
                            line7 = this.streamIn.readLine().trim();
                            line8 = this.streamIn.readLine().trim();
                            if (NETSOLVE_VER == 2.0F) {
                                line6 = this.streamIn.readLine().trim();
                                line9 = this.streamIn.readLine().trim();
                            }

                            tmpNode = this.display.globalCanvas.insertNode(line1, cid, i, line2,
                                    Integer.parseInt(line3), Double.parseDouble(line4),
                                    line5, line6, Double.parseDouble(line7),
                                    Double.parseDouble(line8), Integer.parseInt(line9));
                        } else {
                            // For 2.0 the node is built from the API's ServerStatus array, with
                            // the lowercased name used as both name and ID.
                            line1 = ss[i].name.toLowerCase();
                            tmpNode = this.display.globalCanvas.insertNode(ss[i].name.toLowerCase(), ss[i].name.toLowerCase(), i, ss[i].ip2String(), ss[i].port,
                                    ss[i].workload_history.workload, ss[i].type, ss[i].arch, ss[i].network_history.bandwidth,
                                    ss[i].network_history.latency, ss[i].gpg_enabled);
                        }
                        try {
                            // Each insert is followed by a short pause of 6 ms and 500 ns, and,
                            // while a server initialisation is pending, by a wait on startupMutex
                            // until serverInit releases it.
                            Thread.sleep(6L, 500);
                            if (bServerInit)
                                try {
                                    synchronized (this.startupMutex) {
                                        this.startupMutex.wait();
                                    }
                                } catch (Exception e) {
                                }
                        } catch (Exception espn) {
                            System.out.println(espn.getMessage() + "" + espn);
                        }
                        if (DEBUG) {
                            if (NETSOLVE_VER == 2.0D) {
                                System.out.println("Added new server " + ss[i].name + " " + ss[i].type + ":" + ss[i].ip2String() + ":" + ss[i].workload_history.workload + ":" + tmpNode.getNum());
                            } else {
                                System.out.println("Added new server " + line1 + " " + line5 + ":" + line2 + ":" + line4 + ":" + tmpNode.getNum());
                            }

                        }

                        setProgress(35 + inc * i, "Added new server " + line1 + "....");
                    }
                    setProgress(MAXSERVERS - 5, "Added servers....");

                    // bConnected becomes true before the thread starts, so from here on the
                    // getters return live values and stop adopting staged ones.
                    this.bConnected = true;
                    if (this.isFirst) {
                        if (this.intro != null) {
                            setProgress(MAXSERVERS - 3, "Thread Starting...");
                        }
                        this.xThreadInput = new Thread(this);
                        this.xThreadInput.setName("Viewer:1260 (Monitor comm thread)");
                        this.xThreadInput.setPriority(Thread.NORM_PRIORITY);
                        this.xThreadInput.start();

                        this.isFirst = false;
                    } else {
                        this._reflash = false;
                    }
                    // Setting go to 1 and continuing ends the outer loop; the explorer tree and
                    // settings panel are built only after every server node exists.
                    go = 1;
                    this.display.explore.MakeTree();
                    this.display.settingsPanel.Init(this.display);
                    if (!isApplet()) this.frame.validate();

                    bInitializing = false;
                    continue;
                }
                // Reached only when the socket reports not connected; "BIND" maps to code 9988
                // below.
                throw new Exception("BIND");
            }
            catch (Exception ex) {
                if (DEBUG) {
                    System.out.println("The connection error message-- " + ex.getMessage());
                }
                // Maps messages to codes: "Bad Agent" gives 2; "No Servers" gives 2 before version
                // 3.0 and 4 otherwise; time-outs, refused connections or a message equal to the
                // sensor host name give 4; INVALID_PASSWD gives 1; INVALID_ID gives 0; anything
                // starting with BIND gives 9988.
                if (ex.getMessage() != null) {
                    if (ex.getMessage().equals("Bad Agent")) {
                        this.iError = 2;
                    } else if (ex.getMessage().equals("No Servers")) {
                        JOptionPane.showMessageDialog(this.frame, "The current system has no servers", "No Servers", JOptionPane.ERROR_MESSAGE);

                        if (NETSOLVE_VER < 3.0F) this.iError = 2;
                        else this.iError = 4;

                    } else if ((ex.getMessage().indexOf("timed out") != -1) || (ex.getMessage().indexOf("Connection refused") != -1) || (ex.getMessage().equals(this.sensorhost))) {
                        this.iError = 4;
                    } else if (ex.getMessage().equals("INVALID_PASSWD")) {
                        this.iError = 1;
                    } else if (ex.getMessage().equals("INVALID_ID")) {
                        this.iError = 0;
                    } else if (ex.getMessage().startsWith("BIND")) {
                        this.iError = 9988;
                    }
                }
                // For any mapped code, a YES (0) in the dialog closes the socket, applies the
                // panel's edited settings and leaves go at 0 so the loop retries; NO tears down
                // and exits when running standalone.
                if (this.iError != -1) {
                    ConnectionFailed elPanel = new ConnectionFailed(this, this.iError);
                    go = JOptionPane.showConfirmDialog(this.frame, elPanel, "Connection Error", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);

                    if (go == 0) {
                        closeAll();
                        elPanel.apply();
                        this.iError = -1;
                        elPanel = (ConnectionFailed) null;
                        System.gc();
                    } else {
                        if (DEBUG) {
                            System.out.println(ex.getMessage());
                            ex.printStackTrace();
                        }
                        go = 1;
                        killPrev();
                        if (!isApplet()) System.exit(0);
                    }
                } else if (this.iError == 9988) {
                    JOptionPane.showMessageDialog(this.frame, "An unknown connection error has occured.\n" +
                            "It might be that you are behind a firewall\n that is blocking the ports this application needs.\n", "Fatal Error", JOptionPane.ERROR_MESSAGE);
                    if (DEBUG) {
                        System.out.println("ERROR: BIND error occured.");
                    }
                    go = 1;
                    killPrev();
                    if (!isApplet()) System.exit(0);
                } else {
                    JOptionPane.showMessageDialog(this.frame, "Unknown error (" + ex + ") occured.  Please restart applet", "Fatal Error", JOptionPane.ERROR_MESSAGE);
                    ex.printStackTrace();

                    if (DEBUG) {
                        System.out.println("ERROR: Unknown error occured.  Please restart applet");
                    }
                    go = 1;
                    killPrev();
                    if (!isApplet()) System.exit(0);
                }
                ex.printStackTrace();
            }
        }
    }

    /**
     * The first frame exits the process when closed; for later frames a listener decrements the
     * viewer count and tears down the connection instead.
     */
    public JFrame createFrame(GraphicsConfiguration gc)
    {
        JFrame frame = new JFrame(gc);

        if (viewerCount == 0)
        {
            frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        }
        else
        {
            WindowListener l = new WindowAdapter() {
                public void windowClosing(WindowEvent e) {
                    viewerCount--;
                    killPrev();

                    elViewers.remove(this);
                }
            };
            frame.addWindowListener(l);
        }

        return frame;
    }


    /**
     * Tells the sensor this viewer is leaving and returns whether shutdown should go on; false
     * only when a 1.2 sensor cannot be reached and the user declines to continue. killPrev stores
     * the negation in bConnected.
     */
    public boolean disconnect(boolean inShutdownhook)
    {
        try
        {
            // Set first so that the reader thread treats the read failures caused by closing the
            // streams as expected and stays quiet.
            qStop = true;
            Socket tmpSocket = null;
            DataOutputStream tmpstreamOut = this.streamOut;
            BufferedReader tmpstreamIn = this.streamIn;

            // A 1.2 sensor is told on a new socket that sends its own version line first; other
            // versions send the request on the existing output stream.
            if (this.fSensorVersion == 1.2F) {
                try
                {
                    tmpSocket = new Socket(this.sensorhost, this.sensorport);
                    tmpstreamOut = new DataOutputStream(new BufferedOutputStream(tmpSocket.getOutputStream()));
                    tmpstreamIn = new BufferedReader(new InputStreamReader(tmpSocket.getInputStream()));
                } catch (Exception e1) {
                    throw new Exception("Error talking to sensor");
                }

                this.fSensorVersion = Float.parseFloat(tmpstreamIn.readLine());
            }
            // 10 is the character count of "DISCONNECT", the length prefix required by 1.2
            // sensors.
            if (this.fSensorVersion == 1.2F) tmpstreamOut.writeInt(10);

            tmpstreamOut.writeBytes("DISCONNECT");
            tmpstreamOut.flush();

            if (this.fSensorVersion == 1.2F)
            {
                // The viewer ID identifies the session to end, and the seed-hashed password
                // authenticates the request; this uses the live passwd field directly.
                tmpstreamOut.writeInt(this.ViewerID);
                tmpstreamOut.flush();
                String seed_hash_value = tmpstreamIn.readLine();
                setMD5Passwd(md5_auth.getMD5(seed_hash_value + this.passwd));
                String agentinfo = new String(getUser() + "|" + getMD5Passwd());
                tmpstreamOut.writeInt(agentinfo.length());
                tmpstreamOut.writeBytes(agentinfo);
                tmpstreamOut.flush();

                String res = tmpstreamIn.readLine();
                if (DEBUG) System.out.println("Sensor Response: Authentication " + res);

                if (!res.equals("ACCEPT")) {
                    if (DEBUG) System.out.println("ERROR: " + res);
                    throw new Exception(res);
                }
                // Only after ACCEPT does this close the main connection, reset the server count
                // and clear the display, and the display is not touched from the shutdown hook.
                closeAll();
                tmpSocket = (Socket) null;
                tmpstreamIn = (BufferedReader) null;
                tmpstreamOut = (DataOutputStream) null;
                this.totalServers = 0;

                if ((this.display != null) && (!inShutdownhook)) this.display.cleanUp();
            }
        }catch (Exception ex)
            {
                System.out.println(ex.getMessage());
                ex.printStackTrace();

                // Only a failed connection to the sensor asks the user; other failures are printed
                // and shutdown continues with true.
                if ("Error talking to sensor".equals(ex.getMessage())) {
                    if (isApplet()) this.viewerApplet.showStatus("Error disconnecting from sensor: " + this.sensorhost);

                    if (!inShutdownhook) {
                        int elResult = JOptionPane.showConfirmDialog(this, "Continue exiting?",
                                "Error disconnecting", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                        return elResult == JOptionPane.YES_OPTION;
                    }
                }
            }
        return true;
    }

    /**
     * The order matters: credentials are staged before connect() reads them, and the Display must
     * exist before initDisplay adds it to the pane and before connect() fills its canvas.
     */
    public void finishStartup() {
        setUser(this.intro.getUser()); // from the intro panel
        setPasswd(this.intro.getPasswd());
        // This seedless hash is provisional; connect() replaces it with the MD5 of the sensor's
        // seed plus password.
        setMD5Passwd(md5_auth.getMD5(this.intro.getPasswd()));
        setProgress(5, "Start drawing....");
        this.display = new Display(this);
        setProgress(15, "Finish drawing....");
        setProgress(16, "Start loading....");
        initDisplay();
        setProgress(20, "Finish loading....");
        connect();
    }

    public static Font getelFont() {
        return elFont;
    }

    public float getFPS() {
        return this.fFPS;
    }

    /**
     * Returns the screen height, not this panel's height, for every caller of getHeight.
     */
    public int getHeight() {
        Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
        return dim.height;
    }

    /**
     * While disconnected or reloading, a staged host that differs ignoring case is copied into the
     * live field and returned. Example: agent "a", def_agent "b", not connected: returns "b" and
     * agent becomes "b"; while connected it returns "a".
     */
    public String getHost(String whichOne) {
        String sensorhost;
        String agent;
        if (whichOne.equals(AGENT_ID)) {
            if ((this.reload) || (!this.bConnected)) {
                if (!this.def_agent.equalsIgnoreCase(this.agent)) {
                    agent = this.def_agent;
                    this.agent = agent;
                    return agent;
                }
                return this.agent;
            }
            return this.agent;
        }
        if ((this.reload) || (!this.bConnected)) {
            if (!this.def_sensorhost.equalsIgnoreCase(this.sensorhost)) {
                sensorhost = this.def_sensorhost;
                this.sensorhost = sensorhost;
                return sensorhost;
            }
            return this.sensorhost;
        }
        return this.sensorhost;
    }

    /**
     * Returns the text the user typed, or null if the dialog is cancelled.
     */
    public String getHostName() {
        return JOptionPane.showInputDialog(this, "Enter host name you want to connect.", "Get host name", JOptionPane.QUESTION_MESSAGE);
    }

    public int getID() {
        return this.myID;
    }

    public String getMD5Passwd() {
        return this.passwd_md5;
    }

    public double getMaxWorkload() {
        return myConfig.getMaxWorkload();
    }

    /**
     * Like getNextServer but with no monitor. With totalClients 0 it empties the pool and returns
     * 0; when clients exist but the pool is empty, first() throws and a fresh number is returned.
     * Example: pool {3}, totalClients 6 gives 3.
     */
    public int getNextClient()
    {
        int tmpReturn;
        if (this.totalClients != 0)
        {
            try
            {
                Integer tmpInteger = (Integer)this.clientIDs.first();
                this.clientIDs.remove(tmpInteger);
                tmpReturn = tmpInteger.intValue();
            }
            catch (Exception nsee)
            {
                tmpReturn = this.totalClients;
                this.totalClients += 1;
            }
        }
        else
        {
            this.clientIDs.clear();
            tmpReturn = this.totalClients;
            this.totalClients += 1;
        }
        return tmpReturn;
    }

    /**
     * Same adoption rule as getUser, except that passwords are compared case-sensitively.
     */
    public String getPasswd() {
        String passwd;
        if ((this.reload) || (!this.bConnected)) {
            if (!this.def_passwd.equals(this.passwd)) {
                passwd = this.def_passwd;
                this.passwd = passwd;
                return passwd;
            }
            return this.passwd;
        }
        return this.passwd;
    }

    public boolean getPatchedMode() {
        return this.bPatchedMode;
    }

    /**
     * Adopts a differing staged port only while disconnected or reloading; any whichOne other than
     * AGENT_ID returns the sensor port.
     */
    public int getPort(String whichOne) {
        int sensorport;
        int agentport;
        if (whichOne.equals(AGENT_ID)) {
            if ((this.reload) || (!this.bConnected)) {
                if (this.def_agentport != this.agentport) {
                    agentport = this.def_agentport;
                    this.agentport = agentport;
                    return agentport;
                }
                return this.agentport;
            }
            return this.agentport;
        }
        if ((this.reload) || (!this.bConnected)) {
            if (this.def_sensorport != this.sensorport) {
                sensorport = this.def_sensorport;
                this.sensorport = sensorport;
                return sensorport;
            }
            return this.sensorport;
        }
        return this.sensorport;
    }

    public Preferences getPreferences() {
        return this.myPreferences;
    }

    public boolean getServerAgentComm() {
        return this.bSrvAgtComm;
    }

    /**
     * The comparison ignores case, so a staged name that differs only in case is not adopted.
     */
    public String getUser() {
        String user;
        if ((this.reload) || (!this.bConnected)) {
            if (!this.def_user.equalsIgnoreCase(this.user)) {
                user = this.def_user;
                this.user = user;
                return user;
            }
            return this.user;
        }
        return this.user;
    }

    /**
     * Lays out the content pane: status bar at the south with the logo on the left and four
     * buttons on the right, display in the centre; for a standalone frame it also restores or
     * derives the window size and position.
     */
    public void initDisplay() {
        this.cp = getContentPane();
        this.cp.setLayout(new BorderLayout());
        this.status = new JPanel(new BorderLayout());
        this.statusLeft = new JPanel(new GridLayout(1, 1));
        this.statusRight = new JPanel(new GridLayout(1, 4));
        JLabel s = new JLabel("  visPerf for NetSolve 1.0c", 2);
        s.setForeground(Color.black);
        s.setFont(elFont);

        JLabel logo = null;
        // The logo image is shown only when the image list has an entry at INTRO_IMG_ID; otherwise
        // a blank label keeps the slot.
        Image url = getImage(INTRO_IMG_ID);
        if (url != null) {
            logo = new JLabel(new ImageIcon(getImage(LOGO_IMG_ID)));
        }
        if (logo == null) {
            logo = new JLabel(" ");
        }

        this.viewBtn = new JButton("View");
        this.viewBtn.setToolTipText("Toggle between the view tabs.");
        this.cleanBtn = new JButton("Clean");
        this.cleanBtn.setToolTipText("Clean the currently displayed view tab.");
        this.aboutBtn = new JButton("About");
        this.aboutBtn.setToolTipText("Display the most recent errata and new features.");
        this.quitBtn = new JButton("Disconnect");
        this.quitBtn.setToolTipText("Disconnect from " + this.agent + " and display the settings tab.");

        this.statusLeft.add(logo);
        this.statusRight.add(this.viewBtn);
        this.statusRight.add(this.cleanBtn);
        this.statusRight.add(this.aboutBtn);
        this.statusRight.add(this.quitBtn);

        ButtonGroup group = new ButtonGroup();
        group.add(this.viewBtn);
        group.add(this.cleanBtn);
        group.add(this.aboutBtn);
        group.add(this.quitBtn);

        // actionPerformed dispatches on the button text, so renaming a button requires the
        // matching string there to change too.
        this.viewBtn.addActionListener(this);
        this.cleanBtn.addActionListener(this);
        this.aboutBtn.addActionListener(this);
        this.quitBtn.addActionListener(this);

        this.status.add(this.statusLeft, "West");
        this.status.add(this.statusRight, "East");

        this.cp.add(this.status, "South");
        this.cp.add(this.display, "Center");

        if (!isApplet()) {
            int iTmpHeight = -1;
            int iTmpWidth = -1;
            int tmpX = -1;
            int tmpY = -1;

            tmpX = this.myPreferences.getInt("_x:", tmpX);
            tmpY = this.myPreferences.getInt("_y:", tmpY);

            iTmpHeight = this.myPreferences.getInt("_height:", iTmpHeight);
            iTmpWidth = this.myPreferences.getInt("_width:", iTmpWidth);
            // -1 marks a value never saved. The window then becomes 800x600 if the screen is at
            // least that large, or else half the screen (a 640x480 screen gives 320x240), and the
            // result is saved.
            if ((iTmpWidth == -1) || (iTmpHeight == -1)) {
                Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
                iTmpHeight = dim.height;
                iTmpWidth = dim.width;
                if ((HEIGHT <= iTmpHeight) && (WIDTH <= iTmpWidth)) {
                    iTmpHeight = HEIGHT;
                    iTmpWidth = WIDTH;
                } else {
                    iTmpHeight = (int) (0.5D * iTmpHeight);
                    iTmpWidth = (int) (0.5D * iTmpWidth);
                }
                this.myPreferences.putInt("_width:", iTmpWidth);
                this.myPreferences.putInt("_height:", iTmpHeight);
            }
            this.frame.setSize(iTmpWidth, iTmpHeight);
            if ((tmpX != -1) && (tmpY != -1)) {
                this.frame.setLocation(tmpX, tmpY);
            } else {
                // With no saved position, this places the window at half its size minus 400 and
                // 300, so an 800x600 window lands at (0,0) and a 320x240 one at (-240,-180).
                this.frame.setLocation(iTmpWidth / 2 - 400, iTmpHeight / 2 - 300);
                this.myPreferences.putInt("_x:", iTmpWidth / 2 - 400);
                this.myPreferences.putInt("_y:", iTmpHeight / 2 - 300);
            }
        } else {
            this.display.repaint();
            this.viewerApplet.validate();
            this.viewerApplet.repaint();
        }
    }

    /**
     * Loads images and the live and default connection settings from the configuration, derives
     * icon metrics, then applies the positional arguments: sensor host, sensor port, agent host,
     * agent port.
     */
    public void initSettings(String[] args) {
        imgArrayList = myConfig.getImages();

        this.agent = myConfig.getHost(AGENT_ID);
        this.def_agent = this.agent;

        this.sensorhost = myConfig.getHost(SENSOR_ID);
        this.def_sensorhost = this.sensorhost;

        this.agentport = myConfig.getPort(AGENT_ID);
        this.def_agentport = this.agentport;

        this.sensorport = myConfig.getPort(SENSOR_ID);
        this.def_sensorport = this.sensorport;

        this.user = myConfig.getUser();
        this.passwd = myConfig.getPasswd();
        this.def_user = myConfig.getDef_User();
        this.def_passwd = myConfig.getDef_Passwd();

        // Requires at least four loaded images; getImageIcon returns null for SVRNODE_IMG_ID
        // otherwise and the size reads would fail.
        ImageIcon myIcon = getImageIcon(SVRNODE_IMG_ID);
        // Averages the icon's diagonal, width and height, then scales by 6/7. Example: a 30x40
        // icon has diagonal 50, an average of 40, and a result of about 34.29.
        SVRICONAVG = (Math.sqrt(Math.pow(myIcon.getIconWidth(), 2.0D) + Math.pow(myIcon.getIconHeight(), 2.0D)) + myIcon.getIconWidth() + myIcon.getIconHeight()) / 3.0D;
        SVRICONAVG *= 0.8571428571428571D;

        SVRICONWIDTH = myIcon.getIconWidth();
        SVRICONHEIGHT = myIcon.getIconHeight();

        myIcon = null;

        for (int i = 0; i < args.length; i++) System.out.println(args[i]);

        if (args.length > 0) setHost(args[0], SENSOR_ID);
        // Port arguments must be numeric; parseInt throws otherwise and construction fails.
        if (args.length > 1) setPort(Integer.parseInt(args[1]), SENSOR_ID);
        if (args.length > 2) setHost(args[2], AGENT_ID);
        if (args.length > 3) setPort(Integer.parseInt(args[3]), AGENT_ID);
    }

    public void killPrev() {
        killPrev(false);
    }

    /**
     * Stops the reader thread, disconnects unless a disconnect has already begun, and, when
     * disconnected and visible outside the shutdown hook, switches to tab 3 and disables the view
     * tabs and buttons.
     */
    public void killPrev(boolean isShutdownHook) {
        stopViewer();

        // bConnected stays true only when disconnect returns false, that is, when the user chose
        // not to continue after a sensor error.
        if (!this.qStop) this.bConnected = (!disconnect(isShutdownHook));

        if ((!this.bConnected) && (isVisible()) && (!isShutdownHook)) {
            this.display.tabs.setSelectedIndex(3);
            this.iAboutPrevious = this.display.tabs.getSelectedIndex();
            this.viewBtn.setEnabled(false);
            this.cleanBtn.setEnabled(false);
            this.quitBtn.setEnabled(false);
            this.display.tabs.setEnabledAt(0, false);
            this.display.tabs.setEnabledAt(1, false);
            this.display.tabs.setEnabledAt(2, false);
        }

        // The intro is cleaned up only standalone and outside the shutdown hook.
        if ((!isApplet()) && (!isShutdownHook) && (this.intro != null)) this.intro.cleanUp();
    }

    public static void main(String[] args) {
        // Runs standalone on the default screen; the command-line arguments are used as described
        // in initSettings and the constructor.
        new Viewer(null, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration(), args);
    }

    /**
     * Rebuilds the session: hides the window, sets reload so staged settings are adopted,
     * disconnects if connected, waits for the intro to finish, connects again, then shows the
     * window with the tabs re-enabled.
     */
    public void reConnect() {
        if (!isApplet()) this.frame.setVisible(false);

        this.reload = true;
        this.isFirst = true;
        if (this.intro == null) {
            splashScreen();
        }
        else {
            this.intro.setVisible(true);
        }
        if (this.intro != null) {
            if (this.bConnected) {
                setProgress(10, "Disconnecting....");
                stopViewer();
                disconnect(false);
            }
        }

        setProgress(20, "Start loading....");
        setTotalClients(0);

        // Blocks until the intro signals DoneMutex, so the credentials from the intro are in place
        // before connect().
        if (this.intro.Done != 1) {
            try {
                synchronized (this.intro.DoneMutex) {
                    this.intro.DoneMutex.wait();
                }
            } catch (Exception e) {
            }
        }
        if(this.intro!=null) setProgress(30, "Connecting....");

        try {
            // Gives the old reader thread up to 50 ms to end; any exception, including when no
            // thread exists, is ignored.
            this.xThreadInput.join(50L);
        } catch (Exception e) {
        }

        connect();

        // Cleared only after connect() so that the getters stop overwriting live values with
        // staged ones from now on.
        this.reload = false;
        this.qStop = false;

        if(this.intro!=null) setProgress(MAXSERVERS, "Opening window....");

        if(this.intro!=null) this.intro.setVisible(false);

        if (!isApplet())
        {
            this.frame.setVisible(true);

            this.frame.pack();
            this.display.settingsPanel.setPreferredSize(this.display.globalCanvas.getPreferredSize());
        }

        // The tabs and buttons disabled by killPrev are enabled again only when the new connection
        // succeeded.
        this.display.globalCanvas.cleanItems();
        if (this.bConnected){
            this.display.tabs.setSelectedIndex(0);

            this.display.tabs.setEnabledAt(0, this.bConnected);
            this.display.tabs.setEnabledAt(1, this.bConnected);
            this.display.tabs.setEnabledAt(2, this.bConnected);
            this.viewBtn.setEnabled(this.bConnected);
            this.cleanBtn.setEnabled(this.bConnected);
            this.quitBtn.setEnabled(this.bConnected);
        }
        this.display.globalCanvas.initAgentName(true);
        if (!isApplet()) this.frame.setTitle(getHost("AGENT"));
        if (!isApplet()) this.frame.setVisible(true);
    }

    public void reflash() {
        this.display.cleanUp();
        this.display.globalCanvas.cleanServers();
    }

    /**
     * An ID below totalClients goes into the free pool for getNextClient to reuse; otherwise the
     * count drops and the ID leaves the pool. Example: totalClients 5, remove 2 gives pool {2};
     * remove 5 gives totalClients 4.
     */
    public void removeClient(int elID)
    {
        Integer tmpI = new Integer(elID);
        if (elID >= this.totalClients)
        {
            this.totalClients -= 1;
            if (this.clientIDs.contains(tmpI))
            {
                try
                {
                    this.clientIDs.remove(tmpI);
                }
                catch (Exception eUnknown)
                {
                }
                if (this.totalClients == 0) this.clientIDs.clear();
            }
        }
        else
        {
            try
            {
                this.clientIDs.add(tmpI);
            }
            catch (Exception nsee)
            {
            }
        }
    }

    /**
     * Only the count changes; the ID is not put back into serverIDs for reuse.
     */
    public void removeServer(int elID) {
        this.totalServers -= 1;
    }

    /**
     * Reader loop. Each outer pass waits out pending server inits, prepares the canvas and shows
     * the frame, then handles sensor lines until the thread is replaced or an error occurs; after
     * a quiet error the outer pass starts again.
     */
    public void run() {
        Thread thisThread = Thread.currentThread();
        int numOfRack = 0;
        int numOfnodesInRack = 0;
        int numOfInfoinNode = 0;

        int tmp = 0;
        int numOfClusters = 0;

        byte[] buff = new byte[10240];

        if (this.intro != null) setProgress(Viewer.MAXSERVERS, "Opening window....");

        while (this.xThreadInput == thisThread)
        {
            String GlobalID;
            String servername;
            String clientname;
            String callname1;
            String callname2;
            String line1;
            String servertype;
            String clientID;
            String serverID;
            int action;
            int numTokens;
            StringTokenizer data;
            String temp;
            try
            {
                if (this.bServerInit)
                    try
                    {
                        synchronized (this.startupMutex)
                        {
                            this.startupMutex.wait();
                        }
                    }
                    catch (Exception e)
                    {
                    }
                if (this.intro != null) this.intro.setVisible(false);

                if(!isApplet()) this.frame.setTitle(getHost(AGENT_ID));

                this.display.globalCanvas.init();
                this.display.globalCanvas.resetXY();
                // The frame is shown on the Swing event thread, not from this reader thread.
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run() {
                        if (!Viewer.this.isApplet()) Viewer.this.frame.setVisible(true);
                    }

                });
                numTokens = 0;
                action = 0;
                callname2 = "";
                GlobalID = "-1";
                clientID = "";
                serverID = "";

                do
                {
                    line1 = this.streamIn.readLine(); //using readLine() (BufferedReader)

                    if (DEBUG) System.out.println("String received " + line1);

                    // A null or empty line becomes the keyword "null", which matches no handler,
                    // so nothing is drawn but the acknowledgement is still sent.
                    if ((line1 == null) || (line1.equals(""))) {
                        data = new StringTokenizer("null string");
                    }
                    else
                    {
                        line1.trim();
                        data = new StringTokenizer(line1);
                    }
                    numTokens = data.countTokens();
                    String keyword = data.nextToken();

                    // SRV_UP carries the name, an ID for 3.0, and for 2.0 address, arch, workload,
                    // bandwidth, latency and a gpg flag, plus a type when there are 9 tokens.
                    // Example: "SRV_UP h ip ar w b l g CONDORG" has 9 tokens, so the type is
                    // CONDORG.
                    if (keyword.equals("SRV_UP"))
                    {
                        servername = data.nextToken().toLowerCase();
                        String cid =  servername;
                        servertype = "STANDARD";
                        boolean ret = this.display.explore.isServer(servername);

                        if (NETSOLVE_VER == 3.0F) cid = data.nextToken();

                        if (NETSOLVE_VER == 2.0F)
                        {
                            String serverip = data.nextToken();
                            String arch = data.nextToken();
                            String workload = data.nextToken();
                            String bandwidth = data.nextToken();
                            String latency = data.nextToken();
                            String gpg = data.nextToken();
                            if (numTokens == 9) servertype = data.nextToken();

                            // For 2.0 a server already in the explorer is only marked up; for
                            // other versions a node is inserted either way.
                            if (!ret) {
                                this.display.explore.updateTree(this.display.globalCanvas.insertNode(servername, servername, serverip, Double.parseDouble(workload), servertype, arch, Double.parseDouble(bandwidth), Double.parseDouble(latency), Integer.parseInt(gpg)));
                            }

                        }
                        else
                        {
                            this.display.explore.updateTree(this.display.globalCanvas.insertNode(servername, cid, servertype));
                        }

                        if (!ret)
                        {
                            this.display.globalCanvas.setMaxServers(this.totalServers);
                            if (DEBUG) System.out.println("Added new server " + servername);
                        } else {
                            this.display.globalCanvas.serverUp(servername);
                        }

                        action = 1;
                    }
                    else if (keyword.equals("SRV_DN"))
                    {
                        // SRV_DN carries the server name and one further token that is skipped.
                        servername = data.nextToken();
                        if (NETSOLVE_VER == 2.0F) servername = servername.toLowerCase();
                        data.nextToken();
                        action = 2;
                        long currenttime = System.currentTimeMillis();
                        this.display.globalCanvas.serverDown(servername);

                        if (DEBUG) System.out.println("Server " + servername + " is down!");

                        action = 1;
                    }
                    else if (keyword.equals("WORK"))
                    {
                        servername = data.nextToken();
                        if (NETSOLVE_VER == 2.0F) servername = servername.toLowerCase();
                        String workload = data.nextToken();
                        this.display.globalCanvas.refreshWorkload(servername, workload);

                        // The server-to-agent animation is drawn only when that option is on and
                        // the first tab is showing; the workload value itself is always updated.
                        if ((this.bSrvAgtComm) && (this.display.tabs.getSelectedIndex() == 0)) this.display.globalCanvas.srvCall(servername, "Update workload");

                        action = 0;
                    }
                    else if (keyword.equals("NET")) {
                        servername = data.nextToken();
                        if (NETSOLVE_VER == 2.0F) servername = servername.toLowerCase();
                        String bandwidth = data.nextToken();
                        String latency = data.nextToken();

                        this.display.globalCanvas.refreshNetwork(servername, bandwidth, latency);
                        if ((this.bSrvAgtComm) && (this.display.tabs.getSelectedIndex() == 0)) this.display.globalCanvas.srvCall(servername, "Update netstat");

                        action = 0;
                    }
                    else if (keyword.equals("SUBMIT"))
                    {
                        // SUBMIT tokens before 3.0: client, a skipped token, call, the call again
                        // for 1.4, server, a global ID for 2.0, and a type when there are more
                        // than 6 tokens. For 3.0: call, server ID, client, server, client ID, and
                        // a suffix for the global ID.
                        boolean bIsCondor = false;

                        callname1 = "";
                        clientname = "";
                        servertype = "";
                        servername = "";
                        clientID = null;

                        if (NETSOLVE_VER != 3.0F)
                        {
                            clientname = data.nextToken().toLowerCase();
                            data.nextToken();
                            callname1 = data.nextToken();

                            if (NETSOLVE_VER == 1.4F) callname2 = data.nextToken();

                            servername = data.nextToken();
                            if (NETSOLVE_VER == 2.0F)
                            {
                                servername = servername.toLowerCase();
                                GlobalID = data.nextToken();
                            }

                            if (numTokens > 6) servertype = data.nextToken(); else servertype = "STANDARD";

                            if ((NETSOLVE_VER == 1.4F) && (!callname1.equals(callname2))) this.display.listdata.addElement("Error: callname is not the same one");
                        }
                        else if (NETSOLVE_VER >= 3.0F) {
                            callname1 = callname2 = data.nextToken();
                            serverID = data.nextToken();
                            clientname = data.nextToken();

                            servername = data.nextToken();
                            // Example for 3.0: "SUBMIT call 7 c1 hostB 3 42" gives client
                            // "c1@hostB" and GlobalID "742", because the server ID and suffix are
                            // joined without a separator.
                            clientname = clientname + "@" + servername;
                            servertype = "STANDARD";
                            clientID = data.nextToken();
                            GlobalID = serverID + data.nextToken();
                        }
                        action = 2;

                        long currenttime = System.currentTimeMillis();

                        int iServerType = 0;
                        // Canvas server-type codes: CONDORG is 1, EXNODE is 2 and anything else is
                        // 0; SRV_TP below uses 3.
                        if (servertype.equals("CONDORG")) iServerType = 1; else if (servertype.equals("EXNODE")) iServerType = 2;

                        // Statistics are recorded only when the canvas accepts the call; before
                        // 3.0 the server name stands in for the server ID in those statistics.
                        if (this.display.globalCanvas.submitCall(this.bPatchedMode, clientname, clientID, currenttime, callname1, NETSOLVE_VER >= 2.0F ? GlobalID : null, servername, serverID, (String)null, (String)null, iServerType) ){
                            if (NETSOLVE_VER < 3.0F) serverID = servername;

                            this.display.statisticsPanel.UpdateStat(clientname, currenttime, callname1, serverID);
                            this.display.statisticsPanel.refleshInfo();

                            if (DEBUG) System.out.println("Submitted Call: " + callname1);
                        }
                    }
                    else if (keyword.equals("JOBKD"))
                    {
                        // JOBKD tokens: client and one more token, both skipped, then call, server
                        // and global ID; the call is completed as server type 0.
                        data.nextToken().toLowerCase();
                        data.nextToken();
                        callname1 = data.nextToken();
                        servername = data.nextToken();

                        if (NETSOLVE_VER == 2.0F) servername = servername.toLowerCase();

                        GlobalID = data.nextToken();

                        action = 3;
                        long currenttime = System.currentTimeMillis();

                        int iServerType = 0;
                        this.display.globalCanvas.completeCall(servername, callname1, GlobalID, iServerType);
                    }
                    else if ((!keyword.equals("COMPLE")) && (!keyword.equals("FAIL")) && (!keyword.equals("CANCEL")))
                    {
                        if (keyword.equals("SRV_EX")){
                            servername = data.nextToken().toLowerCase();
                            String exnodeaction = data.nextToken();
                            action = 2;

                            long currenttime = System.currentTimeMillis();
                            if (this.display.tabs.getSelectedIndex() == 0) this.display.globalCanvas.exnodeCall(this.bPatchedMode, servername, exnodeaction);

                            // Statistics label the transfer as "->" for WRITE and "<-" for any
                            // other action.
                            this.display.statisticsPanel.UpdateStat(servername + (exnodeaction.equalsIgnoreCase("WRITE") ? " ->" : " <-") + " eXnode", currenttime, exnodeaction, servername);
                            this.display.statisticsPanel.refleshInfo();
                        }else if (keyword.equals("SRV_TP"))
                        {
                            clientname = data.nextToken().toLowerCase();
                            servername = data.nextToken().toLowerCase();
                            String repositoryname = data.nextToken().toLowerCase();
                            callname1 = data.nextToken();
                            String ID = data.nextToken();
                            action = 2;
                            long currenttime = System.currentTimeMillis();
                            // Statistics are kept without animation while another tab is showing;
                            // on the first tab they are recorded only if the canvas accepts the
                            // transfer.
                            if ((this.display.tabs.getSelectedIndex() != 0) || (this.display.globalCanvas.submitCall(this.bPatchedMode, clientname, null, currenttime, callname1, ID, servername, null, repositoryname, ID, 3)))
                            {
                                this.display.statisticsPanel.UpdateStat(clientname, currenttime, callname1, servername + " -> " + repositoryname);
                                this.display.statisticsPanel.refleshInfo();
                            }
                        }
                        else if (keyword.equals("SRV_SP"))
                        {
                            String ID = data.nextToken();
                            // SRV_SP starts a server-init animation only on the first tab, while
                            // SRV_PS and SRV_PT finish one regardless of the tab, so a finish may
                            // arrive for an animation never started.
                            if (this.display.tabs.getSelectedIndex() == 0) this.display.globalCanvas.submitServer_Init(this.bPatchedMode, ID);

                            action = 2;
                        }
                        else if (keyword.equals("SRV_PS"))
                        {
                            String ID = data.nextToken();
                            this.display.globalCanvas.completeServer_Init(this.bPatchedMode, ID);

                            action = 2;
                        }
                        else if (keyword.equals("SRV_PT"))
                        {
                            String ID = data.nextToken();
                            this.display.globalCanvas.completeInit_Call(this.bPatchedMode, ID);

                            action = 3;
                        }
                        else if(keyword.equals("SRV_RM")) {
                            System.out.println(line1);
                            servername = data.nextToken();
                            clientname = data.nextToken().toLowerCase();

                            if (NETSOLVE_VER < 3.0F) {
                                servername = servername.toLowerCase();
                                clientname = clientname.toLowerCase();
                            }
                            action = 1;
                            long currenttime = System.currentTimeMillis();
                            this.display.globalCanvas.killServer(this.bPatchedMode, servername);
                            this.display.statisticsPanel.UpdateStat(servername + " killed", currenttime, clientname, servername);
                            this.display.statisticsPanel.refleshInfo();
                        }
                        else if (keyword.equals("SRV_KD"))
                        {
                            servername = data.nextToken().toLowerCase();
                            clientname = data.nextToken().toLowerCase();

                            action = 1;
                            long currenttime = System.currentTimeMillis();
                            this.display.globalCanvas.killServer(this.bPatchedMode, servername);
                            this.display.statisticsPanel.UpdateStat(servername + " killed", currenttime,clientname, servername);
                            this.display.statisticsPanel.refleshInfo();
                        }
                        else if (keyword.equals("DISCONNECTING"))
                        {
                            // Closes the connection and clears xThreadInput, which ends both loops
                            // of this thread.
                            closeAll();
                            this.xThreadInput = null;
                        }
                    }
                    else
                    {
                        // For completions before 3.0 the tokens are server, call and a skipped
                        // token; for 2.0 one more token becomes GlobalID. For 3.0 the first token
                        // is both server and GlobalID prefix and the call stays empty: "COMPLE a
                        // b" gives GlobalID "ab" and type STANDARD.
                        callname1 = "";
                        GlobalID = servername = data.nextToken();

                        if (NETSOLVE_VER < 3.0F) {
                            GlobalID = "";
                            servername = servername.toLowerCase();
                            callname1 = data.nextToken();
                            data.nextToken();
                        }

                        // The optional type is present only past 5 tokens for 2.0 and past 4
                        // tokens otherwise.
                        if (numTokens > (NETSOLVE_VER == 2.0F ? 5 : 4)) servertype = data.nextToken(); else servertype = "STANDARD";

                        if (NETSOLVE_VER >= 2.0F) GlobalID = GlobalID + data.nextToken(); else GlobalID = null;

                        if (DEBUG) System.out.println("Server type: " + servertype);

                        int iServerType = 0;
                        if (servertype.equals("CONDORG")) iServerType = 1; else if (servertype.equals("EXNODE")) iServerType = 2;

                        action = 3;

                        if (NETSOLVE_VER >= 2.0F) this.display.globalCanvas.completeCall(servername, callname1, GlobalID, iServerType); else this.display.globalCanvas.completeCall(servername, callname1, iServerType);
                        if (DEBUG) System.out.println("Completed Call: " + callname1);
                    }
                    // The log shows the action code: 1 for server up, down or kill, 2 for submits,
                    // transfers and init starts, 3 for completions and 0 for workload or network.
                    // A keyword that sets none reuses the previous value, and 0 is not logged.
                    if (line1 != null) temp = "<" + action + ">" + line1; else temp = "<9> line1 null error";

                    if (action > 0) this.display.listdata.addElement(temp);

                    // Every handled line is acknowledged with "0900" while the output stream
                    // exists.
                    if (this.streamOut != null) {
                        this.streamOut.writeBytes("0900");
                        this.streamOut.flush();
                    }
                } while (this.xThreadInput == thisThread);

            } catch (Exception ee)
            {
                // Failures during reload, an intentional stop or after the thread was replaced are
                // ignored, and the loop condition is checked again; any other failure tells the
                // user and tears the session down.
                if ((this.reload) || (this.qStop) || (this.xThreadInput != thisThread)) continue;
                if (DEBUG) System.out.println(ee.getMessage());

                ee.printStackTrace();
                JOptionPane.showMessageDialog(this, "Connection failed.");
                killPrev();
            }
        }
        if (DEBUG) System.out.println("Viewer thread has stopped");
    }

    /**
     * Tracks pending server initialisations: a drop from 1 to 0 clears bServerInit and wakes one
     * thread waiting on startupMutex, any other non-negative value sets it, and negative values
     * are ignored.
     */
    public void serverInit(int elNum) {
        if (elNum >= 0) {
            int iLast = this.iServerInit;
            this.iServerInit = elNum;
            if ((this.iServerInit == 0) && (iLast == 1)) {
                this.bServerInit = false;
                if (this.startupMutex != null)
                    synchronized (this.startupMutex) {
                        this.startupMutex.notify();
                    }
            }
            else if (!this.bServerInit) this.bServerInit = true;
        }
    }

    /**
     * Moves the counter up or down by one. Going below zero is ignored because serverInit(int)
     * drops negatives: at 0, false gives -1 and the counter stays 0.
     */
    public void serverInit(boolean bStatus) {
        int iTemp = this.iServerInit + (bStatus ? 1 : -1);
        if (this.iServerInit < 0) this.iServerInit = 0;

        serverInit(iTemp);
    }

    /**
     * The intro is made visible and brought to the front on the Swing event thread.
     */
    public void splashScreen() {
        this.intro = new Intro(this);
        this.intro.setSize(this.intro.getWidth(), this.intro.getHeight());

        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Viewer.this.intro.setVisible(true);
                Viewer.this.intro.toFront();
            }
        });
    }

    /**
     * Clearing the field is what stops run(), since its loops test xThreadInput against their own
     * thread; the interrupt only wakes a blocked wait.
     */
    public void stopViewer() {
        if (this.xThreadInput != null) {
            Thread xThreadInput = this.xThreadInput;
            Thread.yield();
            this.xThreadInput.interrupt();
            this.xThreadInput = null;
        }
    }

    /**
     * Sends the closing message and releases the socket if the viewer is collected without an
     * explicit shutdown.
     */
    protected void finalize() throws Throwable {
        closeAll();

        super.finalize();
    }
}
