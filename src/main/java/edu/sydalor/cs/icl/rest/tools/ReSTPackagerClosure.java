/*
 * Loads a package off the Swing event thread: on an OK dialog result it builds a URI from the
 * chosen file location, sets up the package, refreshes the wizard frame and queues the done task;
 * on failure it still queues that task, then shows an error dialog.
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.wizard.OpenDialog;

import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class ReSTPackagerClosure extends Thread {
	final ReSTPackager packager;
	private final int ret;
	private final OpenDialog od;

	ReSTPackagerClosure(ReSTPackager packager, int ret, OpenDialog od) {
		this.packager = packager;
		this.ret = ret;
		this.od = od;
	}

	public void run() {
		// Any other dialog result does nothing, and no done task is queued.
		if (ret == OpenDialog.OK_OPTION) {
			try {
				// may throw an exception
				packager.setupPackage(new URI(od.getFileLocation()));
				packager.getWizardFrame().refreshDisplay();
				SwingUtilities.invokeLater(new ReSTPackagerDoneTask(this));
			} catch (final Exception e) {
				e.printStackTrace();
				// Queued before the error dialog, so the done task runs first on the event thread.
				SwingUtilities.invokeLater(new ReSTPackagerDoneTask(this));
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						JOptionPane.showMessageDialog(packager.getWizardFrame(), "Error loading " + od.getFileLocation() + ":\n" + e.getMessage(), "Error loading package", JOptionPane.ERROR_MESSAGE);
					}
				});
			}
		}
	}
}
