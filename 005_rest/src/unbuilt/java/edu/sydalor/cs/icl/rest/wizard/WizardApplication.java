/*
 * Base for wizard-style applications. It holds the I/O streams, the resource bundle and the state
 * flags, and it builds wizard panels one after another by reflection. The constructor shows a
 * splash unless headless, loads a "ReST_Wizard" bundle from the concrete subclass's package, and
 * may then build the frame. getNext either asks the current panel for its successor or loads the
 * panel class named in the bundle. doShutdown links the save prompt, disposing of the frame and
 * exiting, with the exiting flag blocking re-entry.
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

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Abstract class that should be implemented by any new applications
 * 
 */
public abstract class WizardApplication implements ApplicationInterface {
    
    /** Stream to send error messages to screen */
    public PrintStream err = System.err;
    
    /** Stream to read input from */
    public InputStream in = System.in;
    
    /** Stream to send output messages to screen */
    public PrintStream out = System.out;
    
    /** Tree root node */
    protected DefaultMutableTreeNode dmtnRoot = null;
    
    /** Panel resources */
    protected ResourceBundle appResource;
    
    int iPanelNumber = 0;
    
    /**
     * Default colour returned by getBackgroundColor until setBackgroundColor replaces it.
     */
    private Color backgroundColor = new Color(233, 236, 233);
    private URI backgroundImage = null;
    private Splash splash = null;
    /**
     * Starts at the user's home directory; setLastPath strips a leading "file:" before storing.
     */
    private String lastPath = System.getProperty("user.home");
    /**
     * Filled in by the full constructor from the runtime class, so a subclass in another package
     * finds its bundle and panel classes in its own package.
     */
    private String packageName = "";
    private String restComponent = "Wizard";
    private String title = "";
    private String version = "1.1b1";
    private WizardFrame jfWizard = null;
    private WizardPanel jpDisplay;
    private WizardPanelTreeCellRenderer dtcr = null;
    /**
     * Constructor signature that every panel class loaded by getNext must declare, in this order:
     * ResourceBundle, WizardPanel, WizardApplication. It matches the argument array built there.
     * The Class objects are cached in static fields on first use, and a missing class surfaces as
     * NoClassDefFoundError while the instance is created.
     */
    private Class[] panelParams = new Class[] {resourceBundleClass == null ? (resourceBundleClass = classForName("java.util.ResourceBundle")) : resourceBundleClass,
                                               wizardPanelClass == null ? (wizardPanelClass = classForName("edu.sydalor.cs.icl.rest.wizard.WizardPanel")) : wizardPanelClass,
                                               wizardApplicationClass == null ? (wizardApplicationClass = classForName("edu.sydalor.cs.icl.rest.wizard.WizardApplication")) : wizardApplicationClass};
    private boolean advanced = false;        
    private boolean bCurrentType = false;
    /**
     * Set for the duration of doShutdown so that a second call made meanwhile does nothing.
     */
    private boolean exiting = false;
    private boolean forceAdvanced = false;
    private boolean headless = false;
    private boolean isSecure = false;
    private boolean pkgFixed = false;
    /**
     * Starts true; setSaved also pushes the value to the frame in GUI mode.
     */
    private boolean saved = true;
    
    /**
     * Shared by all instances and filled lazily by the panelParams initializer.
     */
    private static Class resourceBundleClass;
    private static Class wizardPanelClass;
    private static Class wizardApplicationClass;
    
    /**
     * Leaves packageName empty and appResource null, which getNext relies on, and creates no
     * splash or frame.
     */
    public WizardApplication() { };
    
    /**
     * Constructor
     * 
     * @param headless
     * @param title
     * @param restComponent
     */
    public WizardApplication(final boolean headless, final String title, final String restComponent) {
        // Same as the full constructor with createFrame true.
        this(headless, title, restComponent, true);
    }        
    
    /**
     * Constructor
     * 
     * @param headless
     * @param title
     * @param restComponent
     * @param createFrame
     */
    public WizardApplication(final boolean headless, final String title, final String restComponent, final boolean createFrame) {
        this.headless = headless;
        this.title = title;
        this.restComponent = restComponent;

        // createFrame uses splash, so it needs this branch to have run or setSplash to have been
        // called first.
        if (!headless) {
            splash = new Splash("Initializing");
            splash.setVisible(true);
        }
        // Uses the concrete class's package, e.g. package "a.b" gives bundle "a.b.ReST_Wizard";
        // getBundle throws MissingResourceException if none exists.
        packageName = getClass().getPackage().getName();
        appResource = ResourceBundle.getBundle(packageName + ".ReST_Wizard", Locale.getDefault());
        
        WindowUtilities.init();
        
        // With createFrame false, no window exists until createFrame is called separately.
        if (createFrame && !headless) createFrame(this);
    }
    
