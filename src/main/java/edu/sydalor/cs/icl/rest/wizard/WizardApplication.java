/*
 * Base class for a step-by-step wizard, headless or with a Swing frame. The constructor loads the
 * "ReST_Wizard" resource bundle from the running subclass's package and, unless told not to,
 * builds and shows the frame behind a splash screen. getNext creates each following panel by
 * reflection, or asks the current panel for it. It then runs that panel's setup either at once or
 * on the event thread. Shutdown, save, path and display settings live in fields that the frame and
 * panels read through the getters.
 */
package edu.sydalor.cs.icl.rest.wizard;

import edu.sydalor.cs.icl.rest.common.Splash;
import edu.sydalor.cs.icl.rest.swing.SaveAsDialog;
import edu.sydalor.cs.icl.rest.swing.WindowUtilities;
import edu.sydalor.cs.icl.rest.util.ApplicationInterface;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

public abstract class WizardApplication implements ApplicationInterface {
  public PrintStream err = System.err;
  public InputStream in = System.in;
  public PrintStream out = System.out;
  protected DefaultMutableTreeNode dmtnRoot = null;
  protected ResourceBundle appResource;
  int iPanelNumber = 0;
  private Color backgroundColor = new Color(233, 236, 233);
  private URI backgroundImage = null;
  private Splash splash = null;
  private String lastPath = System.getProperty("user.dir");
  private String packageName = "";
  private String restComponent = "Wizard";
  private String title = "";
  private String version = "1.1b4";
  private WizardFrame jfWizard = null;
  private WizardPanel jpDisplay;
  private WizardPanelTreeCellRenderer dtcr = null;
  /**
   * Constructor signature every reflectively loaded panel must declare, in the order getNext
   * passes its arguments: bundle, previous panel, application. The static caches below are filled
   * by the first instance and reused by later ones.
   */
  private Class[] panelParams =
    {
      resourceBundleClass == null
        ? (resourceBundleClass = lookupClass("java.util.ResourceBundle"))
        : resourceBundleClass,

      wizardPanelClass == null
        ? (wizardPanelClass =
            lookupClass("edu.sydalor.cs.icl.rest.wizard.WizardPanel"))
        : wizardPanelClass,

      wizardApplicationClass == null
        ? (wizardApplicationClass =
            lookupClass("edu.sydalor.cs.icl.rest.wizard.WizardApplication"))
        : wizardApplicationClass,
    };
  private boolean advanced = false;
  private boolean bCurrentType = false;
  private boolean exiting = false;
  private boolean forceAdvanced = false;
  private boolean headless = false;
  private boolean isSecure = false;
  private boolean pkgFixed = false;
  private boolean saved = true;
  static Class resourceBundleClass;
  static Class wizardPanelClass;
  static Class wizardApplicationClass;

  public WizardApplication(
    boolean headless,
    String title,
    String restComponent) {

    this(headless, title, restComponent, true);
  }

  /**
   * The package name comes from the runtime subclass, so a subclass in com.x loads bundle
   * com.x.ReST_Wizard; getBundle throws MissingResourceException if no such bundle exists.
   */
  public WizardApplication(
    boolean headless,
    String title,
    String restComponent,
    boolean createFrame) {

    this.headless = headless;
    this.title = title;
    this.restComponent = restComponent;

    if (!headless)
    {
      splash = new Splash("Initializing");
      splash.setVisible(true);
    }

    //	Get the name of the package containing the application being run
    packageName = getClass().getPackage().getName();

    appResource =
      ResourceBundle.getBundle(
        packageName + ".ReST_Wizard",
        Locale.getDefault());

    //	Initialize the Swing setup...
    WindowUtilities.init();

    if (createFrame)
    {
      createFrame(this);
    }
  }

  /**
   * Leaves every field at its default: no bundle is loaded, no splash or frame is created, and the
   * package name stays empty.
   */
  public WizardApplication() {
  }

  /**
   * Needs the frame, so it only works after createFrame has run.
   */
  public Object getAboutDialog() {

    return (jfWizard.getAboutDialog());
  }

  public void setAdvanced(boolean advanced) {

    this.advanced = advanced;
  }

  /**
   * Forcing wins: with forceAdvanced true this returns true even when advanced was set false.
   */
  public boolean isAdvanced() {

    return (isForceAdvanced() || advanced);
  }

  public void setBCurrentType(boolean bCurrentType) {

    this.bCurrentType = bCurrentType;
  }

  public boolean isBCurrentType() {

    return (bCurrentType);
  }

  public Color getBackgroundColor() {

    return (backgroundColor);
  }

