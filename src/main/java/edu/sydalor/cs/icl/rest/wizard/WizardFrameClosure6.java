/*
 * Window listener that passes the window-closing event on to the frame's exitForm.
 */
package edu.sydalor.cs.icl.rest.wizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WizardFrameClosure6 extends WindowAdapter {

	private final WizardFrame frame;

	WizardFrameClosure6(WizardFrame frame) {
		this.frame = frame;
	}

	public void windowClosing(WindowEvent evt) {
		frame.exitForm(evt);
	}
}
