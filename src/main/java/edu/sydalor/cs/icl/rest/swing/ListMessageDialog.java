package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A class that pops up a dialog with a list of entries (JList) and tooltip text
 * (JtextArea) that can be triggered later. A button that allows the list
 * entries to be accepted or rejected.
 */
public class ListMessageDialog extends ReSTDialog {

	// Set while an entry is being removed, so the selection change doesn't
	// reset the info text.
	boolean accepting = false;
	boolean selecting = false;

	/**
	 * The list of requests for information.
	 */
	private DefaultListModel dlm = new DefaultListModel();

	/**
	 * The number of requests waiting for an Accept or Reject answer.
	 */
	private volatile int inputs = 0;

	/**
	 * The JScrollPane that houses the info text area.
	 */
	private JScrollPane jScrollPane1;

	/**
	 * The button that the user interacts with to accept a request for
	 * information.
	 */
	private JButton jbtnAccept;

	/**
	 * The button that the user interacts with to reject a request for
	 * information.
	 */
	private JButton jbtnReject;

	/**
	 * A label holding the instruction text.
	 */
	private JLabel jlblMsg;

	/**
	 * The label that holds the question icon.
	 */
	private JLabel jlblPic;

	/**
	 * The JList that houses the entries, holds onto the tooltip text.
	 */
	private JList jlstRequests;

	/**
	 * The JtextArea (scrollable) that houses the combined tooltip text for the
	 * listed entries.
	 */
	private JTextArea jtaInfo;

	/**
	 * Creates new form ListMessageDialog
	 */
	public ListMessageDialog(final Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		jlstRequests.setCellRenderer(new ListRenderer());
		// Enter triggers Accept, which also acts as the Ok button in message mode.
		getRootPane().setDefaultButton(jbtnAccept);
	}

