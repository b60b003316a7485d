package edu.sydalor.cs.icl.rest.wizard;

/**
 * Shows the table of contents of the help.
 */
class WizardFrameClosure29 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure29(WizardFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// Drops any anchor after "#", so "a.html#intro" becomes "a.html#toc"; a location without
		// "#" just gets "#toc" appended.
		frame.helpWindow.show(frame.helpLocation.split("#")[0] + "#toc");
	}
}
