/*
 * A dialog that collects pending requests and messages in a shared list model and lets the user
 * answer them. Caller threads in getInput and displayMessage add a ListItem, or reuse an equal
 * pending one. They show the dialog and then block on that item's monitor. jbtnActionPerformed, on
 * the event thread, sets the answer on each selected item and notifies it, so the caller removes
 * its item and hides the dialog once the list is empty. Callers must run off the event dispatch
 * thread, because they block in wait() and the handler that wakes them runs there.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.GridBagConstraints;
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
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * ListMessageDialog is a subclass of ReSTDialog.
 * It is a dialog to accept or reject changes made to a ReST document,
 * or to display messages.
 * 
 * @see ReSTDialog
 */
public class ListMessageDialog extends ReSTDialog {

    /**
     * Set only by displayMessage while it removes its item, so that jlstValueChanged ignores the
     * selection change the removal fires.
     */
    boolean accepting = false; //are the dialog buttions currrently accepting
    //the dialog itself can accept requests before presenting
    //the requests themselves
    boolean selecting = false;
    private DefaultListModel dlm = new DefaultListModel(); //the list dialog box
    /**
     * Count of getInput callers still waiting. It is changed under the dlm lock, but
     * displayMessage reads it outside that lock, hence volatile.
     */
    private volatile int inputs = 0; //requests waiting for an Accept or Reject answer
    private JScrollPane jScrollPane1;
    private JButton jbtnAccept; //butons to accept changes
    private JButton jbtnReject; //butons to reject changes
    private JLabel jlblMsg;  //header info
    private JLabel jlblPic;
    private JList jlstRequests; //listing of the modifications being requested
    private JTextArea jtaInfo;  //content area

