/*
 * Builds a package in batch mode from a package.xml plus the configuration file and source archive
 * it names, then checks the archive's entries and its checksums entry. Finally it reads the
 * archive back through setupPackage, as the GUI's open does, and checks the parsed header, the
 * install command and that every entry but checksums has a valid checksum.
 */
package edu.sydalor.cs.icl.rest.tools;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.util.PackageInfo;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Iterator;
import java.util.jar.JarFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Builds a .rsp with -n -X package.xml -f out.rsp and opens it again. */
class ReSTPackagerBatchTest {

    @TempDir
    File dir;

    @Test
    void batchPackageOpensAgainAsItsPackageXml() throws Exception {
        // a package.xml over 2 KB, so that its checksum spans several reads
        File xml = new File(dir, "package.xml");
        // The description repeats a 34-character phrase 150 times, giving 5100 characters, which
        // puts the file well over 2 KB.
        Files.writeString(xml.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<package xmlns=\"http://packages.example/ReST/Package/1.0\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xs:schemaLocation=\"http://packages.example/ReST/Package/1.0 restpackage.xsd\"><header>"
                + "<title role=\"title\">Batch Test</title><base>batch</base><version>2.1</version>"
                + "<description>" + "A package built without a window. ".repeat(150) + "</description>"
                + "<packagesrc>batch-2.1.tar.gz</packagesrc>"
                + "<configfile packagefile=\"conf/make.inc\" remotefile=\"make.inc\"><sub name=\"cc\" type=\"string\" default=\"gcc\"/></configfile>"
                + "</header><installation><command value=\"make install\" id=\"install\"/></installation></package>\n");
        // The files named by configfile packagefile and packagesrc are created beside package.xml;
        // the source archive is 3000 zero bytes.
        new File(dir, "conf").mkdir();
        Files.writeString(new File(dir, "conf/make.inc").toPath(), "CC = %cc%\n");
        Files.write(new File(dir, "batch-2.1.tar.gz").toPath(), new byte[3000]);
        File rsp = new File(dir, "out.rsp");

        ReSTPackager.main(new String[] { "-n", "-X", xml.getPath(), "-f", rsp.getPath() });

        try (JarFile jar = new JarFile(rsp)) {
            assertArrayEquals(Files.readAllBytes(xml.toPath()), jar.getInputStream(jar.getEntry("package.xml")).readAllBytes());
            assertTrue(jar.getEntry("conf/make.inc") != null && jar.getEntry("batch-2.1.tar.gz") != null);
            // the SHA-1 of the file itself, in the installer's hex form
            StringBuffer hex = new StringBuffer("package.xml  ");
            for (byte b : MessageDigest.getInstance("sha-1").digest(Files.readAllBytes(xml.toPath()))) {
                // Integer.toHexString drops leading zeros, so a byte 0x0a becomes a, not 0a; the
                // expected line copies this form, and a zero-padded encoding would not match.
                hex.append(Integer.toHexString(0xFF & b));
            }
            // The checksums entry is expected to hold the name, two spaces and the hex digest,
            // ending in a newline.
            assertTrue(new String(jar.getInputStream(jar.getEntry("checksums")).readAllBytes()).contains(hex + "\n"));
        }
        // opened the way File > Open does: package.xml is read only if its checksum holds
        ReSTPackager packager = new ReSTPackager();
        packager.setupPackage(rsp.toURI());
        PackageInfo read = packager.getPkgInfo();
        assertEquals("Batch Test", read.getHeader().getTitle());
        assertEquals("make install", read.getCommands(PackageInfo.INSTALLATION)[0].getValue());
        // Four entries are read; the loop lets only the one named checksums go without a valid
        // checksum.
        assertEquals(4, packager.pkgSS.size());
        for (Iterator i = packager.pkgSS.iterator(); i.hasNext();) {
            PkgEntrySS entry = (PkgEntrySS) i.next();
            assertTrue(entry.checksumValid || entry.name.equals("checksums"), entry.name);
        }
    }
}