	/**
	 * Adds an entry with the given Message and tooltip, shows the dialog and
	 * waits for an answer. Returns true if the accept button is hit, false
	 * for reject.
	 * 
	 * @param Message
	 * @param Tooltiptext
	 * @return
	 */
	public boolean getInput(String Message, String Tooltiptext) {
		// Must be called off the event dispatch thread: it blocks in wait() until a button is
		// pressed, and invokeAndWait throws an Error when called on that thread.
		final ListItem le;
		synchronized (dlm) {
			// An equal pending entry is reused, so callers with the same message share one item
			// and all get the same answer.
			le = pending(new ListItem(Message, Tooltiptext));
			// Counted before the item is shown, so a concurrent displayMessage sees a pending
			// request and keeps the Reject button.
			inputs++;

			// If you haven't been added yet (list-wide), add yourself
			if (!dlm.contains(le)) {
				try {
					// The contains check and this add both happen while dlm is held, so a second
					// caller cannot list the same item twice.
					SwingUtilities.invokeAndWait(new Runnable() {

						public void run() {
							dlm.addElement(le);
						}
					});
				} catch (Exception e) {
				}
			}

		}

		// Make the dialog visible if it isn't yet
		final ListMessageDialog lmd = this;
		if (!isVisible())
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					lmd.setVisible(true);

				}
			});

		// Show both the Accept and Reject buttons.
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Restores Accept/Reject only if an earlier message switched the dialog to Ok
				// mode.
				if (!jbtnReject.isVisible()) {
					jbtnAccept.setText("Accept");
					jbtnReject.setVisible(true);
				}
			}
		});

		// Waiting...
		synchronized (le) {
			try {
				// Woken by jbtnActionPerformed, which sets the answer before calling notifyAll.
				le.wait();
			} catch (Exception e) {
			}
		}

		synchronized (dlm) {
			// Dropped before removal, so later messages may switch the dialog to Ok mode again.
			inputs--;
			// finished, so remove yourself
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						// When callers share one item, the second removal finds nothing and
						// changes nothing.
						dlm.removeElement(le);
					}
				});
			} catch (Exception e) {
			}

			// If nothing is pending any more, hide the dialog.
			if (dlm.size() == 0) {
				if (this.isVisible())
					this.setVisible(false);
			}
		}

		return le.isAnswer();

	}

	/**
	 * Pops up a message with only an Ok button and waits until it is
	 * acknowledged.
	 * 
	 * @param Message
	 * @param Tooltiptext
	 */
	public void displayMessage(String Message, String Tooltiptext) {
		// Same threading rule as getInput: the caller blocks until a button is pressed for this
		// item.
		final ListItem le;
		synchronized (dlm) {
			le = pending(new ListItem(Message, Tooltiptext));

			// If you haven't been added yet (list-wide), add yourself
			if (!dlm.contains(le)) {
				try {
					SwingUtilities.invokeAndWait(new Runnable() {

						public void run() {
							dlm.addElement(le);
						}
					});
				} catch (Exception e) {
				}
			}

		}
		final ListMessageDialog lmd = this;
		if (!isVisible())
			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					try {
						lmd.setVisible(true);
					} catch (Exception e) {
					}

				}
			});

		
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// a pending request still needs Accept and Reject
				if (jbtnReject.isVisible() && inputs == 0) {
					// "Ok" mode is used only when no getInput caller is waiting.
					jbtnAccept.setText("Ok");
					jbtnReject.setVisible(false);
				}

				jtaInfo
						.setText("Click on an item(s) to modify and mouseover for more information.");
			}
		});

		// Waiting...
		synchronized (le) {
			try {
				le.wait();
			} catch (Exception e) {
			}
		}
		synchronized (dlm) {
			accepting = true;
			try {
				SwingUtilities.invokeAndWait(new Runnable() {

					public void run() {
						dlm.removeElement(le);
					}
				});
			} catch (Exception e) {
			}

			accepting = false;
			// If nothing is pending any more, hide the dialog.
			if (dlm.size() == 0) {
				if (this.isVisible())
					this.setVisible(false);
			}
		}
	}

	/**
	 * Returns the entry already pending for the same message, so that a second
	 * caller waits on it, or the given entry if none is.
	 */
	private ListItem pending(ListItem li) {
		// Depends on ListItem equality; when no equal item is listed, the given one is returned
		// and the caller adds it.
		int idx = dlm.indexOf(li);
		return (idx < 0) ? li : (ListItem) dlm.get(idx);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		jlblMsg = new JLabel();
		jlblPic = new JLabel();
		JScrollPane jspRequestsLst = new JScrollPane();
		jlstRequests = new JList(dlm);
		JPanel jbtnPnl = new JPanel();
		jScrollPane1 = new JScrollPane();
		jtaInfo = new JTextArea();
		jbtnAccept = new JButton();
		jbtnReject = new JButton();

		jlblMsg.setHorizontalAlignment(SwingConstants.TRAILING);
		jlblMsg
				.setText("Click on an item(s) to modify and mouseover for more information.");

		getContentPane().setLayout(new GridBagLayout());

		// Closing the window does nothing, so waiting callers are released only by the buttons.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		jlblPic.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(2, 2, 0, 0);
		getContentPane().add(jlblPic, gridBagConstraints);

		jlstRequests.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent evt) {
				jlstValueChanged(evt);
			}
		});

		jspRequestsLst.setViewportView(jlstRequests);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(2, 0, 0, 2);
		getContentPane().add(jspRequestsLst, gridBagConstraints);

		jbtnPnl.setLayout(new GridBagLayout());

		jbtnPnl.setOpaque(false);
		jtaInfo.setLineWrap(true);
		jtaInfo.setRows(1);
		jtaInfo.setTabSize(4);
		jtaInfo
				.setText("Click on an item(s) to modify and mouseover for more information.");
		jtaInfo.setWrapStyleWord(true);
		jScrollPane1.setViewportView(jtaInfo);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		jbtnPnl.add(jScrollPane1, gridBagConstraints);

		jbtnAccept.setText("Accept");
		jbtnAccept.setMargin(new Insets(2, 7, 2, 7));
		jbtnAccept.setOpaque(false);
		jbtnAccept.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jbtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		jbtnPnl.add(jbtnAccept, gridBagConstraints);

		jbtnReject.setText("Reject");
		jbtnReject.setMargin(new Insets(2, 7, 2, 7));
		jbtnReject.setOpaque(false);
		jbtnReject.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				jbtnActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		jbtnPnl.add(jbtnReject, gridBagConstraints);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 2, 2, 2);
		getContentPane().add(jbtnPnl, gridBagConstraints);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers a 400x300 window; on a 1920x1080 screen its corner is at (760, 390).
		setBounds((screenSize.width - 400) / 2, (screenSize.height - 300) / 2,
				400, 300);
	}

	/**
	 * Method to capture changes in the selected item(s) of the JList.
	 * 
	 * @param evt
	 *            - the ListSelectionEvent that triggered this action.
	 */
	private void jlstValueChanged(ListSelectionEvent evt) {
		// choose an item, run this. Compile a list of the items in the Textarea
		// for review.
		Object[] obs = jlstRequests.getSelectedValues();
		if (obs == null) {
			return; // This should never happen, but just in case.
		}
		if (accepting) {
			return; // An entry is being removed; keep the current text.
		}
		// An empty selection restores the hint text and disables both buttons.
		int l = obs.length;
		if (l > 0) {
			jtaInfo.setText("");
		} else {
			jtaInfo
					.setText("Click on an item(s) to modify and mouseover for more information.");

		}
		for (int i = 0; i < obs.length; i++) {
			ListItem itm = (ListItem) obs[i];
			jtaInfo
					.append(itm.getMessage()
							+ System.getProperty("line.separator"));
			// Drops the first 17 and last 22 characters of the tooltip, so every tooltip must be
			// at least 39 characters long or substring throws.
			jtaInfo.append((itm.getTooltip().substring(17, itm.getTooltip()
					.length()
					- 22))
					+ System.getProperty("line.separator"));
		}
		// Scrolls the text back to the first entry.
		jtaInfo.setCaretPosition(0);

		jbtnAccept.setEnabled(l > 0);
		jbtnReject.setEnabled(l > 0);



	}

	/**
	 * Handles the buttons: sets the answer on every selected entry and wakes
	 * up the threads waiting on them.
	 * 
	 * @param evt
	 *            - the ActionEvent that triggered this action.
	 */
	private void jbtnActionPerformed(ActionEvent evt) {
		// Any source other than Reject counts as accept, including the same button while it reads
		// Ok.
		boolean b = evt.getSource() != jbtnReject;
		Object[] obj = jlstRequests.getSelectedValues();
		// Every selected item gets the same answer; an empty selection wakes nobody.
		for (int i = 0; i < obj.length; i++) {
			ListItem li = (ListItem) obj[i];
			// The answer is set before the waiting thread is woken.
			li.setAnswer(b); // yes or no
			synchronized (li) {
				li.notifyAll();
			}
		}
	}

}
