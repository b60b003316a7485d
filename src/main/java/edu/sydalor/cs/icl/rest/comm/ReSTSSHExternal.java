/*
 * Drives a remote host through an external ssh process and records what each command did.
 * setupSession(Location, PackageHeader) starts ssh with a terminal, pushes a bundled setup script
 * through its stdin, enters per-group and per-package directories and writes the opening of two
 * XML documents: a local results file and a gzipped in-memory Dart submission. runRemoteCommand
 * writes a command followed by an echo of its exit status, reads the shell's stdout until that
 * marker and appends entries to both documents. getOutputFile closes both documents, moves or
 * copies the local file and posts the compressed bytes over XML-RPC; endSession tells the remote
 * shells to exit. The shell streams and writers are per-instance state, so the session must be set
 * up before commands run, and sendFile runs sftp separately.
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

/**
 * ReSTComm implementation that uses external ssh and sftp commands in order to place files and run 
 * commands. Results are written to a local XML file and to a gzipped Dart submission.
 */
public class ReSTSSHExternal extends ReSTComm{
	//Command script to write ReST setup file
	private static String setupString=new String();
	
	/**
	 * Line the remote shell gives back when it is ready for input; readers loop until a trimmed
	 * line equals it, and writeOut drops any line that starts with it.
	 */
	private static final String REST_PROMPT = "#ReST#";
	private static SSHAgent agent = null;
	Object sshMutex = new Object();
	boolean bsshMutex = false;
	/**
	 * br and be read the ssh process's stdout and stderr, and bw feeds its stdin; dw writes the
	 * Dart document and fw the local results file.
	 */
	private BufferedReader be, br;
	private BufferedWriter bw, dw, fw;
	/**
	 * Holds the gzipped Dart submission in memory until getOutputFile sends it.
	 */
	private ByteArrayOutputStream dBytes;
	/**
	 * Local XML results file, created in setupSession under ~/.rest/output.
	 */
	private File rout;
	//Used for outputing results to Dart
	private GZIPOutputStream dOut;
	private Runtime runtime = Runtime.getRuntime();
	
	//Name prefix for the dart xml command
	private String cmdNamePrefix;
	/**
	 * Stage part of the last build type seen, e.g. "Configuration" from "Build.Configuration"; a
	 * change resets stageNumber to 0.
	 */
	private String currentStage = "";
	private String host = null;
	private String sftpLocation = "sftp";
	private String sshLocation = "ssh";
	/**
	 * Name of the timeout currently armed. A timer thread interrupts its caller only if this still
	 * equals the name it was started with, so setting it back to "" disarms the timer.
	 */
	private String timerString = "";
	/**
	 * Identity file paths, each passed to ssh as an "-i" option.
	 */
	private String keys[] = new String[0];
	private String uname = System.getProperty("user.name");
	
	/**
	 * Encoded output lines of the command being run; cleared after each recorded command.
	 */
	private StringBuffer cmdOutput = new StringBuffer();
	private boolean //Output file to be deleted on exit.
	delOutFile = true,
	//running on headless system does not support password dialogs.
	headless = false,
	//Build name already written to the Dart output
	nameDone = false;
	/**
	 * Holds SESSION_CONNECTED or SESSION_DISCONNECTED, or the negative error code from a failed
	 * setup.
	 */
	private int //Number of stages taken in current package.
	stageNumber = 0,
	status = SESSION_DISCONNECTED;
	
	public ReSTSSHExternal() {
	    this(null, null);
	}
	
