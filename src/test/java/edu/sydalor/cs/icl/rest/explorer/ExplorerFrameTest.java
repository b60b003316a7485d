/*
 * Writes a registry into a temporary home: one package header, hello 1.0, and two locations
 * holding it, alice with an install event and bob without. It then opens ExplorerFrame and polls
 * until two vpLocation icons exist. It checks alice's icon name and tooltip, then double-clicks
 * that icon and reads every label, text area and list entry of the Get Info frame that opens.
 * Last, it switches the View menu to List and checks the table has one row per location.
 */
package edu.sydalor.cs.icl.rest.explorer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import edu.sydalor.cs.icl.rest.swing.vpLocation;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryEvent;
import edu.sydalor.cs.icl.rest.util.RegistryLocation;
import edu.sydalor.cs.icl.rest.util.RegistryPackage;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExplorerFrameTest {

    @TempDir
    Path home;

    /**
     * Depth-first walk that adds the component itself when it matches, then every descendant in
     * child order.
     */
    static void collect(Component c, Class type, List found) {
        if (type.isInstance(c))
            found.add(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, type, found);
    }

    static List find(Component c, Class type) {
        List found = new ArrayList();
        collect(c, type, found);
        return found;
    }

    /**
     * Joins the text of all labels, text areas and list entries, one per line, so the assertions
     * can search with contains whatever the layout.
     */
    static String texts(Frame f) {
        StringBuilder sb = new StringBuilder();
        for (Object o : find(f, JLabel.class)) sb.append(((JLabel) o).getText()).append('\n');
        for (Object o : find(f, JTextArea.class)) sb.append(((JTextArea) o).getText()).append('\n');
        for (Object o : find(f, JList.class))
            for (int i = 0; i < ((JList) o).getModel().getSize(); i++) sb.append(((JList) o).getModel().getElementAt(i)).append('\n');
        return sb.toString();
    }

    @Test
    void showsOneIconPerLocationAndItsInfo() throws Exception {
        // the registry the installer would write, in a home of our own
        System.setProperty("user.home", home.toString());
        Registry reg = new Registry();
        PackageHeader hello = new PackageHeader();
        hello.setTitle("Hello World", null);
        hello.setBase("hello");
        hello.setVersion("1.0");
        hello.setDescription("Prints a friendly greeting.");
        hello.setLicenseuri("http://licenses.example/gpl");
        PackageAction restart = new PackageAction();
        restart.setName("restart");
        hello.setActions(new PackageAction[] {restart});
        reg.addPackageHeader(hello);
        RegistryLocation alice = new RegistryLocation("alice", "node1.example", 22);
        RegistryPackage pkg = new RegistryPackage("hello", "1.0");
        pkg.addEvent(new RegistryEvent("install", "2026-12-01T10:00:00", "success"));
        alice.addPackage(pkg);
        reg.addLocation(alice);
        RegistryLocation bob = new RegistryLocation("bob", "node2.example", 2222);
        bob.addPackage(new RegistryPackage("hello", "1.0"));
        reg.addLocation(bob);
        new File(home.toFile(), ".rest").mkdirs();
        // The registry is written before the frame is created, which is then expected to show one
        // icon per location in it.
        new ReSTDocumentParser().writeRegistry(ReSTDocumentParser.DEFAULT_REGISTRY_LOCATION, reg);

        ExplorerFrame frame = new ExplorerFrame(new String[0]);
        List icons = find(frame, vpLocation.class);
        // Icons may appear after the constructor returns, so the search is repeated up to 100
        // times at 100 ms until two are found.
        for (int i = 0; i < 100 && icons.size() < 2; i++) {
            Thread.sleep(100);
            icons = find(frame, vpLocation.class);
        }
        assertEquals(2, icons.size());
        vpLocation icon = (vpLocation) icons.get(0);
        // The icons' order is not relied on: if the first one is bob's, alice's is the second.
        if (icon.getName().startsWith("bob"))
            icon = (vpLocation) icons.get(1);
        assertEquals("alice@node1.example:22", icon.getName());
        String tip = icon.getToolTipText();
        assertTrue(tip.contains("node1.example") && tip.contains("alice") && tip.contains("22") && tip.contains("hello1.0"), tip);

        // a double click opens the info window
        final vpLocation target = icon;
        // A MOUSE_CLICKED event with click count 2 at (5, 5) with button 1, dispatched on the
        // event thread and so handled before invokeAndWait returns.
        SwingUtilities.invokeAndWait(() -> target.dispatchEvent(new MouseEvent(target, MouseEvent.MOUSE_CLICKED,
                System.currentTimeMillis(), 0, 5, 5, 2, false, MouseEvent.BUTTON1)));
        Frame info = null;
        // If no showing frame has this title, info stays null, texts returns an empty string and
        // the first assertion below fails with that text.
        for (Frame f : Frame.getFrames())
            if (f.isShowing() && "Get Info: node1.example".equals(f.getTitle()))
                info = f;
        String text = texts(info);
        for (String s : new String[] {"node1.example", "alice", "22", "hello", "1.0", "http://licenses.example/gpl",
                "install: success@2026-12-01T10:00:00", "restart", "Prints a friendly greeting."})
            assertTrue(text.contains(s), s + " not in\n" + text);

        // the list view lists the same locations
        final JMenu view = frame.getJMenuBar().getMenu(1);
        // Clicks the List item of the second menu on the event thread; JMenu.getItem returns null
        // for separators, hence the null check.
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < view.getItemCount(); i++)
                if (view.getItem(i) != null && "List".equals(view.getItem(i).getText()))
                    view.getItem(i).doClick();
        });
        JTable table = (JTable) find(frame, JTable.class).get(0);
        assertEquals(2, table.getRowCount());
        assertEquals("bob", table.getValueAt(table.getValueAt(0, 1).equals("bob") ? 0 : 1, 1));

        // Disposes every frame, the info window too, so no window outlives the test.
        for (Frame f : Frame.getFrames())
            f.dispose();
    }
}
