package edu.sydalor.cs.icl.rest.wizard;

import javax.swing.ImageIcon;

/**
 * Shows the package info panel, or goes back from it to the panel it was
 * opened from.
 */
class WizardFrameClosure18 extends Thread {

	private final WizardFrame frame;

	WizardFrameClosure18(WizardFrame frame) {
		this.frame = frame;
	}

	public void run() {
		// The panel name decides the direction: on the info panel this goes back, on any other
		// panel it opens it.
		boolean showing = frame.jpDisplay.getName().equals("WizardSecurityInfo");
		frame.aboutPkgMenuItem.setSelected(!showing);
		if (showing) {
			frame.jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(frame.pkgSigned)));
			frame.gotoPrevious();
			frame.jbBack.setActionCommand("Back");
		} else {
			frame.jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(frame.pkgSignedSelected)));
			frame.gotoNext("WizardSecurityInfo");
			// Back carries "aboutPkg" only while the info panel shows; leaving resets it to
			// "Back".
			frame.jbBack.setActionCommand("aboutPkg");
			frame.jbNext.setEnabled(false);
		}
	}
}
