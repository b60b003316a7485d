/*
 * Builds hello.rsp with ReSTPackager from a package.xml and a 100-byte archive in a temporary
 * home, then opens it with Application. The test walks Intro, the License panel (information
 * first, then a license that must be accepted) and SetupLocations, where a host range adds three
 * locations. It then steps through four setup panels, saves the install script and checks its
 * contents. Next then runs the install, and the test waits until Initialization enables Next again
 * with every location failed. openAndAccept and waitFor are shared with InstallScriptTest.
 */
package edu.sydalor.cs.icl.rest.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.swing.LocInfo;
import edu.sydalor.cs.icl.rest.tools.ReSTPackager;
import edu.sydalor.cs.icl.rest.wizard.WizardFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Opens a package made by the packager and walks the installer's panels up to Initialization. */
class ApplicationTest {

    /** The start of a package.xml, naming its schema. */
    static final String PACKAGE = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<package xmlns=\"http://packages.example/ReST/Package/1.0\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\""
            + " xs:schemaLocation=\"http://packages.example/ReST/Package/1.0 restpackage.xsd\">";

    /** Makes hello.rsp with the packager; the installer's files go to a home of their own. */
    static File makePackage() throws Exception {
        // The temporary directory also becomes user.home, so the installer's files go there; it is
        // set before any Application is built.
        File dir = Files.createTempDirectory("rest-installer").toFile();
        System.setProperty("user.home", dir.getPath());
        File xml = new File(dir, "package.xml");
        Files.writeString(xml.toPath(), PACKAGE + "<header>"
                + "<title>Hello World</title><title role=\"short\">Hello</title><base>hello</base><version>1.0</version>"
                + "<description>Prints hello on each host.</description><info>Hello is a test package.</info>"
                + "<license forceaccept=\"true\">Use it for anything.</license>"
                + "<actions><action name=\"Run tests\" id=\"check\"><command value=\"make check\" id=\"mcheck\"/></action></actions>"
                + "<packagesrc>hello.tar.gz</packagesrc></header>"
                + "<configuration><command value=\"./configure\" id=\"conf\">"
                + "<option name=\"Prefix\" type=\"string\" default=\"/usr/local\" id=\"prefix\"/>"
                + "<option name=\"Debug\" type=\"boolean\" default=\"false\" id=\"debug\"/></command></configuration>"
                + "<installation><command value=\"make install\" id=\"inst\"/></installation></package>\n");
        // Creates hello.tar.gz, the packagesrc the header names, as 100 zero bytes.
        Files.write(new File(dir, "hello.tar.gz").toPath(), new byte[100]);
        File rsp = new File(dir, "hello.rsp");
        new ReSTPackager().createPackage(rsp.toURI(), xml.getPath(), null);
        return rsp;
    }

    static void next(WizardFrame f) throws Exception {
        SwingUtilities.invokeAndWait(() -> f.getjbNext().doClick());
    }

    static void waitFor(WizardFrame f, String panel, boolean nextEnabled) throws Exception {
        // Up to 600 polls at 100 ms, about a minute, until both the panel name and the state of
        // Next match; the empty invokeAndWait then lets queued event-thread work finish before the
        // asserts.
        for (int i = 0; i < 600 && !(panel.equals(f.getWizardPanel().getName()) && f.getjbNext().isEnabled() == nextEnabled); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(panel, f.getWizardPanel().getName());
        assertEquals(nextEnabled, f.getjbNext().isEnabled());
    }

    static Component find(Container c, String name) {
        for (Component child : c.getComponents()) {
            // A depth-first search by component name that returns the first match, or null when no
            // descendant has the name.
            Component found = name.equals(child.getName()) ? child : child instanceof Container ? find((Container) child, name) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Walks to SetupLocations, the license read and accepted. */
    static WizardFrame openAndAccept(Application app) throws Exception {
        WizardFrame f = app.getWizardFrame();
        waitFor(f, "Intro", true);
        next(f);
        waitFor(f, "License", true);
        // the information first, then the license, which must be accepted
        next(f);
        // On the second License step, Next stays disabled until the agree button is clicked.
        waitFor(f, "License", false);
        AbstractButton agree = (AbstractButton) find(f.getWizardPanel(), "agree");
        assertTrue(agree.isShowing());
        SwingUtilities.invokeAndWait(() -> agree.doClick());
        waitFor(f, "License", true);
        next(f);
        return f;
    }

    @Test
    void opensAPackageAndWalksToInitialization() throws Exception {
        File rsp = makePackage();
        Application app = new Application(rsp.toURI().toString(), null, false, "ReST Installer");
        // The title is the short title of the header, Hello, not the full Hello World.
        assertEquals("Hello", app.getTitle());
        WizardFrame f = openAndAccept(app);
        waitFor(f, "SetupLocations", true);
        InstallerPanel locations = (InstallerPanel) f.getWizardPanel();
        // The range host[1-3] yields three locations, host1 to host3, each given port 22 since
        // none is written; the third is tester@host3:22.
        SwingUtilities.invokeAndWait(() -> locations.addLoc2Lst("tester@host[1-3]"));
        assertEquals(3, InstallerPanel.masterListData.size());
        assertEquals("tester@host3:22", ((LocInfo) InstallerPanel.masterListData.get(2)).toExternalform());
        assertFalse(app.isSaved());
        String[] panels = { "SetupLogicalGroups", "SetupCmdOpts", "Actions", "SetupPasswdGroups" };
        for (String panel : panels) {
            next(f);
            waitFor(f, panel, true);
        }
        // File > Save writes the install script
        File script = new File(rsp.getParentFile(), "hello.script");
        // Sets the script path and clears the saved flag, then saves; afterwards the flag is set
        // and the file lists tester@host2:22.
        app.setScript(script.getPath());
        app.setSaved(false);
        app.doSave();
        assertTrue(app.isSaved());
        assertTrue(Files.readString(script.toPath()).contains("tester@host2:22"));
        // the install still takes the package, not the script
        assertEquals(rsp.getPath(), app.getPackageJar().getName());
        next(f);
        // the install runs here, and Next comes back when it has ended: no host resolves, so each location failed
        waitFor(f, "Initialization", true);
        for (InstallerLocInfo loc : ((Initialization) f.getWizardPanel()).getLocs()) {
            assertTrue(loc.isFail(), loc.toExternalform());
        }
    }
}
