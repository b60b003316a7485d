package edu.sydalor.cs.icl.rest.swing;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * Base class of the ReST dialogs and the answers they return.
 */
public class ReSTDialog extends JDialog {
	/**
	 * Answers returned by the dialogs. A subclass may declare its own fields that hide these.
	 */
	public static final int OK_OPTION = 1;
	public static final int CANCEL_OPTION = 0;

	public ReSTDialog(Frame parent, boolean modal) {
		super(parent, modal);
	}
}
