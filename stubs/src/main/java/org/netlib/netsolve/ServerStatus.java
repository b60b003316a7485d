/*
 * Stand-in for the NetSolve client library's ServerStatus (NetSolve is not served by any
 * package registry). Written for the ReST monitor from its callers; not NetSolve's code.
 * It holds one line of a server list: name ip port workload type arch bandwidth latency gpg.
 */
package org.netlib.netsolve;

import java.util.StringTokenizer;

/**
 * What an agent knows of one of its servers.
 */
public class ServerStatus {

    /** The last workload an agent heard from a server. */
    public static class WorkloadHistory {
        public double workload;
    }

    /** The last network figures an agent measured to a server. */
    public static class NetworkHistory {
        public double bandwidth;
        public double latency;
    }

    public String name;
    public int port;
    public String type;
    public String arch;
    public int gpg_enabled;
    public WorkloadHistory workload_history = new WorkloadHistory();
    public NetworkHistory network_history = new NetworkHistory();
    private String ip;

    /**
     * Reads a server from a server list line.
     *
     * @param line name ip port workload type arch bandwidth latency gpg, separated by blanks
     */
    public ServerStatus(String line) {
        StringTokenizer st = new StringTokenizer(line);
        name = st.nextToken();
        ip = st.nextToken();
        port = Integer.parseInt(st.nextToken());
        workload_history.workload = Double.parseDouble(st.nextToken());
        type = st.nextToken();
        arch = st.nextToken();
        network_history.bandwidth = Double.parseDouble(st.nextToken());
        network_history.latency = Double.parseDouble(st.nextToken());
        gpg_enabled = Integer.parseInt(st.nextToken());
    }

    public String ip2String() {
        return ip;
    }

    /**
     * @return the server as a server list line
     */
    public String toString() {
        return name + " " + ip + " " + port + " " + workload_history.workload + " " + type + " " + arch
                + " " + network_history.bandwidth + " " + network_history.latency + " " + gpg_enabled;
    }
}
