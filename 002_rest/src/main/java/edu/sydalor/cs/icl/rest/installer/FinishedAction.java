package edu.sydalor.cs.icl.rest.installer;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FinishedAction
    extends AbstractAction
{
    private final SaveAsDialog dialog;

    FinishedAction
        (final SaveAsDialog dialog)
    {
        super ();

        this.dialog = dialog;
    } // constructor

    public void actionPerformed (final ActionEvent e)
    {
        this.dialog.jbtnActionPerformed (e);
    } // actionPerformed

} // FinishedAction
