package edu.sydalor.cs.icl.rest.comm;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.io.File;
import java.io.InputStream;
import java.util.Collection;

/**
 * Base for remote transports: subclasses supply the session, shell, command and file transfer
 * calls, and this class holds the settings they share.
 */
abstract public class ReSTComm {
  
  /**
   * Session ready status--
   * used by ReSTComm.getStatus
   */
  public static final int SESSION_CONNECTED = 1;
  
  /**
   * Session disconnected status--
   * used by ReSTComm.getStatus
   */
  public static final int SESSION_DISCONNECTED = 0;
  
  /**
   * Session authorization failed (meaning login again or try another protocol)
   * Used in the setupSession(Location, PackageHeader) function
   */
  public static final int SESSION_AUTH_FAILED = -2;
  
  /**
   * Session authorization canceled
   * Used in the setupSession(Location, PackageHeader) function
   */
  public static final int SESSION_AUTH_CANCELED = -3;
  
  
  /**
   * Source of command ids for the runRemoteCommand overloads that take no id; each such call uses
   * the current value, then increments it, so ids run "0", "1", "2" per instance.
   */
  protected int cid = 0;
  
  protected String dartInfo = null;
  
  protected String dartTrack = "Nightly";
  
  protected boolean headless = false;
  
  protected boolean deleteTempFiles = false;

  /**
   * Gets the authentication object
   * for reuse purposes.
   */
  abstract public Object getAuthenticationObject();
  
  /**
   * Instantiates a new authentication object
   * for the rest objects.
   */
  abstract public Object newAuthenticationObject();

  /**
   * Sets the authentication object
   * for reuse purposes.
   */
  abstract public void setAuthenticationObject(Object auth);
  
  /**
   * results in this being written to
   * the remote agent.
   * 
   */
  abstract public void dumpToAgent();
  
  /**
   * Ends the session and, if needed,
   * makes sure that any sessions started
   * with remote hosts/servers get terminated
   * 
   */
  abstract public void endSession(Location loc);
  
  /**
   * This function should return the stdoutput
   * for the commands associated with the node.
   *
   */
  abstract public void getOutputFile(String loggingLevel);
  
  /**
   * This function sets up a session and maps
   * all the remote locations of a package
   * (log diretories, results, etc).
   *
   */
  abstract public int setupSession(Location node, PackageHeader ph);
  
  /**
   * opens shell for remote host/server
   * associated with the @Location object.
   * This function should also add remote keys
   * that are discovered into a collection which
   * is retrievable by calling getRemoteKeys.
   */
  abstract public int openRemoteShell(Location loc);
  
  /**
   * This function runs a command on out remote
   * server/host and must be handle carefully
   * as when it returns, everything must stay intact
   * for the result/script/process.
   * 
   *   @param loc the remote location (or server)
   *   @param command the command to run
   *   @param id the id of the remote command
   */
  abstract public int runRemoteCommand(Location loc, String command, String id, boolean writeOut, String type);
  
   /*
    * THis function returns the REMOTE
    * keys that are in the knownhosts file
    * for the corresponding @Location
    * locations.
    */
    abstract public Collection getRemoteKeys(Collection locs);
  
  /**
   * Cancels the command currently running.
   * 
   */
  abstract public boolean cancelCurrentCommand();
  
  /**
   * Send file
   */
  abstract public int sendFile(Location loc, 
    File src,
    String dest);
  
  /**
   * Send file
   */
  abstract public int sendFile(Location loc, 
    InputStream src,
    String dest);
  
  /**
   * Receive file
   */
  abstract public int recvFile(Location loc, 
    String src,
    File dest);
  
  abstract public int getStatus();
  
  abstract public Object clone() throws CloneNotSupportedException;
  
  //non abstract functions
  public int runRemoteCommand(Location loc, String command, String type){
    // Without an explicit flag, writeOut defaults to true.
    return runRemoteCommand(loc,command,Integer.toString(cid++), true, type);
  }
  
  public int runRemoteCommand(Location loc, String command, boolean writeOut){
    // This overload passes an empty string as the type.
    return runRemoteCommand(loc,command,Integer.toString(cid++), writeOut, "");
  }
  
  public int runRemoteCommand(Location loc, String command, boolean writeOut, String type){
    return runRemoteCommand(loc,command,Integer.toString(cid++), writeOut, type);
  }
  
  /**
   * A caller-supplied id leaves cid unchanged.
   */
  public int runRemoteCommand(Location loc, String command, String id, String type){
    return runRemoteCommand(loc,command,id, true, type);
  }
  
  public String getDartInfo(){
    return dartInfo;
  }
  
  public void setDartInfo(String dartInfo){
    this.dartInfo = dartInfo;
  }
  
  public void setDartInfo(String dartServer, int dartPort, String dartProject){
    if(dartServer != null){
      // For example, "host", 8080 and "proj" give "host:8080/proj". A null server leaves dartInfo
      // unchanged, but a null project is still appended as the text "null".
      this.dartInfo = dartServer + ":" + dartPort + "/" + dartProject;
    }
  }
  
  public String getDartTrack(){
    return dartTrack;
  }

  public void setDartTrack(String dartTrack){
    this.dartTrack = dartTrack;
  }

  public boolean isHeadless(){
    return headless;
  }
  public void setHeadless(boolean val){
    this.headless = val;
    // Also passes the flag to ReSTUserInfo through a static call, so it is not held per instance.
    ReSTUserInfo.setHeadless(val);
  }
  
  public boolean isDeleteTempFiles(){
    return deleteTempFiles;
  }
  
  public void setDeleteTempFiles(boolean val){
    this.deleteTempFiles = val;
  }
}
