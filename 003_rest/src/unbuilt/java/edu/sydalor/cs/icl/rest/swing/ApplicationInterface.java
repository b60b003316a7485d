/*
 * Callbacks an application supplies for shutdown, an About dialog and action events.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.ActionEvent;

import javax.swing.JDialog;

public interface ApplicationInterface {
	public void doShutdown(boolean shuttingDown);
	public JDialog getAboutDialog();
	public void handleEvent(ActionEvent event);
}
