/*
 * Shows a dialog that asks for a user name, a host location and an ssh port, and returns the
 * user's OK or cancel choice. getInput fills in and focuses the fields, centers and shows the
 * dialog, and returns the code that jbActionPerformed stored in returnVal when it hid the dialog.
 * getInput may be called more than once on one instance: the first call focuses the user name and
 * later calls focus the location. After getInput returns, the getters read the text fields, with
 * null or -12345 standing for an empty field. Ok, Cancel, Enter, Accept and Escape all end in
 * jbActionPerformed.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.ReSTDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Prompts for the user name, host name and port of a location.
 *
 */

public class LocInputDialog extends ReSTDialog {
    private Object waitForInput = new Object();
    /**
     * Set by getInput to record whether the location field is enabled in the current round.
     */
    private boolean bNewLoc = false;
    /**
     * True until the first getInput call, which focuses the user name field; every later call
     * focuses the location field instead.
     */
    private boolean bFirst = true;
    /**
     * Result returned by getInput; jbActionPerformed writes it before hiding the dialog, and it is
     * not reset between calls.
     */
    private int returnVal = CANCEL_OPTION;
    
    /**
     * Same as the three-argument constructor, with no user name to prefill.
     */
    public LocInputDialog(Application parent, boolean modal) {
        this(parent, modal, null);
    }
    
