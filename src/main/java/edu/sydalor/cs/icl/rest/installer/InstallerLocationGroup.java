/*
 * Groups the install locations of one package and runs their install on a background thread. A
 * group either has its own file master, which sends the package files and also acts as build
 * master, or relies on a linked file group whose file master sends the files for it.
 * installPackage stores the comm, queue, header, registry, jar and info objects, then starts a
 * PackageInstaller. That thread queues the masters, waits for the files and a successful build,
 * queues the remaining locations and waits for them. Threads coordinate through wait and notifyAll
 * on the group, its file group and single locations, using the busy and filessent flags.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.comm.ReSTComm;
import edu.sydalor.cs.icl.rest.swing.LocGroup;
import edu.sydalor.cs.icl.rest.swing.LocInfo;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.ThreadPool;

import java.awt.Color;
import java.util.Iterator;
import java.util.jar.JarFile;

public class InstallerLocationGroup extends LocGroup {

    public PackageHeader getHeader() {
        return this.header;
    }
    private JarFile jf;
    private ReSTComm comm;
    private Registry regi;
    private InstallerInfo info;
    private InstallerLocInfo filemaster;
    private InstallerLocInfo buildmaster;
    private InstallerLocationGroup filegroup;
    /**
     * Upper bound on passes through the build loop in PackageInstaller.run; a handoff only happens
     * while tries is below it, so with 5 at most four handoffs occur.
     */
    private static int MAX_BUILDMASTER_TRIES = 5;
    private Object password = null;
    private PackageHeader header;
    private PackageInstaller pi;
    /**
     * True from the moment a PackageInstaller is built until its run ends; other groups wait on
     * this group's monitor until it clears.
     */
    private boolean busy;
    private ThreadPool queue;
    private boolean defaultGrouped;
    /**
     * Copied from the file master's filesSent result once the install thread stops waiting; groups
     * that use this one as their file group read it through filesSent.
     */
    private boolean filessent;

    public InstallerLocationGroup() {
        this(null, null);
    }

    public InstallerLocationGroup(String name) {
        this(name, null);
    }

    public InstallerLocationGroup(PackageInfo pkgInfo) {
        this(null, pkgInfo);
    }

    public InstallerLocationGroup(String name, PackageInfo pkgInfo) {
        super(name, pkgInfo);
        filemaster = null;
        buildmaster = null;
        filegroup = null;
        password = null;
        busy = false;
        defaultGrouped = true;
        filessent = false;
    }

    /**
     * A new location cell takes the file group's color when one is set, otherwise this group's
     * current background, so it matches the shading applied by setFilegroup and setFilemaster.
     */
    public boolean add(Object o) {
        if (o instanceof InstallerLocInfo) {
            InstallerLocInfo ilf = (InstallerLocInfo) o;
            ilf.setBackground((filegroup != null) ? filegroup.getColor() : this.getBackground());
        }
        return super.add(o);
    }

    public boolean filesSent() {
        return this.filessent;
    }

    public InstallerLocInfo getBuildmaster() {
        return this.buildmaster;
    }

    public ReSTComm getComm() {
        return this.comm;
    }

    public InstallerLocationGroup getFilegroup() {
        return this.filegroup;
    }

    public InstallerLocInfo getFilemaster() {
        return this.filemaster;
    }

    public InstallerInfo getInfo() {
        return this.info;
    }

    public Object getPasswordObject() {
        return this.password;
    }

    public ThreadPool getQueue() {
        return this.queue;
    }

    public Registry getRegistry() {
        return this.regi;
    }

    /**
     * Returns 0 at once while the install continues on the PackageInstaller thread; isBusy is
     * already true on return because the thread's constructor sets it.
     */
    public int installPackage(ReSTComm comm, ThreadPool queue, PackageHeader header, Registry registry, JarFile jf, InstallerInfo info) {
        this.comm = comm;
        this.queue = queue;
        this.header = header;
        this.regi = registry;
        this.info = info;
        this.jf = jf;
        pi = new PackageInstaller(this, this, jf);
        pi.start();
        return 0;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public boolean isDefaultGrouped() {
        return this.defaultGrouped;
    }

    /**
     * 
     * @param buildmaster The build master asserted.
     * @return true if buildmaster set, false if there is a filemaster.
     */
    public boolean setBuildmaster(InstallerLocInfo buildmaster) {
        // A group with a file master keeps that location as build master. The flag on the previous
        // build master is cleared first, so only one member is marked, and passing null clears the
        // role.
        if (this.filemaster == null) {
            if (this.buildmaster != null) {
                this.buildmaster.setBuildmaster(false);
            }
            this.buildmaster = buildmaster;
            if (this.buildmaster != null) {
                buildmaster.setBuildmaster(true);
            }
            return true;
        }
        return false;
    }

    public void setDefaultGrouped(boolean defaultGrouped) {
        this.defaultGrouped = defaultGrouped;
    }

    /**
     * The color is the file group's color when linked to one, otherwise this group's own color if
     * it has a file master, otherwise white. The group and every member get that color and are
     * opaque only when it is not white, and every member is cast to InstallerLocInfo.
     */
    public void setFilegroup(InstallerLocationGroup filegroup) {
        this.filegroup = filegroup;
        Color tmpC = null;
        if (this.filegroup != null) {
            tmpC = filegroup.getColor();
        } else if (this.filemaster != null) {
            tmpC = getColor();
        } else {
            tmpC = Color.WHITE;
        }
        this.setBackground(tmpC);
        this.setOpaque(!this.getBackground().equals(Color.WHITE));
        Iterator e = this.iterator();
        while (e.hasNext()) {
            InstallerLocInfo ilf = (InstallerLocInfo) e.next();
            ilf.setBackground(tmpC);
            ilf.setOpaque(!tmpC.equals(Color.WHITE));
        }
    }

    public void setFilemaster(InstallerLocInfo filemaster) {
        if (this.filemaster != null) {
            this.filemaster.setFilemaster(false);
        }
        // The file master is cleared before calling setBuildmaster because that method refuses
        // while a file master is set; this makes the new file master also the build master, or
        // clears both on null.
        this.filemaster = null;
        this.setBuildmaster(filemaster);
        this.filemaster = filemaster;
        if (this.filemaster != null) {
            this.filemaster.setFilemaster(true);
            // A file master group shows its own color, a dependent group its file group's color,
            // and an unlinked group white; only non-white backgrounds are painted.
            this.setBackground(this.getColor());
        } else {
            this.setBackground((getFilegroup() != null) ? getFilegroup().getColor() : Color.WHITE);
        }
        this.setOpaque(!this.getBackground().equals(Color.WHITE));
    }

    public void setInfo(InstallerInfo info) {
        this.info = info;
    }

    public void setPasswordObject(Object password) {
        this.password = password;
    }

    public String toString() {
        String tmpS = super.toString();
        // The appended asterisks mark a group that has its own file master.
        if (this.filemaster != null) {
            tmpS = tmpS + "**";
        }
        return tmpS;
    }

    /**
     * Runs one group's install on its own thread; installPackage passes the same group as both
     * owner and lg.
     */
    private static class PackageInstaller extends Thread {

        private final InstallerLocationGroup owner;
        private JarFile jf;
        private InstallerLocationGroup lg;

        public PackageInstaller(InstallerLocationGroup owner, InstallerLocationGroup lg, JarFile jf) {
            this.owner = owner;
            this.lg = lg;
            // Set here, on the caller's thread, so the group reads as busy before the thread is
            // scheduled.
            lg.busy = true;
            this.jf = jf;
        }

        public void run() {
            synchronized (lg) {
                lg.busy = true;
            }
            InstallerLocInfo ili, ilf;
            InstallerLocationGroup ilg;
            int i, tries, size;
            Object[] array;
            // The file master gets the jar, is tied to this group if it has no group yet, and is
            // queued first because the other locations need its files.
            if (owner.filemaster != null) {
                owner.filemaster.setJarFile(jf);
                if (owner.filemaster.getLocGrp() == null) {
                    owner.filemaster.setLocGrp(lg);
                }
                owner.queue.add(owner.filemaster);
            }
            if (owner.buildmaster != null) {
                owner.buildmaster.setJarFile(jf);
            }
            if (owner.filemaster != null) {
                // Wait for files to be sent
                synchronized (owner.filemaster) {
                    // Waits until the files are sent or the file master stops running; in either
                    // case filessent then records whether sending succeeded.
                    while (!owner.filemaster.filesSent() && owner.filemaster.isRunning()) {
                        try {
                            owner.filemaster.wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                }
                owner.filessent = owner.filemaster.filesSent();
            } else {
                // Wait for the filegroup's filemaster
                synchronized (owner.filegroup) {
                    // Without its own file master the group needs a file group and blocks on that
                    // group's monitor; the file group's install thread calls notifyAll on itself
                    // after its own file wait, which wakes this loop.
                    while (!owner.filegroup.filesSent() && owner.filegroup.getFilemaster().isRunning()) {
                        try {
                            owner.filegroup.wait();
                        } catch (InterruptedException ie) {
                        }
                    }
                    synchronized (owner.filegroup.getFilemaster()) {
                        // Was filemaster able to send files
                        owner.filessent = owner.filegroup.getFilemaster().filesSent();
                    }
                }
            }
            synchronized (lg) {
                // Wakes groups waiting on this one as their file group, now that filessent is
                // final.
                lg.notifyAll();
            }
            // Check for sendfile status and buildmaster
            tries = 0;
            // Each pass waits for the current build master, and a failed build hands the role to
            // the next location in list order, wrapping to index 0. For example, with four
            // locations and the build master at index 3, the next candidate is index 0.
            do {
                tries++;
                // When the files were not sent, a separate build master is marked failed with an
                // error; a build master that is itself the file master keeps its own status.
                if (!owner.filessent) { // Filemaster failed
                    if (!owner.buildmaster.isFilemaster()) {
                        owner.buildmaster.setStatus(LocInfo.LOC_ERROR);
                        owner.buildmaster.setMessage("Filemaster failed sending files");
                        owner.buildmaster.setFail(true);
                        owner.buildmaster.setFinished(true);
                    }
                    break;
                } else {
                    // With a file master, the build master is that same location and is already
                    // queued, so only a dependent group queues it here.
                    if (owner.filemaster == null) {
                        owner.queue.add(owner.buildmaster);
                    }
                    // Wait for build/filemaster to finish
                    synchronized (owner.buildmaster) {
                        while (owner.buildmaster.isRunning()) {
                            try {
                                owner.buildmaster.wait();
                            } catch (InterruptedException ie) {
                                System.out.println(ie.getMessage());
                            }
                        }
                    }

                    if (!owner.buildmaster.isBuilt() && !owner.buildmaster.isFilemaster() && tries < lg.MAX_BUILDMASTER_TRIES) {
                        // Hand the buildmaster role to the next location in the group
                        i = lg.indexOf(owner.buildmaster);
                        i = (++i >= lg.size()) ? 0 : i;
                        ilf = (InstallerLocInfo) lg.get(i);
                        // The candidate must still be running or unfinished, otherwise the retries
                        // end; the jar moves along with the role.
                        if (ilf.isRunning() || !ilf.isFinished()) {
                            ilf.setJarFile(owner.buildmaster.getJarFile());
                            owner.buildmaster.setBuildmaster(false);
                            owner.buildmaster.setJarFile(null);
                            ilf.setBuildmaster(true);
                            lg.setBuildmaster(ilf);
                        } else {
                            break;
                        }
                    }
                    // Stops once built, or when the status has left LOC_GENERAL, so a retry only
                    // follows a plain unbuilt result.
                    if (owner.buildmaster.isBuilt() || owner.buildmaster.getStatus() != LocInfo.LOC_GENERAL) {
                        break;
                    }
                }
            } while (tries < lg.MAX_BUILDMASTER_TRIES);
            // Queue the remaining locations
            synchronized (lg) {
                size = lg.size();
            }
            // The size is read under the lock, and this array snapshot then serves both loops.
            array = lg.toArray();
            // Other locations are queued only after a successful build, each with the jar and this
            // group.
            for (i = 0; i < size && owner.buildmaster.isBuilt(); i++) {
                ili = (InstallerLocInfo) array[i];
                if (!ili.isBuildmaster() && !ili.isFilemaster()) {
                    ili.setJarFile(jf);
                    ili.setLocGrp(lg);
                    owner.queue.add((Runnable) array[i]);
                }
            }

            // Cycle through locations
            for (i = 0; i < size; i++) {
                ili = (InstallerLocInfo) array[i];
                // When the build failed, each non-master location that has not already failed is
                // finished with a warning naming the master; otherwise the loop waits for each
                // queued location to stop running.
                if (ili.isBuildmaster() || ili.isFilemaster() || !owner.buildmaster.isBuilt()) {
                    if (!ili.isBuildmaster() && !ili.isFilemaster() && !ili.isFail()) {    // Fail it
                        ili.setStatus(LocInfo.LOC_WARNING);
                        ili.setMessage(((owner.filemaster != null) ? "File" : "Build") + "master " + owner.buildmaster.getLocation() + " failed");
                        ili.setFail(true);
                        ili.setFinished(true);
                    }
                } else {
                    // Wait for the location to finish
                    synchronized (ili) {
                        while (ili.isRunning()) {
                            try {
                                ili.wait();
                            } catch (Exception e) {
                            }
                        }
                    }
                }
            }

            ili = (owner.filemaster != null) ? owner.filemaster : owner.buildmaster;
            if (ili != null) {
                // A file master's group waits until each dependent group is no longer busy, since
                // those groups use its files.
                if (ili.isFilemaster() && owner.hasDependents()) {
                    Iterator e = owner.groupDependents.iterator();
                    while (e.hasNext()) {
                        ilg = (InstallerLocationGroup) e.next();
                        synchronized (ilg) {
                            while (ilg.isBusy()) {
                                try {
                                    ilg.wait();
                                } catch (Exception err) {
                                }
                            }
                        }
                    }
                }
                // Wakes the master location and waits once more if it has not finished.
                synchronized (ili) {
                    ili.notifyAll();
                    try {
                        if (!ili.isFinished()) {
                            ili.wait();
                        }
                    } catch (Exception err) {
                    }
                }
            }
            synchronized (lg) {
                // Clearing busy and notifying lets dependent groups blocked on this group go on.
                lg.busy = false;
                lg.notifyAll();
            }
        }
    }
}
