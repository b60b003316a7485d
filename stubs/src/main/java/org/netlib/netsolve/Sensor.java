/*
 * Stand-in for a NetSolve sensor and its agent, for the ReST monitor (visPerf): no NetSolve grid
 * can be had here. Written from the monitor's side of the protocol (monitor.Viewer's connect,
 * run and disconnect); not NetSolve's code. All it sends comes from its input: a server list
 * file and the event lines it reads from a file or from standard input.
 *
 *   java org.netlib.netsolve.Sensor [-p SENSORPORT] [-a AGENTPORT] [-w PASSWORD] [-v NETSOLVEVERSION] SERVERLIST [EVENTS]
 *
 * It listens on this machine only. Sensor protocol (sensor version 1.2): the sensor sends its
 * version line; the viewer sends an int length and a command, NS_SERVERLIST or DISCONNECT.
 * NS_SERVERLIST: the viewer sends an int (its request code); the sensor sends a seed line; the
 * viewer sends an int length and agent|port|user|md5(seed+password); the sensor answers
 * INVALID_PASSWD, or ACCEPT, the viewer's id and the servers: for NetSolve 1.4 their number and
 * seven lines a server (name ip port workload type bandwidth latency), else -2, the sensor and
 * NetSolve versions, and for 3.0 the number and eight lines a server (name id ip port workload
 * type bandwidth latency); for 2.0 the viewer asks the agent (GetServers). Then each event line,
 * answered 0900 by the viewer (0800 when it leaves). DISCONNECT: the viewer sends an int (its
 * id); seed; int length and user|md5(seed+password); the sensor answers INVALID_PASSWD,
 * INVALID_ID or ACCEPT, after sending DISCONNECTING to that viewer's event connection.
 */
package org.netlib.netsolve;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

public class Sensor {

    public static final String SENSOR_VERSION = "1.2";

    private String passwd;
    private String version;
    private ServerStatus[] servers;
    private Vector events = new Vector();
    private Hashtable viewers = new Hashtable();
    private Random random = new Random();
    private int iNextID = 1;
    private ServerSocket sensorSocket;
    private ServerSocket agentSocket;

    /**
     * @param sensorPort the port viewers connect to
     * @param agentPort the port GetServers asks for the server list
     * @param passwd the password viewers must log in with
     * @param version the NetSolve version the sensor reports (1.4, 2.0 or 3.0)
     * @param servers the servers of the grid
     */
    public Sensor(int sensorPort, int agentPort, String passwd, String version, ServerStatus[] servers) throws IOException {
        this.passwd = passwd;
        this.version = version;
        this.servers = servers;
        sensorSocket = new ServerSocket(sensorPort, 50, InetAddress.getLoopbackAddress());
        agentSocket = new ServerSocket(agentPort, 50, InetAddress.getLoopbackAddress());
    }

