/*
 * Builds a read-only Swing panel showing the current package's header: the title with its URIs,
 * the packager, base, version, description, checksum URI and whether the package is signed. The
 * constructor takes the header from the parent application and flattens its URI list into one
 * string. It then lays out every label in a GridBagLayout body placed in the centre of a
 * BorderLayout. Nothing here takes input, so getInfo returns null and updateInfo does nothing.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.awt.GridBagConstraints;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Description: This class displays security information about the package.
 */
public class PkgSecurityInfo extends GSI_Panels {
	/**
	 * Header of the package held by the parent application; fetched in the constructor before
	 * initComponents, which reads every displayed value from it.
	 */
	PackageHeader ph = null;
	/**
	 * The header's URIs joined by the platform line separator; stays empty when the header has no
	 * URI list or the list has no elements.
	 */
	String uri = "";

	private JLabel jlSecurity;
	private JLabel jlblChecksumURI;
	private JLabel jlblChecksumURILbl;
	private JLabel jlblDescriptionLbl;
	private JLabel jlblName;
	private JLabel jlblNameLbl;
	private JLabel jlblPackagerName;
	private JLabel jlblPackagerNameLbl;
	private JLabel jlblTItle;
	private JLabel jlblTitleLbl;
	private JLabel jlblVersion;
	private JLabel jlblVersionLbl;
	private JPanel jpBody;
	private JPanel jpnlSecurity;
	private JScrollPane jspDescription;
	private JTextArea jtaDescription;

