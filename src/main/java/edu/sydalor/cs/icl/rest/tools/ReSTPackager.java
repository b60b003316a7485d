/*
 * Builds, opens and verifies package archives: jar files that hold a package.xml description, the
 * files it lists and a checksums entry. It runs either through a wizard window or as a headless
 * batch job. Loading goes setupPackage → setupPackageChecksums → checksumPgkFile →
 * verifyPackageJar → parse of package.xml into pkgInfo, with the open jar cached in currentPackage
 * and each entry's SHA-1 hex string held in pkgCksums. Saving goes through doSave into
 * createPackage, which writes package.xml, the listed files and finally the checksums entry into a
 * new jar; when the target is the open package it writes a temporary file first and then swaps it
 * in. Once set, xmlPath makes resource lookups resolve beside a loose package.xml instead of
 * inside the jar.
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.common.Splash;
import edu.sydalor.cs.icl.rest.swing.SaveAsDialog;
import edu.sydalor.cs.icl.rest.util.ApplicationInterface;
import edu.sydalor.cs.icl.rest.util.PackageConfigFile;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.PackageSrc;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.wizard.OpenDialog;
import edu.sydalor.cs.icl.rest.wizard.WizardApplication;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 *  This class contains the main window for the ReSTPackager.  
 */
public class ReSTPackager 
     extends WizardApplication   /* Frame container*/
     implements PropertyChangeListener, Runnable, ApplicationInterface {

    /**
     * Chunk size for every read loop that copies or digests data here; the shared byte arrays
     * passed to addToGSP are allocated with this length, and reads ask for at most BUFFER bytes so
     * they fit.
     */
    private static final int BUFFER = 2048;  
  /**
   * Package location
   */
  protected URI packageLocation = null;

  /**
   * Checksums of the package entries, keyed by entry name
   */
  protected Hashtable pkgCksums = new Hashtable();

  /**
   * Collection of PkgEntrySS to check signing information
   */
  protected Collection pkgSS = new ArrayList();

  /**
   * An <code>PackageInfo</code> instance is an internal
   * representation of the existing package.
   */
  protected PackageInfo pkgInfo;

  /**
   * An <code>Registry</code> instance is an internal
   * representation of the registry entries.  
   */
  protected Registry registry;
  

  /**
   * Prefix used to reference xml files when loaded as a lone xml document
   */
  protected String xmlPath = null;
  
  /**
   * The currently opened package jar
   */
  private JarFile currentPackage = null;

  /**
   * Collection of the certificates in the package
   */
  private Collection certsInfo = new ArrayList();

  /**
   * Set when a package has an unsigned entry
   * (excluding files under META-INF).
   */
  private boolean anyEntryUnsigned = false;

  /**
   * True if document path is fixed
   */
  private boolean pkgFixed = false;

  /**
   * True if package signed
   */
  private boolean pkgSigned = false;

  
  /**
   * Creates the packager window with the given title.
   */
  public ReSTPackager(String title) {
      // Delegates with a null package URI and nogui false, so the window is built around whatever
      // setupPackage produces for a null location, which is the default PackageInfo.
      this(null, false, title);
  }

  /**
   * Creates the packager for the given package, with or without a GUI.
   */
  public ReSTPackager(URI packageUri, boolean nogui, String title) {
      // The superclass constructor runs before this class's field initializers, so at the checks
      // below packageLocation is null and pkgFixed is false whatever the superclass did.
      super(nogui, title, "Packager", false);

      Splash sup = null;
      if (!isHeadless()) {
          // In GUI mode the given URI becomes the fixed package location; with the fields just
          // initialized this test holds on every construction, and the fixed flag then makes later
          // setDocumentLocation calls refuse a second package.
          if (!pkgFixed && packageLocation == null) {
              packageLocation = packageUri;
              pkgFixed = true;
          }
          sup = getSplash();

          if (packageLocation == null) {
              OpenDialog od = new OpenDialog(sup, this, true);
              od.setTitle("Select a package to configure");
          }
      } else { // if it is running in batch mode then print out information
          // In batch mode packageUri is only reported on, not stored, so packageLocation stays
          // null and setupPackage below runs with null, giving the default PackageInfo.
          if (packageUri == null) {
              out.println("No package specified for installation");
          }
          out.println("Initializing");
      }
      
      // Makes sure the per-user .rest directory exists under the home directory; File.mkdir
      // signals failure by returning false, so a directory that cannot be created is simply left
      // absent.
      File f = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ".rest");

      if (!f.exists()) {
          try {
              f.mkdir();
          } catch (Exception e) {
              // ignore
          }
      }

      // Progress text shows the file part of the location; if the URI cannot be turned into a URL
      // the message names an empty string.
      if (packageLocation != null) {
          String names = "";

          try {
              names = packageLocation.toURL().getFile();
          } catch (Exception e) {
              // ignore
          }
          if (!isHeadless()) {
              sup.pulseItem(0, true, "Loading " + names);
          } else {
              out.println("Loading " + names);
          }
      }
      // The package is loaded before the registry; a bad package in batch mode ends the process
      // inside setupPackage, so the registry is not loaded in that case.
      setupPackage(packageLocation);

      if (!isHeadless()) {
          sup.pulseItem(0, false);
          sup.pulseItem(1, true, "Loading registry");
      } else {
          out.println("Loading registry");
      }
      setupRegistry();
      System.gc();

      if (!isHeadless()) {
          sup.pulseItem(1, false);

          // Background image for the frame
          try {
              // The background image comes from a fixed remote URI; any failure, such as no
              // network, only prints the message and the frame is built without it.
              super.setBackgroundImage(new URI("http://www.packager.example/ReST/at_work.png"));
          } catch (Exception e) {
              // the background image is optional
              System.out.println(e.getMessage());
          }

          super.setPanelParams(new Class[] { ResourceBundle.class, WizardPanel.class, ReSTPackager.class });

          // createFrame receives this instance after the panel parameter types are set; the Open
          // menu item is then enabled so doOpen can be reached from the frame.
          super.createFrame(this);
          getWizardFrame().setOpenMIEnabled(true);
      } else { // if run in batch mode, run the main thread
          // Batch mode has no frame, so a thread running run() is started, which calls
          // doShutdown(true) right after setup.
          Thread t = new Thread(this);
          t.start();
      }
      // The splash reference is dropped so the splash can be collected.
      sup = null;
      System.gc();

  }
  

  /**
   * Creates the packager without any setup.
   */
  public ReSTPackager() {
      super();
  }
  
  /**
   * @return <code>true</code> if the package location is fixed,
   *         <code>false</code> otherwise.
   */
  public boolean isDocumentFixed() {
      return pkgFixed;
  }


  /**
   * Return the handle to the Jar of the package
   * 
   * @param packageURI
   *            the package to open
   * @returns reference to the jar
   */
  public JarFile getPackageJar(URI packageURI) {
      // Same as the two-argument form with verify false.
      return getPackageJar(false, packageURI);
  }
  
  public JarFile getPackageJar(boolean verify, URI packageURI) {
      URL u;
      // The cached JarFile is reused unless none is open or a known packageLocation differs from
      // the request; with packageLocation null, any cached jar is returned whatever URI is asked
      // for.
      if (currentPackage == null || (packageLocation != null && !packageURI.equals(packageLocation))) {
          try {
              // The jar URL has the form jar:<packageURI>!/package.xml; the connection is used
              // only to reach the enclosing archive through getJarFile.
              u = new URL("jar", "", packageURI + "!/package.xml");
              JarURLConnection uc1 = (JarURLConnection) u.openConnection();
              // Turns off the default use of caches for URL connections made after this, so later
              // jar: URLs are opened fresh rather than served from the cache.
              uc1.setDefaultUseCaches(false);
              currentPackage = uc1.getJarFile();
          } catch (Exception e1) {
              // On failure the cache is cleared and null is returned, so callers that call
              // getJarEntry or entries on the result end up in their own exception handlers.
              currentPackage = null;			      
              System.out.println(e1);      
              e1.printStackTrace();
          }
      }
      return currentPackage;
  }

  /**
   * Return the package information
   * 
   * @returns reference to the package information
   */
  public PackageInfo getPkgInfo() {
      return pkgInfo;
  }

  /**
   * Return the registry information
   * 
   * @returns reference to the registry information
   */
  public Registry getRegistry() {
      return registry;
  }

  /**
   * Get a particular resource from the package jar
   * 
   * @param name
   *            reference to the resource
   * @returns URL of the resource for the document.
   */
  public String getResourceFromPackage(String name) {
      // Resolves against the current packageLocation, or against xmlPath when that is set.
      return getResourceFromPackage(name, packageLocation);
  }
  
  
  /**
   * Get a particular resource from the package jar
   * 
   * @param name
   *            reference to the resource
   * @param packageURI
   *            URI of the package to open
   * @returns URL of the resource for the document.
   */
  public String getResourceFromPackage(String name, URI packageURI) {
      String rTmp = null;

      try {

          URL u;

          // An empty name throws here; the exception is caught below and the result is null.
          if (name.charAt(0) == '/') { // strip the leading slash
              name = name.substring(1);
          }
          // When a loose package.xml was loaded, xmlPath wins over any jar: for xmlPath
          // file:/w/pkg and name /src/a.c the result is file:/w/pkg/src/a.c.
          if (xmlPath != null) {
              rTmp = xmlPath + "/" + name;
          }

          if (packageURI != null && rTmp == null) {
              // Otherwise a jar URL into the package is built, e.g. jar:file:/w/p.rsp!/src/a.c.
              // Creating the connection object does not read the entry, and its external form is
              // returned so addToGSP can later open it as a URL.
              u = new URL("jar", "", packageURI + "!/" + name);

              JarURLConnection uc1 = (JarURLConnection) u.openConnection();
              rTmp = uc1.getURL().toExternalForm();
          }

      } catch (Exception e1) {
          System.out.println(e1.getMessage());
      }

      // Null when both xmlPath and packageURI are null, or when any step fails.
      return rTmp;
  }
  
  /**
   * Check the checksum of the file in a jar
   * 
   * @param file
   *            file to verify
   * @param packageURI
   *            URI of the package to open
   * @return true if the checksum matches
   */

  public boolean checksumPgkFile(String file, URI packageURI) {
      byte[] data;
      String pkgsum = "";
      String chksum = "";

      try {
          data = new byte[BUFFER];
          // The expected hex string comes from the checksums entry loaded by
          // setupPackageChecksums; it is null when the file is not listed.
          pkgsum = (String) pkgCksums.get(file);

          JarFile jf = getPackageJar(packageURI);

          JarEntry je = jf.getJarEntry(file);
          InputStream is = jf.getInputStream(je);
          BufferedInputStream bis = new BufferedInputStream(is, BUFFER);
          MessageDigest sha = MessageDigest.getInstance("sha-1");
          int count;

          // The digest covers the entry's full uncompressed content, read in BUFFER-sized chunks.
          while ((count = bis.read(data, 0, BUFFER)) != -1) {
              sha.update(data, 0, count);
          }
          byte[] digest = sha.digest();
          StringBuffer hexString = new StringBuffer();

          // Each byte becomes hex without zero padding, e.g. bytes 0x0A and 0xFF give "aff";
          // addToGSP writes the stored sums with the same loop, so equal content gives equal
          // strings.
          for (int i = 0; i < digest.length; i++) {
              hexString.append(Integer.toHexString(0xFF & digest[i]));
          }
          chksum = hexString.toString();
          bis.close();
          is.close();
      } catch (Exception e1) {
          System.out.println(e1);
          e1.printStackTrace();
      }

      boolean b = false;

      try {
          // A missing stored sum (null) throws and is caught, leaving false; an empty computed
          // sum, which means the read failed before digesting, is also rejected.
          b = ((pkgsum.compareTo(chksum) == 0) && (chksum.compareTo("") != 0));
      } catch (Exception ioe) {
          // ignore
      }

      return b;
  }
  
  /**
   * Create the package jar
   * 
   * @param archive
   *            name of the package being created
   * @param xmlfile
   *            xml description of the package
   * @param files
   *            files to be included in the package that are not yet included
   * @return URI to the new package
   */
  public URI createPackage(URI archive, String xmlfile, String[] files) throws Exception {
    // Builds from a package.xml file plus explicit files; the PackageInfo argument is null, so
    // package.xml is taken from xmlfile.
    return createPackage(archive, xmlfile, null, files);
  }


  /**
   * Create the package jar
   * 
   * @param archive
   *            name of the package being created
   * @param packageInfo
   *            package description
   * @return URI to the new package
   */
  public URI createPackage(URI archive, PackageInfo packageInfo) throws Exception {
    // Builds from the in-memory description; with xmlfile and files null, package.xml is
    // serialized from the pkgInfo field and the listed files are fetched through their include
    // paths or from the current package.
    return createPackage(archive, null, packageInfo, null);
  }

  /**
   * doOpen for opening a package for fixing.
   */
  public boolean doOpen(int action) {
      int ret;
      Thread tmp;
      OpenDialog od;
      // A CANCEL_OPTION action stops here without showing the dialog.
      if (action == SaveAsDialog.CANCEL_OPTION) {
          return false;
      }
      od = new OpenDialog(getWizardFrame(), this, true);
      od.setExtensions(new String[] {
              "xml", "rsp", "ReST Packages and Package XML"
      });
      od.setTitle("Select a package to modify");
      ret = od.getInput("");

      if (ret == OpenDialog.OK_OPTION) {
          // Loading is handed to a ReSTPackagerClosure thread, given the dialog and its result,
          // while the frame shows a busy indicator; this method returns before the package is
          // loaded.
          tmp = new ReSTPackagerClosure(this, ret, od);
          tmp.start();
          getWizardFrame().setProgress(true, "Loading package");
      }
      return ret == OpenDialog.OK_OPTION;
  }
  
  /**
   * Display a doSave dialog and do the save.
   */
  public int doSave() {
      return doSave(false);
  }

  public int doSave(boolean isEnd) {
      int i = 0;
      try {
          // Save As is forced when there are unsaved changes and the location is null, is not a
          // file URL, or points at a file ending in xml; e.g. an unsaved file:/w/package.xml gives
          // saveAs true. Any exception, such as a URI that cannot become a URL, yields 0.
          i = doSave((packageLocation == null || (!packageLocation.toURL().getProtocol().startsWith("file") || packageLocation.toURL().getPath().endsWith("xml"))) && !isSaved(), isEnd);
      } catch (Exception e) {
      }
      return i;
  }
  
  /**
   * Returns the last option value seen, which may be a SaveAsDialog constant or an index from the
   * replace prompt.
   */
  public int doSave(boolean saveAs, boolean isEnd) {
      int i = SaveAsDialog.SAVE_OPTION;
      // Nothing is written when the work is already saved, unless Save As was asked for.
      boolean doSave = !isSaved() || saveAs;
      SaveAsDialog sDialog = new SaveAsDialog(getWizardFrame(), saveAs, true);
      URI newLocation = packageLocation;

      if (!isHeadless()) {
          try{
              getWizardFrame().refreshDisplay();
          } catch (Exception e1) {
          }

          // The save prompt appears only when isEnd is set; otherwise i stays SAVE_OPTION and
          // saving goes ahead.
          if (isEnd && doSave) {
              i = sDialog.getInput();
          }
          if (i == SaveAsDialog.SAVE_OPTION && doSave) {
              if (saveAs) {
                  boolean fin = false;
                  JFileChooser elChoose = new JFileChooser(getLastPath());
                  elChoose.setDialogType(JFileChooser.SAVE_DIALOG);
                  // The chooser reappears until the user picks a file that does not exist, answers
                  // Yes to replacing one, or cancels.
                  do {
                      int j = elChoose.showSaveDialog(getWizardFrame());

                      if (JFileChooser.APPROVE_OPTION == j) {
                          doSave = true;
                          try {
                              if (elChoose.getSelectedFile().exists()) {
                                  Object[] options = {"Yes", "No", "Cancel"};
                                  i = JOptionPane.showOptionDialog(getWizardFrame(), "File " + elChoose.getSelectedFile().getName() + " exists.\nWould you like to replace it?",
                                              "Replace " + elChoose.getSelectedFile().getName() + "?", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[2]);
                                  // Replace prompt indices are 0 Yes, 1 No and 2 Cancel; No and
                                  // Cancel both turn saving off, and No reopens the chooser
                                  // because fin needs 0 or 2.
                                  if (i == 2 || i == 1) {
                                      doSave = false;
                                  } else {
                                      try {
                                          // The existing file is deleted before writing;
                                          // File.delete signals failure by returning false, so the
                                          // catch handles only thrown errors, and there i is set
                                          // to a value other than 0 or 2, which shows the chooser
                                          // again.
                                          elChoose.getSelectedFile().delete();
                                          newLocation = elChoose.getSelectedFile().toURI();
                                          doSave = true;
                                      } catch (Exception exp) {
                                          JOptionPane.showMessageDialog(getWizardFrame(),
                                                  "File " + elChoose.getSelectedFile().getName() + " exists and cannot be deleted.", "Cannot delete" + elChoose.getSelectedFile().getName() + "!",
                                                  JOptionPane.ERROR_MESSAGE);
                                          i = -2394234;
                                      }
                                  }
                                  fin = (i == 2 || i == 0);
                              } else {
                                  newLocation = elChoose.getSelectedFile().toURI();
                                  fin = true;
                                  doSave = true;
                              }
                          } catch (Exception he) {
                          }
                      } else if (JFileChooser.CANCEL_OPTION == j) {
                          fin = true;
                          // Cancelling the chooser ends the loop; saving continues only if i
                          // equals CANCEL_OPTION at this point.
                          doSave = (i == SaveAsDialog.CANCEL_OPTION);
                      }
                  } while (fin == false);
              }
          } else if (i == SaveAsDialog.NO_SAVE_OPTION || i == SaveAsDialog.CANCEL_OPTION) {
              doSave = false;
          }

      }
      // Headless runs skip every dialog and save straight to packageLocation when doSave holds.
      if (doSave && newLocation != null) {
          getWizardFrame().setProgress(true, "Saving package as " + newLocation);
          try {
              // packageLocation and the saved flag change only after createPackage succeeds, so a
              // failed Save As leaves both as they were.
              createPackage(newLocation, pkgInfo);
              setSaved(true);
              packageLocation = newLocation;
              // The remembered chooser directory is the path up to the last slash, e.g. /w/out for
              // /w/out/p.rsp.
              setLastPath(packageLocation.getPath().substring(0, packageLocation.getPath().lastIndexOf("/")));

          } catch (Exception e) {
              JOptionPane.showMessageDialog(getWizardFrame(), e.getMessage(), "Error saving " + newLocation, JOptionPane.ERROR_MESSAGE);
              System.err.println(e.getMessage());
              e.printStackTrace();
          }
          getWizardFrame().setProgress(false, null);
      }
      return i;
  }
  
  /**
   * equals method comment.
   */
  public boolean equals(Object obj) {
      boolean retValue;
      retValue = super.equals(obj);
      return retValue;
  }
  /**
   * handleEvent method comment.
   */
  public void handleEvent(Object e) {
      // Events are forwarded to the wizard frame.
      getWizardFrame().handleEvent(e);
  }
  /**
   * Command line entry point.  With -n the package given by -f is built
   * from the package xml given by -X and the remaining files; without
   * arguments the packager window is opened.
   * 
   * @param args
   *            command line arguments
   */
  public static void main(String[] args) {
      boolean nogui = false;
      int j = 0;
      String xmlFile = null;
      
      URI gspFile = null;
      String[] files = null;  
      ReSTPackager rp = null;
      
      // With any arguments, options are parsed. -n is matched ignoring case, while -X and -f are
      // case-sensitive and each takes the next argument.
      if (args.length > 0) {
          URI current = null;
          
          try {
            // This empty URI is later passed to the batch-mode constructor.
            current = new URI("");
          } catch (Exception e) {
          }
          System.gc();

          for (int i = 0; i < args.length; i++) {
              if (args[i].equalsIgnoreCase("-n")) {
                  nogui = true;
              } else if (args[i].equals("-X")) {
                  xmlFile = args[++i];
              } else if (args[i].equals("-f")) {
                  try {
                    gspFile = new File(args[++i]).toURI();
                  } catch (Exception e) {
                  }
              } else if (args[i].equalsIgnoreCase("-h") || args[i].equalsIgnoreCase("--help")) {
                  System.out.println("Usage: java -jar ReSTPackager.jar  -X package.xml -f package.rsp " + "PACKAGE_FILES\n" + "   or: java -jar ReSTPackager.jar -X package" + ".xml -f package.rsp\n" + "   " + "PACKAGE_FILES should be the src, config or " + "other necessary files\n" + "   used in the package xml." + "\n\n\t-f\tName of the package generated (extension .rsp suggested)\n\t-h\tprint out this usage message and exit\n\t-X\tPackage xml file describing the package\n");
                  System.exit(0);
              } else {
                  // The first unrecognised argument sizes the files array to hold all remaining
                  // arguments; e.g. for -n -X p.xml -f out.rsp a.c b.c it is created at index 5
                  // with length 2.
                  if (files == null) {
                      files = new String[args.length - i];
                  }
                  files[j++] = args[i];
              }
          }
          // If options came after the files, the array is trimmed to the j names actually stored;
          // e.g. a.c -n -X p.xml -f o.rsp gives length 6, trimmed to 1.
          if (files != null && j < files.length) {
              String[] used = new String[j];
              System.arraycopy(files, 0, used, 0, j);
              files = used;
          }
          // Building runs only with -n; without it the arguments are parsed and nothing else
          // happens.
          if (args.length > 0 && nogui) {
              try {

                  if (xmlFile == null && nogui) {
                      System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp " + "PACKAGE_FILES\n" + "   or: java -jar ReSTPackager.jar -X package" + ".xml -f package.rsp\n" + "   " + "No Package xml specified. Use the -h option " + "for more information.\n");
                      System.exit(-1);
                  }
                  if (gspFile == null && nogui) {
                      System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp " + "PACKAGE_FILES\n" + "   or: java -jar ReSTPackager.jar -X package" + ".xml -f package.rsp\n" + "   " + "No output file specified. Use the -h option " + "for more information.\n");
                      System.exit(-1);
                  }
                  // The no-argument constructor skips all loading, so createPackage runs with
                  // packageLocation null and writes straight to the target file.
                  rp = new ReSTPackager();
                  rp.createPackage(gspFile, xmlFile, files);
              } catch (Exception e) {
                  System.err.println("Sorry, an error occurred: " + e);
                  e.printStackTrace(System.err);
              }
              // A headless packager is then constructed, which starts the thread that calls
              // doShutdown(true); this happens even if building failed.
              rp = new ReSTPackager(current, nogui, "Packager");
          }
      } else if (!nogui) {
          // When the mrj.version property is present, platform-specific properties for the menu
          // bar, dock name, resizing and antialiasing are set before the first window is created.
          if (System.getProperty("mrj.version") != null) {
              try {
                  System.setProperty("dock:name", "ReST Packager");
                  System.setProperty("com.apple.mrj.application.apple.menu.about.name", "ReST Packager");
                  System.setProperty("com.apple.mrj.application.live-resize", "true");
                  System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");

                  System.setProperty("com.apple..useScreenMenuBar", "true");
                  System.setProperty("apple.laf.useScreenMenuBar", "true");
                  System.setProperty("apple.awt.antialiasing", "true");
                  System.setProperty("apple.awt.textantialiasing", "true");
                  System.setProperty("apple.awt.use-file-dialog-packages", "true");
              } catch (Exception e) {
              }
          }
          // Opens the GUI with no package preset.
          rp = new ReSTPackager("Packager");
      } else {
          System.out.println("Usage: java -jar ReSTPackager.jar -X package.xml -f package.rsp " + "PACKAGE_FILES\n" + "   or: java -jar ReSTPackager.jar -X package" + ".xml -f package.rsp\n" + "   " + "No Package xml specified. Use the -h option " + "for more information.\n");
      }
  }

  /**
   * The first call fixes the location. Any later call leaves it unchanged: in GUI mode it shows an
   * error naming the package already loaded, and headless calls are ignored.
   */
  public void setDocumentLocation(URI pkgLoc) {
      if (!pkgFixed) {
          pkgFixed = true;
          packageLocation = pkgLoc;
      } else {
          if (!isHeadless()) {
          String names = "";

          try {
              names = packageLocation.toURL().getFile();
          } catch (Exception e) {
              // ignore
          }
          JOptionPane.showMessageDialog(getWizardFrame(), "Only one package can be installed at a time.\n" + " Please try installing " + names + " after current install finished.", "Error loading " + names, JOptionPane.ERROR_MESSAGE);
          }
      }
  }

  public void setDocumentLocation(String docLocation) {
  }

  /**
   * @param pkgInfo
   *            The pkgInfo to set.
   */
  public void setPkgInfo(PackageInfo pkgInfo) {
      this.pkgInfo = pkgInfo;
  }

  public boolean doOpen() {
      return doOpen(SaveAsDialog.SAVE_OPTION);
  }

  /**
   * Only the message property has an effect, printing the event source's text indented by two
   * spaces; every other listed name is accepted and ignored.
   */
  public void propertyChange(PropertyChangeEvent e) {
      String name = e.getPropertyName();
      Object o = e.getSource();

      if (name.equals("location") || name.equals("username") || name.equals("port")) {
      } else if (name.equals("foreground") || name.equals("background")) {
      } else if (name.equals("enabled")) {
      } else if (name.equals("badLocation")) {
      } else if (name.equals("buildmaster") || name.equals("filemaster")) {
      } else if (name.equals("status")) {
      } else if (name.equals("message")) {
          out.println("  " + o.toString());
      } else if (name.equals("removed")) {
      }
  }

  /**
   * Thread body started by the batch-mode constructor.
   */
  public void run() {
      doShutdown(true);
  }
  
  /**
   * Setup up the package data for the current instance.
   *
   */
  public synchronized void setupPackage(URI packageUri) {
      
      ReSTDocumentParser gdp;
      String uri = null;
      
      // A null URI skips loading entirely and goes straight to the default description below.
      if (packageUri != null) {
          gdp = new ReSTDocumentParser();

          try {
              // Any path not ending in xml is treated as a package jar. Checksums are loaded first
              // because checksumPgkFile and verifyPackageJar compare against them, and package.xml
              // is parsed only if its own checksum matches; otherwise uri stays null and the load
              // fails.
              if (!packageUri.getPath().endsWith("xml")) {
                  xmlPath = null;
                  setupPackageChecksums(packageUri);
                  if (checksumPgkFile("package.xml", packageUri)) {
                      verifyPackageJar(packageUri);
                      uri = getResourceFromPackage("package.xml", packageUri);
                  }
              } else {
                  // For a loose package.xml, xmlPath becomes the scheme plus the directory of the
                  // raw path, e.g. file:/w/pkg/package.xml gives file:/w/pkg, so resources resolve
                  // beside it.
                  xmlPath = packageUri.getScheme() + ":" + packageUri.getRawPath().substring(0, packageUri.getRawPath().lastIndexOf("/"));
                  uri = packageUri.toString();
              }
          } catch (Exception e) {
            System.out.println(e.getMessage());
            e.printStackTrace();
          }

          if (uri != null) {
              try {
                  URL tmpURL = new URL(uri);

                  // A parse failure is caught, and pkgInfo keeps its previous value.
                  pkgInfo = gdp.PackageParser(tmpURL.openStream());
              } catch (Exception e) {
                  e.printStackTrace();
                  System.out.println(e.getMessage());
              }
          }
          // Success needs both a resolved uri and a parsed description; only then is
          // packageLocation updated.
          if (uri != null && pkgInfo != null) {
              packageLocation = packageUri;
          } else {
              // bad package file: warn, and exit when headless
              final String error = "Fatal Error: Error loading package.xml \n in " + packageUri + "!\n uri = " + uri + "\n pkgInfo = " + pkgInfo;

              System.out.println(error);
              if (!isHeadless()) {
                  // The error dialog is posted to the event thread; headless runs exit with -1
                  // instead.
                  SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                          JOptionPane.showMessageDialog(ReSTPackager.this.getWizardFrame(), error, "Error loading package", JOptionPane.ERROR_MESSAGE);
                      }
                  });
              } else {
                  System.exit(-1);
              }
          }
          gdp = null;
          System.gc();
      }

      // Covers a null URI and a failed GUI load: a default description titled ReST Packager, with
      // short name restpackager, is created, replacing any earlier pkgInfo when packageUri is
      // null.
      if (pkgInfo == null || packageUri == null) {
          // Create default package info when none was loaded
          pkgInfo = new PackageInfo();
          pkgInfo.getHeader().setTitle("ReST Packager", PackageHeader.TITLE_KEY);
          pkgInfo.getHeader().setTitle("restpackager", "short");
      }
      // The window title is the short title, or the base name followed by " Packager" when the
      // short title is empty.
      setTitle(!pkgInfo.getHeader().getShortTitle().equals("") ? pkgInfo.getHeader().getShortTitle() : pkgInfo.getHeader().getBase() + " Packager");
  }

  /**
   * @param packageURI
   *            The URI for the current package
   */
  public void setupPackageChecksums(URI packageURI) {
      InputStream is;
      InputStreamReader isr;

      try {
          // Reads the checksums entry that createPackage writes last. Each line is an entry name,
          // two spaces, then the hex digest, so the line for src/a.c stores its digest under the
          // key src/a.c.
          JarFile jf = getPackageJar(packageURI);

          is = jf.getInputStream(jf.getEntry("checksums"));
          isr = new InputStreamReader(is);
          BufferedReader input = new BufferedReader(isr);
          String line = null;

          while ((line = input.readLine()) != null) {
              // Splitting on exactly two spaces matches addToGSP's writer. A line without that
              // separator throws and stops reading, keeping only the lines before it. Existing map
              // entries are not cleared here, so sums from an earlier package remain unless a
              // later line has the same name.
              String[] strings = line.split("  ");

              pkgCksums.put(strings[0], strings[1]);
          }
          input.close();
          isr.close();
          is.close();
      } catch (Exception e) {
          System.out.println(e);
      }
  }
  
  public void setupRegistry() {
      ReSTDocumentParser gdp;
      gdp = new ReSTDocumentParser();
      // The registry is parsed without any input argument from this class.
      registry = gdp.RegistryParser();
      gdp = null;
      System.gc();
  }
  
  /**
   * Add the file to the output package
   * @param out
   *            output to the package
   * @param data
   *            buffer for the data being written
   * @param bwChecksumFile
   *            writer to take checksum of files as they are entered into jar
   * @param file
   *            file/directory to be added
   * @param entryName
   *            name of the entry in the jar
   */
  private void addToGSP(JarOutputStream out, byte[] data, BufferedWriter bwChecksumFile, String file, String entryName) throws Exception {
      // Takes a path or URL string. Directories are walked recursively, and each child is added
      // under its own file path as the entry name; e.g. a directory src holding a.c yields entry
      // src/a.c with the platform separator, whatever entryName was given.
      File f = new File(file);
      DataInputStream fis = null;

      if (f.isDirectory()) {
          String[] files = f.list();

          for (int i = 0; i < files.length; i++) {
              addToGSP(out, data, bwChecksumFile, f.getPath() + System.getProperty("file.separator") + files[i], f.getPath() + System.getProperty("file.separator") + files[i]);
          }
      } else {
          System.out.println("Adding: " + f.getPath());
          InputStream is = null;
          // The string is first tried as a URL, which covers the jar: and file: strings from
          // getResourceFromPackage and include paths; only a MalformedURLException falls back to
          // opening it as a local file.
          try {
              is = new URL(file).openStream();
          } catch (MalformedURLException mue){
              is = new FileInputStream(f);
          }
          // The stream overload reads the stream to its end and closes it through its buffered
          // wrapper.
          addToGSP(out,data,bwChecksumFile,is, entryName);
          is.close();
      }
      if (fis != null)
          fis.close();
      f = null;
  }
  
  /**
   * Writes one jar entry from the stream while digesting the same bytes with SHA-1, so the
   * recorded sum matches exactly what went into the archive. The hex line is appended unless the
   * writer is null, which is how the checksums entry avoids listing itself.
   */
  private void addToGSP(JarOutputStream out, byte[] data, BufferedWriter bwChecksumFile, InputStream f, String entryName) throws Exception {
      BufferedInputStream origin = new BufferedInputStream(f, BUFFER);
      MessageDigest sha = MessageDigest.getInstance("sha-1");
      JarEntry entry = new JarEntry(entryName);

      // putNextEntry closes any open previous entry, so entries are written one after another
      // without explicit closeEntry calls.
      out.putNextEntry(entry);
      int count;
      while ((count = origin.read(data, 0, BUFFER)) != -1) {
          out.write(data, 0, count);
          sha.update(data, 0, count);
      }
      // Closing the buffered wrapper also closes the caller's stream.
      origin.close();
      byte[] digest = sha.digest();
      StringBuffer hexString = new StringBuffer();

      for (int i = 0; i < digest.length; i++) {
          hexString.append(Integer.toHexString(0xFF & digest[i]));
      }
      if (bwChecksumFile != null)
          bwChecksumFile.write(entryName + "  " + hexString + "\n");

      origin = null;
      entry = null;
      System.gc();
  }
  
  /**
   * Create the package
   * @param archive
   *            name of the package being created
   * @param xmlfile
   *            xml description of the package
   * @param pi
   *            set of objects in the package xml
   * @param files
   *            files to be packaged
   * @return destination of the created package
   */
  private URI createPackage(URI archive, String xmlfile, PackageInfo pi, String[] files) throws Exception {
      File currentFile = null;
      // Checksum lines are collected in a temporary file while entries are written, then added
      // last as the checksums entry.
      File f = File.createTempFile("checksums", "");
      OutputStream dest = null;
      FileOutputStream cksums = new FileOutputStream(f);
      OutputStreamWriter osw = new OutputStreamWriter(cksums);
      BufferedWriter bwChecksumFile = new BufferedWriter(osw);
      String xmlDirPath = "";
      
      // xmlfile is null when building from a PackageInfo; the exception from new File(null) is
      // caught, and xmlDirPath stays empty.
      try {
          File tmp = new File(xmlfile);
          String tpath = tmp.getAbsolutePath();
          xmlDirPath = tpath.substring(0, tpath.length() - xmlfile.length());
      } catch (Exception e1) {
      }
      // For local targets, output to the currently open package goes to a temporary file with the
      // same extension, because the package's own entries may be read through jar: URLs while the
      // new archive is written; any other local target is written directly.
      if (archive.getScheme().equals("file")) {
          if (packageLocation != null && (packageLocation == null || packageLocation.equals(archive))) {
              String name = archive.getPath().substring(archive.getPath().lastIndexOf('/'));
              String postName = name.substring(name.lastIndexOf('.'));

              currentFile = File.createTempFile(name.substring(0, name.lastIndexOf('.')), postName);
          } else {
              currentFile = new File(archive);
          }
          dest = new FileOutputStream(currentFile);
      } else {
          // Non-file targets are written through the URL connection's output stream.
          dest = archive.toURL().openConnection().getOutputStream();
      }

      // A CRC32 over all archive bytes is kept and printed with the archive name once writing
      // ends.
      CheckedOutputStream checksum = new CheckedOutputStream(dest, new CRC32());
      BufferedOutputStream bos = new BufferedOutputStream(checksum);
      JarOutputStream out = new JarOutputStream(bos);
      byte[] data = new byte[BUFFER];
      ReSTDocumentParser gdp = new ReSTDocumentParser();

      // With an xml file, the file is validated first and a validation error aborts the build
      // after printing; the file is then stored as package.xml.
      if (xmlfile != null) {
          try {
              gdp.validateXML(xmlfile);
          } catch (Exception e) {
            gdp = null;
            System.gc();
            e.printStackTrace();
            System.out.println(e.getMessage());
              throw e;
          }
          addToGSP(out, data, bwChecksumFile, xmlfile, "package.xml");
      } else if (pi != null) {
          // Without an xml file, the pkgInfo field is serialized to a temporary file, headed with
          // the component name and version, and stored as package.xml.
          File tmpF = File.createTempFile("tmpFile", "xml");
          FileOutputStream fos = new FileOutputStream(tmpF);

          gdp.writePackage(fos,pkgInfo,getRestComponent() + " version " + getVersion());
          fos.close();
      
          FileInputStream fis = new FileInputStream(tmpF);
          addToGSP(out, data, bwChecksumFile, fis, "package.xml");
          fis.close();
          fis = null;
          tmpF.delete();
      }

      URL remoteFile = null;
      String entryName = null;

      // Resolve the include paths from the package xml
      if (files == null && xmlfile != null) {
          try {
              // The xml location may be a local file or a URL; xmlPath is set to its directory,
              // which also changes how getResourceFromPackage resolves names afterwards.
              URL tmpURL = new File(xmlfile).exists() ? new File(xmlfile).toURI().toURL() : new URL(xmlfile);

              xmlPath = tmpURL.toString().substring(0, tmpURL.toString().lastIndexOf('/'));
              pi = gdp.PackageParser(tmpURL.openStream());
          } catch (Exception e1) {
              // Ignore
          }
          // Each config file and source gets an include path beside the xml, e.g. xmlPath
          // file:/w/pkgs and config file conf/a.cfg give file:/w/pkgs/conf/a.cfg. If parsing
          // failed, pi is null here and the resulting exception ends the build.
          ArrayList furl = pi.getHeader().getConfigfiles();
          Iterator i = furl.iterator();

          while (i.hasNext()) {
              PackageConfigFile pcf = (PackageConfigFile) i.next();
              String tmp = null;

              pcf.setIncludepath(xmlPath + "/" + pcf.getPackagefile().getPath());
          }
          furl = pi.getHeader().getPackagesrc();
          Iterator i1 = furl.iterator();

          while (i1.hasNext()) {
              PackageSrc ps = (PackageSrc) i1.next();
              String tmp = null;

              ps.setIncludepath(xmlPath + "/" + ps.getUri().getPath());
          }
      }
      // Explicit files take precedence over the description's lists.
      if (files != null) {
          for (int i = 0; i < files.length; i++) {
              remoteFile = null;
              // Arguments starting with http or ftp are fetched as URLs and stored under the URL's
              // file part, e.g. a URL whose path is /dir/x.c becomes entry /dir/x.c; other strings
              // go through the path overload, which also handles directories.
              if (files[i].startsWith("http") || files[i].startsWith("ftp")) {
                  entryName = files[i];
                  try {
                      remoteFile = new URL(files[i]);
                      entryName = remoteFile.getFile();
                  } catch (MalformedURLException me) {
                  }
              }
              if (remoteFile != null) {
                  try {
                      addToGSP(out, data, bwChecksumFile, remoteFile.openStream(), remoteFile.getFile());
                  } catch (IOException ie) {
                      throw ie;
                  }
              } else {
                  addToGSP(out, data, bwChecksumFile, files[i], files[i]);
              }
          }
      } else if (pi != null) {
          // Files listed in the description are read from their include path if set, otherwise
          // from the current package through a jar: URL, and stored under their package-relative
          // name.
          ArrayList furl = pi.getHeader().getConfigfiles();
          Iterator i = furl.iterator();

          while (i.hasNext()) {
              PackageConfigFile pcf = (PackageConfigFile) i.next();
              String tmp = null;
              if (pcf.getIncludepath() != null) {
                  tmp = pcf.getIncludepath().toString();
              } else {
                  tmp = getResourceFromPackage(pcf.getPackagefile().toString());
              }
              addToGSP(out, data, bwChecksumFile, tmp, pcf.getPackagefile().toString());
          }
          furl = pi.getHeader().getPackagesrc();
          Iterator i1 = furl.iterator();

          while (i1.hasNext()) {
              PackageSrc ps = (PackageSrc) i1.next();
              String tmp = null;
              if (ps.getIncludepath() != null) {
                  tmp = ps.getIncludepath().toString();
              } else {
                  tmp = getResourceFromPackage(ps.getUri().toString());
              }
              addToGSP(out, data, bwChecksumFile, tmp, ps.getUri().toString());
          }
      }
      try {
          // The checksum writer is flushed and closed before its temporary file is added;
          // otherwise buffered lines would be missing from the checksums entry.
          bwChecksumFile.flush();
          bwChecksumFile.close();
          osw.close();
          cksums.close();
          // Add the checksums file itself to the package
          addToGSP(out, data, null, f.getAbsolutePath(), "checksums");
          System.out.println(archive + "  " + checksum.getChecksum().getValue());
          // Closing the jar stream finishes the archive; the outer streams are closed after it.
          out.close();
          bos.close();
          checksum.close();
          dest.close();
          bwChecksumFile = null;
          osw = null;
          cksums = null;
          out = null;
          bos = null;
          checksum = null;
          dest = null;
      } catch (Exception e1) {
          System.out.println(e1.getMessage());
          e1.printStackTrace();
          throw e1;
      }

      f.delete();
      System.gc();

      if (archive.getScheme().equals("file")) {
          if (packageLocation != null && (packageLocation != null && packageLocation.equals(archive))) {
              // When overwriting the open package, the cached JarFile is closed and dropped before
              // the original is deleted, since an open handle can stop the delete on some
              // platforms.
              if (currentPackage != null) {
                  currentPackage.close();
              }
              currentPackage = null;
              System.gc();
              f = new File(archive);
              if (!f.delete()) {
                  System.out.println("Could not delete " + f.getCanonicalPath());
              }
              System.gc();
              System.gc();
              // If renaming the temporary file over the original fails, its bytes are copied in 4
              // KiB blocks instead and the package jar is reopened into the cache.
              if (!currentFile.renameTo(f)) {
                  if (f.exists()) {
                      f.delete();
                  }
                  System.out.println("Could not rename file " + currentFile.getCanonicalPath() + " to " + f.getCanonicalPath() + "!\nTrying to rename manually.");

                  // We have to read the file over
                  InputStream in = new FileInputStream(currentFile);
                  OutputStream out2 = new FileOutputStream(f);
                  // Transfer bytes from in to out
                  byte[] buffer = new byte[4 * 1024];
                  int n;

                  while ((n = in.read(buffer)) != -1) {
                      out2.write(buffer, 0, n);
                  }
                  out2.close();
                  in.close();
                  getPackageJar(archive);
              }
          }
      }
      return currentFile.toURI();
  }

  /**
   * Verify the package by performing checksums on all entries
   */
  private void verifyPackageJar(URI packageURI) {

      // The flags are reset for each verification: pkgSigned becomes true if any entry has
      // certificates, and anyEntryUnsigned if any entry outside META-INF has none.
      pkgSigned = false;
      anyEntryUnsigned = false;
      try {
          JarFile jf = getPackageJar(packageURI);

          Collection entriesVec = new ArrayList();
          byte[] data = new byte[BUFFER];
          String pkgsum = "";
          String chksum = "";
          String name;
          BufferedInputStream bis;
          Enumeration entries = jf.entries();

          // Each entry is read to its end before getCertificates is called, because a JarFile
          // reports an entry's certificates only after its data has been fully read; the same pass
          // computes the SHA-1 hex used for the checksum comparison.
          while (entries.hasMoreElements()) {
              JarEntry je = (JarEntry) entries.nextElement();
              entriesVec.add(je);
              InputStream is = jf.getInputStream(je);
              bis = new BufferedInputStream(is, BUFFER);
              MessageDigest sha = MessageDigest.getInstance("sha-1");
              int count;

              while ((count = bis.read(data, 0, BUFFER)) != -1) {
                  sha.update(data, 0, count);
              }
              byte[] digest = sha.digest();
              StringBuffer hexString = new StringBuffer();

              for (int i = 0; i < digest.length; i++) {
                  hexString.append(Integer.toHexString(0xFF & digest[i]));
              }
              chksum = hexString.toString();
              name = je.getName();
              // Entries missing from the checksums list compare against an empty string and so
              // fail; this includes the checksums entry itself, which is stored without a line of
              // its own.
              pkgsum = (String) pkgCksums.get(name);
              if (pkgsum == null) {
                  pkgsum = "";
              }
              Certificate[] certs = je.getCertificates();
              boolean isSigned = (certs != null && certs.length > 0);

              pkgSigned |= isSigned;
              anyEntryUnsigned |= (!isSigned && !name.startsWith("META-INF/"));

              boolean b = false;

              try {
                  b = ((pkgsum.compareTo(chksum) == 0) && (chksum.length() != 0));
                  // META-INF entries are left out of the records. For every other entry a
                  // PkgEntrySS with the name, the signed flag and the checksum result is added to
                  // pkgSS, and each certificate not already in certsInfo is added once.
                  if (!name.startsWith("META-INF/")) {
                      pkgSS.add(new PkgEntrySS(name, isSigned, b));
                      for (int i = 0; certs != null && i < certs.length; i++) {
                          if (!certsInfo.contains(certs[i])) {
                              certsInfo.add(certs[i]);
                          }
                      }
                  }
              } catch (Exception ioe) {
                  // ignore
              }
              bis.close();
              is.close();
          }
          if (!pkgSigned || anyEntryUnsigned) {
          }
      } catch (Exception e1) {
        // Any failure, including a null jar, marks the package as having unsigned entries.
        anyEntryUnsigned = true;
        System.out.println(e1.getMessage());
        e1.printStackTrace();
      }
  }
  
}