    /**
     * Starts serving viewers, and reading event lines from the given stream.
     */
    public void start(final InputStream eventStream) {
        daemon(new Runnable() {
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(eventStream));
                    for (String line; (line = in.readLine()) != null; ) {
                        if (line.trim().length() == 0) continue;
                        synchronized (events) {
                            events.add(line.trim());
                            events.notifyAll();
                        }
                    }
                } catch (IOException e) {
                    System.out.println("Sensor: events: " + e);
                }
            }
        });
        daemon(new Runnable() {
            public void run() {
                serve(agentSocket, true);
            }
        });
        daemon(new Runnable() {
            public void run() {
                serve(sensorSocket, false);
            }
        });
        System.out.println("Sensor " + SENSOR_VERSION + " (NetSolve " + version + ") on port " + sensorSocket.getLocalPort()
                + ", agent on port " + agentSocket.getLocalPort() + ", " + servers.length + " servers");
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r);
        t.setDaemon(true);
        t.start();
    }

    private void serve(ServerSocket serverSocket, final boolean bAgent) {
        while (true) {
            final Socket s;
            try {
                s = serverSocket.accept();
            } catch (IOException e) {
                return;
            }
            daemon(new Runnable() {
                public void run() {
                    try {
                        if (bAgent) agent(s); else session(s);
                    } catch (Exception e) {
                        System.out.println("Sensor: " + e);
                    }
                    close(s);
                }
            });
        }
    }

    /** Answers GetServers with the server list. */
    private void agent(Socket s) throws IOException {
        String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
        if (!GetServers.REQUEST.equals(request)) return;
        OutputStream out = s.getOutputStream();
        send(out, "" + servers.length);
        for (int i = 0; i < servers.length; i++) send(out, servers[i].toString());
    }

    private void session(Socket s) throws Exception {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        send(out, SENSOR_VERSION);
        String command = readString(in);
        if (command.equals("NS_SERVERLIST")) {
            in.readInt();
            String[] info = login(in, out, 4);
            if (info == null) return;
            Integer id;
            synchronized (viewers) {
                id = Integer.valueOf(iNextID++);
                viewers.put(id, out);
            }
            System.out.println("Sensor: viewer " + id + " logged in as " + info[2] + " (agent " + info[0] + ":" + info[1] + ")");
            send(out, "ACCEPT");
            send(out, "" + id);
            sendServers(out);
            sendEvents(id, in, out);
            viewers.remove(id);
            // the viewer closes the connection
            s.setSoTimeout(10000);
            while (in.read() != -1) ;
            System.out.println("Sensor: viewer " + id + " left");
        } else if (command.equals("DISCONNECT")) {
            Integer id = Integer.valueOf(in.readInt());
            if (login(in, out, 2) == null) return;
            OutputStream viewer = (OutputStream) viewers.remove(id);
            if (viewer != null) {
                System.out.println("Sensor: viewer " + id + " disconnects");
                send(viewer, "DISCONNECTING");
                synchronized (events) {
                    events.notifyAll();
                }
            }
            send(out, viewer == null ? "INVALID_ID" : "ACCEPT");
        }
    }

    /**
     * Sends a seed and checks the md5 of seed and password at the end of the viewer's answer.
     *
     * @return the fields of the answer, or null after sending INVALID_PASSWD
     */
    private String[] login(DataInputStream in, OutputStream out, int fields) throws Exception {
        String seed = "" + (random.nextLong() & Long.MAX_VALUE);
        send(out, seed);
        String[] info = readString(in).split("\\|", -1);
        byte[] md5 = MessageDigest.getInstance("MD5").digest((seed + passwd).getBytes("UTF-8"));
        if (info.length == fields && info[fields - 1].equals(HexFormat.of().formatHex(md5))) return info;
        System.out.println("Sensor: refused a login (INVALID_PASSWD)");
        send(out, "INVALID_PASSWD");
        return null;
    }

    private void sendServers(OutputStream out) throws IOException {
        if (version.equals("1.4")) {
            send(out, "" + servers.length);
        } else {
            send(out, "-2");
            send(out, SENSOR_VERSION);
            send(out, version);
            if (version.equals("2.0")) return;
            send(out, "" + servers.length);
        }
        for (int i = 0; i < servers.length; i++) {
            ServerStatus ss = servers[i];
            send(out, ss.name);
            if (version.equals("3.0")) send(out, ss.name);
            send(out, ss.ip2String());
            send(out, "" + ss.port);
            send(out, "" + ss.workload_history.workload);
            send(out, ss.type);
            send(out, "" + ss.network_history.bandwidth);
            send(out, "" + ss.network_history.latency);
        }
    }

    /**
     * Sends every event line, from the first, each after the viewer's 0900 for the one before,
     * until the viewer leaves or disconnects.
     */
    private void sendEvents(Integer id, DataInputStream in, OutputStream out) throws Exception {
        byte[] ack = new byte[4];
        for (int i = 0; ; i++) {
            String line;
            synchronized (events) {
                while (events.size() <= i && viewers.containsKey(id)) events.wait();
                if (!viewers.containsKey(id)) return;
                line = (String) events.get(i);
            }
            send(out, line);
            in.readFully(ack);
            if (!new String(ack).equals("0900")) return;
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b);
    }

    private static void send(OutputStream out, String line) throws IOException {
        synchronized (out) {
            out.write((line + "\n").getBytes());
            out.flush();
        }
    }

    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
        }
    }

    public static void main(String[] args) throws Exception {
        int sensorPort = 9988;
        int agentPort = 9060;
        String passwd = "";
        String version = "2.0";
        ArrayList files = new ArrayList();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-p")) sensorPort = Integer.parseInt(args[++i]);
            else if (args[i].equals("-a")) agentPort = Integer.parseInt(args[++i]);
            else if (args[i].equals("-w")) passwd = args[++i];
            else if (args[i].equals("-v")) version = args[++i];
            else files.add(args[i]);
        }
        if (files.isEmpty()) {
            System.err.println("usage: Sensor [-p SENSORPORT] [-a AGENTPORT] [-w PASSWORD] [-v 1.4|2.0|3.0] SERVERLIST [EVENTS]");
            System.exit(2);
        }
        ArrayList list = new ArrayList();
        BufferedReader in = new BufferedReader(new FileReader((String) files.get(0)));
        for (String line; (line = in.readLine()) != null; )
            if (line.trim().length() > 0 && !line.startsWith("#")) list.add(new ServerStatus(line));
        in.close();
        new Sensor(sensorPort, agentPort, passwd, version, (ServerStatus[]) list.toArray(new ServerStatus[0]))
                .start(files.size() > 1 ? new FileInputStream((String) files.get(1)) : System.in);
        Thread.currentThread().join();
    }
}
