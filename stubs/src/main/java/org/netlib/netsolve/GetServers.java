/*
 * Stand-in for the NetSolve client library's GetServers (NetSolve is not served by any package
 * registry). Written for the ReST monitor from its callers; not NetSolve's code. It asks the
 * agent of the stand-in Sensor (this package) for its server list over TCP: it sends the line
 * GET_SERVERS and reads the number of servers, then one server list line per server.
 */
package org.netlib.netsolve;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * The server list of a NetSolve agent.
 */
public class GetServers {

    public static final String REQUEST = "GET_SERVERS";

    private ServerStatus[] servers;

    /**
     * Fetches the server list from an agent.
     *
     * @param host the agent's host
     * @param port the agent's port
     * @throws NetSolveException when the agent cannot be reached or answers nonsense
     */
    public GetServers(String host, int port) throws NetSolveException {
        try {
            Socket socket = new Socket(host, port);
            try {
                OutputStream out = socket.getOutputStream();
                out.write((REQUEST + "\n").getBytes());
                out.flush();
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                servers = new ServerStatus[Integer.parseInt(in.readLine().trim())];
                for (int i = 0; i < servers.length; i++)
                    servers[i] = new ServerStatus(in.readLine());
            } finally {
                socket.close();
            }
        } catch (Exception e) {
            throw new NetSolveException("NetSolve Error: no server list from agent " + host + ":" + port + " (" + e + ")");
        }
    }

    public int getNumberServers() {
        return servers.length;
    }

    public ServerStatus[] getServerArray() {
        return servers;
    }

    /**
     * @return the number of servers and one line per server
     */
    public String statusString() {
        StringBuffer sb = new StringBuffer(servers.length + " servers");
        for (int i = 0; i < servers.length; i++)
            sb.append("\n  ").append(servers[i]);
        return sb.toString();
    }
}
