package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UIKeyboardInteractive2;
import com.jcraft.jsch.UserInfo;
import com.jcraft.jsch.UserInfo2;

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
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.rmi.Naming;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

/**
 * This class implements ReSTComm using the JSch API.
 */

public class ReSTSSH extends ReSTComm {

	private static String setupString = new String();

	private boolean canceled = false, commandRunning = false;

    // Magic string to let us know we've finished all the output from a
	// command.
	private static final String REST_PROMPT = "#ReST#";

	// this is the main object in JSch. However, we only store one of
	// these
	// for all instances of ReSTSSH.
	private static JSch jsch;

	private static SSHAgent agent = null; 

	// SFTP channel for file transfer
	ChannelSftp sftp = null;

	Object sshMutex = new Object();

	boolean bsshMutex = false;

	// input
	private BufferedReader br;

	// output
	private BufferedWriter bw, dw, fw;

	private ByteArrayOutputStream dBytes;

	// SSH Channel
	private Channel channel;

	private File rout;

	private GZIPOutputStream dOut;

	private PipedInputStream is;

	private PipedOutputStream os;

	// SSH Session
	private Session session;

	private String cmdNamePrefix;

	private String currentStage = "";

	private String timerString = "";

	// mechanism to get the output
	private StringBuffer cmdOutput = new StringBuffer();

	// Implements the UserInfo2 (SSH) inteface.
	private UserInfo2 ui;

	// Default constructor will keep the output file.
	private boolean delOutFile = true;

	// Default behavior is to allow swing calls (showPasswordDialog).
	private boolean headless = false;

	private boolean nameDone = false;

	private int stageNumber = 0;

	// Ahh, status, the elusive thing we look for to make errors go away.
	private int status = SESSION_DISCONNECTED;

	public ReSTSSH() {
		this(null,null,null);
	}

	/**
	 * Constructor for ReSTSSH that also allows a local identities file to be
	 * specified.
	 *
	 * @param keylocations Identity files
	 * @param knownhosts
	 */
	public ReSTSSH(String[] keylocations, String knownhosts) {
		this(null, keylocations, knownhosts);
	}

	/**
	 * Constructor to set the user info object. This MUST be passed in
	 * based on what the program intends to do with user feedback.
	 *
	 * @param new_ui
	 */
	public ReSTSSH(UserInfo2 new_ui) {
		this(new_ui, null, null);
	}

