/*
 * Wraps a Location so that every change to its inherited state is reported as a property change
 * event, and keeps the display data (colors, HTML tool tip, status icon) in step with that state.
 * The constructor registers the object as its own listener, so each event it fires rebuilds the
 * tool tip on the Swing event thread. Each setter reads the old value, delegates to Location, and
 * fires only on a real change. Most setters fire on the calling thread, but setStatus and
 * setMessage defer the event to the event thread. setLocation resolves the host name on a new
 * thread and may replace the location with the canonical name.
 */
package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.LocationGroup;
import edu.sydalor.cs.icl.rest.util.PackageAction;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Random;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;
import javax.swing.event.SwingPropertyChangeSupport;

public class LocInfo extends Location implements PropertyChangeListener{
	// status icons
	public static ImageIcon[] loc_icons = new ImageIcon[5];
	private static boolean imagesLoaded = false;
	/**
	 * Static display items shared by all instances, indexed the same way as loc_icons (status plus
	 * 2) and read by getIconDisplayItem.
	 */
	private static DisplayItem[] diItems = new DisplayItem[5];
	/**
	 * When true, set through setHeadless, the constructor loads no icons and setToolTipText builds
	 * nothing, so the tool tip stays an empty string.
	 */
	private static boolean headless = false;
	// property change support
	protected SwingPropertyChangeSupport locChanged;
	// for the colors
	private Color bgColor = Color.WHITE;
	private Color fgColor = Color.BLACK;
	// for the text
	private DisplayItem textItem = null;
	// Our tool tip...
	private String toolTipText = "";
	// other stuff
	private boolean enabled = true;
	private boolean opaque = false;
	/**
	 * Fraction of 255 used as the alpha of every color stored by setBackground; 0.5 gives (int)
	 * 127.5 = 127.
	 */
	private float BackgroundColorOpacity = 0.5f;
	
	public LocInfo(final String location) {
		super(location);
		// Passing loc back through setLocation starts the background host name lookup for this
		// location.
		setLocation(loc);
		setToolTipText();
		// Registering itself here also creates locChanged. From now on, every event this object
		// fires regenerates the tool tip through propertyChange.
		addPropertyChangeListener(this);
		// load images
		if(!headless) {
			// Only the first non-headless instance fills the static icon array; later instances
			// reuse the same icons.
			if(loc_icons[0] == null) {
				Class tmp = null;
				try {
					// The Class object is used only to resolve the pics/ paths relative to this
					// class's package through getResource.
					tmp = Class.forName("edu.sydalor.cs.icl.rest.swing.LocInfo");
				} catch(Exception e) {
					e.printStackTrace();
				}
				// Slot order matters because getIcon reads slot status + 2.
				loc_icons[0]= new ImageIcon(tmp.getResource("pics/server_warning_17x24.png"));
				loc_icons[1]= new ImageIcon(tmp.getResource("pics/server_error_17x24.png"));
				loc_icons[2]= new ImageIcon(tmp.getResource("pics/server_17x24.png"));
				loc_icons[3]= new ImageIcon(tmp.getResource("pics/server_finished_17x24.png"));
				loc_icons[4]= new ImageIcon(tmp.getResource("pics/server_progress_17x24.png"));
			}
		}
	}
	
