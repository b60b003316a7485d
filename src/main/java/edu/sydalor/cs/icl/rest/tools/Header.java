/*
 * Builds and drives the wizard page where a package header is edited: title, base, version, URIs,
 * description, info and license text, a force-accept flag, and per-component background image,
 * colour and icon for the installer, explorer and monitor. finishSetup builds the Swing form once
 * and arranges it into a basic section and an advanced section that nests three sub-panels. Each
 * editable field carries a component name and a focus listener constructed around this panel.
 * updateRegistry uses the event source's name, plus its parent's name for the three sub-panels, to
 * copy that field's text into the shared PackageHeader and mark the frame unsaved. updateInfo
 * works the other way, refilling the fields from the header the parent frame currently holds, so
 * it needs finishSetup to have built the fields first.
 */
package edu.sydalor.cs.icl.rest.tools;

import edu.sydalor.cs.icl.rest.swing.JSectionPanel;
import edu.sydalor.cs.icl.rest.swing.ReSTViewport;
import edu.sydalor.cs.icl.rest.util.ApplicationAttributes;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.net.URI;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * The Class Header provides a consistent means to interact with the Header information
 * for a ReST Component.
 */
public class Header extends WizardPanel {

    /** The Constant serialVersionUID. */
    protected static final long serialVersionUID = 200600201529L;

    /** The packages information. */
    PackageInfo pkgInfo = null;

    /** The checkbox for if to force the user to accept the license. */
    private JCheckBox jckbForceAccept;

    /** The editorpane description. */
    private JEditorPane jepDescription;

    /** The editorpane info. */
    private JEditorPane jepInfo;

    /** The editorpane license. */
    private JEditorPane jepLicense;

    /** The label background color 1. */
    private JLabel jlBGColor1;

    /** The label background color 2. */
    private JLabel jlBGColor2;

    /** The label background image field 1. */
    private JLabel jlBgImage1;

    /** The label background image field 2. */
    private JLabel jlBgImage2;

    /** The label checksum uri. */
    private JLabel jlChecksumURI;

    /** The label fav icon field 1. */
    private JLabel jlFavIcon1;

    /** The label fav icon field 2. */
    private JLabel jlFavIcon2;

    /** The panel for basic header items. */
    private JPanel jpnlBasic;

    /** The panel for the explorer items. */
    private JPanel jpnlExplorer;

    /** The panel for the installer items. */
    private JPanel jpnlInstaller;

    /** The panel for the monitor items. */
    private JPanel jpnlMonitor;

    /** The scrollpane for the header. */
    private JScrollPane jspHeader;

    /** The panel to contain all of the header items. */
    private JSectionPanel jspnlHeader;

    /** The textfield background color for installer. */
    private JTextField jtfBGColor;

    /** The textfield background color explorer. */
    private JTextField jtfBGColor1;

    /** The textfield background color monitor. */
    private JTextField jtfBGColor2;

    /** The textfield base. */
    private JTextField jtfBase;

    /** The textfield background image for installer. */
    private JTextField jtfBgImage;

    /** The textfield background image for explorer. */
    private JTextField jtfBgImage1;

    /** The textfield background image for monitor. */
    private JTextField jtfBgImage2;

    /** The textfield cecksum uri. */
    private JTextField jtfCecksumURI;

    /** The textfield fav icon for installer. */
    private JTextField jtfFavIcon;

    /** The textfield fav icon for explorer. */
    private JTextField jtfFavIcon1;

    /** The textfield fav icon for monitor. */
    private JTextField jtfFavIcon2;

    /** The jtf info uri. */
    private JTextField jtfInfoURI;

    /** The jtf license uri. */
    private JTextField jtfLicenseURI;

    /** The jtf packager. */
    private JTextField jtfPackager;

    /** The jtf packager uri. */
    private JTextField jtfPackagerURI;

    /** The jtf short title. */
    private JTextField jtfShortTitle;

    /** The jtf title. */
    private JTextField jtfTitle;

    /** The jtf uri. */
    private JTextField jtfURI;

    /** The jtf version. */
    private JTextField jtfVersion;

    /**
     * Instantiates a new header panel.
     * 
     * @param elResource
     *            the ResourceBundle
     * @param elPanel
     *            the parent panel
     * @param parentFrame
     *            the parent frame
     */
    public Header(ResourceBundle elResource, WizardPanel elPanel, ReSTPackager parentFrame) {
        super(elResource, elPanel, parentFrame);
        // Only the package info reference is captured here; every Swing field stays null until
        // finishSetup calls initComponents, so no refresh or focus handling can happen before
        // that.
        pkgInfo = parentFrame.getPkgInfo();
    }

