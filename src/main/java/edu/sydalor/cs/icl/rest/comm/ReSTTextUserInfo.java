/*
 * Console version of the JSch UserInfo2 callbacks: messages go to standard output and answers come
 * from standard input. The prompt methods only print and report success, and the getters do the
 * reading, calling readPassword whenever no passphrase is stored, so a secret is typed again on
 * each request.
 */
package edu.sydalor.cs.icl.rest.comm;

import com.jcraft.jsch.UserInfo2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ReSTTextUserInfo implements UserInfo2 {
  
  private char[] passphrase;
  
  private char[] password = null;
  
  public ReSTTextUserInfo(){
    passphrase = null;
  }
  
  public
  char[] getPassphrase(){
    if (passphrase == null){
      return readPassword();
    }
    return this.passphrase;
  }
  
  public
  char[] getPassword(){
    if (passphrase == null){
      return readPassword();    
    }
    return this.password;
  }
  
  public
  boolean promptPassphrase(String message){
    // Always returns true, which lets JSch go on to call getPassphrase; the message is printed
    // only when no passphrase is held.
    if (passphrase == null || passphrase.length == 0){
      System.out.println(message);
    }
    return true;
  }
  
  public
  boolean promptPassword(String message){
    if (password == null || password.length == 0){
      System.out.println(message);
    }
    return true;
  }
  
  public
  boolean promptYesNo(String message){

    // A message of 45 characters or more is cut to its first 45 plus "...", so a 60-character
    // message gives a 48-character short form; this console version prints only the full message
    // anyway.
    return promptYesNo(
        (message.length()>=45)?(message.substring(0,45) + "..."): message
        ,message);
  }
  
  public
  boolean promptYesNo(String shortMsg, String message){
    return promptYesNo(shortMsg, message, "");
  }

  public
  boolean promptYesNo(String shortMsg, String message, String tooltip){
    try{
	System.out.println(message);
	BufferedReader in = 
          new BufferedReader(new InputStreamReader(System.in));
    	// Only yes, ignoring case and surrounding blanks, counts as consent; "y" gives false, and
    	// at end of input readLine yields null, so trim throws and the catch returns false.
    	String answer = in.readLine();
    	answer = answer.trim();
    	answer = answer.toLowerCase();
    	if (answer.equals("yes"))
    		return true;
    	else
    		return false;
    }
    catch (Exception e){
	e.printStackTrace(System.err);
	return false; 
    }
  }
  
  
  /**
   * Reads a password from the console
   * while an Eraser hides the typed input.
   */
  public static char[] readPassword(){
    Eraser eraser = new Eraser(System.out);
    eraser.start();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));

    // Reads one character per call into a 256-slot buffer until end of input, a full buffer, or a
    // character equal to the first byte of the line separator; i is one past the last slot tried.
    char[] tmpPwd = new char[256];
    int i = 0;
    int read = 1;
    do{
      try{
        read = in.read(tmpPwd,i++,1);
      }
      catch (IOException ioe){
        //don't do anything
      }
      
    }while(read >= 0 && i < tmpPwd.length
        && tmpPwd[i-1] != System.getProperty("line.separator").getBytes()[0]);
    if (read >= 0 && tmpPwd[i-1] != System.getProperty("line.separator").getBytes()[0]){
      //buffer full without a line separator: keep the last char
      i++;
    }
    
    eraser.interrupt();
    
    //forget the \n
    char[] passwd = new char[i-1];
    // Copies all but the last slot tried: typing abc then a newline leaves i at 4 and gives three
    // characters, and end of input right away gives an empty array; each copied slot is zeroed in
    // the buffer.
    for(int j = 0; j < passwd.length; j++){
      passwd[j] = tmpPwd[j];
      tmpPwd[j] = 0;
    }
    
    try{
      Thread.sleep(100);
    }
    catch(InterruptedException inte){
      //don't do anything
    }
    
    eraser = null;
    System.gc();
    return passwd;
  }
  
  public
  void purgePassphrase(){
    if (passphrase != null){
      for(int i = 0; i < password.length; i++){
        password[i] = 0;
      }
    }
  }
  
  public
  void purgePassword(){
    if (password != null){
      for(int i = 0; i < passphrase.length; i++){
        passphrase[i] = 0;
      }
    }
  }
  
  public
  void showMessage(String message){

    showMessage(
        (message.length()>=45)?(message.substring(0,45) + "..."): message
        ,message);
  }
  
  public
  void showMessage(String shortMsg, String message){
    showMessage(shortMsg, message, "");
  }

  public
  void showMessage(String shortMsg, String message, String tooltip){
    System.out.println(message);
  }
}
