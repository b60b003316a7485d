package edu.sydalor.cs.icl.rest.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import edu.sydalor.cs.icl.rest.tools.ReSTPackager;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryPackage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Installs a package made by the packager, headless, onto two users of the sshd that $REST_SSHD
 * describes (README, "The Installer's SSH tests"); skipped without one.
 */
class SshInstallTest {

    /**
     * Reads a directive's value from sshd_config: a line that starts with the name followed by
     * spaces. The test fails if the line is absent.
     */
    static String setting(String config, String name) {
        Matcher m = Pattern.compile("(?m)^" + name + " +(.+)$").matcher(config);
        assertTrue(m.find(), name + " not in sshd_config");
        return m.group(1).trim();
    }

    /**
     * Runs {@code -n -s SCRIPT PACKAGE} with the given installation command and the package's action queued for both
     * groups, where the registry has each location hold the packages BEFORE already; returns the registry it wrote.
     */
    static Registry install(String installCommand, String before) throws Exception {
        // The test is skipped, not failed, when REST_SSHD is unset.
        String sshd = System.getenv("REST_SSHD");
        assumeTrue(sshd != null, "no sshd for the tests: REST_SSHD is not set");
        String config = Files.readString(Path.of(sshd, "sshd_config"));
        String port = setting(config, "Port");
        // AllowUsers must list at least two users; the first two become the two locations.
        String[] users = setting(config, "AllowUsers").split(" +");
        File dir = Files.createTempDirectory("rest-ssh").toFile();
        // user.home points at the temporary directory, so .rest, the registry and the output land
        // there.
        System.setProperty("user.home", dir.getPath());
        // the package: hello.in is built into hello with the prefix of hello.conf, and installed under it
        Files.writeString(new File(dir, "hello.in").toPath(), "#!/bin/sh\necho Hello from @PREFIX@\n");
        Files.writeString(new File(dir, "hello.conf").toPath(), "PREFIX=%prefix%\n");
        File xml = new File(dir, "package.xml");
        // installCommand goes into an XML attribute as it is, so callers must write && as
        // &amp;&amp;.
        Files.writeString(xml.toPath(), ApplicationTest.PACKAGE + "<header>"
                + "<title>Hello</title><base>hello</base><version>1.0</version>"
                + "<actions><action name=\"Self test\" id=\"selftest\"><command value=\"test -x $HOME/hello/bin/hello\" id=\"x\"/>"
                + "</action></actions><packagesrc>hello.in</packagesrc>"
                + "<configfile packagefile=\"hello.conf\" remotefile=\"hello.conf\">"
                + "<sub name=\"prefix\" type=\"string\" default=\"$HOME/hello\">$HOME/hello</sub></configfile></header>"
                // a command of 44 characters that prints nothing: with the prompt, its echo fills 80 columns
                + "<preparation><command value=\"cp hello.in hello.orig &amp;&amp; test -s hello.orig\" id=\"copy\"/></preparation>"
                + "<compilation><command value='. ./hello.conf &amp;&amp; sed \"s|@PREFIX@|$PREFIX|\" hello.in &gt; hello"
                + " &amp;&amp; chmod +x hello' id=\"build\"/></compilation>"
                + "<installation><command value=\"" + installCommand + "\" id=\"install\"/></installation>"
                // hello runs from under the home, and knows the prefix it was built with
                + "<completion><command value='$HOME/hello/bin/hello | grep \"^Hello from $HOME/hello$\"' id=\"run\"/></completion></package>\n");
        File rsp = new File(dir, "hello.rsp");
        new ReSTPackager().createPackage(rsp.toURI(), xml.getPath(), null);
        // the registry gives the login key and known_hosts, and the locations; the script, a group for each user
        String locations = "";
        // With before empty the loop does not run and the registry lists no locations. Otherwise
        // each of the two users gets a location holding before.
        for (int i = 0; i < 2 && !before.isEmpty(); i++) {
            locations += "<location><user>" + users[i] + "</user><host>localhost</host><port>" + port + "</port><packages>"
                    + before + "</packages></location>";
        }
        new File(dir, ".rest").mkdir();
        // The registry names the sshd's key and known_hosts file, from the directory that
        // REST_SSHD gives.
        Files.writeString(new File(dir, ".rest/registry.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<registry xmlns=\"http://icl.cs.sydalor.edu/ReST/Registry\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xs:schemaLocation=\"http://icl.cs.sydalor.edu/ReST/Registry restregistry.xsd\"><environment>"
                + "<keys><key>" + sshd + "/id_ed25519</key></keys><knownhosts>" + sshd + "/known_hosts</knownhosts>"
                + "</environment><locations>" + locations + "</locations></registry>\n");
        File script = new File(dir, "hello.script");
        // Each user gets a group of its own, and selftest is queued for both groups.
        Files.writeString(script.toPath(), "groups:\n  one {\n  }\n  two {\n  }\n\nlocations:\n"
                + "  " + users[0] + "@localhost:" + port + " one\n  " + users[1] + "@localhost:" + port + " two\n"
                + "\nactions:\n  selftest {\n    one\n    two\n  }\n");

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // stdout is captured to find the headless run's "Installation Finished". It is restored in
        // finally even if the wait throws.
        System.setOut(new PrintStream(out, true));
        try {
            new Application(rsp.toURI().toString(), script.getPath(), true, "ReST Installer");
            // Polls up to 600 times 100 ms, about a minute.
            for (int i = 0; i < 600 && !out.toString().contains("Installation Finished"); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(stdout);
        }
        // The captured output is echoed to the real stdout so a failing run shows it.
        System.out.print(out);
        assertTrue(out.toString().contains("Installation Finished"));
        // the registry is written as the install ends, with the package's header
        Registry registry = null;
        // Rereads the registry every 100 ms, up to 10 s, until it holds a package header. A read
        // made too early may find none.
        for (int i = 0; i < 100 && (registry == null || registry.getPackageHeaders().isEmpty()); i++) {
            Thread.sleep(100);
            registry = new ReSTDocumentParser().RegistryParser(ReSTDocumentParser.DEFAULT_REGISTRY_LOCATION);
        }
        for (int i = 0; i < 2; i++) {
            // contains goes by equals, so a new RegistryPackage with the same name and version
            // must match the stored one.
            assertTrue(registry.getLocation(users[i] + "@localhost:" + port).getPackages().contains(new RegistryPackage("hello", "1.0")));
        }
        return registry;
    }

    static String history(Object pkg) {
        // Removes each event's @timestamp, from the @ to the next comma or bracket, so "[install:
        // Completed@T]" becomes "[install: Completed]".
        return ((RegistryPackage) pkg).getHistory().toString().replaceAll("@[^,\\]]*", "");
    }

    @Test
    void installsOnTwoLocationsAndRecordsThem() throws Exception {
        // each location holds hello from an earlier install, and greet
        String event = "<history><event type=\"install\"><timestamp>2026-12-01T10:00:00</timestamp><status>Completed</status></event></history>";
        // mkdir -p creates $PREFIX/bin, so cp puts hello where the completion command runs it.
        Registry registry = install(". ./hello.conf &amp;&amp; mkdir -p $PREFIX/bin &amp;&amp; cp hello $PREFIX/bin/",
                "<package><name>hello</name><version>1.0</version>" + event + "</package>"
                + "<package><name>greet</name><version>2.0</version>" + event + "</package>");
        for (Object o : InstallerPanel.masterListData.toArray()) {
            InstallerLocInfo loc = (InstallerLocInfo) o;
            assertEquals(Location.LOC_FINISHED, loc.getStatus(), loc.getMessage());
            Vector packages = registry.getLocation(loc.getUserName() + "@localhost:" + loc.getPort()).getPackages();
            // hello's history goes on with this install and its queued action; greet is kept as it was
            assertEquals("[hello1.0, greet2.0]", packages.toString());
            // There are two install events, the earlier one from the registry and then this one,
            // followed by the queued Self test action.
            assertEquals("[install: Completed, install: Completed, action: Self test: Completed]", history(packages.get(0)));
            assertEquals("[install: Completed]", history(packages.get(1)));
            // the install's report is kept, whole
            assertTrue(Files.readString(Path.of(ReSTDocumentParser.DEFAULT_REST_DIR, "output", loc.getShortLocation() + ".xml")).contains("</commands>"));
        }
    }
}