    public LocInputDialog(Application parent, boolean modal, String uname) {
        // The dialog is owned by the application's wizard frame.
        super(parent.getWizardFrame(), modal);
        initComponents();
        
        // With a null name the user name field keeps the text initComponents gave it.
        if(uname != null)
        	jtfUName.setText(uname);

        // One shared action for all key bindings; Swing passes the bound button as the event
        // source, so jbActionPerformed can tell Ok from Cancel by source.
        Action finished = new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jbActionPerformed(e);
            }
        };
        
        // WHEN_IN_FOCUSED_WINDOW lets Accept and Enter confirm from whichever field has focus, not
        // only when Ok itself is focused.
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "finishedOk");
        jbOk.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "finishedOk");
        // Escape is bound on the Cancel button, so its event source is jbCancel and it yields
        // CANCEL_OPTION.
        jbCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "finishedCancel");
        jbOk.getActionMap().put("finishedOk", finished);
        jbCancel.getActionMap().put("finishedCancel", finished);
        // Makes Enter press Ok through the root pane as well.
        getRootPane().setDefaultButton(jbOk);
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {//GEN-BEGIN:initComponents

    	java.awt.GridBagConstraints gridBagConstraints;


    	jlblIcon = new JLabel();
    	jtfUName = new JTextField();
    	jlblUName = new JLabel();
    	jlblLocation = new JLabel();
    	jtfLocation = new JTextField();
    	jlblPort = new JLabel();
    	jtfPort = new JTextField();
    	jpButtons = new JPanel();
    	jbOk = new JButton();
    	jbCancel = new JButton();

    	// The question icon fills column 0 across four rows. Labels sit right-aligned in column 1,
    	// the fields in column 2 take the spare width, and the button panel sits in column 2 of
    	// row 3.
    	getContentPane().setLayout(new GridBagLayout());

    	// The window close box does nothing, so the dialog can only be dismissed through Ok,
    	// Cancel or their keys, and each of these sets returnVal.
    	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    	setTitle("Create Location(s)");
    	setBackground(new Color(233, 236, 233));
    	// Forces modality whatever the constructor's modal argument, so setVisible(true) in
    	// getInput blocks until the dialog is hidden.
    	setModal(true);
    	setResizable(false);
    	getAccessibleContext().setAccessibleName("Create/Edit Location(s)");
    	jlblIcon.setBackground(new Color(233, 236, 233));
    	jlblIcon.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.gridheight = 4;
    	gridBagConstraints.anchor = GridBagConstraints.NORTH;
    	gridBagConstraints.weightx = 0.1;
    	gridBagConstraints.weighty = 0.1;
    	gridBagConstraints.insets = new Insets(6, 6, 6, 6);
    	getContentPane().add(jlblIcon, gridBagConstraints);

    	jtfUName.setColumns(15);
    	jtfUName.setMinimumSize(new Dimension(150, 22));
    	jtfUName.setPreferredSize(new Dimension(188, 22));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 2;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    	gridBagConstraints.weightx = 1.0;
    	gridBagConstraints.insets = new Insets(1, 0, 1, 1);
    	getContentPane().add(jtfUName, gridBagConstraints);

    	jlblUName.setBackground(new Color(233, 236, 233));
    	jlblUName.setText("Username:");
    	jlblUName.setToolTipText("Username to access the location");
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    	gridBagConstraints.insets = new Insets(1, 1, 1, 0);
    	getContentPane().add(jlblUName, gridBagConstraints);

    	jlblLocation.setBackground(new Color(233, 236, 233));
    	jlblLocation.setText("Location:");
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    	gridBagConstraints.insets = new Insets(0, 1, 1, 2);
    	getContentPane().add(jlblLocation, gridBagConstraints);

    	jtfLocation.setColumns(15);
    	jtfLocation.setToolTipText("<html>Enter a valid location<br>RegEx [#-#] is supported in locations.<br>e.g. foo[0-9].bar.org</html>");
    	jtfLocation.setMinimumSize(new Dimension(150, 22));
    	jtfLocation.setPreferredSize(new Dimension(188, 22));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 2;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    	gridBagConstraints.weightx = 1.0;
    	gridBagConstraints.insets = new Insets(0, 0, 0, 1);
    	getContentPane().add(jtfLocation, gridBagConstraints);

    	jlblPort.setBackground(new Color(233, 236, 233));
    	jlblPort.setText("Port:");
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 1;
    	gridBagConstraints.gridy = 2;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    	gridBagConstraints.insets = new Insets(0, 1, 1, 2);
    	getContentPane().add(jlblPort, gridBagConstraints);
    	jtfPort.setColumns(5);
    	// Port defaults to 22; getInput overwrites it only when a port other than -12345 is
    	// passed.
    	jtfPort.setText("22");
    	jtfPort.setToolTipText("Enter the port for the ssh deamon");
    	jtfPort.setMinimumSize(new Dimension(35, 22));
    	jtfPort.setPreferredSize(new Dimension(68, 22));
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 2;
    	gridBagConstraints.gridy = 2;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    	gridBagConstraints.insets = new Insets(0, 0, 1, 0);
    	getContentPane().add(jtfPort, gridBagConstraints);

    	jpButtons.setLayout(new GridBagLayout());
    	jpButtons.setOpaque(false);
    	jbOk.setText("Ok");
    	jbOk.setMaximumSize(new Dimension(75, 25));
    	jbOk.setMinimumSize(new Dimension(75, 25));
    	jbOk.setOpaque(false);
    	// Clicking Ok does not first run the focused field's input verifier.
    	jbOk.setVerifyInputWhenFocusTarget(false);
    	jbOk.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    		    jbActionPerformed(evt);
    		}
    	});

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 0;
    	gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    	jpButtons.add(jbOk, gridBagConstraints);

    	jbCancel.setText("Cancel");
    	jbCancel.setOpaque(false);
    	jbCancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			jbActionPerformed(evt);
    		}
    	});

    	// No gridx is set, so GridBagConstraints.RELATIVE places Cancel to the right of Ok in the
    	// panel's row 0.
    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
    	jpButtons.add(jbCancel, gridBagConstraints);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 2;
    	gridBagConstraints.gridy = 3;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    	gridBagConstraints.weightx = 1.0;
    	gridBagConstraints.weighty = 1.0;

    	getContentPane().add(jpButtons, gridBagConstraints);

    	pack();
    }
    
    /**
     * Records which button ended the dialog and hides it; an event from any other source hides the
     * dialog but keeps the previous returnVal. Hiding the modal dialog is what lets the blocked
     * setVisible(true) in getInput return.
     */
    @SuppressWarnings("unused")
	final void jbActionPerformed(java.awt.event.ActionEvent evt) {
    	if(evt.getSource().equals(jbOk))
    		returnVal = OK_OPTION;
    	else if(evt.getSource().equals(jbCancel))
    		returnVal = CANCEL_OPTION;
    	
    	setVisible(false);
    }
    
    private void finishUp(int status) {
    	returnVal = status;
	    setVisible(false);
    }
    
    /**
     * Asks for a new location and leaves the fields as they are.
     */
    public int getInput() {
        return getInput(true);
    }
    
    public int getInput(boolean bIsNewLoc) {
    	// -12345 is the marker for no port, so the port field keeps its current text.
    	return getInput(bIsNewLoc, null, -12345);
    }
    
    public int getInput(boolean bIsNewLoc, String uname, int port) {
    	return getInput(bIsNewLoc, uname, null, port);
    }
    
    /**
     * Prepares the fields, shows the dialog and blocks until Ok or Cancel hides it, then returns
     * the stored code. A null uname or hostname and a port of -12345 leave those fields unchanged,
     * so text from an earlier round survives.
     */
    public int getInput(boolean bIsNewLoc, String uname, String hostname, int port) {
    	
        bNewLoc = bIsNewLoc;

        // For an existing location the host is greyed out, leaving user name and port to edit.
        jtfLocation.setEnabled(bNewLoc);
        jlblLocation.setEnabled(bNewLoc);
        
        if(uname != null)
        	jtfUName.setText(uname);
        
        if(hostname != null)
        	jtfLocation.setText(hostname);
        
        if(port != -12345)
        	jtfPort.setText(String.valueOf(port));
        
        // Preselecting the whole text lets typing replace it at once.
        if(bFirst) {
        	jtfUName.setSelectionStart(0);
        	jtfUName.setSelectionEnd(jtfUName.getText().length());
        	jtfUName.requestFocusInWindow();
        	bFirst = false;
       }
        else {
	        jtfLocation.setSelectionStart(0);
	        jtfLocation.setSelectionEnd(jtfLocation.getText().length());
	        jtfLocation.requestFocusInWindow();
        }

        pack();
        Dimension dim = getToolkit().getScreenSize();
        // Centers on the screen: for a 1920x1080 screen and a 300x150 dialog the corner lands at
        // (960-150, 540-75) = (810, 465).
        setLocation(new Double(dim.width * 0.5 - 0.5 * getSize().width).intValue(), new Double(dim.height * 0.5 - 0.5 * getSize().height).intValue()); // Center this dialog
        setVisible(true);

        // Reached only after the dialog has been hidden, so returnVal holds the choice made in
        // this round.
        return returnVal;
    }
    
    /**
     * Builds user@host:port and drops the @ when the user name is empty: bob, foo[0-9].bar.org and
     * 22 give bob@foo[0-9].bar.org:22, while an empty name gives foo[0-9].bar.org:22. Returns null
     * when no location was entered, whatever the other fields hold.
     */
    public String getLocationInfo() {
        if( (jtfLocation.getText() == null || jtfLocation.getText().equalsIgnoreCase(""))) {
            return null;
        } else {
        	return new StringBuffer().append(jtfUName.getText()).append((jtfUName.getText().equalsIgnoreCase("")) ? "" : "@").append(jtfLocation.getText()).append(":").append(jtfPort.getText()).toString();
        }
    }
    
    /**
     * Returns the raw location text, which may still hold a [#-#] range, or null when the field is
     * empty.
     */
    public String getHostName() {
        if( (jtfLocation.getText() == null || jtfLocation.getText().equalsIgnoreCase("")))
            return null;
        else
            return jtfLocation.getText();
    }
    
    /**
     * Returns null rather than an empty string when no user name was entered.
     */
    public String getUserName() {
        if( (jtfUName.getText() == null || jtfUName.getText().equalsIgnoreCase("")))
            return null;
        else 
            return jtfUName.getText();
    }
    
    /**
     * Returns -12345 for an empty field, the same marker getInput accepts as no port. Any other
     * text is parsed as a decimal number, so text such as 22a throws NumberFormatException.
     */
    public int getPort() {
        if( (jtfPort.getText() == null || jtfPort.getText().equalsIgnoreCase("")))
            return -12345;
        else 
            return Integer.parseInt(jtfPort.getText());
    }
    
    /**
     * The parameter shadows the field of the same name, hence the explicit this.
     */
    public void setUserName(String jtfUName) {
        this.jtfUName.setText(jtfUName);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jbCancel;
    private JButton jbOk;
    private JLabel jlblIcon;
    private JLabel jlblLocation;
    private JLabel jlblPort;
    private JLabel jlblUName;
    private JPanel jpButtons;
    private JTextField jtfLocation;
    private JTextField jtfPort;
    private JTextField jtfUName;
    // End of variables declaration//GEN-END:variables
    
}
