package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.comm.ReSTComm;
import edu.sydalor.cs.icl.rest.comm.ReSTUserInfo;
import edu.sydalor.cs.icl.rest.swing.LocInfo;
import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageConfigFile;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageSrc;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryEvent;
import edu.sydalor.cs.icl.rest.util.RegistryLocation;
import edu.sydalor.cs.icl.rest.util.RegistryPackage;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;
import java.util.jar.JarFile;

/**
* Part of the ReST Application Suite, Installer is used to build and verify large software packages in a heterogeneous computing environment.
* <p>
* The <B>InstallerLocInfo</B> component extends LocInfo to provide extended functionality for all of the parameters required to initiate a build on a machine.
* It is a panel that can be used by an installation thread to take information about a machine or set of machines, such as installation parameters and log in information, and execute the build and test commands.
* As such it encapsulates the {@link ReSTComm} and {@link Registry} objects required for communication and status logging.
* InstallerLocInfo is also the main display unit for the installer execution screen.
* @see InstallerLocationGroup
*/
public class InstallerLocInfo extends LocInfo implements Runnable {
  /** Group of commands shared amongst PooledGroupedLocInfo s on the same file system.*/
  protected InstallerLocationGroup locGrp;

	/**
	* Vector of completed command "ids" for a filemaster InstallerLocInfo
	*/
	private Vector completedCommands = new Vector(10);

	/**
	* JarFile of source code
	*/
	private JarFile jf;

	/**
	* Session connection used by the current InstallerLocInfo to communicate with the server.
	*/
	private ReSTComm comm = null;

	/**
	* Flag to indicate if currentlocation should execute only build commands
	*/
	private boolean buildmaster;

	/**
	* Flag to indicate if this installation was complete
	*/
	private boolean built = false;

	/**
	* Flag to indicate if this installation failed.
	*/
	private boolean fail = false;

	/**
	* Flag to indicate if currentlocation should execute only file sending commands.
	*/
	private boolean filemaster;

	/**
	* Flag to indicate if files and directories have been sent to a filemaster InstallerLocInfo.
	*/
	private boolean filessent;

	/**
	* Flag to indicate if this installation completed.
	*/
	private boolean finished = false;

	/**
	 * When true, a non-zero result from a command run under the action "Test" is reset to 0, so
	 * failing tests do not fail the location.
	 */
	private boolean runAllTests = true;

	/**
	* Amount of time to wait for builds running ont he same file system to catch up to the filemaster
	*/
	private int REMOTE_FS_SYNC = 50;

	/**
	* Vector of command ids this InstallerLocInfo or a filemaster is waiting for
	*/
	private Vector ccs = null;

	/**
	* Creates a {@link LocInfo} with a label being <B>location</B>.
	* @param location String name of item
	*/
	public InstallerLocInfo(String location) {
		super(location);
		filemaster = false;
		buildmaster = false;
		jf = null;
		filessent = false;
		built = false;
	}

	/**
	* Creates a {@link LocInfo} with a label being <B>location</B>.
	* @param location    String name of item
	* @param filemaster  boolean indicates if this InstallerLocInfo is a filemaster
	* @param buildmaster boolean indicates if this InstallerLocInfo is a buildmaster
	* @param jf          JarFile of distribution code
	*/
	public InstallerLocInfo(String location, boolean filemaster,
		boolean buildmaster, JarFile jf) {
		super(location);
		this.filemaster = filemaster;
		this.buildmaster = buildmaster;
		this.jf = jf;
		this.filessent = false;
		built = false;
	}

	/**
	* Checks to see if source code has been sent to the appropriate machines (filemasters) and that this InstallerLocInfo can start a build session
	* @return boolean <code>true</code> if files have been sent to a necessary location for build.
	*/
	public boolean filesSent() {
		return filessent;
	}

	/**
	* Returns the Jar file of distribution code
	* @return JarFile location of distribution code
	*/
	public JarFile getJarFile() {
		return jf;
	}

