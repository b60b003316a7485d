/*
 * Wraps a Location with Swing display state: colors, enabled and opaque flags, a status icon and
 * an HTML tool tip. Every change is reported through a SwingPropertyChangeSupport. Most setters
 * read the old value, let Location or a field here store the new one, and fire a named property
 * event only when the value differs. The object listens to its own events and rebuilds its tool
 * tip after each one. Host names are resolved on a background thread started by setLocation, which
 * then updates the location, the bad-location flag, the colors and the message.
 */
package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageAction;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

public class LocInfo extends Location implements PropertyChangeListener {
  /**
   * Icons shared by all instances and filled once; getIcon reads slot status + 2, so only statuses
   * from -2 to 2 have an icon.
   */
  public static ImageIcon[] loc_icons = new ImageIcon[5];
  private static DisplayItem[] diItems = new DisplayItem[5];
  private static boolean imagesLoaded = false;

  /**
   * Created lazily by addPropertyChangeListener; while it is null, every setter skips firing its
   * event.
   */
  protected SwingPropertyChangeSupport locChanged;
  private Color                        bgColor    = Color.WHITE,
                                       fgColor    = Color.BLACK;
  private DisplayItem                  textItem   = null;
  private String                       toolTipText= "";
  private boolean                      enabled = true;
  /**
   * Static, so it turns off icon loading and tool tip building for every instance at once.
   */
  private static boolean               headless = false; 
  private boolean                      opaque  = false;

  /**
   * Call order matters: setLocation starts the lookup thread, and addPropertyChangeListener(this)
   * creates locChanged, which that thread needs to report "location" and which later setters need
   * to trigger a tool tip rebuild.
   */
  public LocInfo(String loc) {
    super(loc);
    setLocation(this.loc);
    setToolTipText();
    
    addPropertyChangeListener(this);
    
    if (!headless) {
      // The null check on slot 0 means only the first non-headless construction loads the icons;
      // later instances reuse them.
      if(loc_icons[0] == null) {
        Class locClass = null;
        try {
          // The Class object gives getResource a base, so the relative "pics/..." names resolve
          // inside this class's package.
          locClass = Class.forName("edu.sydalor.cs.icl.rest.swing.LocInfo");
        } catch (Exception e) {
          e.printStackTrace();
        }
  
        // Do not reorder these lines.  getIcon() indexes this array by status + 2.
        loc_icons[0] = new ImageIcon(locClass.getResource("pics/server_warning_17x24.png"));   // Icon for servers with warnings
        loc_icons[1] = new ImageIcon(locClass.getResource("pics/server_error_17x24.png"));     // Icon for servers with errors
        loc_icons[2] = new ImageIcon(locClass.getResource("pics/server_17x24.png"));           // Icon for new servers
        loc_icons[3] = new ImageIcon(locClass.getResource("pics/server_finished_17x24.png"));  // Icon for finished servers
        loc_icons[4] = new ImageIcon(locClass.getResource("pics/server_progress_17x24.png"));  // Icon for servers in progress
  
      } 
    }
  }
  
  public void setBackground(Color bgColor) {
    // A null color is ignored and the current background is kept.
    if(bgColor != null) {
      final Color oldBgColor = this.bgColor;
      
      this.bgColor = bgColor;
      
      if(locChanged != null && !bgColor.equals(oldBgColor)) {
        locChanged.firePropertyChange("background", oldBgColor, this.bgColor);
      }
    }
  }
    
  public Color getBackground() {
    return bgColor;
  }
  
  /**
   * The flag also sets the foreground (red when bad, black otherwise) and assigns the message
   * field directly, so only "badLocation" is fired, and only when the flag flips.
   */
  public void setBadLocation(boolean badLocation) {
    final boolean wasBad = isBadLocation();
    
    super.setBadLocation(badLocation);
    
    if(isBadLocation()) {
      fgColor = Color.RED;
      // Example: a name "hostx" that cannot be resolved gives the message "Could not resolve
      // hostx".
      message = new StringBuffer().append("Could not resolve ").append(loc).toString();
    } else {
      fgColor = Color.BLACK;
      message = null;
    }

    if(locChanged != null  && wasBad != badLocation) {
      locChanged.firePropertyChange("badLocation", wasBad , badLocation);
    }
  }
  
  public void setChanged(boolean changed) {
    final boolean wasChanged = isChanged();
    
    super.setChanged(changed);
    
    if(locChanged != null && wasChanged != changed) {
      locChanged.firePropertyChange("changed", wasChanged, changed);
    }
  }
  
