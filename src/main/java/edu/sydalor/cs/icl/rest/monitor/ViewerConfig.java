package edu.sydalor.cs.icl.rest.monitor;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.Collection;
import java.util.prefs.Preferences;

/**
 * The viewer's settings as stored in its Preferences (the command line
 * arguments are applied over them by Viewer.initSettings), and its images.
 */
public class ViewerConfig {
    /** The image files, in the order of the Viewer's *_IMG_ID numbers. */
    private static final String[] IMAGES = {
        "logo.png", "intro.png", "centerball.png", "server.png", "server_down.png",
        "client.png", "condor.png", "exnode.png", "condor_platform.png",
        "exnode_platform.png", "server_cluster.png", "server_cluster_selected.png",
        "lock.png"};

    private Preferences myPreferences;
    private Viewer viewer;
    private double maxWorkload;

    /**
     * @param elViewer the viewer, whose own values are the defaults
     * @param elPreferences the stored settings
     */
    public ViewerConfig(Viewer elViewer, Preferences elPreferences) {
        this.viewer = elViewer;
        this.myPreferences = elPreferences;
        // Read once here and defaults to 800.0 when the key is absent; setMaxWorkload changes only
        // this field and never writes back to the preferences.
        this.maxWorkload = myPreferences.getDouble("_svrmax_workload:", 800.0D);
    }

    /**
     * Loads all the images.
     *
     * @return the images by their id
     */
    public Collection getImages() {
        // Images are added in id order, so a list index equals the image id.
        ArrayList images = new ArrayList(IMAGES.length);
        for (int i = 0; i < IMAGES.length; i++)
            images.add(getImage(i, this.viewer));
        return images;
    }

    /**
     * Loads one image and waits until it is loaded.
     *
     * @param elImage the image id
     * @param cmp the component the image is for
     * @return the image
     */
    public Image getImage(int elImage, Component cmp) {
        // The path resolves relative to this class's package; an id outside 0 to 12 throws
        // ArrayIndexOutOfBoundsException.
        Image img = Toolkit.getDefaultToolkit().getImage(getClass().getResource("images/" + IMAGES[elImage]));
        MediaTracker tracker = new MediaTracker(cmp);
        tracker.addImage(img, 0);
        try {
            // Blocks until loading ends; an interrupt ends the wait early and the image is
            // returned as it stands.
            tracker.waitForID(0);
        } catch (InterruptedException e) {
        }
        return img;
    }

    public String getHost(String whichOne) {
        // Any id other than AGENT_ID reads the sensor key; the viewer's own value is the default
        // when no preference is stored.
        return myPreferences.get(whichOne.equals(Viewer.AGENT_ID) ? "_agent:" : "_sensor:", viewer.getHost(whichOne));
    }

    public int getPort(String whichOne) {
        return myPreferences.getInt(whichOne.equals(Viewer.AGENT_ID) ? "_agentport:" : "_sensorport:", viewer.getPort(whichOne));
    }

    public String getUser() {
        return myPreferences.get("_user:", viewer.getDef_User());
    }

    public String getDef_User() {
        return getUser();
    }

    /** The password is not stored: it is asked at the login. */
    public String getPasswd() {
        return viewer.getDef_Passwd();
    }

    public String getDef_Passwd() {
        return viewer.getDef_Passwd();
    }

    public double getMaxWorkload() {
        return maxWorkload;
    }

    public void setMaxWorkload(double value) {
        maxWorkload = value;
    }
}