	/**
	* Checks if this InstallerLocInfo is the buildmaster
	* @return boolean <CODE>true</CODE> if this InstallerLocInfo is the buildmaster installer
	*/
	public boolean isBuildmaster() {
		return buildmaster;
	}

	/**
	* Checks to see if the build was finished successfully
	* @return boolean <code>true</code> build was successfully completed
	*/
	public boolean isBuilt() {
		return built;
	}

	/**
	* Checks to see if installation failed.
	* @return boolean <code>true</code> if installtion failed.
	*/
	public boolean isFail() {
		return fail;
	}

	/**
	* Checks to see if this InstallerLocInfo is the filemaster for other hosts
	* @return boolean <CODE>true</CODE> if this InstallerLocInfo is a filemaster installer
	*/
	public boolean isFilemaster() {
		return filemaster;
	}

	/**
	* Checks to see if installation is finished
	* @return boolean <code>true</code> if installtion is finished.
	*/
	public boolean isFinished() {
		return finished;
	}

	/**
	 * A location counts as running until it is finished, built or failed. A filemaster polls this
	 * on its group members before removing shared files.
	 */
	public boolean isRunning() {
		return !isFinished() && !isBuilt() && !fail;
	}

	/**
	 * This is where the actual installation begins. Starts a ReST session
	 * with the given location and credentials, and runs commands from the
	 * LocationGroup.
	 */
	public void run() {
		// The flags are reset first so that waiters do not see the failed or finished state left
		// by a previous run.
		this.finished = false;
		this.fail = false;
		setMessage("");
		setStatus(LOC_PROGRESS);
		setMessage("Establishing Session");
		int j, err, id = 0;
		String errMsg = null;
		PackageConfigFile cfgfile;
		// The password object belongs to the authentication group and is shared. Grouped objects
		// are tagged with that group's name.
		ReSTUserInfo gui = (ReSTUserInfo) ((InstallerLocationGroup) getPwdGrp()).
			getPasswordObject();
		if (gui != null && gui.isGrouped()) {
			gui.setGrouped(getPwdGrp().getName());
		}

		ReSTComm tmpComm = null;
		try {
			tmpComm = locGrp.getComm();
			// Each location clones the group's communication object under the group's lock, so
			// each session's state is kept apart. If cloning is unsupported, comm is null.
			synchronized (tmpComm) {
				comm = (ReSTComm) tmpComm.clone();
			}
		}
		catch (CloneNotSupportedException cnse) {
			comm = null;
		}
		PackageHeader header = locGrp.getHeader(); //the header for the pkg
		Registry regi = locGrp.getRegistry();
		err = -1;
		j = 0;

		// A lookup error is treated as an unknown location. A known location gets a new package
		// entry instead, and tmpRP is the entry that receives this run's events.
		RegistryLocation tmpRL = null;
		try {
			tmpRL = regi.getLocation(toExternalform());
		}
		catch (Exception e) {
		}

		if (tmpRL == null) {
			tmpRL = new RegistryLocation(this, header);
			tmpRL = regi.addLocation(tmpRL);
		}
		else {
			tmpRL.addPackage(new RegistryPackage(header.getBase(), header.
				getVersion()));
		}
		RegistryPackage tmpRP = tmpRL.getLastRegistryPackage();
		// There are at most 4 setupSession attempts. A result of -2 re-prompts for the password
		// when there is a window, -3 or -114 stop retrying, and other negative results retry. An
		// exception counts as -1000, and a declined prompt (b false) stops the loop.
		int k = 0;
		boolean b = true;
		do { //try and setup the session
			// On the first pass j is 0, so no prompt is shown. The stored password is cleared only
			// after a -2 result.
			if ( (j == -2 && !ReSTUserInfo.isHeadless()) && (j != -3)) {
				if (gui != null) {
					gui.setPassword(null);
					b = gui.promptPassword("Password for " + uname + "@" + loc);
				}
			}
			else if (j == -3) {
				break;
			}
			k++;
			try {
				j = comm.setupSession(this, header);
			}
			catch (Exception e) {
				e.printStackTrace();
				j = -1000;
				if (e != null) {
					setMessage(e.getMessage());
				}
			}

			// After a retryable failure, the partial output file is fetched and the session closed
			// before the next attempt.
			if (j == -2) {
				setStatus(LOC_WARNING);
			}
			else if ( (k < 4) && b &&
				( (j == -2 && !ReSTUserInfo.isHeadless()) ||
				 (j < 0 && j != -2))) {

				try {
					comm.getOutputFile(ReSTDocumentParser.DEFAULT_REST_DIR +
										 "output" + System.getProperty(
						"file.separator") + getShortLocation() + ".xml");
				}
				catch (Exception e1) {
				}
				try {
					comm.endSession(this);
				}
				catch (Exception e1) {
				}
			}

		}
		while ( (k < 4) && b && (
			(j == -2 && (!ReSTUserInfo.isHeadless())) ||
			(j < 0 && j != -2 && j != -114)));
		//while error and still connected pause

		if (j < 0 || !b) {
			// The message carries the last result code, for example "Error Connecting: -2".
			String str = "Error Connecting: " + j + "";
			errMsg = str;
			setMessage(str);
			setStatus(LOC_ERROR);
			setFail(true);
		}

		// Only a buildmaster handles sources, walking the list from last to first. A filemaster
		// also uploads config.guess and the sources; other buildmasters only copy them from
		// ../../, which relies on the shared file system.
		if (buildmaster && !fail) {
			PackageSrc src = new PackageSrc();
			if (filemaster) {
				try {
					errMsg = "Error setting up session";
					err = comm.sendFile(this,
						getClass().
						getResourceAsStream("/scripts/config.guess"),
						"rest/config.guess");
					if (err < 0) {
						setMessage(errMsg);
					}
				}
				catch (Exception e) {
					setMessage(errMsg);
				}
			}
			ArrayList srcs = header.getPackagesrc();
			for (int n = srcs.size() - 1; n >= 0 && !fail; n--) { //go through source files
				err = 0;
				try {
					if (filemaster) { //if filemaster send file
						setStatus(LocInfo.LOC_PROGRESS);
						setMessage("Sending File: " + srcs.get(n).toString());
						errMsg = "Error Sending File: " + srcs.get(n).toString();
						err = comm.sendFile(this,
											jf.getInputStream(jf.getEntry(srcs.
							get(n).toString())),
											"rest/" + srcs.get(n).toString());
						if (err < 0) {
							setStatus(LocInfo.LOC_ERROR);
							setMessage(errMsg);
							setFail(true);
							throw new Exception(errMsg);
						}
					}

					//copy the source file into the working directory
					err = comm.runRemoteCommand(this,
						 "/bin/cp -f ../../" + srcs.get(n).toString() + " .", false);
					if (err < 0) {
						setStatus(LocInfo.LOC_ERROR);
						setMessage(errMsg);
						setFail(true);
					}
				}
				catch (Exception e) {
					setStatus(LocInfo.LOC_ERROR);
					setMessage(errMsg);
					setFail(true);
				}
			}
			// Threads waiting on this location are woken once filessent reflects the outcome.
			filessent = ! (fail);
			synchronized (this) {
				this.notifyAll();
			}
		}

		err = 0;
		// The seven stages always run in the order 0 to 6, and the first failure stops the rest.
		// runCommandArray returns the last index processed, so adding 1 adds the number of
		// commands: 3 commands add 3, and a null array adds 0.
		for (int s = 0; s < 7 && !fail; s++) { //go through commands
			PackageCommand[] cmds = null;

			switch (s) {
				case 0: //preparation
					id += runCommandArray(locGrp.getPreparation(), comm, tmpRP,
						"Build.Preparation", id) + 1;
					// Configuration files are handled only by the buildmaster. Each one is
					// substituted into a temporary file, uploaded under rest/<group>/ and moved
					// into the package base. Group "Lab A" with base "pkg" gives
					// ~/rest/Lab_A/pkg/<remotefile>.
					if (buildmaster && !fail) {
						PackageConfigFile[] cfgfiles = getLocGrp().
							getConfigfiles();
						for (int i = 0; i < cfgfiles.length; i++) {
							cfgfile = cfgfiles[i];
							setStatus(LocInfo.LOC_PROGRESS);
							setMessage("Sending File: " + cfgfile.getRemotefile());
							try {
								File temp = File.createTempFile("rest", "tmp");
								FileOutputStream fo = new FileOutputStream(temp);
								if (fo == null) {
									System.err.println(
										"Could not create output stream.");
									setStatus(LocInfo.LOC_ERROR);
									setMessage("Internal Error Sending File: " +
										cfgfile.getRemotefile());
									setFail(true);
									break;
								}
								InputStream stream = null;
								// Jar lookups are serialized across the location threads that use
								// the same JarFile.
								synchronized (jf) {
									stream =
										jf.getInputStream(jf.getEntry(cfgfile.
										getPackagefile().toString()));
								}
								if (stream != null) {
								synchronized(stream){
									ConfigFileParser p = new ConfigFileParser(
										stream,
										fo);
									p.substitute(cfgfile.getSubHash());
								}
								}
								else {
									System.err.println(
										"Could not get stream for" +
										cfgfile.getPackagefile().
										toString());
									setStatus(LocInfo.LOC_ERROR);
									setMessage("Error Sending File: " +
										cfgfile.getRemotefile());
									setFail(true);
									break;
								}
								err = comm.sendFile(this,
									temp,
									"rest/" + locGrp.getName().replace(' ','_') + "/" + cfgfile.getPackagefile().
									toString());
								err = comm.runRemoteCommand(this,
									"/bin/mv -f ~/rest/" +
									locGrp.getName().replace(' ','_') + "/" +
									cfgfile.getPackagefile().toString() + " ~/rest/" +
									locGrp.getName().replace(' ','_') + "/" +
									header.getBase().replace(' ','_') + "/" +
									cfgfile.
									getRemotefile().toString(), false);
								if (err != 0) {
									setStatus(LocInfo.LOC_ERROR);
									setMessage("Error Sending File: " +
										cfgfile.getRemotefile());
									setFail(true);
									break;
								}
								synchronized (stream) {
								stream.close();
								}
								fo.close();
								temp.delete();
							}
							catch (IOException ioe) {}
							catch (NullPointerException npe) {
								// A missing jar entry surfaces as a NullPointerException. Setting
								// err to -1 makes the check below fail the location.
								System.err.println("Package Incomplete: " +
									cfgfile.getPackagefile().toString() +
									" not found.  ABORT!");
								err = -1; //make sure it fails and aborts
							}
							if (err < 0) {
								setStatus(LocInfo.LOC_ERROR);
								setMessage("Error Sending File: " +
									cfgfile.getRemotefile());
								setFail(true);
								break;
							}
						}
					}

					break;

				case 1: //configuration
				id += runCommandArray(locGrp.getConfiguration(), comm, tmpRP,
					"Build.Configuration", id) + 1;
					break;

				case 2: //compilation
					id += runCommandArray(locGrp.getCompilation(), comm, tmpRP,
						"Build.Compilation", id) + 1;
					break;

				case 3: //makefile tests
				id += runCommandArray(locGrp.getCommands(3), comm, tmpRP,
					"Test", id) + 1;
					break;
				case 4: //install
					id += runCommandArray(locGrp.getInstallation(), comm, tmpRP,
						"Build.Installation", id) + 1;
					break;
				case 5: //completion
					id += runCommandArray(locGrp.getCompletion(), comm, tmpRP,
						"Build.Completion", id) + 1;
					if (!fail) {
						tmpRP.addEvent(new RegistryEvent("install", "Completed"));
					}
					break;
				case 6:
				{
					if (locGrp.getActions() != null) {
						Iterator e = locGrp.getActions().iterator();
						while (e != null && e.hasNext()) {
							PackageAction pa = (PackageAction) e.next();
							id += runCommandArray(pa.getCommands(), comm, tmpRP,
												  "action: " + pa.getName(), id) + 1;
							if (fail) {
								break;
							}

							tmpRP.addEvent(new RegistryEvent("action: " +
								pa.getName(),
								"Completed"));
						}
					}
					if (actions != null) {
						Iterator e = actions.iterator();
						while (e != null && e.hasNext()) {
							PackageAction pa = (PackageAction) e.next();
							id += runCommandArray(pa.getCommands(), comm, tmpRP,
												  "action: " + pa.getName(), id) + 1;
							if (fail) {
								break;
							}

							tmpRP.addEvent(new RegistryEvent("action: " +
								pa.getName(),
								"Completed"));
						}
					}
				}
					break;

				default:
					cmds = null;
					break;
			}
			if (fail) {
				errMsg = getMessage();
				break;
			}
		}

		// A filemaster keeps its session open after its stages so it can remove the shared files
		// once no other member still needs them.
		if (filemaster && (comm.getStatus() == ReSTComm.SESSION_CONNECTED || fail)) {
			// built is published, and waiters are woken, before the wait below, so dependents can
			// see the result.
			built = !fail;
			synchronized (this) {
				this.notifyAll();
			}
			boolean pause = true;
			int icnt = 0;
			StringBuffer message = new StringBuffer();
			message.append("Waiting for dependents");

			while (filessent &&
				(locGrp.hasDependents() || (locGrp.size() > 1 && !fail)) &&
				pause) {
				// "Waiting for dependents" is 22 characters. Passes 1 to 3 each add a dot, and
				// every fourth pass deletes characters 22 to 25, dropping the three dots.
				icnt++;
				pause = false;
				try {
					if (icnt % 4 == 0) {
						message.delete(22, 25);
					}
					else {
						message.append(".");
					}

					setMessage(message.toString());
					synchronized (this) {
						// Waiting continues while any plain member of the group is still running
						// or any dependent group is busy. Each wait lasts 3 seconds with a window
						// and 30 seconds headless.
						if (locGrp.size() > 1) {
							InstallerLocInfo tmpILI = null;
							for (Iterator i = locGrp.iterator(); i.hasNext(); ) {
								tmpILI = (InstallerLocInfo) i.next();
								pause = pause || (tmpILI.isRunning() &&
									 !tmpILI.isFilemaster() &&
									 !tmpILI.isBuildmaster());
							}
						}
						if (!pause && locGrp.hasDependents()) {
							Iterator i = locGrp.getDependents().iterator();
							while (i.hasNext() && !pause) {
								pause = pause ||
									( ( (InstallerLocationGroup) i.next()).
									 isBusy());
							}
						}

						if (pause && !ReSTUserInfo.isHeadless()) {
							this.wait(3 * 1000);
						}
						else if (pause) {
							this.wait(30 * 1000);
						}
					}
				}
				catch (Exception waitEx) {}
			}

			// Removal commands use names relative to ~/rest, so the directory is changed first.
			err = comm.runRemoteCommand(this, "cd ; cd rest/ ", false);
			if (filessent) { //delete created files
				PackageConfigFile[] cfgfiles = getLocGrp().getConfigfiles();
				for (int i = 0; i < cfgfiles.length; i++) {
					cfgfile = cfgfiles[i];
					setStatus(LocInfo.LOC_PROGRESS);
					setMessage("Removing File: " + cfgfile.getPackagefile());
					try {
						err = comm.runRemoteCommand(this,
							"/bin/rm -f " + cfgfile.getPackagefile().toString(),
							false);
						if (err != 0) {
							setStatus(LocInfo.LOC_ERROR);
							setMessage("Error Removing File: " +
								cfgfile.getRemotefile());
						}
					}
					catch (Exception ee) {
						System.out.println(ee.getMessage());
						ee.printStackTrace();
					}
				}
				ArrayList srcs = header.getPackagesrc();
				for (int n = srcs.size() - 1; n >= 0; n--) { //go through source files
					try {
						if (!fail) {
							setStatus(LocInfo.LOC_PROGRESS);
						}
						setMessage("Removing File: " + srcs.get(n).toString());
						err = comm.runRemoteCommand(this,
							"/bin/rm -f " + srcs.get(n).toString(), false);
						if (err != 0) {
							setStatus(LocInfo.LOC_ERROR);
							setMessage("Error Removing File: " +
										 srcs.get(n).toString());
						}
					}
					catch (Exception e) {
						e.printStackTrace(System.err);
						if (!fail) {
							setStatus(LocInfo.LOC_ERROR);
							setMessage("Error Removing File: " +
										 srcs.get(n).toString());
						}
					}
				}
			}
		}

		// The output file is fetched and the session ended even after a failure, and errors at
		// this point are ignored.
		setStatus(LocInfo.LOC_PROGRESS);
		setMessage("Closing Session");
		try {
			comm.getOutputFile(ReSTDocumentParser.DEFAULT_REST_DIR + "output" +
							   System.getProperty("file.separator") +
							   getShortLocation() + ".xml");
			comm.endSession(this);
			comm = null;
		}
		catch (Exception e) {
		}
		if (!fail) {
			setStatus(LocInfo.LOC_FINISHED);
			setMessage("Completed");
		}
		else if (cancel) {
			setStatus(LocInfo.LOC_WARNING);
			setMessage("Installtion Canceled");
		}
		else {
			setStatus(LocInfo.LOC_ERROR);
			setMessage(errMsg);
		}
		// finished and built are set before the final notifyAll, so woken waiters read the final
		// state.
		finished = true;
		built = ! (fail);
		synchronized (this) {
			this.notifyAll();
		}
	}

