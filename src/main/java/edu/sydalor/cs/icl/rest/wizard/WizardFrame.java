package edu.sydalor.cs.icl.rest.wizard;

import edu.sydalor.cs.icl.rest.common.AboutBox;
import edu.sydalor.cs.icl.rest.common.Help;
import edu.sydalor.cs.icl.rest.swing.DisplayItem;
import edu.sydalor.cs.icl.rest.swing.MacOSSetup;
import edu.sydalor.cs.icl.rest.util.ApplicationInterface;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Code that sets up and controls a Wizard GUI.  Loads in all the other panels
 * and displays the other panels.
 *
 */
public class WizardFrame extends JFrame implements PropertyChangeListener, ApplicationInterface {
    // Counter of panels
    int iPanelNumber = 0;
    /**
     * Root of the outline tree. setupPanelTree creates it on first use and clears it on later
     * calls.
     */
    DefaultMutableTreeNode dmtnRoot = null;
    // The current panel being displayed
    WizardPanel jpDisplay = null;
    // The cell renderer for the outline panel
    private WizardPanelTreeCellRenderer dtcr = null;
    private boolean bCurrentType = false;
    private boolean headless = false;

    // Single object for global variables
    protected WizardApplication app;

    // Display variables
    String pkgSigned = "";
    String pkgSignedSelected = "";

    // Help part of the GUI
    String helpLocation = null;
    Help helpWindow;
    // The about dialog
    protected AboutBox aboutBox;

    /**
     * Set by setupPanelTree once any panel's _Type is "advanced"; it is never reset to false.
     */
    private boolean hasAdvanced = false;
    /**
     * True when the bundle defines WizardSecurityInfo_Title; controls where package info is
     * offered.
     */
    private boolean wizardSI = false;

    // An easier to use temporary holder for the properties
    protected ResourceBundle appResource;

    private JMenuItem aboutMenuItem;

    // Variables declaration
    /**
     * Display menu item for the about package item
     */
    JCheckBoxMenuItem aboutPkgMenuItem;
    private JMenuItem contentsMenuItem;
    private JMenu fileMenu;
    private JMenu helpMenu;

    /**
     * back button
     */
    JButton jbBack;
    private JButton jbHelp;
    /**
     * next button
     */
    JButton jbNext;
    /**
     * Display lable for the package info button
     */
    JLabel jlblPkgSecurity;
    private JMenuItem jmiExit;
    private JMenuItem jmiOpen;
    private JMenuItem jmiSave;
    private JMenuItem jmiSaveAs;
    private JPanel jpBody;
    private JPanel jpButtonBar;
    private JPanel jpButtonBarPadding;
    private JPanel jpButtonBarPadding1;
    private JProgressBar jpbPanelCompletion;
    private JRadioButtonMenuItem jrbmiAdvanced;
    private JRadioButtonMenuItem jrbmiSimple;
    private JSeparator jsepFileMenu;
    private JSeparator jsepHelp1;
    /**
     * outline of the wizard installer
     */
    JTree jtrOutline;
    private JMenuBar menuBar;
    private JMenu optionsMenu;
    // End of variables declaration

    /**
     * Creates new form WizardFrame
     *
     * @param elApp The parent application.
     * @param Title The title of the window.
     */

    public WizardFrame(WizardApplication elApp, String Title) {
        super(Title);
        app = elApp;

        // Set up the about box and the help window
        aboutBox = new AboutBox(this, app.getRestComponent(), app.getVersion(), true);
        helpWindow = new Help();

        // Setup the Mac OS X menubar, if applicable
        if (!headless) {
            // If we are on Mac OS X, need to setup the menubar
            // before other things start up.
            if (System.getProperty("mrj.version") != null) {
                new MacOSSetup(app, Title);
            }
        }
        appResource = app.getResourceBundle();
        try {
            // getString throws when the key is missing, so wizardSI is true only if the bundle
            // defines WizardSecurityInfo_Title. It decides whether the package-info label and menu
            // item are shown.
            appResource.getString("WizardSecurityInfo_Title");
            wizardSI = true;
        } catch (Exception e) {
            wizardSI = false;
        }

        // The lock icons are used when the wizard is secure, and the package-info icons otherwise.
        pkgSigned = new StringBuffer().append("/edu/sydalor/cs/icl/rest/swing/pics/").append(app.isWizardSecure() ? "locked_14x14.png" : "packageinfo_14x14.png").toString();
        pkgSignedSelected = new StringBuffer().append("/edu/sydalor/cs/icl/rest/swing/pics/").append(app.isWizardSecure() ? "locked_selected_14x14.png" : "packageinfo_selected_14x14.png").toString();
        // This runs before initComponents on purpose: it builds dmtnRoot, which becomes the
        // outline tree's root, and counts the panels into iPanelNumber, which sets the progress
        // bar's maximum. It also sets hasAdvanced, which is read just below. The tree and bar do
        // not exist yet, so their refresh steps inside setupPanelTree are skipped on this call.
        setupPanelTree(false);
        System.gc();

        // Set up the outline cell renderer
        ImageIcon newIcon = new ImageIcon(this.getClass().getResource("/edu/sydalor/cs/icl/rest/swing/pics/arrow.png"));
        // The renderer must exist before initComponents, which installs it on the outline tree.
        dtcr = new WizardPanelTreeCellRenderer(newIcon, new ImageIcon(this.getClass().getResource("/edu/sydalor/cs/icl/rest/swing/pics/arrow_clear.png")));
        dtcr.setOpaque(false);

        // Initialize all of the Swing components
        initComponents();

        // If we are on Mac OS X, need to setup the menubar
        // before other things start up.
        if (!headless && System.getProperty("mrj.version") != null) {
            // Setup the Mac OS X menubar, if applicable
            new MacOSSetup(app, Title);

            // Setup the local components
            jbBack.setOpaque(false);
            jbHelp.setOpaque(false);
            jbNext.setOpaque(false);
        }

        // Simple mode starts selected to match setupPanelTree(false). Both mode items stay
        // disabled unless some panel's _Type is "advanced".
        jrbmiAdvanced.setEnabled(hasAdvanced);
        jrbmiAdvanced.setSelected(false);
        jrbmiSimple.setEnabled(hasAdvanced);
        jrbmiSimple.setSelected(true);


        // Now we setup other graphical stuff
        setName(Title);
        setTitle(Title);

        if (jtrOutline != null) {
            // All existing mouse listeners, including the look-and-feel's own click handling, are
            // removed. Clicks on the outline then reach only the WizardFrameClosure listener.
            MouseListener ml = new WizardFrameClosure(this);

            MouseListener[] l = jtrOutline.getMouseListeners();
            for (int i = 0; l != null && i < l.length; i++) {
                jtrOutline.removeMouseListener(l[i]);
            }
            jtrOutline.addMouseListener(ml);
        }
        jlblPkgSecurity.setToolTipText(new StringBuffer().append((app.isWizardSecure() ? "Package is signed and verified.  " : "")).append("Click to get package info").toString());

        rootPane.setDefaultButton(jbNext);
        jbNext.requestFocusInWindow();

        // Runs WizardFrameClosure2 when the JVM shuts down, including after System.exit.
        Runtime.getRuntime().addShutdownHook(new WizardFrameClosure2(this));
    }

