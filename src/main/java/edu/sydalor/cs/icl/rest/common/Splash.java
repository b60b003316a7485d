/*
 * Shows an undecorated start-up window with a title and three progress bars, one per step.
 * pulseItem switches a bar between an animated running state and a full finished state, and stop
 * ends every animation before disposing the window.
 */
package edu.sydalor.cs.icl.rest.common;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;

/**
 * Start up window of the ReST programs: a title and one line per start up
 * step (0 loading, 1 registry, 2 configuring), each pulsing while it runs.
 */
public class Splash extends JFrame {
	private static final int ITEMS = 3;
	private JProgressBar[] items = new JProgressBar[ITEMS];

	public Splash(String title) {
		super(title);
		setUndecorated(true);
		JPanel body = new JPanel(new BorderLayout(4, 4));
		body.setBorder(BorderFactory.createEtchedBorder());
		JLabel jlTitle = new JLabel("ReST: " + title, SwingConstants.CENTER);
		jlTitle.setFont(new Font("Arial", Font.BOLD, 18));
		body.add(jlTitle, BorderLayout.NORTH);
		JPanel jpItems = new JPanel(new GridLayout(ITEMS, 1, 2, 2));
		for (int i = 0; i < ITEMS; i++) {
			items[i] = new JProgressBar();
			items[i].setStringPainted(true);
			// An empty string keeps the painted bar from showing a percentage until a label is
			// set.
			items[i].setString("");
			jpItems.add(items[i]);
		}
		body.add(jpItems, BorderLayout.CENTER);
		getContentPane().add(body);
		setSize(new Dimension(320, 120));
		setLocationRelativeTo(null);
	}

	/**
	 * item must be 0 to ITEMS - 1, or the array access throws.
	 */
	public void pulseItem(int item, boolean running, String label) {
		items[item].setString(label);
		pulseItem(item, running);
	}

	public void pulseItem(int item, boolean running) {
		items[item].setIndeterminate(running);
		// A finished step is drawn full: with the default maximum of 100 the value becomes 100,
		// while a running step is reset to 0 under its animation.
		items[item].setValue(running ? 0 : items[item].getMaximum());
	}

	public void stop() {
		for (int i = 0; i < ITEMS; i++) {
			// Indeterminate animation is switched off before the frame is disposed.
			items[i].setIndeterminate(false);
		}
		setVisible(false);
		dispose();
	}
}