	/**
	 * The resource bundle and previous panel go straight to the superclass along with the panel
	 * name "PkgSecurityInfo"; parentFrame also supplies the package info and the signed flag.
	 */
	public PkgSecurityInfo( ResourceBundle elResource, GSI_Panels elPanel, Application parentFrame ) {
		super( elResource, elPanel, parentFrame, "PkgSecurityInfo" );
		// Must run before initComponents, since every label text there is read from ph.
		ph = parentFrame.getPkgInfo().getHeader();

		if ( ph.getUri() != null ) {
			// i counts the URIs already appended, so the separator goes only between entries: URIs
			// a and b give "a", then the separator plus "b", with no leading or trailing
			// separator.
			int i = 0;
			for ( Enumeration e = ph.getUri().elements(); e.hasMoreElements(); ) {
				if ( i > 0 )
					uri += System.getProperty( "line.separator" );
				uri += e.nextElement().toString();
				i++;
			}
		}
		// initComponents needs ph and uri already filled in, and finishSetup is called only after
		// all components exist.
		initComponents();
		super.finishSetup();

		// Only possible after initComponents has created the scroll pane; with the viewport, the
		// pane and the text area all non-opaque, what lies behind them shows through.
		jspDescription.getViewport().setOpaque( false );

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		// Puts the superclass's getTransBg component in the same cell as the description (column
		// 1, row 3, three columns wide), but with weighty 1.0 where the description has 0.5.
		jpBody.add( super.getTransBg(), gridBagConstraints );

	}
	 // end PkgSecurityInfo()

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() { // GEN-BEGIN:initComponents
		// Components are created first and added later with explicit gridx and gridy, so the order
		// of the add calls below doesn't set the visual order: title is row 0, packager 1, base
		// and version 2, description 3, checksum 4, the security panel 5 and the signed label 6.
		jpBody = new javax.swing.JPanel();
		jlblTitleLbl = new javax.swing.JLabel();
		jlblTItle = new javax.swing.JLabel();
		jlblNameLbl = new javax.swing.JLabel();
		jlblName = new javax.swing.JLabel();
		jlblVersionLbl = new javax.swing.JLabel();
		jlblVersion = new javax.swing.JLabel();
		jlblDescriptionLbl = new javax.swing.JLabel();
		jspDescription = new javax.swing.JScrollPane();
		jtaDescription = new javax.swing.JTextArea();
		jlblChecksumURILbl = new javax.swing.JLabel();
		jlblChecksumURI = new javax.swing.JLabel();
		jlblPackagerNameLbl = new javax.swing.JLabel();
		jlblPackagerName = new javax.swing.JLabel();
		jlSecurity = new javax.swing.JLabel();
		jpnlSecurity = new javax.swing.JPanel();
		setLayout( new java.awt.BorderLayout() );

		// The colour is set, but because the panel is non-opaque Swing does not fill its
		// background with it.
		setBackground( new java.awt.Color( 233, 236, 233 ) );
		setOpaque( false );
		jpBody.setLayout( new java.awt.GridBagLayout() );

		jpBody.setOpaque( false );
		jlblTitleLbl.setText( "Title:" );
		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		jpBody.add( jlblTitleLbl, gridBagConstraints );

		// With no URIs the title reads, for example, "Demo ()", since uri is then empty.
		jlblTItle.setText( ph.getTitle() + " (" + uri + ")" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlblTItle, gridBagConstraints );

		jlblNameLbl.setText( "Base:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 2;
		jpBody.add( jlblNameLbl, gridBagConstraints );

		// Base takes column 1 only, leaving columns 2 and 3 of row 2 for the version label and
		// value.
		jlblName.setText( ph.getBase() );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlblName, gridBagConstraints );

		jlblVersionLbl.setText( "Version:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 2;
		jpBody.add( jlblVersionLbl, gridBagConstraints );

		jlblVersion.setText( ph.getVersion() );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlblVersion, gridBagConstraints );

		jlblDescriptionLbl.setText( "Description:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 3;
		jpBody.add( jlblDescriptionLbl, gridBagConstraints );

		// Horizontal scrolling is off and word wrapping is on, so a long description wraps within
		// its column and scrolls only vertically; five rows set its preferred height.
		jspDescription.setHorizontalScrollBarPolicy( javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER );
		jspDescription.setMinimumSize( new java.awt.Dimension( 104, 21 ) );
		jspDescription.setOpaque( false );
		jtaDescription.setEditable( false );
		jtaDescription.setLineWrap( true );
		jtaDescription.setRows( 5 );
		jtaDescription.setTabSize( 4 );
		jtaDescription.setText( ph.getDescription() );
		jtaDescription.setWrapStyleWord( true );
		jtaDescription.setOpaque( false );
		jspDescription.setViewportView( jtaDescription );

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 3;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.5;
		jpBody.add( jspDescription, gridBagConstraints );

		jlblChecksumURILbl.setText( "Checksum:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 4;
		jpBody.add( jlblChecksumURILbl, gridBagConstraints );

		// A missing checksum shows as an empty label; otherwise the checksum URI is shown in its
		// ASCII form.
		jlblChecksumURI.setText( ph.getPkgCheckSum() != null ? ph.getPkgCheckSum().toASCIIString() : "" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 4;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlblChecksumURI, gridBagConstraints );

		jlblPackagerNameLbl.setText( "Packager:" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		jpBody.add( jlblPackagerNameLbl, gridBagConstraints );

		jlblPackagerName.setText( ph.getPackager() + " (" + ph.getPackageruri().toASCIIString() + ")" );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridwidth = 3;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlblPackagerName, gridBagConstraints );

		jlSecurity.setBackground( new java.awt.Color( 233, 236, 233 ) );
		jlSecurity.setHorizontalAlignment( javax.swing.SwingConstants.CENTER );
		// The resource name follows the signed flag: a signed package gives locked_30x30.png and
		// an unsigned one unlocked_30x30.png, both under the same swing/pics folder on the
		// classpath.
		jlSecurity.setIcon( new javax.swing.ImageIcon( getClass().getResource(
				"/edu/sydalor/cs/icl/rest/swing/pics/" 
				+ ( ( parentFrame.isPkgSigned() ) ? "" : "un") 
				+ "locked_30x30.png" ) ) );
		// The same flag builds the text, for example "Package Demo is unsigned." when the package
		// isn't signed.
		jlSecurity.setText( "Package " + parentFrame.getPkgInfo().getHeader().getTitle() + " is " 
				+ ( ( parentFrame.isPkgSigned() ) ? "" : "un" ) + "signed.");
		jlSecurity.setVerticalAlignment( javax.swing.SwingConstants.TOP );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 6;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		gridBagConstraints.weightx = 1.0;
		jpBody.add( jlSecurity, gridBagConstraints );

		// A fixed 400x150 panel spanning all four columns of row 5 with weighty 0.2; nothing in
		// this class adds children to it, so it only reserves space.
		jpnlSecurity.setLayout( new java.awt.GridBagLayout() );
		jpnlSecurity.setMinimumSize( new java.awt.Dimension( 400, 150 ) );
		jpnlSecurity.setPreferredSize( new java.awt.Dimension( 400, 150 ) );
		jpnlSecurity.setOpaque( false );
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 5;
		gridBagConstraints.gridwidth = 4;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 0.2;
		jpBody.add( jpnlSecurity, gridBagConstraints );

		add( jpBody, java.awt.BorderLayout.CENTER );

	} // end initComponents()
	  // GEN-END:initComponents

	/**
	 * Returns null because this panel has no user input.
	 */
	public Object getInfo() {
		return null;
	}
	/**
	 * No user input to update, panel displays information only.
	 */
	public void updateInfo() {
		
	}
}
