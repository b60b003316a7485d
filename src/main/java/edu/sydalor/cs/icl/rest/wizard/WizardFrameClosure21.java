package edu.sydalor.cs.icl.rest.wizard;

/**
 * Moves to the next panel.
 */
class WizardFrameClosure21 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure21(WizardFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// Passes no panel name, unlike the package info toggle, which names its target.
		frame.gotoNext(null);
	}
}
