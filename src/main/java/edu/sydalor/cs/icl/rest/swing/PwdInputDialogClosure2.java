package edu.sydalor.cs.icl.rest.swing;

/**
 * Ok and Cancel from the keyboard, for the dialog with a parent frame.
 */
class PwdInputDialogClosure2 extends PwdInputDialogClosure {

	/**
	 * Adds no behaviour of its own and acts exactly like PwdInputDialogClosure.
	 */
	PwdInputDialogClosure2(PwdInputDialog dialog) {
		super(dialog);
	}
}
