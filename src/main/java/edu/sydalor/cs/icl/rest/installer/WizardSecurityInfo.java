/*
 * Shows a wizard page that summarises an installer package before installation: its header fields
 * (title with URIs, packager, base, version, description, checksum) and whether the package and
 * each of its entries is signed and checksum-verified. finishSetup reads the header from the
 * parent application and joins its URIs into the shared uri field. It then calls initComponents,
 * which reads ph and uri to fill the labels, so the two steps must run in that order. The page is
 * built only while the inherited setupFinished flag is false. getInfo, updateInfo and panelSetup
 * carry no behaviour, so the page only displays data.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.util.PackageHeader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class WizardSecurityInfo extends InstallerPanel {

    /**
     * Header of the package being installed; null until finishSetup fetches it, and initComponents
     * reads it for almost every label.
     */
    PackageHeader ph = null;
    /**
     * Package URIs joined by the platform line separator; starts empty and is appended to in
     * finishSetup.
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
     * Passes the class's own name as the superclass's last argument; no components are built until
     * finishSetup.
     */
    public WizardSecurityInfo( ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame ) {
        super( elResource, elPanel, parentFrame, "WizardSecurityInfo" );

    }

    public boolean finishSetup() {
        
        // Skips fetching and building when setup already finished, so components are not created a
        // second time.
        if (!this.setupFinished) {
        
           ph = parentFrame.getPkgInfo().getHeader();
           
           // With no URI list, uri stays empty and the title label reads, for example, "Demo ()".
           if ( ph.getUri() != null ) {
                
                int i=0;
                // i counts items so a separator goes only between entries: for URIs a and b, uri
                // becomes a, separator, b, with no trailing separator.
                for (Iterator it = ph.getUri().iterator(); it.hasNext(); i++) {
                    
                    if (i > 0) uri = uri + System.getProperty("line.separator");
                
                    uri = uri + it.next().toString();
                
                }
                
            }
            
           this.initComponents();
            
        }
        
        // The superclass decides the return value whether or not the page was built here.
        return super.finishSetup();     
        
    }
    
    /**
     * Returns no data, since the page collects no input.
     */
    public Object getInfo() {
        return null;
    }

    public void updateInfo() {
        
    }

    public void panelSetup() {
    }
    
  /**
   * Builds all widgets into jpBody and requires ph and uri to be filled first.
   */
  private void initComponents() {

    jpBody = new JPanel();
    jlblTitleLbl = new JLabel();
    jlblTItle = new JLabel();
    jlblNameLbl = new JLabel();
    jlblName = new JLabel();
    jlblVersionLbl = new JLabel();
    jlblVersion = new JLabel();
    jlblDescriptionLbl = new JLabel();
    jspDescription = new JScrollPane();
    jtaDescription = new JTextArea();
    jlblChecksumURILbl = new JLabel();
    jlblChecksumURI = new JLabel();
    jlblPackagerNameLbl = new JLabel();
    jlblPackagerName = new JLabel();
    jlSecurity = new JLabel();
    jpnlSecurity = new JPanel();

    // jpBody is placed in the CENTER region at the end of this method.
    setLayout(new BorderLayout());

    setBackground(new Color(233, 236, 233));
    setOpaque(false);
    jpBody.setLayout(new GridBagLayout());

    jpBody.setOpaque(false);
    jlblTitleLbl.setText("Title:");
    // Each component gets fresh constraints; the grid cell, not the order of add calls, fixes its
    // place. Rows are 0 title, 1 packager, 2 base and version, 3 description, 4 checksum, 5 entry
    // panel, 6 signature label.
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    jpBody.add(jlblTitleLbl, gridBagConstraints);

    // The title is followed by the joined URIs in parentheses, e.g. "Demo (a, separator, b)".
    jlblTItle.setText(ph.getTitle() + " (" + uri + ")");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    // Value cells take weightx 1.0 so they absorb extra width, while label cells keep weight 0 and
    // stay at preferred size.
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlblTItle, gridBagConstraints);

    jlblNameLbl.setText("Base:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 2;
    jpBody.add(jlblNameLbl, gridBagConstraints);

    jlblName.setText(ph.getBase());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlblName, gridBagConstraints);

    jlblVersionLbl.setText("Version:");
    gridBagConstraints = new GridBagConstraints();
    // Version shares row 2 with base, in columns 2 and 3, while other value rows span columns 1 to
    // 3.
    gridBagConstraints.gridx = 2;
    gridBagConstraints.gridy = 2;
    jpBody.add(jlblVersionLbl, gridBagConstraints);

    jlblVersion.setText(ph.getVersion());
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.gridy = 2;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlblVersion, gridBagConstraints);

    jlblDescriptionLbl.setText("Description:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 3;
    jpBody.add(jlblDescriptionLbl, gridBagConstraints);

    // No horizontal scrollbar plus line and word wrapping means long descriptions wrap at word
    // boundaries and scroll only vertically; setRows(5) sets the preferred height.
    jspDescription.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    jspDescription.setMinimumSize(new Dimension(104, 21));
    jspDescription.setOpaque(false);
    jtaDescription.setEditable(false);
    jtaDescription.setLineWrap(true);
    jtaDescription.setRows(5);
    jtaDescription.setTabSize(4);
    jtaDescription.setText(ph.getDescription());
    jtaDescription.setWrapStyleWord(true);
    jtaDescription.setOpaque(false);
    jspDescription.setViewportView(jtaDescription);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 3;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.weightx = 1.0;
    // Extra vertical space is shared by weight: this row's 0.5 against the entry panel's 0.2, and
    // the other rows take none.
    gridBagConstraints.weighty = 0.5;
    jpBody.add(jspDescription, gridBagConstraints);

    jlblChecksumURILbl.setText("Checksum:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 4;
    jpBody.add(jlblChecksumURILbl, gridBagConstraints);

    // A missing checksum shows an empty label rather than text.
    jlblChecksumURI.setText( ph.getPkgCheckSum() != null ? ph.getPkgCheckSum().toASCIIString() : "" );
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 4;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlblChecksumURI, gridBagConstraints);

    jlblPackagerNameLbl.setText("Packager:");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    jpBody.add(jlblPackagerNameLbl, gridBagConstraints);

    // Shows the packager name followed by its URI in parentheses.
    jlblPackagerName.setText(ph.getPackager() + " (" + ph.getPackageruri().toASCIIString() + ")");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.gridwidth = 3;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.WEST;
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlblPackagerName, gridBagConstraints);

    jlSecurity.setBackground(new Color(233, 236, 233));
    jlSecurity.setHorizontalAlignment(SwingConstants.CENTER);
    // The insecure case prefixes "un", loading unlocked_30x30.png instead of locked_30x30.png from
    // the classpath.
    jlSecurity.setIcon(new ImageIcon(getClass().getResource("/edu/sydalor/cs/icl/rest/swing/pics/" + ( !this.parentFrame.isWizardSecure() ? "un" : "" ) + "locked_30x30.png")));
    // The same flag picks the text, e.g. "Package Demo is unsigned." versus "Package Demo is
    // signed.".
    jlSecurity.setText("Package " + this.parentFrame.getPkgInfo().getHeader().getTitle() + " is " + ( !this.parentFrame.isWizardSecure() ? "un" : "" ) + "signed.");
    jlSecurity.setVerticalAlignment(SwingConstants.TOP);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 6;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.weightx = 1.0;
    jpBody.add(jlSecurity, gridBagConstraints);

    jpnlSecurity.setLayout(new GridBagLayout());

    // Equal minimum and preferred size keep the entry area at 400 by 150 unless weights grant
    // more.
    jpnlSecurity.setMinimumSize(new Dimension(400, 150));
    jpnlSecurity.setPreferredSize(new Dimension(400, 150));
    jpnlSecurity.setOpaque(false);
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 5;
    gridBagConstraints.gridwidth = 4;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 0.2;
    jpBody.add(jpnlSecurity, gridBagConstraints);

    // One line for each entry of the package: its checksum and signature
    StringBuffer sb = new StringBuffer();
    // getPkgSS yields PkgEntrySS objects; the cast fails if it holds anything else.
    for (Iterator it = this.parentFrame.getPkgSS().iterator(); it.hasNext();) {
      PkgEntrySS ss = (PkgEntrySS) it.next();
      // An entry named lib.jar with a valid checksum and no signature gives "lib.jar: checksum
      // verified, unsigned".
      sb.append(ss.name).append(": checksum ").append(ss.checksumValid ? "verified" : "failed");
      sb.append(", ").append(ss.signed ? "signed" : "unsigned").append(System.getProperty("line.separator"));
    }
    // An empty entry list leaves this area blank.
    JTextArea jtaEntries = new JTextArea(sb.toString());
    jtaEntries.setEditable(false);
    jtaEntries.setOpaque(false);
    // Default cell placement is enough because the scroll pane is the only child and fills the
    // whole entry panel.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    jpnlSecurity.add(new JScrollPane(jtaEntries), gridBagConstraints);

    add(jpBody, BorderLayout.CENTER);

  }

}
