/*
 * Sets Swing to the platform's own look and feel; a failure only prints a message to standard
 * error, leaving the default.
 */
package edu.sydalor.cs.icl.rest.swing;

import javax.swing.UIManager;

/**
 * Swing set up shared by the ReST programs.
 */
public class WindowUtilities {

	public static void init() {
		setNativeLookAndFeel();
	}

	public static void setNativeLookAndFeel() {
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			System.err.println("Error setting native look and feel: " + e.getMessage());
		}
	}
}
