package edu.sydalor.cs.icl.rest.wizard;

/**
 * Moves back to the previous panel.
 */
class WizardFrameClosure22 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure22(WizardFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// This is the same step back used when leaving the package info panel.
		frame.gotoPrevious();
	}
}
