package edu.sydalor.cs.icl.rest.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

public class GSAPPackager
{
	/**
	 * Size of the copy buffer, which is shared by every entry written.
	 */
	private static final int BUFFER = 2048;

    //member Files
    private File gspArch = null;
    private File xml     = null;
    private File[] elFiles = null;

    
	/**
	 * Creates a jar file containing the given files and the package xml
	 * and creates a file called checksums containing the checksums
	 *
	 *@param archive  The name of the output jar, generally something.rsp
	 *@param xmlfile  The name of the package xml file
	 *@param files    a list of all the other files that go in the jar
	 *                this may be null
	 *@exception java.lang.Exception  if validation of the xml or writing the package fails
	 */
	public void createPackage( String archive, String xmlfile, String[] files)
		throws Exception
	{
		GSAPDocumentParser gdp = new GSAPDocumentParser();
		try
		{
			// The XML is validated before any output file is opened, so an invalid package leaves
			// no archive behind.
			gdp.validateXML(xmlfile);
		}
		catch (Exception e)
		{
			gdp = null;
			System.gc();
			throw (e);
		}
		FileOutputStream dest = new FileOutputStream(archive);
		// Checksums are gathered in a file named "checksums" in the working directory; it is added
		// to the archive as the last entry and then deleted.
		FileOutputStream cksums = new FileOutputStream("checksums");
		BufferedWriter bwChecksumFile = new BufferedWriter(new OutputStreamWriter(cksums));
		// The CRC32 covers the archive bytes exactly as written to disk, compression included.
		CheckedOutputStream checksum = new CheckedOutputStream(dest, new CRC32());
		JarOutputStream out = new JarOutputStream(new BufferedOutputStream(
			checksum));

		byte data[] = new byte[BUFFER];

		URL remoteFile = null;

		//add package xml
		addToGSP(out, data, bwChecksumFile, xmlfile, "package.xml");

		if(files != null)
		{
			int length = files.length;

			for (int i = 0; i < length; i++)
			{
				// Names starting with "http" or "ftp" are fetched as URLs. Their entry name is the
				// URL's path and query, as returned by getFile.
				if(!files[i].startsWith("http") && !files[i].startsWith("ftp"))
					addToGSP(out, data, bwChecksumFile, files[i], files[i]);
				else
				{
					//add in file stored on web page specified
					remoteFile = null;
					try
					{
						// A malformed URL or one that cannot be opened is skipped without any
						// message.
						remoteFile = new URL(files[i]);
					}
					catch(MalformedURLException e)
					{}
					if(remoteFile != null)
					{
						try {

							addToGSP(out, data, bwChecksumFile, remoteFile.openStream(), remoteFile.getFile());
						}
						catch (IOException e)
						{
							// we'll just skip this file, as we were unable to contact
							// the file on the web
						}
					}
				}
            }
		}
        
		try
		{
			// The checksum file must be flushed and closed before it is read back into the archive
			// below.
			bwChecksumFile.flush();
			bwChecksumFile.close();
			cksums.close();
		}
		catch (Exception e)
		{
			//we'll just ignore this
		}

        //finally add the checksums file to the jar
		addToGSP(out, data, null, "checksums", "checksums");


		// The jar stream is closed first so its trailing data passes through the CRC stream before
		// the value is read.
		out.close();
		checksum.close();
		dest.close();

		//Attempt to delete the temp files
		File f = new File("checksums");
		f.delete();
		// Also removes restpackage.xsd from the working directory; a failed delete is ignored.
		f = new File("restpackage.xsd");
		f.delete();

		System.out.println(archive + "  " + checksum.getChecksum().getValue());
	}