	/**
	* Utility method for running a command array on a machine by a thread. The nature of the command and current platform
	* dictate which commands are executed by a host. This does not initiate a new thread (or a new host), rather it is called in succession to appropriately sequence the execution of
	* entire PackageCommand arrays.
	* @param cmds   PackageCommand[] to be executed by host
	* @param comm   ReSTComm communication object for command execution
	* @param tmpRP  RegistryPackage of version number of current package
	* @param action String description of the type of PackageCommand array to execute
	* @param ID     int unique id of command to execute
	* @return int index of the last command processed, or -1 if none were.
	*/
	public int runCommandArray(PackageCommand[] cmds, ReSTComm comm,
							   RegistryPackage tmpRP, String action, int ID) {
		int err = 0, cnt = 0, id = Math.abs(ID);
		boolean checkResult = false;
		if (cmds != null) {
			// The filemaster is taken from this group, or failing that from its file group's
			// filemaster.
			InstallerLocInfo fm = locGrp.getFilemaster();
			if (fm == null && (locGrp.getFilegroup() != null)) {
				fm = locGrp.getFilegroup().getFilemaster();
			}
			for (cnt = 0; cnt < cmds.length && !fail; cnt++) {
				err = 0;
				//if command is FS grouped then let filemaster execute it
				if (  (cmds[cnt].isFSGrouped()) && !filemaster && fm != null) {
					ccs = fm.getCompletedCommands();
					if (ccs != null) {
						synchronized (ccs) {
							int inc = 1;
							//identify if a filemaster has completed the FSGrouped command
							while (!ccs.contains(cmds[cnt].getId()) &&
								!fm.isFail() && !cancel) {
								try {
									setStatus(LocInfo.LOC_PROGRESS);
									setMessage("Waiting on filemaster: " +
										  cmds[cnt].getStatusmsg());
									ccs.wait(5000);
								}
								catch (Exception e) {
								}
							}
							// ccs is cleared so a later setCancel does not notify a list this
							// location is no longer waiting on.
							ccs = null;
							if (cancel) {
								err = -1;
							}
							checkResult = true;
						}
					}
				}
				// File-system-grouped commands run only on the filemaster, grouped commands only
				// on a buildmaster, and ungrouped commands everywhere. Any other command is
				// skipped without a message.
				if (checkResult || ( (cmds[cnt].isFSGrouped() && filemaster) ||
					(cmds[cnt].isGrouped() && buildmaster) ||
					(!cmds[cnt].isGrouped() && !cmds[cnt].isFSGrouped()))) {
					String cmd = cmds[cnt].toString();
					if (!checkResult) {
						if (cmds[cnt].getStatusmsg() == null) {
							setStatus(LocInfo.LOC_PROGRESS);
							setMessage("Executing: " + cmd);
						}
						else {
							setStatus(LocInfo.LOC_PROGRESS);
							setMessage(cmds[cnt].getStatusmsg());
						}
						++id;
						err = comm.runRemoteCommand(this,
							cmd, cmds[cnt].getId(), action);
						if(action.equals("Test")&&runAllTests){
							err = 0;
						}
					}
					if (checkResult && fm.isFail()) {
						setFail(true);
						if (!fm.isCancel()) {
							setStatus(LocInfo.LOC_ERROR);
							setMessage("Filemaster " + cmd + " coommand failed");
						}
						else {
							setStatus(LocInfo.LOC_WARNING);
							setMessage("Filemaster installation canceled");
						}
					}
					else if (err != 0) {
						setFail(true);
						setStatus(LocInfo.LOC_ERROR);
						if (cmds[cnt].getErrormsg() == null) {
							setMessage("Error Executing: " + cmd);
						}
						else {
							setMessage(cmds[cnt].getErrormsg());
						}
					}
					// The id is recorded even when the command failed. Waiters wake and then see
					// fm.isFail() to decide the outcome.
					if (cmds[cnt].isFSGrouped() && filemaster) {
						synchronized (completedCommands) {
							completedCommands.add(cmds[cnt].getId());
							completedCommands.notifyAll();
						}
					}
				}
				checkResult = false;
			}
		}
		// Returns -1 for a null or empty array. After a failure it returns the index of the
		// failing command.
		return cnt - 1;
	}

