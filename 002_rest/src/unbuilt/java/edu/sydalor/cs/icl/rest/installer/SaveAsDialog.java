/*
 * Shows a Yes / No / Cancel question beside a question icon and turns the pressed button into an
 * int that getInput returns. The constructor builds the widgets, binds Enter and Accept to Yes and
 * Escape to Cancel, and makes Yes the default button. getInput centres the dialog and shows it.
 * Each button goes through jbtnActionPerformed, which stores the choice in returnVal and hides the
 * dialog, and getInput then returns that field.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.ReSTDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class SaveAsDialog
    extends ReSTDialog
{

    // object used to wait on user input.
    private Object waitForInput = new Object();

    // Result type choosen by user.
    private int returnVal  = -1;

    // Value return from getInput that represents the save option.
    public static int SAVE_OPTION = 1;

    /**
     * Returned for the No button. Its value -1 is also returnVal's starting value, so getInput
     * reports this same code if show returns before any button fires, for example when the dialog
     * is not modal.
     */
    public static int NO_SAVE_OPTION = -1;

    public static int CANCEL_OPTION = 0;



    /** Creates the save dialog.
     * @param parent The parent application of the dialog, null not allowed.
     * @param saveAs  Not used.
     * @param modal If true, the dialog is modal.
     **/
    public SaveAsDialog
        (final Application parent,
        final boolean saveAs,
        final boolean modal)
    {
        // parent must not be null, because its JFrame is fetched first; modal decides whether
        // getInput's show call blocks until the dialog is hidden.
        super (parent.getJFrame(), modal);

        initComponents ();

        // One shared action instance serves every key binding below; the bindings differ only in
        // the action name they map to.
        final Action finished = new FinishedAction (this);

        // WHEN_IN_FOCUSED_WINDOW makes these keys work wherever focus is inside the dialog, not
        // only while the button itself has focus.
        this.jbtnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0),
            "Yes");
        this.jbtnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "Yes");
        this.jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            "Cancel");

        // These action-map keys must match the names put in the input maps exactly, or the
        // keystrokes do nothing.
        this.jbtnSave.getActionMap().put
            ("Yes", finished);
        this.jbtnCancel.getActionMap().put
            ("Cancel", finished);

        this.jbtnSave.requestFocusInWindow ();
        this.getRootPane().setDefaultButton (this.jbtnSave);

    }

    /**
     * Places the icon in cell (0,0), the question label in (1,0) and the button row in row 1
     * across both columns, then packs the dialog to those preferred sizes.
     */
    private void initComponents ()
    {
        this.jblbSave = new JLabel ();
        this.jpnlBtns = new JPanel ();
        this.jbtnSave = new JButton ();
        this.jbtnDSave = new JButton ();
        this.jbtnCancel = new JButton ();
        this.jlblIcon = new JLabel ();

        GridBagConstraints gridBagConstraints;

        this.getContentPane ().setLayout (new GridBagLayout ());

        this.setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle ("Save Install?");
        this.setName ("ActionDIalog");
        this.jblbSave.setText ("Save Insatllation as a Script?");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets (0, 0, 5, 5);
        this.getContentPane ().add (this.jblbSave, gridBagConstraints);

        this.jpnlBtns.setLayout (new GridLayout (1, 3, 10, 0));

        this.jpnlBtns.setOpaque (false);
        // No action command is set, so Yes and Cancel report their text as the command; renaming
        // either label changes what jbtnActionPerformed compares against.
        this.jbtnSave.setText ("Yes");
        this.jbtnSave.setMaximumSize (new Dimension (67, 25));
        this.jbtnSave.setMinimumSize (new Dimension (67, 25));
        this.jbtnSave.setPreferredSize (new Dimension (67, 25));
        this.jbtnSave.addActionListener (new ActionListener()
            {
                public void actionPerformed (final ActionEvent evt)
                {
                    SaveAsDialog.this.jbtnActionPerformed (evt);
                }
            });
        this.jpnlBtns.add (this.jbtnSave);

        this.jbtnDSave.setText ("No");
        // An explicit command is needed because the handler tests for "NoSave", not the label
        // "No".
        this.jbtnDSave.setActionCommand ("NoSave");
        this.jbtnDSave.setMaximumSize (new Dimension (67, 25));
        this.jbtnDSave.setMinimumSize (new Dimension (67, 25));
        this.jbtnDSave.setPreferredSize (new Dimension (67, 25));
        this.jbtnDSave.addActionListener (new ActionListener()
            {
                public void actionPerformed (final ActionEvent evt)
                {
                    SaveAsDialog.this.jbtnActionPerformed (evt);
                }
            });
        this.jpnlBtns.add (this.jbtnDSave);

        this.jbtnCancel.setText ("Cancel");
        this.jbtnCancel.addActionListener (new ActionListener()
            {
                public void actionPerformed (final ActionEvent evt)
                {
                    SaveAsDialog.this.jbtnActionPerformed (evt);
                }
            });
        this.jpnlBtns.add (this.jbtnCancel);

        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets (0, 0, 5, 0);
        this.getContentPane ().add (this.jpnlBtns, gridBagConstraints);

        this.jlblIcon.setIcon (UIManager.getIcon ("OptionPane.questionIcon"));
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        this.getContentPane ().add (this.jlblIcon, gridBagConstraints);

        this.pack ();
    } // initComponents


    /**
     * Maps the command: "Yes" gives SAVE_OPTION, "NoSave" gives NO_SAVE_OPTION, "Cancel" gives
     * CANCEL_OPTION, and any other command leaves returnVal unchanged. The dialog is hidden in
     * every case, which lets a modal show in getInput return.
     */
    final void jbtnActionPerformed (final ActionEvent evt)
    {
        if (evt.getActionCommand ().equals ("Yes"))
        {
            this.returnVal = SaveAsDialog.SAVE_OPTION;
        }
        else if (evt.getActionCommand ().equals ("NoSave"))
        {
            this.returnVal = SaveAsDialog.NO_SAVE_OPTION;
        }
        else if (evt.getActionCommand ().equals ("Cancel"))
        {
            this.returnVal = SaveAsDialog.CANCEL_OPTION;
        }

        this.hide ();
    } // jbtnActionPerformed

    public int getInput ()
    {
        // Packing again makes getSize current before it is used for centring.
        this.pack ();

        final Dimension dim = this.getToolkit ().getScreenSize ();
        // Centres on screen: on a 1920 by 1080 screen a 300 by 100 dialog goes to (810, 490).
        this.setLocation ((int) ((dim.width * 0.5) - (0.5 * this.getSize ().width)) ,
            (int) ((dim.height * 0.5) - (0.5 * this.getSize ().height)));

        // returnVal is not reset here, so if no button fires it still holds the previous call's
        // answer.
        this.show ();
        return this.returnVal;
    } // getInput


    // Variables declaration

    private JLabel jblbSave;
    private JButton jbtnCancel;
    private JButton jbtnDSave;
    private JButton jbtnSave;
    private JLabel jlblIcon;
    private JPanel jpnlBtns;
    // End of variables declaration

} // SaveAsDialog
