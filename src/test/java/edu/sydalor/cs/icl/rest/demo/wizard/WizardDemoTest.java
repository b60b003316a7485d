/*
 * Drives the demo wizard by clicking Next or Back on the event thread, then polling until the
 * expected panel shows with Next enabled. The walk checks that Back is disabled on Intro and that
 * the first Next on DoSomething1 starts background work, seen as an indeterminate progress bar. It
 * also checks that coming back to DoSomething1 leaves the bar stopped, and that the last panel
 * turns Next into Finish with the Exit command.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.wizard.WizardFrame;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class WizardDemoTest {

    static void click(WizardFrame f, boolean next) throws Exception {
        SwingUtilities.invokeAndWait(() -> (next ? f.getjbNext() : f.getjbBack()).doClick());
    }

    static void waitFor(WizardFrame f, String panel) throws Exception {
        // Polls at most 100 times at 100 ms, about ten seconds; a timeout just ends the loop and
        // is caught by the assertion below.
        for (int i = 0; i < 100 && !(panel.equals(f.getWizardPanel().getName()) && f.getjbNext().isEnabled()); i++) {
            Thread.sleep(100);
        }
        // The empty task runs only after events already queued, so updates posted with invokeLater
        // are applied before the check.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(panel, f.getWizardPanel().getName());
    }

    /** The first Next on DoSomething1 starts the work, in the background, and stays on the panel. */
    static void start(WizardFrame f, JProgressBar bar) throws Exception {
        click(f, true);
        for (int i = 0; i < 100 && !bar.isIndeterminate(); i++) {
            Thread.sleep(100);
        }
        waitFor(f, "DoSomething1");
        assertTrue(bar.isIndeterminate());
    }

    @Test
    void nextAndBackWalkThePanels() throws Exception {
        WizardFrame f = new WizardDemo().getWizardFrame();
        waitFor(f, "Intro");
        assertTrue(!f.getjbBack().isEnabled());
        click(f, true);
        waitFor(f, "DoSomething1");
        JProgressBar bar = (JProgressBar) f.getWizardPanel().getComponent(0);
        start(f, bar);
        click(f, true);
        waitFor(f, "DoSomething2");
        click(f, false);
        waitFor(f, "DoSomething1");
        // Back does not keep the work running, so start is needed again before Next can leave
        // DoSomething1.
        assertTrue(!bar.isIndeterminate());
        start(f, bar);
        click(f, true);
        waitFor(f, "DoSomething2");
        click(f, true);
        waitFor(f, "Finished");
        assertEquals("Finish", f.getjbNext().getText());
        assertEquals("Exit", f.getjbNext().getActionCommand());
    }
}