	/**
	* Changes the buildmaster property
	* @param buildmaster boolean buildmaster property
	*/
	public void setBuildmaster(boolean buildmaster) {
		boolean oldValue = this.buildmaster;
		this.buildmaster = buildmaster;
		locChanged.firePropertyChange("buildmaster", oldValue, this.buildmaster);
	}

	/**
	* Take action when the given property change occurs.
	*
	* @param evt A PropertyChangeEvent object describing the event source
	*    and the property that has changed.
	* @see java.beans.PropertyChangeEvent
	*/
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getPropertyName().equals("cancel")) {
			String tmp = (String) evt.getNewValue();
			// A cancel takes effect only while this location is in progress.
			if (getStatus() == LocInfo.LOC_PROGRESS &&
				(tmp.equals("" + hashCode()) || tmp.equals(this.toString()))) {
				setCancel(true);
			}
		}
		else {
			super.propertyChange(evt);
		}
	}

	/**
	* Sends cancel notification to current executing command.
	* @param cancel boolean <code>true</code> if task should be cancelled.
	*/
	public void setCancel(boolean cancel) {
		// With a session open, the cancel flag takes the result of cancelling the current command.
		// Any wait on the filemaster's completed commands is woken so it can observe the cancel.
		if (comm != null) {
			super.setCancel(comm.cancelCurrentCommand());
			if (ccs != null) {
				synchronized (ccs) {
					ccs.notifyAll();
				}
			}
		}
		else {
			super.setCancel(cancel);
		}

		if (cancel) {
			setMessage("Canceling . . .");
		}
	}

	/**
	 * Sets the fail flag and, for a filemaster, wakes threads waiting on its completed commands
	 */
	public void setFail(boolean fail) {
		// Failing a filemaster wakes the locations blocked in runCommandArray, which then see
		// isFail().
		this.fail = fail;
		if (filemaster) {
			synchronized (completedCommands) {
				completedCommands.notifyAll();
			}
		}
	}

	/**
	 * Changes the filemaster property
	 */
	public void setFilemaster(boolean filemaster) {
		boolean oldValue = this.filemaster;
		this.filemaster = filemaster;
		if (filemaster) {
			// The filemaster takes its group's colour, and only a non-white colour is drawn
			// opaque.
			setBackground(((InstallerLocationGroup)getLocGrp()).getBackground());
			if(!getBackground().equals(Color.WHITE)){
				setOpaque(true);
			}
		}
		else if (((InstallerLocationGroup) getLocGrp()).getFilegroup() != null) {
			setBackground( ( (InstallerLocationGroup) getLocGrp()).getFilegroup().
				getBackground());
			if(!getBackground().equals(Color.WHITE)){
				setOpaque(true);
			}
		}
		else {
			setBackground(Color.WHITE);
			setOpaque(false);
		}
		locChanged.firePropertyChange("filemaster", oldValue,this.filemaster);
	}

	/**
	* Sets the finish variable to the finished value
	* @param finished boolean
	*/
	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	* Sets a grouped ILI to be in similar user, password, and/or file groups.
	* @param locGrp InstallerLocationGroup
	*/
	public void setGrp(InstallerLocationGroup locGrp, String lg_type) {
		// The logical type sets both the LocInfo group and locGrp, and the authentication type
		// sets the password group. Any other type replaces the entry stored under that name.
		if (lg_type.equals(DEFAULT_LOGICAL_GRP_NAME)) {
			super.setLocGrp(locGrp);
			this.locGrp = locGrp;
		}
		else if (lg_type.equals(DEFAULT_AUTH_GRP_NAME)) {
			super.setPwdGrp(locGrp);
		}
		else {
			if (groups.contains(lg_type)) {
				groups.remove(lg_type);
			}
			groups.put(lg_type, locGrp);
		}
	}

	public void setJarFile(JarFile jf){
		this.jf = jf;
	}

	/**
	* Sets a grouped ILI to be in similar user, password, and/or file groups.
	* @param locGrp InstallerLocationGroup
	*/
	public void setLocGrp(InstallerLocationGroup locGrp) {
		setGrp(locGrp, DEFAULT_LOGICAL_GRP_NAME);
	}

	/**
	* String value of this InstallerLocInfo, optionally including "*" symbols for buildmaster and/or filemaster
	* @return String
	*/
	public String toString() {
		// Two stars mark a filemaster and one star marks a buildmaster only. The stars go before
		// the space preceding "(": "host (x)" becomes "host** (x)", and "host" becomes "host*".
		String tmpS = super.toString();
		if (filemaster || buildmaster) {
			int col = tmpS.indexOf("(") - 1;
			if (col <= -1) {
				tmpS = (filemaster ? tmpS.concat("**") : tmpS.concat("*"));
			}
			else {
				tmpS = tmpS.substring(0, col) +
					(filemaster ? "**" : "*") +
					tmpS.substring(col, tmpS.length());
			}
		}
		return tmpS;
	}

	public Vector getCompletedCommands(){
		return completedCommands;
	}

	public boolean isRunAllTests() {
    return runAllTests;
  }

  public void setRunAllTests(boolean runAllTests) {
    this.runAllTests = runAllTests;
  }
}
