/*
 * Builds the last installer page: an "Installation Completed" heading plus a recurring-schedule
 * section with Everyday and per-day check boxes, hour and minute spinners, and a how-to text area.
 * Components are built lazily in finishSetup, and only once and only when the parent frame is not
 * headless. Every check box feeds one handler, jckbStateChanged, which keeps the Everyday box
 * consistent with the seven day boxes. It uses the checkboxModing flag to ignore the events that
 * its own setSelected calls trigger. The page supplies no info: getInfo returns null and
 * updateInfo does nothing.
 */
package edu.sydalor.cs.icl.rest.installer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Final extends InstallerPanel {

    /**
     * The seven day boxes, Monday through Sunday. finishSetup fills this after initComponents
     * creates the boxes, and jckbStateChanged loops over it, so it has to be filled before any box
     * event arrives.
     */
    private JCheckBox[] jckBx = new JCheckBox[7];
    /**
     * True only while jckbStateChanged is changing selections itself; events raised during that
     * time are dropped.
     */
    private boolean checkboxModing = false;
    private JCheckBox jckbAll;
    private JCheckBox jckbFri;
    private JCheckBox jckbMon;
    private JCheckBox jckbRecurring;
    private JCheckBox jckbSat;
    private JCheckBox jckbSun;
    private JCheckBox jckbThurs;
    private JCheckBox jckbTues;
    private JCheckBox jckbWed;
    private JLabel jlblCommand;
    private JLabel jlblDayofWeek;
    private JLabel jlblHour;
    private JLabel jlblMain;
    private JLabel jlblMinute;
    private JPanel jpBody;
    private JPanel jpnlDays;
    private JPanel jpnlRecurring;
    private JSpinner jspHour;
    private JScrollPane jspHowto;
    private JSpinner jspMinute;
    private JTextArea jtaHowto;
    // End of variables declaration
    
    public Final(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {
        // Components are not created here; that waits for finishSetup.
        super(elResource, elPanel, parentFrame, "Final");
    }

    public boolean finishSetup() {
        // setupFinished and isHeadless come from outside this class. The UI is built only on the
        // first call with a display available; later or headless calls go straight to the
        // superclass.
        if ( !setupFinished && !parentFrame.isHeadless() ) {
            initComponents();
            // These are not listed in the auto-generated section, so they are
            // handled manually
            jckBx[0] = jckbMon;
            jckBx[1] = jckbTues;
            jckBx[2] = jckbWed;
            jckBx[3] = jckbThurs;
            jckBx[4] = jckbFri;
            jckBx[5] = jckbSat;
            jckBx[6] = jckbSun;
            // Together with the non-opaque scroll pane and text area, this lets the panel
            // background show through the how-to area.
            jspHowto.getViewport().setOpaque(false);
            GridBagConstraints gridBagConstraints = new GridBagConstraints();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 3;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.insets = new Insets(0,2,0,2);
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            // Whatever getTransBg returns is placed in row 3, the same row as the how-to scroll
            // pane, with the same fill, weights and insets.
            jpnlRecurring.add(getTransBg(), gridBagConstraints);
            // Show the scheduling options only while recurring is selected
            jpnlRecurring.setVisible(jckbRecurring.isSelected());
        }
        return super.finishSetup();
    }

    public void panelSetup() {
    }

    /**
     * Creates every component and lays out the two nested grids. The outer panel holds only
     * jpBody; jpnlRecurring and jckbRecurring are not added here.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jckbRecurring = new JCheckBox();
        jpnlRecurring = new JPanel();
        jpnlDays = new JPanel();
        jckbAll = new JCheckBox();
        jckbMon = new JCheckBox();
        jckbTues = new JCheckBox();
        jckbWed = new JCheckBox();
        jckbThurs = new JCheckBox();
        jckbFri = new JCheckBox();
        jckbSat = new JCheckBox();
        jckbSun = new JCheckBox();
        jlblDayofWeek = new JLabel();
        // Hour ranges 0 to 23 in steps of 1. Minute ranges 0 to 59 in steps of 5, so the arrows
        // move 0, 5, …, 55.
        jspHour = new JSpinner(new SpinnerNumberModel(0,0,23,1));
        jlblHour = new JLabel();
        jspMinute = new JSpinner(new SpinnerNumberModel(0,0,59,5));
        jlblMinute = new JLabel();
        jlblCommand = new JLabel();
        jspHowto = new JScrollPane();
        jtaHowto = new JTextArea();
        jpBody = new JPanel();
        jlblMain = new JLabel();

        jckbRecurring.setText("Schedule this installation as a recurring event");
        // Disabled, so the user cannot select it. Since jpnlRecurring's visibility follows this
        // box, which starts unselected, the schedule section stays hidden.
        jckbRecurring.setEnabled(false);
        jckbRecurring.setOpaque(false);
        jckbRecurring.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        jpnlRecurring.setLayout(new GridBagLayout());

        jpnlRecurring.setOpaque(false);
        jpnlRecurring.setPreferredSize(new Dimension(302, 122));

        jpnlDays.setLayout(new GridBagLayout());

        jpnlDays.setOpaque(false);
        jckbAll.setText("Everyday");
        jckbAll.setOpaque(false);
        jckbAll.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        // Layout of jpnlDays. Row 1 holds Everyday in column 0, Mon to Thu in columns 1 to 4, then
        // the hour spinner, its label, the minute spinner and its label in columns 5 to 8. Row 2
        // holds Fri, Sat and Sun in columns 1 to 3.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jpnlDays.add(jckbAll, gridBagConstraints);

        jckbMon.setText("M");
        jckbMon.setToolTipText("Monday");
        jckbMon.setOpaque(false);
        jckbMon.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        jpnlDays.add(jckbMon, gridBagConstraints);

        jckbTues.setText("T");
        jckbTues.setToolTipText("Tuesday");
        jckbTues.setOpaque(false);
        jckbTues.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        jpnlDays.add(jckbTues, gridBagConstraints);

        jckbWed.setText("W");
        jckbWed.setToolTipText("Wednesday");
        jckbWed.setOpaque(false);
        jckbWed.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        jpnlDays.add(jckbWed, gridBagConstraints);

        // Thursday is labelled "R" to tell it apart from Tuesday's "T". Saturday and Sunday are
        // both "S" and differ only by tooltip.
        jckbThurs.setText("R");
        jckbThurs.setToolTipText("Thursday");
        jckbThurs.setOpaque(false);
        jckbThurs.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 1;
        jpnlDays.add(jckbThurs, gridBagConstraints);

        jckbFri.setText("F");
        jckbFri.setToolTipText("Friday");
        jckbFri.setOpaque(false);
        jckbFri.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        jpnlDays.add(jckbFri, gridBagConstraints);

        jckbSat.setText("S");
        jckbSat.setToolTipText("Saturday");
        jckbSat.setOpaque(false);
        jckbSat.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        jpnlDays.add(jckbSat, gridBagConstraints);

        jckbSun.setText("S");
        jckbSun.setToolTipText("Sunday");
        jckbSun.setOpaque(false);
        jckbSun.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                jckbStateChanged(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        jpnlDays.add(jckbSun, gridBagConstraints);

        jlblDayofWeek.setText("Day(s) and time to schedule the install");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // No gridx or gridy is set, so the heading takes GridBagConstraints' relative default
        // position and spans five columns.
        jpnlDays.add(jlblDayofWeek, gridBagConstraints);

        jspHour.setToolTipText("Hour of the day to schedule the installation");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(2,2,2,1);
        jpnlDays.add(jspHour, gridBagConstraints);

        jlblHour.setText("Hour");
        jlblHour.setToolTipText("Hour of the day to re-run the install");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0,1,0,2);
        jpnlDays.add(jlblHour, gridBagConstraints);

        jspMinute.setToolTipText("Minute within the hour selected to schedule the installation");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 7;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2,2,2,2);
        jpnlDays.add(jspMinute, gridBagConstraints);

        jlblMinute.setText("Minutes");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0,1,0,1);
        jpnlDays.add(jlblMinute, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(2,0,2,0);
        // Rows in jpnlRecurring: days grid in row 0, "How-to" label in row 2, scroll pane in row
        // 3. Row 1 is empty.
        jpnlRecurring.add(jpnlDays, gridBagConstraints);

        jlblCommand.setText("How-to");
        jlblCommand.setToolTipText(" command used to schedule the recurring events.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0,2,0,0);
        jpnlRecurring.add(jlblCommand, gridBagConstraints);

        jspHowto.setOpaque(false);
        jtaHowto.setLineWrap(true);
        jtaHowto.setWrapStyleWord(true);
        jtaHowto.setOpaque(false);
        jspHowto.setViewportView(jtaHowto);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0,2,0,2);
        jpnlRecurring.add(jspHowto, gridBagConstraints);

        // The panel uses BorderLayout with jpBody in the centre. The heading sits in jpBody's row
        // 1 with a small vertical weight.
        setLayout(new BorderLayout());

        setBackground(new Color(233, 236, 233));
        setMinimumSize(new Dimension(423, 340));
        setOpaque(false);
        setPreferredSize(new Dimension(423, 340));
        jpBody.setLayout(new GridBagLayout());

        jpBody.setOpaque(false);
        jlblMain.setBackground(new Color(233, 236, 233));
        jlblMain.setFont(new Font("Dialog", Font.BOLD, 24));
        jlblMain.setHorizontalAlignment(SwingConstants.CENTER);
        jlblMain.setText("Installation Completed");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.weighty = 0.1;
        gridBagConstraints.insets = new Insets(1,0,1,0);
        jpBody.add(jlblMain, gridBagConstraints);

        add(jpBody, BorderLayout.CENTER);

    }//GEN-END:initComponents

    /**
     * Shared by every check box. A ChangeListener fires on any button-model change (rollover,
     * press or selection), so this can run several times per click. Each run recomputes from the
     * current selections, so repeats give the same result. Recurring toggles the schedule section.
     * Everyday copies its state to all seven days. A day box sets Everyday to the AND of all
     * seven.
     */
    private void jckbStateChanged(ChangeEvent evt) {
        if ( !checkboxModing ) {
            checkboxModing = true;
            // Example: Mon to Sat are checked and the user checks Sun. All seven are then
            // selected, so Everyday is set to selected. The event this fires is dropped because
            // checkboxModing is true, so the days are not rewritten in a loop.
            if ( evt.getSource().equals(jckbRecurring) ) {
                jpnlRecurring.setVisible(jckbRecurring.isSelected());
            } else if ( evt.getSource().equals(jckbAll) ) {
                // event is coming from jckbAll
                for ( int i = 0; i < jckBx.length; i++ )
                    jckBx[i].setSelected(jckbAll.isSelected());
            } else {
                // event is coming from one of the other check boxes
                boolean b = true;
                // doIt confirms the source is one of the seven day boxes before Everyday is
                // touched.
                boolean doIt = false;
                for ( int i = 0; i < jckBx.length; i++ ) {
                    b = b && jckBx[i].isSelected();
                    if ( evt.getSource().equals(jckBx[i]) )
                        doIt = true;
                }
                if ( doIt )
                    jckbAll.setSelected(b);
            }
            // Cleared only after all setSelected calls finish, so their nested events are dropped.
            checkboxModing = false;
        }
    }

    /**
     * This page contributes no data, so it returns null.
     */
    public Object getInfo() {
        return null;
    }

    /**
     * Intentionally does nothing, because there is no state to refresh.
     */
    public void updateInfo() {
    }

}
