/*
 * Shows a dialog listing the given package actions and lets the user pick one or more to add. Add,
 * Enter, Accept or a double-click on a selected row records OK_OPTION and captures the current
 * selection, while Cancel or Escape records CANCEL_OPTION; each of these then hides the dialog.
 * getInput sizes, centres and shows the dialog, then returns the recorded choice, and getActions
 * afterwards hands out copies of the captured selection.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.swing.LocCellRenderer;
import edu.sydalor.cs.icl.rest.swing.LocListModel;
import edu.sydalor.cs.icl.rest.swing.ReSTDialog;
import edu.sydalor.cs.icl.rest.util.PackageAction;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;

public class AddActionDialog extends ReSTDialog {

	/**
	 * Only the button, key and double-click handlers set this, so closing the window by its frame
	 * leaves it at its starting value of 0.
	 */
	private int returnVal = 0;
	private LocListModel lgActions = new LocListModel();
	/**
	 * Holds the selection captured when the user confirms; it stays null otherwise, which
	 * getActions turns into an empty array.
	 */
	private Object[] actions;

	public AddActionDialog(Application parent, PackageAction[] actions, boolean modal) {
		super(parent.getWizardFrame(), modal);
		if (actions != null) {
			for (int i=0; i<actions.length; i++) {
				lgActions.addElement(actions[i]);
			}
		}
		initComponents();
		// Key bindings fire with the button as the event source, so the event is rebuilt with that
		// button's action command, which defaults to its text "Add" or "Cancel", letting
		// jbtnActionPerformed tell the two apart.
		Action finished = new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				jbtnActionPerformed(new ActionEvent(e.getSource(), e.getID(),
					((JButton) e.getSource()).getActionCommand()));
			}
		};
		// WHEN_IN_FOCUSED_WINDOW makes Enter and Accept work while focus is in the list, not only
		// when the button has focus.
		jbtnAdd.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ACCEPT, 0),
			"Add");
		jbtnAdd.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
			"Add");
		jbtnCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
			KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			"Cancel");
		jbtnAdd.getActionMap().put("Add", finished);
		jbtnCancel.getActionMap().put("Cancel", finished);
		jlstActions.requestFocusInWindow();
		getRootPane().setDefaultButton(jbtnAdd);
		// Nothing is selected at the start, so Add stays disabled until jlstValueChanged sees a
		// selection.
		jbtnAdd.setEnabled(false);
	}

    private void initComponents() {
		jspActions = new JScrollPane();
		jlstActions = new JList(lgActions);
		jpnlButtons = new JPanel();
		jbtnAdd = new JButton();
		jbtnCancel = new JButton();

		getContentPane().setLayout(new GridBagLayout());

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		setTitle("Select action(s) to add");
		setName("ActionDIalog");
		jlstActions.setCellRenderer(new LocCellRenderer());
		jlstActions.addListSelectionListener(new javax.swing.event.ListSelectionListener() {
			public void valueChanged(javax.swing.event.ListSelectionEvent evt) {
				jlstValueChanged(evt);
			}
		});

		jlstActions.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
					jlstActionsMouseClicked(evt);
				}
		});

		jspActions.setViewportView(jlstActions);

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		getContentPane().add(jspActions, gridBagConstraints);

		jpnlButtons.setLayout(new GridLayout(1, 2));

		jpnlButtons.setOpaque(false);
		jbtnAdd.setText("Add");
		jbtnAdd.setMaximumSize(new Dimension(67, 25));
		jbtnAdd.setMinimumSize(new Dimension(67, 25));
		jbtnAdd.setOpaque(false);
		jbtnAdd.setPreferredSize(new Dimension(67, 25));
		jbtnAdd.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jbtnActionPerformed(evt);
			}
		});

		jpnlButtons.add(jbtnAdd);

		jbtnCancel.setText("Cancel");
		jbtnCancel.setOpaque(false);
		jbtnCancel.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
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
		// Add is enabled exactly while at least one row is selected, and clearing the selection
		// disables it again.
		jbtnAdd.setEnabled(jlstActions.getSelectedValues().length > 0);
	}
 
	final void jlstActionsMouseClicked(MouseEvent evt) {
		// Only double-clicks count, and only when something is selected, so double-clicking with
		// nothing selected does nothing.
		if (evt.getClickCount() == 2) {
			if (evt.getSource().equals(jlstActions)) {
				if (jlstActions.getSelectedIndices().length > 0) {
					returnVal = OK_OPTION;
					actions = jlstActions.getSelectedValues();
					setVisible(false);
				}
			}
		}
	}

	final void jbtnActionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equals("Add")) {
			returnVal = OK_OPTION;
			actions = jlstActions.getSelectedValues();
		} else if (evt.getActionCommand().equals("Cancel")) {
			returnVal = CANCEL_OPTION;
		}
		// Hiding the dialog in every branch is what lets getInput's setVisible call return; a
		// command other than Add or Cancel hides it with returnVal unchanged.
		setVisible(false);
	}

	public int getInput() {
		pack();
		// The fixed 320x240 replaces the packed size, and the centring below uses it, so on a
		// 1920x1080 screen the dialog is placed at (800, 420).
		setSize(320, 240);
		Dimension dim=this.getToolkit().getScreenSize();
		setLocation((int)(dim.width*.5-.5*this.getSize().width),(int)(dim.height*.5-.5*this.getSize().height));
		// When the dialog is modal, this call blocks until a handler hides it, so returnVal is
		// read only after the user has chosen.
		setVisible(true);
		return returnVal;
	}

	public PackageAction[] getActions() {
		PackageAction[] tmpActions = new PackageAction[actions != null ? actions.length : 0];
		for (int i=0; i<tmpActions.length; i++) {
			try {
				// Each chosen action is cloned, so the caller gets its own objects rather than the
				// list's; if a clone throws, that slot is left null.
				tmpActions[i] = (PackageAction) ((PackageAction)actions[i]).clone();
			} catch (Exception e) {}
		}
		return tmpActions;
	}

    private JButton jbtnAdd;
    private JButton jbtnCancel;
    private JList jlstActions;
    private JPanel jpnlButtons;
    private JScrollPane jspActions;

}
