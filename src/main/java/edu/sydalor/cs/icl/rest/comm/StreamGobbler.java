/*
 * A thread that drains an input stream line by line until end of stream, appending each line and
 * the platform line separator to a buffer. Read getContents once the thread has finished to get
 * the whole text; a read error prints its trace, and the text gathered before it is kept.
 */
package edu.sydalor.cs.icl.rest.comm;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

 class StreamGobbler extends Thread {
  private InputStream is;
  private StringBuffer buffer = new StringBuffer();
	
  StreamGobbler(InputStream theIs) {
    this.is = theIs;
  }
	
  public void run() {
    InputStreamReader anIsr = null;
    BufferedReader aBufferedReader = null;
    try {
      anIsr = new InputStreamReader(this.is);
      aBufferedReader = new BufferedReader(anIsr);
     
      buffer = new StringBuffer();
      String aLine = null;
      while ((aLine = aBufferedReader.readLine()) != null) 
        buffer.append(aLine).append(System.getProperty("line.separator"));
    } 
    catch(IOException ioe) {
      ioe.printStackTrace();  
    }
  }
	
  public synchronized String getContents() {
    return buffer.toString();
  }
}
