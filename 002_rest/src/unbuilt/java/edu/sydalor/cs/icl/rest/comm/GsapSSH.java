/*
 * Drives remote hosts over SSH with JSch. setupSession opens a session and a shell channel wired
 * to piped streams, starts bash, sources a bundled setup script and moves into a working
 * directory. After that, runRemoteCommand writes commands into that shell and reads lines until a
 * #RETURN# marker carrying the exit status arrives. Output can be recorded to a local XML file
 * through writeOut; getOutputFile can move that file, and endSession drains and closes the shell.
 * The JSch instance, agent and setup script are static and are initialized by the first
 * constructor. Blocking reads are bounded by startTimer threads that interrupt the reader only
 * while the shared timerString still names them.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SSHAgent;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;
import edu.sydalor.cs.icl.rest.util.CharacterEncoder;
import edu.sydalor.cs.icl.rest.util.Location;
import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Array;
import java.rmi.Naming;
import java.util.Collection;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * Implements a GsapComm class to be used for tasking.  This implementation
 * uses jsch to handle the SSH communication portion.
 */
public class GsapSSH extends GsapComm {

    /**
     * Stores the setup.sh script.
     */
    private static String setupString = new String();

    /**
     * Run the GSAP in a headless mode (this should only be changed in non-
     * interactive scenarios).  Use with care.
     */
    private static boolean headless = false;

    /**
     * Line that setupSession waits for after sourcing the setup script; writeOut drops lines
     * starting with it, and runRemoteCommand cuts output text up to it.
     */
    private static final String REST_PROMPT = "#ReST#";

    /**
     * Instance of JSch to use in making connections.
     */
    private static JSch jsch;

    /**
     * Indicates whether an agent is available to cache keys
     */
    private static SSHAgent agent = null;

    /**
     * Ducktape to prevent mutliple ssh interactions from occurring at once
     */
    Object sshMutex = new Object();
    boolean bsshMutex = false;

    /**
     * Input stream from remote machine
     */
    private BufferedReader br;

    /**
     * Output stream to remote machine
     */
    private BufferedWriter bw;

    /**
     * Local output stream to write to
     */
    private BufferedWriter fw;

    /**
     * The actual SSH channel which is opened
     */
    private Channel channel;

    /**
     * Local file for storing remote output
     */
    private File out;

    /**
     * Input stream from remote machine
     */
    private PipedInputStream is;

    /**
     * Output stream to remote machine
     */
    private PipedOutputStream os;

    /**
     * Remote ssh session
     */
    private Session session;

    /**
     * Stores the name of the currently active timer, to see if a timer
     * which fires is still supposed to interrupt the waiting thread
     */
    private String timerString = "";

    /**
     * Stores the UserInfo for the current GSAP session
     */
    private UserInfo ui;

    /**
     * To delete or not the output file upon exit
     */
    private boolean delOutFile;

    /**
     * Holds 1 after the package-aware setupSession succeeds, SESSION_DISCONNECTED after
     * endSession, or the negative code setupSession returned.
     */
    private int status = 0;

    public GsapSSH () {
        this(null, null, null);
    }

    public GsapSSH (UserInfo ui) {
        this(ui, null, null);
    }

    public GsapSSH (String[] keylocations, String knownhosts) {
        this(null, keylocations, knownhosts);
    }