    /**
     * true shows the bar in indeterminate mode, and false hides it and stops the animation. A null
     * label keeps the previous text.
     */
    public void setProgress(boolean status, String label) {
        jpbPanelCompletion.setVisible(status);
        jpbPanelCompletion.setIndeterminate(status);
        if (label != null) {
            jpbPanelCompletion.setString(label);
        }
        jpButtonBar.validate();
    }

    /**
     * Method that does the initial set up of the wizard gui.
     *
     * @param AppID The app id of the current application.
     */
    public void finishSetup(int AppID) {

        // Set up background images
        Image img = null;

        // Lighten the original image to make readability a little easier
        // while still preseving the background image.
        WizardPanel.setBackgroundOpacity(0.75f);

        // Any failure reading the colours or the image is ignored. img then stays null, and no
        // background layers are added.
        try {
            dtcr.setBackground(app.getBackgroundColor());
            setBackground(app.getBackgroundColor());
            getContentPane().setBackground(app.getBackgroundColor());
            if (app.getBackgroundImage() != null) {
                img = new ImageIcon(app.getBackgroundImage().toURL()).getImage();
            }
        } catch (Exception e) {
        }

        // The first panel is the class named by the bundle value of "start_Panel". It is loaded
        // before pack and sizing so the frame is laid out with it in place.
        gotoNext("start_Panel");

        // Now we setup other graphical stuff
        jpbPanelCompletion.setValue(0);

        pack();

        // The fixed size replaces whatever pack computed.
        setSize(640, 480);

        // Lay out the frame
        validate();

        // Center the window
        Dimension dim = getToolkit().getScreenSize();
        // Centres the frame on screen. A 1920x1080 screen and a 640x480 frame give a location of
        // (640, 300).
        setLocation((int) (dim.width * 0.5 - 0.5 * getSize().width),
                (int) (dim.height * 0.5 - 0.5 * getSize().height));
        jpbPanelCompletion.setVisible(false);

        dim = getContentPane().getSize();

        DisplayItem diBG = null;
        GridBagConstraints gridBagConstraints = null;

        if (img != null) {
            // Scales by height only, keeping the aspect ratio. A 440-pixel-high content pane and
            // an 880x1200 image give 0.5, so the result is 600 wide and 440 high.
            float multiple = ((float) dim.height / (float) img.getHeight(null));

            // Scale the image.  For now, only scale against the height is needed.  Could add in
            // a scaling by width if needed.  Since we don't know what images we may be using,
            // keep aspect ratio the true thing for now.
            int newWidth = (int) Math.floor(img.getWidth(null) * multiple);
            int newHeight = (int) Math.floor(img.getHeight(null) * multiple);

            diBG = new DisplayItem(new Rectangle2D.Double(0.0, 0.0, getWidth(), getHeight()), getContentPane().getBackground(), null);
            diBG.setMaxAlpha(0.90f);
            diBG.setAlpha(0.90f);
            diBG.setUPAction(DisplayItem.STOP);
            diBG.setVisible(true);
            diBG.setDynamicSize(true);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            // A component added at the end of the content pane is painted before, and so
            // underneath, the ones already there. This full-frame colour layer at 0.90 alpha
            // therefore lies behind the outline, body and button bar.
            getContentPane().add(diBG, gridBagConstraints, getContentPane().getComponentCount());

            diBG = new DisplayItem(new ImageIcon(img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH)), null);
            diBG.setMaxAlpha(1.0f);
            diBG.setAlpha(1.0f);
            diBG.setUPAction(DisplayItem.STOP);
            diBG.setVisible(true);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            // The scaled image is added after the colour layer, so it is painted first and sits at
            // the very bottom. The 0.90 colour layer tints it so the content above stays readable.
            getContentPane().add(diBG, gridBagConstraints, getContentPane().getComponentCount());
        }

