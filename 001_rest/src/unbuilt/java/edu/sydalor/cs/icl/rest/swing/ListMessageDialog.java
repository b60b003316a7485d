/*
 * Shows queued messages and yes/no requests from other threads in one list dialog and blocks each
 * caller until the user answers. getInput and displayMessage add a ListItem to the shared model
 * dlm, or reuse an equal one already queued, ask the event thread to show the dialog, then wait on
 * that item's monitor. The Accept/Ok and Reject buttons store the answer on every selected item
 * and notify its waiters. Each woken caller removes its item and, once the list is empty, hides
 * the dialog; callers must not run on the event dispatch thread, which has to stay free to deliver
 * the clicks.
 */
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class ListMessageDialog extends JDialog {
    /**
     * Shared list model; every change to it is made while holding its own lock.
     */
    private DefaultListModel dlm = new DefaultListModel();

    // the number of requests waiting for an Accept or Reject answer
    private volatile int     inputs = 0;

    // Variables declaration - do not modify
    private JButton          jbtnAccept;

    private JButton          jbtnReject;

    private JLabel           jlblMsg;

    private JLabel           jlblPic;

    private JList            jlstRequests;

    // End of variables declaration

    /**
     * @param parent
     * @param modal
     */
    public ListMessageDialog(Frame parent, boolean modal) {
        super(parent, modal);

        initComponents();

        // Installed after initComponents, which creates the list.
        jlstRequests.setCellRenderer(new ListRenderer());
    }

    /**
     * Queues a request and blocks until a button answers it, returning true for Accept and false
     * for Reject. Callers whose item equals one already queued wait on that same item and get the
     * same answer.
     */
    public boolean getInput(String message, String tooltip) {
        ListItem li = new ListItem(message, tooltip);

        // Restores Accept/Reject in case a plain message left only Ok showing.
        if (!jbtnReject.isVisible()) {
            jbtnAccept.setText("Accept");
            jbtnReject.setVisible(true);
        }

        synchronized (dlm) {
            // Counted while pending so displayMessage keeps Reject visible under a waiting
            // request.
            inputs++;
            int idx = dlm.indexOf(li);
            if (idx < 0) {
                dlm.addElement(li);
            } else {
                li = (ListItem) dlm.get(idx);
            }

            if (!isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ListMessageDialog.this.show();
                    }
                });
            }
        }

        // wait releases the item's monitor and returns after jbtnActionPerformed calls notifyAll
        // on it. Any exception from the wait is ignored, and the stored answer is returned as is.
        synchronized (li) {
            try {
                li.wait();
            } catch (Exception e) {
            }
        }

        synchronized (dlm) {
            inputs--;
            dlm.removeElement(li);

            // The last caller to leave hides the dialog, again through invokeLater so Swing is
            // touched on the event thread.
            if ((dlm.size() == 0) && isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ListMessageDialog.this.hide();
                    }
                });
            }
        }

        return li.isAnswer();
    }

    /**
     * @param message
     * @param tooltip
     */
    public void displayMessage(String message, String tooltip) {
        // Queues a message and blocks until the user presses a button with it selected; the answer
        // is not returned.
        ListItem li = new ListItem(message, tooltip);

        // a pending request still needs Accept and Reject
        if (jbtnReject.isVisible() && inputs == 0) {
            jbtnAccept.setText("Ok");
            jbtnReject.setVisible(false);
        }

        synchronized (dlm) {
            int idx = dlm.indexOf(li);
            if (idx < 0) {
                dlm.addElement(li);
            } else {
                li = (ListItem) dlm.get(idx);
            }

            if (!isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ListMessageDialog.this.show();
                    }
                });
            }
        }

        synchronized (li) {
            try {
                li.wait();
            } catch (Exception e) {
            }
        }

        synchronized (dlm) {
            dlm.removeElement(li);

            if ((dlm.size() == 0) && isVisible()) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ListMessageDialog.this.hide();
                    }
                });
            }
        }
    }

    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        jlblPic = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane();
        jlstRequests = new JList(dlm);
        JPanel jPanel1 = new JPanel();
        jlblMsg = new JLabel();
        jbtnAccept = new JButton();
        jbtnReject = new JButton();

        getContentPane().setLayout(new GridBagLayout());

        // Closing the window does nothing, so waiting callers are released only by the buttons.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        jlblPic.setIcon(UIManager.getIcon("OptionPane.questionIcon"));

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        getContentPane().add(jlblPic, gridBagConstraints);

        jScrollPane1.setViewportView(jlstRequests);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 2);
        getContentPane().add(jScrollPane1, gridBagConstraints);

        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(jlblMsg, gridBagConstraints);

        jbtnAccept.setText("Accept");
        jbtnAccept.setMargin(new Insets(2, 7, 2, 7));
        jbtnAccept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jbtnAccept, gridBagConstraints);

        jbtnReject.setText("Reject");
        jbtnReject.setMargin(new Insets(2, 7, 2, 7));
        jbtnReject.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jbtnActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        jPanel1.add(jbtnReject, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 2, 2, 2);
        getContentPane().add(jPanel1, gridBagConstraints);

        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers a 400 by 300 dialog; on a 1920 by 1080 screen its corner lands at (760, 390).
        setBounds((screenSize.width - 400) / 2, (screenSize.height - 300) / 2, 400, 300);
    }

    private void jbtnActionPerformed(ActionEvent evt) {
        // Any source other than Reject, that is Accept or its Ok form, answers true.
        boolean ans = evt.getSource() != jbtnReject;

        // Answers every selected item at once; with nothing selected, a click releases no one.
        Object[] arr = jlstRequests.getSelectedValues();

        for (int i = 0; i < arr.length; ++i) {
            ListItem li = (ListItem) arr[i];

            // The answer is stored before notifyAll so the woken caller reads it.
            li.setAnswer(ans);

            synchronized (li) {
                li.notifyAll();
            }
        }
    }
}
