package edu.sydalor.cs.icl.rest.wizard;

/**
 * The Package Info menu item: the same toggle as the package info label.
 */
class WizardFrameClosure30 extends WizardFrameClosure18 {

	/**
	 * Adds nothing, so the menu item and the label toggle the info panel the same way.
	 */
	WizardFrameClosure30(WizardFrame frame) {
		super(frame);
	}
}
