/*
 * Ends the whole program with exit status zero when a watched window starts closing.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class ExitListener extends WindowAdapter {

	@Override
	public void windowClosing(WindowEvent e) {
		System.exit(0);
	}
}