	/**
	 * Command-line interface of class GSAPPackager
	 */
	public static void main(String[] args)
	{
		String gspFile = null;
        String  xmlFile = null;
		String[] files = null;

		int j = 0;
		for(int i = 0;i < args.length;i++)
		{
			//handle -X option
			if(args[i].equals("-X"))
            {
                // Takes the next argument as the value; -X or -f given as the last argument throws
                // ArrayIndexOutOfBoundsException.
                xmlFile = args[++i];
            }
			//handle -f option
			else if(args[i].equals("-f"))
                gspFile = args[++i];
			else if(args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("--help"))
			{
				System.out.println(
					"Usage: java -jar ReSTPackager.jar  -X package.xml -f package.rsp PACKAGE_FILES\n"+
					"   or: java -jar ReSTPackager.jar -X package.xml -f package.rsp\n"+
					"   PACKAGE_FILES should be the src, config or other necessary files\n"+
					"   used in the package xml.\n\n"+
					"\t-f\tName of the package generated (extension .rsp suggested)\n"+
					"\t-h\tprint out this usage message and exit\n" +
					"\t-X\tPackage xml file describing the package\n"
				);
				System.exit(0);
			}
			else
			{
				if(files == null)
					files = new String[args.length - i];
				files[j++] = args[i];
			}
		}
		// Trims unused slots so createPackage never sees null names.
		if(files != null && j < files.length)
		{
			String[] used = new String[j];
			System.arraycopy(files, 0, used, 0, j);
			files = used;
		}

        if(args.length > 0)
	    {
		    try
		    {
                if(xmlFile == null)
                {
                    System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp PACKAGE_FILES\n"+
                            "   or: java -jar ReSTPackager.jar -X package.xml -f package.rsp\n"+
                                        "   No Package xml specified. Use the -h option for more information.\n");
					System.exit(-1);
                }
                if(gspFile == null)
                {
                    System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp PACKAGE_FILES\n"+
                            "   or: java -jar ReSTPackager.jar -X package.xml -f package.rsp\n"+
                                        "   No output file specified. Use the -h option for more information.\n");
					System.exit(-1);
                }
                GSAPPackager elGSP = new GSAPPackager();
                elGSP.createPackage(gspFile, xmlFile, files);
            }
            catch(Exception e)
		    {
			    System.err.println("Sorry, an error occurred: " + e);
			    e.printStackTrace(System.err);
		    }
	    }
    	else
    	{
			System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp PACKAGE_FILES\n"+
                            "   or: java -jar ReSTPackager.jar -X package.xml -f package.rsp\n"+
                                        "   No Package xml specified. Use the -h option for more information.\n");
	    }
	}

	/**
	* Takes a File and transfers it into the jar package with the specified entry name of <B>entryName</B>
	* <B>file</B> can be a directory, so it will recursively add all the files in the directory as well
	* A sha hash is also computed on the file and stored in the given BufferedWriter
	*/
	private void addToGSP(JarOutputStream out, byte[] data, BufferedWriter bwChecksumFile,
						  String file, String entryName) throws Exception
	{
		//build the path, with respect to the directory structure
		File f = new File(file);
        FileInputStream fis = null;

        if(f.isDirectory())
        {
            String[] files = f.list();
            for ( int i=0; i<files.length; i++ )
            {
                // Directories are walked recursively. Each child's entry name is its file path
                // joined with the platform separator; the entryName given for the directory is not
                // used.
                addToGSP(out, data, bwChecksumFile, f.getPath() + System.getProperty("file.separator") + files[i],
                        f.getPath() + System.getProperty("file.separator") + files[i]);
            }
        }
        else
        {
			System.out.println("Adding: " + f.getPath());
            fis = new FileInputStream(f);
            addToGSP(out, data, bwChecksumFile, fis, entryName);
            fis.close();
        }
    }
    /**
     * Adds a file to the package with with the specified entryName
     * @param out package stream to write jar entry to
     * @param data buffer used from data transfer
     * @param bwChecksumFile Stream to out checksum calculations to
     * @param input stream with the data
     * @param entryName package name of the file
     * @throws Exception if fails to write properly
     */
    private void addToGSP(JarOutputStream out, byte[] data, BufferedWriter bwChecksumFile,
						  InputStream input, String entryName) throws Exception
	{
		int count;
		BufferedInputStream origin = new BufferedInputStream(input, BUFFER);

		//initialize the checksum creator
		MessageDigest sha = MessageDigest.getInstance("sha-1");

		JarEntry entry = new JarEntry(entryName);
		out.putNextEntry(entry);


		while((count = origin.read(data, 0, BUFFER)) != -1)
		{
			out.write(data, 0, count);
			sha.update(data, 0, count);
		}

		// Closing the buffered stream also closes the input passed in.
		origin.close();

		//write the checksum to the bwChecksumFile as a hex string
		byte[] digest = sha.digest();
		StringBuffer hexString = new StringBuffer();

		for (int i = 0; i < digest.length; i++)
			hexString.append(Integer.toHexString(0xFF & digest[i]));

		if(bwChecksumFile != null)
			bwChecksumFile.write(entryName + "  " + hexString + "\n");

		origin = null;
		entry = null;
		System.gc();
	}
}
