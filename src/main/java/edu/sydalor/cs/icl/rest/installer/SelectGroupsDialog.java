/*
 * Lets the user pick one or more location groups from a list and reports the choice. getInput puts
 * the non-empty groups it is given into the list model and shows the dialog only when given more
 * than one group; with exactly one it picks that group without asking. Select, a double click,
 * Cancel and Escape store OK_OPTION or CANCEL_OPTION in returnVal and hide the dialog. The Select
 * paths also copy the selection into groups, which getGroups returns as a typed array. addGroup
 * inserts into the same model at its sorted position.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.swing.ReSTDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Used to select one of more filesystem groups a location belongs too.
 *
 */
public class SelectGroupsDialog extends ReSTDialog {
    private Object waitForInput = new Object();
    private boolean bNewLoc = false;
    /**
     * Outcome returned by getInput; events that match neither Select nor Cancel leave it
     * unchanged.
     */
    private int returnVal = 0;
    /**
     * Model behind the list; it keeps its contents across calls, except that getInput with several
     * groups rebuilds it.
     */
    private LocListModel lgGroups = new LocListModel();
    /**
     * Selection saved on Select or a double click, or the single group passed to getInput; read by
     * getGroups.
     */
    private Object[] groups;
    
    /**
     * The given groups are loaded into the model in array order; a null array loads nothing.
     */
    public SelectGroupsDialog(Application parent, InstallerLocationGroup[] groups, boolean modal) {
        super(parent.getWizardFrame(), modal);
        
        if(groups != null)
        	for(int i = 0; i < groups.length; i++)
        		lgGroups.addElement(groups[i]);
        
        initComponents();
        
        Action finished = new AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
                jbtnActionPerformed(e);
            }
        };
       
        jbtnSelect.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0), "Add");
        jbtnSelect.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "Add");
        jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "Cancel");
        jbtnSelect.getActionMap().put("Select", finished);
        jbtnCancel.getActionMap().put("Cancel", finished);
        // Enter presses Select through the root pane while Select is enabled.
        getRootPane().setDefaultButton(jbtnSelect);
        
        // Select stays disabled until jlstValueChanged sees a selection.
        jbtnSelect.setEnabled(false);
        jlstGroups.requestFocusInWindow();
    }

    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
    	java.awt.GridBagConstraints gridBagConstraints;

    	jspGroups = new JScrollPane();
    	// The list views lgGroups directly, so later model changes show without rebuilding the
    	// list.
    	jlstGroups = new JList<Object>(lgGroups);
    	jpnlButtons = new JPanel();
    	jbtnSelect = new JButton();
    	jbtnCancel = new JButton();

    	getContentPane().setLayout(new GridBagLayout());

    	// Closing the window disposes the dialog without touching returnVal, so getInput then
    	// returns whatever value returnVal already held.
    	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    	setTitle("Select group(s) for filesystem group");
    	setName("ActionDIalog"); // NOI18N

    	jlstGroups.getFontMetrics(jlstGroups.getFont());
    	jlstGroups.setCellRenderer(new LocCellRenderer());
    	jlstGroups.addListSelectionListener(new ListSelectionListener() {
    		public void valueChanged(ListSelectionEvent evt) {
    			jlstValueChanged(evt);
    		}
    	});

    	jlstGroups.addMouseListener(new MouseAdapter() {
    		public void mouseClicked(MouseEvent evt) {
    			jlstMouseClicked(evt);
    		}
    	});

    	jspGroups.setViewportView(jlstGroups);

    	gridBagConstraints = new GridBagConstraints();
    	// The scroll pane takes all spare space, and the buttons keep their size at the top right
    	// of the row below.
    	gridBagConstraints.fill = GridBagConstraints.BOTH;
    	gridBagConstraints.weightx = 1.0;
    	gridBagConstraints.weighty = 1.0;
    	getContentPane().add(jspGroups, gridBagConstraints);

    	jpnlButtons.setLayout(new GridLayout(1, 2));

    	jpnlButtons.setOpaque(false);
    	jbtnSelect.setText("Select");
    	jbtnSelect.setMaximumSize(new Dimension(67, 25));
    	jbtnSelect.setMinimumSize(new Dimension(67, 25));
    	jbtnSelect.setOpaque(false);
    	jbtnSelect.setPreferredSize(new Dimension(67, 25));
    	jbtnSelect.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			jbtnActionPerformed(evt);
    		}
    	});

    	jpnlButtons.add(jbtnSelect);

    	jbtnCancel.setText("Cancel");
    	jbtnCancel.setOpaque(false);
    	jbtnCancel.addActionListener(new ActionListener() {
    		public void actionPerformed(ActionEvent evt) {
    			jbtnActionPerformed(evt);
    		}
    	});

    	jpnlButtons.add(jbtnCancel);

    	gridBagConstraints = new GridBagConstraints();
    	gridBagConstraints.gridx = 0;
    	gridBagConstraints.gridy = 1;
    	gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
    	getContentPane().add(jpnlButtons, gridBagConstraints);

    	pack();
    }
    
    private void jlstValueChanged(ListSelectionEvent evt) {	
        // Rechecked on every selection change, so clearing the selection disables Select again.
        jbtnSelect.setEnabled((jlstGroups.getSelectedValues()).length > 0);
    }

    @SuppressWarnings("unused")
	final void jlstMouseClicked(MouseEvent evt) {
    	// A double click with an entry selected works like Select; the click count test keeps
    	// single clicks as plain selection.
    	if (evt.getClickCount() == 2 && evt.getSource().equals(jlstGroups) && jlstGroups.getSelectedIndices().length > 0) {
    	    returnVal = OK_OPTION;
    	    groups = jlstGroups.getSelectedValues();
        	setVisible(false);
        }
    }
    
    /**
     * A button's action command defaults to its text, so Select and Cancel are told apart by
     * label. The source test catches any event from the Cancel button, whatever its command
     * string.
     */
    @SuppressWarnings("unused")
	final void jbtnActionPerformed(java.awt.event.ActionEvent evt) {
        if(evt.getActionCommand().equals("Select")) {
        	returnVal = OK_OPTION;
        	groups = jlstGroups.getSelectedValues();
        } else if(evt.getActionCommand().equals("Cancel") || evt.getSource() == jbtnCancel) {
            returnVal = CANCEL_OPTION;
        }
        
		setVisible(false);
    }
    
    /**
     * ilgs must not be null. With several groups the dialog is shown; with one, that group is
     * chosen at once and no dialog appears; with none the result is CANCEL_OPTION.
     */
    public int getInput(InstallerLocationGroup[] ilgs) {
        if(ilgs.length > 1) {
        	lgGroups.removeAllElements();

	        for(int i = 0; i < ilgs.length; i++) {
	        	InstallerLocationGroup tmpG = ilgs[i];
	        	// Empty groups are left out, so three groups with one of them empty show two
	        	// entries.
	        	if(tmpG.size() > 0)
	                lgGroups.insertElementAt(tmpG, lgGroups.size());
	        }
	
	        pack();
	        // A fixed 320x240 size replaces the packed size before the dialog is centered.
	        setSize(320,240);
	        Dimension dim = getToolkit().getScreenSize();
	        setLocation(new Double(dim.width * 0.5 - 0.5 * getSize().width).intValue(), new Double(dim.height * 0.5 - 0.5 * getSize().height).intValue()); // Center this dialog
			// Blocks only if the dialog was built modal; otherwise returnVal is returned before
			// the user answers.
			setVisible(true);
        } else if(ilgs.length == 1) {
        	returnVal = OK_OPTION;
        	groups = ilgs;
        } else
        	returnVal = CANCEL_OPTION;

        return returnVal;
    }
    
    /**
     * Keeps the model ordered by compareTo. With A and C present, adding B stops at C, whose
     * compareTo(B) is positive, giving A, B, C. A group equal to an existing one goes after it,
     * and one that sorts after all goes to the end.
     */
    public void addGroup(InstallerLocationGroup group) {
    	// Insert before the first group that sorts after the new one
    	for(int i = 0; i < lgGroups.size(); i++) {
    		InstallerLocationGroup tmpGroup = (InstallerLocationGroup)lgGroups.get(i);
    		
    		if(tmpGroup.compareTo(group) > 0) {
    			lgGroups.insertElementAt(group, i);
    			return;
    		}
    	}
    	lgGroups.addElement(group);
    }
    
    public InstallerLocationGroup[] getGroups() {
    	// The array is sized from the stored selection, or has length zero when none was made.
    	InstallerLocationGroup[] tmpGroups = new InstallerLocationGroup[(groups != null) ? groups.length : 0];
    	
    	for(int i = 0; i < tmpGroups.length; i++) {
    		try {
    			// An entry that is not an InstallerLocationGroup leaves null in its slot instead
    			// of throwing.
    			tmpGroups[i] = (InstallerLocationGroup)groups[i];
    		} catch(Exception e) {
    			// Do nothing
    		}
    	}
    	
    	return tmpGroups;
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton jbtnCancel;
    private JButton jbtnSelect;
    private JList jlstGroups;
    private JPanel jpnlButtons;
    private JScrollPane jspGroups;
    // End of variables declaration//GEN-END:variables
    
}
