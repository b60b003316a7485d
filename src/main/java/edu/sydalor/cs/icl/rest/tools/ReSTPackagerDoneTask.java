/*
 * Runnable queued onto the Swing event thread that turns progress off on the packager's wizard
 * frame via setProgress(false, null).
 */
package edu.sydalor.cs.icl.rest.tools;

class ReSTPackagerDoneTask implements Runnable {
	private final ReSTPackagerClosure closure;

	ReSTPackagerDoneTask(ReSTPackagerClosure closure) {
		this.closure = closure;
	}

	public void run() {
		closure.packager.getWizardFrame().setProgress(false, null);
	}
}
