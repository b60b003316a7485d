package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;

/**
 * Keyboard Yes and Cancel for SaveAsDialog.
 */
class SaveAsDialogClosure
    extends AbstractAction
{
    private final SaveAsDialog dialog;

    SaveAsDialogClosure
        (final SaveAsDialog dialog)
    {
        super ();

        this.dialog = dialog;
    } // constructor

    /**
     * Bound only to SaveAsDialog's buttons, so the source is always a JButton and the cast holds.
     */
    public void actionPerformed (final ActionEvent e)
    {
        // a key binding's event carries the key, not the button's command
        this.dialog.jbtnActionPerformed (new ActionEvent (e.getSource (), e.getID (),
            ((JButton) e.getSource ()).getActionCommand ()));
    } // actionPerformed

} // SaveAsDialogClosure
