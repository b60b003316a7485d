package edu.sydalor.cs.icl.rest.comm;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

/**
 * This class defines the communication interface to be used to abstract the
 * specific communication protocol from the actual tasking
 * operations that need to occur.
 *
 */
public abstract class GsapComm {
    /** Indicates that the session is now connected */
    static public final int SESSION_CONNECTED = 1;

    /** Indicates that the session is now disconnected */
    static public final int SESSION_DISCONNECTED = 0;

    /** Indicates that the session was not connected due to an
     *  rejected username/password combination. */
    static public final int SESSION_AUTH_FAILED = -2;

    /** Indicates that the session was not connected due to a
     *  canceled authorization.
     */
    static public final int SESSION_AUTH_CANCELED = -3;

    /**
     * Current command identifier
     */
    protected int cid;

    /**
     * Sets up a session with the given host
     *
     * @param where the host to connect to
     * @param header the header of the data being queried/communicated
     * @return a status code, negative on failure
     */
    public abstract int setupSession (
            Location where, PackageHeader header);
    public abstract void endSession (Location where);

    /**
     * Uses the next generated id and always writes output.
     */
    public int runRemoteCommand (Location location, String command) {
        // The id is the current value of cid, which then advances, so the first generated id is
        // "0" and the next is "1". After Integer.MAX_VALUE the counter wraps round to negative
        // ids.
        return runRemoteCommand(location, command, Integer.toString(cid++),
                true);
    }

    public int runRemoteCommand (Location location, String command,
                                 boolean writeOutput) {
        // The id follows the same rule as the two-argument form, and each call uses up one value
        // of cid.
        return runRemoteCommand(location, command, Integer.toString(cid++),
                writeOutput);
    }

    /**
     * A caller-supplied id leaves cid unchanged, so it may repeat an id that was or will be
     * generated.
     */
    public int runRemoteCommand (Location location, String command,
                                 String id) {
        return runRemoteCommand(location, command, id, true);
    }

    /**
     * Every overload ends up here, and those without a writeOutput argument pass true.
     */
    public abstract int runRemoteCommand (Location location, String command,
                                          String id, boolean writeOutput);


    public abstract int openRemoteShell (Location location);

    /**
     * Given one or more Location objects query each machine and return
     * the host keys associated with each of the hosts.
     *
     * @param where the location(s) of the machines to query
     * @return a collection of host keys
     */
    public abstract Collection getRemoteKeys (Collection where);

    /**
     * The authentication object is typed only as Object here, so what it holds is up to the
     * subclass.
     */
    public abstract Object newAuthenticationObject ();
    public abstract Object getAuthenticationObject ();
    public abstract void setAuthenticationObject (Object o);

    /**
     * Sends a local file to the server
     *
     * @param locInfo the client machine information
     * @param locFile the file <b>on the client machine</b> to send to the server
     * @param remFile the location on the server where to place the file
     * @return 0 on success, negative on failure
     */
    public abstract int sendFile (Location locInfo, File locFile, String remFile);

    /**
     * Sends the contents of a stream to a file on the server
     *
     * @param locInfo the client machine information
     * @param locFile the stream <b>on the client machine</b> to send to the server
     * @param remFile the location on the server where to place the file
     * @return 0 on success, negative on failure
     */
    public abstract int sendFile (Location locInfo, InputStream locFile,
            String remFile);

    /**
     * Receives a file from the server
     *
     * @param locInfo the client machine information
     * @param remFile the file <b>on the server machine</b> to receive from the server
     * @param locFile the location to place the file
     * @return 0 on success, negative on failure
     */
    public abstract int recvFile (Location locInfo, String remFile, 
            File locFile);

    public abstract void dumpToAgent ();
    public abstract void getOutputFile (String newFile);

    /**
     * returns the status of the connection to the machine
     */
    public abstract int getStatus ();
}
