/*
 * Wizard panel that shows the package's information text first and its license second in one
 * editor pane, switching between them on Next and Previous. Each text comes from an inline header
 * value or, if that is empty, from a URI, which is read from the package for the file scheme. When
 * the header forces license acceptance, Next stays disabled until the agree button is chosen.
 * getNext and getPrevious return this panel while switching, so the wizard only moves on at the
 * second step.
 */
package edu.sydalor.cs.icl.rest.installer;

import edu.sydalor.cs.icl.rest.util.PackageInfo;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

/*
 * This class shows the license agreement and requires
 * the user to select an agree or disagree radio button.
 */
public class License extends InstallerPanel {

    /**
     * True while the pane shows the information text rather than the license; getNext and
     * getPrevious use it to choose between switching content and moving on.
     */
    private boolean infoVisable = false;
    /**
     * Set once information text or a URL for it has been taken, and it stays true even if loading
     * the page then fails.
     */
    private boolean infoLoaded = false;
    private boolean licenseLoaded = false;
    private boolean isFirst = true;
    private PackageInfo pi = null;
    // Variables declaration - do not modify
    private ButtonGroup jbgAgree;
    private JEditorPane jepLicense;
    private JPanel jpAgree;
    private JPanel jpBody;
    private JRadioButton jrbAgree;
    private JRadioButton jrbDisagree;
    private JScrollPane jspLicense;
    private JTextPane jtpLicense;

    // End of variables declaration

