/*
 * Command-line tool that builds a jar-format package from a package XML file plus extra files,
 * directories or http/ftp URLs. main parses the -X, -f and -h flags and collects the remaining
 * arguments. createPackage then validates the XML with GSAPDocumentParser and streams entries into
 * a JarOutputStream layered over a CRC32-checked file stream. While it is copied, every entry is
 * SHA-1 hashed into a temporary "checksums" file in the working directory, and that file is added
 * last, unhashed. The two addToGSP overloads share one byte buffer: the path version walks
 * directories, and the stream version copies bytes and records the digest.
 */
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

public class GSAPPackager {

  /**
   * Size of the shared copy buffer and the most bytes read per loop pass.
   */
  private static final int BUFFER = 2048;

  private File gspArch=null;
  private File xml=null;
  private File[] elFiles=null;

  public GSAPPackager() {
  }

  public void createPackage(String outarchive,String xml,String args[]) throws Exception {
    // first validate gspXML file; on error throw exception
    GSAPDocumentParser parser=new GSAPDocumentParser();
    try{
      // Validation runs before any output file is opened, so an invalid XML leaves neither an
      // archive nor a checksums file behind.
      parser.validateXML(xml);
    }catch(Exception e){
      parser=null;  // clean up after Parser!
      java.lang.System.gc();
      throw e;
    }

    // Create jarstream from files
    FileOutputStream dest = new FileOutputStream(outarchive);
    // Relative path, so it lands in the working directory; an existing file of that name is
    // overwritten and deleted at the end.
    FileOutputStream checksums=new FileOutputStream("checksums");
    BufferedWriter bw=new BufferedWriter(new OutputStreamWriter(checksums));
    // CRC32 sits beneath the buffering and jar layers, so it sees the finished archive bytes; that
    // is the value printed at the end.
    CheckedOutputStream checksum = new CheckedOutputStream(dest, new CRC32());
    JarOutputStream jarstream = new JarOutputStream(new BufferedOutputStream(checksum));
    byte data[] = new byte[BUFFER];

    // Add gspXML file to base package
    URL href=null;
    addToGSP(jarstream,data,bw,xml,"package.xml");

    // Add files, directories and href files to package
    if(args!=null){
      for(int n=0;n<args.length;n++){
        if(args[n].startsWith("http") || args[n].startsWith("ftp")){
          href=null;
          try {
            href=new URL(args[n]);
          } catch (MalformedURLException e) {}
          if(href!=null){
            try {
              addToGSP(jarstream,data,bw,href.openStream(),href.getFile());
            } catch (IOException e) {
              throw e;
            }
          }else{
            addToGSP(jarstream,data,bw,args[n],args[n]);
          }
        }else{
          addToGSP(jarstream,data,bw,args[n],args[n]);
        }
      }
    }
    // The writer must be flushed and closed before the checksums file is read back into the
    // archive, or buffered lines would be missing.
    try{
      bw.flush();
      bw.close();
      checksums.close();
    }catch(Exception e){}
    // A null writer keeps the checksums file from listing a hash of itself.
    addToGSP(jarstream,data,null,"checksums","checksums");
    // The jar is closed first so its central directory passes through the CRC stream before the
    // value is read.
    jarstream.close();
    checksum.close();
    dest.close();
    // Clean up temporary files.
    new File("checksums").delete();
    new File("restpackage.xsd").delete();
    // Prints the archive name, two spaces and the CRC32 as an unsigned decimal.
    System.out.println(outarchive + "  " + checksum.getChecksum().getValue());
  }

