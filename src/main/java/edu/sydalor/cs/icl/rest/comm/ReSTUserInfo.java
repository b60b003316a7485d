/*
 * Supplies the JSch UserInfo2 and keyboard-interactive callbacks through Swing dialogs, or through
 * console messages when the static headless flag is set. Each instance keeps a password and a
 * passphrase that later prompts reuse, so connections sharing one instance ask the user once. A
 * lock object and an in-use flag for each secret make concurrent callers wait while a dialog for
 * that secret is open, then take the value it produced. The headless flag, parent frame and
 * message dialog are static and shared by all instances.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UIKeyboardInteractive2;
import com.jcraft.jsch.UserInfo2;

import edu.sydalor.cs.icl.rest.swing.ListMessageDialog;
import edu.sydalor.cs.icl.rest.swing.PwdInputDialog;

import javax.swing.JFrame;

public
class ReSTUserInfo implements UserInfo2, UIKeyboardInteractive2 {
  
  private static boolean headless = false;
  
  private char[] passphrase; 
  
  private char[] password;
  
  private static int indicies = 0;
  
  private Object passMutex = new Object();
  
  private Object pwdMutex = new Object();
  
  /**
   * Group name shown in password dialogs; grouped starts true with an empty name, so dialogs show
   * an empty "in group" line until setGrouped is called.
   */
  private String groupName = "";
  
  private boolean grouped = true;
  
  private boolean passInUse = false;
  
  private boolean pwdInUse = false;
  
  /**
   * Created on first use with the parent frame set at that moment; a later setParent call does not
   * change it.
   */
  private static ListMessageDialog lmd = null;
  
  private static JFrame parent = null;

  
  public ReSTUserInfo() {   
    password = null;
    passphrase = null;
  }
  
  
  public static synchronized
  boolean isHeadless(){
    return headless;
  }
  
  public static synchronized
  void setHeadless(boolean b){
    headless = b;
  }
  
  public static
  void setParent(JFrame parentFrame){
    parent = parentFrame;
  }
  
  public
  char[] getPassphrase(){
    synchronized(passMutex){
      // Waits while a passphrase dialog is open, ignoring interrupts, so the caller gets the value
      // that dialog stored.
      while(passInUse){
        try{
          passMutex.wait();
        }
        catch(InterruptedException e){
          continue;
        }
      }
      return this.passphrase;
    }
  }
  
  public
  char[] getPassword(){
    synchronized(pwdMutex){
      while(pwdInUse){
        try{
          pwdMutex.wait();
        }
        catch(InterruptedException e){
          continue;
        }
      }
      return this.password;
    }
  }
  
  public
  boolean isGrouped(){
    return this.grouped;
  }
  
  /**
   * prompt only after an exhausted password option fails as when
   * grouping password prompts, many password prompts just create overhead. 
   */
  public char[][] promptKeyboardInteractive(String destination,
                                            String name,
                                            String instruction,
                                            String[] prompt,
                                            boolean[] echo){
    // In headless mode no dialog is shown and this empty array of answers is returned.
    char[][] foo = new char[0][];
    if(!headless){
      PwdInputDialog pid;
      int result;
      
      synchronized(pwdMutex){
        while(pwdInUse){
          try{
            pwdMutex.wait();
          }
          catch(InterruptedException e){
            continue;
          }
        }        
      }
      pwdInUse = true;
      
      boolean pwd = false;
      boolean onlyPwd = false;
      foo = new char[prompt.length][];
      for(int i = 0; i < prompt.length; i++){
        pwd = false;
        // A prompt containing Password: or password: is answered from the stored password when it
        // is non-empty, so a cached password answers a lone Password: prompt with no dialog.
        if(prompt[i].indexOf("Password:") > -1 ||
           prompt[i].indexOf("password:") > -1){
          if(password != null && password.length > 0){
            foo[i] = password;
          }
          else{
            foo[i] = null;
            pwd = true;
          }
          
          if(prompt.length == 1){//only prompts for password
            onlyPwd = true;
          }
        }
        // Any prompt still unanswered, password or not, gets a modal dialog that honours its echo
        // flag; a password entered here is kept for later prompts.
        if(foo[i] == null){
          pid = new PwdInputDialog(
                                   parent,
                                   prompt[i]
                                            + (pwd?(" for " + destination
                                                    + ((grouped)?("\n in group "
                                                                  + groupName):
                                                      ""))
                                                                 :""),
                                   true);
          pid.echoInput(echo[i]);
          result = pid.getInput();
          if(result == PwdInputDialog.OK_OPTION){
            foo[i] = pid.getPwd();
            if(pwd){
              password = foo[i];
            }
          }
          else{
            // Cancelling any dialog discards all answers and returns null for the whole prompt
            // set.
            foo = null;
            break;
          }
        }
      }
      // Clears the in-use flag under the lock and wakes every caller waiting in getPassword or
      // another prompt.
      synchronized(pwdMutex){
        pwdInUse = false;
        pwdMutex.notifyAll();
      }
    }
    return foo;
  }
  
  public
  boolean promptPassphrase(String message){
    PwdInputDialog pid;
    int result;
    boolean b = false;
    if(!headless){

      synchronized(passMutex){
        // A stored non-empty passphrase is reused without a dialog.
        if(passphrase != null && passphrase.length > 0){
          return true;
        }
        while(passInUse){
          try{
            passMutex.wait();
          }
          catch(InterruptedException e){
            continue;
          }
        }
      }

      // Checks again under the lock because another thread may have stored a passphrase while this
      // one waited; the dialog runs with the lock held, so other callers block until it closes.
      // Cancel leaves the passphrase unchanged and returns false.
      synchronized(passMutex){
        if(passphrase == null || passphrase.length <= 0){
          
          passInUse = true;
          
          pid = new PwdInputDialog(parent,message,true);
          result = pid.getInput();
          if(result == PwdInputDialog.OK_OPTION){
            this.passphrase = pid.getPwd();
            b = true;
          }
          
          passInUse = false;
          passMutex.notifyAll();
        }
        else{
          passMutex.notifyAll();
          b = true;
        }
      }      
    }
    return b;
  }
  
  public
  boolean promptPassword(String message){
    PwdInputDialog pid;
    int result;
    boolean b = false;
    if(!headless){

      synchronized(pwdMutex){
        if(password != null && password.length > 0){
          return true;
        }
        while(pwdInUse){
          try{
            pwdMutex.wait();
          }
          catch(InterruptedException e){
            continue;
          }
        }
      }

      // another prompt may have supplied the password while waiting
      if(password != null && password.length > 0){
        synchronized(pwdMutex){
          pwdMutex.notifyAll();
        }
        return true;
      }

      pwdInUse = true;
      
      // When grouped, the text gets a group suffix: Password: with group lab becomes Password:
      // followed by a line reading in group lab.
      pid = new PwdInputDialog(
                               parent,
                               message
                                        + ((grouped)?("\n in group "
                                                      + groupName):
                                          ""),
                               true);
      result = pid.getInput();
      if(result == PwdInputDialog.OK_OPTION){
        this.password = pid.getPwd();
        b = true;
      }
      else{
        // Cancel clears the stored password so the next prompt asks again, and false is returned.
        password = null;
      }

      synchronized(pwdMutex){
        pwdInUse = false;
        pwdMutex.notifyAll();
      }
    }
    else{
      // Headless mode cannot ask, so the request is logged to standard error and false is
      // returned.
      System.err
                .println("Password required in headless mode!\nMessage: "
                         + message);
    }

    return b;
  }
  

  public
  boolean promptYesNo(String message){

    return promptYesNo(
                       (message.length()>=45)?(message.substring(0,45)
                                               + "..."):message,
                       message);
  }
  
  public
  boolean promptYesNo(String shortMsg, String message){
    return promptYesNo(shortMsg, message, "");
  }

  public
  boolean promptYesNo(String shortMsg, String message, String tooltip){
    boolean b = false;
    if(!headless){

      if(lmd == null){
        lmd = new ListMessageDialog(parent, true);
      }
      lmd.setTitle("");
      // Message and tooltip are wrapped in an HTML pre block so their line breaks survive; the
      // shared dialog's answer is returned, while headless mode only logs and returns false.
      b = lmd.getInput(shortMsg, "<html><body><pre>" + message + "\n"
                                 + tooltip + "</pre></body></html>");
    }
    else{
      System.err
                .println("-----Input required in headless mode-----\n"
                         + message + "\n---------------End message---------------\n");
    }
    return b;
  }
  
  
  public synchronized
  void purgePassphrase(){
    for(int i = 0; i < passphrase.length; i++){
      passphrase[i] = 0;
    }
    passphrase = null;
  }
  
  public synchronized
  void purgePassword(){
    purgePassword(false);
  }
  
  public synchronized
  void purgePassword(boolean groupFinished){
    // Zeroes the password only when prompts are not grouped or the caller says the group is
    // finished, so purgePassword() keeps a grouped password for the rest of the group.
    if(!grouped || groupFinished){
      for(int i = 0; i < password.length; i++){
        password[i] = 0;
      }
    }
  }
  
  public
  void setGrouped(boolean grouped){
    this.grouped = grouped;
  }
  
  public
  void setGrouped(String grouped){
    this.groupName = grouped;
    // A null name turns grouping off; any other name, even an empty one, turns it on.
    this.grouped = (grouped != null);
  }
  
  public void setPassphrase(char[] pwd){
    this.passphrase = pwd;
  }
  
  public synchronized void setPassword(char[] pwd){
    this.password = pwd;
  }
  
  public
  void showMessage(String message){

    showMessage((message.length()>=45)?(message.substring(0,45)
                                         + "..."):message,
                message);
  }
  
  public
  void showMessage(String shortMsg, String message){
    showMessage(shortMsg, message, "");
  }

  public
  void showMessage(String shortMsg, String message, String tooltip){
    String tmp;
    if(!headless){
      if(lmd == null){
        lmd = new ListMessageDialog(parent, true);
      }
      lmd.setTitle("Important Information");
      // The dialog ignores shortMsg and builds its own 45-character summary from message; headless
      // mode prints both parts to standard output.
      tmp = (message.length() >= 45)?(message.substring(0, 45) + "..."):message;
      lmd.displayMessage(tmp, message);
    }
    else{
      System.out.println(shortMsg + " : " + message);
    }
  }
}
