package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;

import edu.sydalor.cs.icl.rest.swing.ListMessageDialog;
import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;

import javax.swing.JFrame;

/**
 * <p>Description: This class is used to ask the user for his password or
 * passphrase.</p>
 */
public class GsapUserInfo implements UserInfo, UIKeyboardInteractive {
    /**
     * Shared by every instance, so switching headless mode changes prompting for all connections
     * at once.
     */
    private static boolean headless = false;
    private static int indicies = 0;
    /**
     * One dialog is built lazily and reused by both promptYesNo and showMessage; each call sets
     * its title before showing it.
     */
    private static ListMessageDialog lmd = null;
    private static JFrame parent = null;
    /**
     * passMutex guards passInUse and pwdMutex guards pwdInUse; readers wait on these while a
     * prompt for that secret is open.
     */
    private Object passMutex = new Object();
    private Object pwdMutex = new Object();
    private String groupName = "";
    private char[] passphrase;
    private char[] password;
    private boolean grouped = true;
    private boolean passInUse = false;
    private boolean pwdInUse = false;
    
    /** 
     * Default constructor; creates a GSAPUserInfo with an empty password and
     * passphrase.
     */
    public GsapUserInfo() {
        password = null;
        passphrase = null;
    }

    /**
     * Sets if GSAPUserInfo is running in headless mode or not.
     * @param b True if headless mode, false if not
     */
    public synchronized static void setHeadless(boolean b) {
        headless = b;
    }

    /**
     * Retrieves if GSAPUserInfo is running in headless mode or not.
     * @return True if headless mode, false if not
     */
    public synchronized static boolean isHeadless() {
        return headless;
    }

    /**
     * Sets the parent display frame.
     * @param parentFrame Parent Swing frame
     */
    public static void setParent(JFrame parentFrame) {
        parent = parentFrame;
    }

    /**
     * Sets if this instance is a grouped or an individual connection.
     * @param grouped If grouped, set the grouped field to true, false otherwise
     */
    public void setGrouped(boolean grouped) {
        this.grouped = grouped;
    }

    /**
     * Sets a name for this grouped connection.
     * @param grouped Name of the group
     */
    public void setGrouped(String grouped) {
        groupName = grouped;
        // A null name turns grouping off, so the group line is never added to prompts.
        this.grouped = grouped != null;
    }

    /**
     * Returns if this connection is currently grouped with another, or if it
     * is an indivudual connection.
     * @return True if currently grouped, false otherwise
     */
    public boolean isGrouped() {
        return grouped;
    }

    /**
     * Sets the passphrase for the connection's private key file.
     * @param pwd Passphrase to decrypt the private key file
     */
    public void setPassphrase(char[] pwd) {
        passphrase = pwd;
    }

    /**
     * Returns the passphrase, if set.
     * @return The private key passphrase
     */
    public char[] getPassphrase() {
        // Blocks while a passphrase dialog is open, so callers get the entered value rather than
        // an unset one. An interrupt is swallowed and the wait goes on.
        synchronized (passMutex) {
            while (passInUse) {
                try {
                    passMutex.wait();
                }
                catch (InterruptedException ie) {
                }
            }
            return passphrase;
        }
    }

    /**
     * Sets the password for this host.
     * @param pwd The password for this host.
     */
    public synchronized void setPassword(char[] pwd) {
        password = pwd;
    }

    /**
     * Returns the password for this connection if set.
     * @return The password
     */
    public char[] getPassword() {
        // Same waiting rule as getPassphrase, keyed on pwdInUse.
        synchronized (pwdMutex) {
            while (pwdInUse) {
                try {
                    pwdMutex.wait();
                }
                catch (InterruptedException ie) {
                }
            }
            return password;
        }
    }