        // Off Mac OS X the package label goes in the menu bar, after a transparent padding panel.
        // The label is added only when the bundle defines the security info title.
        if (System.getProperty("mrj.version") == null) {
            JPanel padding = new JPanel();
            padding.setOpaque(false);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            menuBar.add(padding, gridBagConstraints);

            // If we aren't on Mac OS X, we need to add in how to get to the info
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
            gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;

            if (wizardSI) {
                menuBar.add(jlblPkgSecurity);
            }
        } else {
            // On Mac OS X, the File menu loses its separator and Exit, and the Help menu loses
            // About. Package info is offered as a Help menu item instead of the menu bar label.
            // The change is queued on the event thread.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fileMenu.remove(jsepFileMenu);
                    fileMenu.remove(jmiExit);
                    helpMenu.remove(aboutMenuItem);
                    if (wizardSI) {
                        helpMenu.add(jsepHelp1);
                        helpMenu.add(aboutPkgMenuItem);
                    }
                }
            });
        }

        // Setup the main frame so that we can display it
        jpBody.setSize(getWidth(), getHeight());

        float tmpF = WizardPanel.getBackgroundOpacity();

        // The strip is 160 pixels wide to match the outline tree's fixed width.
        diBG = new DisplayItem(new Rectangle2D.Double(0.0, 0.0, 160.0, getHeight()), Color.GRAY, null);
        diBG.setDynamicSize(true);
        diBG.setMaxAlpha(0.25F);
        diBG.setAlpha(0.25F);
        diBG.setUPAction(DisplayItem.STOP);
        diBG.setVisible(true);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        // Index 0 is the top of the Swing z-order, so this 0.25-alpha grey strip is painted over
        // the outline column. It uses the outline's own cell (gridx 0, gridheight 2) and its
        // 160-pixel width.
        getContentPane().add(diBG, gridBagConstraints, 0);

        WizardPanel.setBackgroundOpacity(tmpF);

        Graphics2D g2 = (Graphics2D) getGraphics();
        System.gc();
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        jlblPkgSecurity = new JLabel();
        jsepHelp1 = new JSeparator();
        aboutPkgMenuItem = new JCheckBoxMenuItem();
        // A JTree built from a TreeNode gets a DefaultTreeModel, which setupPanelTree relies on
        // when it casts the model.
        jtrOutline = new JTree(dmtnRoot);
        jpBody = new JPanel();
        jpButtonBar = new JPanel();
        jbHelp = new JButton();
        jpButtonBarPadding = new JPanel();
        // iPanelNumber already holds the panel count from setupPanelTree, so ids run 0 to count-1.
        // Five panels give a range of 0 to 4.
        jpbPanelCompletion = new JProgressBar(SwingConstants.HORIZONTAL, 0, iPanelNumber - 1);
        jpButtonBarPadding1 = new JPanel();
        jbBack = new JButton();
        jbNext = new JButton();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        jmiOpen = new JMenuItem();
        jmiSave = new JMenuItem();
        jmiSaveAs = new JMenuItem();
        jsepFileMenu = new JSeparator();
        jmiExit = new JMenuItem();
        optionsMenu = new JMenu();
        jrbmiSimple = new JRadioButtonMenuItem();
        jrbmiAdvanced = new JRadioButtonMenuItem();
        helpMenu = new JMenu();
        contentsMenuItem = new JMenuItem();
        aboutMenuItem = new JMenuItem();

        jlblPkgSecurity.setBackground(UIManager.getDefaults().getColor("Menu.selectionBackground"));
        jlblPkgSecurity.setHorizontalAlignment(SwingConstants.CENTER);
        jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(pkgSigned)));
        jlblPkgSecurity.setName("pkgSS");
        jlblPkgSecurity.addMouseListener(new WizardFrameClosure4(this));

        aboutPkgMenuItem.setText("Package Info");
        aboutPkgMenuItem.setToolTipText("Display Package Info");
        aboutPkgMenuItem.setActionCommand("aboutPkg");
        aboutPkgMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        // Closing the window does nothing by itself; shutdown is left to the window listener added
        // below.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setFont(new Font("Helvetica", 0, 12));
        // Without a leading slash, this path resolves relative to this class's package, unlike the
        // other image paths.
        setIconImage(new ImageIcon(getClass().getResource("pics/icl_fav_icon.gif")).getImage());
        addWindowListener(new WizardFrameClosure6(this));

        jtrOutline.setBackground(null);
        jtrOutline.setCellRenderer(dtcr);
        jtrOutline.setExpandsSelectedPaths(false);
        jtrOutline.setFocusable(false);
        // Minimum, preferred and maximum are all 160x72, fixing the outline column at 160 pixels
        // wide.
        jtrOutline.setMaximumSize(new java.awt.Dimension(160, 72));
        jtrOutline.setMinimumSize(new java.awt.Dimension(160, 72));
        jtrOutline.setOpaque(false);
        jtrOutline.setPreferredSize(new java.awt.Dimension(160, 72));
        jtrOutline.setRootVisible(false);
        // The "JTree.lineStyle" client property is read by the Metal look and feel, and "None"
        // hides connecting lines.
        jtrOutline.putClientProperty("JTree.lineStyle", "None");
        jtrOutline.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 10, 1, 5);
        getContentPane().add(jtrOutline, gridBagConstraints);

        jpBody.setLayout(new BorderLayout());

        jpBody.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 2);
        getContentPane().add(jpBody, gridBagConstraints);

        jpButtonBar.setLayout(new GridBagLayout());

        jpButtonBar.setBackground(new Color(233, 236, 233));
        jpButtonBar.setMinimumSize(new java.awt.Dimension(423, 45));
        jpButtonBar.setOpaque(false);
        jpButtonBar.setPreferredSize(new java.awt.Dimension(423, 45));

        jpButtonBar.setRequestFocusEnabled(false);

        jbHelp.setText("?");
        jbHelp.setActionCommand("panelHelp");
        jbHelp.setDefaultCapable(false);
        jbHelp.setMargin(new Insets(3, 5, 3, 5));
        jbHelp.setMaximumSize(new java.awt.Dimension(25, 29));
        jbHelp.setMinimumSize(new java.awt.Dimension(25, 29));
        jbHelp.setPreferredSize(new java.awt.Dimension(25, 29));
        jbHelp.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jpButtonBar.add(jbHelp, gridBagConstraints);

        jpButtonBarPadding.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The two padding panels (1.1 each) and the progress bar (1.0) split spare width 1.1 : 1.0
        // : 1.1. For 320 spare pixels that is about 110, 100 and 110.
        gridBagConstraints.weightx = 1.1;
        jpButtonBar.add(jpButtonBarPadding, gridBagConstraints);

        jpbPanelCompletion.setBackground(new Color(255, 255, 255));
        jpbPanelCompletion.setForeground(new Color(149, 149, 149));
        jpbPanelCompletion.setRequestFocusEnabled(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 1, 2, 1);
        jpButtonBar.add(jpbPanelCompletion, gridBagConstraints);

        jpButtonBarPadding1.setOpaque(false);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.1;
        jpButtonBar.add(jpButtonBarPadding1, gridBagConstraints);

        // Back, Next, Open, Save, Exit, Simple, Advanced and Contents have no explicit action
        // command, so the command is their text. handleEvents dispatches on that text, so renaming
        // one of these labels changes what the click does. When Next shows "Finish", its command
        // is set to "Exit" separately.
        jbBack.setText("Back");
        jbBack.setDefaultCapable(false);
        jbBack.setHorizontalTextPosition(SwingConstants.CENTER);
        jbBack.setName("jbBack");
        jbBack.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jpButtonBar.add(jbBack, gridBagConstraints);

        jbNext.setText("Next");
        jbNext.setName("jbNext");
        jbNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 2, 2, 2);
        jpButtonBar.add(jbNext, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.SOUTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 4, 0, 2);
        getContentPane().add(jpButtonBar, gridBagConstraints);

        fileMenu.setText("File");
        jmiOpen.setText("Open");
        jmiOpen.setEnabled(false);
        jmiOpen.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiOpen);

        jmiSave.setText("Save");
        jmiSave.setEnabled(false);
        jmiSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiSave);

        jmiSaveAs.setText("Save As ...");
        jmiSaveAs.setActionCommand("SaveAs");
        jmiSaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiSaveAs);

        fileMenu.add(jsepFileMenu);

        jmiExit.setText("Exit");
        jmiExit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiExit);

        menuBar.add(fileMenu);

        optionsMenu.setText("Options");
        optionsMenu.setDoubleBuffered(true);
        jrbmiSimple.setText("Simple");
        jrbmiSimple.setToolTipText("Hide all the advanced options");
        jrbmiSimple.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        optionsMenu.add(jrbmiSimple);

        jrbmiAdvanced.setText("Advanced");
        jrbmiAdvanced.setToolTipText("Show all of the advanced installation options");
        jrbmiAdvanced.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        optionsMenu.add(jrbmiAdvanced);

        menuBar.add(optionsMenu);

        helpMenu.setText("Help");
        contentsMenuItem.setText("Contents");
        contentsMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        helpMenu.add(contentsMenuItem);

        aboutMenuItem.setText("About");
        aboutMenuItem.setActionCommand("aboutApplication");
        aboutMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        helpMenu.add(aboutMenuItem);

        menuBar.add(helpMenu);

        setJMenuBar(menuBar);
    }

    /**
     * Reacts only to clicks on the package label, and only once a panel is shown. The work runs on
     * its own thread.
     */
    final void handleMouseClicked(MouseEvent evt) {
        if (evt.getSource().equals(jlblPkgSecurity)) {
            if (jpDisplay != null) {
                Thread tmp = new WizardFrameClosure18(this);
                tmp.start();
            }
        }
    }

    /**
     * Dispatches on the action command. Next, Back, help and package info each run on a new named
     * thread. Open, Save, Save As, the mode switch and About are queued on the event thread. Exit
     * calls the application directly. "Contents" and "aboutPkg" must match case exactly; the other
     * commands ignore case.
     */
    private void handleEvents(ActionEvent evt) {
        String tmpString = evt.getActionCommand();
        Thread tmp = null;

        if (tmpString.equalsIgnoreCase("Next")) {
            tmp = new WizardFrameClosure21(this);
        } else if (tmpString.equalsIgnoreCase("Back")) {
            tmp = new WizardFrameClosure22(this);
        } else if (tmpString.equalsIgnoreCase("Open")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // The save call is made before the open.
                    app.doSave(true);
                    app.doOpen();
                }
            }
            );
        } else if (tmpString.equalsIgnoreCase("Save")) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    try {
                        app.doSave();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            );
        } else if (tmpString.equalsIgnoreCase("SaveAs")) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    app.doSave(true, false);
                }
            }
            );
        } else if (tmpString.equalsIgnoreCase("Exit")) {
            app.doShutdown();
        } else if (tmpString.equalsIgnoreCase("Simple") &&
                app.isBCurrentType()) {
            // This runs only when the application is currently in advanced mode, and Advanced only
            // runs when it is in simple mode, so picking the mode already shown does nothing. The
            // two radio items are not grouped, so each branch clears the other item by hand.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setupPanelTree(false);
                    jrbmiAdvanced.setSelected(false);
                }
            }
            );
        }// If we are in Simple mode and the selected button is Advanced, change the GUI
        else if (tmpString.equalsIgnoreCase("Advanced") && !app.isBCurrentType()) {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    setupPanelTree(true);
                    jrbmiSimple.setSelected(false);
                }
            }
            );
        } else if (tmpString.equalsIgnoreCase("panelHelp")) {
            if (helpLocation != null) {
                tmp = new WizardFrameClosure28(this);
            }
        }
        else {
            if (tmpString.equals("Contents")) {
                if (helpLocation != null) {
                    tmp = new WizardFrameClosure29(this);
                }
            }// Bring up the package information
            else if (tmpString.equals("aboutPkg")) {
                tmp = new WizardFrameClosure30(this);
            }// Call the about dialog for this window
            else if (tmpString.equalsIgnoreCase("aboutApplication")) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        aboutBox.setVisible(true);
                    }
                }
                );
            }
        }

        // Start the action
        if (tmp != null) {
            tmp.setName("Wizard frame event handler");
            tmp.start();
        }
    }

    /**
     * Exit the Application
     *
     * @param evt The window event.
     */
    final void exitForm(WindowEvent evt) {
        // If shutdown throws, the trace is printed and the JVM exits with status -1.
        try {
            app.doShutdown();
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(-1);
        }
    }

    /**
     * Handles a call to a method through some form
     * of an event.  This is a general method that allows
     * for someone to specific call the specific method like
     * an event being called.
     *
     * @param e The event object to handle.
     */
    public void handleEvent(Object e) {
        // The argument must be an ActionEvent, or the cast throws ClassCastException.
        handleEvents((ActionEvent) e);
    }

    /**
     * Method that returns the application holding this form.
     *
     * @return The application holding this form.
     */
    public WizardApplication getApp() {
        return app;
    }

    /**
     * Method that returns teh Resource Bundle used for the application.
     *
     * @return The resource bundle used as the key values to display text in
     * different forms and packages.
     */
    public ResourceBundle getResourceBundle() {
        return appResource;
    }

    /**
     * Set the next panel to display, where the current panel is set to
     * not visible.  If the proposed panel is not of valid type, keep
     * the current panel in place.  Revalidates/repaints the GUI.  Note:
     * The initial display panel is always right visible.
     *
     * @param elTitle The title of the panel to make active
     */
    public void gotoNext(String elTitle) {
        // A missing <title>_Type key counts as not single.
        boolean b = false;
        try {
            b = appResource.getString(elTitle + "_Type").equalsIgnoreCase("single");
        } catch (Exception e) {
        }

        gotoNext(elTitle, b);
    }

    /**
     * Set the next panel to display, where the current panel is set to
     * not visible.  If the proposed panel is not of valid type, keep
     * the current panel in place.  Revalidates/repaints the GUI.  Note:
     * The initial display panel is always right visible.
     *
     * @param elTitle  The title of the panel to make active.
     * @param isSingle Set if only one installation panel should be used.  This is
     *                 used in applications that need to be quickly changed.
     */
    private void gotoNext(String elTitle, boolean isSingle) {
        getNext(elTitle, isSingle, app.getPanelParams());
    }

    /**
     * Set the next panel to display, where the current panel is set to
     * not visible.  If the proposed panel is not of valid type, keep
     * the current panel in place.  Revalidates/repaints the GUI.  Note:
     * The initial display panel is always right visible.
     *
     * @param elTitle     The title of the panel to make active.
     * @param isSingle    Set if only one installation panel should be used.  This is
     *                    used in applications that need to be quickly changed.
     * @param panelParams The associated class parameters.
     */
    public void getNext(String elTitle, final boolean isSingle, Class[] panelParams) {
        // Asking for the panel already shown only refreshes it; no new panel is built.
        if (!headless) {
            if (elTitle != null && jpDisplay != null && elTitle.equals(jpDisplay.getName())) {
                refreshDisplay();
                return;
            }

            try {
                // Blocks until the buttons are updated on the event thread. This method must
                // therefore be called off the event dispatch thread. From that thread,
                // invokeAndWait throws an Error, which this catch does not handle.
                SwingUtilities.invokeAndWait(new Runnable() {
                    public void run() {
                        jbNext.setEnabled(false);
                        if (jpDisplay != null) {
                            jpDisplay.setVisible(false);
                            jbBack.setEnabled(true);
                        } else {
                            jbBack.setEnabled(false);
                        }
                    }
                }
                );
            } catch (Exception e) {
            }
        }

        // Default package prefix for loading the panel classes
        final String pkg = app.getDefaultPackage() + ".";

        // Size of the current panel, applied to the new one
        final Dimension d = (jpDisplay != null) ? jpDisplay.getSize() : null;
        final WizardPanel jpPrevious = jpDisplay;

        // Use the already linked next panel
        if (jpDisplay != null && !headless && !isSingle) {
            WizardPanel tmp = null;
            jpDisplay = jpDisplay.getNext();
            jpDisplay.revalidate();
            jpBody.revalidate();
        }// Otherwise load the next panel by name
        else {
            // The class name comes from the resource bundle. With elTitle null and a current panel
            // named "Intro", key "Intro_Next" is looked up, and a value of "License" loads
            // getDefaultPackage() + ".License". A single panel uses elTitle itself as the class
            // name.
            String elString = ((elTitle != null) ? elTitle : jpDisplay.getName() + "_Next");

            try {
                elString = ((isSingle) ? elTitle : appResource.getString(elString));

                ClassLoader loader = getClass().getClassLoader();
                Class tmpObject = loader.loadClass(pkg + elString);
                Constructor tmpConst = tmpObject.getConstructor(panelParams);

                // panelParams must describe a public constructor taking (ResourceBundle, previous
                // WizardPanel, application) in that order. The first panel gets a null previous
                // panel and id 0; each later one gets the previous id plus 1.
                WizardPanel tmp = (WizardPanel) tmpConst.newInstance(new Object[]{appResource, jpDisplay, app});

                // Based on if the display panel is null, set the ID
                tmp.setId((jpDisplay != null) ? (jpDisplay.getId() + 1) : 0);
                jpDisplay = tmp;

            } catch (Exception e) {
                // Any failure here, such as no _Next key, no such class or no matching
                // constructor, turns Next into Finish with the "Exit" command. This is how the
                // last panel ends the wizard.
                app.out.println(e.getMessage());
                e.printStackTrace(app.err);
                if (!headless) {
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            jbNext.setEnabled(true);
                            jbNext.setText("Finish");
                            jbNext.setActionCommand("Exit");
                        }
                    }
                    );
                }
            }
        }
        // Revalidate/display the new panel being used
        if (jpDisplay != null && !jpDisplay.equals(jpPrevious)) {
            // Mark whether the panel is shown alone
            jpDisplay.setSingle(isSingle);

            // The old panel is removed from the body before the new one is added, so the body's
            // centre holds only one panel.
            if (jpPrevious != null && !headless) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            jpBody.remove(jpPrevious);
                        }
                    }
                    );
                } catch (Exception e) {
                }
            } else if (jpPrevious != null) {
                // Force the old panel to be over-written by the new panel
                jpDisplay = jpPrevious;
            }

            if (!headless && !jpDisplay.equals(jpPrevious)) {
                try {
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            GridBagConstraints gridBagConstraints = new GridBagConstraints();
                            gridBagConstraints.gridx = 1;
                            gridBagConstraints.gridy = 0;
                            gridBagConstraints.fill = GridBagConstraints.BOTH;
                            gridBagConstraints.weightx = 1.0;
                            gridBagConstraints.weighty = 1.0;
                            gridBagConstraints.insets = new Insets(0, 0, 0, 2);


                            jpBody.add(jpDisplay, BorderLayout.CENTER);
                            if (d != null) {
                                jpDisplay.setSize(d);
                            }
                            jpBody.validate();
                            jpDisplay.setVisible(true);
                            jpBody.validate();
                        }
                    }
                    );
                } catch (Exception e) {
                }


                // Update the progress bar and the outline selection
                if (!isSingle) {
                    // Single panels leave the progress bar and outline selection unchanged, since
                    // they are not part of the numbered sequence.
                    jpbPanelCompletion.setValue(jpDisplay.getId());
                    jtrOutline.setSelectionRow(jpDisplay.getId());
                }

                // Threads waiting on panelSetupMutex are woken only after the new panel's
                // finishSetup has run on the event thread.
                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jpBody.validate();
                        jpDisplay.finishSetup();
                        jpBody.validate();
                        synchronized (WizardPanel.panelSetupMutex) {
                            WizardPanel.panelSetupMutex.notifyAll();
                        }
                    }
                }
                );
                // Check for the next panel in the background
                Thread tmp = new WizardFrameClosure39(this, pkg, isSingle);
                tmp.setName("Check for next panel");
                tmp.start();
            }
        }// Panel unchanged, show it again
        else if (!headless && !isSingle) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jpDisplay.setVisible(true);
                }
            }
            );
        }

        // See if the panel being displayed has help.  If so, set the
        // help file for that page.
        try {
            // The help location changes only when the panel has a _Help key. Otherwise the
            // previous panel's help location stays in effect.
            setHelpLocation(appResource.getString(jpDisplay.getName() + "_Help"));
        } catch (Exception e) {
        }
    }

    /**
     * Set the previous panel to display, where the current panel is set to
     * not visible.  Revalidates/repaints the GUI.
     * Utilizes the previous links in the panels.
     */
    public void gotoPrevious() {
        WizardPanel tmp = null;

        // Display the previous WizardPanel
        tmp = jpDisplay.getPrevious();
        jpDisplay.setVisible(false);
        jbNext.setEnabled(tmp.isNextEnabled());
        jbBack.setEnabled(tmp.getPrevious() != null);

        String next = "";
        try {
            next = appResource.getString(tmp.getName() + "_Next");
        } catch (Exception e) {
        }

        // A missing or blank _Next key on the panel being returned to makes Next a Finish button
        // with the "Exit" command.
        if (!next.trim().equalsIgnoreCase("")) {
            jbNext.setText("Next");
            jbNext.setActionCommand("Next");
        } else {
            jbNext.setText("Finish");
            jbNext.setActionCommand("Exit");
        }

        if (tmp != null) {

            // Remove the current panel
            if (jpDisplay != null && !headless) {
                // The returning panel takes the current panel's size so the body does not change
                // size.
                tmp.setSize(jpDisplay.getSize());

                javax.swing.SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jpDisplay.setVisible(false);
                        jpBody.remove(jpDisplay);
                    }
                }
                );
            }
            jpDisplay = tmp;

            if (!headless) {
                GridBagConstraints gridBagConstraints = new GridBagConstraints();
                gridBagConstraints.gridx = 1;
                gridBagConstraints.gridy = 0;
                gridBagConstraints.fill = GridBagConstraints.BOTH;
                gridBagConstraints.weightx = 1.0;
                gridBagConstraints.weighty = 1.0;
                gridBagConstraints.insets = new Insets(0, 0, 0, 2);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jpBody.add(jpDisplay, BorderLayout.CENTER);

                        // The back button is enabled only if there is a previous panel
                        jbBack.setEnabled(jpDisplay.getPrevious() != null);

                        jpDisplay.setVisible(true);
                        jtrOutline.setSelectionRow(jpDisplay.getId());
                        jpbPanelCompletion.setValue(jpDisplay.getId());
                    }
                }
                );
            }
        }

        // See if the panel being displayed has help.  If so, set the
        // help file for that page.
        try {
            setHelpLocation(appResource.getString(jpDisplay.getName() + "_Help"));
        } catch (Exception e) {
        }
    }

    /**
     * Set the save option for an open project if it has changed
     *
     * @param saved Set if the project is saved or not.
     */
    public void setSaved(boolean saved) {
        // Save is enabled only while there are unsaved changes.
        jmiSave.setEnabled(!saved);
    }

    /**
     * Refresh the display
     */
    public void refreshDisplay() {
        jpDisplay.updateInfo();
    }

    /**
     * Method that allows the next button to be enabled.
     *
     * @param b Set if the next button should be enabled or disabled.
     */
    public void enableNext(boolean b) {
        if (!headless) {
            jbNext.setEnabled(b);
            // Resetting the default button keeps Enter bound to Next.
            getRootPane().setDefaultButton(jbNext);
        }
    }

    /**
     * Method that initializes the Tree containing the panels.  This
     * information is used for both the Wizard name and to display
     * how many real panels exist.
     *
     * @param isAdvanced Indicate if the advanced panels are shown.
     */
    public void setupPanelTree(boolean isAdvanced) {
        // The mode is recorded in the application first. handleEvents reads it to decide whether a
        // Simple or Advanced choice changes anything.
        app.setBCurrentType(isAdvanced);
        // Initialize the counter
        iPanelNumber = 0;

        // Go backwards looking for a non-skippable panel
        while (jpDisplay != null && jpDisplay.isSkippable()) {
            // Steps back until the shown panel is not skippable, before the tree is rebuilt.
            gotoPrevious();
        }

        // If the root was not set up, take care of that here
        if (dmtnRoot == null) {
            dmtnRoot = new DefaultMutableTreeNode(app.getTitle());
        }// Otherwise clear the existing tree
        else {
            dmtnRoot.removeAllChildren();
            dmtnRoot.setUserObject(app.getTitle());
        }

        // Move through the Panels pulling out the Titles
        String tmpKey = appResource.getString("start_Panel");
        String sTitle = null;
        // bType starts each panel at isAdvanced and becomes true only for a panel typed
        // "advanced". In advanced mode every titled panel is listed. In simple mode, advanced
        // panels are left out. With panels A, B (advanced) and C, simple mode lists A and C, and
        // advanced mode lists A, B and C.
        boolean bType = isAdvanced;
        // Start at the start panel and loop through each panel looking for
        // the next value.  If that doesn't exist, exit the loop.
        while (tmpKey != null && !tmpKey.equalsIgnoreCase("")) {
            try {
                sTitle = appResource.getString(tmpKey + "_Title");

                try {
                    String sType = appResource.getString(tmpKey + "_Type");

                    // Display this panel only if the panel type matches the
                    // advanced setting.
                    if (sType.equalsIgnoreCase("advanced")) {
                        bType = true;
                        hasAdvanced = true;
                    }
                } catch (Exception e) {
                }
                // A null name from checkNodeName leaves the panel out of both the tree and the
                // panel count.
                sTitle = app.checkNodeName(sTitle);

                if (sTitle != null) {
                    if (bType == isAdvanced) {
                        DefaultMutableTreeNode tmpNode = new DefaultMutableTreeNode(sTitle);

                        dmtnRoot.add(tmpNode);

                        // See if current panel id has been set and then set to the correct id value
                        if (jpDisplay != null && tmpKey.equalsIgnoreCase(jpDisplay.getName())) {
                            // The current panel's id is reset to its row in the rebuilt tree, so
                            // the progress bar and outline selection follow the visible list.
                            jpDisplay.setId(iPanelNumber);
                        }
                        if (jpDisplay != null && iPanelNumber <= jpDisplay.getId()) {
                        }
                        iPanelNumber++;
                    }
                }

                try {
                    tmpKey = appResource.getString(tmpKey + "_Next");
                } catch (Exception e) {
                    tmpKey = null;
                }
            } catch (Exception e) {
                // A panel without a _Title key ends the walk, so no panel after it is listed or
                // counted. A missing or empty _Next ends it the same way.
                break;
            }
            bType = isAdvanced;
        }
        // If done, let the Tree know it changed, if it was setup
        if (jtrOutline != null) {
            ((DefaultTreeModel) jtrOutline.getModel()).nodeChanged(dmtnRoot);
            ((DefaultTreeModel) jtrOutline.getModel()).nodeStructureChanged(dmtnRoot);
            jtrOutline.setSelectionRow(jpDisplay.getId());
        }

        // If the progressbar has been set up.  Update the screen with the
        // correct number of items.
        if (jpbPanelCompletion != null) {
            // iPanelNumber ends as the count of listed panels minus one, matching zero-based ids.
            // Four listed panels give a maximum of 3 and ids 0 to 3.
            if (jpDisplay != null) {
                jpbPanelCompletion.setValue(jpDisplay.getId());
            }

            // Take one off the counter to make 0 based.
            jpbPanelCompletion.setMaximum(--iPanelNumber);
        }
    }

    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        Object o = e.getSource();

        // Watched Properties
        if (name.equals("location") ||
                name.equals("username") || name.equals("port") ||
                name.equals("foreground") || name.equals("background") ||
                name.equals("enabled") || name.equals("badLocation") ||
                name.equals("buildmaster") || name.equals("filemaster")) {

        }// Tasks to be run
        else {
            // Each status or message is printed indented by two spaces. Locking the output stream
            // keeps lines from concurrent events from interleaving. The watched property names
            // above produce no output.
            if (name.equals("status") || name.equals("message")) {
                synchronized (app.getOutput()) {
                    app.getOutput().println(new StringBuffer().append("  ").append(o.toString()).toString());
                }
            }// Something has been removed/added to the list
            else {
                if (name.equals("removed")) {
                }
            }
        }
    }

    /**
     * Method that returns the JButton back.
     *
     * @return The JButton that controls the previous pane.
     */
    public JButton getjbBack() {
        return jbBack;
    }

    /**
     * Method that returns the JButton next.
     *
     * @return The JButton that controls the next pane.
     */
    public JButton getjbNext() {
        return jbNext;
    }

    /**
     * Method that returns the outline tree.
     *
     * @return The outline tree.
     */
    public JTree getjtrOutline() {
        return jtrOutline;
    }

    /**
     * Method that returns the main progress bar.
     *
     * @return The main progress bar.
     */
    public JProgressBar getjpbPanelCompletion() {
        return jpbPanelCompletion;
    }

    /**
     * Method that returns the jpBody.
     *
     * @return The jpBody.
     */

    public JPanel getJpBody() {
        return jpBody;
    }

    /**
     * Method that returns the current WizardPanel.
     *
     * @return The current WizardPanel.
     */
    public WizardPanel getWizardPanel() {
        return jpDisplay;
    }

    /**
     * Method that sets the panel that goes in the middle body.
     *
     * @param jpBody The panel that goes in the middle body.
     */
    public void setJpBody(JPanel jpBody) {
        this.jpBody = jpBody;
    }

    /**
     * Method that shuts down the application.
     *
     * @param isShutdownHook Set if called from the shutdown hook.
     */
    public void doShutdown(boolean isShutdownHook) {
        app.doShutdown(isShutdownHook);
    }

    public Object getAboutDialog() {
        return aboutBox;
    }

    /**
     * Method that passes the document location to the application.
     *
     * @param pkgLoc The package location.
     */
    public void setDocumentLocation(String pkgLoc) {
        app.setDocumentLocation(pkgLoc);
    }

    /**
     * Method that returns if the document location is fixed or not.
     *
     * @return If the document location is a fixed.
     */
    public boolean isDocumentFixed() {
        return app.isDocumentFixed();
    }

    /**
     * Method that sets if the jmiOpen is enabled or not.
     *
     * @param enabled Set if the jmiOpen is enabled.
     */
    public void setOpenMIEnabled(boolean enabled) {
        jmiOpen.setEnabled(enabled);
    }

    /**
     * Method that returns the help location for the current panel.
     *
     * @return The location of a local help file.
     */
    public String getHelpLocation() {
        return helpLocation;
    }

    /**
     * Method that sets the help location for the current panel being loaded.
     *
     * @param helpLocation The location of a local help file.
     */
    public void setHelpLocation(String helpLocation) {
        this.helpLocation = helpLocation;
    }

    /**
     * Method that returns the last load/save file location.
     *
     * @return The last load/save file location.
     */
    public String getLastPath() {
        return app.getLastPath();
    }

    /**
     * Method that sets the last load/save file location.
     *
     * @param lastPath The last path of the file.
     */
    public void setLastPath(String lastPath) {
        app.setLastPath(lastPath);
    }
}
