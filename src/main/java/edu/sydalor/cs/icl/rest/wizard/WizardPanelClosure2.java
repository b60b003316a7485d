package edu.sydalor.cs.icl.rest.wizard;

/**
 * Sets up the panel's contents, on the event thread, once the panel is shown.
 */
class WizardPanelClosure2 implements Runnable {

	private final WizardPanel panel;

	WizardPanelClosure2(WizardPanel panel) {
		this.panel = panel;
	}

	public void run() {
		// Holding panelSetupMutex means panelSetup never runs while other code holds that lock.
		synchronized(WizardPanel.panelSetupMutex) {
			panel.panelSetup();
		}
	}
}