	/**
	 * A null argument keeps the default command name. The first constructor call loads
	 * /scripts/ReSTsetup.sh from the classpath into the static setupString, rejoining the lines
	 * with '\n', so later instances reuse it.
	 */
	public ReSTSSHExternal(String sshLocation,
		String sftpLocation) {
	    if (sftpLocation != null) {
	        this.sftpLocation = sftpLocation;
	    }
	    if (sshLocation != null) {
	        this.sshLocation = sshLocation;
	    }
		rout = null;
		fw = null;
		dBytes = null;
		delOutFile = false;
		/**
		 * Read in the setup code
		 */
		if (setupString.equals("")) {
			synchronized (setupString) {
				// Checked again inside the lock so that only one of several constructors racing
				// past the outer test reads the resource.
				if (setupString.length() == 0) {
					InputStream ipss = this.getClass().getResourceAsStream("/scripts/ReSTsetup.sh");
					StringBuffer buf = new StringBuffer();
					BufferedReader br = new BufferedReader(new InputStreamReader(ipss));
					try {
						while(br.ready()) {
							buf.append(br.readLine());
							buf.append('\n');
						}
					}
					catch (IOException ioe) {
						setupString = null;
					}
					setupString = buf.toString();
				}
			}
		}
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException	{
	    // Builds a fresh instance instead of calling super.clone, so streams, output files and
	    // session state are not shared; only configuration is carried over. The keys array is
	    // copied element by element, so replacing an entry in one instance's array does not affect
	    // the other.
	    ReSTSSHExternal tmpSSHE = new ReSTSSHExternal();
	    tmpSSHE.sshLocation = this.sshLocation;
	    tmpSSHE.sftpLocation = this.sftpLocation;
	    tmpSSHE.dartInfo = this.dartInfo;	
	    tmpSSHE.dartTrack = this.dartTrack;
	    tmpSSHE.delOutFile = this.delOutFile;
	    tmpSSHE.deleteTempFiles = this.deleteTempFiles;
	    tmpSSHE.headless = this.headless;
	    tmpSSHE.keys = new String[this.keys.length];
	    for (int i = 0; i < keys.length; i++) {
	    	tmpSSHE.keys[i] = this.keys[i];
	    }

	    return tmpSSHE;
	}
	
	public void setKnownHosts(String knownHosts) {		
	}
    
	/**
	 * Runs at most once per instance, because nameDone is set before any remote I/O. It asks the
	 * remote shell to echo the config.guess result joined with $RESTREVNUMBER, sends an extra
	 * newline so a fresh prompt appears, and keeps the line read just before the prompt. Any
	 * exception, including a null from readLine at stream end, writes "unknown" instead, and it is
	 * not retried.
	 */
	private void setBuildName() {
	    try {
	    	if (!nameDone) {
	    		nameDone = true;
	    		//Get the build name from the output.
	    		bw.write("echo `$HOME/rest/config.guess`$RESTREVNUMBER");
	    		bw.write("\n");
	    		bw.flush();
	    		bw.write("\n");
	    		bw.flush();

	    		String bar = "";
	    		String foo = "";
	    		// If the lines read are A, then B, then the prompt, bar ends as B.
	    		while (!foo.equals(REST_PROMPT)) {
	    			bar = foo;
	    			foo = br.readLine().trim();
	    		}
	    		//Write out the tag to the Dart output.
	    		writeOut("<BuildName>" + bar + "</BuildName>",dw);

	    	}
	    }
	    catch (Exception e) {
	    	writeOut("<BuildName>unknown</BuildName>",dw);
	    }

	}
	
	@Override
	public void getOutputFile(String newFile) {
		//Get the configure info for Dart
		setBuildName();
		//Write out the epilogue to both the local and dart files
		writeOut("</commands>",fw);
		writeOut("</DartSubmission>",dw);
		
		File nf = new File(newFile);

	    try	{
	    	fw.flush();
	    	fw.close();
	    	dw.flush();
	    	// dw.flush pushes the buffered characters into the gzip stream, and finish then writes
	    	// the gzip trailer; without it the bytes sent below would not be a complete gzip
	    	// stream.
	    	dOut.finish();
	    	dw.close();
	    	dw = null;
	    	fw = null;
	    }
	    catch (IOException ioe)	{
	    		//Do nothing
	    }
	    // When deleteTempFiles is set, the rename is tried first and delOutFile records whether it
	    // worked. If the rename failed, or temp files are kept, the contents are copied in
	    // 4096-byte chunks and rout then points at the new file.
	    if (deleteTempFiles) {
	    	rout.deleteOnExit();
	    }
	    File old_out = new File(rout.getPath());
	    if (nf.exists()) {
	    	nf.delete();
	    }
	    if (deleteTempFiles) {
	    	delOutFile = rout.renameTo(nf);
	    }
	    if ((!delOutFile && deleteTempFiles) || !deleteTempFiles)	{
	    	try
		    {
		    InputStream in = new FileInputStream(rout);
		    OutputStream out2 = new FileOutputStream(nf);
		    
		    byte[] buffer = new byte[4096];
		    int n = 0; 
		    while ((n = in.read(buffer)) != -1) {
		      out2.write(buffer, 0, n);
		    }
		    out2.close();
		    in.close();
		    }
			catch (Exception e) {
			    System.out.println(e.getMessage());
			    e.printStackTrace();
			}
			if (deleteTempFiles) {
				rout.deleteOnExit();
			}
		
	    	rout = nf;
	    	
	    }
	    if (deleteTempFiles) {
	    	old_out.deleteOnExit();
	    }

        try
        {
            // Reopens the writer on rout in append mode, so fw is non-null again and later
            // writeOut calls have an open writer.
            fw = new BufferedWriter(new FileWriter(rout, true));
        }
        catch (IOException ioe)
        {
            //Do nothing
        }
	    try {
		    if (dartInfo != null) {
		    	XmlRpcClient client = null;
				XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
				config.setServerURL(new URL("http://" + dartInfo + "/Command/"));
				client = new XmlRpcClient();
				client.setConfig(config);
				Vector<Object> params = new Vector<Object>();
				params.addElement(dBytes.toByteArray());
				client.execute("Submit.put",params);
				params.clear();
				client.execute("Submit.refresh",params);
		    }
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println(e.getMessage());
		}
	}
	
	/**
	 * Returns null when running headless or when the dialog is not confirmed with OK.
	 */
	public char[] getPassword(String message) {
	    if (!headless) {
	        PwdInputDialog pid = new PwdInputDialog(message);
	        int go = pid.getInput();
	        if (go == PwdInputDialog.OK_OPTION) {
	            return pid.getPwd();
	        }
	    }
	    return null;
	}
	
	@Override
	public Collection getRemoteKeys(Collection servers) {
	    return new Vector();
	}
	
	@Override
	public int getStatus() {
	    return this.status;
	}
		
	public int addIdentity(String key, String passphrase) {
		return 0;
	}
	
  public int addIdentity(String key) {
		return 0;
	}
	
	@Override
	public void endSession(Location server)	{
		String foo = null;
		Thread tmpThread = null;
		if (bw != null) {
			try	{
				bw.write("\n");
				bw.flush();
				bw.write("echo \"#DONE#\"");
				bw.write("\n");
				bw.flush();
				foo = "";
				synchronized (timerString) {
					timerString = "endSession1";
				}
				tmpThread = startTimer(10000,timerString);
				while((!foo.trim().equals("#DONE#"))) {
					foo = br.readLine();
				}
				synchronized (timerString) {
					timerString = "";
				}

			} catch (Exception ioe) {
				//Do nothing
			}
			// Interrupting the sleeping timer makes it return without touching this thread.
			if (tmpThread != null) {
				tmpThread.interrupt();
			}
			try {

				bw.write("\n");
			bw.flush();

			bw.write("echo \"#DONE#\"");
			bw.write("\n");
			bw.flush();
			foo = "";
			synchronized (timerString) {
				timerString = "endSession2";
			}
			tmpThread = startTimer(10001,timerString);
			while((!foo.trim().equals("#DONE#"))) {
				foo = br.readLine();
			}
			synchronized (timerString) {
				timerString = "";
			}
			} catch (Exception ioe) {
				//Do nothing.
			}
			if (tmpThread != null) {
				tmpThread.interrupt();
			}
			try	{
				bw.write("exit");
				bw.write("\n");
				bw.write("exit");
				bw.write("\n");
				bw.flush();
			} catch (Exception ioe) {
				//Do nothing
			}
		try	{
			bw.close();
			br.close();
				} catch (Exception ioe) {}
		}
		status = SESSION_DISCONNECTED;
	}
	
    public void finalize() throws Throwable	{
    	super.finalize();
    }
    
    public int openRemoteShell(Location server)   {
        return 0;
    }
    
    /**
     * Only checks that the local file exists.
     * 
     * @param locInfo Location of the remote host.
     * @param remFile String representation of the absolute path on the remote host.
     * @param locFile File object for use in writting the file.
     * @return -1 if the local file does not exist, otherwise 0.
     */
    public int recvFile(Location locInfo, String remFile, File locFile)    {
        // Nothing is transferred; only the presence of the local file decides the result.
        if (!locFile.exists()) {
            return -1;
        }
        return 0;
    }
    
    public int runRemoteCommand(Location server, String command,  boolean writeOutput,String type) {
    	// The id "-1234567890" is a marker telling the other overload to take the next value of
    	// cid as the id.
    	return runRemoteCommand(server, command,"-1234567890",  writeOutput,type);	
    }
    
	public int runRemoteCommand(Location server, String command, String id, boolean writeOutput,String type) {
		int r = -1;
		int numLines = 0;
		long startTime = System.currentTimeMillis();
		// Any type not starting with "Test" counts as a build. The dot-split gives tmp[0] as the
		// category and, if present, tmp[1] as the stage.
		boolean isTest = type.startsWith("Test");
		boolean isBuild = !isTest;
		
		String[] tmp = type.split("\\.");

		//Make a special ID.
		String encodedID = CharacterEncoder.encodeString(id).replace(' ','_');
		//if a stage change and we are building we need to reset the stages
		
		if (tmp.length > 1 && !tmp[1].equals(currentStage) && !isTest) {
			// Only a build type whose stage differs from the previous one resets the counter;
			// every other call, tests included, increments it.
			this.stageNumber = 0;
			this.currentStage = new String(tmp[1]);
		} else {
			this.stageNumber++;
		}
		String foo = "";
		String lastLine = "";
		if (id.equals("-1234567890")) {
			// encodedID must be recomputed here, because the one built above came from the marker
			// id.
			id = Integer.toString(cid++);
			encodedID = CharacterEncoder.encodeString(id).replace(' ','_');
		}
		try	{
		    /*
		     * stderr is redirected to stdout and the return code is echoed after the command, so it can be
		     * picked out of the output.
		     */
				String tmpCmd = command + " 2>&1; echo '#ReSTRETURN#' $?";
				// cmdLength is the width of the echoed line: the prompt, the wrapped command and
				// one more character. The line count assumes an 80-column terminal and comes to
				// quotient + 1, e.g. 100 gives 100/80 = 1, then ceil(1.5) = 2, and 50 gives
				// ceil(0.5) = 1.
				int cmdLength = tmpCmd.length() + REST_PROMPT.length() + 1;
				startTime = System.currentTimeMillis();
				String queue = null;
				StringBuffer cmd = new StringBuffer();
				boolean processLine = false;
				//cmdLines is the number of lines the command takes up on the screen,
				//assuming a terminal width of 80.
				int cmdLines = (int) Math.ceil((cmdLength / 80) + 0.5);
				// The terminal echoes this line back, which is why the first cmdLines lines read
				// below are not treated as command output.
				bw.write(tmpCmd);
				bw.flush();
				//Terminate the command line.
				bw.write((int)'\n');
				bw.flush();
				
				//this loop does the main processing of the ReST output on the gateway machine
				while(!foo.matches("#?ReSTRETURN#? [0-9]+")) {
					// Loops until foo is the return-code line, e.g. "#ReSTRETURN# 2". Each pass
					// first records the line read on the previous pass, then reads the next one or
					// takes it from queue.
					if (writeOutput) {
						if (!foo.equals("")) {
							// Drops the prompt and anything before it, so "#ReST# make" is
							// recorded as "make".
							int i = foo.indexOf(REST_PROMPT);
							if (i != -1) {
								foo = foo.substring(i + REST_PROMPT.length()).trim();
							}
							//Do not print lines with ReST return codes
							if (foo.length() > 0 && !foo.matches("#?ReSTRETURN#? [0-9]?")) {
								lastLine = CharacterEncoder.encodeString(foo);
								this.cmdOutput.append(lastLine).append("\n");
								numLines++;
							}
						}
					}
					
					//if there is nothing in queue, then we can read from the remote host
					//else we process queue, and do not continue to read from remote until
					//we are finished with queue
					
					if (queue == null) {
						
						// A null from readLine at stream end makes trim throw, which is caught
						// below and gives r = -1.
						foo = br.readLine().trim();

						if (writeOutput) {
							// The first cmdLines lines are the terminal echo of the command; they
							// are gathered in cmd and blanked so they are not recorded as output.
							if (!processLine) {
								cmd.append(foo);
								foo = "";
								processLine = (--cmdLines == 0);
							}
							if (processLine && writeOutput) {
								// When output ends without a newline, the marker shares its line,
								// e.g. "done#ReSTRETURN# 0". The text before the marker is
								// recorded on the next pass, and the marker is parked in queue and
								// handled on the pass after that without reading. q == 0 is
								// excluded because such a line already matches the loop condition.
								int q = foo.lastIndexOf("#ReSTRETURN#");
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
				// "#ReSTRETURN# " is 13 characters, so for "#ReSTRETURN# 2" substring(13) is "2";
				// a shorter line leaves r at -1.
				if (foo.length() > 13) {
					String ret = foo.substring(13);
			            r = Integer.parseInt(ret);
			        }

		} catch (NumberFormatException nfe) {
		    // An unparsable code counts as success. An IOException gives -1234567890, which is
		    // reported as "notrun" and "Incomplete", and any other failure gives -1.
		    r = 0;
		} catch (IOException ioe) {
		    r = -1234567890;
		    
		} catch (Exception e) {
		    r = -1;
		    System.err.println(e.getMessage() + " (ReSTSSH.runRemoteCommand():785)");
		    System.err.println("Current thread: " + Thread.currentThread().getName() + ": " + this.host);
		    e.printStackTrace();
		}
		long endTime = System.currentTimeMillis();
		if (writeOutput) {
			    // The local entry says "passed" only for r == 0 and embeds the buffered output as
			    // it is, already encoded line by line.
			    writeOut("<command elapsedtime=\"" +
			    		((float)(endTime - startTime)) / 1000 + "\" status=\"" +
			    		(r == 0?"passed":"failed") +
			    		"\"><value>" +
			    		CharacterEncoder.encodeString(command) +
				    	"</value><id>" +
			    		id +
			    		"</id><output>" +
			    		this.cmdOutput.toString() +
			    		"</output></command>",fw);
			    // The Dart Name for a test is the type plus the id, e.g. "Test.Unit" with encoded
			    // id 7 gives ".Test.Unit.7". For a build only the category is kept, so
			    // "Build.Configuration" gives ".Build.7".
			    type = type + "." + CharacterEncoder.encodeString(id).replace(' ','_');
				if (isBuild) {
					type = tmp[0] + "." + encodedID;
				}
			    writeOut("<Test>\n",dw);
			    writeOut("<Name>." + type + "</Name>\n",dw);
			    String status = "passed";
			    if (r != 0) {
			    	status = (r == -1234567890)?"notrun":"failed";
			    }
			    // For a build with a stage, the StageName written below becomes stage plus id,
			    // e.g. "Configuration.7".
			    if (isBuild && tmp.length > 1) {
			    	type = tmp[1] + "." +  encodedID;
			    }
			    writeOut("<Status>" + status + "</Status>\n",dw);
			    if (isBuild) {
			    	writeOut("<Measurement name=\"StageName\" type=\"text/string\">" + type + "</Measurement>\n",dw);
			    	writeOut("<Measurement name=\"StartDateTime\" type=\"text/string\">" +
				    		new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy").format(new Date(startTime)) +
				    		"</Measurement>\n",dw);
			    }
			    writeOut("<Measurement name=\"BuildCommand\" type=\"text/string\">" +
			    		CharacterEncoder.encodeString(command) +
			    		"</Measurement>\n",dw);
			    if (isBuild) {
			    writeOut("<Measurement name=\"EndDateTime\" type=\"text/string\">" +
			    		new SimpleDateFormat("EEE MMM dd HH:mm:ss z yyyy").format(new Date(endTime)) +
			    		"</Measurement>\n",dw);
			    writeOut("<Measurement name=\"BuildStatus\" type=\"numeric/integer\">" +
			    		r +
			    		"</Measurement>\n",dw);
			    writeOut("<Measurement name=\"ElapsedTime\" type=\"numeric/float\">" +
			    		((float)(endTime - startTime)) / 1000 + "</Measurement>\n",dw);
			    }
			    writeOut("<Measurement name=\"Completion Status\" type=\"text/string\">" +
			    		(r != -1234567890?"Completed":"Incomplete") +
			    		"</Measurement>\n",dw);
			    
			 
			    writeOut("<Measurement name=\"Execution Time\" type=\"numeric/float\">" +
			    		((float)(endTime - startTime)) / 1000 +
			    		"</Measurement>\n",dw);

			    // Build output under 2000 characters goes out as text/string; longer build output
			    // is wrapped in CDATA as text/text. Test output is always text/text without CDATA
			    // and is named "Output" rather than "Log".
			    if (this.cmdOutput.length() > 0) {
			    	boolean isString = cmdOutput.length() < 2000;
			    	  writeOut("<Measurement name=\"" + (isTest?"Output":"Log") +
			    			 "\" type=\"text/" + (isString && !isTest?"string":"text") +
			    			"\">\n" + (!isString && !isTest?"<![CDATA[":"") +
				    		this.cmdOutput.toString() + (!isString && !isTest?"]]>":"") + 
				    		"\n    </Measurement>\n",dw);
			    }
			    writeOut("</Test>",dw);
			    // A failed build adds a second ".Error" entry carrying the number of recorded
			    // lines and the last recorded line, when there is one.
			    if (r != 0 && isBuild) {
			    	type = tmp[0] + "." + encodedID;
			    	writeOut("<Test>\n",dw);
				    writeOut("<Name>." + type + ".Error</Name>\n",dw);
				    writeOut("<Status>" + status + "</Status>\n",dw);
				    writeOut("<Measurement name=\"BuildLogLine\" type=\"numeric/integer\">" +
				    		numLines +
				    		"</Measurement>\n",dw);
				    if (!lastLine.equals("")) {
				    writeOut("<Measurement name=\"Text\" type=\"text/string\">" +
				    		lastLine + 
				    		"</Measurement>\n",dw);
				    }
				    writeOut("</Test>",dw);

			    }
			    this.cmdOutput.delete(0,this.cmdOutput.length());
			    // type here is the rewritten name built above, not the caller's argument.
			    if (!nameDone && type.startsWith("Build.Configuration")) {
			    	setBuildName();
			    }
		}
		return r;
	}
	
	/**
	 * Sends a file to a remote host.
	 * 
	 * @param locInfo Location of the remote host.
	 * @param locFile Local file to send.
	 * @param remFile String representation of the absolute path on the remote host.
	 * @return int return code results
	 *    Values less than 0 indicate errors.
	 *    Values greater than -1 are the return states of "sftp".
	 */
	
	public int sendFile(Location locInfo, File locFile, String remFile)	{
		int retInt = -1;
		
		try
		{
		    // A missing file or any other failure gives -1.
		    retInt = this.sendFile(locInfo,new FileInputStream(locFile),remFile);
		}
		catch (Exception j) {
			//Do nothing
		}
		
		return retInt;
	}
	/**
	 * Copies the stream into a "toSend" temp file so that sftp's put has a local path. It then
	 * runs sftp against the host and writes three lines to its stdin: the user name, the put
	 * command and exit. Gobbler threads are started on stdout and stderr before waiting. The
	 * result is sftp's exit value, or -1 when any step throws.
	 */
	public int sendFile(Location server, InputStream locFile, String remFile) {
		Process p;
		try {
		    File tmpF = File.createTempFile("toSend", null);
			try
		    {

		    OutputStream out2 = new FileOutputStream(tmpF);
		    
		    byte[] buffer = new byte[4096];
		    int n = 0; 
		    while ((n = locFile.read (buffer)) != -1) {
		      out2.write (buffer, 0, n);
		    }
		    out2.close();
		    }
		    catch (Exception e) {
			    System.out.println(e.getMessage());
			    e.printStackTrace();
			}
	  
			StringBuffer sb = new StringBuffer();
		    sb.append(this.sftpLocation);
		    sb.append(" " + server.getLocation());
		    long startTime = System.currentTimeMillis();  
		    p = runtime.exec(sb.toString());
			BufferedWriter bwTemp = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
			bwTemp.write(server.getUserName());
			bwTemp.write("\n");
			bwTemp.write("put " + tmpF.getAbsolutePath() + " " + remFile);
			bwTemp.write("\n");
			bwTemp.write("exit");
			bwTemp.write("\n");
			bwTemp.flush();
			StreamGobbler sg = new StreamGobbler(p.getInputStream());
			sg.start();
			StreamGobbler sg1 = new StreamGobbler(p.getErrorStream());
			sg1.start();
			p.waitFor();
			long endTime = System.currentTimeMillis();

		} catch (Exception j) { 
			System.out.print(j.getMessage());
			j.printStackTrace(System.err);
			return -1;
		}
		return p.exitValue();
	}
	
	/**
	 * Sets up a ReST session with the host.  This remote shell will be used for all upcoming remote commands.
	 * 
	 * @param server Location of the remote host.
	 *
	 * @return Return codes.  0 on success, values less than zero indicate errors.
	 */
	public int setupSession(Location server) {
		// The random number makes the name of the setup script file on the remote side, so
		// separate sessions in the same home directory write different files.
		Random r = new Random();
		int rnum = r.nextInt();
		StringBuffer sb = new StringBuffer();
		Process p;
		try	{

			/**
			 * Setup output directory
			 */
			try	{
			File f = new File(System.getProperty("user.home") + System.getProperty("file.separator") +
			        ".rest" + System.getProperty("file.separator") + "output");
			if (!f.exists()) {
			    f.mkdirs();
			}
			// Named from the host's short location plus a yyyyMMdd'T'HHmmss timestamp, with an
			// .xml suffix.
			rout = new File(f,server.getShortLocation() + 
					new SimpleDateFormat("yyyyMMdd'T'HHmmss").format(Calendar.getInstance().getTime()) + ".xml");
		    fw = new BufferedWriter(new FileWriter(rout));
	
		    dBytes = new ByteArrayOutputStream();
		    dOut = new GZIPOutputStream(dBytes);
		    dw = new BufferedWriter(new OutputStreamWriter(dOut));
			}
			catch (IOException ioe) {
			    System.err.println("Could not create output file.");
			    rout = null;
				fw = null;
			}
			// The array holds 6 fixed slots plus 2 per key: ssh, -t, a pair of "-i" and a path for
			// each key, -p and the port, -t, and user@host. One key gives 8 entries.
			String []  cmdOpts = new String[(6 + (2 * keys.length))];
			cmdOpts[0] = this.sshLocation;
			cmdOpts[1] = "-t";
			int i = 2, j = 0;
			while (j < keys.length) {
				cmdOpts[i++] = "-i";
				cmdOpts[i++] = this.keys[j++];
			}
			cmdOpts[i++] = "-p";
			cmdOpts[i++] = "" + server.getPort();
			cmdOpts[i++] = "-t";
			cmdOpts[i++] = server.getUserName() + "@" + server.getLocation();
			for (int k = 0; k < cmdOpts.length; k++) {
				sb.append(cmdOpts[k]).append(" ");
			}
		    System.out.println(sb.toString());
		    // When an environment array is passed to exec, the child gets only TERM=vt100 and
		    // term=vt100, not this JVM's environment.
		    p = runtime.exec(cmdOpts,new String[] {"TERM=vt100","term=vt100"});
		} catch (Exception e) {
			e.printStackTrace(System.err);
			return -71;
		}
		//Setup environment.
		try {
		    br = new BufferedReader(new InputStreamReader(p.getInputStream()));
		    be = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		    bw = new BufferedWriter(new OutputStreamWriter(p.getOutputStream()));
		} catch (NullPointerException npe) {
			System.err.println("Error opening stream to host.");
			return -81;
		}
		
		/*
		 * Print anything that comes back during setup.
		 */
		try {
			// Prints only what is already available, so this cannot block on a quiet host.
			while(br.ready())
				System.out.println(br.readLine());
			while (be.ready()) {
			    System.out.println(be.readLine());
			}
		} catch (Exception e) {
		    System.out.println(e.getMessage());
		    e.printStackTrace(System.err);
		}
		try	{	
			// Starts bash inside the login shell, so that the setup script is run by bash.
			bw.write("/bin/bash");
			bw.write("\n");
			bw.flush();
			/*
			 * Send the setup file over
			 */
			if (setupString == null) {
				return -9;
			}
			synchronized (timerString) {
				timerString = "connect1";
			}
			// A 30-second timeout named "connect1" covers writing, sourcing and waiting for the
			// prompt.
			Thread tmpThread = startTimer(30000,timerString); 
			String foo = "";
			int i = 0;
			try {
			// The script travels inside single quotes as an echo into ReSTsetup.sh-<rnum> and is
			// then sourced; the extra blank line asks for a fresh prompt to wait for.
			bw.write("echo \'" + setupString + "\' > ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			bw.write("source ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			bw.write("\n");
			bw.flush();	
			
			while(!foo.equals(REST_PROMPT)) {
				foo = br.readLine().trim();
			} 
			} catch (Exception ie) {
			    // Any failure before the prompt is seen returns -701.
			    if (!foo.equals(REST_PROMPT)) {
			        tmpThread = null;
				return -701; 
			}
			}
			tmpThread.interrupt();
			synchronized (timerString) {
			    timerString = "";
			}
			tmpThread = null;
			//Get rid of the setup file
			bw.write("/bin/rm -f ReSTsetup.sh-" + rnum);
			bw.write("\n");
			bw.flush();
			foo= br.readLine();
			bw.write("if [ ! -d rest ] ; then mkdir rest ; fi; cd rest");
			bw.write("\n");
			bw.flush();
			foo= br.readLine();
		} catch(Exception ioe) {
		    ioe.printStackTrace(System.err);
			return -702;
		}
		return 0;
	}
	
	@Override
	public int setupSession(Location server, PackageHeader header) {
		host = server.getLocation();
		status = setupSession(server);
		if (status < 0) {
		    return status;
		}
		status = SESSION_CONNECTED;
		try {
			//Setup the test output directory for ReST
			//Use Group in place of host group
			String tmpDir = server.getLocGrp().getName().replace(' ', '_');
			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir + " ; fi");
			bw.write("\n");
			bw.flush();
			//TODO: Check for failure (error in cmd Opts, most likely.
			String foo= br.readLine();
			bw.write("cd " + tmpDir);
			bw.write("\n");
			bw.flush();
			foo= br.readLine();
			//Setup for individual application under test.
			tmpDir = (header.getBase()).replace(' ', '_');
			bw.write("if [ ! -d " + tmpDir + " ] ; then mkdir " + tmpDir + " ; fi");
			bw.write("\n");
			bw.flush();
			//TODO: Check for failure (error in cmd Opts, most likely.
			foo= br.readLine();
			bw.write("cd " + tmpDir);
			bw.write("\n");
			bw.flush();
			foo= br.readLine();
			bw.write("export RESTPKGBASE=`pwd`");
			bw.write("\n");
			bw.flush();
			bw.write("/bin/sh $HOME/rest/config.guess");
			bw.write("\n");
			bw.flush();
			bw.write("\n");
			bw.flush();

			String bar = "";
			foo = "";
			// bar keeps the last non-empty line before the prompt.
			while (!foo.equals(REST_PROMPT)) {
				if (!foo.equals("")) {
					bar = foo;
				}
				foo = br.readLine().trim();
			}
			cmdNamePrefix = header.getShortTitle().replace(' ', '_');
			String dts = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SZ").format(Calendar.getInstance().getTime());
			writeOut("<?xml version=\"1.0\"?>",fw);
			writeOut("<commands>",fw);
			writeOut("<host>" + server.getLocation() + "</host>",fw);
			writeOut("<package>" + header.getTitle() + "</package>",fw);
			writeOut("<date>" + dts + "</date>",fw);
			//Dart
			writeOut("<?xml version=\"1.0\"?>",dw);
			writeOut("<DartSubmission version=\"2.0\" createdby=\"ReSTInstaller\">",dw);
			writeOut("<Site>" + server.getLocation() + "</Site>",dw);
			writeOut("<Track>" + this.dartTrack + "</Track>",dw);
			writeOut("<DateTimeStamp>" + dts + "</DateTimeStamp>",dw);
		} catch (IOException ioe) {
		    status = -700;
		}
		return status;
	}
	
	/**
	 * Sleeps on a new thread, then interrupts the calling thread only if timerString still equals
	 * timerName; interrupting the timer while it sleeps cancels it.
	 */
	private Thread startTimer(final int milliseconds, final String timerName) {
	    final String cName = timerName;
		final Thread cThread = Thread.currentThread();
		Thread tmpThread = new Thread(new Runnable() {public void run() {
			boolean interruptIt = true;
			try {
				Thread.sleep(milliseconds);
			} catch (Exception e) {
			    interruptIt = false;
			}
			synchronized (timerString) {
				if (interruptIt && timerString.equals(cName)) {
					System.out.println("Interrupting thread: " + cThread.getName() +
							" for " + host + " (ReSTSSH:startTimer(" + milliseconds + "))");
					cThread.interrupt();
				}
			}
		}});
		tmpThread.setName(host + " setup ReST timeout thread " + timerName);
		tmpThread.start();
		return tmpThread;
	}
	
	/**
	 * Sends the same line to the Dart document and to the local file.
	 */
	private void writeOut(String s) {
		writeOut(s, dw);
		writeOut(s, fw);
	}
	
	/**
	 * The check is on fw, not on the target writer, so when the local file could not be created
	 * nothing is written to either document. Write errors are ignored.
	 */
	private void writeOut(String s, BufferedWriter bw) {
	    s = s.trim();
		if (fw != null && !s.startsWith(REST_PROMPT)) {
			try    {
				bw.write(s);
				bw.newLine();
			}
			catch (IOException ioe) {
				//Do nothing
			}
		}
	}
	/**
	 * @return the sftpLocation
	 */
	public String getSftpLocation() {
		return this.sftpLocation;
	}

	/**
	 * @param sftpLocation the sftpLocation to set
	 */
	public void setSftpLocation(String sftpLocation) {
		this.sftpLocation = sftpLocation;
	}

	/**
	 * @return the sshLocation
	 */
	public String getSshLocation() {
		return this.sshLocation;
	}

	/**
	 * @param sshLocation the sshLocation to set
	 */
	public void setSshLocation(String sshLocation) {
		this.sshLocation = sshLocation;
	}

	public void setAuthenticationObject(Object o) {}

	public Object newAuthenticationObject() {
	    return null;
	}

	public Object getAuthenticationObject() {
	    return null;
	}

	public void dumpToAgent() {}

	/**
	 * Returns the stored array itself; setKeys likewise keeps the caller's array without copying
	 * it.
	 */
	public String[] getKeys() {
		return this.keys;
	}

	public void setKeys(String[] keys) {
		this.keys = keys;
	}
	@Override
	public boolean cancelCurrentCommand() {
		return false;
	}
}
