/*
 * Runs build and test commands in a local bash process instead of over a network link, by writing
 * to its stdin and parsing its stdout. The results go into two XML reports: a plain command log
 * under ~/.rest/output and a gzip-compressed Dart submission held in memory.
 * setupSession(Location, PackageHeader) starts the shell, sources the setup script and opens both
 * reports. runRemoteCommand is then called once per command, getOutputFile closes and publishes
 * the reports, and endSession stops the shell. A timer thread, matched through the shared
 * timerString, can interrupt a caller that waits too long for shell output.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.SSHAgent;

import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;
import edu.sydalor.cs.icl.rest.util.CharacterEncoder;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class ReSTLocal extends ReSTComm {

	/**
	 * Text of the setup script, shared by all instances; the first constructor to see it empty
	 * loads it from the /scripts/ReSTsetup.sh resource, and setupSession writes it into the shell.
	 */
	private static String setupString = new String();



	/**
	 * Marker line echoed to detect the end of a reply; writeOut also drops any line that starts
	 * with it.
	 */
	private static final String REST_PROMPT = "#ReST#";

	private static SSHAgent agent = null;
	Object sshMutex = new Object();
	boolean bsshMutex = false;

	/**
	 * Reader on the shell's error stream, drained once during setup.
	 */
	private BufferedReader be;

	private BufferedReader br;

	private BufferedWriter bw;

	/**
	 * Writer for the Dart report; its bytes pass through dOut into dBytes.
	 */
	private BufferedWriter dw;

	/**
	 * Writer for the plain command log in rout; writeOut writes to neither report while this is
	 * null.
	 */
	private BufferedWriter fw;

	/**
	 * Holds the compressed Dart report until getOutputFile sends it.
	 */
	private ByteArrayOutputStream dBytes;

	private File rout;

	private GZIPOutputStream dOut;

	private Runtime runtime = Runtime.getRuntime();

	private String cmdNamePrefix;

	/**
	 * Second dot-separated part of the last build type; a change of stage resets stageNumber.
	 */
	private String currentStage = "";

	private String host = null;

	private String bashLocation = "/bin/bash";

	/**
	 * Name of the currently armed timer; a timer thread only interrupts if this still equals its
	 * own name, so setting it to "" disarms the timer.
	 */
	private String timerString = "";

	private String uname = System.getProperty("user.name");

	private String uhome = System.getProperty("user.home");

	/**
	 * Encoded output lines of the current command, cleared after each report entry.
	 */
	private StringBuffer cmdOutput = new StringBuffer();

	/**
	 * In getOutputFile, holds whether renaming the log succeeded; when it is false, the file is
	 * copied instead.
	 */
	private boolean delOutFile = true;

	private boolean headless = false;

	/**
	 * Ensures setBuildName queries the shell only once per instance.
	 */
	private boolean nameDone = false;

	private int stageNumber = 0;

	private int status = SESSION_DISCONNECTED;

	public ReSTLocal() {
		this(null);
	}

	public ReSTLocal(String bashLocation) {
		if (bashLocation != null) {
			this.bashLocation = bashLocation;
		}
		
		rout = null;
		fw = null;
		dBytes = null;
		
		// Once the static setup text is loaded, later constructors skip the resource read.
		delOutFile = false;

		if (setupString.equals("")) {
			synchronized(setupString) {
				if (setupString.length() == 0) {
					InputStream ipss = getClass().getResourceAsStream("/scripts/ReSTsetup.sh");
					StringBuffer buf = new StringBuffer();
					BufferedReader br = new BufferedReader(new InputStreamReader(ipss));
					try {
						while (br.ready()) {
							buf.append(br.readLine());
							buf.append('\n');
						}
					} catch (IOException ioe) {
						setupString = null;
					}
					setupString = buf.toString();
				}

			}
		}

	}

	/**
	 * The copy has no shell or report streams; only configuration fields are carried over, so
	 * setupSession must be called on it again.
	 */
	public Object clone() throws CloneNotSupportedException {
		ReSTLocal tmpL = new ReSTLocal();
		tmpL.bashLocation = bashLocation;
		tmpL.dartInfo = dartInfo;
		tmpL.dartTrack = dartTrack;
		tmpL.delOutFile = delOutFile;
		tmpL.deleteTempFiles = deleteTempFiles;
		tmpL.headless = headless;
		return (Object) tmpL;
	}

	public void setKnownHosts(String knownHosts) {
	}

	/**
	 * Echoes config.guess output plus $RESTREVNUMBER, then a blank line. It reads until a line
	 * equal to REST_PROMPT and uses the line just before that as the build name. Any exception,
	 * including end of stream, records "unknown".
	 */
	private void setBuildName() {
		try {
			if (!nameDone) {
				nameDone = true;
				bw.write("echo `$HOME/rest/config.guess`$RESTREVNUMBER");
				bw.write("\n");
				bw.flush();
				bw.write("\n");
				bw.flush();
				String foo = "";
				String bar = "";
				while (!foo.equals(REST_PROMPT)) {
					bar = foo;
					foo = br.readLine().trim();
				}
				writeOut("<BuildName>" + bar + "</BuildName>", dw);
			}
		} catch (Exception e) {
			writeOut("<BuildName>unknown</BuildName>", dw);
		}
	}

	/**
	 * Must be called before dw is reused. It fetches the build name while the shell is still open,
	 * closes both root elements, and finishes the gzip stream so dBytes holds a complete archive.
	 * It then moves or copies the log to newFile, reopens the log writer for appending, and posts
	 * the archive when dartInfo is set.
	 */
	public void getOutputFile(String newFile) {
		setBuildName();
		writeOut("</commands>", fw);
		writeOut("</DartSubmission>", dw);

		File nf = new File(newFile);

		try {
			fw.flush();
			fw.close();
			dw.flush();
			// finish() writes the gzip trailer; without it, the bytes sent below would be
			// truncated.
			dOut.finish();
			dw.close();
			dw = null;
			fw = null;
		} catch (IOException ioe) {
		}
		
		if (deleteTempFiles) rout.deleteOnExit();
		File old_out = new File(rout.getPath());
		
		if (nf.exists())
			nf.delete();
		
		if (deleteTempFiles) delOutFile = rout.renameTo(nf);
		
		// A copy happens when temp files are kept, or when the rename was attempted and failed.
		// After a copy, rout points at newFile.
		if (!delOutFile && deleteTempFiles || !deleteTempFiles) {
			try {
				InputStream in = new FileInputStream(rout);
				OutputStream out = new FileOutputStream(nf);

				// Transfer bytes from in to out
				byte[] buffer = new byte[0x1000];
				int n;
				while ((n = in.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
				in.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			
			if (deleteTempFiles) rout.deleteOnExit();
			rout = nf;
		}
		
		if (deleteTempFiles) old_out.deleteOnExit();
		
		try {
			// Later writeOut calls append to whichever file rout now names.
			fw = new BufferedWriter(new FileWriter(rout, true));
		} catch (IOException ioe) {
		}

		/*
		 * Add Submit.refresh and Submit.put statements.
		 */
		try {
			if (dartInfo != null) {
				XmlRpcClient client = null;
				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
				config.setServerURL(new URL("http://" + dartInfo + "/Command/"));

				client = new XmlRpcClient();
				client.setConfig(config);

				Vector params = new Vector();
				params.addElement(dBytes.toByteArray());
				client.execute("Submit.put", params);
				params.clear();
				client.execute("Submit.refresh", params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}

		return;
	}

	/**
	 * Returns null in headless mode or when the dialog is not confirmed with OK.
	 */
	public char[] getPassword(String message) {
		if (!headless) {
			PwdInputDialog pid = new PwdInputDialog(message);

			int go = pid.getInput();

			if (go == PwdInputDialog.OK_OPTION)
				return pid.getPwd();
		}
		return null;
	}

	public Collection getRemoteKeys(Collection servers) {
		return new Vector();
	}

	public int getStatus() {
		return status;
	}

	public int addIdentity(String key, String passphrase) {
		return 0;
	}

	public int addIdentity(String key) {
		return 0;
	}

	/**
	 * Twice echoes #DONE# and reads until it returns, each time under a 10-second timer. It then
	 * sends two exits and closes the streams. A null line from readLine throws on trim and ends
	 * that wait through the catch. Status becomes disconnected even if bw was never opened.
	 */
	public void endSession(Location server) {
		String foo = null;
		Thread tmpThread = null;
		if (bw != null) {
			try {
				bw.write("\n");
				bw.flush();
				bw.write("echo \"" + "#DONE#" + "\"");
				bw.write("\n");
				bw.flush();
				foo = "";
				synchronized (timerString) {
					timerString = "endSession1";
				}
				tmpThread = startTimer(10000, timerString);
				while (!foo.trim().equals("#DONE#")) {
					foo = br.readLine();
				} ;
				synchronized (timerString) {
					timerString = "";
				}
			} catch (Exception ioe) {
			} // we've finished.
			if (tmpThread != null)
				tmpThread.interrupt();
			try {
				bw.write("\n");
				bw.flush();
				bw.write("echo \"" + "#DONE#" + "\"");
				bw.write("\n");
				bw.flush();
				foo = "";
				synchronized (timerString) {
					timerString = "endSession2";
				}
				tmpThread = startTimer(10001, timerString);
				while (!foo.trim().equals("#DONE#")) {
					foo = br.readLine();
				} ;
				synchronized (timerString) {
					timerString = "";
				}
			} catch (Exception ioe) {
			} // we've finished.
			if (tmpThread != null)
				tmpThread.interrupt();
			try {
				bw.write("exit");
				bw.write("\n");
				bw.write("exit");
				bw.write("\n");
				bw.flush();
			} catch (Exception ioe) {
			}

			try {
				bw.close();
				br.close();
			} catch (Exception ioe) {
			}
		}
		status = SESSION_DISCONNECTED;

	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public int openRemoteShell(Location server) {
		return 0;
	}

	/**
	 * Nothing is transferred locally; returns -1 only when locFile does not exist.
	 */
	public int recvFile(Location locInfo, String remFile, File locFile) {
		if (!locFile.exists())
			return -1;
		return 0;
	}

	public int runRemoteCommand(Location server, String command,
			boolean writeOutput, String type) {
		// "-1234567890" is a sentinel telling the other overload to take a fresh id from cid.
		return runRemoteCommand(server, command, "-1234567890", writeOutput,
				type);
	}

	/**
	 * Appends " 2>&1; echo '#ReSTRETURN#' $?" so that stderr is merged and the exit status follows
	 * on a marker line. It reads until that marker, then writes the report entries. The result is
	 * the exit status, -1234567890 on an I/O error (reported as "notrun"), 0 if the status fails
	 * to parse, or -1 on any other error.
	 */
	public int runRemoteCommand(Location server, String command, String id,
			boolean writeOutput, String type) {
		int r = -1;
		int numLines = 0;
		long startTime = System.currentTimeMillis();
		boolean isTest = type.startsWith("Test");
		boolean isBuild = !isTest;
		String tmp[] = type.split("\\.");
		if (id.equals("-1234567890"))
			id = Integer.toString(cid++);
		String encodedID = CharacterEncoder.encodeString(id).replace(' ', '_');

		/*
		 * Track the current stage for dart reporting.
		 */

		if (tmp.length > 1 && !tmp[1].equals(currentStage) && !isTest) {
			stageNumber = 0;
			currentStage = new String(tmp[1]);
		} else
			stageNumber++;

		String foo = "";
		String lastLine = "";

		try {
			String tmpCmd = command + " 2>&1; echo '#ReSTRETURN#' $?";
			int cmdLength = tmpCmd.length() + REST_PROMPT.length() + 1;

			startTime = System.currentTimeMillis();

			String queue = null; // a second line if it comes back from the file
			// because we read too much.
			StringBuffer cmd = new StringBuffer();
			boolean processLine = false;
			// Number of 80-column lines treated as the shell echoing the command back; these are
			// collected in cmd, not in the output. The integer division runs first: cmdLength 170
			// gives 170/80 = 2, plus 0.5, ceil 3.
			int cmdLines = (int) Math.ceil(cmdLength / 80 + 0.5);

			bw.write(tmpCmd);
			bw.flush();

			bw.write('\n'); // = 1 line
			bw.flush();

			// The pattern accepts the marker with or without its surrounding # characters,
			// followed by the numeric status.
			while (!foo.matches("#?ReSTRETURN#? [0-9]+")) {
				if (writeOutput && !foo.equals("")) {
					// Strip away the REST_PROMPT from some lines...
					int i = foo.indexOf(REST_PROMPT);
					if (i != -1)
						foo = foo.substring(i + REST_PROMPT.length()).trim();

					if (foo.length() > 0
							&& !foo.matches("#?ReSTRETURN#? [0-9]?")) {
						lastLine = CharacterEncoder.encodeString(foo);
						cmdOutput.append(lastLine).append("\n");
						numLines++;
					}
				}
				if (queue == null) {
					foo = br.readLine().trim();
					if (writeOutput) {
						if (!processLine) {
							cmd.append(foo);
							foo = "";
							processLine = (--cmdLines == 0);
						}

						// Check to see if the return code is on this line.
						if (processLine && writeOutput) {
							// When the marker sits mid-line, e.g. "done#ReSTRETURN# 0", "done"
							// stays as output and "#ReSTRETURN# 0" is queued as the next line,
							// which ends the loop.
							int q = foo
									.lastIndexOf("#ReSTRETURN#");
							if (q != -1 && q != 0) {
								queue = foo.substring(q);
								foo = foo.substring(0, q);
							}
						}
					}
				} else {
					foo = queue;
					queue = null;
				}
			}
			// The 13 characters of "#ReSTRETURN# " are skipped, so "#ReSTRETURN# 2" gives r = 2.
			if (foo.length() > 13) {
				String ret = foo.substring(13);
				r = Integer.parseInt(ret);
			}
		} catch (NumberFormatException nfe) {
			r = 0;
		} catch (IOException ioe) {
			r = -1234567890;
		} catch (Exception e) {
			r = -1;
			System.err.println(e.getMessage() + " (ReSTSSH.runRemoteCommand():785)");
			System.err.println("Current thread: "
					+ Thread.currentThread().getName() + ": " + host);
			e.printStackTrace();
		}

		long endTime = System.currentTimeMillis();

		if (writeOutput) {
			writeOut("<command elapsedtime=\""
					+ ((float) (endTime - startTime) / 1000F) + "\""
					+ " status=\"" + ((r == 0) ? "passed" : "failed") + "\">"
					+ "<value>" + CharacterEncoder.encodeString(command)
					+ "</value><id>" + id + "</id><output>" + cmdOutput.toString()
					+ "</output></command>", fw);

			// Tests are named "<type>.<encoded id>", while builds use only the first part, e.g.
			// "Build.Compile" with id 3 gives Name ".Build.3".
			type += "." + CharacterEncoder.encodeString(id).replace(' ', '_');

			if (isBuild)
				type = tmp[0] + "." + encodedID;

			writeOut("<Test>\n", dw);
			writeOut("<Name>." + type + "</Name>\n", dw);

			String status = "passed";

			// A nonzero r is "failed", except the I/O sentinel, which is "notrun".
			if (r != 0)
				status = (r == -1234567890) ? "notrun" : "failed";

			// For builds, the stage measurement uses the second part, e.g. "Compile.3".
			if (isBuild && tmp.length > 1)
				type = tmp[1] + "." + encodedID;

			writeOut("<Status>" + status + "</Status>\n", dw);

			if (isBuild)
				writeOut("<Measurement name=\"StageName\" type=\"text/string\">"
						+ type + "</Measurement>\n", dw);

			if (isBuild)
				writeOut("<Measurement name=\"StartDateTime\" type=\"text/string\">"
						+ new SimpleDateFormat(
								"EEE MMM dd HH:mm:ss z yyyy").format(
								new Date(startTime)) + "</Measurement>\n", dw);

			writeOut("<Measurement name=\"BuildCommand\" type=\"text/string\">"
					+ CharacterEncoder.encodeString(command) + "</Measurement>\n", dw);

			if (isBuild)
				writeOut("<Measurement name=\"EndDateTime\" type=\"text/string\">"
						+ new SimpleDateFormat(
								"EEE MMM dd HH:mm:ss z yyyy").format(
								new Date(endTime)) + "</Measurement>\n", dw);

			if (isBuild)
				writeOut("<Measurement name=\"BuildStatus\" type=\"numeric/integer\">"
						+ r + "</Measurement>\n", dw);

			if (isBuild)
				writeOut("<Measurement name=\"ElapsedTime\" type=\"numeric/float\">"
						+ ((float) (endTime - startTime) / 1000F)
						+ "</Measurement>\n", dw);

			writeOut("<Measurement name=\"Completion Status\" type=\"text/string\">"
					+ (r!=-1234567890?"Completed":"Incomplete")
					+ "</Measurement>\n", dw);

			writeOut("<Measurement name=\"Execution Time\" type=\"numeric/float\">"
					+ ((float) (endTime - startTime) / 1000F)
					+ "</Measurement>\n", dw);

			if (cmdOutput.length() > 0) {
				// Build logs under 2000 characters are text/string; longer ones are text/text
				// wrapped in CDATA. Test output is always text/text, named "Output", without
				// CDATA.
				boolean isString = (cmdOutput.length() < 2000);

				writeOut("<Measurement name=\"" + ((isTest)?"Output":"Log") + "\" type=\"text/" + //
						((isString && !isTest) ? "string" : "text") + //
						"\">\n" + //
						((!isString && !isTest) ? "<![CDATA[" : "") +

						cmdOutput.toString() + //

						((!isString && !isTest) ? "]]>" : "") +

						"\n    </Measurement>\n", dw);
			}

			writeOut("</Test>", dw);

			// A failed build gets an extra ".Error" entry with the count of output lines and the
			// last encoded line.
			if (r != 0 && isBuild) {
				type = tmp[0] + "." + encodedID;

				writeOut("<Test>\n", dw);
				writeOut("<Name>." + type + ".Error</Name>\n", dw);

				writeOut("<Status>" + status + "</Status>\n", dw);

				writeOut("<Measurement name=\"BuildLogLine\" type=\"numeric/integer\">"
						+ numLines + "</Measurement>\n", dw);

				if (!lastLine.equals(""))
					writeOut("<Measurement name=\"Text\" type=\"text/string\">"
							+ lastLine + "</Measurement>\n", dw);

				writeOut("</Test>", dw);
			}

			// Output is cleared here so the next command starts with an empty buffer.
			cmdOutput.delete(0, cmdOutput.length());

			/* After the configuration stage, record the build name */
			if (!nameDone && type.startsWith("Build.Configuration"))
				setBuildName();
		}

		return r;
	}

	public int sendFile(Location locInfo, File locFile, String remFile) {
		int retInt = -1;
		try {
			retInt = sendFile(locInfo, (InputStream) new FileInputStream(locFile), remFile);
		} catch (Exception j) { }
		return retInt;
	}

	/**
	 * Copies the stream into a file under the user's home directory, not into the shell's working
	 * directory; the given stream is read to its end but not closed here.
	 */
	public int sendFile(Location server, InputStream locFile, String remFile) {
		try {
			File tmpF = new File(uhome + "/" + remFile);
			long oldTime = System.currentTimeMillis();

			try {
				OutputStream out = new FileOutputStream(tmpF);
	
				// Transfer bytes from in to out
				byte[] buffer = new byte[0x1000];
				int n;
				while ((n = locFile.read(buffer)) != -1)
					out.write(buffer, 0, n);
				out.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}
			long newTime = System.currentTimeMillis();
	
			return 0;
		} catch (Exception j) {
			System.out.print(j.getMessage());
			j.printStackTrace(System.err);
			return -1;
		}
	}

	/**
	 * Creates ~/.rest/output and a log named after the short location plus a yyyyMMdd'T'HHmmss
	 * timestamp, then starts bash reading commands from stdin. Error codes: -71 if the files or
	 * process fail, -81 if streams fail, -9 without setup text, -701 if the setup exchange throws
	 * before the prompt, -702 otherwise.
	 */
	public int setupSession(Location server) {
		Random r = new Random();
		int rnum = r.nextInt();
		Process p;

		// ----------------------------------------------------- Create the
		// connection
		try {
			try {
				// Make the directory if we have to...
				File f = new File(System.getProperty("user.home")
						+ System.getProperty("file.separator") + ".rest"
						+ System.getProperty("file.separator") + "output");
				
				if (!f.exists())
					f.mkdirs();
	
				rout = new File(f, server.getShortLocation()
						+ new SimpleDateFormat("yyyyMMdd'T'HHmmss")
								.format(Calendar.getInstance().getTime())
						+ ".xml");
				
				fw = new BufferedWriter(new FileWriter(rout));
				dBytes = new ByteArrayOutputStream();
				dOut = new GZIPOutputStream(dBytes);
				dw = new BufferedWriter(new OutputStreamWriter(dOut));
			} catch (IOException ioe) {
				System.err.println("Could not create output file.");
				rout = null;
				fw = null;
			}
	
			// The environment array replaces the inherited environment, so only TERM=ansi is
			// passed to bash.
			p = runtime.exec(new String[] { bashLocation, "-" },
					new String[] { "TERM=ansi" });
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return -71;
		}

		// ---------------------------------------------------------- Create
		// the stream.

		try {
			br = new BufferedReader(new InputStreamReader(p
					.getInputStream()));
			be = new BufferedReader(new InputStreamReader(p
					.getErrorStream()));
			bw = new BufferedWriter(
					new OutputStreamWriter(p.getOutputStream()));

			// Only the stderr gobbler is started; stdout is read solely through br.
			StreamGobbler sg = new StreamGobbler(p.getInputStream());
			StreamGobbler sg1 = new StreamGobbler(p.getErrorStream());

			sg1.start();
		} catch (NullPointerException npe) {
			System.err.println("Error opening stream to host.");
			return -81;
		}

		// Prints whatever startup output is already available, without blocking.
		try {
			while (br.ready())
				System.out.println(br.readLine());

			while (be.ready())
				System.out.println(be.readLine());

		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace(System.err);
		}

		// Copy the setup script over and source it.

		try {
			if (setupString == null)
				return -9;

			synchronized (timerString) {
				timerString = "connect1";
			}

			Thread tmpThread = startTimer(30000, timerString);

			String foo = "";
			int i = 0;

			try {
				// Writes the setup text, inside single quotes, to a home-directory file with a
				// random suffix, sources it, then echoes REST_PROMPT.
				bw.write("cd ; echo '" + setupString + "' > ReSTsetup.sh-" + rnum);
				bw.write("\n");
				bw.newLine();
				bw.flush();
				bw.write("source ReSTsetup.sh-" + rnum);
				bw.write("\n");
				bw.newLine();
				bw.flush();
				bw.write("\n");
				bw.newLine();
				bw.flush();
				bw.write("echo " + REST_PROMPT);
				bw.newLine();
				bw.flush();
				bw.write("\n");
				bw.flush();

				// Reads only while output is already available, stopping at the prompt.
				while (!foo.equals(REST_PROMPT) && br.ready()) {
					foo = br.readLine().trim();
				} ;
			} catch (Exception ie) {
				// We were in the wait state, we should be in the readLine
				// state.
				if (!foo.equals(REST_PROMPT)) {
					tmpThread = null;
					return -701;
				}
			}

			// Kill the timer.
			tmpThread.interrupt();

			synchronized (timerString) {
				timerString = "";
			}

			tmpThread = null;

			// Removes the temporary script, then creates ~/rest if needed and enters it.
			bw.write("/bin/rm -f ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			bw.write("if [ ! -d rest ] ; then mkdir rest ; fi; cd rest");
			bw.write("\n");
			bw.flush();
			return 0;
		} catch (Exception ioe) {
			ioe.printStackTrace(System.err);
			return -702;
		}
	}

	/**
	 * Returns the negative code from the basic setup, otherwise SESSION_CONNECTED. It creates and
	 * enters a group directory and a package directory beneath ~/rest, with spaces turned into
	 * underscores, and exports that path as RESTPKGBASE. It then runs config.guess, echoes its
	 * output up to the prompt line, and writes the opening elements of both reports. A write
	 * failure gives -700.
	 */
	public int setupSession(Location server, PackageHeader header) {
		host = server.getLocation();

		if ((status = setupSession(server)) < 0)
			return status;

		status = SESSION_CONNECTED;
		try {
			String tmpDir = shellQuote(server.getLocGrp().getName().replace(' ', '_'));

			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir
					+ " ; fi");

			bw.write("\n");
			bw.flush();

			bw.write("cd " + tmpDir);

			bw.write("\n");
			bw.flush();
			tmpDir = shellQuote(header.getBase().replace(' ', '_'));

			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir
					+ " ; fi");

			bw.write("\n");
			bw.flush();
			bw.write("cd " + tmpDir);
			bw.write("\n");
			bw.flush();
			bw.write("export RESTPKGBASE=`pwd`");
			bw.write("\n");
			bw.flush();

			bw.write("/bin/sh $HOME/rest/config.guess");
			bw.write("\n");
			bw.flush();
			bw.write("\n");
			bw.flush();

			String foo = "";
			String bar = "";
			while (!foo.equals(REST_PROMPT)) {
				if (!foo.equals(""))
					bar = foo;
				foo = br.readLine().trim();
				System.out.println(foo);
			}

			cmdNamePrefix = header.getShortTitle().replace(' ', '_');

			/* Insert the XML */

			String dts = (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ"))
					.format(Calendar.getInstance().getTime());

			writeOut("<?xml version=\"1.0\"?>", fw);
			writeOut("<commands>", fw);
			writeOut("<host>" + server.getLocation() + "</host>", fw);
			writeOut("<package>" + header.getTitle() + "</package>", fw);
			writeOut("<date>" + dts + "</date>", fw);

			writeOut("<?xml version=\"1.0\"?>", dw);
			writeOut("<DartSubmission version=\"2.0\" createdby=\"ReSTInstaller\">", dw);
			writeOut("<Site>" + server.getLocation() + "</Site>", dw);
			writeOut("<Track>" + dartTrack + "</Track>", dw);
			writeOut("<DateTimeStamp>" + dts + "</DateTimeStamp>", dw);
		} catch (IOException ioe) {
			status = -700;
		}

		return status;
	}

	/*
	 * ---------------------------------------------------------------------------------------------
	 * These are the private functions used by setupSession() and
	 * runRemoteCommand():
	 * ---------------------------------------------------------------------------------------------
	 */

	private Thread startTimer(final int milliseconds, final String timerName) {
		final String cName = timerName;
		final Thread cThread = Thread.currentThread();
		Thread tmpThread = new Thread(new Runnable() {
			public void run() {
				boolean interruptIt = true;
				try {
					Thread.sleep(milliseconds);
				} catch (Exception e) {
					interruptIt = false;
				}

				synchronized (timerString) {
					if (interruptIt && timerString.equals(cName)) {
						System.out.println("Interrupting thread: "
								+ cThread.getName() + " for " + host
								+ " (ReSTSSH:startTimer(" + milliseconds + "))");
						cThread.interrupt();
					}
				}
			}
		});
		tmpThread.setName(host + " setup ReST timeout thread " + timerName);
		tmpThread.start();
		return tmpThread;
	}

	/**
	 * Sends the same line to both reports.
	 */
	private void writeOut(String s) {
		writeOut(s, dw);
		writeOut(s, fw);
	}

	/**
	 * Wraps the string in single quotes and turns each ' into '\'', e.g. it's becomes 'it'\''s'.
	 */
	private static String shellQuote(String s) {
		return "'" + s.replace("'", "'\\''") + "'";
	}

	/**
	 * Trims the line and skips it when it starts with REST_PROMPT. Nothing is written while fw is
	 * null, even for dw, and write errors are ignored.
	 */
	private void writeOut(String s, BufferedWriter bw) {
		s = s.trim();
		if (fw != null && !s.startsWith(REST_PROMPT)) {
			try {
				bw.write(s);
				bw.newLine();
			} catch (IOException ioe) { } // pass
		}
	}

	public String getbashLocation() {
		return bashLocation;
	}

	public void setbashLocation(String bashLocation) {
		this.bashLocation = bashLocation;
	}

	/**
	 * These authentication and agent hooks do nothing for a local shell: setters ignore input,
	 * getters return null, and cancellation reports false.
	 */
	@Override
	public void setAuthenticationObject(Object o) {
	}

	@Override
	public Object newAuthenticationObject() {
		return null;
	}

	@Override
	public Object getAuthenticationObject() {
		return null;
	}

	@Override
	public void dumpToAgent() {
		return;
	}

	@Override
	public boolean cancelCurrentCommand() {
		return false;
	}

}
