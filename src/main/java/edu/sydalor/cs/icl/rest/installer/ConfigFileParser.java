/*
 * Copies text line by line from an input to an output, replacing each keyword wrapped in delimiter
 * characters (both '%' by default) with the string form of its value in a table. The file
 * constructor reads the given file and writes to a new temp file, which is deleted when the JVM
 * exits and is exposed through getTempFile. The stream constructor writes straight to the caller's
 * stream and leaves the temp file null. setTokens must be called before substitute for other
 * delimiters to take effect.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.util.PackageSub;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigFileParser {
 
    private BufferedReader br;
    private BufferedWriter bw;
    private File temp;
    private char posttok;
    private char pretok;

    /**
     * FileNotFoundException is a subclass of IOException, so it has to be caught first. A missing
     * or unreadable input file becomes an IllegalArgumentException. Any other I/O failure, such as
     * being unable to create the temp file, becomes an IllegalStateException with temp left null.
     */
    public ConfigFileParser( File cfgFile )
    {
	try {
	    temp      = File.createTempFile("rest", "tmp");
	    temp.deleteOnExit();
	    br        = new BufferedReader(new InputStreamReader( new FileInputStream( cfgFile ) ));
	    bw        = new BufferedWriter(new OutputStreamWriter( new FileOutputStream( temp ) ));
	} catch ( java.io.FileNotFoundException fe ) {
	    fe.printStackTrace( System.err );
	    throw new IllegalArgumentException( fe );
	} catch ( java.io.IOException ioe ) {
	    temp = null;
	    throw new IllegalStateException( ioe );
	}
	pretok    = '%';
	posttok   = '%';
    }

    public ConfigFileParser( InputStream is, OutputStream os )
    {
    	temp = null;
    	br        = new BufferedReader( new InputStreamReader( is ) );
    	bw        = new BufferedWriter( new OutputStreamWriter( os ) );
    	pretok    = '%';
    	posttok   = '%';
    }

    public File getTempFile()
    {
	return temp;
    }

    /**
     * Expects an input path and an output path. Fills a sample table and copies the input to the
     * output with those substitutions.
     */
    public static void main(String args[] )
    {
	if(args.length == 2)
	{
	    ConfigFileParser c = null;
	    try
	    {
		File f = new File(args[0]);
		File o = new File(args[1]);
		c = new ConfigFileParser( new FileInputStream( f ), new FileOutputStream( o ) );
	    }
	    catch( FileNotFoundException fnf )
	    {
		// Exits with status 1 if either file cannot be opened, so substitute is never reached with
		// a null parser.
		System.exit(1);
	    }
	    Hashtable h = new Hashtable();
	    h.put("another", "not another");
	    h.put("parser", "parser class");
	    h.put("hope", "know");
	    c.substitute( h );
	}
	else
	    System.err.println("File Name Expected");
    }

    public void setTokens( char before, char after )
    {
        pretok  = before;
        posttok = after;
    }

    public int substitute( Hashtable keywords )
    {
        String  line;
        int     subs;

        subs = 0;
        try 
        {
	    while ((line = br.readLine()) != null) 
	    {
		Enumeration e = keywords.keys();
		while( e.hasMoreElements() ) 
		{
		    String key = (String)e.nextElement();
                    line = line.replace( pretok + key + posttok, keywords.get(key).toString() );
		}
		// Each line ends with "\n" whatever line ending the input had. The flush pushes every line
		// to the underlying stream as soon as it is written.
		bw.write( line + "\n" );
		bw.flush();
            }
        } catch ( java.io.IOException ioe ) {
	    // A read or write error is printed and stops the loop; lines already written stay in the
	    // output.
	    ioe.printStackTrace( System.err );
	}
        return subs;
    }
}