    /** Creates a new instance of ListMessageDialog */
    public ListMessageDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Items are drawn by ListRenderer rather than by their toString().
        jlstRequests.setCellRenderer(new ListRenderer());
        // Pressing Enter in the dialog triggers Accept.
        this.getRootPane().setDefaultButton(jbtnAccept);
    }

    /**
     * Char Tips are the elements of the list, meaning what changes
     * are being requested.
     * 
     * Message is what gets placed in the content area
     * to prompt the user to take action
     * 
     * @return boolean indicating if the action has been allowed or not.
     */
    public boolean getInput(String Message, String Tooltiptext) {
        // The item this caller waits on; it must be final so the anonymous Runnables can reach it.
        final ListItem le;
        synchronized (dlm) {
            inputs++;
            // If an equal item is already pending, that instance is reused, so both callers wait
            // on the same monitor and get the same answer from one click.
            int idx = dlm.indexOf(new ListItem(Message, Tooltiptext));
            le = (idx < 0) ? new ListItem(Message, Tooltiptext) : (ListItem) dlm.get(idx); //keeps del of the requstes
            // True only for a new item. invokeAndWait puts it into the model on the event thread
            // before the caller waits, and its exceptions are ignored.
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
        // invokeLater avoids blocking here. The caller goes on to wait, and the dialog appears
        // asynchronously.
        if (!isVisible()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    setVisible(true);
                }
            });
        }
        // Restores the two-button mode if displayMessage had switched to the single Ok button.
        if (!jbtnReject.isVisible()) {
            jbtnAccept.setText("Accept");
            jbtnReject.setVisible(true);
        }
        // Blocks until jbtnActionPerformed calls notifyAll on this item.
        synchronized (le) {
            try {
                le.wait();
            } catch (Exception e) {
            }
        }
        // The decrement and removal happen under dlm so that the size check below sees a
        // consistent model. The dialog hides only when no request or message remains.
        synchronized (dlm) {
            inputs--;
            try {
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        dlm.removeElement(le);
                    }
                });
            } catch (Exception e) {
            }
            if (dlm.size() == 0 && isVisible()) {
                setVisible(false);
            }
        }
        // True when the item was answered by any button other than Reject.
        return le.isAnswer();
    }

    /** @see #getInput(String, String) */
    public void displayMessage(String Message, String Tooltiptext) {
        final ListItem le;
        synchronized (dlm) {
            int idx = dlm.indexOf(new ListItem(Message, Tooltiptext));
            // Same reuse rule as getInput: an equal pending message shares one item and one
            // answer.
            le = (idx < 0) ? new ListItem(Message, Tooltiptext) : (ListItem) dlm.get(idx); //keeps del of the requstes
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
        if (!isVisible()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    try {
                        setVisible(true);
                    } catch (Exception e) {
                    }
                }
            });
        }
        // Switches to Ok-only only when no getInput call is waiting. Otherwise pending requests
        // would lose their Reject button.
        if (jbtnReject.isVisible() && inputs == 0) { //a pending request still needs Accept and Reject
            jbtnAccept.setText("Ok");
            jbtnReject.setVisible(false);
        }
        // Resets the info area from any earlier selection text.
        jtaInfo.setText("Click on an item(s) to modify and mouseover for more information.");
        synchronized (le) {
            try {
                le.wait();
            } catch (Exception e) {
            }
        }
        synchronized (dlm) {
            // The removal runs synchronously on the event thread inside invokeAndWait, so the
            // selection event it fires sees accepting as true and leaves the info area alone.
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
            if (dlm.size() == 0 && isVisible()) {
                setVisible(false);
            }
        }
    }

    // Constructs the dialogs look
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
        jlblMsg.setText("Click on an item(s) to modify and mouseover for more information.");
        getContentPane().setLayout(new java.awt.GridBagLayout());
        // 0 is DO_NOTHING_ON_CLOSE. Closing the window cannot release waiting callers, and only
        // the buttons can.
        setDefaultCloseOperation(0);

        jlblPic.setIcon(javax.swing.UIManager.getIcon("OptionPane.questionIcon"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(2, 2, 0, 0);
        getContentPane().add(jlblPic, gridBagConstraints);

        jlstRequests.addListSelectionListener(new ListSelectionListener(){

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
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 2);
        getContentPane().add(jspRequestsLst, gridBagConstraints);

        jbtnPnl.setLayout(new java.awt.GridBagLayout());

        jbtnPnl.setOpaque(false);
        jtaInfo.setLineWrap(true);
        jtaInfo.setRows(2);
        jtaInfo.setTabSize(4);
        jtaInfo.setText("Click on an item(s) to modify and mouseover for more information.");
        jtaInfo.setWrapStyleWord(true);
        jScrollPane1.setViewportView(jtaInfo);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jbtnPnl.add(jScrollPane1, gridBagConstraints);

        jbtnAccept.setText("Accept");
        jbtnAccept.setMargin(new java.awt.Insets(2, 7, 2, 7));
        jbtnAccept.setOpaque(false);
        jbtnAccept.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jbtnPnl.add(jbtnAccept, gridBagConstraints);

        jbtnReject.setText("Reject");
        jbtnReject.setMargin(new java.awt.Insets(2, 7, 2, 7));
        jbtnReject.setOpaque(false);
        jbtnReject.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        jbtnPnl.add(jbtnReject, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        // Spare height is split 1.0 to 0.1, so the request list gets about ten times the growth of
        // the button panel.
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new java.awt.Insets(0, 2, 2, 2);
        getContentPane().add(jbtnPnl, gridBagConstraints);

        java.awt.Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        // Centres a 400x300 dialog. For example, a 1280x1024 screen gives x = (1280-400)/2 = 440
        // and y = (1024-300)/2 = 362.
        setBounds((screenSize.width - 400) / 2, (screenSize.height - 300) / 2, 400, 300);
    }

    private void jlstValueChanged(ListSelectionEvent evt) {
        Object[] obs = jlstRequests.getSelectedValues();
        // Skipped while displayMessage removes an item, so that removal does not rewrite the info
        // text.
        if (obs != null && accepting == false) {
            int l = obs.length;
            if (l > 0) {
                jtaInfo.setText("");
            } else {
                jtaInfo.setText("Click on an item(s) to modify and mouseover for more information.");
            }
            for (int i = 0; i < obs.length; i++) {
                ListItem itm = (ListItem) obs[i];
                // Each selected item adds its message and its tooltip with the first 17 and last
                // 22 characters cut. The tooltip must be at least 39 characters, or substring
                // throws. For example, a 50-character tooltip yields characters 17 to 27.
                jtaInfo.append(itm.getMessage() + System.getProperty("line.separator")
                        + itm.getTooltip().substring(17, itm.getTooltip().length() - 22) + System.getProperty("line.separator"));

            }
            // Scrolls the info area back to its first line after appending.
            jtaInfo.setCaretPosition(0);
            // With nothing selected both buttons are disabled, so Enter or a click cannot answer
            // an empty selection.
            jbtnAccept.setEnabled(l > 0);
            jbtnReject.setEnabled(l > 0);
        }
    }

    private void jbtnActionPerformed(ActionEvent evt) {
        // Every source except Reject counts as acceptance, including the Accept button when it is
        // relabelled Ok.
        boolean b = evt.getSource() != jbtnReject;
        Object[] obj = jlstRequests.getSelectedValues();
        // Each selected item gets the same answer. The answer is set before notifyAll so that
        // woken callers read it. notifyAll wakes every thread sharing a reused item, and it needs
        // the item's monitor held.
        for (int i = 0; i < obj.length; i++) {
            ListItem li = (ListItem) obj[i];
            li.setAnswer(b);
            synchronized (li) {
                li.notifyAll();
            }
        }

    }
}
