/*
 * Tests ReSTDocumentParser by validating package files through its main method, parsing the
 * bundled package.xml, writing it out and reading it back, and saving and reloading a registry.
 * Each test builds its own parser and works on its own temporary directory. Validation is checked
 * only through what main prints to standard error, and round trips are checked by comparing fields
 * after a second parse. The XML variants are made by string replacement on the resource, so they
 * depend on its exact text.
 */
package edu.sydalor.cs.icl.rest.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReSTDocumentParserTest {

    /**
     * JUnit makes a fresh temporary directory for each test and removes it afterwards, so files
     * written by one test are never seen by another.
     */
    @TempDir
    Path dir;

    /**
     * Runs main on one file path and returns whatever it printed to standard error, which is empty
     * when the file raised no complaint.
     */
    static String errorsOfMain(String file) {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes each println into the buffer, so nothing is still held in the
        // PrintStream when toString reads it.
        System.setErr(new PrintStream(buf, true));
        try {
            ReSTDocumentParser.main(new String[] {file});
        } finally {
            System.setErr(err);
        }
        return buf.toString();
    }

    @Test
    void validatesAGoodFileAndReportsAMisspeltElement() throws Exception {
        // The resource is looked up beside this test class's package and decoded as UTF-8.
        String xml = new String(getClass().getResourceAsStream("package.xml").readAllBytes(), "UTF-8");
        Path good = dir.resolve("good.xml"), bad = dir.resolve("bad.xml"), noType = dir.resolve("notype.xml");
        Files.writeString(good, xml);
        // Misspelling one element name makes the schema reject the file, and the error text is
        // expected to quote the unknown name.
        Files.writeString(bad, xml.replace("<base>hello</base>", "<bsae>hello</bsae>"));
        // a config file substitution needs its type
        Files.writeString(noType, xml.replace(" type=\"choice\" choices=\"en,fr,de\"", " choices=\"en,fr,de\""));
        // A file the validator accepts must leave standard error completely empty.
        assertEquals("", errorsOfMain(good.toString()));
        assertTrue(errorsOfMain(bad.toString()).contains("bsae"));
        assertTrue(errorsOfMain(noType.toString()).contains("'type'"));
    }

    @Test
    void aWrittenPackageReadsBackTheSame() throws Exception {
        ReSTDocumentParser parser = new ReSTDocumentParser();
        PackageInfo first = parser.PackageParser(getClass().getResourceAsStream("package.xml"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Writing the parsed package and reparsing it checks that the writer emits every field
        // that the reader later looks at.
        parser.writePackage(out, first, null);
        PackageInfo pi = new ReSTDocumentParser().PackageParser(new ByteArrayInputStream(out.toByteArray()));

        PackageHeader h = pi.getHeader();
        // The header's toString is expected to join the short title and the version, giving
        // "hello2.12".
        assertEquals("GNU Hello, the friendly greeter|hello|hello2.12|Prints a friendly greeting.",
                     h.getTitle() + "|" + h.getShortTitle() + "|" + h + "|" + h.getDescription());
        assertTrue(h.isForceLicenceAccept());
        assertTrue(h.isForcechecksum());
        assertEquals("Ada Packer mailto:ada@example.org", h.getPackager() + " " + h.getPackageruri());
        PackageSrc src = (PackageSrc) h.getPackagesrc().get(0);
        assertEquals("hello-2.12.tar.gz *.tar.gz 644", src + " " + src.getFilter() + " " + src.getMode());
        assertEquals("E9ECE9", h.getAppAttrs()[PackageHeader.INSTALLER].getWebColor());

        PackageConfigFile cf = (PackageConfigFile) h.getConfigfiles().get(0);
        assertEquals("hello.conf.in hello.conf", cf.getPackagefile() + " " + cf.getRemotefile());
        // Index 1 is the choice substitution that follows the prefix substitution in the config
        // file.
        PackageSub lang = (PackageSub) cf.getSub().get(1);
        assertEquals("$HOME/opt", ((PackageSub) cf.getSub().get(0)).getDefaultValue());
        assertArrayEquals(new String[] {"en", "fr", "de"}, lang.getChoices());
        assertTrue(lang.isChoiceEditable());

        PackageAction action = h.getActions()[0];
        assertEquals("greet Greet install", action.getId() + " " + action.getName() + " " + action.getDepends());
        assertEquals("Hi there", action.getCommands()[0].getPkgCmdOpts()[0].getDefaultValue());

        // The array is indexed by the section constants, and the loop skips the ACTIONS section,
        // whose entry here is null.
        String[] ids = {"unpack", "configure", "make", "install", "cleanup", null, "uninstall"};
        for (int section = 0; section < ids.length; section++) {
            if (section != PackageInfo.ACTIONS) {
                assertEquals(ids[section], pi.getCommands(section)[0].getId());
            }
        }
        PackageCommand configure = pi.getCommands(PackageInfo.CONFIGURATION)[0];
        assertArrayEquals(new String[] {"unpack"}, configure.getDepends());
        assertEquals("--disable-nls", configure.getPkgCmdOpts()[1].getTruevalue());
        assertTrue(pi.getCommands(PackageInfo.COMPILATION)[0].isFSGrouped());
        assertFalse(pi.getCommands(PackageInfo.INSTALLATION)[0].isRequired());
        assertEquals("/bin/bash", pi.getCommands(PackageInfo.COMPLETION)[0].getShell());
        assertEquals("DESTDIR=", pi.getCommands(PackageInfo.UNINSTALLATION)[0].getPkgCmdOpts()[0].getName());
    }

    @Test
    void subsAndOptionsKeepTheirValues() throws Exception {
        String xml = new String(getClass().getResourceAsStream("package.xml").readAllBytes(), "UTF-8");
        // a substitution named again replaces the first; one with no name is kept
        byte[] subs = xml.replace("<sub name=\"lang\" ", "<sub ").replace("</configfile>",
                "<sub name=\"prefix\" type=\"string\" default=\"/usr/local\"/></configfile>").getBytes("UTF-8");
        // The parse runs on a separate thread, so a parse that never finishes fails after ten
        // seconds instead of hanging the build.
        PackageInfo pi = assertTimeoutPreemptively(Duration.ofSeconds(10),
                () -> new ReSTDocumentParser().PackageParser(new ByteArrayInputStream(subs)));
        ArrayList sub = ((PackageConfigFile) pi.getHeader().getConfigfiles().get(0)).getSub();
        // The list starts as prefix and an unnamed entry, and the second prefix drops the first
        // and is appended, giving [null, prefix].
        assertEquals("[null, prefix]", sub.stream().map(s -> ((PackageSub) s).getName()).toList().toString());

        // an option with no true value runs as its value alone
        PackageOption prefix = pi.getCommands(PackageInfo.CONFIGURATION)[0].getPkgCmdOpts()[0];
        prefix.setValue("/opt");
        // With no true value set, the option's text is its value alone.
        assertEquals("/opt", prefix.toString());
        // a clone, as each location group takes one, keeps the state and the choices
        prefix.setEnabled(false);
        assertFalse(((PackageOption) prefix.clone()).isEnabled());
        PackageCommand make = pi.getCommands(PackageInfo.COMPILATION)[0];
        // Cloning a clone checks that the choices survive two successive copies; assertArrayEquals
        // compares contents, not identity.
        PackageCommand twice = (PackageCommand) ((PackageCommand) make.clone()).clone();
        assertArrayEquals(make.getPkgCmdOpts()[0].getChoices(), twice.getPkgCmdOpts()[0].getChoices());
    }

    @Test
    void theRegistryKeepsLocationsAndTheirPackages() throws Exception {
        ReSTDocumentParser parser = new ReSTDocumentParser();
        PackageHeader header = parser.PackageParser(getClass().getResourceAsStream("package.xml")).getHeader();
        // no registry yet: an empty one
        Registry registry = parser.RegistryParser(dir.resolve("none.xml").toString());
        assertTrue(registry.getLocations().isEmpty());

        RegistryLocation loc = new RegistryLocation("ada", "node1.example.org", 2222);
        RegistryPackage pkg = new RegistryPackage("hello", "2.12");
        // Groups map a role to a group name, read back below with getGroups().get("filemaster").
        pkg.addGroup("filemaster", "lab");
        pkg.addEvent(new RegistryEvent("install", "success"));
        loc.addPackage(pkg);
        registry.addLocation(loc);
        registry.addLocation(new RegistryLocation("bob", "node2.example.org", 22));
        // Storing the header lets the reloaded registry resolve a package's full header through
        // getPackageHeader.
        registry.addPackageHeader(header);
        String file = dir.resolve("registry.xml").toString();
        parser.writeRegistry(file, registry);

        Registry back = new ReSTDocumentParser().RegistryParser(file);
        // Both locations come back, including the one that holds no packages.
        assertEquals(2, back.getLocations().size());
        // Locations are looked up by a key of the form user@host:port.
        RegistryLocation l = back.getLocation("ada@node1.example.org:2222");
        assertEquals("ada node1.example.org 2222", l.getUser() + " " + l.getHost() + " " + l.getPort());
        RegistryPackage p = (RegistryPackage) l.getPackages().get(0);
        assertEquals("hello2.12 lab", p + " " + p.getGroups().get("filemaster"));
        assertEquals("install", ((RegistryEvent) p.getHistory().get(0)).getType());
        assertEquals("GNU Hello, the friendly greeter", back.getPackageHeader(p).getTitle());
        // one that fails validation is no empty registry, which the installer would write over it
        Files.writeString(Path.of(file), Files.readString(Path.of(file)).replace("<user>ada</user>", "<user>ada</user><note/>"));
        assertNull(new ReSTDocumentParser().RegistryParser(file));
    }
}