  public void setCommThread(Thread thread) {
    final Thread oldThread = getCommThread();
    
    super.setCommThread(thread);
    
    // No event fires when the previous thread was null, so the first thread assigned is not
    // reported; later replacements, including with null, are reported.
    if(locChanged != null  && oldThread != null && !oldThread.equals(thread)) {
      locChanged.firePropertyChange("commthread", oldThread, thread);
    }
  }
  
  public void setEnabled(boolean enabled) {
    final boolean oldEnabled = this.enabled;
    
    this.enabled = enabled;
    
    if(locChanged != null && oldEnabled != this.enabled) {
      locChanged.firePropertyChange("enabled", oldEnabled, this.enabled);
    }
  }
  
  /**
   * fgColor must not be null, because equals is called on it before it is compared with the old
   * color.
   */
  public void setForeground(Color fgColor) {
    final Color oldFgColor = this.fgColor;
    
    this.fgColor = fgColor;
    
    if(locChanged != null  && !fgColor.equals(oldFgColor)) {
      locChanged.firePropertyChange("foreground", oldFgColor, fgColor);
    }
  }
  
  public Color getForeground() {
    return fgColor;
  }

  public static void setHeadless(boolean headless) {
    // This method is really only useful before any ImageIcons are loaded.
   LocInfo.headless = headless;
  }
  
  /**
   * Example: a status of 1 gives index 3, the finished icon. In headless mode the slots stay null,
   * so null is returned.
   */
  public ImageIcon getIcon() {
    synchronized(loc_icons) {
      return loc_icons[getStatus() + 2];
    }
  }
  
  public DisplayItem getIconDisplayItem() {
    synchronized(diItems) {
      return diItems[getStatus() + 2];
    }
  }
    
  /**
   * Any index outside 0 to 4 returns null instead of throwing.
   */
  public DisplayItem getIconDisplayItem(int index) {
    if(index >= 0 && index < 5) {
      synchronized(diItems) {
        return diItems[index];
      }
    }
    
    return null;
  }
  
  /**
   * The old logical group is taken out of the groups map before Location stores the new one. When
   * none was present, an empty LocGroup serves as the old value for the comparison and the event.
   * group must not be null.
   */
  public void setLocGrp(LocationGroup group) {
    LocGroup oldGroup = new LocGroup();
    
    if(groups.containsKey(DEFAULT_LOGICAL_GRP_NAME)) {
      oldGroup = (LocGroup) groups.remove(DEFAULT_LOGICAL_GRP_NAME);
    }
    
    super.setLocGrp(group);
    if(locChanged != null && !group.equals(oldGroup)) {
      locChanged.firePropertyChange(DEFAULT_LOGICAL_GRP_NAME, oldGroup, group);
    }
  }  
  
  /**
   * The raw name is stored at once, so getLocation returns it until the lookup replaces it. The
   * thread waits a random 0 to 49 ms before looking up. Its "location" event fires on that thread,
   * and a SwingPropertyChangeSupport built with only a source calls listeners there, not on the
   * event dispatch thread.
   */
  public void setLocation(String loc) {
    final String oldLoc = this.loc;
    
    this.loc = loc;
    
    new Thread(new Runnable() {
      public void run() {
        String currentLoc = LocInfo.this.loc;
        
        try {
          Thread.sleep(new Random().nextInt(50));
        } catch(Exception e) {}
        
        // Resolve the canonical host name; failure marks the location as bad.
        try {
          // On success the canonical name replaces the stored one, and setBadLocation(false)
          // resets the foreground to black and clears the message; any failure sets the bad flag
          // instead.
          LocInfo.this.loc = InetAddress.getByName(LocInfo.this.loc).getCanonicalHostName();
          LocInfo.this.setBadLocation(false);
        } catch(Exception e) {
          LocInfo.this.setBadLocation(true);
        }
        
        if(locChanged != null) {
          locChanged.firePropertyChange("location", oldLoc, LocInfo.this.loc);
        }
      }
    }).start();
  }
  
  public void setMessage(String newMessage) {
    final String oldMessage = getMessage();
    
    super.setMessage(newMessage);
    
    // No event fires when the previous message was null, so the first message set is not reported.
    if(locChanged != null && oldMessage != null && !oldMessage.equals(newMessage)) {
      locChanged.firePropertyChange("message", oldMessage, newMessage);
    }
  }
  