	/**
	 * Prepares the shared JSch object. Note that this does NOT open
	 * a session or the terminal channel, nor does it start the REST cmd
	 * @param new_ui
	 * @param keys
	 * @param knownhosts
	 */
	public ReSTSSH(UserInfo2 new_ui, String[] keys, String knownhosts) {

		Vector identfiles;

		// user info
		if(new_ui == null)
			ui = new ReSTUserInfo();
		else
			ui = new_ui;

		rout = null;
		fw = null;
		dBytes = null;

		// Keep the output file by default.
		delOutFile = false;
		// The JSch object is static, so the known hosts file and keys passed to the first
		// constructor apply to all instances. Later constructors ignore theirs.
		if (jsch == null) {
			jsch = new JSch();
			try {
				jsch.setKnownHosts(knownhosts);
			}catch (Exception e) {
				/* This should work fine */
			}
			synchronized (setupString) {
				// The setup script is read from the classpath once and shared; every line gets a
				// '\n' appended.
				if (setupString.length() == 0) {
					InputStream ipss = this.getClass().getResourceAsStream(
					"/scripts/ReSTsetup.sh");
					StringBuffer buf = new StringBuffer();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(ipss));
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
			if(agent == null ) {
				// Not using an agent, so the keys should be loaded
				// here if SSHAgent can't be found.
				identfiles = null;
				
				try {
					// If no RMI object is bound under this name, agent stays null and the keys are
					// loaded directly.
					agent = (SSHAgent)Naming.lookup("//localhost/ReSTAgent");
				} catch (Exception e) {
					// No luck? Let;s do this manually
					identfiles = null;
					agent = null;
				}
				
				if( keys != null ) {
				
					int[] t = new int[keys.length];
					
					// Load the identities, if any.
					int i = 0;
					
					for (i = 0; i < Array.getLength(keys); i++) {
						try {
							if( agent == null )
								jsch.addIdentity(keys[i]);
							else 
								jsch.addIdentity(keys[i]);
						} catch (JSchException e1) {
							// t[i] counts failures per key, so each key is tried at most four
							// times before it is skipped.
							if(t[i]++<3)
								i--;
						}
					}
					

				}
			}
		}
	}

	public Object clone() throws CloneNotSupportedException {
		ReSTSSH tmpRSSH = new ReSTSSH();
		tmpRSSH.dartInfo = this.dartInfo;
		tmpRSSH.dartTrack = this.dartTrack;
		this.agent = tmpRSSH.agent;
		tmpRSSH.delOutFile = this.delOutFile;
		tmpRSSH.deleteTempFiles = this.deleteTempFiles;
		tmpRSSH.headless = this.headless;
		tmpRSSH.ui = this.ui;
		tmpRSSH.sftp = null;
		
		return tmpRSSH;
	}

	/**
	 * Sets the ui object (userinfo2 interface)
	 *
	 * @param o
	 *            the object to set
	 */
	public void setAuthenticationObject(Object o) {
		if (o instanceof UserInfo2) {
			ui = (UserInfo2) o;
			// Now set the object just in case the instance is live
			if (session != null) {
				session.setUserInfo(new SessionUserInfo(ui));
			}
		}
	}

	/**
	 * Returns the ui object.
	 *
	 * @return the Object ui.
	 */
	public Object getAuthenticationObject() {
		return ui;
	}

	/**
	 * Sets the value of jsch. Normally this is never called, but does exist as
	 * a hook to get to the main JSch object. It's still good to make sure the
	 * instance is valid.
	 *
	 * @param jsch
	 *            the new instance.
	 */
	public void setJsch(JSch jsch) {
		this.jsch = jsch;
	}

	/**
	 * Gets the jsch object
	 *
	 * @return jsch
	 */
	public JSch getJsch() {
		return jsch;
	}

	/**
	 * Sets the known_hosts filename
	 *
	 * @param knownHosts
	 *            the filename to set
	 */
	public void setKnownHosts(String knownHosts) {
		try {
			jsch.setKnownHosts(knownHosts);
		} catch (JSchException e) {
			/* */
		}
	}

	private void setBuildName() {
		try {
			if (!nameDone) {
				nameDone = true;
				bw.write("echo "
						+ "`/bin/sh $HOME/rest/config.guess`$RESTREVNUMBER");
				bw.write("\n");
				bw.flush();
				bw.write("\n");
				bw.flush();
				String foo = "";
				String bar = "";
				// The loop keeps the last non-empty line before a line that is exactly
				// REST_PROMPT. End of stream throws inside the loop, and the catch writes
				// "unknown".
				while (!foo.equals(REST_PROMPT)) {
					foo = br.readLine().trim();
					if (!foo.equals("") && !foo.equals(REST_PROMPT))
						bar = foo;
				}
				writeOut("<BuildName>" + bar + "</BuildName>",dw);
			}
		} catch (Exception e) {
			writeOut("<BuildName>unknown</BuildName>", dw);
		}
	}

	public void getOutputFile(String newFile) {

		setBuildName();
		writeOut("</commands>",fw);
		writeOut("</DartSubmission>",dw);

		// flush by closing the output file
		File nf = new File(newFile);
		try {
			fw.flush();
		} catch (IOException ioe) {

		}
		try {
			fw.close();
		} catch (IOException ioe) {

		}

		try {
			dw.flush();
		} catch (IOException ioe) {
			
		}

		try {
			dw.flush();
		} catch (IOException ioe) {

		}

		try {
			// finish() writes the gzip trailer; without it dBytes would not hold a complete gzip
			// stream when submitted below.
			dOut.flush();
		} catch (IOException ioe) {

		}

		try {
			dOut.finish();
		} catch (IOException ioe) {

		}

		try {
			dw.close();
		} catch (IOException ioe) {

		}

		dw = null;

		fw = null;

		if(deleteTempFiles)
			rout.deleteOnExit();

		File old_out = new File(rout.getPath());

		if (nf.exists()) {
			nf.delete();
		}

		if(deleteTempFiles)
			delOutFile = rout.renameTo(nf);

		// Copies when no rename was attempted or the rename failed. After a copy, rout points at
		// the new file.
		if (!delOutFile && deleteTempFiles || !deleteTempFiles) {
			// Could not rename the file, so we'll copy the info.

			// Move file to new directory
			try {
				InputStream in = new FileInputStream(rout);
				OutputStream out = new FileOutputStream(nf);
				byte[] buffer = new byte[4096];
				int n;

				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
			} catch (Exception e) {
				System.out.println(e.getMessage());
				e.printStackTrace();
			}

			if(deleteTempFiles)
				rout.deleteOnExit();

			rout = nf;
		}

		if(deleteTempFiles)
			old_out.deleteOnExit();

		try {
			// Reopened in append mode so later commands add to the same file.
			fw = new BufferedWriter(new FileWriter(rout, true));
		} catch (IOException ioe) {

		}
		try {
			if(dartInfo!=null) {
				XmlRpcClient client = null;

				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();

				config.setServerURL(new URL("http://" + dartInfo + "/Command/"));
				client = new XmlRpcClient();
				client.setConfig(config);
				Vector<byte[]> params = new Vector<byte[]>();
				// Sends the whole gzipped submission as one byte array, then calls refresh with no
				// parameters.
				params.addElement(dBytes.toByteArray());
				client.execute("Submit.put", params);
				params.clear();
				client.execute("Submit.refresh", params);
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}

	public char[] getPassword(String message) {
		// In headless mode, or when the dialog is not confirmed with OK, null is returned.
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

	/**
	 * Sets the userinfo object
	 *
	 * @param o
	 */
	public void setUserInfo(UserInfo2 o) {
		ui = o;
	}

	/**
	 * Gets the userinfo object
	 *
	 * @return o
	 */
	public UserInfo2 getUserInfo() {
		return ui;
	}

	/**
	 * Adds identity file for keys relevant to ReST
	 *
	 * @param prvkey location of key
	 * @param passphrase passphrase of the key.
	 *
	 * @return 0 if it good, -1 if it bad
	 */
	public int addIdentity(String prvkey, String passphrase) {
		try {
			jsch.addIdentity(prvkey,passphrase);
		} catch (JSchException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Adds identity file with an empty passphrase.
	 * @param prvkey
	 * @return 0 if it good, -1 if it bad
	 */
	public int addIdentity(String prvkey) {
		try {
			jsch.addIdentity(prvkey,"");
		} catch (JSchException e) {
			return -1;
		}
		return 0;
	}

	/**
	 * Currently only checks whether an agent is available.
	 *
	 */
	public void dumpToAgent() {
		if(this.agent == null)
			return;
	}

	/**
	 * Formally ends a session, used when we're done with it.
	 *
	 */
	public void endSession(Location server) {
		String foo = null;

		Thread tmpThread = null;
		// Exit the remote shell.
		if (bw != null) {
			try {
				bw.write("\n");
				bw.flush();
				bw.write("echo \"#DONE#\"");
				bw.write("\n");
				bw.flush();
				foo = "";
				synchronized(timerString) {
					timerString = "endSession1";
				}
				// Each echo of "#DONE#" is awaited so pending output is drained before exit. The
				// two timers have distinct names so a late first timer cannot interrupt the second
				// wait.
				tmpThread = startTimer(10000,timerString);
				while (!foo.trim().equals("#DONE#"))
					foo = br.readLine();
				synchronized(timerString) {
					timerString = "";
				}
				
			} catch (Exception ioe) {

			}
			if (tmpThread != null)
				tmpThread.interrupt();
			try {
				bw.write("\n");
				bw.flush();
				bw.write("echo \"#DONE#\"");
				bw.write("\n");
				bw.flush();
				foo = "";
				synchronized(timerString) {
					timerString = "endSession2";
				}
				tmpThread = startTimer(10001,timerString);
				while (!foo.trim().equals("#DONE#"))
					foo = br.readLine();
				synchronized(timerString) {
					timerString = "";
				}

			} catch (Exception ioe) {

			}
			if (tmpThread != null)
				tmpThread.interrupt();

			try {
				// Exit the shell.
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

		if (channel != null)
			channel.disconnect();

		if (session != null)
			session.disconnect();

		status = SESSION_DISCONNECTED;
	}

	public void finalize() throws Throwable {
		super.finalize();
	}

	public Object newAuthenticationObject() {
		return new ReSTUserInfo();
	}

	public int openRemoteShell(Location server) {
		/* This method overrides the base method in
		 * order to enable the openssh style connction with
		 * SSH
		 */
		Channel elChannel = null;
		try {
			elChannel = session.openChannel("shell");
			elChannel.setInputStream(System.in);
			elChannel.setOutputStream(System.out);
			elChannel.connect();
			// Wait until the channel is closed.
			while (!elChannel.isClosed()) {
				Thread.sleep(100);
			}
			elChannel.disconnect();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		return 0;
	}

	public int recvFile(Location locInfo, String remFile, File locFile) {
		try {
			// A new sftp channel is opened per transfer and cleared afterwards. A cancel returns
			// -1 before connecting.
			if (sftp == null)
				sftp = (ChannelSftp) session.openChannel("sftp");

			if ((sftp == null) || canceled)
				return -1;

			sftp.connect();
			sftp.get(remFile, locFile.getAbsolutePath());
			sftp.disconnect();
			sftp = null;

		} catch (Exception e) {
			// An exception gives LOC_ERROR. A missing local file after a transfer that seemed to
			// succeed gives -1.
			return Location.LOC_ERROR;

		}

		if (!locFile.exists())
			return -1;

		return 0;
	}

	public int runRemoteCommand(Location server, String command,
			boolean writeOutput,String type) {
		// "-1234567890" is a sentinel meaning no id was given; the overload then assigns the next
		// cid value.
		return runRemoteCommand(server, command,"-1234567890",writeOutput,type);
	}

	public int runRemoteCommand(Location server, String command,
            String id,boolean writeOutput, String type) {
		int r = -1;
		int numLines = 0;

		long startTime = System.currentTimeMillis();
		boolean isTest = type.startsWith("Test");
		boolean isBuild = !isTest;
		String[] tmp = type.split("\\.");
		// type is split on '.', for example "Build.Configuration". A build entering a new stage
		// resets stageNumber; tests and repeats of the same stage increment it.
		if(tmp.length>1 && !tmp[1].equals(currentStage) && !(isTest)) {
			stageNumber = 0;
			currentStage = new String(tmp[1]);
		} // Set the new stage
		else {
			stageNumber++;
		}

		// Put the command into the buffer
		String foo = "";
		String lastLine = "";

		// No id given, so assign the next one.
		if (id.equals("-1234567890"))
			id = Integer.toString(cid++);
		String encodedID = CharacterEncoder.encodeString(id).replace(' ', '_');
		try {

			// Stderr is merged into stdout so all output reaches br in order, and the trailing
			// echo reports the command's exit status on a line the loop can recognise.
			String tmpCmd = (command + " 2>&1; echo '#ReSTRETURN#' $?");
			// Always add a space and a number to the string

			int cmdLength = tmpCmd.length() + REST_PROMPT.length() + 1;
			startTime = System.currentTimeMillis();

			String queue = null;
			StringBuffer cmd = new StringBuffer();
			boolean processLine = false;
			// Integer division runs before the 0.5 is added, so this is length/80 rounded down,
			// plus one: 79 gives 1, 150 gives 2, 160 gives 3 echoed lines to skip.
			int cmdLines = (int)Math.ceil(cmdLength/80+.5);
			int i = 0;
			if(!canceled) {
				// We don't really care what the id is...we get output on it anyway.
				// Just use it like this.
				bw.write(tmpCmd);
				bw.flush();
				bw.write('\n');
				bw.flush();
				commandRunning = true;
				// The loop ends only on the status line printed by the suffix added to tmpCmd; the
				// shell drops the quotes, so the line reads "#ReSTRETURN# 2" for exit status 2.
				// The optional '#' in the pattern also accepts the marker without them.
				while (!foo.matches("#?ReSTRETURN#? [0-9]+")){
					if (writeOutput && !foo.equals("")) {
						// Drops a leading prompt and anything before it, so prompt text is not
						// recorded as command output.
						i = foo.indexOf(REST_PROMPT);
						if(i != -1)
							foo = foo.substring(i+REST_PROMPT.length()).trim();
						if(foo.length()>0 && !foo.matches("#?ReSTRETURN#? [0-9]?")) {
							lastLine = CharacterEncoder.encodeString(foo);
							cmdOutput.append(lastLine).append("\n");
							numLines++;
						}
					}

					if(queue == null) {
						foo = br.readLine().trim();
						if(writeOutput) {
							if(!processLine) {
								cmd.append(foo);
								// Reset foo, this may be part of the command
								// echoed back
								foo = "";
								// Skip the lines of the echoed command line,
								// assuming 80 characters per line.
								processLine = --cmdLines == 0;

							}
							if(processLine) {
								if(writeOutput) {
									// Output that does not end in a newline leaves the marker
									// mid-line. The marker part is queued and handled as its own
									// line on the next pass, and the text before it is kept as
									// output. A marker at index 0 needs no split.
									int q = foo.lastIndexOf("#ReSTRETURN#");
									if(q != -1 && q != 0 ) {
										queue = foo.substring(q);
										foo = foo.substring(0,q);
									}
								}
							}
						}
					}
					else {
						foo = queue;
						queue = null;
					}
				}
			}
			commandRunning = false;
			if (foo.length()>13) {
				// Skips "#ReSTRETURN# ", which is 13 characters, so "#ReSTRETURN# 2" yields 2.
				String ret = foo.substring(13);
				r = Integer.parseInt(ret);
			}
		} catch (NumberFormatException nfe) {
			r = 0;	// this is not an error. It means that the output is not produced so the command worked.
		} catch (IOException ioe) {
			// can't be assumed to be a good state.
			r = -1234567890;
		} catch (Exception e) {
			r = -1;
			System.err.println(
					e.getMessage() +
					" (ReSTSSH.runRemoteCommand():" + 785 + ")");
			System.err.println("Current thread: " + Thread.currentThread().getName() +
			": " + session.getHost());
			e.printStackTrace();
		}

		long endTime = System.currentTimeMillis();

		if(writeOutput) {

			writeOut("<command elapsedtime=\"" +
					(float)(endTime-startTime)/1000F + "\"" +
					" status=\""+ (r==0?"passed":"failed") +"\"><value>" +
					CharacterEncoder.encodeString(command) + "</value><id>" + id + "</id>" +
					"<output>" + cmdOutput.toString() + "</output></command>",fw);

			type = type + "." + CharacterEncoder.encodeString(id).replace(' ', '_');
			// For a build of type "Build.Configuration" with encoded id E, the name becomes
			// ".Build.E" and the StageName "Configuration.E". A test of type "Test.Unit" keeps its
			// full name, ".Test.Unit.E".
			if(isBuild)
				type = (tmp[0] + "." + encodedID);

			writeOut("<Test>\n",dw);
			writeOut("<Name>." + type + "</Name>\n",dw);

			String status = "passed";
			if (r!=0) {
				status = (r==-1234567890?"notrun":"failed");
			}

			if(isBuild && tmp.length>1)
				type = (tmp[1] + "." + encodedID);

			writeOut("<Status>" + status + "</Status>\n",dw);
			if(isBuild)
				writeOut("<Measurement name=\"StageName\" type=\"text/string\">" +
					type + "</Measurement>\n",dw);
			
			if(isBuild)
			writeOut("<Measurement name=\"StartDateTime\" type=\"text/string\">" +
					new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy").format(new Date(startTime)) + "</Measurement>\n",dw);

			writeOut("<Measurement name=\"BuildCommand\" type=\"text/string\">" +
					CharacterEncoder.encodeString(command) + "</Measurement>\n",dw);
			if(isBuild) {
			writeOut("<Measurement name=\"EndDateTime\" type=\"text/string\">" +
					new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy").format(new Date(endTime)) + "</Measurement>\n",dw);
			writeOut("<Measurement name=\"BuildStatus\" type=\"numeric/integer\">" +
					r + "</Measurement>\n",dw);
			writeOut("<Measurement name=\"ElapsedTime\" type=\"numeric/float\">" +
					(float)(endTime-startTime)/1000F + "</Measurement>\n",dw);
			}

			writeOut("<Measurement name=\"Completion Status\" type=\"text/string\">" +
					((r!=-1234567890&&!canceled)?"Completed":"Incomplete") + "</Measurement>\n",dw);

			writeOut("<Measurement name=\"Execution Time\" type=\"numeric/float\">" +
					(float)(endTime-startTime)/1000F + "</Measurement>\n",dw);

			// Output of 2000 characters or more is wrapped in CDATA for builds only; test output
			// is written as is, typed text/text.
			if(cmdOutput.length()>0)
				if(cmdOutput.length()<2000) {
					writeOut("<Measurement name=\"" + ((isTest)?"Output":"Log") +
							"\" type=\"text/" + (isTest?"text":"string") + "\">\n" +
							cmdOutput.toString() + "\n    </Measurement>\n",dw);
				}
				else
					// Long build logs are wrapped in CDATA.
					writeOut("<Measurement name=\"" + ((isTest)?"Output":"Log") +
							"\" type=\"text/text\">\n" +
							(isTest?"":"<![CDATA[") + cmdOutput.toString() + (isTest?"":"]]>") +
							"\n    </Measurement>\n",dw);
			writeOut("</Test>",dw);

			// If it didn't succeed, write an extra error entry.
			// We only add this if its a build.
			if(r!=0 && isBuild) {
				type = (tmp[0] + "." + encodedID);
				writeOut("<Test>\n",dw);
				writeOut("<Name>." + type + ".Error</Name>\n",dw);
				writeOut("<Status>" + status + "</Status>\n",dw);
				
				writeOut("<Measurement name=\"BuildLogLine\" type=\"numeric/integer\">"+
						numLines+"</Measurement>\n",dw);
				if(!lastLine.equals(""))
				writeOut("<Measurement name=\"Text\" type=\"text/string\">"+
								lastLine+"</Measurement>\n",dw);
				writeOut("</Test>",dw);
			}
			
			// Clear the output buffer
			cmdOutput.delete(0, cmdOutput.length());
			// The build name is fetched once, after the first command whose final type starts with
			// "Build.Configuration".
			if(!nameDone && type.startsWith("Build.Configuration"))
				setBuildName();
		}
		return r;
	}

	public int sendFile(Location locInfo, File locFile, String remFile) {
		int retInt = -1;
		try {
			retInt = sendFile(locInfo,new FileInputStream(locFile),remFile);
		} catch (Exception e) {

		}

		return retInt;
	}

	public int sendFile(Location locInfo, InputStream locFile, String remFile) {

		int i = 0;

		// Change cipher
		Hashtable config = new Hashtable();
		// Allow no encryption in both directions during the
		// transfer. This is fragile, be careful of what you do here.
		// A server that has none of these keeps to jsch's own ciphers.
		config.put("cipher.s2c","none,3des-cbc,blowfish-cbc," + JSch.getConfig("cipher.s2c"));
		config.put("cipher.c2s","none,3des-cbc,blowfish-cbc," + JSch.getConfig("cipher.c2s"));
		session.setConfig(config);

		try {
			session.rekey();
		} catch (Exception e) { }

		try {
			if (sftp == null)
				sftp = (ChannelSftp) session.openChannel("sftp");

			if (!canceled) {
				sftp.connect();
				// make the temporary files
				new FileOutputStream(File.createTempFile("tmpfile", "out"));

				sftp.put(locFile, remFile);
			} else {
				i = -1;

			}
		} catch (Exception e) {
			if (!canceled) {
				System.out.print(e.getMessage());
				e.printStackTrace(System.err);
			}
			i = -1;

		}

		try {
			sftp.disconnect();
		} catch (Exception e) { }

		// throw it away...not sure which is faster
		sftp = null;
		
		// restore old values :-)
		config.clear();
		// The restored lists leave out "none", and the rekey applies them to the session again.
		config.put("cipher.s2c","3des-cbc,blowfish-cbc," + JSch.getConfig("cipher.s2c"));
		config.put("cipher.c2s","3des-cbc,blowfish-cbc," + JSch.getConfig("cipher.c2s"));
		
		session.setConfig(config);
		
		try {
			session.rekey();
		} catch (Exception e) {
			/* nothing to do, just a cleanup thing */
		}
		
		return i;
	}

	/**
	 * The ultimate goal is to get a usable session, but this should also be a
	 * generic session so we can port over we code for the transfer to ReST
	 *
	 * This is much like the one line installer thing we have going on for the
	 * command line thing too
	 *
	 * @param server
	 *            the server to open a session
	 */
	public int setupSession(Location server) {
		Random r = new Random();
		int rnum = r.nextInt();
		try {
			try {
				// There must be a ReST working directory
				File f = new File(System.getProperty("user.home")
						+ System.getProperty("file.separator") + ".rest"
						+ System.getProperty("file.separator") + "output");

				if (!f.exists())
					f.mkdirs();

				// The file name is the short location followed by a yyyyMMdd'T'HHmmss timestamp,
				// so each session writes its own file.
				rout = new File(f, server.getShortLocation()
						+ new SimpleDateFormat("yyyyMMdd'T'HHmmss")
						.format(Calendar.getInstance().getTime()) + ".xml");
				// fw receives the local command log; dw writes gzipped text into dBytes in memory.
				fw = new BufferedWriter(new FileWriter(rout));

				dBytes = new ByteArrayOutputStream();
				dOut = new GZIPOutputStream(dBytes);
				dw = new BufferedWriter(new OutputStreamWriter(dOut));

			} catch (IOException ioe) {
				System.err.println("Could not create output file.");
				rout = null;
				fw = null;
			}

			session = null;
			session = jsch.getSession(server.getUserName(), server
					.getLocation(), server.getPort());

			if (session == null)
				return -51;

			session.setUserInfo(new SessionUserInfo(ui)); //
			// Increase this if you have lots of latency or heavy
			// load.
			// make sure timeout for connection doesnt exceed
			// timeout
			// allotment.
			session.setTimeout(3000);	// 3 seconds
			// The 3 second timeout covers only the connect. Zero afterwards lets reads on the
			// shell block without limit.
			session.connect();
			session.setTimeout(0);		// back to blocking session
			channel = session.openChannel("shell");

			if (channel == null)
				return -11;

			// Text written to os reaches the remote shell through the channel's input, and the
			// shell's output arrives on is, which br reads.
			os = new PipedOutputStream();
			is = new PipedInputStream();

			if (os == null || is == null)
				return -31;

			try {
				channel.setInputStream(new PipedInputStream(os));
				channel.setOutputStream(new PipedOutputStream(is));
			} catch (IOException ioe) {
				return -41;
			}


			try {
				channel.connect();
			} catch (Exception e) {
				// There was a session, we made one, there were streams
				// for I/O, but opening the streams killed it.
				e.printStackTrace(System.err);
				return -61;
			}
		} catch (JSchException e) {
			// The session couldn't be established.
			if (e == null)
				return -72;
			// Checked in this order and the first match wins, so a message containing "socket" is
			// reported as unreachable even if it also mentions "connect" or "host".
			if (e.getMessage().equalsIgnoreCase("Auth fail"))
				return -2;
			if (e.getMessage().equalsIgnoreCase("Auth cancel"))
				return -3;
			if (e.getMessage().indexOf("socket") != -1)
				return -114; // host unreachable
			if (e.getMessage().indexOf("connect") != -1)
				return -21; // no ssh server
			if (e.getMessage().indexOf("host") != -1)
				return -24; // host not found
			e.printStackTrace(System.err);
			return -71; // unknown
		}
		// Use a buffer reader and other tools to simplify communications.
		try {
			br = new BufferedReader(new InputStreamReader(is));
			bw = new BufferedWriter(new OutputStreamWriter(os));
		} catch (NullPointerException npe) {
			System.err.println("Error opening stream to host.");
			return -81;
		}
		// Setup the /bin/bash
		try {
			bw.write("/bin/bash");
			bw.write("\n");
			bw.flush();
			// start a timer
			if (setupString == null) {
				return -9;
				// Couldn't find resource for ReSTsetup.sh.
			}
			
			synchronized(timerString) {
				timerString = "connect1";
			}
			
			Thread tmpThread = startTimer(30000,timerString);
			
			String foo = "";
			int i = 0;
			// This is a moderately fragile command.
			try {
			// The script goes inside single quotes, so a single quote inside it would end the
			// string early. The random suffix keeps sessions that share a home directory from
			// using the same file.
			bw.write("echo '" + setupString + "' > ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			// fragile ... just bomb out if it dies.

			bw.write("source ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			bw.write("\n");
			bw.flush();
			// Waits until a line is exactly REST_PROMPT. If the 30 second timer interrupts first,
			// -701 is returned.
			while (!foo.equals(REST_PROMPT)) {
				foo = br.readLine().trim();
			}
			} catch (Exception ie) {
				if(!foo.equals(REST_PROMPT)) {
					// the interruption got there first
					tmpThread = null;
					return -701;
				}
			}
			tmpThread.interrupt();
			
			synchronized(timerString) {
				timerString = "";
			}
			
			tmpThread = null;
			
			bw.write("/bin/rm -f ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			// Reads and discards one line after the command, keeping reads in step with what the
			// shell sends back.
			br.readLine();
			bw.write("if [ ! -d rest ] ; then mkdir rest ; fi; cd rest");
			bw.write("\n");
			bw.flush();
			br.readLine();
		} catch (Exception ioe) {
			ioe.printStackTrace(System.err);
			return -702;
		}
		return 0;
	}

	/*
	 * Sets up for the new package (creates directory, lastchange and rest
	 * command)
	 */
	public int setupSession(Location server, PackageHeader header) {
		// Negative codes from the basic setup are stored as status and returned unchanged.
		int i = setupSession(server);
		if (i < 0)
			return status = i;
		status = SESSION_CONNECTED;
		try {

			// write out the directory
			String tmpDir = server.getLocGrp().getName()
					.replace(' ', '_');

			// make a temporary directory that corresponds the location group,
			// set environmental variables to pick up on that.
			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir
					+ " ; fi");
			bw.write("\n");
			bw.flush();

			bw.write("cd " + tmpDir);
			bw.write("\n");
			bw.flush();

			tmpDir = header.getBase().replace(' ',
					'_');

			// Go to the appropriate directory
			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir
					+ " ; fi");
			bw.write("\n");
			bw.flush();

			bw.write("cd " + tmpDir);
			bw.write("\n");
			bw.flush();

			// remember the package directory
			bw.write("export RESTPKGDIR=`pwd`");
			bw.write("\n");
			bw.flush();

			// It's assumed that the rest directory exists this early in the
			// if this is not true, we have bigger problems.
			bw.write("export HISTFILE=$HOME/rest/.bash_history");
			bw.write("\n");
			bw.flush();

			bw.write("cd $HOME/rest/");
			bw.write("\n");
			bw.flush();

			if (server.getLocGrp().hasDependents()) {

				StringBuffer tmp = new StringBuffer();
				String tmpS = "";
				for (Iterator it = server.getLocGrp().getDependents()
						.iterator(); it.hasNext();) {

					tmpS = it.next().toString();
					bw.write("if [ ! -d " + tmpS + " ] ; then mkdir " + tmpS
							+ " ; fi");
					bw.write("\n");
					bw.flush();
					bw.write("if [ ! -d " + tmpS + "/" + tmpDir
							+ " ] ; then mkdir " + tmpS + "/" + tmpDir
							+ " ; fi");
					bw.write("\n");
					bw.flush();

					// Dependents are joined with ':', so a and b give "a:b".
					tmp.append(tmpS);
					if (it.hasNext())
						tmp.append(":");
				}

				bw.write("export RESTGRPDEPENDENTS=" + tmp.toString());
				bw.write("\n");
				bw.flush();

			}

			bw.write("export RESTPKGBASE=" + tmpDir);
			bw.write("\n");
			bw.flush();

			// change back to directory
			bw.write("cd $RESTPKGDIR");
			bw.write("\n");
			bw.flush();

			// get the machine config
			bw.write("/bin/sh $HOME/rest/config.guess");
			bw.write("\n");
			bw.flush();

			bw.write("\n");
			bw.flush();

			String foo = "";
			String bar = "";
			// The last non-empty line before the prompt is taken as the host type.
			while (!foo.equals(REST_PROMPT)) {
				foo = br.readLine().trim();
				if (!foo.equals("") && !foo.equals(REST_PROMPT))
					bar = foo;
			}

			// Now that we have this info, lets store it somewhere. We don't
			// need the rest of the output at the moment.
			cmdNamePrefix = header.getShortTitle()
					.replace(' ', '_');

			// The same timestamp goes into both the command file and the submission.
			String dts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ")
					.format(Calendar.getInstance().getTime());

			writeOut("<?xml version=\"1.0\"?>",fw);
			writeOut("<commands>",fw);
			writeOut("<host type=\"" + bar + "\">" + server.getLocation() + "</host>",fw);
			writeOut("<package>" + header.getTitle() + "</package>",fw);
			writeOut("<date>" + dts + "</date>",fw);

			writeOut("<?xml version=\"1.0\"?>",dw);
			writeOut("<DartSubmission version=\"2.0\" createdby=\"ReSTInstaller\">",dw);
			writeOut("<Site>" + server.getLocation() + "</Site>",dw);
			writeOut("<Track>" + dartTrack + "</Track>",dw);
			writeOut("<DateTimeStamp>" + dts + "</DateTimeStamp>",dw);

		} catch (IOException ioe) {
			status = -700;
		}
		return status;
	}

	/**
	 * The timer interrupts the caller only if timerString still equals timerName when the sleep
	 * ends. Resetting timerString, or interrupting the timer thread, disarms it.
	 */
	private Thread startTimer(int milliseconds, String timerName) {

		final String cName = timerName;
		final Thread cThread = Thread.currentThread();
		// Start a timer
		Thread tmpThread = new Thread(new Runnable() {

			public void run() {
				boolean interruptIt = true;
				try {
					Thread.sleep(milliseconds);
				} catch (Exception e) {
					// we don't care about the interpusion
					interruptIt = false;
				}
				synchronized(timerString) {
					if(interruptIt && timerString.equals(cName)) {
						System.out.println("Interrupting thread: " + cThread.getName() + " for " + session.getHost() + " (ReSTSSH:startTimer(" + milliseconds + "))");
						cThread.interrupt();
					}
				}
			}

		});

		tmpThread.setName(session.getHost() + " setup ReST timeout thread " + timerName);
		tmpThread.start();
		return tmpThread;
	}

	private void writeOut(String s) {
		writeOut(s,dw);
		writeOut(s,fw);
	}
	/**
	 * Writes only while fw is open, even when the target is dw, and drops lines that start with
	 * REST_PROMPT. Only fw is flushed per line; dw is flushed when the submission is finished.
	 */
	private void writeOut(String s, BufferedWriter myWriter) {

		s=s.trim();
		if(fw!=null && !s.startsWith(REST_PROMPT))
			try {

				myWriter.write(s);
				myWriter.newLine();

				if(myWriter.equals(fw))
					fw.flush();

			} catch (IOException ioe) {

			}
	}

	public boolean cancelCurrentCommand() {

		// do it
		try {
			if (status == SESSION_CONNECTED) {

				// Turn on the canceled flag
				canceled = true;

				if (sftp != null) {
					sftp.sendSignal("KILL");
					sftp.sendSignal("HUP");
					sftp.sendSignal("TERM");
				}
				
				if( os != null ) {
					// SIGINT goes to the shell channel only while a command is running, which
					// stops it from closing an idle shell.
					if(commandRunning) {
						channel.sendSignal("INT");
						channel.sendSignal("INT");
					}
				}
			}

		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

		return canceled;
	}

	/**
	 * Hands jsch's Session, which takes a UserInfo, the answers of the UserInfo2.
	 */
	private static class SessionUserInfo implements UserInfo, UIKeyboardInteractive {
		private UserInfo2 ui;

		SessionUserInfo(UserInfo2 ui) {
			this.ui = ui;
		}

		/**
		 * A null from the UserInfo2 stays null, which jsch reads as no answer.
		 */
		public String getPassphrase() {
			char[] c = ui.getPassphrase();
			return c == null ? null : new String(c);
		}

		public String getPassword() {
			char[] c = ui.getPassword();
			return c == null ? null : new String(c);
		}

		public boolean promptPassword(String message) {
			return ui.promptPassword(message);
		}

		public boolean promptPassphrase(String message) {
			return ui.promptPassphrase(message);
		}

		public boolean promptYesNo(String message) {
			return ui.promptYesNo(message);
		}

		public void showMessage(String message) {
			ui.showMessage(message);
		}

		public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
			// Without UIKeyboardInteractive2 this returns null, which jsch treats as a cancelled
			// prompt.
			if (!(ui instanceof UIKeyboardInteractive2))
				return null;
			char[][] c = ((UIKeyboardInteractive2) ui).promptKeyboardInteractive(destination, name, instruction, prompt, echo);
			if (c == null)
				return null;
			String[] s = new String[c.length];
			for (int i = 0; i < c.length; i++)
				s[i] = new String(c[i]);
			return s;
		}
	}
}
