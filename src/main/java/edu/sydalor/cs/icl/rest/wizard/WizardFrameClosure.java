package edu.sydalor.cs.icl.rest.wizard;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Replaces the outline tree's mouse handling: a click does not change the
 * panel, the selection stays on the panel being displayed.
 */
class WizardFrameClosure extends MouseAdapter {

	private final WizardFrame frame;

	WizardFrameClosure(WizardFrame frame) {
		this.frame = frame;
	}

	public void mouseClicked(MouseEvent evt) {
		if (frame.jpDisplay != null) {
			// The panel id is used as the tree row, so ids must follow the row order of the
			// outline.
			frame.jtrOutline.setSelectionRow(frame.jpDisplay.getId());
		}
	}
}