    /**
     * {@inheritDoc}
     * 
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#finishSetup()
     */
    @Override
    public boolean finishSetup() {
        // The inherited setupFinished flag keeps the components from being built twice; when it is
        // already true, only the superclass step runs.
        if (!setupFinished) {
            initComponents();
            jspnlHeader.useSectionPadding(true);
            // The string ids "Basic" and "Advanced" are the handles the section panel uses, for
            // example in setSectionVisible; only Basic is made visible explicitly here.
            jspnlHeader.createSection("Basic", "Basic Header Settings ",
                    "Basic header settings required to create a package", jpnlBasic);
            jspnlHeader.setSectionVisible("Basic", true);
            // A second section panel, non-opaque like the other containers, groups the installer,
            // explorer and monitor panels so that they appear together inside the single Advanced
            // section.
            JSectionPanel tmpP = new JSectionPanel();
            tmpP.setOpaque(false);
            tmpP.createSection("InstallerProperties", "Installer Properties",
                    "Customize the Installer look for your package", jpnlInstaller);
            tmpP.createSection("ExplorerProperties", "Explorer Properties",
                    "Customize the Explorer look for your package", jpnlExplorer);
            tmpP.createSection("MonitorProperties", "Monitor Properties", "Customize the Monitor look for your package",
                    jpnlMonitor);
            jspnlHeader.createSection("Advanced", "Advanced Header Settings",
                    "Advanced header settings when creating a package", tmpP);
            // When the header already has a title but no base, a base is derived from the title
            // field text by lowercasing and turning spaces into underscores, e.g. "My Suite 2"
            // becomes "my_suite_2", and is written to both the field and the header.
            if (!pkgInfo.getHeader().getTitle().equals("") && pkgInfo.getHeader().getBase().equals("")) {
                String tmp = jtfTitle.getText().toLowerCase().replace(' ', '_');
                jtfBase.setText(tmp);
                pkgInfo.getHeader().setBase(tmp);
            }
        }
        // The superclass result is returned whether or not this pass built anything.
        return super.finishSetup();
    }

    /**
     * {@inheritDoc}
     * 
     * @see edu.sydalor.cs.icl.rest.wizard.WizardPanel#panelSetup()
     */
    @Override
    public void panelSetup() {
        // Refreshing goes through the no-argument updateInfo declared outside this class, so each
        // time the page is set up the form shows the current header values.
        updateInfo();
    }

