package edu.sydalor.cs.icl.rest.monitor;

import javax.swing.JApplet;

/**
 * The applet that holds a Viewer when visPerf runs in a web page; the Viewer
 * draws into its content pane. When visPerf runs as a program there is none.
 */
@SuppressWarnings("removal")
public class ViewerApplet extends JApplet {
}