  /**
   * The value is only stored; no event fires.
   */
  public void setOpaque(boolean opaque) {
    this.opaque = opaque;
  }
  
  public boolean isOpaque() {
    return opaque;
  }
    
  public void setPort(int newPort) {
    final int oldPort = getPort();
    
    super.setPort(newPort);
    
    if(locChanged != null && oldPort != newPort) {
      locChanged.firePropertyChange("port", oldPort, newPort);
    }
  }
  
  public void setPwdGrp(LocationGroup group) {
    LocGroup oldGroup = new LocGroup();

    if(groups.containsKey(DEFAULT_AUTH_GRP_NAME)) {
      oldGroup = (LocGroup) groups.remove("password");
    }
            
    super.setPwdGrp(group);
    
    if(locChanged != null  && !group.equals(oldGroup)) {
      locChanged.firePropertyChange("password", oldGroup, group);
    }
  }
  
  /**
   * LocListModel reacts to the "removed" event by dropping this object from its list.
   */
  public void setRemoved(boolean removed) {
    final boolean wasRemoved = isRemoved();
    
    super.setRemoved(removed);
    
    if(locChanged != null && wasRemoved != removed) {
      locChanged.firePropertyChange("removed", wasRemoved, removed);
    }
  }
  
  public void setStatus(int newStatus) {
    final int oldStatus = getStatus();
    
    super.setStatus(newStatus);
    
    if(locChanged != null && oldStatus != newStatus) {
      locChanged.firePropertyChange("status", oldStatus, newStatus);
    }
  }
  
  /**
   * Builds a new item on each call. Only an error status turns the text red; warning and all other
   * statuses use black.
   */
  public DisplayItem getTextDisplayItem() {
    DisplayItem dispItem = null;
    
    if(getStatus() == LOC_WARNING) {
      dispItem = new DisplayItem(super.toString(), Color.BLACK, null);
    } else if(getStatus() == LOC_ERROR) {
      dispItem = new DisplayItem(super.toString(), Color.RED, null);
    } else { 
      dispItem = new DisplayItem(super.toString(), Color.BLACK, null);
    }
    
    dispItem.setAlpha(1.0f);
    dispItem.setStep((float) 0.1);
    dispItem.setAlpha(1.0f);
    dispItem.setAlphaDirection(0);
    dispItem.setVisible(true);
    
    return dispItem;
  }
  
