/*
 * Builds the settings tab and keeps it in step with the viewer. The top holds a ConnectionFailed
 * panel that is reused for the connection fields. Below it are a two-column grid with the frame
 * delay, the full-server workload and two check boxes, and a Connect button. Init copies the
 * viewer's current values into the widgets. actionPerformed writes them back in the same order and
 * then starts a reconnect. The display field is what links Connect to the viewer that receives the
 * values.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The settings tab: the connection, the frame rate, the workload at which a
 * server counts as full, and the display options.  Connect applies them and
 * connects again.
 */
public class SettingsPanel extends JPanel implements ActionListener {
    private Display display;
    ConnectionFailed connection;
    JTextField fps, maxWorkload;
    JCheckBox patched, srvAgtComm;

    public SettingsPanel(Display d) {
        super(new BorderLayout());
        this.display = d;
        this.connection = new ConnectionFailed(d.viewer, -1);
        this.connection.setBorder(BorderFactory.createTitledBorder("Connection"));

        JPanel options = new JPanel(new GridLayout(0, 2, 5, 2));
        options.setBorder(BorderFactory.createTitledBorder("Display"));
        this.fps = ConnectionFailed.addField(options, "Frame delay (ms)", new JTextField());
        this.maxWorkload = ConnectionFailed.addField(options, "Full server workload", new JTextField());
        this.patched = new JCheckBox("Patched mode");
        this.srvAgtComm = new JCheckBox("Show server-agent communication");
        options.add(this.patched);
        options.add(this.srvAgtComm);

        JButton connect = new JButton("Connect");
        connect.addActionListener(this);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(connect);

        JPanel all = new JPanel(new BorderLayout());
        all.add(this.connection, BorderLayout.NORTH);
        all.add(options, BorderLayout.CENTER);
        all.add(buttons, BorderLayout.SOUTH);
        add(all, BorderLayout.NORTH);
        // Init runs last because it writes into every widget built above.
        Init(d);
    }

    /**
     * Shows the viewer's settings.
     */
    public void Init(Display d) {
        // The display is replaced, so a later Connect applies the settings to this display's
        // viewer.
        this.display = d;
        Viewer viewer = d.viewer;
        this.connection.Init();
        this.fps.setText("" + viewer.getFPS());
        this.maxWorkload.setText("" + viewer.getMaxWorkload());
        this.patched.setSelected(viewer.getPatchedMode());
        this.srvAgtComm.setSelected(viewer.getServerAgentComm());
    }

    /**
     * Connect: gives the settings to the viewer and connects again.
     */
    public void actionPerformed(ActionEvent e) {
        final Viewer viewer = this.display.viewer;
        // The connection fields are stored first, then each display value, all before the
        // reconnect thread starts, so reConnect sees every new setting.
        this.connection.store();
        // Text that is not a number makes the parse throw. Nothing after it is applied and no
        // reconnect starts, though the connection fields are already stored.
        viewer.setFPS(Float.parseFloat(this.fps.getText().trim()));
        viewer.setMaxWorkload(Double.parseDouble(this.maxWorkload.getText().trim()));
        viewer.setPatchedMode(this.patched.isSelected());
        viewer.setServerAgentComm(this.srvAgtComm.isSelected());
        // actionPerformed runs on the Swing event thread, so reconnecting on its own thread keeps
        // the window responsive meanwhile.
        Thread t = new Thread(new Runnable() {
            public void run() {
                viewer.reConnect();
            }
        });
        t.setName("SettingsPanel (reconnect)");
        t.start();
    }
}