    /**
     * Prompts the user for keyboard interactive sessions.
     * @param destination The ssh destination
     * @param name The name of the field
     * @param instruction Instuctions to display to the user
     * @param prompt A range of prompts
     * @param echo True if echoing text back to user, false non-echoing, false
     * if a password
     * @return The array of field values, or null if the user cancelled
     */
    public char[][] promptKeyboardInteractive(String destination, String name,
                                            String instruction, String[] prompt,
                                            boolean[] echo) {
        // In headless mode an empty array is returned and no dialog is shown.
        char[][] foo = new char[0][];
        if (!headless) {
            synchronized (pwdMutex) {
                while (pwdInUse) {
                    try {
                        pwdMutex.wait();
                    }
                    catch (InterruptedException ie) {
                    }
                }
            }
            // Marks a password prompt as running so getPassword and promptPassword wait until the
            // answers are complete.
            pwdInUse = true;
            boolean pwd = false;
            boolean onlyPwd = false;
            foo = new char[prompt.length][];
            for (int i = 0; i < prompt.length; i++) {
                pwd = false;
                // Only prompts containing "Password:" or "password:" can be answered from the
                // stored password; every other prompt always opens a dialog.
                if (prompt[i].indexOf("Password:") > -1 ||
                    prompt[i].indexOf("password:") > -1) {
                    if (password != null && password.length > 0) {
                        foo[i] = password;
                    }
                    else {
                        foo[i] = null;
                        pwd = true;
                    }
                    if (prompt.length == 1) {
                        onlyPwd = true;
                    }
                }
                if (foo[i] == null) {
                    PwdInputDialog pid = new PwdInputDialog(parent,
                        prompt[i] + (pwd ? (" for " + destination +
                        (grouped ? ("\n in group " + groupName) : "")) : ""),
                        true);
                    pid.echoInput(echo[i]);
                    int result = pid.getInput();
                    if (result == PwdInputDialog.OK_OPTION) {
                        foo[i] = pid.getPwd();
                        if(pwd)
                        {
                          // A password typed here is stored and reused for later password prompts
                          // on this instance.
                          password = foo[i];
                        }
                    }
                    else {
                        // Cancelling any prompt discards all answers gathered so far and returns
                        // null.
                        foo = null;
                        break;
                    }
                }
            }
            // Clears the flag and wakes threads blocked in getPassword or in another prompt.
            synchronized (pwdMutex) {
                pwdInUse = false;
                pwdMutex.notifyAll();
            }
        }
        return foo;
    }

    /**
     * Prompts the user for the private key's passphrase.
     * @param message Representation of the problem being found such as
     * the key being locked
     * @return True if the user adds the passphrase; false otherwise
     */
    public boolean promptPassphrase(String message) {
        boolean b = false;
        if (!headless) {
            synchronized (passMutex) {
                // A passphrase that is already stored answers the prompt without a dialog.
                if (passphrase != null && passphrase.length > 0) {
                    return true;
                }
                while (passInUse) {
                    try {
                        passMutex.wait();
                    }
                    catch (InterruptedException ie) {
                    }
                }

            }
            synchronized (passMutex) {
                // Checked again after waiting, because the prompt that was running may have just
                // stored a passphrase.
                if (passphrase != null && passphrase.length > 0) {
                    passMutex.notifyAll();
                    return true;
                }
                else {
                    // The dialog runs while passMutex is held, so other callers block until the
                    // user answers.
                    passInUse = true;
                    PwdInputDialog pid = new PwdInputDialog(parent, message,
                        true);
                    int result = pid.getInput();
                    if (result == PwdInputDialog.OK_OPTION) {
                        passphrase = pid.getPwd();
                        b = true;
                    }
                    passInUse = false;
                    passMutex.notifyAll();
                    return b;
                }
            }
        }
        return b;
    }

    /**
     * Prompts the user for the password.
     * @param message Representation of the problem being found such as
     * the key being locked
     * @return True if the user adds the password; false otherwise
     */
    public boolean promptPassword(String message) {
        boolean b = false;
        if (!headless) {
            synchronized (pwdMutex) {
                if (password != null && password.length > 0) {
                    return true;
                }
                while (pwdInUse) {
                    try {
                        pwdMutex.wait();
                    }
                    catch (InterruptedException ie) {
                    }
                }
            }
            // Checked again after waiting, since another prompt may have stored a password
            // meanwhile.
            if (password != null && password.length > 0) {
                synchronized (pwdMutex) {
                    pwdMutex.notifyAll();
                }
                return true;
            }
            else {
                pwdInUse = true;
                PwdInputDialog pid = new PwdInputDialog(parent,
                    message + (grouped ? ("\n in group " + groupName) : ""),
                    true);
                int result = pid.getInput();
                if (result == PwdInputDialog.OK_OPTION) {
                    password = pid.getPwd();
                    b = true;
                }
                else {
                    // On cancel the password is cleared, so the next request asks again.
                    password = null;
                }
                synchronized (pwdMutex) {
                    pwdInUse = false;
                    pwdMutex.notifyAll();
                }
                return b;
            }
        }
        else {
            // Headless mode cannot ask, so the message goes to stderr and false is returned.
            System.err.println("Password required in headless mode!" +
                               "\nMessage: " + message);
            return b;
        }
    }

