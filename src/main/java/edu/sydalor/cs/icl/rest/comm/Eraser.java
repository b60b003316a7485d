package edu.sydalor.cs.icl.rest.comm;

import java.io.PrintStream;

/**
 * Hides a password typed on the console: until it is interrupted, it keeps
 * writing over the character just typed.
 */
class Eraser extends Thread {
  private PrintStream out;

  public Eraser(PrintStream out){
    this.out = out;
  }

  public void run(){
    while(!isInterrupted()){
      // Backspace then space overwrites the character just echoed.
      out.print("\010 ");
      out.flush();
      try{
        sleep(1);
      }
      catch(InterruptedException e){
        // Interrupting sleep clears the flag, so the loop ends here.
        return;
      }
    }
  }
}
