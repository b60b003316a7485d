package edu.sydalor.cs.icl.rest.wizard;

/**
 * Shutdown hook of the wizard frame.
 */
class WizardFrameClosure2 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure2(WizardFrame frame) {
		this.frame = frame;
	}

	/**
	 * As a shutdown hook this runs outside the Swing event thread.
	 */
	public void run() {
		frame.doShutdown(true);
	}
}
