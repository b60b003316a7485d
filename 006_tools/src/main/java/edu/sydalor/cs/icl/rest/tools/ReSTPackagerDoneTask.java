package edu.sydalor.cs.icl.rest.tools;

class ReSTPackagerDoneTask implements Runnable {
	private final ReSTPackagerClosure installer;

	ReSTPackagerDoneTask(ReSTPackagerClosure installer) {
		this.installer = installer;
	}

	public void run() {
		installer.packager.getWizardFrame().setProgress(false, null);
	}
}