    /**
     * User info and output-file state are set on every construction. The known hosts, setup
     * script, agent and keys are set up only while the static jsch is still null, so keys and
     * knownhosts passed to later constructors are ignored.
     */
    public GsapSSH (UserInfo new_ui, String[] keys, String knownhosts) {
        int[] t = null;

        if (new_ui == null) {
            ui = new GsapUserInfo();
        } else {
            ui = new_ui;
        }

        out = null;
        fw = null;
        delOutFile = true;

        if (jsch == null) {
            jsch = new JSch();
            try {
                // Any exception from loading the known-hosts file is ignored.
                jsch.setKnownHosts(knownhosts);
            } catch (Exception e) { }
        
            // Read the setup script once and keep it in memory
            synchronized (setupString) {
                if (setupString.length() == 0) {
                    // The script is loaded from the classpath root, and each line is appended with
                    // a newline; setupSession later echoes this text into a remote file.
                    InputStream ipss = 
                    getClass().getResourceAsStream("/scripts/ReSTsetup.sh");
                    StringBuffer buf = new StringBuffer();
                    BufferedReader br = 
                            new BufferedReader(new InputStreamReader(ipss));

                    try {
                        while (br.ready()) {
                            buf.append(br.readLine()); buf.append('\n');
                        }
                    } catch(IOException ioe) { setupString = null; }
                   
                    setupString = buf.toString();
                }

            }

            // Agent lookup and key loading happen only when JSch has no agent yet. The agent is
            // fetched over RMI from the local registry under the name ReSTAgent, and any lookup
            // failure leaves agent null.
            if (JSch.getAgent() == null) {
                Vector ids = null;
                try {
                    agent = (SSHAgent) Naming.lookup("//localhost/ReSTAgent");
                    JSch.setAgent(agent);
                } catch (Exception e) {
                    ids = null;
                    agent = null;
                }

                // Keys are loaded only when not headless. Without an agent, each key's passphrase
                // comes from a dialog; with an agent, the key is added without one.
                if ((keys != null) && !headless) {
                    t = new int[keys.length];
                    int i = 0;

                    /** get keys, retrying each one up to three times */
                    for (i = 0; i<Array.getLength(keys); i++) {
                        try {
                            if (agent == null) jsch.addIdentity(keys[i],
                                            getPassword("Please enter passphrase for key:\n " +
                                            keys[i]));
                            else jsch.addIdentity(keys[i]);
                        } catch (JSchException e) {
                            // t[i] counts failures of key i, and decrementing i repeats the same
                            // key. Failures at counts 0, 1 and 2 retry and the fourth moves on, so
                            // each key gets at most four attempts.
                            if (t[i]++ < 3) i--;
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the headless variable.  Use with care!
     */
    public static void setHeadless(boolean b) {
        headless = b;
        // Also switches GsapUserInfo, so its prompts follow the same mode.
        GsapUserInfo.setHeadless(b);
    }

    public void setAuthenticationObject (Object o) {
        if (o instanceof UserInfo) {
            // A non-UserInfo argument is ignored. An existing session is updated at once, so its
            // later authentication prompts use the new object.
            ui = (UserInfo) o;

            if (session != null)
                session.setUserInfo(ui);
        }
    }

    /**
     * Get UserInfo object being used for each user.
     *
     * @return UserInfo
     */
    public Object getAuthenticationObject () {
        return ui;
    }

    /**
     * Sets a  specified jsch object for connections.
     *
     * @param jsch jsch object
     * @see JSch
     */
    public void setJsch(JSch  jsch) {
        // Replaces the static instance, so the change applies to every GsapSSH object, not just
        // this one.
        GsapSSH.jsch = jsch;
    }

    /**
     * Get jsch being used for each user.
     *
     * @return JSch
     */
    public JSch getJsch() {
        return jsch;
    }

    /**
     * Sets the known hosts file
     *
     * @param knownHosts location of the known hosts file
     * @see JSch#setKnownHosts(String)
     */
    public void setKnownHosts(String knownHosts) {
        try {
            // Failures to read the file are ignored.
            jsch.setKnownHosts(knownHosts);
        } catch (JSchException e) {}
    }

    /**
     * Closes the current output file and sets newFile as the output file.
     *
     * @param newFile the name chosen by &quot;Save As...&quot;
     */
    public void getOutputFile(String newFile) {
        // The XML root is closed in the current file before it is moved. The writer is reopened in
        // append mode afterwards, so later writeOut calls land after this closing tag.
        writeOut("</commands>");

        File nf = new File(newFile);

        try {
            fw.flush(); fw.close(); fw = null;
        } catch (IOException ioe) {}

        File old_out = new File(out.getPath());

        if (nf.exists()) nf.delete();
        // Any existing target is deleted first so the rename can succeed, and delOutFile records
        // whether it did. On success, the old path is marked for deletion at exit and out points
        // to the new file; on failure, out keeps the old file and the writer reopens on it.
        delOutFile = out.renameTo(new File(newFile));
        if (!delOutFile)
            System.err.println("Could not rename output file.  Output " +
                    "can be found at:" + out.getAbsolutePath());
        else { old_out.deleteOnExit(); out = nf; }

        try {
            fw = new BufferedWriter(new FileWriter(out, true));
        } catch (IOException ioe) {}
    }

    /**
     * Prompts the user to input a password (passphrase).  More secure than
     * normal stdin entry.
     *
     * @return char array containing the password/passphrase or null if
     * no password could be found.
     */
    public char[] getPassword (String message) {
        // Returns null when headless or when the dialog ends with anything other than OK; the
        // constructor passes that result straight to addIdentity as the passphrase.
        if (!headless) {
            PwdInputDialog pid = new PwdInputDialog(message);
            int go = pid.getInput();
          
            if (go == PwdInputDialog.OK_OPTION) return pid.getPwd();
        }

        return null;
    }

    public Collection getRemoteKeys (Collection where) {
        // Returns an empty collection without contacting any host.
        return new Vector();
    }

    public int getStatus () {
        return status;
    }

    /**
     * Set new user information for which the key will be associated.
     *
     * @param ui UserInfo object
     */
    public void setUserInfo (UserInfo ui) {
        this.ui = ui;
    }

    /**
     * Get UserInfo object being used for each user.
     *
     * @return UserInfo
     */
    public UserInfo getUserInfo () {
        return ui;
    }

    /**
     * Adds a new identity file.
     *
     * @param key name of the identity (id_rsa, id_dsa)
     * @param passphrase passphrase of the key
     * @return <b>0</b> if success <br>
     * <b>-1</b> if failed
     */
    public int addIdentity (String key, String passphrase) {
        try {
            // Uses the shared JSch, so the identity becomes available to sessions of every
            // instance.
            jsch.addIdentity(key, passphrase);
        } catch (JSchException e) {
            return -1;
        }

        return 0;
    }

    /**
     * Adds a new identity.
     *
     * @param key name of the identity (id_rsa, id_dsa)
     * @return <b>0</b> if success <br>
     * <b>-1</b> if failed
     */
    public int addIdentity (String key) {
        try {
            jsch.addIdentity(key, "");
        } catch (JSchException e) {
            return -1;
        }

        return 0;
    }

    public void dumpToAgent () {
        if (agent == null) return;
    }

    public void endSession(Location location) {
        String foo = null;

        Thread tmpThread = null;

        // Attempt to close everything...
        //
        if (bw != null) {
            // The marker is echoed and lines are read until one trims to #DONE#, which drains
            // output still pending from earlier commands. A 10-second timer interrupts the read if
            // the marker never comes. At end of stream readLine returns null, the trim throws, and
            // the catch moves on.
            try {
                bw.write("echo \"#DONE#\""); bw.write("\n"); bw.flush();
                foo = "";
                synchronized(timerString) {
                    timerString = "endSession1";
                }
                // The timer interrupts only if timerString still equals endSession1 when it wakes,
                // so resetting it to an empty string after the marker arrives disarms it.
                tmpThread = startTimer(10000, timerString);

                while (!(foo.trim()).equals("#DONE#")) {
                    foo = br.readLine();
                }
                synchronized (timerString) {
                    timerString = "";
                }
            } catch(Exception ioe) { }

            // Interrupting the sleeping timer makes it exit without interrupting this thread.
            if (tmpThread != null) tmpThread.interrupt();

            // Repeats the drain under its own timer name; since startTimer compares names, only
            // this round's timer can interrupt it.
            try {
                bw.write("echo \"#DONE#\""); bw.write("\n"); bw.flush();

                foo = "";
                synchronized (timerString) {
                    timerString = "endSession2";
                }
                tmpThread = startTimer(10001, timerString);
                while (!(foo.trim()).equals("#DONE#")) {
                    foo = br.readLine();
                }
                synchronized (timerString) {
                    timerString = "";
                }
            } catch(Exception ioe) { }

            if (tmpThread != null) tmpThread.interrupt();

            try {
                // exit ends the bash started in setupSession. The streams are closed before the
                // channel and session are disconnected.
                bw.write("exit"); bw.write("\n"); bw.flush();
            } catch (Exception ioe) { }

            try {
                bw.close(); br.close();
            } catch (Exception ioe) { }
        }

        if (channel != null) channel.disconnect();
        if (session != null) session.disconnect();

        status = SESSION_DISCONNECTED;
    }

    public void finalize () throws Throwable {
        super.finalize();
    }

    public Object newAuthenticationObject () {
        return new GsapUserInfo();
    }

    public int openRemoteShell (Location addr) {
        Channel elChannel;

        try {
            // Opens a second interactive shell bound to this process's console and polls every 100
            // ms until the remote side closes it. Errors are printed, and 0 is returned either
            // way.
            elChannel = session.openChannel("shell");
            elChannel.setInputStream(System.in);
            elChannel.setOutputStream(System.out);
            elChannel.connect();

            while (elChannel.isConnected())
                Thread.sleep(100);

            elChannel.disconnect();
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }

        return 0;
    }

    public int recvFile (Location locInfo, String remFile, File locFile)
    {
        ChannelSftp sftp;

        try {
            // A new SFTP channel is opened on the existing session for each transfer.
            sftp = (ChannelSftp) session.openChannel("sftp");

            if (sftp == null) return -1;

            sftp.connect();
            sftp.get(remFile, locFile.getAbsolutePath());
            sftp.disconnect();
        } catch (Exception j) { 
            // Transfer errors return Location.LOC_ERROR, while a null channel or a local file
            // missing afterwards returns -1.
            return Location.LOC_ERROR;
        }

        if (!locFile.exists()) return -1;

        return 0;
    }

    public int runRemoteCommand (Location addr, String command,
                                 boolean writeOutput) {
        // Passes the sentinel id -1234567890 so the four-argument version assigns the next cid; a
        // caller passing that exact id also gets a generated one.
        return runRemoteCommand(addr, command, "-1234567890", writeOutput);
    }

    public int runRemoteCommand (Location location, String command,
                                 String id, boolean writeOutput) {
        int r = -1;

        if (id.equals("-1234567890")) id = Integer.toString(cid++);

        try {
            if (writeOutput) {
                // The command text goes into the record as is, while its output lines below pass
                // through CharacterEncoder.
                writeOut("<command><value>" + command + "</value><id>" + id +
                    "</id><output>");
            }

            String foo = "";

            // stderr is merged into stdout, and the echo prints #RETURN# followed by the exit
            // status; for example, a command bash cannot find gives #RETURN# 127.
            bw.write(command + " 2>&1" + " ; echo \"#RETURN# $?\""); 
            bw.write("\n");
            bw.flush();
            bw.write("\n");
            bw.flush();

            String queue = null;

            // read output until the line carrying the return code arrives
            while (foo.indexOf("#RETURN#") != 0) {
                // Each line fetched in the previous pass is recorded here before the next one is
                // read, so the #RETURN# line that ends the loop is never written. Text up to a
                // #ReST# prompt is cut off. The i prefix makes a line that is blank after trimming
                // equal to i, so it is skipped.
                if (!foo.equals("") && writeOutput) {
                    int i = foo.indexOf("#ReST#");

                    if (i != -1) {
                        foo = foo.substring(i + "#ReST#".length()).trim();
                    }

                    foo = "i" + foo;
                    foo = foo.trim();

                    if (!foo.equals("i"))
                        writeOut(CharacterEncoder.encodeString(
                                foo.substring(1)));
                }

                // Output lacking a final newline, such as abc#RETURN# 0, has its marker split off:
                // q is 3 and p is -1, so abc is handled this pass and #RETURN# 0 is queued as the
                // next line. A line whose last marker is the literal #RETURN# $? (q equals p), or
                // a line starting with the marker (q is 0), stays whole.
                if (queue == null) {
                    // At end of stream readLine returns null, the trim throws, and the method
                    // returns -1.
                    foo = br.readLine();
                    foo = foo.trim();

                    int q = foo.lastIndexOf("#RETURN#");
                    int p = foo.lastIndexOf("#RETURN# $?");
                    if (q != p) {
                        if (q != -1 && q != 0) {
                            queue = foo.substring(q);
                            foo = foo.substring(0, q);
                        }
                    }
                } else {
                    foo = queue; queue = null;
                }
            }
            
            if (writeOutput) writeOut("</output></command>");

            // #RETURN# plus its space is 9 characters, so #RETURN# 2 yields 2; a non-numeric tail
            // yields 0 through the NumberFormatException branch.
            String ret = foo.substring(9);

            r = Integer.parseInt(ret);
        } catch (NumberFormatException nfe) {
            r = 0;
        }
        catch (Exception e) {
            r = -1;
            System.err.println(e.getMessage() + " (GsapSSH.runRemoteCommand()" +
                    ":785)");
            System.err.println("Current thread: " +
                    Thread.currentThread().getName() + ": " +
                    session.getHost());
            (e).printStackTrace();
        }

        return r;
    }

    public int sendFile (Location locInfo, File locFile, String remFile) {
        ChannelSftp sftp;

        // The local file is checked before any channel is opened; every later failure also returns
        // -1.
        if (!locFile.exists() || !locFile.canRead()) return -1;

        try {
            sftp = (ChannelSftp) session.openChannel("sftp");

            if (sftp == null) return -1;

            sftp.connect();
            sftp.put(locFile.getAbsolutePath(), remFile);
            sftp.disconnect();
        } catch (Exception j) { return -1; }

        return 0;
    }

    public int sendFile (Location locInfo, InputStream locFile, String remFile)
    {
        ChannelSftp sftp;

        try {
            sftp =
                    (com.jcraft.jsch.ChannelSftp) session.openChannel("sftp");

            if (sftp == null) return -1;

            sftp.connect();
            // The stream is read by JSch and is not closed here.
            sftp.put(locFile, remFile);
            sftp.disconnect();
        } catch (Exception j) { return -1; }

        return 0;
    }

    public int setupSession(Location location) {
        Random r    = new Random();
        // rnum suffixes the remote copy of the setup script, so sessions sharing a directory write
        // different files. It can be negative, giving names like ReSTsetup.sh--42.
        final int rnum = r.nextInt();

        try {
            /** create output file */
            try {
                // The record goes to a temp file named after the short location under
                // ~/.rest/output. If it cannot be created, out and fw stay null and writeOut
                // records nothing.
                File f = new File(System.getProperty("user.home") +
                                    System.getProperty("file.separator") +
                                    ".rest" + System.getProperty("file.separator") +
                                    "output");
                if (!f.exists()) f.mkdirs();
                out = File.createTempFile(location.getShortLocation(), ".xml",
                                f);
                fw = new BufferedWriter(new FileWriter(out));
            } catch(IOException ioe) { 
                System.err.println("Could not create output file."); 
                out = null;
                fw = null;
            }

            session = jsch.getSession(location.getUserName(),
                            location.getLocation(), location.getPort());

            if (session == null) {
                // Each failing stage has its own negative code, e.g. -51 for no session, -11 for
                // no channel, -61 for a channel that fails to connect.
                return -51;
            }

            session.setUserInfo(ui);

            // time out the connection attempt after 3 seconds
            session.setTimeout(3000);
            // The 3000 ms limit applies to connecting; resetting it to 0 afterwards lets later
            // reads on the shell wait without a timeout.
            session.connect();
            session.setTimeout(0);
            channel =
                    (com.jcraft.jsch.Channel) session.openChannel("shell");

            if (channel == null) {
                return -11;
            }

            os = new PipedOutputStream();
            is = new PipedInputStream();

            if ((os == null) || (is == null)) {
                return -31;
            }

            try {
                // Two pipe pairs bridge the shell: bytes written to os reach the shell's input,
                // and the shell's output is written into is, which br reads.
                channel.setInputStream(new PipedInputStream(os));
                channel.setOutputStream(new PipedOutputStream(is));
            } catch(IOException ioe) {
                return -41;
            }

            try {
                channel.connect();
	    } catch(Exception e) { e.printStackTrace(System.err); return -61; }
        } catch (JSchException e) {
            if (e == null) return -72;

            // Authentication failures map to SESSION_AUTH_FAILED (-2) and SESSION_AUTH_CANCELED
            // (-3). Other messages are matched by substring in this order, so a message naming
            // both socket and host gives -114.
            if (e.getMessage().equalsIgnoreCase("Auth fail")) return -2;
            else if (e.getMessage().equalsIgnoreCase("Auth cancel")) return -3;
            else if (e.getMessage().indexOf("socket") != -1) return -114;
            else if (e.getMessage().indexOf("connect") != -1) return -21;
            else if (e.getMessage().indexOf("host") != -1) return -24;
            else {
                e.printStackTrace(System.err); return -71;
            }
        }

        try {
            br = new BufferedReader(new InputStreamReader(is));
            bw = new BufferedWriter(new OutputStreamWriter(os));
        } catch(NullPointerException npe) {
            System.err.println("Error opening stream to host.");

            return -81;
        }

        try {
            // Every later line is read by this bash rather than by the account's login shell.
            bw.write("/bin/bash"); bw.write("\n"); bw.flush();

            // If the script could not be read, the session stays open and -9 is returned.
            if (setupString == null) { 
                return -9; 
            }

            synchronized(timerString) {
                timerString = "connect1";
            }
            Thread tmpThread = null;
            // Setup gets 30 seconds. When the timer fires, the blocked readLine fails, and the
            // catch returns -701 unless the prompt was already seen.
            tmpThread = startTimer(30000, timerString);
            String foo = "";
            int i = 0;
            try {
                // The script is echoed inside single quotes into a file in the shell's current
                // directory and sourced. Reading continues until a line trims to exactly #ReST#.
                bw.write("echo '" + setupString + "' > ReSTsetup.sh-" + rnum);
                bw.write("\n");
                bw.flush();
                bw.write("source ReSTsetup.sh-" + rnum);

                bw.write("\n"); bw.flush();
                bw.write("\n"); bw.flush();
                while (!foo.equals(REST_PROMPT)) foo = br.readLine().trim();      
            } catch (Exception ie) {
                if (!foo.equals(REST_PROMPT)) { tmpThread = null; return -701; }
            }
           
            tmpThread.interrupt();
            synchronized(timerString) {
                timerString = "";
            }
            tmpThread = null;
 
            // Each of these commands is followed by one readLine, consuming a single line of shell
            // output per command.
            bw.write("/bin/rm -f ReSTsetup.sh-" + rnum); bw.write("\n");
            bw.flush();
            foo = br.readLine();
            // Removes any old <short>.out under $HOME/rest, then creates rest if needed and enters
            // it. The package-aware setupSession builds its directories under it.
            bw.write("/bin/rm -f $HOME/rest/" +
                    location.getShortLocation() + ".out");
            bw.write("\n"); bw.flush();
            foo = br.readLine();
            bw.write("if [ ! -d rest ] ; then " +
                            "mkdir rest ; fi; cd rest");
            bw.write("\n"); bw.flush();
            foo = br.readLine();

            Date d = new Date();

            // This header opens the commands root that getOutputFile closes.
            writeOut("<?xml version=\"1.0\"?>");
            writeOut("<commands>");
            writeOut("<host>" + location.getLocation() + "</host><date>" + d.toString() +
                    "</date>");
            bw.write("\n"); bw.flush();

            foo = br.readLine();
        } catch(Exception ioe) {
            ioe.printStackTrace(System.err);
            return -702;
        }

        return 0;
    }

    public int setupSession(Location location, PackageHeader header)
    {
        // On failure status keeps the negative code; on success it becomes 1, SESSION_CONNECTED.
        status = setupSession(location);

        if (status < 0) return status;
        else status = 1;

        try {
            String tmpDir;

            writeOut("<package>" + header.getTitle() + "</package>");
            bw.write("\n"); bw.flush();

            // As in setupSession, one line is read after each command sent.
            br.readLine();

            // make a directory for this location group
            tmpDir = shellQuote(location.getLocGrp().getName().replace(' ', '_'));
            // Spaces become underscores and shellQuote wraps the name, so a group named My Lab
            // yields mkdir 'My_Lab'. The shell ends up inside rest/<group>/<package>.
            bw.write("if [ ! -d " + tmpDir +
                        " ] ; then mkdir " + tmpDir +
                        " ; fi");
            bw.write("\n"); bw.flush();
            br.readLine();
            bw.write("cd " + tmpDir); bw.write("\n"); bw.flush();
            br.readLine();

            // make a directory for this package
            tmpDir = shellQuote(header.getBase().replace(' ', '_'));
            bw.write("if [ ! -d " + tmpDir +
                        " ] ; then mkdir " + tmpDir +
                        " ; fi");
            bw.write("\n"); bw.flush();
            br.readLine();
            bw.write("cd " + tmpDir);
            bw.write("\n"); bw.flush();
            br.readLine();
        } catch (IOException ioe) { status = -700; }

        return status;
    }

    private static String shellQuote(String s) {
        // Wraps s in single quotes and turns each embedded quote into '\'' ; for example, it's
        // becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    /**
     * Returns a started thread that sleeps for the given time and then interrupts the calling
     * thread. It does so only if it was not interrupted first and timerString still equals the
     * name it was given. Callers disarm it by resetting timerString or by interrupting the
     * returned thread.
     */
    private Thread startTimer(final int milliseconds,
            final String timerName) {
        final String cName = timerName;
        final Thread cThread = Thread.currentThread();

        Thread tmpThread = new Thread(new Runnable() {
            public void run () {
                boolean interruptIt = true;
                try { Thread.sleep(milliseconds); } catch(Exception e) {
                   interruptIt = false;
                }
                synchronized(timerString) {
                    if ((interruptIt) && timerString.equals(cName)) {
                        System.out.println("Interrupting thread: " +
                                cThread.getName() + " for " +
                                session.getHost() +
                                " (GsapSSH:startTimer(" + milliseconds + 
                                "):1218)");
                        cThread.interrupt();
                    }
                }
            }
        });

        // session must already exist, since its host names the thread and appears in the message.
        tmpThread.setName(session.getHost() + " setup ReST timeout thread");
        tmpThread.start();
        return tmpThread;
    }

    private void writeOut(String s) {
        s = s.trim();
        // Skips the shell's prompt lines and any line holding the literal #RETURN# $?, and flushes
        // after each write so the file stays current.
        if ((fw != null) && !s.startsWith(REST_PROMPT) && (s.indexOf("#RETURN# $?") == -1)) {
            try {
                fw.write(s); fw.newLine(); fw.flush();
            } catch(IOException ioe) {
            }
        }
    }
}
