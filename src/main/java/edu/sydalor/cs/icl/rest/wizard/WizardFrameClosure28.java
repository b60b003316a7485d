package edu.sydalor.cs.icl.rest.wizard;

/**
 * Shows the help of the current panel.
 */
class WizardFrameClosure28 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure28(WizardFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// Shows the frame's help location as it stands, anchor included.
		frame.helpWindow.show(frame.helpLocation);
	}
}
