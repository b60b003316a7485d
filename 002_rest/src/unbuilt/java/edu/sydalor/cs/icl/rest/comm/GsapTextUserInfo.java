/*
 * Answers JSch's authentication callbacks from the console. The prompt methods print the message
 * when nothing is stored and return true. Both credential getters read a line from standard input
 * through readPassword while no passphrase is held. promptYesNo accepts only a typed yes, and
 * showMessage prints the full message. readPassword is static and usable on its own.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UserInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class GsapTextUserInfo implements UserInfo {
    private char[] passphrase;
    private char[] password = null;

    public GsapTextUserInfo () {
        this.passphrase = null;
    }

    public char[] getPassphrase() {
        if (passphrase == null) return readPassword();

        return passphrase;
    }

    public char[] getPassword() {
        if (passphrase == null) return readPassword();

        return password;
    }

    public boolean promptPassphrase(String message) {
        if ((passphrase == null) || (passphrase.length == 0)) {
            System.out.println(message);
        }

        return true;
    }

    public boolean promptPassword(String message) {
        if ((password == null) || (password.length == 0)) {
            System.out.println(message);
        }

        return true;
    }

    /**
     * Messages of 45 characters or more are shortened to their first 45 plus ..., so a
     * 60-character message becomes 48 characters. The console version still prints only the full
     * message.
     */
    public boolean promptYesNo(String message) {
        return promptYesNo(
                    ((message.length() >= 45) ? (message.substring(0, 45) + 
                    "...") : message), message);
    }

    public boolean promptYesNo(String shortMsg, String message) {
        return promptYesNo(shortMsg, message, "");
    }

    public boolean promptYesNo(String shortMsg, String message,
                                        String tooltip) {
        try {
            System.out.println(message);

            BufferedReader in =
                   new BufferedReader(new InputStreamReader(System.in));
            // Only yes, after trimming and lowercasing, returns true. At end of input readLine
            // returns null, the trim throws, and the result is false.
            String answer = in.readLine();
            answer = answer.trim();
            answer = answer.toLowerCase();

            if (answer.equals("yes")) return true;

            return false;
        } catch (Exception e) { e.printStackTrace(System.err); return false; }
    }

    /**
     * Reads one character at a time into a 256-slot buffer, stopping at the first character of the
     * line separator, at end of input or when the buffer is full. For abc and a newline, i ends at
     * 4 and the result has length 3. If 256 characters arrive with no separator, i is bumped to
     * 257 so all 256 are kept. The Eraser runs only while the input is being read.
     */
    public static char[] readPassword () {
        Eraser eraser = new Eraser(System.out);

        eraser.start();

        BufferedReader in =
                new BufferedReader(new InputStreamReader(System.in));
        char[] tmpPwd = new char[256];
        int i = 0, read = 1;

        do { try { read = in.read(tmpPwd, i++, 1); }  catch(IOException ioe) { }
        } while (read >= 0 && i < tmpPwd.length
                 && tmpPwd[i-1] != System.getProperty("line.separator").getBytes()[0]); 
        if (read >= 0 && tmpPwd[i-1] != System.getProperty("line.separator").getBytes()[0]) i++;

        eraser.interrupt();

        char[] passwd = new char[i-1];

        // Copies into an array of exactly the read length and zeroes each copied buffer slot.
        for (int j = 0; j<passwd.length; j++) {
            passwd[j] = tmpPwd[j]; tmpPwd[j] = '\0';
        }

        try { Thread.sleep(100); } catch (InterruptedException inte) { }

        eraser = null;

        System.gc();

        return passwd;
    }

    public void purgePassphrase() {
        if (passphrase != null) {
            for (int i = 0; i < password.length; i++) password[i] = '\0';
        }
    }

    public void purgePassword() {
        if (password != null) {
            for (int i = 0; i < passphrase.length; i++) passphrase[i] = '\0';
        }
    }

    public void showMessage(String message) {
        showMessage(((message.length() >= 45) ?
                (message.substring(0, 45) + "...") : message), message);
    }

    public void showMessage(String shortMsg, String message) {
        showMessage(shortMsg, message, "");
    }

    public void showMessage(String shortMsg, String message, String tooltip) {
        System.out.println(message);
    }
}
