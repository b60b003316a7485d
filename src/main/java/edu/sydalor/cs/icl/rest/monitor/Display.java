package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * The viewer's tabs: the canvas, the explore tree, the statistics with the
 * list of events, the settings, and about.
 */
public class Display extends JPanel {
    public GlobalCanvas globalCanvas;
    public JTabbedPane tabs;
    public Explore explore;
    public SettingsPanel settingsPanel;
    public StatisticsPanel statisticsPanel;
    /** The events received, as the statistics tab lists them. */
    public DefaultListModel listdata = new DefaultListModel();
    Viewer viewer;

    public Display(Viewer elViewer) {
        super(new BorderLayout());
        this.viewer = elViewer;
        this.globalCanvas = new GlobalCanvas(elViewer);
        this.explore = new Explore(this);
        this.statisticsPanel = new StatisticsPanel(this);
        this.settingsPanel = new SettingsPanel(this);

        JLabel about = new JLabel("<html><center><h2>visPerf for NetSolve 1.0c</h2>"
                + "Shows the servers, clients and calls of a NetSolve grid,<br>live from its sensor.</center></html>",
                Viewer.getImageIcon(Viewer.LOGO_IMG_ID), SwingConstants.CENTER);
        about.setVerticalTextPosition(SwingConstants.BOTTOM);
        about.setHorizontalTextPosition(SwingConstants.CENTER);

        // Explore shows itself once its tree is made: the tab holds it in a panel of its own.
        JPanel explorePanel = new JPanel(new BorderLayout());
        explorePanel.add(this.explore, BorderLayout.CENTER);

        // The tab order fixes the indexes cleanDisplay switches on: 0 canvas, 1 explore, 2
        // statistics.
        this.tabs = new JTabbedPane();
        this.tabs.addTab("Canvas", this.globalCanvas);
        this.tabs.addTab("Explore", explorePanel);
        this.tabs.addTab("Statistics", this.statisticsPanel);
        this.tabs.addTab("Settings", this.settingsPanel);
        this.tabs.addTab("About", about);
        add(this.tabs, BorderLayout.CENTER);
    }

    /**
     * Only this field changes; the canvas keeps the viewer it was made with.
     */
    public void setViewer(Viewer elViewer) {
        this.viewer = elViewer;
    }

    /**
     * Cleans the tab shown: the calls of the canvas, the selection of the
     * explore tree, or the statistics and the events.
     */
    public void cleanDisplay() {
        // Settings and About, and -1 when no tab is selected, have nothing to clean.
        switch (this.tabs.getSelectedIndex()) {
            case 0:
                this.globalCanvas.cleanItems();
                break;
            case 1:
                this.explore.getTree().clearSelection();
                break;
            case 2:
                this.statisticsPanel.cleanUp();
                this.listdata.clear();
                break;
        }
    }

    /**
     * Clears all that came from the sensor.
     */
    public void cleanUp() {
        // Unlike cleanDisplay this clears every tab, whichever is shown, and also takes the
        // servers off the canvas.
        this.explore.cleanUp();
        this.globalCanvas.cleanItems();
        this.globalCanvas.cleanServers();
        this.statisticsPanel.cleanUp();
        this.listdata.clear();
    }
}
