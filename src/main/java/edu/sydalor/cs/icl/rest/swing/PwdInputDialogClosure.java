/*
 * Forwards each action it is fired with, such as a bound key press, to the dialog's
 * jbActionPerformed handler.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Ok and Cancel from the keyboard.
 */
class PwdInputDialogClosure extends AbstractAction {

	private final PwdInputDialog dialog;

	PwdInputDialogClosure(PwdInputDialog dialog) {
		this.dialog = dialog;
	}

	public void actionPerformed(ActionEvent e) {
		dialog.jbActionPerformed(e);
	}
}
