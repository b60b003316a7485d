package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * The connection error panel: what went wrong, and the sensor, agent and
 * login to try again with.  Without an error it is the connection part of
 * the settings tab.
 */
public class ConnectionFailed extends JPanel {
    private Viewer viewer;
    JTextField sensorHost, sensorPort, agentHost, agentPort, user;
    JPasswordField passwd;

    /**
     * @param elViewer the viewer
     * @param iError what went wrong, as Viewer.connect numbers it; -1 for none
     */
    public ConnectionFailed(Viewer elViewer, int iError) {
        super(new BorderLayout(5, 5));
        this.viewer = elViewer;
        String message = null;
        // Any other code, including -1, shows no message, only the fields.
        switch (iError) {
            case 0:
                message = "The sensor does not know this viewer.";
                break;
            case 1:
                message = "The sensor refused the user name or the password.";
                break;
            case 2:
                message = "The agent gave no server list.";
                break;
            case 4:
                message = "The sensor cannot be reached, or has no servers.";
                break;
            case 9988:
                message = "The connection could not be made.";
                break;
        }
        if (message != null)
            add(new JLabel("<html>" + message + "<br>Try again with these settings?</html>"), BorderLayout.NORTH);

        // Zero rows means as many rows as needed; two columns put each label left of its field, in
        // the order the fields are added.
        JPanel fields = new JPanel(new GridLayout(0, 2, 5, 2));
        this.sensorHost = addField(fields, "Sensor host", new JTextField());
        this.sensorPort = addField(fields, "Sensor port", new JTextField());
        this.agentHost = addField(fields, "Agent host", new JTextField());
        this.agentPort = addField(fields, "Agent port", new JTextField());
        this.user = addField(fields, "User", new JTextField());
        // The cast holds because addField returns the field it was given.
        this.passwd = (JPasswordField) addField(fields, "Password", new JPasswordField());
        add(fields, BorderLayout.CENTER);
        // Runs once all six fields exist, since it fills every one.
        Init();
    }

    static JTextField addField(JPanel panel, String label, JTextField field) {
        panel.add(new JLabel(label));
        panel.add(field);
        return field;
    }

    /**
     * Shows the viewer's settings.
     */
    void Init() {
        this.sensorHost.setText(this.viewer.getHost(Viewer.SENSOR_ID));
        this.sensorPort.setText("" + this.viewer.getPort(Viewer.SENSOR_ID));
        this.agentHost.setText(this.viewer.getHost(Viewer.AGENT_ID));
        this.agentPort.setText("" + this.viewer.getPort(Viewer.AGENT_ID));
        this.user.setText(this.viewer.getUser());
        this.passwd.setText(this.viewer.getPasswd());
    }

    /**
     * Gives the settings shown to the viewer, for its next connection.
     */
    void store() {
        // Both ports are parsed before anything is set, so a port that is not a number leaves all
        // the viewer's settings as they were.
        int iSensorPort = Integer.parseInt(this.sensorPort.getText().trim());
        int iAgentPort = Integer.parseInt(this.agentPort.getText().trim());
        this.viewer.setHost(this.sensorHost.getText().trim(), Viewer.SENSOR_ID);
        this.viewer.setPort(iSensorPort, Viewer.SENSOR_ID);
        this.viewer.setHost(this.agentHost.getText().trim(), Viewer.AGENT_ID);
        this.viewer.setPort(iAgentPort, Viewer.AGENT_ID);
        this.viewer.setUser(this.user.getText().trim());
        // The password, unlike the other fields, is not trimmed, so its spaces are kept.
        this.viewer.setPasswd(new String(this.passwd.getPassword()));
    }

    /**
     * Makes the settings shown the ones the viewer tries next.
     */
    public void apply() {
        try {
            store();
        } catch (NumberFormatException e) {
            // On a bad port the fields go back to the viewer's current settings and setDefaults is
            // not called.
            Init();
            return;
        }
        this.viewer.setDefaults();
    }
}