	/**
	 * Fires "action" with the added action as the new value, but only when Location reports that
	 * the action was actually added.
	 */
	public boolean addAction(PackageAction action) {
		boolean b = super.addAction(action);
		if(locChanged != null && b)
			locChanged.firePropertyChange("action",null,action);
		return b;
	}
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if(locChanged == null)
			locChanged = new SwingPropertyChangeSupport(this);
		locChanged.addPropertyChangeListener(listener);
	}
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// A null listener is ignored rather than registered.
		if(listener == null)
			return;
		if(locChanged == null)
			locChanged = new SwingPropertyChangeSupport(this);
		locChanged.addPropertyChangeListener(propertyName,listener);
	}
	/**
	 * Derives a color from a string. Each character adds c/2 - c/4 (about a quarter of its code)
	 * to a running sum, and the sum at chosen split indexes is stored in three channels. For "abc"
	 * (length 3, first branch) the running sums are 24, 49 and 74. Index 1 stores 49 in tmps[1],
	 * index 2 stores 74 in tmps[2], and tmps[0] stays 0, giving Color(255, 206, 181). An empty
	 * string leaves all channels at 0 and yields white.
	 */
	public static Color calcColor(String tmpName) {
		int[] tmps = new int[3];
		int sum = 0;
		int length = tmpName.length();
		for(int i = 0; i < length; i++) {
			int c = tmpName.charAt(i);
			sum += c / 2 - c / 4;
			// split string in 3
			if(length % 3 == 0) {
				if(i == length / 3)
					tmps[1] = sum;
				else if(i == (length / 3) * 2)
					tmps[2] = sum;
				else if(i == (length - 1))
					tmps[0] = sum;
			} else if(length % 2 == 0) { // split string in 2
				// Even lengths not divisible by 3: tmps[0] is overwritten up to index length/4, so
				// it holds the sum through that point; tmps[1] holds the sum at the midpoint and
				// tmps[2] the whole-string sum.
				if(i <= ((length / 2)) / 2)
					tmps[0] = sum;
				else if(i == (length / 2))
					tmps[1] = sum;
				else if(i == (length - 1))
					tmps[2] = sum;
			} else { // split string in 3, with big head
				// Other odd lengths: tmps[2] gets the sum through index ((length-1)/2)/2, tmps[0]
				// the sum through (length-1)/2, and tmps[1] the whole-string sum.
				if(i <= (((length - 1) / 2)) / 2)
					tmps[2] = sum;
				else if (i <= (((length - 1) / 2)))
					tmps[0] = sum;
				else if (i == length - 1)
					tmps[1] = sum;
			}
		}
		// Sums are never negative, and % 256 keeps each channel within 0..255 even when a long
		// string's sum exceeds 255.
		return new Color(255 - tmps[0] % 256, 255 - tmps[1] % 256, 255 - tmps[2] % 256);
	}
	public void finalize() throws Throwable {
		// Drops the self-registration made in the constructor.
		removePropertyChangeListener(this);
	}
	public Color getBackground() {
		return bgColor;
	}
	public Color getForeground() {
		return fgColor;
	}
	public DisplayItem getTextDisplayItem() {
		DisplayItem tmpItem = null;
		// Builds a new item on each call from Location's text: red for LOC_ERROR and black
		// otherwise, fully opaque, with the alpha direction stopped.
		if(getStatus() == Location.LOC_WARNING) {
			tmpItem = new DisplayItem(super.toString(),Color.BLACK,null);
		} else if(getStatus() == Location.LOC_ERROR) {
			tmpItem = new DisplayItem(super.toString(),Color.RED,null);
		} else {
			tmpItem = new DisplayItem(super.toString(),Color.BLACK,null);
		}
		tmpItem.setAlpha(1.0f);
		tmpItem.setStep(0.1f);
		tmpItem.setAlpha(1.0f);
		tmpItem.setAlphaDirection(DisplayItem.STOP);
		tmpItem.setVisible(true);
		return tmpItem;
	}
	public String getToolTipText() {
		return toolTipText;
	}
	public boolean isEnabled() {
		return enabled;
	}
	public void propertyChange(PropertyChangeEvent evt) {
		// regen tool tip text
		if(evt.getSource().equals(this))
			setToolTipText();
		
	}
	public boolean removeAction(PackageAction action) {
		boolean b = super.removeAction(action);
		// Mirror of addAction: the removed action is the old value and null the new one.
		if(locChanged != null && b)
			locChanged.firePropertyChange("action",action,null);
		return b;
	}
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if(locChanged != null) // we have to have one, otherwise how was one added ;)
			locChanged.removePropertyChangeListener(listener);
	}
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if(listener == null)
			return;
		if(locChanged == null)
			return;
		locChanged.removePropertyChangeListener(propertyName,listener);
	}
	public void setBackground(Color newColor) {
		// A null color is ignored. The stored color keeps newColor's RGB but always takes the
		// opacity-derived alpha, so getBackground never returns a fully opaque color.
		if(newColor != null) {
			Color old = bgColor;
			int alpha = (int) (255.0f * BackgroundColorOpacity);
			bgColor = new Color(newColor.getRed(),
					newColor.getGreen(),
					newColor.getBlue(),
					alpha);
			if(locChanged != null && !newColor.equals(old)) {
				locChanged.firePropertyChange("background",old,bgColor);
			}
		}
	}
	public void setBadLocation(boolean badLocation) {
		boolean old = isBadLocation();
		super.setBadLocation(badLocation);
		// A bad location turns the foreground red and assigns the inherited message field
		// directly, so no "message" event fires from here.
		if(isBadLocation()) {
			fgColor = Color.RED;
			message = new StringBuffer().append("Could not resolve ").append(loc).toString();
		} else {
			fgColor = Color.BLACK;
			message = null;
		}
		if (locChanged != null && old != badLocation) {
			locChanged.firePropertyChange("badLocation",old,badLocation);
		}
	}
	public void setChanged(boolean changed) {
		boolean old = isChanged();
		super.setChanged(changed);
		if(locChanged != null && old != changed)
			locChanged.firePropertyChange("changed",old,changed);
	}
	public void setCommThread(Thread commThread) {
		Thread old = getCommThread();
		super.setCommThread(commThread);
		// Fires only when a previous thread existed and differs from the new one; a change from
		// null fires nothing.
		if(locChanged != null && (old != null && !old.equals(commThread)))
			locChanged.firePropertyChange("commthread",old,commThread);
	}
	public void setEnabled(boolean enabled) {
		boolean old = this.enabled;
		this.enabled = enabled;
		if(locChanged != null && (old != this.enabled)) {
			locChanged.firePropertyChange("enabled",old,this.enabled);
		}
	}
	public void setForeground(Color newColor) {
		Color old = fgColor;
		fgColor = newColor;
		// newColor must be non-null once locChanged exists, which is from construction on, because
		// equals is called on it.
		if(locChanged != null && !newColor.equals(old))
			locChanged.firePropertyChange("foreground",old,newColor);
	}
	public static void setHeadless(boolean b) {
		headless = b;
	}
	public ImageIcon getIcon() {
		synchronized(loc_icons) {
			// Adding 2 maps statuses -2..2 onto slots 0..4; any other status throws
			// ArrayIndexOutOfBoundsException.
			return loc_icons[getStatus() + 2];
		}
	}
	/**
	* Get the shape display object we want to display
		*/
	public DisplayItem getIconDisplayItem() {
		synchronized(diItems) {
			return diItems[getStatus() + 2];
		}
	}
	/**
	* Get the shape display object 
		*/
	public DisplayItem getIconDisplayItem(int which) {
		// Out-of-range indexes return null instead of throwing.
		if((which < 0) || (which >= 5))
			return null;
		synchronized(diItems) {
			return diItems[which];
		}
	}
	public boolean isOpaque() {
		return opaque;
	}
	public void setLocGrp(LocationGroup group) {
		LocGroup old = new LocGroup();
		// The previous group is removed from the inherited groups map before delegating. With no
		// previous entry, an empty LocGroup is reported as the old value. group must not be null,
		// because equals is called on it.
		if(groups.containsKey(DEFAULT_LOGICAL_GRP_NAME))
			old = (LocGroup) groups.remove(DEFAULT_LOGICAL_GRP_NAME);
		super.setLocGrp(group);
		if(locChanged != null && !group.equals(old))
			locChanged.firePropertyChange(DEFAULT_LOGICAL_GRP_NAME,old,group);
	}
	public void setLocation(String location) {
		final String oldStr = loc;
		// The new value is stored at once. The worker may overwrite it later with the canonical
		// name and fire "location" with the value from before this call as the old value.
		loc = location;
		// resolve the host name in the background
		Thread worker = new Thread(new Runnable() {
			public void run() {
				String tmp = loc;
				// If the lookup throws, tmpLoc keeps this dotted four-number form, which matches
				// the check below, so a failed lookup never changes loc or fires "location".
				String tmpLoc = "123.456.789.012";
				try{
					// Waits 0 to 49 ms before the lookup.
					Thread.sleep(new Random().nextInt(50));
				} catch(Exception e) {
				}
				try {
					// Blocking name lookup off the caller's thread. Success or failure is recorded
					// through setBadLocation, whose event therefore fires on this worker thread.
					tmpLoc = InetAddress.getByName(loc).getCanonicalHostName();
					setBadLocation(false);
				} catch(Exception ex){				
					setBadLocation(true);
				}
				if(locChanged != null &&
					!tmpLoc.matches("([0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3})")) {
					loc = tmpLoc;
					locChanged.firePropertyChange("location",oldStr,loc);
				}
			}
		});
		worker.start();
	}
	public void setMessage(String message) {
		String old = getMessage();
		super.setMessage(message);
		// Fires only when a previous message existed and differs; a change from null fires
		// nothing. Firing is deferred to the event thread.
		if(locChanged != null && (old != null && !old.equals(message)))
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					locChanged.firePropertyChange("message",old,message);
				}
			});
	}
	public void setOpaque(boolean opaque) {
		this.opaque = opaque;
	}
	public void setPort(int port) {
		int oldPort = getPort();
		super.setPort(port);
		if(locChanged != null && oldPort != port)
			locChanged.firePropertyChange("port",oldPort,port);
	}
	public void setPwdGrp(LocationGroup group) {
		LocGroup old = new LocGroup();
		if(groups.containsKey(DEFAULT_AUTH_GRP_NAME))
			old = (LocGroup) groups.remove("password");
		super.setPwdGrp(group);
		if(locChanged != null && !group.equals(old))
			locChanged.firePropertyChange("password",old,group);
	}
	public void setRemoved(boolean removed) {
		boolean old = isRemoved();
		super.setRemoved(removed);
		if(locChanged != null && old != removed)
			locChanged.firePropertyChange("removed",old,removed);
	}
	public void setStatus(int status) {
		final int old = getStatus();
		super.setStatus(status);
		// The event is queued with invokeLater, so listeners see the change only after this method
		// has returned.
		if(locChanged != null && old != status)
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					locChanged.firePropertyChange("status",old,status);
				}
			});
	}
	public void setToolTipText() {
		if(headless)
			return;
		// Builds the HTML on the event thread, so a getToolTipText call made right after may still
		// return the previous text. Sections appear only when present: logical group name, status
		// message (red when the location is bad), local actions, then the group's own actions.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				StringBuffer sb = new StringBuffer();
				sb.append(new StringBuffer().append("<html><font color=\"")
							.append(isBadLocation() ? "red": "black")
							.append("\" size=-1>")
							.toString());
				sb.append(getLocation());
				sb.append("</font><font color=\"blue\" size=-2>");
				if(getLocGrp() != null) {
					sb.append("<br>");
					sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Logical Group: ");
					sb.append(getLocGrp().getName());
				}
				if(getMessage() != null || isBadLocation()) {
					sb.append("<br>");
					sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Status: ");
					if(isBadLocation())
						sb.append("</font><font color=\"red\" size=-2>");
					if(getMessage() != null)
						sb.append(getMessage());
					if(isBadLocation())
						sb.append("</font><font color=\"blue\" size=-2>");
				}
				if(getActions() != null) {
					sb.append("<br>");
					sb.append("&nbsp;&nbsp;&nbsp;&nbsp;Local Actions: ");
					for(Iterator e = getActions().iterator(); e.hasNext(); ) {
						sb.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&middot;&nbsp;&nbsp;");
						sb.append(((PackageAction) e.next()).toString());
					}
				}
				if(getLocGrp() != null && getLocGrp().getActions() != null) {
					sb.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;");
					sb.append(getLocGrp().getName());
					sb.append(" Actions: ");
					for(Iterator e = getLocGrp().getActions().iterator(); e.hasNext(); ) {
						sb.append("<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&middot;&nbsp;&nbsp;");
						sb.append(((PackageAction) e.next()).toString());
					}
				}
				sb.append("</font></html>");
				toolTipText = sb.toString();
			}
		});
	}
	public void setUserName(String username) {
		String old = getUserName();
		super.setUserName(username);
		// username must be non-null, because equals is called on it.
		if(locChanged != null && !username.equals(old))
			locChanged.firePropertyChange("username",old,username);
	}
}
