/*
 * Modal dialog that shows instruction text above a password field, with Ok and Cancel buttons, and
 * reports which button closed it. A caller builds it and calls getInput, which centers and shows
 * the dialog and blocks until a button or its key hides it. The caller then reads the typed
 * characters with getPwd. Buttons and their Enter, Accept and Escape bindings all go to
 * jbActionPerformed, which records OK_OPTION or CANCEL_OPTION. The static parent is shared:
 * setParent or the three-argument constructor set it, and the one-argument constructor uses it.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class PwdInputDialog extends JDialog {
  /**
   * Shared owner frame, replaced by setParent and by every three-argument construction.
   */
  static JFrame parent = null;
  
  private Object waitForInput = new Object();
  private boolean bNewLoc = false, isFirst = true;
  /**
   * Starts as CANCEL_OPTION and changes only when Ok or Cancel fires.
   */
  private int returnVal = CANCEL_OPTION;
  
  /**
   * getInput returns 1 for Ok and 0 for Cancel.
   */
  public static int OK_OPTION     = 1;
  public static int CANCEL_OPTION = 0;
  
  
  
  /**
   * Takes its owner from the static parent at construction time, so setParent must be called first
   * for the dialog to have an owner frame.
   */
  public PwdInputDialog(String instructions) {
    super(parent, true);
    
    initComponents();
    jtaInputBox.setText(instructions);
    
    AbstractAction finishAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        jbActionPerformed(e);
      }
    };
    
    // WHEN_IN_FOCUSED_WINDOW lets Enter or Accept anywhere in the dialog act as Ok, and Escape act
    // as Cancel. Swing passes the bound button as the event source, which is how jbActionPerformed
    // tells the two apart though they share one action.
    jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
    jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
    
    jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
    
    jbOk.getActionMap().put("finishedOk", finishAction);
    jbCancel.getActionMap().put("finishedCancel", finishAction);
    
    jpfInput.requestFocusInWindow();
  }

  /**
   * Also replaces the shared static parent, so later one-argument dialogs get this frame as owner.
   * The modal argument does not hold, because initComponents then calls setModal(true).
   */
  public PwdInputDialog(JFrame parent, String instructions, boolean modal) {
    super(parent, modal);
    
    PwdInputDialog.parent = parent;
    
    initComponents();
    jtaInputBox.setText(instructions);
    
    // Only a non-null parent lends its background color to the content pane.
    if(parent != null) {
      getContentPane().setBackground(parent.getBackground());
    }
    
    AbstractAction finishAction = new AbstractAction() {
      public void actionPerformed(ActionEvent e) {
        jbActionPerformed(e);
      }
    };
    
    jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
    jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
    
    jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
    
    jbOk.getActionMap().put("finishedOk", finishAction);
    jbCancel.getActionMap().put("finishedCancel", finishAction);
    
    jpfInput.requestFocusInWindow();
  }
  
  
  /**
   * The question icon sits in column 0 across rows 0 and 1, the read-only instructions at (1,0)
   * and the password field at (1,1). The button panel spans both columns on row 2, aligned to the
   * upper right.
   */
  private void initComponents() {
    
    jlblIcon = new JLabel();
    jtaInputBox = new JTextArea();
    jpfInput = new JPasswordField();
    jpButtons = new JPanel();
    jbOk = new JButton();
    jbCancel = new JButton();
    getContentPane().setLayout(new GridBagLayout());
    
    // The window close button does nothing, so only Ok, Cancel or their keys close the dialog
    // through jbActionPerformed.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setTitle("Enter the password or passphrase");
    setBackground(new Color(233,236,233));
    setModal(true);
    getAccessibleContext().setAccessibleName("Create/Edit Location(s)");
    jlblIcon.setBackground(new Color(233,236,233));
    jlblIcon.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
    
    GridBagConstraints gridBagConstraints;
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridheight = 2;
    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.weighty = 0.1;
    getContentPane().add(jlblIcon, gridBagConstraints);
    
    jtaInputBox.setBackground(new Color(233,236,233));
    jtaInputBox.setEditable(false);
    jtaInputBox.setWrapStyleWord(true);
    jtaInputBox.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(0, 3, 3, 0);
    getContentPane().add(jtaInputBox, gridBagConstraints);
    
    jpfInput.setColumns(30);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 0.1;
    gridBagConstraints.insets = new Insets(3, 3, 0, 0);
    getContentPane().add(jpfInput, gridBagConstraints);
    
    // GridLayout(1, 0) puts the buttons in a single row of equal-sized cells.
    jpButtons.setLayout(new GridLayout(1, 0));
    
    jbOk.setText("Ok");
    jbOk.setMaximumSize(new Dimension(67, 25));
    jbOk.setMinimumSize(new Dimension(67, 25));
    jbOk.setPreferredSize(new Dimension(67, 25));
    jbOk.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });
    
    jpButtons.add(jbOk);
    
    jbCancel.setText("Cancel");
    jbCancel.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jbActionPerformed(evt);
      }
    });
    
    jpButtons.add(jbCancel);
    
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    gridBagConstraints.insets = new Insets(2, 2, 2, 0);
    getContentPane().add(jpButtons, gridBagConstraints);
    
    pack();
  }
  
  /**
   * A source that is neither button leaves returnVal unchanged. Hiding the modal dialog is what
   * lets the show() call in getInput return.
   */
  final void jbActionPerformed(ActionEvent e) {
    if(e.getSource().equals(jbOk)) {
      returnVal = OK_OPTION;
    } else if(e.getSource().equals(jbCancel)) {
      returnVal =  CANCEL_OPTION;
    }
    
    hide();
  }
  
  /**
   * Example: on a 1920x1080 screen a 400x150 dialog is placed at (760, 465). show() blocks until
   * jbActionPerformed hides the dialog, then the recorded choice is returned.
   */
  public int getInput() {
    pack();
    Dimension screenSize = getToolkit().getScreenSize();
    setLocation((int) (0.5*screenSize.width - 0.5*getSize().width),
                (int) (0.5*screenSize.height - 0.5*getSize().height));
    
    show();
    
    return returnVal;
  }
  
  public char[] getPwd() {
    // Returns the current contents of the field, so it is meant to be read after getInput returns.
    return jpfInput.getPassword();
  }
  
  /** Set or change the echo character for the password.  This will let the user 
   *  see what he/she is typing.
   *
   *  @param echo true turns the echo character on.
   */
  public void echoInput(boolean echo) {
    // An echo character of 0 shows each typed character as it is; '*' masks each one.
    if(echo) {
      jpfInput.setEchoChar((char) 0);
    } else {
      jpfInput.setEchoChar('*');
    }
  }
  
  /** The only parent that makes sense, right now, is the "true" JFrame.
   *
   *  @param newParent The "true" JFrame parent.
   */
  public static void setParent(JFrame newParent) {
    // Only dialogs built later with the one-argument constructor pick up this frame.
    parent = newParent;
  }
  
  private JButton jbCancel;
  private JButton jbOk;
  private JLabel jlblIcon;
  private JPanel jpButtons;
  private JPasswordField jpfInput;
  private JTextArea jtaInputBox;
  
}
