package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;

import java.awt.Desktop;
import java.awt.event.ActionEvent;

/**
 * Hooks the Mac OS X application menu's About and Quit to the wizard.
 */
public class MacOSSetup {

	public MacOSSetup(final WizardApplication app, String title) {
		// Without Desktop support, no handlers are installed.
		if (!Desktop.isDesktopSupported()) {
			return;
		}
		Desktop desktop = Desktop.getDesktop();
		// Either setter throws UnsupportedOperationException where the platform lacks that action;
		// handlers set before it stay.
		try {
			desktop.setAboutHandler(e -> app.handleEvent(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "aboutApplication")));
			desktop.setQuitHandler((e, response) -> app.doShutdown());
		} catch (UnsupportedOperationException e) {
		}
	}
}
