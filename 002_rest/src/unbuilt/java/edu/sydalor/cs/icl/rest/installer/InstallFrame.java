/*
 * The installer's main wizard window: a menu bar, an outline tree of panel titles on the left, a
 * body panel, and a button bar below it. Button and menu actions all pass through one dispatcher,
 * keyed by action command, which calls the Application object to move between panels, save, show
 * help or shut down. The constructor must build the panel tree before initComponents, because the
 * JTree is created over dmtnRoot and the progress bar's range comes from iPanelNumber. finishSetup
 * must then be called to show the start panel, size and centre the frame, layer the background
 * items and hide the splash. setupPanelTree follows a chain of resource-bundle keys to decide
 * which panels the current simple or advanced mode lists, and pushes the count and current row
 * into the tree, the progress bar and the Application.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.common.AboutBox;
import edu.sydalor.cs.icl.rest.common.Help;
import edu.sydalor.cs.icl.rest.common.Splash;
import edu.sydalor.cs.icl.rest.swing.DisplayItem;
import edu.sydalor.cs.icl.rest.util.ApplicationAttributes;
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
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeSelectionModel;

/**
 * Receives property changes and echoes "status" and "message" events to app.out. Most of the
 * public methods near the end forward straight to app.
 */
public class InstallFrame
        extends JFrame
        implements PropertyChangeListener, ApplicationInterface {
    /**
     * Set from app in the constructor before setupPanelTree runs, because that method reads
     * start_Panel and each panel's _Title, _Type and _Next keys from this bundle.
     */
    protected ResourceBundle appResource;
    /**
     * Number of panels listed for the current mode. The constructor's call to setupPanelTree runs
     * before the progress bar exists, so it skips the final decrement and the full count stays
     * here; initComponents subtracts one itself. Later calls leave count minus one here.
     */
    int iPanelNumber = 0;
    /**
     * Root of the outline. It is created once and then cleared and reused on each rebuild, so the
     * JTree built over it in initComponents keeps the same root object.
     */
    DefaultMutableTreeNode dmtnRoot = null;

    /**
     * Built after the first setupPanelTree call but before initComponents, which installs it on
     * the tree.
     */
    private GSI_PanelTreeCellRenderer dtcr = null;
    private boolean bCurrentType = false;
    /**
     * While true, enableNext leaves the Next button alone.
     */
    private boolean headless = false;

    protected Application app;
    /**
     * Resource path of the package-status icon. The signed flag picks it in the constructor.
     * pkgSignedSelected is the variant shown while the package-info panel is open.
     */
    private String pkgSigned = "";
    private String pkgSignedSelected = "";

    private Help helpWindow = new Help();
    protected AboutBox aboutBox = new AboutBox(this, true);
    private JMenuItem aboutMenuItem;
    private JCheckBoxMenuItem aboutPkgMenuItem;
    private JMenuItem contentsMenuItem;
    private JMenu fileMenu;
    private JMenu helpMenu;
    private JButton jbBack;

    private JButton jbHelp;
    private JButton jbNext;
    private JLabel jlblPkgSecurity;
    private JMenuItem jmiExit;

    private JMenuItem jmiOpen;
    private JMenuItem jmiSave;

    private JMenuItem jmiSaveAs;
    private JPanel jpBody;
    private JPanel jpButtonBar;
    private JPanel jpButtonBarPadding;
    private JProgressBar jpbPanelCompletion;

    private JRadioButtonMenuItem jrbmiAdvanced;
    private JRadioButtonMenuItem jrbmiSimple;
    private JSeparator jsepHelp1;

    /**
     * Package-visible. The constructor strips the tree's own mouse listeners, so only
     * InstallFrameClosure receives its clicks.
     */
    JTree jtrOutline;

    private JMenuBar menuBar;
    private JMenu optionsMenu;

    /**
     * Order matters here: the icon paths, bundle and panel tree all have to exist before
     * initComponents uses them. The tree's listeners are swapped afterwards, and Next becomes the
     * default button last.
     */
    public InstallFrame(Application elApp, Splash sup) {
        super();
        app = elApp;
        pkgSigned = "/edu/sydalor/cs/icl/rest/swing/pics/" + (app.isPkgSigned() ? "locked_14x14.png" : "packageinfo_14x14.png");
        pkgSignedSelected = "/edu/sydalor/cs/icl/rest/swing/pics/" + (app.isPkgSigned() ? "locked_selected_14x14.png" : "packageinfo_selected_14x14.png");

        // Splash item 1 is pulsed off and item 2 is pulsed on with a caption; finishSetup pulses
        // item 2 off and hides the splash.
        sup.pulseItem(1, false);
        sup.pulseItem(2, true, "Configuring Installer");
        appResource = app.getResourceBundle();
        // jtrOutline and jpbPanelCompletion are still null at this point, so setupPanelTree only
        // rebuilds dmtnRoot and counts panels. The package's forceAdvanced flag picks the starting
        // mode.
        setupPanelTree(app.getPkgInfo().isForceAdvanced());
        System.gc();

        ImageIcon newIcon = new ImageIcon(getClass().getResource("/edu/sydalor/cs/icl/rest/swing/pics/arrow.png"));
        dtcr = new GSI_PanelTreeCellRenderer(newIcon, new ImageIcon(getClass().getResource("/edu/sydalor/cs/icl/rest/swing/pics/arrow_clear.png")));
        dtcr.setOpaque(false);


        // Only the first attribute entry is consulted. A null entry leaves the renderer's
        // background unchanged.
        ApplicationAttributes iaa = app.getPkgInfo().getHeader().getAppAttrs()[0];

        if (iaa != null) {
            dtcr.setBackground(iaa.getBackgroundColor());
        }

        initComponents();
        if (jtrOutline != null) {
            // Replace the tree's default mouse handling with our own listener
            MouseListener ml = new InstallFrameClosure(this);
            MouseListener[] l = jtrOutline.getMouseListeners();
            // getMouseListeners returns a separate array, so removing listeners inside this loop
            // does not skip any entries.
            for (int i = 0; l != null && i < l.length; i++) {
                jtrOutline.removeMouseListener(l[i]);
            }
            jtrOutline.addMouseListener(ml);
        }
        // The "signed and verified" prefix is added only for signed packages.
        jlblPkgSecurity.setToolTipText((app.isPkgSigned() ? "Package is signed and verified.  " : "") + "Click to get package info");
        // As default button, Next fires when Enter is pressed. enableNext reasserts this after
        // each enable or disable.
        rootPane.setDefaultButton(jbNext);
        jbNext.requestFocusInWindow();
    }

    /**
     * Second setup stage, called after construction. It opens start_Panel, fixes the size at 640
     * by 480, centres the frame, stacks the background DisplayItems behind the controls, and hides
     * the splash.
     */
    public void finishSetup(Splash sup) {
        ApplicationAttributes iaa = app.getPkgInfo().getHeader().getAppAttrs()[0];
        if (iaa != null) {
            dtcr.setBackground(iaa.getBackgroundColor());
        }
        // Navigation starts at the same start_Panel key that setupPanelTree walks from.
        app.gotoNext("start_Panel");

        // The bar is reset to 0 and then hidden below, so it does not show at startup.
        jpbPanelCompletion.setValue(0);
        pack();
        setSize(640, 480);
        Dimension dim = getToolkit().getScreenSize();
        // Centring uses the fixed size set above. On a 1920 by 1080 screen: x = 960 - 320 = 640
        // and y = 540 - 240 = 300.
        setLocation((int) (0.5 * dim.width - 0.5 * getSize().width), (int) (0.5 * dim.height - 0.5 * getSize().height));
        jpbPanelCompletion.setVisible(false);
        // dim now holds the content-pane size, which is used below to scale the background image
        // to its height.
        dim = getContentPane().getSize();

        Image img = null;
        DisplayItem diBG = null;
        GridBagConstraints gridBagConstraints = null;
        // Any exception while reading the colour or loading the image is swallowed. img then stays
        // null and the image layers are skipped, though a background colour may already have been
        // applied.
        try {
            if (iaa != null) {

                setBackground(iaa.getBackgroundColor());
                getContentPane().setBackground(iaa.getBackgroundColor());
                img = new ImageIcon(iaa.getBackgroundImage().toURL()).getImage();

            } else {
                // Fallback light grey, the same value the button bar is given in initComponents.
                setBackground(new Color(233, 236, 233));
                getContentPane().setBackground(new Color(233, 236, 233));

            }
        } catch (Exception e) {
        }
        if (img != null) {
            // The scale factor matches the image height to the content pane and keeps the aspect
            // ratio. A 200 by 100 image in a pane 430 high gives multiple 4.3 and a scaled size of
            // 860 by 430.
            float multiple = (float) dim.height / (float) img.getHeight(null);
            int newWidth = (int) Math.floor(img.getWidth(null) * multiple);
            int newHeight = (int) Math.floor(img.getHeight(null) * multiple);

            // A tint rectangle in the content background colour, alpha 0.9, spanning every grid
            // cell. Swing paints higher indexes underneath lower ones, so appending it at the end
            // puts it behind every existing control.
            diBG = new DisplayItem(new Rectangle2D.Double(0, 0, getWidth(), getHeight()), getContentPane().getBackground(), null);
            diBG.setMaxAlpha(0.9f);
            diBG.setAlpha(0.9f);
            diBG.setUPAction(0);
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
            getContentPane().add(diBG, gridBagConstraints, getContentPane().getComponentCount());

            // The scaled image is appended after the tint, so it lies beneath the tint and is
            // drawn through it.
            diBG = new DisplayItem(new ImageIcon(img.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH)), null);
            diBG.setMaxAlpha(1f);
            diBG.setAlpha(1f);
            diBG.setUPAction(0);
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
            getContentPane().add(diBG, gridBagConstraints, getContentPane().getComponentCount());

            // This is a static setting shared by all panels. The save and restore further down
            // leave it at 0.8 only on this image path.
            GSI_Panels.setBackgroundOpacity(0.8f);
        }
        // Without the mrj.version property, the package-status label goes on the menu bar. The
        // menu bar keeps its default box layout, which ignores the constraints, so the stretching
        // padding panel pushes the label to the right end.
        if (System.getProperty("mrj.version") == null) {
            JPanel padding = new JPanel();
            padding.setOpaque(false);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = -1;
            gridBagConstraints.gridy = -1;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            menuBar.add(padding, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = -1;
            gridBagConstraints.gridy = -1;
            gridBagConstraints.fill = GridBagConstraints.VERTICAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
            gridBagConstraints.gridheight = GridBagConstraints.REMAINDER;
            menuBar.add(jlblPkgSecurity);
        } else {
            // On this path the status label is never added, so the package-info menu item is the
            // route to package info; on the other path that item is never added. The edit runs
            // later on the event thread: Exit and About leave the menus, and a separator plus
            // Package Info join Help.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    fileMenu.remove(jmiExit);
                    helpMenu.remove(aboutMenuItem);
                    helpMenu.add(jsepHelp1);
                    helpMenu.add(aboutPkgMenuItem);
                }
            });
        }
        jpBody.setSize(getWidth(), getHeight());
        // The previous opacity is saved, the strip is built under 0.8, and the old value is put
        // back. With a background image this keeps 0.8; without one, the earlier value returns.
        float tmpF = GSI_Panels.getBackgroundOpacity();
        GSI_Panels.setBackgroundOpacity(0.8f);
        // The strip is 160 wide, matching the outline tree's fixed width. It shares the tree's
        // cell at column 0, spanning two rows.
        diBG = new DisplayItem(new Rectangle2D.Double(0, 0, 160, getHeight()), Color.GRAY, null);
        diBG.setDynamicSize(true);
        diBG.setMaxAlpha(0.25f);
        diBG.setAlpha(0.25f);
        diBG.setUPAction(0);
        diBG.setVisible(true);
        gridBagConstraints = new GridBagConstraints();

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        // Inserted at index 0, the grey strip is the topmost component and is drawn over the
        // outline column with alpha 0.25.
        getContentPane().add(diBG, gridBagConstraints, 0);

        GSI_Panels.setBackgroundOpacity(tmpF);
        sup.pulseItem(2, false);
        sup.hide();
        sup = null;
        Graphics2D g2 = (Graphics2D) getGraphics();
        System.gc();
    }

    /**
     * Creates and lays out every widget. It needs dmtnRoot, dtcr, iPanelNumber and pkgSigned to be
     * set already. Each action listener forwards to handleEvents, which branches on the action
     * command.
     */
    private void initComponents() {
        jlblPkgSecurity = new JLabel();
        jsepHelp1 = new JSeparator();
        aboutPkgMenuItem = new JCheckBoxMenuItem();
        jtrOutline = new JTree(dmtnRoot);
        jpBody = new JPanel();
        jpButtonBar = new JPanel();
        jpButtonBarPadding = new JPanel();
        jbHelp = new JButton();
        // The range is 0 to panelCount minus 1; for example, 6 listed panels give 0 to 5.
        jpbPanelCompletion = new JProgressBar(JProgressBar.HORIZONTAL, 0, iPanelNumber - 1);
        jbBack = new JButton();
        jbNext = new JButton();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        jmiOpen = new JMenuItem();
        jmiSave = new JMenuItem();
        jmiSaveAs = new JMenuItem();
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
        jlblPkgSecurity.addMouseListener(new InstallFrameClosure3(this));

        aboutPkgMenuItem.setText("Package Info");
        aboutPkgMenuItem.setToolTipText("Display Package Info");
        // The Back button borrows this same command while the package-info panel is open, so
        // pressing Back closes it through the same toggle branch.
        aboutPkgMenuItem.setActionCommand("aboutPkg");
        aboutPkgMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        getContentPane().setLayout(new GridBagLayout());

        // The frame does not hide or close itself. The window listener added below decides what a
        // close request does.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        // When the header has no title, the base name plus " Installer" is used, the same rule
        // setupPanelTree applies to the tree root.
        setTitle(app.getPkgInfo().getHeader().getTitle() != null ? app.getPkgInfo().getHeader().getTitle() : app.getPkgInfo().getHeader().getBase() + " Installer");
        setFont(new Font("Helvetica", 0, 12));
        // A name without a leading slash resolves relative to this class's package.
        setIconImage(new ImageIcon(getClass().getResource("pics/icl_fav_icon.gif")).getImage());
        setName(app.getPkgInfo().getHeader().getBase() + " Installer");
        addWindowListener(new InstallFrameClosure5(this));

        jtrOutline.setBackground(null);
        jtrOutline.setCellRenderer(dtcr);
        // The tree is transparent and locked to 160 by 72. The root is hidden so only panel titles
        // appear, at most one row can be selected, and the tree takes no focus, so keyboard focus
        // stays on the buttons.
        jtrOutline.setExpandsSelectedPaths(false);
        jtrOutline.setFocusable(false);
        jtrOutline.setMaximumSize(new Dimension(160, 72));
        jtrOutline.setMinimumSize(new Dimension(160, 72));
        jtrOutline.setPreferredSize(new Dimension(160, 72));
        jtrOutline.setRootVisible(false);
        jtrOutline.setOpaque(false);
        jtrOutline.putClientProperty("JTree.lineStyle", "None");
        jtrOutline.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 0.1;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(4, 10, 1, 5);
        // The tree sits in column 0 across two rows; the body (row 0) and button bar (row 1) share
        // column 1.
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
        jpButtonBar.setMinimumSize(new Dimension(423, 45));
        jpButtonBar.setPreferredSize(new Dimension(423, 45));
        jpButtonBar.setRequestFocusEnabled(false);
        jpButtonBar.setOpaque(false);
        jpButtonBarPadding.setOpaque(false);

        // The padding cell sits between the help button (x 0) and the progress bar (x 2). With
        // weights 1.1 against 1.0, 210 spare pixels split as 110 to the padding and 100 to the
        // bar.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.1;
        jpButtonBar.add(jpButtonBarPadding, gridBagConstraints);

        jbHelp.setText("?");
        // An explicit command, because handleEvents cannot rely on the "?" text.
        jbHelp.setActionCommand("panelHelp");
        jbHelp.setDefaultCapable(false);
        jbHelp.setMargin(new Insets(3, 5, 3, 5));
        jbHelp.setMaximumSize(new Dimension(25, 29));
        jbHelp.setMinimumSize(new Dimension(25, 29));
        jbHelp.setPreferredSize(new Dimension(25, 29));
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
        // With no explicit command, Back reports its text, "Back". The package-info toggle
        // switches it to "aboutPkg" and back.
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

        // Next likewise sends its text, "Next", which makes handleEvents call app.gotoNext(null).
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
        jmiSave.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiSave);

        jmiSaveAs.setText("Save As ...");
        // Set explicitly because the text "Save As ..." is not what handleEvents compares against.
        jmiSaveAs.setActionCommand("SaveAs");
        jmiSaveAs.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        fileMenu.add(jmiSaveAs);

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
        // The two radio items are not in a ButtonGroup, so handleEvents clears the other one by
        // hand. A forced-advanced package shows Advanced selected with both items disabled.
        jrbmiSimple.setSelected(!app.getPkgInfo().isForceAdvanced());
        jrbmiSimple.setText("Simple");
        jrbmiSimple.setToolTipText("Hide all the advanced options");
        jrbmiSimple.setEnabled(!app.getPkgInfo().isForceAdvanced());
        jrbmiSimple.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                handleEvents(evt);
            }
        });

        optionsMenu.add(jrbmiSimple);

        jrbmiAdvanced.setSelected(app.getPkgInfo().isForceAdvanced());
        jrbmiAdvanced.setText("Advanced");
        jrbmiAdvanced.setToolTipText("Show all of the advanced installation options");
        jrbmiAdvanced.setEnabled(!app.getPkgInfo().isForceAdvanced());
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
        // This command opens the about box; the item's text alone would arrive as "About", which
        // no branch checks.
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
     * Toggles the package-info panel from a click on the status label, mirroring the aboutPkg
     * branch of handleEvents. It does nothing unless app currently has a display panel.
     */
    final void handleMouseClicked(MouseEvent evt) {
        if (evt.getSource().equals(jlblPkgSecurity) && app.getJpDisplay() != null) {
            if (app.getJpDisplay().getName().equals("PkgSecurityInfo")) {
                jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(pkgSigned)));
                app.gotoPrevious();
                jbBack.setActionCommand("Back");
                jlblPkgSecurity.setOpaque(false);
            } else {
                // While the info panel is open, Next is disabled and Back is rewired to
                // "aboutPkg", so Back closes it through the toggle branch.
                jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(pkgSignedSelected)));
                app.gotoNext("PkgSecurityInfo");
                jbBack.setActionCommand("aboutPkg");
                jbNext.setEnabled(false);
            }
        }
    }

    /**
     * Dispatches on action command. Most comparisons ignore case, while "Contents" and "aboutPkg"
     * must match exactly. A command that matches no branch, such as "Open", does nothing.
     */
    private void handleEvents(ActionEvent evt) {
        String tmpString = evt.getActionCommand();
        if (tmpString.equalsIgnoreCase("Next")) {
            app.gotoNext(null);
        } else if (tmpString.equalsIgnoreCase("Back")) {
            app.gotoPrevious();
        } else if (tmpString.equalsIgnoreCase("Save")) {
            app.setSaved(false);
            app.doSave();
        } else if (tmpString.equalsIgnoreCase("SaveAs")) {
            app.setSaved(false);
            app.doSave(true, false);
        } else if (tmpString.equalsIgnoreCase("Exit")) {
            app.doShutdown();
        } else if (tmpString.equalsIgnoreCase("Simple") && app.isBCurrentType()) {
            setupPanelTree(false);
            jrbmiAdvanced.setSelected(false);
        } else if (tmpString.equalsIgnoreCase("Advanced") && !app.isBCurrentType()) {
            setupPanelTree(true);
            jrbmiSimple.setSelected(false);
        } else if (tmpString.equalsIgnoreCase("panelHelp")) {
            if (app.getHelpLocation() != null) {
                helpWindow.show(app.getHelpLocation());
            }
        } else if (tmpString.equals("Contents")) {
            if (app.getHelpLocation() != null) {
                // The page fragment is replaced with #toc: "guide.html#install" becomes
                // "guide.html#toc".
                helpWindow.show(app.getHelpLocation().split("#")[0] + "#toc");
            }
        } else if (tmpString.equals("aboutPkg")) {
            // The check mark follows the state after this toggle: it is selected when the info
            // panel is about to open.
            aboutPkgMenuItem.setSelected(!app.getJpDisplay().getName().equals("PkgSecurityInfo"));
            if (app.getJpDisplay().getName().equals("PkgSecurityInfo")) {
                jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(pkgSigned)));
                app.gotoPrevious();
                jbBack.setActionCommand("Back");
                jlblPkgSecurity.setOpaque(false);
            } else {
                jlblPkgSecurity.setIcon(new ImageIcon(getClass().getResource(pkgSignedSelected)));
                app.gotoNext("PkgSecurityInfo");
                jbBack.setActionCommand("aboutPkg");
                jbNext.setEnabled(false);
            }
        } else if (tmpString.equalsIgnoreCase("aboutApplication")) {
            aboutBox.show();
        }
    }

    /**
     * Package-visible entry used for window closing; it starts the application shutdown.
     */
    final void exitForm(WindowEvent evt) {
        app.doShutdown();
    }

    /**
     * The argument must be an ActionEvent; anything else raises ClassCastException at the cast.
     */
    public void handleEvent(Object e) {
        handleEvents((ActionEvent) e);
    }

    public Application getApp() {
        return app;
    }

    public ResourceBundle getResourceBundle() {
        return appResource;
    }

    public Package getDefaultPackage() {
        return getClass().getPackage();
    }

    /**
     * Re-setting the default button keeps Enter bound to Next after panels enable or disable it.
     */
    public void enableNext(boolean b) {
        if (!headless) {
            jbNext.setEnabled(b);
            getRootPane().setDefaultButton(jbNext);
        }
    }

    /**
     * Rebuilds the outline for simple or advanced mode. In advanced mode every panel in the chain
     * is listed; in simple mode panels whose _Type is "advanced" are left out. It also renumbers
     * the current panel's id so the selection and progress follow it.
     */
    public void setupPanelTree(boolean isAdvanced) {
        // Stored in app first, since handleEvents compares against app.isBCurrentType() when
        // choosing whether to rebuild.
        app.setBCurrentType(isAdvanced);
        iPanelNumber = 0;
        // Before rebuilding, app steps back for as long as the current panel is skippable.
        while (app.getJpDisplay() != null && app.getJpDisplay().isSkippable()) {
            app.gotoPrevious();
        }
        if (dmtnRoot == null) {
            dmtnRoot = new DefaultMutableTreeNode(app.getPkgInfo().getHeader().getTitle() != null ? app.getPkgInfo().getHeader().getTitle() : app.getPkgInfo().getHeader().getBase() + " Installer");
        } else {
            dmtnRoot.removeAllChildren();
            dmtnRoot.setUserObject(app.getPkgInfo().getHeader().getTitle() != null ? app.getPkgInfo().getHeader().getTitle() : app.getPkgInfo().getHeader().getBase() + " Installer");
        }
        // For each panel key K, K_Title, K_Type and K_Next are read. A missing title ends the walk
        // through the outer catch, a missing type counts as simple, and a missing or empty K_Next
        // ends the walk after K. Example: with start_Panel=Welcome, Welcome_Next=Dest,
        // Dest_Type=advanced, Dest_Next=Finish and Finish_Next empty, simple mode lists Welcome
        // and Finish, while advanced mode lists all three.
        String tmpKey = appResource.getString("start_Panel"), sTitle = null;
        boolean bType = isAdvanced;
        // Walk the chain of panels via their "_Next" resource keys
        while (tmpKey != null && !tmpKey.equalsIgnoreCase("")) {
            try {
                sTitle = appResource.getString(tmpKey + "_Title");
                try {
                    String sType = appResource.getString(tmpKey + "_Type");
                    if (sType.equalsIgnoreCase("advanced")) {
                        bType = true;
                    }
                } catch (Exception e) {
                }
                // The License panel's title comes from the header: "Readme", "License" or
                // "Readme/License". With neither field present the title is null and the panel is
                // not listed, but the walk continues.
                if (tmpKey.equalsIgnoreCase("License")) {
                    sTitle = null;
                    if (app.getPkgInfo().getHeader().getInfo() != null || app.getPkgInfo().getHeader().getInfouri() != null) {
                        sTitle = "Readme";
                    }
                    if (app.getPkgInfo().getHeader().getLicense() != null || app.getPkgInfo().getHeader().getLicenseuri() != null) {
                        sTitle = (sTitle == null ? "" : sTitle + "/") + "License";
                    }
                }
                if (sTitle != null && bType == isAdvanced) {
                    DefaultMutableTreeNode tmpNode = new DefaultMutableTreeNode(sTitle);

                    dmtnRoot.add(tmpNode);
                    // The displayed panel's id becomes its row in the new list. For example, if it
                    // is the third listed panel its id becomes 2, which is then used for the tree
                    // selection and the progress value.
                    if (app.getJpDisplay() != null && tmpKey.equalsIgnoreCase(app.getJpDisplay().getName())) app.getJpDisplay().setId(iPanelNumber);
                    if (app.getJpDisplay() != null && iPanelNumber <= app.getJpDisplay().getId()) {
                    }
                    // Only listed panels are counted, so ids match tree rows.
                    iPanelNumber++;
                }
                try {
                    tmpKey = appResource.getString(tmpKey + "_Next");
                } catch (Exception e) {
                    tmpKey = null;
                }
            } catch (Exception e) {
                break;
            }
            // Reset for the next key, because _Type can only raise bType and never lowers it.
            bType = isAdvanced;
        }

        if (jtrOutline != null) {
            ((DefaultTreeModel) jtrOutline.getModel()).nodeChanged(dmtnRoot);
            ((DefaultTreeModel) jtrOutline.getModel()).nodeStructureChanged(dmtnRoot);
            // The displayed panel's new id selects its row in the outline.
            jtrOutline.setSelectionRow(app.getJpDisplay().getId());
        }
        if (jpbPanelCompletion != null) {
            if (app.getJpDisplay() != null) jpbPanelCompletion.setValue(app.getJpDisplay().getId());
            // The maximum is the last row index: 5 listed panels give a maximum of 4.
            jpbPanelCompletion.setMaximum(--iPanelNumber);
        }
        app.setIPanelNumber(iPanelNumber);
    }

    /**
     * Property names in the excluded list are ignored. For "status" and "message", the event
     * source's toString, not the new value, is printed with two spaces of indent. Holding
     * app.out's lock keeps these lines from interleaving with other writers that lock the same
     * stream. All other names have no effect.
     */
    public void propertyChange(PropertyChangeEvent e) {
        String name = e.getPropertyName();
        Object o = e.getSource();
        if (!name.equals("location") && !name.equals("username") &&
                !name.equals("port") && !name.equals("foreground") &&
                !name.equals("background") && !name.equals("enabled") &&
                !name.equals("badLocation") && !name.equals("buildmaster") && !name.equals("filemaster")) {
            if (name.equals("status") || name.equals("message")) {
                synchronized (app.out) {
                    app.out.println("  " + o.toString());
                }
            } else if (name.equals("removed")) {
            }
        }
    }

    public JButton getjbBack() {
        return jbBack;
    }

    public JButton getjbNext() {
        return jbNext;
    }

    public JTree getjtrOutline() {
        return jtrOutline;
    }

    public JProgressBar getjpbPanelCompletion() {
        return jpbPanelCompletion;
    }

    public JPanel getJpBody() {
        return jpBody;
    }

    /**
     * Only the field is replaced; the panel initComponents placed in the content pane stays where
     * it is.
     */
    public void setJpBody(JPanel jpBody) {
        this.jpBody = jpBody;
    }

    /**
     * The flag is passed through so app can tell a shutdown-hook call from an ordinary exit.
     */
    public void doShutdown(boolean isShutdownHook) {
        this.app.doShutdown(isShutdownHook);
    }

    public Object getAboutDialog() {
        return aboutBox;
    }

    public void setDocumentLocation(String pkgLoc) {
        app.setDocumentLocation(pkgLoc);
    }

    public boolean isDocumentFixed() {
        return app.isDocumentFixed();
    }
}