  public static void main(String args[]) {
    String xmlFile=null;
    String gspfFile=null;
    int n=0;
    String[] classfiles=null;

    for(int index=0;index<args.length;index++){
      if(args[index].equals("-X")){
        // -X and -f take the following argument as their value by advancing index.
        xmlFile=args[++index];
      }else
        if(args[index].equals("-f")){
          gspfFile=args[++index];
        }
        else
          if(args[index].equalsIgnoreCase("-h")||
             args[index].equalsIgnoreCase("--help")){
            System.out.println("Usage: java -jar ReSTPackager.jar  " +
                               "-X package.xml -f package.rsp PACKAGE_FILES\n" +
                               "   or: java -jar ReSTPackager.jar " +
                               "-X package.xml -f package.rsp\n" +
                               "   PACKAGE_FILES should be the src, config or other "  +
                               "necessary files\n   used in the package xml.\n" +
                               "\n\t-f" +"\tName of the package generated (extension .rsp suggested)"+
                               "\n\t-h" +"\tprint out this usage message and exit" +
                               "\n\t-X" + "\tPackage xml file describing the package\n");
            System.exit(0);
          }else{
            if(classfiles==null){
              // The first plain argument sizes the array for every remaining argument, an upper
              // bound; e.g. "-X a.xml f1 -f out.rsp f2" gives length 4 and n 2, and it is trimmed
              // below to {f1,f2}.
              classfiles=new String[args.length-index];
            }
            classfiles[n++]=args[index];
          }
    }
    if(classfiles!=null && n<classfiles.length){
      String[] used=new String[n];
      System.arraycopy(classfiles,0,used,0,n);
      classfiles=used;
    }
    // With no arguments only the usage text is printed; errors from createPackage are reported on
    // stderr and main returns normally.
    if(args.length>0)
      try {
        if(xmlFile==null){
          System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml " +
                             "-f package.rsp PACKAGE_FILES\n" +
                             "   or: java -jar ReSTPackager.jar -X package.xml " +
                             "-f package.rsp\n"+
                             "   No Package xml specified. Use the -h option for"
                             + " more information.\n");
          System.exit(-1);
        }
        if(gspfFile==null){
          System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml " +
                             "-f package.rsp PACKAGE_FILES\n" +
                             "   or: java -jar ReSTPackager.jar -X package.xml " +
                             "-f package.rsp\n" +
                             "   No output file specified. Use the -h option for"
                             + " more information.\n");
          System.exit(-1);
        }
        GSAPPackager jarf=new GSAPPackager();
        jarf.createPackage(gspfFile,xmlFile,classfiles);
      } catch (Exception e) {
        System.err.println("Sorry, an error occurred: " + e);
      }
    else{
      System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml " +
                         "-f package.rsp PACKAGE_FILES\n"+
                         "   or: java -jar ReSTPackager.jar -X package.xml " +
                         "-f package.rsp\n" +
                         "   No Package xml specified. Use the -h option for"
                         + " more information.\n");
    }
  }

  /**
   * A directory is walked recursively and gives no entry of its own; each file's entry name is
   * built from the directory path, so szEntryname applies only to a plain file, e.g. "src" holding
   * "a/B.java" yields entry "src/a/B.java".
   */
  private void addToGSP(JarOutputStream js, byte[] b, BufferedWriter bw,
                        String szFilename, String szEntryname) throws Exception {
     File fFile = new File(szFilename);
     FileInputStream fStream = null;
     if (fFile.isDirectory()) {
       String szFiles[] = fFile.list();
       for (int i = 0; i < szFiles.length; i++) {
         System.out.println("Adding: " + szFiles[i]);
         if (new File(fFile.getPath() + "/" + szFiles[i]).isDirectory()) {
           addToGSP(js,b,bw,fFile.getPath() + "/" + szFiles[i],fFile.getPath() + "/" + szFiles[i]);
           continue;
         }
         fStream = new FileInputStream(new File(fFile.getPath() + "/" + szFiles[i]));
         try {
           addToGSP(js,b,bw,fStream,fFile.getPath() + "/" + szFiles[i]);
         } finally {
           fStream.close();
         }
       }
     } else {
       System.out.println("Adding: " + fFile.getPath());
       fStream = new FileInputStream(fFile);
       addToGSP(js,b,bw,fStream,szEntryname);
       fStream.close();
     }
   }

  /**
   * Opens one entry, copies the stream in BUFFER chunks while feeding SHA-1, then closes the
   * stream, which also closes a URL connection's stream passed in by createPackage.
   */
  private void addToGSP(JarOutputStream js, byte[] b, BufferedWriter bw,
                        InputStream is, String entryname) throws Exception {
    BufferedInputStream buffstream = new BufferedInputStream(is, BUFFER);
    MessageDigest md=MessageDigest.getInstance("sha-1");

    int count;
    // Per java.util.zip, a repeated entry name makes putNextEntry throw ZipException, e.g. when
    // package.xml is also passed as a plain argument.
    js.putNextEntry(new JarEntry(entryname));
    while ((count = buffstream.read(b, 0, BUFFER)) != -1) {
      js.write(b, 0, count);
      md.update(b, 0, count);   // sha-1 check sum
    }
    buffstream.close();

    // write out digest to digest file
    byte[] chksum=md.digest();
    StringBuffer checksum=new StringBuffer();
    for(int i=0;i<chksum.length;i++){
      // Each byte is masked to 0..255 and padded through 0x100, so 0x0A gives "10a" then "0a", and
      // the full digest is 40 lowercase hex digits.
      checksum.append(Integer.toHexString(0x100 | (0xFF & chksum[i])).substring(1));
    }

    if(bw!=null){     // bw == null means that we're writing the checksums file.
      // Write out in Unix SHA1SUM format.
      bw.write(entryname+"  "+checksum+"\n");
    }

    // release references and request garbage collection
    buffstream=null;
    md=null;
    java.lang.System.gc();
  }
}
