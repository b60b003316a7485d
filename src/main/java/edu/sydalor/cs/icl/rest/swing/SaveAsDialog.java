/*
 * Asks whether to save changes with Yes, No and Cancel buttons and reports the choice as one of
 * the option constants. getInput packs and centers the dialog, shows it and returns the value the
 * pressed button stored. It waits for the answer only when the dialog was built modal, since only
 * then does setVisible(true) block. Enter and the accept key are bound to the Yes button and
 * Escape to the Cancel button, all through one SaveAsDialogClosure action.
 */
package edu.sydalor.cs.icl.rest.swing;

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
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class SaveAsDialog extends ReSTDialog {
    /**
     * Public and not final, so code elsewhere can reassign them; returnVal holds one of these or
     * -1.
     */
    public static int SAVE_OPTION = 0;
    public static int NO_SAVE_OPTION = 1;
    public static int CANCEL_OPTION = 2;
    private Object waitForInput = new Object();
    /**
     * -1 until a button is pressed; closing the window by its frame leaves it unchanged, so such a
     * close on first use returns -1.
     */
    private int returnVal = -1;
    /**
     * The saveAs flag is not read. The key bindings use WHEN_IN_FOCUSED_WINDOW so the keys work
     * whichever control has focus; making Yes the default button also lets Enter press it.
     */
    public SaveAsDialog(JFrame parent, boolean saveAs, boolean modal) {
        super(parent, modal);
        initComponents();
        Action finished = new SaveAsDialogClosure(this);
        jbtnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "Yes");
        jbtnSave.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Yes");
        jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        jbtnSave.getActionMap().put("Yes", finished);
        jbtnCancel.getActionMap().put("Cancel", finished);
        jbtnSave.requestFocusInWindow();
        getRootPane().setDefaultButton(jbtnSave);
    }

    private void initComponents() {
        jblbSave = new JLabel();
        jpnlBtns = new JPanel();
        jbtnSave = new JButton();
        jbtnDSave = new JButton();
        jbtnCancel = new JButton();
        jlblIcon = new JLabel();
        // Grid layout: the question icon at column 0 row 0, the message at column 1 row 0, and the
        // button row spanning both columns in row 1.
        getContentPane().setLayout(new GridBagLayout());
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Save Install?");
        setName("ActionDIalog");
        jblbSave.setText("Changes were made, would you like to save them?");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 5);
        getContentPane().add(jblbSave, gridBagConstraints);
        // One row of three equal cells with 10 pixel gaps, so every button takes the width of the
        // widest.
        jpnlBtns.setLayout(new GridLayout(1, 3, 10, 0));
        jpnlBtns.setOpaque(false);
        jbtnSave.setText("Yes");
        jbtnSave.setMaximumSize(new Dimension(67, 25));
        jbtnSave.setMinimumSize(new Dimension(67, 25));
        jbtnSave.setPreferredSize(new Dimension(67, 25));
        jbtnSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        jpnlBtns.add(jbtnSave);
        jbtnDSave.setText("No");
        // Yes and Cancel set no command, so their command defaults to the button text. No needs an
        // explicit one because its text differs from the command the handler tests.
        jbtnDSave.setActionCommand("NoSave");
        jbtnDSave.setMaximumSize(new Dimension(67, 25));
        jbtnDSave.setMinimumSize(new Dimension(67, 25));
        jbtnDSave.setPreferredSize(new Dimension(67, 25));
        jbtnDSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        jpnlBtns.add(jbtnDSave);
        jbtnCancel.setText("Cancel");
        jbtnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });
        jpnlBtns.add(jbtnCancel);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        getContentPane().add(jpnlBtns, gridBagConstraints);
        jlblIcon.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jlblIcon, gridBagConstraints);
        pack();
    }

    /**
     * Maps the command to an option and hides the dialog, which lets a modal getInput return. An
     * unknown command hides the dialog without changing returnVal.
     */
    final void jbtnActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equals("Yes")) {
            returnVal = SAVE_OPTION;
        } else if (evt.getActionCommand().equals("NoSave")) {
            returnVal = NO_SAVE_OPTION;
        } else if (evt.getActionCommand().equals("Cancel")) {
            returnVal = CANCEL_OPTION;
        }
        setVisible(false);
    }

    /**
     * Centers by taking half the screen minus half the dialog: a 400 by 120 dialog on a 1920 by
     * 1080 screen lands at 760, 480. pack runs first so the size used is current.
     */
    public int getInput() {
        pack();
        Dimension dim = getToolkit().getScreenSize();
        setLocation((int) (dim.width * 0.5 - 0.5 * getSize().width), (int) (dim.height * 0.5 - 0.5 * getSize().height));
        setVisible(true);
        return returnVal;
    }

    private JButton jbtnCancel;
    private JButton jbtnDSave;
    private JButton jbtnSave;
    private JLabel jlblIcon;
    private JLabel jblbSave;
    private JPanel jpnlBtns;
}