    /**
     * Creates and lays out the form components.
     */
    private void initComponents() {

        // Every widget is created before any layout work; labels that are never touched again stay
        // local, while anything read later by updateRegistry or updateInfo is kept in an instance
        // field.
        jpnlBasic = new JPanel();
        JLabel jlTitle = new JLabel();
        jtfTitle = new JTextField();
        JLabel jlShortTitle = new JLabel();
        jtfShortTitle = new JTextField();
        JLabel jlBase = new JLabel();
        jtfBase = new JTextField();
        JLabel jlVersion = new JLabel();
        jtfVersion = new JTextField();
        JLabel jlURI = new JLabel();
        jtfURI = new JTextField();
        JLabel jlPackager = new JLabel();
        jtfPackager = new JTextField();
        JLabel jlPackagerURI = new JLabel();
        jtfPackagerURI = new JTextField();
        JLabel jlDescription = new JLabel();
        JScrollPane jspDescription = new JScrollPane();
        jepDescription = new JEditorPane();
        JLabel jlInfo = new JLabel();
        JScrollPane jspInfo = new JScrollPane();
        jepInfo = new JEditorPane();
        JLabel jlInfoURI = new JLabel();
        jtfInfoURI = new JTextField();
        JLabel jlLicense = new JLabel();
        JScrollPane jspLicense = new JScrollPane();
        jepLicense = new JEditorPane();
        JLabel jlLicenseURI = new JLabel();
        jtfLicenseURI = new JTextField();
        jckbForceAccept = new JCheckBox();
        jlChecksumURI = new JLabel();
        jtfCecksumURI = new JTextField();
        jpnlInstaller = new JPanel();
        JLabel jlBgImage = new JLabel();
        jtfBgImage = new JTextField();
        JLabel jlBGColor = new JLabel();
        jtfBGColor = new JTextField();
        JLabel jlFavIcon = new JLabel();
        jtfFavIcon = new JTextField();
        jpnlExplorer = new JPanel();
        jlBgImage1 = new JLabel();
        jtfBgImage1 = new JTextField();
        jlBGColor1 = new JLabel();
        jtfBGColor1 = new JTextField();
        jlFavIcon1 = new JLabel();
        jtfFavIcon1 = new JTextField();
        jpnlMonitor = new JPanel();
        jlBgImage2 = new JLabel();
        jtfBgImage2 = new JTextField();
        jlBGColor2 = new JLabel();
        jtfBGColor2 = new JTextField();
        jlFavIcon2 = new JLabel();
        jtfFavIcon2 = new JTextField();
        jspHeader = new JScrollPane();
        jspnlHeader = new JSectionPanel();

        // jpnlBasic is a two-column grid: labels in column 0 anchored to the right with a 2-pixel
        // gap before the input, inputs in column 1 stretched horizontally with weightx 0.5, one
        // row per header item from 0 down to 12.
        jpnlBasic.setLayout(new GridBagLayout());

        jpnlBasic.setOpaque(false);
        jlTitle.setText("Title: ");
        jlTitle.setToolTipText("Name to id the package in the ReST Components");
        // A fresh GridBagConstraints is made for every add, so the anchor, fill, insets and
        // weights set for one component cannot carry over to the next.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlTitle, gridBagConstraints);

        // Required items get the colour from the inherited getRequiredComponentColor; optional
        // ones such as short title, info URI and license URI keep the default background.
        jtfTitle.setBackground(getRequiredComponentColor());
        // This name is the key updateRegistry matches on, so changing it here without changing the
        // matching string there stops edits of this field from reaching the header.
        jtfTitle.setName("Title");
        // Each field gets its own listener instance, each built with a reference to this panel so
        // that focus changes on the field can be routed back here.
        jtfTitle.addFocusListener(new HeaderClosure(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfTitle, gridBagConstraints);

        jlShortTitle.setText("Short Title: ");
        jlShortTitle.setToolTipText("The title automatically used if the title is to long to be displayed in a " + "given component.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlShortTitle, gridBagConstraints);

        jtfShortTitle.setName("ShortTitle");
        jtfShortTitle.addFocusListener(new HeaderClosure2(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfShortTitle, gridBagConstraints);

        jlBase.setText("Base: ");
        jlBase.setToolTipText("The base of the software package (must be alpha-numeric and can include " + "'-' and '_')");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlBase, gridBagConstraints);

        jtfBase.setBackground(getRequiredComponentColor());
        jtfBase.setName("Base");
        jtfBase.addFocusListener(new HeaderClosure3(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfBase, gridBagConstraints);

        jlVersion.setText("Version: ");
        jlVersion.setToolTipText("The version of the software, not the ReST package.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlVersion, gridBagConstraints);

        jtfVersion.setBackground(getRequiredComponentColor());
        jtfVersion.setName("Version");
        jtfVersion.addFocusListener(new HeaderClosure4(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfVersion, gridBagConstraints);

        jlURI.setText("URI: ");
        jlURI.setToolTipText("A uri for additional information (i.e. http://benchmarks.example/ for HPCChallenge)");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlURI, gridBagConstraints);

        jtfURI.setBackground(getRequiredComponentColor());
        jtfURI.setName("URI");
        jtfURI.addFocusListener(new HeaderClosure5(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfURI, gridBagConstraints);

        jlPackager.setText("Packager: ");
        jlPackager.setToolTipText("Handle of the packager");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlPackager, gridBagConstraints);

        jtfPackager.setBackground(getRequiredComponentColor());
        jtfPackager.setName("Packager");
        jtfPackager.addFocusListener(new HeaderClosure6(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfPackager, gridBagConstraints);

        jlPackagerURI.setText("Packager URI:");
        jlPackagerURI.setToolTipText("URI to contact the packager");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlPackagerURI, gridBagConstraints);

        jtfPackagerURI.setBackground(getRequiredComponentColor());
        jtfPackagerURI.setName("PackagerURI");
        jtfPackagerURI.addFocusListener(new HeaderClosure7(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfPackagerURI, gridBagConstraints);

        jlDescription.setText("Description: ");
        jlDescription.setToolTipText("Software package description");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlDescription, gridBagConstraints);

        // The description, info and license areas sit in scroll panes that keep at least 72 pixels
        // of height when the panel is squeezed and start 110 pixels wide.
        jspDescription.setMinimumSize(new Dimension(24, 72));
        jspDescription.setPreferredSize(new Dimension(110, 72));
        // Editor panes are named like the text fields; their parent is the scroll pane's viewport,
        // which is fine because only the name is consulted for these items in updateRegistry.
        jepDescription.setName("Description");
        jepDescription.addFocusListener(new HeaderClosure8(this));
        jspDescription.setViewportView(jepDescription);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        // fill BOTH with weighty 0.5 on rows 7, 8 and 10 means only the description, info and
        // license areas grow vertically, sharing any extra height equally.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        jpnlBasic.add(jspDescription, gridBagConstraints);

        jlInfo.setText("Info: ");
        jlInfo.setToolTipText("Space for a readme or additional information to display in the ReST Installer");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlInfo, gridBagConstraints);

        jspInfo.setMinimumSize(new Dimension(24, 72));
        jspInfo.setPreferredSize(new Dimension(110, 72));
        jepInfo.setName("Info");
        jepInfo.addFocusListener(new HeaderClosure9(this));
        jspInfo.setViewportView(jepInfo);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        jpnlBasic.add(jspInfo, gridBagConstraints);

        jlInfoURI.setText("Info URI: ");
        jlInfoURI.setToolTipText("URL for a readme or additional information to display");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlInfoURI, gridBagConstraints);

        jtfInfoURI.setName("InfoURI");
        jtfInfoURI.addFocusListener(new HeaderClosure10(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfInfoURI, gridBagConstraints);

        jlLicense.setText("License: ");
        jlLicense.setToolTipText("Licensing information about the software.  The license could be entered explicitly " +
                "or a uri can be given.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlLicense, gridBagConstraints);

        jspLicense.setMinimumSize(new Dimension(24, 72));
        jspLicense.setPreferredSize(new Dimension(110, 72));
        jepLicense.setName("License");
        jepLicense.addFocusListener(new HeaderClosure11(this));
        jspLicense.setViewportView(jepLicense);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 0.5;
        gridBagConstraints.weighty = 0.5;
        jpnlBasic.add(jspLicense, gridBagConstraints);

        jlLicenseURI.setText("License URI: ");
        jlLicenseURI.setToolTipText("Licensing information about the software.  The license could be entered" +
                " explicitly or a uri can be given.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 2);
        jpnlBasic.add(jlLicenseURI, gridBagConstraints);

        jtfLicenseURI.setName("LicenseURI");
        jtfLicenseURI.addFocusListener(new HeaderClosure12(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 11;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlBasic.add(jtfLicenseURI, gridBagConstraints);

        jckbForceAccept.setText("Force user to accept the license");
        // This action command is the string jckbActionPerformed compares against; changing one
        // without the other leaves the checkbox no longer updating the header.
        jckbForceAccept.setActionCommand("forceAccept");
        // An empty border and zero margin keep the checkbox flush with the grid cells, and
        // non-opaque lets the panel behind it show.
        jckbForceAccept.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        jckbForceAccept.setMargin(new Insets(0, 0, 0, 0));
        jckbForceAccept.setName("forceAccept");
        jckbForceAccept.setOpaque(false);
        // Clicks are forwarded to jckbActionPerformed rather than going through the focus path, so
        // the flag is stored as soon as it is toggled without waiting for a focus change.
        jckbForceAccept.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jckbActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 12;
        // REMAINDER makes the checkbox span both columns; with the default centre anchor it sits
        // in the middle of that row.
        gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
        gridBagConstraints.insets = new Insets(2, 0, 2, 0);
        jpnlBasic.add(jckbForceAccept, gridBagConstraints);

        jlChecksumURI.setText("Checksum URI: ");
        jlChecksumURI.setToolTipText("This should be a package checksum as provided when " +
                "creating a package using ReSTPackager");
        jtfCecksumURI.addFocusListener(new HeaderClosure14(this));
        // The installer, explorer and monitor panels repeat one three-row layout of background
        // image, background colour and icon, with each input stretching horizontally in column 1.
        jpnlInstaller.setLayout(new GridBagLayout());

        // The panel name is what updateRegistry reads as the parent name to tell which component
        // an edit belongs to, because the fields in all three panels share the names BG_Image,
        // BG_Color and FavIcon.
        jpnlInstaller.setName("InstallerProperties");
        jpnlInstaller.setOpaque(false);
        jlBgImage.setText("Background Image: ");
        jlBgImage.setToolTipText("URI for the background image to use in this ReST component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // No anchor is set for these labels, so they use the default centre anchor in their cell,
        // with a 3-pixel gap on the left.
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlInstaller.add(jlBgImage, gridBagConstraints);

        jtfBgImage.setToolTipText("URI for the background image to use in this ReST component");
        jtfBgImage.setName("BG_Image");
        jtfBgImage.addFocusListener(new HeaderClosure15(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlInstaller.add(jtfBgImage, gridBagConstraints);

        jlBGColor.setText("Background Color:");
        jlBGColor.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlInstaller.add(jlBGColor, gridBagConstraints);

        jtfBGColor.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        jtfBGColor.setName("BG_Color");
        jtfBGColor.addFocusListener(new HeaderClosure16(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlInstaller.add(jtfBGColor, gridBagConstraints);

        jlFavIcon.setText("Fav Icon: ");
        jlFavIcon.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlInstaller.add(jlFavIcon, gridBagConstraints);

        jtfFavIcon.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        jtfFavIcon.setName("FavIcon");
        jtfFavIcon.addFocusListener(new HeaderClosure17(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlInstaller.add(jtfFavIcon, gridBagConstraints);

        jpnlExplorer.setLayout(new GridBagLayout());

        jpnlExplorer.setName("ExplorerProperties");
        jpnlExplorer.setOpaque(false);
        jlBgImage1.setText("Background Image: ");
        jlBgImage1.setToolTipText("URI for the background image to use in this ReST component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlExplorer.add(jlBgImage1, gridBagConstraints);

        jtfBgImage1.setToolTipText("URI for the background image to use in this ReST component");
        // Same name as the installer's image field; only the name of the enclosing panel separates
        // the two in updateRegistry.
        jtfBgImage1.setName("BG_Image");
        jtfBgImage1.addFocusListener(new HeaderClosure18(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlExplorer.add(jtfBgImage1, gridBagConstraints);

        jlBGColor1.setText("Background Color:");
        jlBGColor1.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlExplorer.add(jlBGColor1, gridBagConstraints);

        jtfBGColor1.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        jtfBGColor1.setName("BG_Color");
        jtfBGColor1.addFocusListener(new HeaderClosure19(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlExplorer.add(jtfBGColor1, gridBagConstraints);

        jlFavIcon1.setText("Fav Icon: ");
        jlFavIcon1.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlExplorer.add(jlFavIcon1, gridBagConstraints);

        jtfFavIcon1.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        jtfFavIcon1.setName("FavIcon");
        jtfFavIcon1.addFocusListener(new HeaderClosure20(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlExplorer.add(jtfFavIcon1, gridBagConstraints);

        jpnlMonitor.setLayout(new GridBagLayout());

        jpnlMonitor.setName("MonitorProperties");
        jpnlMonitor.setOpaque(false);
        jlBgImage2.setText("Background Image: ");
        jlBgImage2.setToolTipText("URI for the background image to use in this ReST component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlMonitor.add(jlBgImage2, gridBagConstraints);

        jtfBgImage2.setToolTipText("URI for the background image to use in this ReST component");
        // The monitor fields again reuse the shared names, relying on the MonitorProperties panel
        // name set above.
        jtfBgImage2.setName("BG_Image");
        jtfBgImage2.addFocusListener(new HeaderClosure21(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlMonitor.add(jtfBgImage2, gridBagConstraints);

        jlBGColor2.setText("Background Color:");
        jlBGColor2.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlMonitor.add(jlBGColor2, gridBagConstraints);

        jtfBGColor2.setToolTipText("Hex triplet (Web Color) to use as the background color of the specific " +
                "ReST Component");
        jtfBGColor2.setName("BG_Color");
        jtfBGColor2.addFocusListener(new HeaderClosure22(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlMonitor.add(jtfBGColor2, gridBagConstraints);

        jlFavIcon2.setText("Fav Icon: ");
        jlFavIcon2.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(0, 3, 0, 0);
        jpnlMonitor.add(jlFavIcon2, gridBagConstraints);

        jtfFavIcon2.setToolTipText("URI of the Icon to display in the upper left corner of the ReST component " +
                "in Windows");
        jtfFavIcon2.setName("FavIcon");
        jtfFavIcon2.addFocusListener(new HeaderClosure23(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 0.5;
        jpnlMonitor.add(jtfFavIcon2, gridBagConstraints);

        // The page itself holds a single scroll pane that fills the grid with weight 1.0 in both
        // directions; gridy 1 is the only row in use.
        setLayout(new GridBagLayout());

        setBackground(new Color(233, 236, 233));
        setOpaque(false);
        // Autoscrolls lets mouse drags inside the view scroll the pane, and non-opaque lets the
        // page background show around the content.
        jspHeader.setAutoscrolls(true);
        jspHeader.setOpaque(false);
        // The custom viewport is installed before setViewportView so the section panel is placed
        // into it and not into the default viewport it replaces.
        jspHeader.setViewport(new ReSTViewport(jspHeader));

        jspnlHeader.setOpaque(false);
        jspHeader.setViewportView(jspnlHeader);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jspHeader, gridBagConstraints);
    }

    /**
     * Handles action events for the check boxes
     * 
     * @param evt
     *            the action event
     */
    private void jckbActionPerformed(ActionEvent evt) {
        // The header is fetched on each event rather than cached, so the package most recently
        // assigned to pkgInfo is the one updated.
        PackageHeader pkgHeader = pkgInfo.getHeader();
        // Only the forceAccept command is handled; any other command leaves both the header and
        // the saved flag untouched.
        if (evt.getActionCommand().equals("forceAccept")) {
            // The current selection is stored directly, so toggling twice restores the original
            // flag in the header yet still leaves the frame marked unsaved.
            pkgHeader.setForceLicenceAccept(jckbForceAccept.isSelected());
            parentFrame.setSaved(false);
        }
    }

    /**
     * Update the package header information.
     * 
     * @param evt
     *            the focus event
     */
    final void updateRegistry(FocusEvent evt) {
        // The frame is marked unsaved before any branch is chosen, so every handled focus event
        // counts as a change, even when the text was not edited or the name matches no branch.
        parentFrame.setSaved(false);
        // The source's name selects the header property; the parent's name is only used by the
        // three attribute branches, whose fields sit directly inside the named installer, explorer
        // and monitor panels.
        String tmpName = evt.getComponent().getName();
        String tmpParentName = evt.getComponent().getParent().getName();
        PackageHeader pkgHeader = pkgInfo.getHeader();
        if (tmpName.equals("Title")) {
            // The previous title is kept so the base can be tested against the value that would
            // have been derived from it.
            String oldTitle = pkgHeader.getTitle();
            // After the full title is stored, the short title is read back from the header, and
            // that value becomes both the short-title field text and the title shown on the two
            // frames.
            pkgHeader.setTitle(jtfTitle.getText(), PackageHeader.TITLE_KEY);
            jtfShortTitle.setText(pkgHeader.getShortTitle());
            parentFrame.setTitle(jtfShortTitle.getText());
            parentFrame.getWizardFrame().setTitle(pkgHeader.getShortTitle());
            String tmp = jtfTitle.getText().toLowerCase().replace(' ', '_');
            // The base follows the title only while it still equals the form derived from the old
            // title: old title "Foo Bar", base "foo_bar", new title "Baz Qux" gives base
            // "baz_qux", while a base hand-edited to "fb" does not match and is kept.
            if (pkgHeader.getBase().equals(oldTitle.toLowerCase().replace(' ', '_'))) {
                jtfBase.setText(tmp);
                pkgHeader.setBase(tmp);
            }
        } else if (tmpName.equals("ShortTitle")) {
            // The frame title takes the raw field text, then the text is stored under the "short"
            // key and the wizard frame shows whatever short title the header then reports.
            parentFrame.setTitle(jtfShortTitle.getText());
            pkgHeader.setTitle(jtfShortTitle.getText(), "short");
            parentFrame.getWizardFrame().setTitle(pkgHeader.getShortTitle());
        } else if (tmpName.equals("Base")) {
            // Base, version, description, info, license and packager are stored exactly as typed,
            // with no checks in this panel.
            pkgHeader.setBase(jtfBase.getText());
        } else if (tmpName.equals("Version")) {
            pkgHeader.setVersion(jtfVersion.getText());
        } else if (tmpName.equals("Description")) {
            pkgHeader.setDescription(jepDescription.getText());
        } else if (tmpName.equals("URI")) {
            // Text that the URI constructor cannot parse, such as "a b" with its space, raises
            // URISyntaxException; the catch shows an error dialog over the wizard frame instead of
            // storing anything.
            try {
                // the field edits the first uri; getUri() hands out a new list while there is none
                ArrayList uris = pkgHeader.getUri();
                // Two getUri calls returning the same object mean the header holds a stored list,
                // so its first entry is replaced in place; different objects mean a fresh list was
                // handed out, and setUri stores the URI instead.
                if (uris == pkgHeader.getUri()) {
                    uris.set(0, new URI(jtfURI.getText()));
                } else {
                    pkgHeader.setUri(new URI(jtfURI.getText()));
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentFrame.getWizardFrame(), "Invalid URI!", "Invalid URI!",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else if (tmpName.equals("Info")) {
            pkgHeader.setInfo(jepInfo.getText());
        } else if (tmpName.equals("InfoURI")) {
            // The string setters for the info, license and packager URIs may throw on bad input;
            // each catch reports it in an error dialog titled for that item, parented to the
            // wizard frame.
            try {
                pkgHeader.setInfouri(jtfInfoURI.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentFrame.getWizardFrame(), "Invalid Info URI!", "Invalid Info URI!",
                        JOptionPane.ERROR_MESSAGE);
            }
        } else if (tmpName.equals("License")) {
            pkgHeader.setLicense(jepLicense.getText());
        } else if (tmpName.equals("LicenseURI")) {
            try {
                pkgHeader.setLicenseuri(jtfLicenseURI.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentFrame.getWizardFrame(), "Invalid License URI!",
                        "Invalid License URI!", JOptionPane.ERROR_MESSAGE);
            }
        } else if (tmpName.equals("Packager")) {
            pkgHeader.setPackager(jtfPackager.getText());
        } else if (tmpName.equals("PackagerURI")) {
            try {
                pkgHeader.setPackageruri(jtfPackagerURI.getText());
            } catch (Exception e) {
                JOptionPane.showMessageDialog(parentFrame.getWizardFrame(), "Invalid Packager URI!",
                        "Invalid Packager URI!", JOptionPane.ERROR_MESSAGE);
            }
        } else if (tmpName.equals("BG_Image")) {
            // The attribute array is indexed by the INSTALLER, EXPLORER and MONITOR constants; a
            // slot still null gets a new ApplicationAttributes tagged for that component before
            // the value is set, and the array is then handed back through setAppAttrs.
            ApplicationAttributes[] aa = pkgHeader.getAppAttrs();
            if (tmpParentName.equals("InstallerProperties")) {
                if (aa[PackageHeader.INSTALLER] == null) {
                    aa[PackageHeader.INSTALLER] = new ApplicationAttributes("installerattributes");
                }
                aa[PackageHeader.INSTALLER].setBackgroundImage(jtfBgImage.getText());
            } else if (tmpParentName.equals("ExplorerProperties")) {
                if (aa[PackageHeader.EXPLORER] == null) {
                    aa[PackageHeader.EXPLORER] = new ApplicationAttributes("explorerattributes");
                }
                aa[PackageHeader.EXPLORER].setBackgroundImage(jtfBgImage1.getText());
            } else if (tmpParentName.equals("MonitorProperties")) {
                if (aa[PackageHeader.MONITOR] == null) {
                    aa[PackageHeader.MONITOR] = new ApplicationAttributes("monitorattributes");
                }
                aa[PackageHeader.MONITOR].setBackgroundImage(jtfBgImage2.getText());
            }
            // If the parent name matches none of the three panels, the array is written back
            // unchanged.
            pkgHeader.setAppAttrs(aa);
        } else if (tmpName.equals("BG_Color")) {
            // Same dispatch as the image branch, with the field text passed to setBackgroundColor.
            ApplicationAttributes[] aa = pkgHeader.getAppAttrs();
            if (tmpParentName.equals("InstallerProperties")) {
                if (aa[PackageHeader.INSTALLER] == null) {
                    aa[PackageHeader.INSTALLER] = new ApplicationAttributes("installerattributes");
                }
                aa[PackageHeader.INSTALLER].setBackgroundColor(jtfBGColor.getText());
            } else if (tmpParentName.equals("ExplorerProperties")) {
                if (aa[PackageHeader.EXPLORER] == null) {
                    aa[PackageHeader.EXPLORER] = new ApplicationAttributes("explorerattributes");
                }
                aa[PackageHeader.EXPLORER].setBackgroundColor(jtfBGColor1.getText());
            } else if (tmpParentName.equals("MonitorProperties")) {
                if (aa[PackageHeader.MONITOR] == null) {
                    aa[PackageHeader.MONITOR] = new ApplicationAttributes("monitorattributes");
                }
                aa[PackageHeader.MONITOR].setBackgroundColor(jtfBGColor2.getText());
            }
            pkgHeader.setAppAttrs(aa);
        } else if (tmpName.equals("FavIcon")) {
            // Same dispatch again for the icon, with the field text passed to setIcon.
            ApplicationAttributes[] aa = pkgHeader.getAppAttrs();
            if (tmpParentName.equals("InstallerProperties")) {
                if (aa[PackageHeader.INSTALLER] == null) {
                    aa[PackageHeader.INSTALLER] = new ApplicationAttributes("installerattributes");
                }
                aa[PackageHeader.INSTALLER].setIcon(jtfFavIcon.getText());
            } else if (tmpParentName.equals("ExplorerProperties")) {
                if (aa[PackageHeader.EXPLORER] == null) {
                    aa[PackageHeader.EXPLORER] = new ApplicationAttributes("explorerattributes");
                }
                aa[PackageHeader.EXPLORER].setIcon(jtfFavIcon1.getText());
                pkgHeader.setAppAttrs(aa);
            } else if (tmpParentName.equals("MonitorProperties")) {
                if (aa[PackageHeader.MONITOR] == null) {
                    aa[PackageHeader.MONITOR] = new ApplicationAttributes("monitorattributes");
                }
                aa[PackageHeader.MONITOR].setIcon(jtfFavIcon2.getText());
            }
            pkgHeader.setAppAttrs(aa);
        }
    }

    /**
     * Refreshes the form fields from the package header.
     * 
     * @param loading
     *            whether the package is being loaded
     */
    public void updateInfo(boolean loading) {
        // The superclass refresh runs first, then pkgInfo is fetched again from the frame, so a
        // package loaded since construction replaces the one captured earlier.
        super.updateInfo(loading);
        pkgInfo = ((ReSTPackager) parentFrame).getPkgInfo();
        // With no package or no header the fields keep whatever they showed before.
        if (pkgInfo != null && pkgInfo.getHeader() != null) {
            PackageHeader pkgHeader = pkgInfo.getHeader();
            // The title field is filled first because the base derivation just below reads the
            // title from this field.
            jtfTitle.setText(pkgHeader.getTitle());
            jtfShortTitle.setText(pkgHeader.getShortTitle());
            parentFrame.getWizardFrame().setTitle(pkgHeader.getShortTitle());
            // An empty base is derived from the title, e.g. "HPC Challenge" becomes
            // "hpc_challenge", and stored in the header; the following setText then shows the
            // header's base whether or not it was just derived.
            if (pkgHeader.getBase().equals("")) {
                String tmp = jtfTitle.getText().toLowerCase().replace(' ', '_');
                jtfBase.setText(tmp);
                pkgHeader.setBase(tmp);
            }
            jtfBase.setText(pkgHeader.getBase());
            jtfVersion.setText(pkgHeader.getVersion());
            jepDescription.setText(pkgHeader.getDescription());
            // Only the first URI of the header's list is shown, matching the single entry that
            // updateRegistry edits.
            jtfURI.setText(pkgHeader.getUri().get(0).toString());
            jepInfo.setText(pkgHeader.getInfo());
            // The URI-valued properties are displayed through toString, so the info, license and
            // packager URI getters must return non-null objects here.
            jtfInfoURI.setText(pkgHeader.getInfouri().toString());
            jepLicense.setText(pkgHeader.getLicense());
            jtfLicenseURI.setText(pkgHeader.getLicenseuri().toString());
            jckbForceAccept.setSelected(pkgHeader.isForceLicenceAccept());
            jtfPackager.setText(pkgHeader.getPackager());
            jtfPackagerURI.setText(pkgHeader.getPackageruri().toString());
            // A null component slot leaves its three fields untouched; in a present slot the image
            // and icon are written only when non-null, so a missing value keeps the field's
            // earlier text, while the web colour is written without a check.
            ApplicationAttributes[] aa = pkgHeader.getAppAttrs();
            if (aa[PackageHeader.INSTALLER] != null) {
                if (aa[PackageHeader.INSTALLER].getBackgroundImage() != null) {
                    jtfBgImage.setText(aa[PackageHeader.INSTALLER].getBackgroundImage().toString());
                }
                jtfBGColor.setText(aa[PackageHeader.INSTALLER].getWebColor());
                if (aa[PackageHeader.INSTALLER].getIcon() != null) {
                    jtfFavIcon.setText(aa[PackageHeader.INSTALLER].getIcon().toString());
                }
            }
            if (aa[PackageHeader.EXPLORER] != null) {
                if (aa[PackageHeader.EXPLORER].getBackgroundImage() != null) {
                    jtfBgImage1.setText(aa[PackageHeader.EXPLORER].getBackgroundImage().toString());
                }
                jtfBGColor1.setText(aa[PackageHeader.EXPLORER].getWebColor());
                if (aa[PackageHeader.EXPLORER].getIcon() != null) {
                    jtfFavIcon1.setText(aa[PackageHeader.EXPLORER].getIcon().toString());
                }
            }
            if (aa[PackageHeader.MONITOR] != null) {
                if (aa[PackageHeader.MONITOR].getBackgroundImage() != null) {
                    jtfBgImage2.setText(aa[PackageHeader.MONITOR].getBackgroundImage().toString());
                }
                jtfBGColor2.setText(aa[PackageHeader.MONITOR].getWebColor());
                if (aa[PackageHeader.MONITOR].getIcon() != null) {
                    jtfFavIcon2.setText(aa[PackageHeader.MONITOR].getIcon().toString());
                }
            }
            jtfCecksumURI.setText(pkgHeader.getPkgCheckSum().toString());
        }
    }

    /**
     * Not supported for this panel.
     * 
     * @param location
     *            the export location
     * @return never returns normally
     */
    public boolean exportFile(String location) {
        // UnsupportedOperationException is unchecked, so it needs no throws clause and propagates
        // to whichever caller asks this page to export.
        throw new UnsupportedOperationException("method exportFile not implemented yet");
    }

    /**
     * Not supported for this panel.
     * 
     * @param script
     *            the script to import
     * @return never returns normally
     */
    public boolean importFile(String script) {
        // As with export, the unchecked exception reaches the caller, and no boolean result is
        // produced.
        throw new UnsupportedOperationException("method importFile not implemented yet");
    }
}