    /**
     * Prompts the user with a question that has a response of yes or no.
     * <P>
     * Redirects to promptYesNo(shortMsg, message), where shortMsg is the
     * message cut to 45 characters.
     *
     * @param message The message to display
     * @return True if the user clicks yes, false otherwise
     */
    public boolean promptYesNo(String message) {
        // Messages of 45 characters or more are cut to 45 and given "...": a 60-character message
        // becomes a 48-character short form.
        return promptYesNo(message.length() >= 45 ?
                           message.substring(0, 45) + "..." : message, message);
    }

    /**
     * Prompts the user with a question that has a response of yes or no.
     * <P>
     * Redirects to promptYesNo(shortMsg, message, "")
     *
     * @param shortMsg The short form of the message
     * @param message The message to display
     * @return True if the user clicks yes, false otherwise
     */
    public boolean promptYesNo(String shortMsg, String message) {
        return promptYesNo(shortMsg, message, "");
    }

    /**
     * Prompts the user with a question that has a response of yes or no.
     *
     * @param shortMsg The short form of the message
     * @param message The message to display
     * @param tooltip Additional text displayed below the message
     * @return True if the user clicks yes, false otherwise
     */
    public boolean promptYesNo(String shortMsg, String message, String tooltip) {
        boolean b = false;
        if (!headless) {
            if (lmd == null) {
                lmd = new ListMessageDialog(parent, true);
            }
            lmd.setTitle("");
            // The body is wrapped in a pre block so line breaks in the message and tooltip are
            // kept.
            b = lmd.getInput(shortMsg, "<html><body><pre>" + message + "\n" +
                            tooltip + "</pre></body></html>");
        }
        else {
            System.err.println("-----Input required in headless mode-----\n" +
                               message +
                               "\n---------------End message---------------\n");
        }
        return b;
    }

    /**
     * Purges the information in the passphrase field, by setting each
     * value in the field to zeroes.
     */
    public synchronized void purgePassphrase() {
        // Requires a stored passphrase. The array is zeroed in place, so every holder of that same
        // array sees zeros.
        for (int i = 0; i < passphrase.length; i++) {
            passphrase[i] = 0;
        }
        passphrase = null;
    }

    /**
     * Purges the information in the password field, by setting each
     * value in the field to zeroes.
     */
    public synchronized void purgePassword() {
        purgePassword(false);
    }

    /**
     * Purges the information in the password field, by setting each
     * value in the field to zeroes.
     * @param groupFinished Used if a group is finished, to tell the instance
     * to ignore if the connection is grouped or individual
     */
    public synchronized void purgePassword(boolean groupFinished) {
        // A grouped connection keeps its password for the rest of the group; it is wiped only when
        // ungrouped or when the group is reported finished.
        if (!grouped || groupFinished) {
            for (int i = 0; i < password.length; i++) {
                password[i] = 0;
            }
        }
    }
    
    /**
     * Displays a message to the user.
     * @param message Message to display to the user
     */
    public void showMessage(String message) {
        showMessage(message.length() >= 45 ?
                    message.substring(0, 45) + "..." : message, message);
    }

    /**
     * Displays a message to the user.
     * @param shortMsg Short form of the message, printed in headless mode
     * @param message Message to display to the user
     */
    public void showMessage(String shortMsg, String message) {
        showMessage(shortMsg, message, "");
    }

    /**
     * Displays a message to the user.
     * @param shortMsg Short form of the message, printed in headless mode
     * @param message Message to display to the user
     * @param tooltip Currently unused
     */
    public void showMessage(String shortMsg, String message, String tooltip) {
        if (!headless) {
            if (lmd == null) {
                lmd = new ListMessageDialog(parent, true);
            }
            lmd.setTitle("Important Information");
            // The dialog's short form is always rebuilt from the message; shortMsg is used only in
            // headless mode.
            String tmp = message.length() >= 45 ?
                         message.substring(0, 45) + "..." : message;
            lmd.displayMessage(tmp, message);
        }
        else {
            System.out.println(shortMsg + " : " + message);
        }
    }
}