  public void setBackgroundImage(URI backgroundImage) {

    this.backgroundImage = backgroundImage;
  }

  public URI getBackgroundImage() {

    return (backgroundImage);
  }

  public String getDefaultPackage() {

    return (packageName);
  }

  public void setDocumentFixed(boolean fixed) {

    pkgFixed = fixed;
  }

  public boolean isDocumentFixed() {

    return (pkgFixed);
  }

  public abstract void setDocumentLocation(String location);
  public abstract void setDocumentLocation(URI location);

  public void setBackgroundColor(Color backgroundColor) {

    this.backgroundColor = backgroundColor;
  }

  public void setError(PrintStream error) {

    err = error;
  }

  public PrintStream getError() {

    return (err);
  }

  public void setExiting(boolean exiting) {

    this.exiting = exiting;
  }

  public boolean isExiting() {

    return (exiting);
  }

  public void setForceAdvanced(boolean forceAdvanced) {

    this.forceAdvanced = forceAdvanced;
  }

  public boolean isForceAdvanced() {

    return (forceAdvanced);
  }

  public void setHeadless(boolean headless) {

    this.headless = headless;
  }

  public boolean isHeadless() {

    return (headless);
  }

  public void setInput(InputStream input) {

    in = input;
  }

  public InputStream getInput() {

    return (in);
  }

  /**
   * A "file:" prefix is cut off, so "file:/home/u/doc" is stored as "/home/u/doc"; any other value
   * is stored unchanged. The result is echoed to System.out, not to the configurable out stream.
   */
  public void setLastPath(String lastPath) {

    if (lastPath.startsWith("file:"))
    {
      this.lastPath = lastPath.substring(5);
    }

    else
    {
      this.lastPath = lastPath;
    }

    System.out.println(this.lastPath);
  }

  public String getLastPath() {

    return (lastPath);
  }

  /**
   * Returns the new current panel; jpDisplay is replaced before setup, so later calls build on it.
   */
  public WizardPanel getNext(String elTitle, boolean isSingleton) {

    String pkg = getDefaultPackage() + ".";

    //	Build the next panel by reflection unless the current panel supplies it
    if ((jpDisplay == null) || (headless) || isSingleton)
    {
      // With no explicit title, the bundle key is the current panel's name plus "_Next": a panel
      // named "Intro" looks up "Intro_Next". The value is a class name resolved inside the default
      // package.
      String elString = elTitle != null
        ? elTitle
        : jpDisplay.getName() + "_Next";

      try
      {
        // For a singleton the title itself is the class name and the bundle is not consulted.
        elString = isSingleton ? elTitle : appResource.getString(elString);

        ClassLoader loader = getClass().getClassLoader();

        Class tmpObject = loader.loadClass(pkg + elString);
        Constructor tmpConst = tmpObject.getConstructor(panelParams);
        WizardPanel tmp;

        tmp =
          (WizardPanel)
          tmpConst.newInstance(
            new Object[]
          {
            appResource, jpDisplay, this,
          });

        // The first panel gets id 0; each later one gets its predecessor's id plus one, so after
        // panel 3 comes panel 4.
        tmp.setId(jpDisplay != null ? jpDisplay.getId() + 1 : 0);

        jpDisplay = tmp;
      }

      catch (Exception e)
      {
        // On any reflection or bundle failure jpDisplay is left as it was, so the previous panel
        // is set up and returned again.
        out.println(e.getMessage());

        e.printStackTrace(err);
      }
    }

    else
    {
      // In GUI mode, with a current panel and no singleton request, the current panel decides its
      // own successor.
      jpDisplay = jpDisplay.getNext();
    }

    //	Set up this panel, not whichever is current when the event thread runs it
    final WizardPanel next = jpDisplay;
    Runnable setup =
      new Runnable()
      {
        public void run()
        {
          // finishSetup runs first; panelSetup then holds the mutex shared by all panels, so no
          // two panel setups overlap.
          next.finishSetup();

          synchronized (WizardPanel.panelSetupMutex)
          {
            next.panelSetup();
          }
        }
      };

    //	Headless, the caller goes on with the panel at once: set it up first
    if (headless)
    {
      setup.run();
    }

    else
    {
      // Queued on the event thread, so in GUI mode the caller gets the panel back before its setup
      // has run.
      SwingUtilities.invokeLater(setup);
    }

    return (jpDisplay);
  }

  public void setOutput(PrintStream output) {

    out = output;
  }

  public PrintStream getOutput() {

    return (out);
  }

  public void setPanelParams(Class[] panelParams) {

    this.panelParams = panelParams;
  }

  public Class[] getPanelParams() {

    return (panelParams);
  }

