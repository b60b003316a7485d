/*
 * Counts calls three ways: by client, by problem and by server, plus a total and the time of the
 * latest call. UpdateStat only counts and refleshInfo only shows, so a caller must call
 * refleshInfo to see new counts. For example, two calls from client a for problem p on server s
 * show three rows (Client a 2, Problem p 2, Server s 2) and a total of 2. All counts are guarded
 * by locking the hCounts array.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The statistics tab: how many calls each client made, each problem got and
 * each server ran, and under them the list of events.
 */
public class StatisticsPanel extends JPanel {
    /**
     * Index i of KINDS names the table hCounts[i] and the i-th name passed to UpdateStat.
     */
    private static final String[] KINDS = {"Client", "Problem", "Server"};

    /** Counts by client, by problem and by server. */
    private Hashtable[] hCounts = {new Hashtable(), new Hashtable(), new Hashtable()};
    /**
     * lLastTime holds the time given with the most recently counted call, not the largest time.
     */
    int iTotal = 0;
    long lLastTime = 0;
    DefaultTableModel tableModel = new DefaultTableModel(new Object[] {"", "Name", "Calls"}, 0);
    private JLabel totalLabel = new JLabel();

    public StatisticsPanel(Display d) {
        super(new BorderLayout());
        JTable table = new JTable(this.tableModel);
        // Clicking a header sorts the rows without changing the model's order.
        table.setAutoCreateRowSorter(true);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table),
                new JScrollPane(new JList(d.listdata)));
        split.setResizeWeight(0.5D);
        add(this.totalLabel, BorderLayout.NORTH);
        add(split, BorderLayout.CENTER);
        refleshInfo();
    }

    /**
     * Counts a call.
     *
     * @param clientname who called
     * @param time when
     * @param callname what
     * @param servername where
     */
    public void UpdateStat(String clientname, long time, String callname, String servername) {
        String[] names = {clientname, callname, servername};
        synchronized (this.hCounts) {
            for (int i = 0; i < names.length; i++) {
                // Hashtable takes no null key, so a null name throws here, leaving the kinds
                // before it already counted.
                Integer count = (Integer) this.hCounts[i].get(names[i]);
                this.hCounts[i].put(names[i], Integer.valueOf(count == null ? 1 : count.intValue() + 1));
            }
            this.iTotal++;
            this.lLastTime = time;
        }
    }

    /**
     * Shows the counts.
     */
    public void refleshInfo() {
        // Swing models must be changed on the event thread, so the rebuild is queued there and
        // this may be called from any thread.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (hCounts) {
                    // Every refresh clears and rebuilds all rows from the counts.
                    tableModel.setRowCount(0);
                    for (int i = 0; i < hCounts.length; i++)
                        for (Enumeration e = hCounts[i].keys(); e.hasMoreElements(); ) {
                            Object name = e.nextElement();
                            tableModel.addRow(new Object[] {KINDS[i], name, hCounts[i].get(name)});
                        }
                    // lLastTime is read as milliseconds since the epoch.
                    totalLabel.setText(" Total calls: " + iTotal
                            + (iTotal > 0 ? ", the last at " + new java.util.Date(lLastTime) : ""));
                }
            }
        });
    }

    /**
     * Forgets all the counts.
     */
    public void cleanUp() {
        synchronized (this.hCounts) {
            // lLastTime keeps its old value, but it is not shown while the total is 0.
            for (int i = 0; i < this.hCounts.length; i++) this.hCounts[i].clear();
            this.iTotal = 0;
        }
        refleshInfo();
    }
}
