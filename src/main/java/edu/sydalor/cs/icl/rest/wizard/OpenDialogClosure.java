/*
 * Forwards every action it receives, unchanged, to the dialog's jbtnActionPerformed, so a key
 * binding reaches the same handler as the buttons, with the event's own source.
 */
package edu.sydalor.cs.icl.rest.wizard;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class OpenDialogClosure
    extends AbstractAction
{
    private final OpenDialog dialog;

    OpenDialogClosure
        (final OpenDialog dialog)
    {
        super ();

        this.dialog = dialog;
    } // constructor

    public void actionPerformed (final ActionEvent e)
    {
        this.dialog.jbtnActionPerformed (e);
    } // actionPerformed
} // OpenDialogClosure
