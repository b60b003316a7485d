package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class FinishedAction
    extends AbstractAction
{
    private final OpenDialog dialog;

    FinishedAction
        (final OpenDialog dialog)
    {
        super ();

        this.dialog = dialog;
    } // constructor

    public void actionPerformed (final ActionEvent e)
    {
        this.dialog.jbtnActionPerformed (e);
    } // actionPerformed
} // FinishedAction
