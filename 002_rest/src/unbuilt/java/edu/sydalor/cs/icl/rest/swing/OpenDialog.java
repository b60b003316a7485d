/*
 * Asks for a file location, typed into a text field or picked with a file chooser, and reports
 * whether Go or Cancel was chosen. getInput optionally presets the text, shows the dialog and
 * returns returnVal. Go and Cancel set that field to the inherited OK_OPTION or CANCEL_OPTION and
 * hide the dialog, and getFileLocation then reads the text field. Enter and Accept are bound to
 * Go, Escape to Cancel, and Go is the default button.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

public class OpenDialog
    extends ReSTDialog
{
    // object used to wait on user input.
    private Object waitForInput = new Object ();

    // Remember if user had entered a new location in the jcbox
    private boolean bNewLoc = false;

    private boolean isFirst = true;

    /**
     * Overwritten only by Go or Cancel and returned by getInput, so it keeps its last value across
     * calls.
     */
    private int returnVal = 0;

    static JFrame parent = null;

    public OpenDialog
        (final Frame parent,
        final boolean modal)
    {
        // modal decides whether the show call in getInput waits until Go or Cancel hides the
        // dialog.
        super (parent,modal);
        this.initComponents ();

        // A single action instance backs both the "finishedOk" and "finishedCancel" bindings.
        final Action finished = new FinishedAction (this);

        // WHEN_IN_FOCUSED_WINDOW lets these keys reach Go from anywhere in the dialog, not only
        // while Go has focus.
        this.jbtnGo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0),
            "finishedOk");
        this.jbtnGo.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
            "finishedOk");
        this.jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put
            (KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
            "finishedCancel");

        this.jbtnGo.getActionMap().put
            ("finishedOk", finished);
        this.jbtnCancel.getActionMap().put
            ("finishedCancel", finished);

        this.getRootPane().setDefaultButton (this.jbtnGo);

        // Browse takes initial focus, while Enter still reaches Go through the default button.
        this.jbtnBrowse.requestFocusInWindow();
    } // constructor


    /**
     * The first three components keep the default relative grid position, so they fill row 0 left
     * to right as label, text field and Browse; only the text field has weightx, so it absorbs any
     * extra width.
     */
    private void initComponents ()
    {
        this.jcbLocation = new JComboBox ();
        this.jlblLocation = new JLabel ();
        this.jtfLocation = new JTextField ();
        this.jbtnBrowse = new JButton ();
        this.jpnlButtons = new JPanel ();
        this.jbtnGo = new JButton ();
        this.jbtnCancel = new JButton ();

        GridBagConstraints gridBagConstraints;

        this.jcbLocation.setEditable (true);
        this.jcbLocation.setMaximumRowCount (7);
        this.jcbLocation.setToolTipText ("Valid protocols http, ftp and file");
        this.getContentPane ().setLayout (new GridBagLayout ());

        this.setDefaultCloseOperation (javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        this.setTitle ("Select file to open");
        this.setName ("OpenDIalog");
        this.jlblLocation.setText ("Location:");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.insets = new Insets (4, 2, 0, 0);
        this.getContentPane ().add (this.jlblLocation, gridBagConstraints);

        this.jtfLocation.setToolTipText ("Valid protocols http, ftp and file");
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets (5, 4, 1, 8);
        this.getContentPane ().add (this.jtfLocation, gridBagConstraints);

        this.jbtnBrowse.setText ("Browse");
        this.jbtnBrowse.setToolTipText ("Use a file dialog box to locate the file");
        this.jbtnBrowse.addActionListener (new ActionListener()
            {
                public void actionPerformed (
                    final ActionEvent evt)
                {
                    OpenDialog.this.jbtnActionPerformed (evt);
                }
            });
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.insets = new Insets (4, 0, 0, 4);
        this.getContentPane ().add (this.jbtnBrowse, gridBagConstraints);

        // One row with as many columns as buttons are added.
        this.jpnlButtons.setLayout (new GridLayout (1, 0));

        this.jpnlButtons.setMinimumSize (new Dimension (150, 29));
        this.jpnlButtons.setOpaque (false);
        this.jbtnGo.setText ("Go");
        this.jbtnGo.setToolTipText ("Open the selected file");
        this.jbtnGo.setMaximumSize (new Dimension (67, 25));
        this.jbtnGo.setMinimumSize (new Dimension (67, 25));
        this.jbtnGo.addActionListener (new ActionListener()
            {
                public void actionPerformed (
                    final ActionEvent evt)
                {
                    OpenDialog.this.jbtnActionPerformed (evt);
                }
            });
        this.jpnlButtons.add (this.jbtnGo);

        this.jbtnCancel.setText ("Cancel");
        this.jbtnCancel.addActionListener (new ActionListener()
            {
                public void actionPerformed (
                    final ActionEvent evt)
                {
                    OpenDialog.this.jbtnActionPerformed (evt);
                }
            });
        this.jpnlButtons.add (this.jbtnCancel);

        // Starts in row 1 under the text field and spans it and Browse, anchored top-right so Go
        // and Cancel sit at the right edge.
        gridBagConstraints = new GridBagConstraints ();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets (2, 0, 4, 4);
        this.getContentPane ().add (this.jpnlButtons, gridBagConstraints);

        final Toolkit kit = Toolkit.getDefaultToolkit ();
        final Dimension screenSize = kit.getScreenSize ();

        // Fixed 468 by 88 size, centred: on a 1280 by 1024 screen the top-left corner is (406,
        // 468).
        this.setBounds ((screenSize.width - 468) / 2, (screenSize.height - 88) / 2, 468, 88);
    } // initComponents


    /**
     * Dispatches on the event source rather than the command; an event whose source is none of the
     * three buttons changes nothing.
     */
    final void jbtnActionPerformed (
        final ActionEvent evt)
    {
        if (evt.getSource ().equals (this.jbtnBrowse))
        {
            // The chooser opens in the user's home directory; only an approved choice copies its
            // absolute path into the text field.
            final JFileChooser elChoose = new JFileChooser (System.getProperty ("user.home"));
            if (JFileChooser.APPROVE_OPTION == elChoose.showOpenDialog (this))
            {
                this.jtfLocation.setText (elChoose.getSelectedFile ().getAbsolutePath ());
            }

            // Go is enabled only when the chosen entry is a regular file, so picking a directory
            // disables it; typing in the text field does not change this state.
            if ((null != this.jtfLocation.getText ()) && (null != elChoose.getSelectedFile ()))
            {
                this.jbtnGo.setEnabled
                    (elChoose.getSelectedFile ().isFile ());
            }

        }
        else if (evt.getSource ().equals (this.jbtnGo))
        {
            // hide ends a modal show in getInput, which then returns this value.
            this.returnVal = OK_OPTION;
            this.hide ();
        }
        else if (evt.getSource ().equals (this.jbtnCancel))
        {
            this.returnVal = CANCEL_OPTION;
            this.hide ();
        }
    } // jbtnActionPerformed

    /**
     * A null location keeps whatever text the field already holds, so a later call shows the last
     * location entered.
     */
    public int getInput (final String location)
    {
        // preset the location text field
        if (null != location)
        {
            this.jtfLocation.setText (location);
        }
        this.show ();
        return this.returnVal;
    } // getInput

    public String getFileLocation ()
    {
        // Returns the text whether typed or browsed, and whether Go or Cancel was pressed, so it
        // is meaningful only alongside getInput's result.
        return jtfLocation.getText ();
    } // getFileLocation


    // Variables declaration
    private JButton jbtnBrowse;
    private JButton jbtnCancel;
    private JButton jbtnGo;
    private JComboBox jcbLocation;
    private JLabel jlblLocation;
    private JPanel jpnlButtons;
    private JTextField jtfLocation;
    // End of variables declaration

} // OpenDialog
