/*
 * Runs the monitor Viewer against a local Sensor with two servers and NetSolve version 2.0. For
 * that version the Sensor sends no server lines, so the Viewer fetches them from the agent port. A
 * wrong password brings up the connection-failed dialog, whose field then gets the right one.
 * Afterwards, event lines written into a pipe reach the Viewer through the Sensor and are checked
 * in its list, canvas and statistics.
 */
package edu.sydalor.cs.icl.rest.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.netlib.netsolve.Sensor;
import org.netlib.netsolve.ServerStatus;

class ViewerTest {

    /**
     * Polls every 100 ms, at most 200 times (about 20 seconds). It then runs an empty task through
     * invokeAndWait so that updates already queued on the event dispatch thread finish before the
     * final check. A condition still false at that point fails the test.
     */
    static void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(100);
        SwingUtilities.invokeAndWait(() -> { });
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Binding port 0 lets the system choose an unused port; the socket closes on return, so the
     * port stays free only until something else binds it.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static JOptionPane shownOptionPane() {
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        return null;
    }

    @Test
    void viewerLogsInAndShowsTheServersAndACallOfTheSensor() throws Exception {
        // the viewer keeps its settings in the user's Preferences: here in a directory of the test's own
        System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("monitor-prefs").toString());
        int sensorPort = freePort();
        int agentPort = freePort();
        PipedOutputStream events = new PipedOutputStream();
        new Sensor(sensorPort, agentPort, "secret", "2.0", new ServerStatus[] {
                new ServerStatus("node1.grid.example 192.0.2.11 9000 120 STANDARD x86_64 100 0.8 0"),
                // a host name may begin with a digit
                new ServerStatus("7.grid.example 192.0.2.12 9000 650 STANDARD x86_64 80 1.2 1")})
                .start(new PipedInputStream(events));
        Viewer viewer = new Viewer(null, GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice()
                .getDefaultConfiguration(), new String[] {"localhost", "" + sensorPort, "localhost", "" + agentPort});

        // a wrong password shows the connection error; the right one given there connects
        SwingUtilities.invokeLater(() -> {
            // Runs on the event dispatch thread through invokeLater, so the test thread is not
            // held while the dialog raised by the click is shown.
            viewer.intro.user_passwd.setText("wrong");
            viewer.intro.actionButton.doClick();
        });
        waitFor(() -> shownOptionPane() != null);
        JOptionPane pane = shownOptionPane();
        ConnectionFailed failed = (ConnectionFailed) pane.getMessage();
        SwingUtilities.invokeAndWait(() -> {
            failed.passwd.setText("secret");
            // Setting the value of a pane in a dialog that JOptionPane made closes that dialog.
            // The password is set first, in the same event-thread task, so it is in place when the
            // Viewer acts on the answer.
            pane.setValue(JOptionPane.YES_OPTION);
        });
        waitFor(() -> viewer.xThreadInput != null);
        GlobalCanvas canvas = viewer.display.globalCanvas;
        assertEquals(2, canvas.hServers.size());
        assertEquals(2, viewer.display.explore.getNodeSize());
        // the connection ends with the explore tree made
        waitFor(() -> !Viewer.bInitializing);
        assertEquals(2, viewer.getTotalServers());

        events.write("SUBMIT client1.uni.example 0 dgesv node1.grid.example 7\n".getBytes());
        events.flush();
        waitFor(() -> viewer.display.listdata.size() == 1);
        // Each listed event gets a prefix: <2> for the first line sent here and <3> for the next.
        assertEquals("<2>SUBMIT client1.uni.example 0 dgesv node1.grid.example 7", viewer.display.listdata.get(0));
        assertEquals(1, ((ClientNode) canvas.hClients.get("client1.uni.example")).Size());
        assertEquals(1, viewer.display.statisticsPanel.iTotal);

        events.write("COMPLE node1.grid.example dgesv 0 7\n".getBytes());
        events.flush();
        waitFor(() -> viewer.display.listdata.size() == 2);
        assertEquals("<3>COMPLE node1.grid.example dgesv 0 7", viewer.display.listdata.get(1));
        // The completion removes the client node that the submit added, while both servers stay on
        // the canvas.
        assertTrue(canvas.hClients.isEmpty());
        assertEquals(2, canvas.hServers.size());
    }
}
