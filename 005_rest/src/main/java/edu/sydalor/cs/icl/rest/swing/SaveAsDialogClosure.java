package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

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

    public void actionPerformed (final ActionEvent e)
    {
        this.dialog.jbtnActionPerformed (e);
    } // actionPerformed

} // SaveAsDialogClosure
