/*
 * Drives the packager's wizard as a user would, with each Swing action run on the event thread and
 * each wait done by polling the showing windows. A new package gets a title and one uninstallation
 * command, then is saved through the SaveAs file chooser. It is opened again through the Open
 * dialog, and the test waits until the packager holds a different PackageInfo and checks the
 * edited values. Last, a location that fails to parse must show an error dialog and hide the
 * completion bar.
 */
package edu.sydalor.cs.icl.rest.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.wizard.WizardFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Edits a new package through the packager's panels, saves it as a .rsp and opens it again. */
class ReSTPackagerGuiTest {

    @TempDir
    File dir;

    /**
     * Depth-first search in child order, testing a child before its descendants; returns the first
     * match or null.
     */
    static Component find(Container c, Predicate<Component> p) {
        for (Component k : c.getComponents()) {
            if (p.test(k)) {
                return k;
            }
            Component r = k instanceof Container ? find((Container) k, p) : null;
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /**
     * Polls every showing window up to 100 times, 100 ms apart (about 10 s). After a match, an
     * empty invokeAndWait lets events already queued finish before the caller uses the component.
     */
    static Component waitFind(Predicate<Component> p) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows()) {
                Component c = w.isShowing() ? find(w, p) : null;
                if (c != null) {
                    SwingUtilities.invokeAndWait(() -> { });
                    return c;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("component not shown");
    }

    /** Types into a field and leaves it, as a user does. */
    static void type(Component c, String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            ((JTextComponent) c).setText(text);
            // setText alone does not move focus, so the focus-lost handlers are called directly
            // and run as they would for a user leaving the field.
            for (FocusListener l : c.getFocusListeners()) {
                l.focusLost(new FocusEvent(c, FocusEvent.FOCUS_LOST));
            }
        });
    }

    static void next(WizardFrame f, String panel) throws Exception {
        SwingUtilities.invokeAndWait(() -> f.getjbNext().doClick());
        // Returns only once the named panel is the wizard's panel and Next is enabled again.
        waitFind(c -> c == f.getWizardPanel() && panel.equals(c.getName()) && f.getjbNext().isEnabled());
    }

    static void press(String actionCommand) throws Exception {
        // Buttons are matched by action command, not by label.
        AbstractButton b = (AbstractButton) waitFind(c -> c instanceof AbstractButton && actionCommand.equals(((AbstractButton) c).getActionCommand()));
        SwingUtilities.invokeAndWait(b::doClick);
    }

    @Test
    void editSaveAndOpenAgain() throws Exception {
        ReSTPackager app = new ReSTPackager("Packager");
        try {
            editSaveAndOpenAgain(app, app.getWizardFrame());
        } finally {
            // nothing left to save, so the shutdown hook does not ask
            app.setSaved(true);
        }
    }

    void editSaveAndOpenAgain(ReSTPackager app, WizardFrame f) throws Exception {
        type(waitFind(c -> c instanceof JTextField && "Title".equals(c.getName())), "Gui Test Package");
        next(f, "SetupConfigFiles");
        next(f, "SetupCommands");
        // a command in the Uninstallation section, whose value is edited
        press("6<-RAT->add");
        // The value field is picked by its parent's name prefix, so only the row in that section
        // matches.
        type(waitFind(c -> c instanceof JTextField && "value".equals(c.getName()) && c.getParent().getName().startsWith("6<-RSS->")), "rm -rf /opt/gui");
        next(f, "SetupActions");

        File rsp = new File(dir, "gui.rsp");
        // invokeLater rather than invokeAndWait, since the handler opens a file chooser and waits
        // for it to close; waiting on the event thread here would never return.
        SwingUtilities.invokeLater(() -> f.handleEvent(new ActionEvent(f, 0, "SaveAs")));
        JFileChooser chooser = (JFileChooser) waitFind(c -> c instanceof JFileChooser);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(rsp);
            chooser.approveSelection();
        });
        // Saving finishes asynchronously, so isSaved is polled for up to about 10 s.
        for (int i = 0; i < 100 && !app.isSaved(); i++) {
            Thread.sleep(100);
        }
        assertTrue(app.isSaved() && rsp.isFile());

        // File > Open the saved package again
        SwingUtilities.invokeLater(() -> f.handleEvent(new ActionEvent(f, 0, "Open")));
        JTextField location = (JTextField) waitFind(c -> c instanceof JTextField
                && SwingUtilities.getWindowAncestor(c) instanceof Dialog d && "Select a package to modify".equals(d.getTitle()));
        SwingUtilities.invokeAndWait(() -> location.setText(rsp.toURI().toString()));
        press("Go");
        // A load replaces the PackageInfo object, so a change of reference marks the end of
        // loading.
        PackageInfo before = app.getPkgInfo();
        for (int i = 0; i < 100 && app.getPkgInfo() == before; i++) {
            Thread.sleep(100);
        }
        PackageInfo read = app.getPkgInfo();
        assertTrue(read != before);
        assertEquals("Gui Test Package", read.getHeader().getTitle());
        assertEquals(1, read.getCommands(PackageInfo.UNINSTALLATION).length);
        assertEquals("rm -rf /opt/gui", read.getCommands(PackageInfo.UNINSTALLATION)[0].getValue());

        // a location that is no URI: the error is shown and the packager is no longer busy
        SwingUtilities.invokeLater(() -> f.handleEvent(new ActionEvent(f, 0, "Open")));
        // The dialog must also be showing, so a field in the earlier Open dialog is not picked.
        JTextField again = (JTextField) waitFind(c -> c instanceof JTextField
                && SwingUtilities.getWindowAncestor(c) instanceof Dialog d && d.isShowing() && "Select a package to modify".equals(d.getTitle()));
        // The space in the file name is not legal in a URI, so the location fails to parse.
        SwingUtilities.invokeAndWait(() -> again.setText("file:" + dir + "/no such.rsp"));
        press("Go");
        Component error = waitFind(c -> c instanceof JOptionPane && SwingUtilities.getWindowAncestor(c) instanceof Dialog d && "Error loading package".equals(d.getTitle()));
        // Both steps run on the event thread; disposing the error dialog keeps it from staying
        // open after the test.
        SwingUtilities.invokeAndWait(() -> {
            assertFalse(f.getjpbPanelCompletion().isVisible());
            SwingUtilities.getWindowAncestor(error).dispose();
        });
    }
}
