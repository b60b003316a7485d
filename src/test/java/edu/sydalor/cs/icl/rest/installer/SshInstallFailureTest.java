/*
 * Runs the SSH install with an installation command that copies into a directory that does not
 * exist. The test then checks that each location ends in LOC_ERROR with the message naming the
 * failed command, and that the registry records no history for its hello package. The empty second
 * argument leaves the registry starting with no locations.
 */
package edu.sydalor.cs.icl.rest.installer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryPackage;

import org.junit.jupiter.api.Test;

/** A command that fails on its location stops the install there, shows as an error and records no install. */
class SshInstallFailureTest {

    @Test
    void failingCommandIsAnErrorOnItsLocation() throws Exception {
        Registry registry = SshInstallTest.install("cp hello /no-such-dir/", "");
        for (Object o : InstallerPanel.masterListData.toArray()) {
            InstallerLocInfo loc = (InstallerLocInfo) o;
            assertEquals(Location.LOC_ERROR, loc.getStatus());
            assertEquals("cp hello /no-such-dir/ failed", loc.getMessage());
            RegistryPackage pkg = (RegistryPackage) registry.getLocation(loc.getUserName() + "@localhost:" + loc.getPort()).getPackages().get(0);
            assertEquals(0, pkg.getHistory().size());
        }
    }
}