  /**
   * The HTML is built later on the event dispatch thread, so toolTipText keeps its earlier value
   * (empty at first) until the queued task runs. In headless mode it is never updated.
   */
  public void setToolTipText() {
    if(!headless) {
      // The tool tip is built as HTML on the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          StringBuffer buffer = new StringBuffer();
          
          // Example: a bad location "hostx" starts as <html><font color="red" size=-1>hostx,
          // followed by smaller blue lines for the group, status and actions.
          buffer.append(new StringBuffer().append("<html><font color=\"").append(isBadLocation() ? "red" : "black").append("\" size=-1>").toString());
          buffer.append(getLocation());
          
          buffer.append("</font><font color=\"blue\" size=-2>");
          
          if(getLocGrp() != null) {
          buffer.append("<br>");
          buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;Logical Group: ");
          buffer.append(getLocGrp().getName());
          }
          
          if(getMessage() != null || isBadLocation()) {
            buffer.append("<br>");
            buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;Status: ");
          
            // Only the message is wrapped in red for a bad location; the blue font is reopened
            // right after it.
            if(isBadLocation()) {
              buffer.append("</font><font color=\"red\" size=-2>");
            }
          
            if(getMessage() != null) {
              buffer.append(getMessage());
            }
          
            if(isBadLocation()) {
              buffer.append("</font><font color=\"blue\" size=-2>");
            }
          }
      
          //output local actions
          if(getActions() != null) {  
          buffer.append("<br>");
          buffer.append("&nbsp;&nbsp;&nbsp;&nbsp;Local Actions: ");
          
          Enumeration enumeration = getActions().elements();
          while(enumeration.hasMoreElements()) {
            buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&middot;&nbsp;&nbsp;");
            buffer.append(((PackageAction) enumeration.nextElement()).toString());
          }
          }
          //output logical group actions
          if(getLocGrp() != null && getLocGrp().getActions() != null) {  
          buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;");
          buffer.append(getLocGrp().getName());
          buffer.append(" Actions: ");
          
          Enumeration enumeration = getLocGrp().getActions().elements();
          while(enumeration.hasMoreElements()) {
            buffer.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&middot;&nbsp;&nbsp;");
            buffer.append(((PackageAction) enumeration.nextElement()).toString());
          }
          }
          buffer.append("</font></html>");
          
          toolTipText = buffer.toString();
        }
      });
    }
  }
  
  public String getToolTipText() {
    return toolTipText;
  }
  
  public void setUserName(String newUserName) {
    String oldUserName = getUserName();
    
    super.setUserName(newUserName);
    
    // newUserName must not be null, because equals is called on it.
    if(locChanged != null  &&  !newUserName.equals(oldUserName)) {
      locChanged.firePropertyChange("username", oldUserName, newUserName);
    }
  }
  
  public boolean addAction(PackageAction action) {
    boolean added = super.addAction(action);

    if(locChanged != null && added) {
      // The event carries the added action as the new value and null as the old one; removeAction
      // mirrors this with the values swapped.
      locChanged.firePropertyChange("action", null, action);
    }
    
    return added;
  }
  
  /**
   * The first call creates the support with this object as source; the constructor's own
   * registration makes sure it exists.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    if(locChanged == null) {
      locChanged = new SwingPropertyChangeSupport(this);
    }
    
    locChanged.addPropertyChangeListener(listener);
  }
  
  public void addPropertyChangeListener(String propertyName,
                                        PropertyChangeListener listener) {
    // A null listener is ignored and no support is created for it.
    if(listener == null) {
      return;
    }
    
    if(locChanged == null) {
      locChanged = new SwingPropertyChangeSupport(this);
    }
    
    locChanged.addPropertyChangeListener(propertyName, listener);
  }

  /**
   * Sums, for each character, half its code minus a quarter of it. At positions chosen by whether
   * the length divides by 3, by 2 or by neither, the running sum is copied into red, green or
   * blue. Example: "ab" adds 97/2-97/4 = 24 at x=0, saved as red, then 25 for a total of 49 at
   * x=1, saved as green. Blue stays 0, giving (231, 206, 255). An empty string gives white.
   */
  public static Color calcColor(String str) {
    int[] rgb = new int[3];
    int total = 0;
    int len = str.length();
    char tempChar;

    for(int x=0; x < len; x++) {
      tempChar = str.charAt(x);

      total += (tempChar / 2) - (tempChar / 4);
      
      if(len % 3 == 0) {
        if(x == len/3) {
          rgb[1] = total;
        } else if(x == (len/3)*2) {
          rgb[2] = total;
        } else if(x == len - 1) {
          rgb[0]  = total;
        }
      } else if(len % 2 == 0) {
        if(x <= ((len/2)/2)) {
          rgb[0] = total;
        } else if(x == len/2) {
          rgb[1] = total;
        } else if(x == len - 1) {
          rgb[2] = total;
        }
      } else {
        if(x <= ((len-1)/2)/2) {
          rgb[2] = total;
        } else if(x <= (len-1)/2) {
          rgb[0] = total;
        } else if(x == len - 1) {
          rgb[1] = total;
        }
      }
    }
    
    // The sums are never negative, and the mod keeps each component between 0 and 255 however long
    // the string is.
    return new Color(255 - rgb[0] % 256, 
                     255 - rgb[1] % 256,
                     255 - rgb[2] % 256);
  }
  
  public boolean isEnabled() {
    return enabled;
  }
  
  @Override
  public void finalize() throws Throwable {
    removePropertyChangeListener(this);
  }
  
  /**
   * Every event the support fires names this object as its source, so each reported change
   * rebuilds the tool tip; events from other sources are ignored.
   */
  public void propertyChange(PropertyChangeEvent e) {
    // Rebuild the tool tip text when something about us changes.
    if(e.getSource().equals(this)) {
      setToolTipText();
    }
  }
  
  public boolean removeAction(PackageAction action) {
    boolean removed = super.removeAction(action);
    
    if(locChanged != null && removed) {
      locChanged.firePropertyChange("action", action, null);
    }

    return removed;
  }
  
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    // Does nothing when no listener was ever added.
    if(locChanged != null) {
      locChanged.removePropertyChangeListener(listener);
    }
  }
  
  public void removePropertyChangeListener(String propertyName,
                                           PropertyChangeListener listener) {
    if(listener == null) {
      return;
    }
    
    if(locChanged == null) {
      return;
    }
    
    locChanged.removePropertyChangeListener(propertyName, listener);
  }

}