    /**
     * Initializes and creates the application window
     * 
     */
    @SuppressWarnings("boxing")
    public void createFrame(final WizardApplication app) {
        // The splash stays up while the frame is built, then is hidden and stopped before the
        // frame is shown.
        splash.pulseItem(2, true, "Configuring " + restComponent);
        
        // The frame is bound to the app argument, which need not be this.
        jfWizard = new WizardFrame(app, title);
        jfWizard.finishSetup(0);
        
        splash.pulseItem(2, false);
        splash.setVisible(false);
        splash.stop();
        
        jfWizard.setVisible(true);
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public boolean doOpen() { return false; };
    
    /**
     * 
     * {@inheritDoc}
     */
    public boolean doOpen(final int action) { return false; };
    
    /**
     * 
     * {@inheritDoc}
     */
    public int doSave() {
        // Both shorter overloads end in the three-argument doSave, which here reports
        // NO_SAVE_OPTION unless overridden.
        return doSave(false, false);
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public int doSave(final boolean isEnd) {
        return doSave(false, isEnd);
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public int doSave(final boolean saveAs, final boolean isEnd) {
        return SaveAsDialog.NO_SAVE_OPTION;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void doShutdown() {
        doShutdown(false);
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void doShutdown(final boolean isHook) {
        // A call made while a shutdown is already running returns at once.
        if (!isExiting()) {
            setExiting(true);
            if (!isHeadless()) {
                // A cancelled save aborts shutdown: the frame is shown again and the flag is
                // cleared so a later attempt can proceed.
                if (doSave(true) == SaveAsDialog.CANCEL_OPTION) {
                    getWizardFrame().setVisible(true);                    
                    setExiting(false);
                    return;
                } else {
                    getWizardFrame().setVisible(false);
                    getWizardFrame().dispose();
                }
            }
            
            // Skipped when running inside a shutdown hook, because calling System.exit while the
            // JVM is already shutting down blocks indefinitely.
            if (!isHook) System.exit(0);
            
            // Reached in the hook case, leaving the flag clear again.
            setExiting(false);
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public String checkNodeName(final String string) {
        // Returns the name unchanged; subclasses can override this to adjust node names.
        return string;
    }
    
    /**
     * Needs the frame, which is null when headless or before createFrame.
     */
    public Object getAboutDialog() {
        return jfWizard.getAboutDialog();
    }
    
    public Color getBackgroundColor() {
        return backgroundColor;
    }
    
    public URI getBackgroundImage() {
        return backgroundImage;
    }

    public String getDefaultPackage() {
        return packageName;
    }
    
    public PrintStream getError() {
        return err;
    }
    
    public InputStream getInput() {
        return in;
    }
    
    public String getLastPath() {
        return lastPath;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void getNext(final String elTitle, final boolean isSingle) {
        final String pkg = getDefaultPackage()+".";
        // In GUI mode, with a current panel and no single-panel request, the panel itself supplies
        // its successor.
        if ((jpDisplay != null) && !headless && !isSingle) { 
            WizardPanel tmp = null;
            jpDisplay = jpDisplay.getNext();
        } else {
            // Without a title, the bundle key is derived from the current panel, e.g. a panel
            // named "Intro" gives key "Intro_Next".
            String elString = elTitle != null ? elTitle : jpDisplay.getName() + "_Next"; 
            try {
                // In single mode elTitle is taken directly as the class name; otherwise the bundle
                // maps the key to a simple class name.
                elString = isSingle ? elTitle : appResource.getString(elString);
                final ClassLoader loader = getClass().getClassLoader();
                // E.g. package "a.b" and value "PanelTwo" loads "a.b.PanelTwo".
                final Class tmpObject = loader.loadClass(pkg + elString);
                final Constructor tmpConst = tmpObject.getConstructor(panelParams);
                // The previous panel is passed as the second argument and is null for the first
                // panel.
                final WizardPanel tmp = (WizardPanel) tmpConst.newInstance(new Object[] { appResource, jpDisplay, this });
                // Ids count up from the previous panel; the first panel gets 0.
                tmp.setId(jpDisplay != null ? jpDisplay.getId()+1 : 0);
                jpDisplay = tmp;
            } catch (final Exception e) {
                out.println(e.getMessage());
                e.printStackTrace(err);
            }
        }
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public PrintStream getOutput() {
        return out;
    }
    
    public Class[] getPanelParams() {
        return panelParams;
    }
    
    public ResourceBundle getResourceBundle() {
        return appResource;
    }
    
    public String getRestComponent() {
        return restComponent;
    }
    
    public Dimension getSize() {
        return jfWizard.getSize();
    }
    
    public Splash getSplash() {
        return splash;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public String getTitle() {
        return title;
    }
    
    public String getVersion() {
        return version;
    }
    
    public WizardFrame getWizardFrame() {
        return jfWizard;
    }    
    
    /**
     * The MRJ specific code that has to be run at the start of main
     * so as to attach the mac menus.
     * 
     * @param name The application name
     */
    public static void initMain(final String name) {
        // The properties are set only on a runtime that defines mrj.version. AWT reads them when
        // it starts, which is why this runs at the start of main.
        if (System.getProperty("mrj.version") != null) {
            try {
                System.setProperty("dock:name", name);
                System.setProperty("com.apple.mrj.application.apple.menu.about.name", name);
                System.setProperty("com.apple.mrj.application.live-resize", "true");
                System.setProperty("com.apple.mrj.application.growbox.intrudes", "false");
                System.setProperty("com.apple..useScreenMenuBar", "true");
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("apple.awt.antialiasing", "true");
                System.setProperty("apple.awt.textantialiasing", "true");
                System.setProperty("apple.awt.use-file-dialog-packages", "true");
            } catch (final Exception e) {
                // nothing to do here
            }
        }
    }
    
    /**
     * 
     * @param e
     * 
     * @see edu.sydalor.cs.icl.rest.util.ApplicationInterface#handleEvent(java.lang.Object)
     */
    public void handleEvent(final Object e) {
        // Anything other than an ActionEvent throws ClassCastException here.
        getWizardFrame().handleEvent((ActionEvent)e);        
    }
    
    public boolean isAdvanced() {
        // forceAdvanced overrides the advanced setting when true.
        return isForceAdvanced() || advanced;
    }
    
    public boolean isBCurrentType() {
        return bCurrentType;
    }
    
    public boolean isDocumentFixed() {
        return pkgFixed;
    }    
    
    public boolean isExiting() {
        return exiting;
    }    
    
    public boolean isForceAdvanced() {
        return forceAdvanced;
    }
    
    public boolean isHeadless() {
        return headless;
    }    
    
    public boolean isSaved() {
        return saved;
    }
    
    public boolean isWizardSecure() {
        return isSecure;
    }
    
    public void setAdvanced(final boolean advanced) {
        this.advanced = advanced;
    }
    
    public void setBCurrentType(final boolean bCurrentType) {
        this.bCurrentType = bCurrentType;
    }
    
    public void setDocumentFixed(final boolean fixed) {
        pkgFixed = fixed;
    }
    
    public abstract void setDocumentLocation(final String location);
    
    public abstract void setDocumentLocation(final URI location);
    
    public void setBackgroundColor(final Color backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBackgroundImage(final URI backgroundImage) {
        this.backgroundImage = backgroundImage;
    }
    
    /**
     * @param error the error to set
     */
    public void setError(final PrintStream error) {
        err = error;
    }
    
    public void setExiting(final boolean exiting) {
        this.exiting = exiting;
    }
    
    public void setForceAdvanced(final boolean forceAdvanced) {
        this.forceAdvanced = forceAdvanced;
    }
    
    public void setHeadless(final boolean headless) {
        this.headless = headless;
    }
    
    public void setInput(final InputStream input) {
        in = input;
    }
    
    public void setLastPath(final String lastPath) {
        // E.g. "file:/home/u" is stored as "/home/u"; a null argument throws NullPointerException.
        if (lastPath.startsWith("file:")) this.lastPath = lastPath.substring(5);
        else this.lastPath = lastPath;
    }
    
    /**
     * @param output the output to set
     */
    public void setOutput(final PrintStream output) {
        out = output;
    }
    
    @SuppressWarnings("all")
    public void setPanelParams(final Class[] panelParams) {
        this.panelParams = panelParams;
    }
    
    public void setRestComponent(final String restComponent) {
        this.restComponent = restComponent;
    }
    
    public void setSaved(final boolean saved) {
        this.saved = saved;
        // In GUI mode the frame must already exist for this call to succeed.
        if (!headless) jfWizard.setSaved(saved);
    }
    
    /**
     * 
     * @param splash the splash to set
     */
    public void setSplash(final Splash splash) {
        this.splash = splash;
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    public void setTitle(final String title) {
        this.title = title;
        // The title is kept even before a frame exists and is pushed to the frame once one is
        // present.
        if (jfWizard != null) jfWizard.setTitle(title);
    }
    
    public void setVersion(final String version) {
        this.version = version;
    }

    private static Class classForName(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException e) {
            // Rethrown as an Error so this can be called from a field initializer, which cannot
            // throw a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }    
}
