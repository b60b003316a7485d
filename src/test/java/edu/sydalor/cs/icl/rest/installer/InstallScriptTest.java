package edu.sydalor.cs.icl.rest.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.wizard.WizardFrame;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** An install script given at the start is imported, and exporting it again gives the same script. */
class InstallScriptTest {

    static final String SCRIPT = "<!-- an install script -->\n"
            + "\ngroups:\n  RSI_DEFAULT {\n  }\n  linux {\n    conf {\n      debug=true\n      prefix=/opt/hello\n    }\n  }\n  mac {\n  }\n"
            + "\nlocations:\n  tester@other:22\n  tester@node1:22 linux\n  tester@node2:22 linux admins\n  tester@mac1:22 mac\n"
            + "\nfilemasters:\n  tester@node1:22 linux mac\n"
            + "\nbuildmasters:\n  tester@mac1:22\n"
            + "\nactions:\n  check {\n    linux\n  }\n";

    @Test
    void importedScriptExportsTheSame() throws Exception {
        File rsp = ApplicationTest.makePackage();
        File script = new File(rsp.getParentFile(), "in.script");
        // an action the package doesn't have is left out, with its command's block
        Files.writeString(script.toPath(), SCRIPT.replace("\nactions:\n",
                "\nactions:\n  nosuch {\n    conf {\n      debug=true\n    }\n    mac\n  }\n"));
        Application app = new Application(rsp.toURI().toString(), script.getPath(), false, "ReST Installer");
        WizardFrame f = ApplicationTest.openAndAccept(app);
        // SetupLocations imports the script given at the start
        ApplicationTest.waitFor(f, "SetupLocations", true);
        for (int i = 0; i < 100 && InstallerPanel.masterListData.size() < 4; i++) {
            Thread.sleep(100);
        }
        // the import runs on the event thread: let it finish
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(4, InstallerPanel.masterListData.size());
        File out = new File(rsp.getParentFile(), "out.script");
        assertTrue(f.getWizardPanel().exportFile(out.getPath()));
        List<String> lines = Files.readAllLines(out.toPath());
        assertEquals(SCRIPT.substring(SCRIPT.indexOf('\n') + 1), String.join("\n", lines.subList(1, lines.size())) + "\n");

        // a line that stops the import, and so the lines after it, fails the import
        File bad = new File(rsp.getParentFile(), "bad.script");
        Files.writeString(bad.toPath(), "locations:\n  tester@node3:22x2\n  tester@node4:22\n");
        boolean[] read = {true};
        SwingUtilities.invokeAndWait(() -> read[0] = f.getWizardPanel().importFile(bad.getPath()));
        assertFalse(read[0]);
    }
}
