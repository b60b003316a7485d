/*
 * Mouse listener that hands every click, with its event unchanged, to the frame's
 * handleMouseClicked.
 */
package edu.sydalor.cs.icl.rest.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class WizardFrameClosure4 extends MouseAdapter {

	private final WizardFrame frame;

	WizardFrameClosure4(WizardFrame frame) {
		this.frame = frame;
	}

	public void mouseClicked(MouseEvent evt) {
		frame.handleMouseClicked(evt);
	}
}