    public License(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {
        super(elResource, elPanel, parentFrame, "License");
        pi = parentFrame.getPkgInfo();
        // The panel is skippable unless the header has both information and a license.
        this.setSkippable((!pi.getHeader().hasInfo() || !pi.getHeader().hasLicense()));
    }

    public boolean finishSetup() {
        if (!this.setupFinished) {
            this.initComponents();
            // The agree buttons stay hidden until loadLicense decides whether acceptance is
            // forced.
            this.jpAgree.setVisible(false);
        }
        return super.finishSetup();
    }

    public void panelSetup() {
        // loadInfo's result sets the starting view: true shows the information, false means the
        // first Next goes straight to the next panel.
        this.infoVisable = loadInfo();
    }

    private boolean loadInfo() {
        this.infoVisable = this.infoLoaded;
        this.licenseLoaded = false;
        this.jepLicense.setText("Loading Info . . .");
        // Inline text takes priority over a URI, and the caret moves to the end of the text. An
        // exception while building or loading the URL puts an error message in the pane, yet
        // infoLoaded is still set.
        if (!pi.getHeader().getInfo().toString().equals("")) {
            this.infoLoaded = true;
            this.jepLicense.setText(pi.getHeader().getInfo());
            this.jepLicense.setCaretPosition(pi.getHeader().getInfo().length());
        } else if (!pi.getHeader().getInfouri().toString().equals("")) {
            String scheme = pi.getHeader().getInfouri().getScheme();
            URL licenseURL = null;
            try {
                // A file URI is resolved by its path inside the package through parentFrame; other
                // schemes convert directly.
                if (scheme.equalsIgnoreCase("file")) {
                    licenseURL = new URL(parentFrame.getResourceFromPackage(pi.getHeader().getInfouri().getPath()));
                } else {
                    licenseURL = pi.getHeader().getInfouri().toURL();
                }
            } catch (Exception e) {
                this.jepLicense.setText("Error loading info\n" + e.getMessage());
            }

            final URL lu = licenseURL;
            this.infoLoaded = true;
            try {
                this.jepLicense.setPage(lu);
            } catch (Exception e) {
                this.jepLicense.setText("Error loading info\n" + e.getMessage());
            }
        } else {
            this.infoLoaded = false;
        }
        // The information view hides the agree panel and replaces the title and description, which
        // loadLicense restores.
        if (this.infoLoaded) {
            this.jpAgree.setVisible(false);
            setPnlTitle("Information");
            setPnlDescription("Further information about this package");
        }
        return this.infoLoaded;
    }

    /**
     * Mirrors loadInfo for the license, but leaves the caret at the start and clears infoVisable.
     */
    private boolean loadLicense() {
        this.infoVisable = false;
        this.jepLicense.setText("Loading License . . .");
        if (!pi.getHeader().getLicense().toString().equals("")) {
            this.jepLicense.setText(pi.getHeader().getLicense());
            this.licenseLoaded = true;
            this.jepLicense.setCaretPosition(0);
        } else if (!pi.getHeader().getLicenseuri().toString().equals("")) {
            this.jepLicense.setText("Loading License . . .");
            String scheme = pi.getHeader().getLicenseuri().getScheme();
            URL licenseURL = null;
            try {
                if (scheme.equalsIgnoreCase("file")) {
                    licenseURL = new URL(parentFrame.getResourceFromPackage(pi.getHeader().getLicenseuri().getPath()));
                } else {
                    licenseURL = pi.getHeader().getLicenseuri().toURL();
                }
            } catch (Exception e) {
                this.jepLicense.setText("Error loading license " + e.getMessage() + "\n" + licenseURL);
            }
            this.licenseLoaded = true;
            try {
                this.jepLicense.setPage(licenseURL);
            } catch (Exception e) {
                this.jepLicense.setText("Error loading license " + e.getMessage() + "\n" + licenseURL);
            }
        } else {
            this.licenseLoaded = false;
        }
        // With forced acceptance the agree panel shows and Next stays disabled until
        // jrbActionPerformed sees the agree button; otherwise Next is enabled and no choice is
        // shown.
        if (this.licenseLoaded) {
            boolean forceAccept = parentFrame.getPkgInfo().getHeader().isForceLicenceAccept();
            this.jpAgree.setVisible(forceAccept);
            parentFrame.getWizardFrame().enableNext(!forceAccept);
            this.resetPnlTitle();
            this.resetPnlDescription();
        }
        return this.licenseLoaded;
    }

    private void initComponents() {
        jbgAgree = new ButtonGroup();
        jtpLicense = new JTextPane();
        jpBody = new JPanel();
        jspLicense = new JScrollPane();
        jepLicense = new JEditorPane();
        jpAgree = new JPanel();
        jrbAgree = new JRadioButton();
        jrbDisagree = new JRadioButton();

        jtpLicense.setEditable(false);
        jtpLicense.setFont(new java.awt.Font("Courier New", 0, 12));
        jtpLicense.setOpaque(false);

        setLayout(new java.awt.BorderLayout());

        setBackground(new java.awt.Color(233, 236, 233));
        setMinimumSize(new java.awt.Dimension(423, 340));
        setPreferredSize(new java.awt.Dimension(423, 340));
        setOpaque(false);

        jpBody.setLayout(new java.awt.GridBagLayout());

        jpBody.setMinimumSize(new java.awt.Dimension(369, 280));
        jpBody.setPreferredSize(new java.awt.Dimension(369, 280));
        jpBody.setOpaque(false);

        jspLicense.setMinimumSize(new java.awt.Dimension(100, 100));
        jspLicense.setOpaque(false);
        jspLicense.setPreferredSize(new java.awt.Dimension(369, 280));

        jepLicense.setEditable(false);
        jepLicense.setFont(new java.awt.Font("Courier New", 0, 11));
        jepLicense.setToolTipText("");
        jepLicense.setOpaque(false);
        // The editor sits in a scroll pane that fills cell (0,0) of the body, and the agree panel
        // sits below it in row 1.
        jspLicense.setViewportView(jepLicense);

        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        jpBody.add(jspLicense, gridBagConstraints);

        jpAgree.setLayout(new java.awt.GridBagLayout());

        jpAgree.setBackground(new java.awt.Color(233, 236, 233));
        jpAgree.setOpaque(false);

        jrbAgree.setBackground(new java.awt.Color(233, 236, 233));
        // Both radio buttons share one ButtonGroup, so only one can be selected, and both report
        // to jrbActionPerformed.
        jbgAgree.add(jrbAgree);
        jrbAgree.setText("I agree with the terms of the license agreement");
        jrbAgree.setToolTipText("To continue, select I agree");
        jrbAgree.setActionCommand("agree");
        jrbAgree.setName("agree");
        jrbAgree.setOpaque(false);
        jrbAgree.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        jpAgree.add(jrbAgree, gridBagConstraints);

        jrbDisagree.setBackground(new java.awt.Color(233, 236, 233));
        jbgAgree.add(jrbDisagree);
        jrbDisagree.setText("I disagree with the terms of the license agreement");
        jrbDisagree.setToolTipText("To continue, select I agree");
        jrbDisagree.setActionCommand("disagree");
        jrbDisagree.setName("disagree");
        jrbDisagree.setOpaque(false);
        jrbDisagree.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jrbActionPerformed(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.weightx = 1.0;
        jpAgree.add(jrbDisagree, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        jpBody.add(jpAgree, gridBagConstraints);

        add(jpBody, "Center");
    }

    private void jrbActionPerformed(java.awt.event.ActionEvent evt) {
        JRadioButton tmp = (JRadioButton) evt.getSource();
        // Matches the source by its action command, agree or disagree, to enable or disable Next.
        if (this.jrbAgree.getActionCommand().equals(tmp.getActionCommand())) {
            this.parentFrame.getWizardFrame().enableNext(true);
        } else if (this.jrbDisagree.getActionCommand().equals(tmp.getActionCommand())) {
            this.parentFrame.getWizardFrame().enableNext(false);
        }
    }

    public WizardPanel getNext() {
        // On the first Next while the information shows, the license is loaded later on the event
        // thread and this panel is returned so the wizard stays put; the second Next, with
        // infoVisable now false, moves on.
        if (this.infoVisable && !this.isSkippable()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    loadLicense();
                }
            });
            return this;
        }
        return super.getNext();
    }

    public WizardPanel getPrevious() {
        // Previous while the license shows reloads the information and revalidates the parent,
        // again keeping this panel; from the information view it goes back as usual.
        if (!this.infoVisable && this.isVisible() && !this.isSkippable()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    loadInfo();
                    getParent().validate();
                }
            });
            return this;
        }
        return super.getPrevious();
    }

    public Object getInfo() {
        return null;
    }

    public void updateInfo() {
    }
}
