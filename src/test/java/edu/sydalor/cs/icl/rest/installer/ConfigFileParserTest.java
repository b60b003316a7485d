/*
 * Checks that ConfigFileParser replaces every %key% in its input, in two ways. main reads one file
 * and writes another, using a built-in table of keys. substitute uses the substitution table of a
 * PackageConfigFile whose values hold $ and \, and these must come out literally.
 */
package edu.sydalor.cs.icl.rest.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.sydalor.cs.icl.rest.util.PackageConfigFile;
import edu.sydalor.cs.icl.rest.util.PackageSub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigFileParserTest {

    @TempDir
    Path dir;

    @Test
    void everyKeyStandsReplaced() throws Exception {
        // the command line, with the table its main fills
        Path in = dir.resolve("in.conf"), out = dir.resolve("out.conf");
        // A key used twice on one line is replaced at both places.
        Files.writeString(in, "%another% %parser%\n%hope%, %hope%\n");
        ConfigFileParser.main(new String[] {in.toString(), out.toString()});
        assertEquals("not another parser class\nknow, know\n", Files.readString(out));

        // the installer's way: the substitutions of a config file, values holding $ and \
        PackageConfigFile cf = new PackageConfigFile();
        String[][] subs = {{"prefix", "$HOME/lib"}, {"dir", "C:\\opt"}};
        for (int i = 0; i < subs.length; i++) {
            PackageSub sub = new PackageSub();
            sub.setName(subs[i][0]);
            sub.setType("string");
            sub.setValue(subs[i][1]);
            cf.setSub(sub);
        }
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        new ConfigFileParser(new ByteArrayInputStream("LIB=%prefix% DIR=%dir%\n".getBytes()), os).substitute(cf.getSubHash());
        // The $ and \ pass through unchanged, which a plain Matcher.replaceAll with these values
        // as replacement strings would not do.
        assertEquals("LIB=$HOME/lib DIR=C:\\opt\n", os.toString());
    }
}
