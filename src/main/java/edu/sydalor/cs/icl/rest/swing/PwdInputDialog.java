/*
 * Shows a dialog with a question icon, a read-only prompt, a password field and Ok and Cancel
 * buttons, and reports which button closed it. getInput packs and centers the dialog, then blocks
 * in setVisible(true) until jbActionPerformed stores OK_OPTION or CANCEL_OPTION in returnVal and
 * hides the dialog. After that, the caller reads the typed characters with getPwd. Enter and the
 * Accept key are bound through the Ok button's action map and Escape through Cancel's, both to a
 * single closure Action. The owner frame is kept in a static field, set by setParent or the
 * three-argument constructor and used by the one-argument constructor.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class PwdInputDialog extends ReSTDialog {
	private Object waitForInput = new Object();
	private boolean bNewLoc = false;
	private boolean isFirst = true;
	/**
	 * Starts as CANCEL_OPTION, so getInput reports cancel unless the Ok button set it otherwise.
	 */
	private int returnVal = CANCEL_OPTION;
	/**
	 * Shared by all dialogs; the one-argument constructor uses whatever frame was stored last,
	 * which may be null.
	 */
	static JFrame parent = null;
        private javax.swing.JButton jbCancel;
        private javax.swing.JButton jbOk;
        private javax.swing.JLabel jlblIcon;
        private javax.swing.JPanel jpButtons;
        private javax.swing.JPasswordField jpfInput;
        private javax.swing.JTextArea jtaInputBox;
    
	/** Creates new form PwdInputDialog
	 *@param title the text shown above the input field
	 */
	public PwdInputDialog(String title) {
		// The owner comes from the static parent field, and the dialog is modal.
		super(parent, true);
		initComponents();
		jtaInputBox.setText(title);
		Action finished = new PwdInputDialogClosure(this);
		// WHEN_IN_FOCUSED_WINDOW lets these keys work while focus sits in the password field
		// rather than on the buttons.
		jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
		jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
		jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
		jbOk.getActionMap().put("finishedOk", finished);
		jbCancel.getActionMap().put("finishedCancel", finished);
		jpfInput.requestFocusInWindow();
		// Only this constructor also makes Ok the root pane's default button.
		getRootPane().setDefaultButton(jbOk);
	}
	/** Creates new form PwdInputDialog */
	public PwdInputDialog(JFrame parent, String title, boolean modal) {
		super(parent, modal);
		// Also stores the frame for dialogs created later with the one-argument constructor.
		PwdInputDialog.parent = parent;
		initComponents();
		jtaInputBox.setText(title);
		if(parent != null)
			getContentPane().setBackground(parent.getBackground());
		// This constructor installs PwdInputDialogClosure2 for both keys and sets no default
		// button.
		Action finished = new PwdInputDialogClosure2(this);
		jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
		jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
		jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
		jbOk.getActionMap().put("finishedOk", finished);
		jbCancel.getActionMap().put("finishedCancel", finished);
		jpfInput.requestFocusInWindow();
	}    /** This method is called from within the constructor to
	 * initialize the form.
	 */
        private void initComponents() {
                jlblIcon = new javax.swing.JLabel();
                jtaInputBox = new javax.swing.JTextArea();
                jpfInput = new javax.swing.JPasswordField();
                jpButtons = new javax.swing.JPanel();
                jbOk = new javax.swing.JButton();
                jbCancel = new javax.swing.JButton();

                // Grid bag layout: the icon sits in column 0 spanning three rows, and the prompt,
                // password field and button panel are stacked in column 1 at rows 0, 1 and 2.
                getContentPane().setLayout(new java.awt.GridBagLayout());

                // The window's close button does nothing. The dialog stays up until something
                // calls setVisible(false), as jbActionPerformed does.
                setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
                setTitle("Enter the password or passphrase");
                setBackground(new java.awt.Color(233, 236, 233));
                // Runs after the constructors' super call, so the dialog ends up modal even when
                // the three-argument constructor is passed false.
                setModal(true);
                getAccessibleContext().setAccessibleName("Create/Edit Location(s)");
                jlblIcon.setBackground(new java.awt.Color(233, 236, 233));
                jlblIcon.setIcon(javax.swing.UIManager.getIcon("OptionPane.questionIcon"));
                java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 0;
                gridBagConstraints1.gridy = 0;
                gridBagConstraints1.gridheight = 3;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
                gridBagConstraints1.weightx = 0.1;
                gridBagConstraints1.weighty = 0.1;
                gridBagConstraints1.insets = new java.awt.Insets(5, 5, 5, 5);
                getContentPane().add(jlblIcon, gridBagConstraints1);

                jtaInputBox.setBackground(new java.awt.Color(233, 236, 233));
                // The prompt text area is display-only and transparent, so the content pane
                // background shows through.
                jtaInputBox.setEditable(false);
                jtaInputBox.setWrapStyleWord(true);
                jtaInputBox.setOpaque(false);
                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 0;
                gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
                gridBagConstraints1.weightx = 0.1;
                gridBagConstraints1.insets = new java.awt.Insets(0, 3, 3, 0);
                getContentPane().add(jtaInputBox, gridBagConstraints1);

                jpfInput.setColumns(30);
                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 1;
                gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
                gridBagConstraints1.weightx = 0.1;
                gridBagConstraints1.insets = new java.awt.Insets(3, 3, 0, 0);
                getContentPane().add(jpfInput, gridBagConstraints1);

                jpButtons.setLayout(new java.awt.GridLayout(1, 0));
                jpButtons.setOpaque(false);
                jbOk.setText("Ok");
                // Ok is pinned to 67x25 in all three size hints; the one-row GridLayout gives both
                // buttons equal cells.
                jbOk.setMaximumSize(new java.awt.Dimension(67, 25));
                jbOk.setMinimumSize(new java.awt.Dimension(67, 25));
                jbOk.setPreferredSize(new java.awt.Dimension(67, 25));
                jbOk.setOpaque(false);
                jbOk.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                jbActionPerformed(evt);
                        }
                });

                jpButtons.add(jbOk);

                jbCancel.setText("Cancel");
                jbCancel.setOpaque(false);
                jbCancel.addActionListener(new java.awt.event.ActionListener() {
                        public void actionPerformed(java.awt.event.ActionEvent evt) {
                                jbActionPerformed(evt);
                        }
                });

                jpButtons.add(jbCancel);

                gridBagConstraints1 = new java.awt.GridBagConstraints();
                gridBagConstraints1.gridx = 1;
                gridBagConstraints1.gridy = 2;
                gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
                gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 0);
                getContentPane().add(jpButtons, gridBagConstraints1);

                pack();
        }

        /**
         * Both buttons share this handler. The event source decides the result, and hiding the
         * modal dialog lets the blocked setVisible(true) in getInput return.
         */
        final void jbActionPerformed(java.awt.event.ActionEvent evt) {
                if(evt.getSource().equals(jbOk)) {
                        returnVal = OK_OPTION;
                } else if(evt.getSource().equals(jbCancel)) {
                        returnVal = CANCEL_OPTION;
                }
                setVisible(false);
          }


        
	/*
	 * Give the input feedback
	 *@return if the ok button was pressed or not
	 */
	public int getInput() {
		// Packs before measuring so getSize reflects the current prompt text.
		this.pack();
		Dimension dim = getToolkit().getScreenSize();
		// Centers on the screen. For example, a 1920x1080 screen and a 400x150 dialog give (960 -
		// 200, 540 - 75) = (760, 465).
		setLocation((int) (dim.width * 0.5 - 0.5 * getSize().width),
			(int) (dim.height * 0.5 - 0.5 * getSize().height));
		jpfInput.requestFocusInWindow();
		// Blocks here while the dialog is modal, until a button hides it.
		this.setVisible(true);
		
		return returnVal;
	}
	public char[] getPwd() {
		// Returns the field's current characters; read it after getInput has returned.
		return jpfInput.getPassword();
	}
	public void echoInput(boolean echo) {
		// true shows each typed character as '0', false as '*'.
		if(echo)
			jpfInput.setEchoChar('0');
		else
			jpfInput.setEchoChar('*');
	}
	public static void setParent(JFrame parentFrame) {
		// Affects only dialogs created afterwards with the one-argument constructor.
		parent = parentFrame;
	}
    
}