  public ResourceBundle getResourceBundle() {

    return (appResource);
  }

  public void setRestComponent(String restComponent) {

    this.restComponent = restComponent;
  }

  public String getRestComponent() {

    return (restComponent);
  }

  /**
   * The frame's saved state is only updated when not headless, since a headless run has no frame
   * to update.
   */
  public void setSaved(boolean saved) {

    this.saved = saved;

    if (!headless)
    {
      jfWizard.setSaved(saved);
    }
  }

  public boolean isSaved() {

    return (saved);
  }

  /**
   * Like getAboutDialog, this reads from the frame and needs it to exist.
   */
  public Dimension getSize() {

    return (jfWizard.getSize());
  }

  public void setSplash(Splash splash) {

    this.splash = splash;
  }

  public Splash getSplash() {

    return (splash);
  }

  public void setTitle(String title) {

    this.title = title;

    // The frame may not exist yet during construction or when headless, so only the stored title
    // changes then.
    if (jfWizard != null)
    {
      jfWizard.setTitle(title);
    }
  }

  public String getTitle() {

    return (title);
  }

  public void setVersion(String version) {

    this.version = version;
  }

  public String getVersion() {

    return (version);
  }

  public WizardFrame getWizardFrame() {

    return (jfWizard);
  }

  public boolean isWizardSecure() {

    return (isSecure);
  }

  /**
   * Default hook returns the name unchanged; subclasses may override it to adjust node names.
   */
  public String checkNodeName(String string) {

    return (string);
  }

  /**
   * Splash item 2 pulses while the frame is built and finished at stage 0. The splash is then
   * hidden before the frame is shown.
   */
  public void createFrame(WizardApplication app) {
    if (splash != null)
    {
      splash.pulseItem(
        2,
        true,
        "Configuring " + restComponent);
    }

    jfWizard = new WizardFrame(app, title);
    jfWizard.finishSetup(0);

    if (splash != null)
    {
      splash.pulseItem(2, false);
      splash.setVisible(false);
    }
    jfWizard.setVisible(true);
  }

  /**
   * Defaults report that nothing was opened and nothing saved; subclasses with documents override
   * them.
   */
  public boolean doOpen() {

    return (false);
  }

  public boolean doOpen(int action) {

    return (false);
  }

  public int doSave() {

    return (doSave(false, false));
  }

  public int doSave(boolean isEnd) {

    return (doSave(false, isEnd));
  }

  public int doSave(boolean saveAs, boolean isEnd) {

    return (SaveAsDialog.NO_SAVE_OPTION);
  }

  public void doShutdown() {

    doShutdown(false);
  }

  /**
   * The exiting flag stops a second shutdown from starting while one is in progress. If the user
   * cancels the save prompt, the frame is shown again and the flag cleared. When isHook is true,
   * System.exit is skipped and the method returns normally.
   */
  public void doShutdown(boolean isHook) {

    if (!isExiting())
    {
      setExiting(true);

      if (!isHeadless())
      {
        if (doSave(true) == SaveAsDialog.CANCEL_OPTION)
        {
          getWizardFrame().setVisible(true);
          setExiting(false);
          return;
        }

        getWizardFrame().setVisible(false);
        getWizardFrame().dispose();
      }

      if (!isHook)
      {
        System.exit(0);
      }

      setExiting(false);
    }
  }

  /**
   * Does nothing unless the mrj.version system property is present. In that case it sets the
   * application name and the menu-bar, resize and antialiasing properties.
   */
  public static void initMain(String name) {

    if (System.getProperty("mrj.version") != null)
    {
      try
      {
        System.setProperty("dock:name", name);
        System.setProperty("com.apple.mrj.application.apple.menu.about.name", name);
        System.setProperty("com.apple.mrj.application.live-resize", "true");
        System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");

        System.setProperty("com.apple..useScreenMenuBar", "true");
        System.setProperty("apple.laf.useScreenMenuBar", "true");

        System.setProperty("apple.awt.antialiasing", "true");
        System.setProperty("apple.awt.textantialiasing", "true");
        System.setProperty("apple.awt.use-file-dialog-packages", "true");
      }

      catch (Exception e)
      {
        // Setting system properties may be disallowed; ignore.
      }
    }
  }

  /**
   * Anything that is not an ActionEvent throws ClassCastException here.
   */
  public void handleEvent(Object e) {
    getWizardFrame().handleEvent((ActionEvent) e);
  }

  /**
   * Turns the checked exception into an error so the field initializer above can call this without
   * a try block.
   */
  static Class lookupClass(String className) {

    try
    {
      return (Class.forName(className));
    }

    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
