package edu.sydalor.cs.icl.rest.wizard;

import javax.swing.SwingUtilities;

/**
 * Checks for the panel after the one displayed: the next button reads Next
 * when there is one and Finish when there is none, and is enabled again.
 */
class WizardFrameClosure39 extends Thread {

	private final WizardFrame frame;
	private final String pkg;
	private final boolean isSingle;

	WizardFrameClosure39(WizardFrame frame, String pkg, boolean isSingle) {
		this.frame = frame;
		this.pkg = pkg;
		this.isSingle = isSingle;
	}

	public void run() {
		// A single-panel wizard leaves the button as it is.
		if (isSingle) {
			return;
		}
		// Stays false if the key is missing, the value is blank or the class fails to load.
		boolean hasNext = false;
		try {
			String next = frame.getResourceBundle().getString(frame.jpDisplay.getName() + "_Next");
			// pkg must end with the package separator, since the bundle value is appended to it
			// directly.
			hasNext = !next.trim().equals("") && getClass().getClassLoader().loadClass(pkg + next.trim()) != null;
		} catch (Exception e) {
		}
		final boolean b = hasNext;
		// The lookup runs on this thread; the button changes are handed back to the Swing event
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				frame.jbNext.setText(b ? "Next" : "Finish");
				frame.jbNext.setActionCommand(b ? "Next" : "Exit");
				frame.enableNext(frame.jpDisplay.isNextEnabled());
			}
		});
	}
}
