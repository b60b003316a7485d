/*
 * Models a remote login target parsed from "user@host:port" text, with the per-location state kept
 * alongside it: a status code, message, flags, a communication thread, package actions and named
 * LocationGroups held in a Hashtable. Identity is the external form user@host:port compared
 * without regard to case, and equals and hashCode both use it. toString adds the message in
 * parentheses, and compareTo uses that longer text. Each added action is a clone tagged with this
 * location's external form.
 */
package edu.sydalor.cs.icl.rest.util;

import java.util.Hashtable;
import java.util.Vector;

public class Location implements Comparable {
  public static String DEFAULT_AUTH_GRP_NAME="password";
  public static String DEFAULT_LOGICAL_GRP_NAME="logical";
  public static int LOC_WARNING=-2;
  public static int LOC_ERROR=-1;
  public static int LOC_GENERAL=0;
  public static int LOC_FINISHED=1;
  public static int LOC_PROGRESS=2;

  protected Hashtable groups;
  protected LocationGroup locGrp;
  protected LocationGroup pwdGrp;
  protected String loc="";
  protected String message=null;
  protected String uname="";
  protected Thread commThread=null;
  protected Vector actions=null;
  protected boolean badLocation=false;
  protected boolean changed=false;
  protected boolean removed=false;
  private int hash=-1234567890;
  private int port;
  private int stat;

  public Location(String loc){
    parseLoc(loc);
    stat=LOC_GENERAL;
    groups=new Hashtable();
  }

  public void setActions(Vector newActions){
    if(newActions!=null)
      synchronized(newActions){
        actions = newActions;
      }
    else
      actions = newActions;
  }
  public Vector getActions(){
    return actions;
  }

  public void setBadLocation(boolean isBadLocation){
    badLocation = isBadLocation;
  }

  public boolean isBadLocation(){
    return badLocation;
  }

  public void setChanged(boolean hasChanged){
    changed= hasChanged;
  }

  public boolean isChanged(){
    return changed;
  }

  public void setCommThread(Thread ct){
    if(ct!=null)
      synchronized(ct){
        commThread=ct;
      }
    else
      commThread=ct;
  }

  public Thread getCommThread(){
    return commThread;
  }

  public Hashtable getGroups(){
    return groups;
  }

  public void setLocGrp(LocationGroup LG){
    synchronized(groups){
      if(groups.containsKey("logical"))
          groups.remove("logical");
      // The literal key matches DEFAULT_LOGICAL_GRP_NAME, which getLocGrp reads, only while that
      // non-final field keeps its value.
      groups.put("logical",LG);
    }
  }

  public LocationGroup getLocGrp(){
    synchronized(groups){
      return (LocationGroup)groups.get(DEFAULT_LOGICAL_GRP_NAME);
    }
  }

  public void setLocation(String loc){
    parseLoc(loc);
  }

  public String getLocation(){
    return loc;
  }

  public void setMessage(String mes){
    if(mes!=null)
      synchronized(mes){
        message=mes;
      }
    else
      message=mes;
  }

  public String getMessage(){
    return message;
  }

  public void setPort(int port){
    // The value -12345 is rejected and the previous port kept.
    if(port!=-12345)  // -12345 is a bad flag, don't accept it.
      this.port=port;
  }

  public int getPort(){
    return port;
  }
  public void setPwdGrp(LocationGroup LG){
    if(groups.containsKey("password"))
      groups.remove("password");
    groups.put("password",LG);
  }

  public LocationGroup getPwdGrp(){
    synchronized(groups){
      return (LocationGroup)groups.get(DEFAULT_AUTH_GRP_NAME);
    }
  }

  public void setRemoved(boolean isRemoved){
    removed = isRemoved;
  }

  public boolean isRemoved(){
    return removed;
  }

  public String getShortLocation(){
    // Returns the text before the first dot, e.g. "node1.lab.local" gives "node1"; a host without
    // a dot is returned whole.
    String[] tmpSa=loc.split("\\.");
    return tmpSa[0];
  }

  public void setStatus(int newStatus){
    // Values -2 to 2 are stored as given; out-of-range values are clamped by sign, so -7 becomes
    // LOC_ERROR (-1) and 9 becomes LOC_GENERAL (0).
    if(newStatus<=2 && newStatus>=-2){
      stat=newStatus;
    }else{
      if(newStatus<0)
        stat=LOC_ERROR;
      else if(newStatus>0)
        stat=LOC_GENERAL;
    }
  }

  public int getStatus(){
    return stat;
  }

  public void setUserName(String uname){
    // A null name is ignored and the previous name kept, initially the empty string.
    if(uname!=null)
      synchronized(this.uname){
        this.uname=uname;
      }
  }

  public String getUserName(){
    return uname;
  }

  /**
   * Returns false when an equal action is already present or cloning fails; otherwise the clone is
   * tagged with e.g. "user@host:22" and stored, leaving the caller's action untouched.
   */
  public boolean addAction(PackageAction action){
    if(actions==null){
      actions=new Vector();
    }
    synchronized(actions){
      if(!actions.contains(action)){
        try{
          PackageAction pka=(PackageAction)action.clone();
          pka.setActionObjectName(this.toExternalform());
          return actions.add(pka);
        }catch(Exception e){
          return false;
        }
      }
    }
    return false;
  }

  public int compareTo(Object o){
    // The argument is compared against this, so sorting gives descending text order, and the
    // message shown by toString takes part.
    return o.toString().compareTo(toString());
  }

  public boolean equals(Object obj){
    if(obj instanceof Location)
      return ((Location)obj).toExternalform().equalsIgnoreCase(toExternalform());
    else
      return obj.toString().equalsIgnoreCase(toString());
  }

  public int hashCode(){
    // Lowercasing keeps hash codes equal for locations that equals treats as equal despite case.
    return toExternalform().toLowerCase().hashCode();
  }

  public boolean removeAction(PackageAction action){
    if(actions!=null){
      synchronized(actions){
        return actions.remove(action);
      }
    }
    return false;
  }

  public String toExternalform(){
    StringBuffer tmpStr=new StringBuffer();
    tmpStr.append(getUserName());
    tmpStr.append("@");
    tmpStr.append(getLocation());
    tmpStr.append(":");
    tmpStr.append(getPort());
    return tmpStr.toString();
  }

  public String toString(){
    StringBuffer tmpStr=new StringBuffer();
    tmpStr.append(getUserName());
    tmpStr.append("@");
    tmpStr.append(getLocation());
    tmpStr.append(":");
    tmpStr.append(getPort());
    tmpStr.append((message!=null?(" ("+getMessage()+")"):""));
    return tmpStr.toString();
  }

  protected void setGroups(Hashtable newGroups){
    if(newGroups!=null)
      synchronized(newGroups){
        groups = newGroups;
      }
    else
      groups = newGroups;
  }

  /**
   * Parses e.g. "user@host:2222" into user "user", host "host" and port 2222; "host" alone sets
   * port 22 and keeps the username; "a@b@c" sets no username and host "c"; a non-numeric port
   * throws NumberFormatException after the host is updated.
   */
  private synchronized void parseLoc(String locS){
    if(locS==null) return;
    String[] tmpSa= locS.split("@");
    if(tmpSa.length==2)
      setUserName(tmpSa[0]);
    tmpSa=tmpSa[tmpSa.length-1].split(":");
    synchronized(loc){
      loc=tmpSa[0];
    }
    if(tmpSa.length==2)
      port=Integer.parseInt(tmpSa[1]);
    else
      // Default port for SSH
      port=22;
  }
}
