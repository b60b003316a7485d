/*
 * Installs a package, either through a Swing wizard or headless from the console. The constructor
 * settles one package location, from an argument or an open dialog, and exits if there is none. It
 * then checks the jar's package.xml against its checksums file, records per-entry SHA-1 and
 * signing state, and parses the package. Next it loads the registry and either shows the wizard
 * frame or runs this object on a thread that walks the panels. Every jar lookup builds a URL from
 * the shared packageLocation. A shutdown hook writes the registry back through doShutdown.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.common.Splash;
import edu.sydalor.cs.icl.rest.swing.SaveAsDialog;
import edu.sydalor.cs.icl.rest.util.ApplicationAttributes;
import edu.sydalor.cs.icl.rest.util.ApplicationInterface;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.util.ReSTDocumentParser;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.wizard.OpenDialog;
import edu.sydalor.cs.icl.rest.wizard.WizardApplication;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public class Application extends WizardApplication 
	                     implements PropertyChangeListener, Runnable, 
									ApplicationInterface, Installer {

    /**
     * Maps each jar entry name to its expected hex digest. It is filled by setupPackageChecksums
     * before checksumPgkFile and verifyPackageJar read it.
     */
    protected Hashtable pkgCksums = new Hashtable();
    /**
     * verifyPackageJar adds one element for each entry outside META-INF/. getPkgSS casts this to
     * ArrayList, so setPkgSS must supply one.
     */
    protected Collection pkgSS = new ArrayList(); // Contains PkgEntrySS
    protected PackageInfo pkgInfo;
    protected Registry registry;
    protected ResourceBundle appResource;
	/**
	 * Base for every jar: URL built here, as packageLocation + "!/" + entryName.
	 */
	protected String packageLocation;
    DefaultMutableTreeNode dmtnRoot = null;
    int iPanelNumber = 0;
	private Preferences elPreferences;
	private String nodeName = "edu/sydalor/cs/icl/rest/installer";
	private ArrayList certsInfo = new ArrayList();
	private String helpLocation = null;
	private String script;
	
	//Flags
	private boolean anyEntryUnsigned = false;
	/**
	 * Becomes true once a location is fixed; after that setDocumentLocation refuses any other
	 * package.
	 */
	private boolean pkgFixed = false;
	/**
	 * True when at least one jar entry carries a certificate, as set by verifyPackageJar.
	 */
	private boolean pkgSigned = false;
	
    /**
     * Class objects for the panel parameter types, resolved lazily and cached the first time the
     * constructor runs.
     */
    static Class resourceBundleClass;
    static Class installerPanelClass;
    static Class applicationClass;

	public Application(String title) {
		this(null, null, false, title);
	}
	
	public Application(String packageUri, String script, boolean headless, String title) {
		super(headless, title, "Installer", false);
		elPreferences = Preferences.userRoot().node(nodeName);
		this.script = script;
		Splash sup = null;
		
		// packageUri is taken only while no location is fixed. pkgFixed becomes true even when
		// packageUri is null, and the dialog below then fills the location.
		if (!pkgFixed && packageLocation == null) {
			packageLocation = packageUri;
			pkgFixed = true;
		}
		
		if (!isHeadless()) {
			sup = getSplash();
			// In GUI mode with no package given, the user must pick one; cancelling ends the
			// process with status -1.
			if (packageLocation == null) {
				OpenDialog od = new OpenDialog(sup, this, true);
				od.setTitle("Select a package to install");
				int ret = od.getInput("");
				if (ret == OpenDialog.OK_OPTION) {
					packageLocation = packageUri = od.getFileLocation();
				} else {
					System.exit(-1);
				}
			}
		} else {
			// Headless mode cannot prompt, so a missing package ends the process with status 1.
			if (packageLocation == null) {
				out.println("No package specified for installation");
				System.exit(1);
			}
			out.println("Initializing");
		}
		
		// Ensures a .rest directory exists in the user's home; any failure to create it is
		// ignored.
		File f = new File(System.getProperty("user.home") + System.getProperty("file.separator") + ".rest");
        if (!f.exists()) {
            try {
            	f.mkdir();
            } catch (Exception e) {}
        }

        if (packageLocation != null) {
            // For example, "file:/tmp/app.rsp" splits into ["file:", "tmp", "app.rsp"] and shows
            // "Loading app.rsp". A location without "/" yields one element and prints no message.
            String[] names = packageLocation.split("/");
            if (names.length > 1) {
                if (!isHeadless()) {
                    sup.pulseItem(0, true, "Loading " + names[names.length - 1]);
    	            
                } else {
                    out.println("Loading " + names[names.length - 1]);
    	            
                }
            }
        }
		
		// Checksums, verification and parsing of package.xml all happen here; on failure
		// setupPackage ends the process.
		setupPackage(packageLocation);
		
		if (!isHeadless()) {
            // The header's attribute array is indexed by role, and the INSTALLER slot may be null.
            ApplicationAttributes iaa = pkgInfo.getHeader().getAppAttrs()[PackageHeader.INSTALLER];
			if (iaa != null) {
				super.setBackgroundColor(iaa.getBackgroundColor());
				if (iaa.getBackgroundImage() != null) {
					String tmp = iaa.getBackgroundImage().toString();
					// http and ftp image URLs are used as given. Any other value is treated as a
					// path inside the package and turned into a jar: URL; if that fails, the
					// default background stays.
					if (tmp.startsWith("http") || tmp.startsWith("ftp")) {
						super.setBackgroundImage(iaa.getBackgroundImage());
					} else {
						try {
						  super.setBackgroundImage(new URI(getResourceFromPackage(tmp)));
						} catch (Exception e) {}
					}
				}
			}
            sup.pulseItem(0, false);
			sup.pulseItem(1, true, "Loading registry");
		} else {
			out.println("Loading registry");
		}
		
		setupRegistry();
		
		if (!isHeadless()) {
            sup.pulseItem(1, false);
		}
					
		// Hands the wizard the three parameter types ResourceBundle, InstallerPanel and
		// Application, resolving each cached Class only when it is still null.
		super.setPanelParams(new Class[]{resourceBundleClass == null ? resourceBundleClass = classForName("java.util.ResourceBundle") : resourceBundleClass, installerPanelClass == null ? installerPanelClass = classForName("edu.sydalor.cs.icl.rest.installer.InstallerPanel") : installerPanelClass, applicationClass == null ? applicationClass = classForName("edu.sydalor.cs.icl.rest.installer.Application") : applicationClass});
		
		if (!isHeadless()) {
            sup.pulseItem(2, true, "Configuring Installer");
			super.createFrame(this);
			sup.pulseItem(2, false);
			// Falls back to the header's base name plus " Installer" when no short title is given.
			setTitle(pkgInfo.getHeader().getShortTitle() != null ? pkgInfo.getHeader().getShortTitle() : pkgInfo.getHeader().getBase() + " Installer");
			getWizardFrame().setVisible(true);
		} else {
			// Headless installs run run() on their own thread, so the constructor returns at once.
			Thread t = new Thread(this);
			t.start();
		}
		// The hook runs on any JVM exit, including the System.exit calls here. This way
		// doShutdown(true) gets a chance to write the registry.
		Runtime.getRuntime().addShutdownHook(new Thread() {
        	public void run() {
				Application.this.doShutdown(true);
			}
        });
        sup = null;
		System.gc();
	}
	
	/**
	 * Maps wizard panel names to the ones to show. "License" becomes "Readme/License" when the
	 * header has both info and a license, "Readme" or "License" when it has one, and null when it
	 * has neither. "Actions" becomes null when there are no actions; other names pass through
	 * unchanged.
	 */
	public String checkNodeName(String name) {
		if (name.equalsIgnoreCase("License")) {
            name = null;
            if (pkgInfo.getHeader().hasInfo()) {
            	name = "Readme";
            }
            if (pkgInfo.getHeader().hasLicense()) {
            	if (name != null) {
            		name += "/License";
            	} else {
            		name = "License";
            	}
            }
        } else if (name.equalsIgnoreCase("Actions")) {
        	if (pkgInfo.getHeader().getActions() == null || pkgInfo.getHeader().getActions().length == 0) {
            	name = null;
            }
        }
		return name;
	}
	
	/**
	 * Hashes the named jar entry with SHA-1 and compares the hex text to pkgCksums. An unreadable
	 * entry leaves chksum empty, and a missing expected sum throws inside the second try; both
	 * return false.
	 */
	public boolean checksumPgkFile(String file) {
		String pkgsum = "";
		String chksum = "";
		try {
			// 2KB read buffer
			byte[] data = new byte[2048];
			pkgsum = (String) pkgCksums.get(file);
			JarFile jf = getPackageJar();
			JarEntry je = jf.getJarEntry(file);
			BufferedInputStream is = new BufferedInputStream(jf.getInputStream(je), 2048);
			MessageDigest sha = MessageDigest.getInstance("sha-1");
			int count;
			while ((count = is.read(data, 0, 2048)) != -1) {
				sha.update(data, 0, count);
			}
			byte[] digest = sha.digest();
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < digest.length; i++) {
				// Each byte is written as hex without zero padding, so 0x0a gives "a". Values in
				// the checksums file only match when written the same way.
				hexString.append(Integer.toHexString(0xFF & digest[i]));
			}
			chksum = hexString.toString();
			is.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		boolean b = false;
		try {
			b = ((pkgsum.compareTo(chksum) == 0) && (chksum.compareTo("") != 0));
		} catch (Exception ioe) {}
		return (b);
	}
	
	public boolean doOpen() {
		return doOpen(SaveAsDialog.SAVE_OPTION);
	}
	
	/**
	 * CANCEL_OPTION stops before any dialog opens. The package loads on a worker thread while the
	 * frame shows progress, and progress is cleared on the event thread afterwards. The return
	 * value reports only whether OK was chosen, not whether loading succeeded.
	 */
	public boolean doOpen(int action) {
		if (action == SaveAsDialog.CANCEL_OPTION) return false;
		OpenDialog od = new OpenDialog(getWizardFrame(), this, true);
		od.setExtensions(new String[] {"xml", "rsp", "ReST Packages and Package XML"});
		od.setTitle("Select a package to modify");
		final int ret = od.getInput("");
		if (ret == OpenDialog.OK_OPTION) {
			Thread tmp = new Thread() {
				public void run() {
					if (ret == OpenDialog.OK_OPTION) {
						setupPackage(od.getFileLocation());
						getWizardFrame().refreshDisplay();
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								getWizardFrame().setProgress(false, null);
							}
						});
					}
				}
			};
			tmp.start();
			getWizardFrame().setProgress(true, "Loading package");
		}
		return (ret == OpenDialog.OK_OPTION);
	}
	
	public int doSave() {
		return doSave(false);
	}
	
	public int doSave(boolean isEnd) {
		// Asks for save-as when no script path exists yet and the current state is unsaved.
		return doSave(((script == null) && !isSaved()), isEnd);
	}

	/**
	 * Returns the choice from the save prompt, which defaults to SAVE_OPTION when no prompt is
	 * shown. The prompt appears only in GUI mode at the end on the Final or Initialization panel.
	 * The file chooser appears only for save-as.
	 */
	public int doSave(boolean saveAs, boolean isEnd) {
		int i = SaveAsDialog.SAVE_OPTION;
		boolean doSave = !isSaved() || saveAs;
		SaveAsDialog sDialog = new SaveAsDialog(getWizardFrame(), saveAs, true);
		String newLocation = script;
		if (!isHeadless() 
		   && ((saveAs && doSave)
		      || (isEnd && (getWizardFrame().getWizardPanel().getName().equals("Final") ||
		                getWizardFrame().getWizardPanel().getName().equals("Initialization"))
				&& doSave))) {
			try {
				getWizardFrame().refreshDisplay();
			} catch (Exception e) {}
			if (isEnd && doSave) {
				i = sDialog.getInput();
			}
			String newScript = script == null ? System.getProperty("user.dir") : script;
			if ((i == SaveAsDialog.SAVE_OPTION) && doSave) {
				if (saveAs) {
					JFileChooser elChoose = new JFileChooser(getLastPath());
					elChoose.setDialogType(JFileChooser.SAVE_DIALOG);
					int j = elChoose.showSaveDialog(getWizardFrame());
					if (JFileChooser.APPROVE_OPTION == j) {
						doSave = true;
						script = elChoose.getSelectedFile().getAbsolutePath();
						System.out.println(script);
					} else if (JFileChooser.CANCEL_OPTION == j) {
						// Here i is always SAVE_OPTION, so cancelling the chooser sets doSave to
						// false.
						doSave = (i == SaveAsDialog.CANCEL_OPTION);
					}
				}
			} else if ((i == SaveAsDialog.NO_SAVE_OPTION) || (i == SaveAsDialog.CANCEL_OPTION)) {
				doSave = false;
			}
		}
		// Exporting needs a script path. The current panel writes the file, and the directory part
		// of the path becomes the last path, for example "/home/u/a.xml" gives "/home/u".
		if (doSave && script != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getWizardFrame().setProgress(true, "Saving package as " + script);
				}
			});
			try {
				setSaved(getWizardFrame().getWizardPanel().exportFile(script));
				setLastPath(script.substring(0, script.lastIndexOf(System.getProperty("file.separator"))));
			} catch (Exception e) {
				System.err.println(e.getMessage());
				e.printStackTrace();
			}

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					getWizardFrame().setProgress(false, null);
				}
			});
		}
		return i;
	}
	
	/**
	 * The exiting flag keeps a nested shutdown from writing twice while the registry is saved. The
	 * registry is written only in headless mode or when the wizard stands on the Final or
	 * Initialization panel; the superclass shutdown always follows.
	 */
	public void doShutdown(boolean isHook) {
		if (!isExiting()) {
			setExiting(true);
			if (isHeadless() ||
			  (getWizardFrame().getWizardPanel().getName().equals("Final") ||
			  getWizardFrame().getWizardPanel().getName().equals("Initialization"))) {
				ReSTDocumentParser gdp = new ReSTDocumentParser();
				gdp.writeRegistry(ReSTDocumentParser.DEFAULT_REGISTRY_LOCATION, registry);
			}
			setExiting(false);
		}
		super.doShutdown(isHook);
	}
		
    /**
     * Returns the JarFile of the current package.
     */
    public JarFile getPackageJar() {
        return getPackageJar(false);
    }
	
	// The verify flag is not used.
	public JarFile getPackageJar(boolean verify) {
		try {
			// Opens the archive through a jar: URL that names package.xml. The connection returns
			// the whole JarFile, or null on any error, so callers must handle null.
			URL u = new URL("jar", "", packageLocation + "!/" + "package.xml");
			JarURLConnection uc = (JarURLConnection) u.openConnection();
			return uc.getJarFile();
		} catch (Exception e1) {
			System.out.println(e1);
			return null;
		}
	}
	
	public PackageInfo getPkgInfo() {
		return pkgInfo;
	}

	public ArrayList getPkgSS() {
		return (ArrayList) pkgSS;
	}
	
	public Registry getRegistry() {
		return registry;
	}
	
	public ResourceBundle getResourceBundle() {
		return appResource;
	}
	
	/**
	 * A leading "/" is removed so the name is relative to the jar root, so "/img/bg.png" gives
	 * "jar:<location>!/img/bg.png". openConnection does not connect, so the string comes back even
	 * if the entry is absent; an empty name throws and yields null.
	 */
	public String getResourceFromPackage(String name) {
		String rTmp = null;
		try {
			if (name.charAt(0) == '/') {
				name = name.substring(1);
			}
			if (packageLocation != null && rTmp == null) {
				URL u = new URL("jar", "", packageLocation + "!/" + name);
				JarURLConnection uc = (JarURLConnection) u.openConnection();
				rTmp = uc.getURL().toExternalForm();
			}
		} catch (Exception e1) {
			System.out.println(e1);
		}
		return rTmp;
	}
	
	public String getScript() {
		return script;
	}
	
	public boolean isAnyEntryUnsigned() {
		return anyEntryUnsigned;
	}
	
	public boolean isDocumentFixed() {
		return pkgFixed;
	}
	
	public boolean isPkgSigned() {
		return pkgSigned;
	}
	
	/**
	 * Secure only when some entry is signed and no entry outside META-INF/ is unsigned.
	 */
	public boolean isWizardSecure() {
		return pkgSigned && !anyEntryUnsigned;
	}
	
	public void gotoNext(String fromPanel) {
		getWizardFrame().gotoNext(fromPanel);
	}
	
	public void gotoPrevious() {
		getWizardFrame().gotoPrevious();
	}
	
	public void setupPanelTree(boolean isAdvanced) {
		getWizardFrame().setupPanelTree(isAdvanced);
	}
	
	public static void main(String[] args) {
		boolean headless = false;
		// mrj.version is set on the Mac OS Java runtime; these properties set the dock name and
		// menu bar behaviour there.
		if (System.getProperty("mrj.version") != null) {
			try {
				System.setProperty("dock:name", "ReST Installer");
				System.setProperty("com.apple.mrj.application.apple.menu.about.name", "ReST Installer");
				System.setProperty("com.apple.mrj.application.live-resize", "true");
				System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
				System.setProperty("com.apple..useScreenMenuBar", "true");
				System.setProperty("apple.laf.useScreenMenuBar", "true");
				System.setProperty("apple.awt.antialiasing", "true");
				System.setProperty("apple.awt.textantialiasing", "true");
				System.setProperty("apple.awt.use-file-dialog-packages", "true");
			} catch (Exception e2) {}
		}
		if (args.length > 0) {
			String current = null;
			String script = null;
			String tmp = null;
			// Later options override earlier ones. A bare argument not starting with "-" becomes
			// the package, and "-s" or "-a" as the last argument is ignored.
			for (int i = 0; i < args.length; i++) {
				tmp = args[i];
				if (tmp.equalsIgnoreCase("-n")) {
					headless = true;
				} else if (tmp.equalsIgnoreCase("-h") || tmp.equalsIgnoreCase("--help")) {
					System.out.println("Usage: java -jar ReSTInstaller.jar [OPTIONS] PACKAGE_SRC\n" + 
										"   or: java -jar ReSTInstaller.jar [OPTIONS]\n" +
										"   PACKAGE_SRC should point to the installation package (local, http or ftp)\n\n" +
										"\t-a\tport to try connecting to the ReSTAgent (broken)\n" +
										"\t-h\tprint out this usage message and exit\n" +
										"\t-n\tRun the installer without the gui (headless mode)\n" +
										"\t-s\tlocation of the install script\n" +
										"\t--help\tsee info for -h\n"
										);
					System.exit(0);
				} else if (tmp.equalsIgnoreCase("-s") && args.length > i + 1) {
					script = args[++i];
					System.out.println("Script: " + script);
				} else if (tmp.equalsIgnoreCase("-a") && args.length > i + 1) {
					// the port value is skipped, the option is unsupported
					i++;
				} else if (tmp.equalsIgnoreCase("-p") || (tmp.equalsIgnoreCase("-f") && args.length > i + 1)) {
					current = args[++i];
					System.out.println("Package: " + current);
				} else if (tmp.charAt(0) != '-') {
					current = args[i];
					System.out.println("Package: " + current);
				}
			}
			// Locations not starting with http, file or ftp are treated as local paths and turned
			// into file: URLs. For example, "pkg.rsp" becomes a file: URL under the working
			// directory.
			if (current != null &&
				!current.substring(0, 4).equalsIgnoreCase("http") &&
                !current.substring(0, 4).equalsIgnoreCase("file") &&
                !current.substring(0, 3).equalsIgnoreCase("ftp")) {
                try {
				    current = new File(current).toURL().toExternalForm();
                } catch (Exception e) {}
            }
			Application app = new Application(current, script, headless, "ReST Installer");
		} else {
			Application app = new Application("ReST Installer");
		}
		System.gc();
	}

	public Object getAboutDialog() {
		return getWizardFrame().getAboutDialog();
	}

	public void handleEvent(Object e) {
		getWizardFrame().handleEvent((ActionEvent) e);
	}

	/**
	 * Only "message" events are printed, indented by two spaces; every other property name is
	 * ignored.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		Object o = e.getSource();
		if (name.equals("location") ||
			name.equals("username") ||
			name.equals("port") ||
			name.equals("foreground") ||
			name.equals("background") ||
			name.equals("enabled") ||
			name.equals("badLocation") ||
			name.equals("buildmaster")||
			name.equals("filemaster") ||
			name.equals("status")) {
			// ignored
		} else if (name.equals("message")) {
			out.println("  " + o.toString());
		} else if (name.equals("removed")) {
			// ignored
		}
	}

	/**
	 * Headless run: it advances past License and imports the script, exiting with status 1 on
	 * failure. It then passes Actions and SetupPasswdGroups and blocks on that panel's monitor
	 * until it is notified. Finally it passes Initialization and shuts down.
	 */
	public void run() {
		out.println("Configuring Installer");
		InstallerPanel jpDisplay = (InstallerPanel) getNext("License_Next", false);
		if (!jpDisplay.importFile(script)) {
			out.println("Error importing " + script);
			System.exit(1);
		}
		jpDisplay = (InstallerPanel) getNext("Actions_Next", false);
		out.println("Running Installation");
		jpDisplay = (InstallerPanel) getNext("SetupPasswdGroups_Next", false);
		synchronized(jpDisplay) {
			try {
				jpDisplay.wait();
			} catch (Exception e) {}
		}
		out.println("Updating registry");
		getNext("Initialization_Next", false);
		out.println("Installation Finished");
		doShutdown(true);		
	}

	public void setAnyEntryUnsigned(boolean anyEntryUnsigned) {
		this.anyEntryUnsigned = anyEntryUnsigned;
	}
	
	/**
	 * The first call wins. Later calls show an error naming the current package's last path
	 * segment in GUI mode and are silently ignored when headless.
	 */
	public void setDocumentLocation(String pkgLoc) {
		if (!pkgFixed) {
			pkgFixed = true;
			packageLocation = pkgLoc;
		} else {
            if (!isHeadless()) {
                String [] names = packageLocation.split("/");
                javax.swing.JOptionPane.showMessageDialog(getWizardFrame(), "Only one package can be installed at a time.\n Please try installing " + names[names.length - 1] + " after current install finished.", "Error loading " + names[names.length - 1], JOptionPane.ERROR_MESSAGE);
            }
		}
	}

	public void setDocumentLocation(URI docLocation) {
	
	}

	public void setPkgInfo(PackageInfo pkgInfo) {
		this.pkgInfo = pkgInfo;
	}
	
	public void setPkgSS(ArrayList pkgSS) {
		this.pkgSS = pkgSS;
	}

	public void setPkgSigned(boolean pkgSigned) {
		this.pkgSigned = pkgSigned;
	}
	
	public void setRegistry(Registry registry) {
		this.registry = registry;
	}
	
	public void setScript(String script) {
		setSaved(true);
		this.script = script;
	}

	/**
	 * packageLocation is set first because every later jar lookup builds on it, and checksums must
	 * load before package.xml is checked. The package is parsed only when its checksum matches;
	 * otherwise the process exits with -1, after an error dialog on the event thread in GUI mode.
	 */
	public void setupPackage(String packageUri) {
		if (packageUri != null) {
			ReSTDocumentParser gdp = new ReSTDocumentParser();
			packageLocation = packageUri;
			setupPackageChecksums();
			String uri = null;
			if (checksumPgkFile("package.xml")) {
				verifyPackageJar();
				uri = getResourceFromPackage("package.xml");
				if (uri != null) {
					try {
						URL tmpURL = new URL(uri);
						pkgInfo = gdp.PackageParser(tmpURL.openStream());
					} catch (Exception e) {}
				}
			}
			if ((uri == null) || (pkgInfo == null)) {
				final String error = "Fatal Error: Error loading package.xml \n in " +
                                 packageLocation + "!";
				System.out.println(error);
				if (!isHeadless()) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							JOptionPane.showMessageDialog(getWizardFrame(), error, "Error loading " + packageLocation, JOptionPane.ERROR_MESSAGE);
							System.exit(-1);
						}
					});
				} else {
					System.exit(-1);
				}
			}
			appResource = ResourceBundle.getBundle(getDefaultPackage() + ".ReST_Wizard", Locale.getDefault());
		}
	}
	
	/**
	 * Each line is split on two spaces: the first field becomes the key and the second the value.
	 * A line with no such separator throws, which ends reading and keeps the pairs already stored.
	 */
	public void setupPackageChecksums() {
  		try {
  			JarFile jf = getPackageJar();
  			InputStreamReader isr = new InputStreamReader(jf.getInputStream(jf.getEntry("checksums")));
  			BufferedReader input = new BufferedReader(isr);
  			String line = null;
  			while ((line = input.readLine()) != null) {
  				String[] strings = line.split("  ");
  				pkgCksums.put(strings[0], strings[1]);
  			}
  		} catch (Exception e) {
  			System.out.println(e);
  		}
	}
	
	/**
	 * Replaces the registry with one parsed from the parser's default source.
	 */
	public void setupRegistry() {
		ReSTDocumentParser gdp = new ReSTDocumentParser();
        registry = gdp.RegistryParser();
		gdp = null;
		System.gc();
	}
	
	/**
	 * Resets both flags, then hashes every entry, checks it against pkgCksums and records whether
	 * it is signed. Only entries outside META-INF/ count toward anyEntryUnsigned, pkgSS and the
	 * collected certificates. Any exception sets anyEntryUnsigned, so isWizardSecure turns false.
	 */
	private void verifyPackageJar() {
		pkgSigned = false;
		anyEntryUnsigned = false;
	
    	try {
			JarFile jf = getPackageJar();
			Collection entriesVec = new ArrayList();
			// 2KB read buffer
			byte[] data = new byte[2048];
			String pkgsum = "";
			String chksum = "";
			Enumeration entries = jf.entries();
			while (entries.hasMoreElements()) {
				JarEntry je = (JarEntry) entries.nextElement();
				entriesVec.add(je);
				BufferedInputStream is = new BufferedInputStream(jf.getInputStream(je), 2048);
				MessageDigest sha = MessageDigest.getInstance("sha-1");
				int count;
				// The entry must be read to its end before getCertificates below can report its
				// signers.
				while ((count = is.read(data, 0, 2048)) != -1) {
					sha.update(data, 0, count);
				}
				byte[] digest = sha.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < digest.length; i++) {
					hexString.append(Integer.toHexString(0xFF & digest[i]));
				}
				chksum = hexString.toString();
				String name = je.getName();
				pkgsum = (String) pkgCksums.get(name);
				if (pkgsum == null ) pkgsum = "";
				Certificate[] certs = je.getCertificates();
				boolean isSigned = ((certs != null) && (certs.length > 0));
				pkgSigned |= isSigned;
				// An unsigned entry under META-INF/ does not count here, since signature files
				// themselves carry no certificates.
				anyEntryUnsigned |= (!isSigned) && (!name.startsWith("META-INF/"));
				boolean b = false;
				try {
					b = ((pkgsum.compareTo(chksum) == 0) && (chksum.length() != 0));
				} catch (Exception ioe) {}
		
				if (!name.startsWith("META-INF/")) {
					pkgSS.add(new PkgEntrySS(name, isSigned, b));
				
					for (int i = 0; certs != null && i < certs.length; i++) {
						if (!certsInfo.contains(certs[i])) {
							certsInfo.add(certs[i]);
						}
					}
				}
				is.close();
			}
			
			if (!pkgSigned || anyEntryUnsigned) {
        	}
		} catch (Exception e) {
			anyEntryUnsigned = true;
	
		}
	}
	
	public Preferences getPreferences() {
		return elPreferences;
	}
	
	/**
	 * Turns a missing class into an unchecked NoClassDefFoundError, so callers need no checked
	 * exception handling.
	 */
	static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
