/*
 * Intro wizard panel that builds a centered splash image on first setup and uses the shortened
 * first line of the package description as the panel description.
 */
package edu.sydalor.cs.icl.rest.installer;

import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/*
 * Introductory panel showing a splash image and the package description.
 */
public class Intro extends InstallerPanel {

    // Variables declaration - do not modify
    private JLabel jlBody;

    // End of variables declaration

    public Intro(ResourceBundle elResource, InstallerPanel elPanel, Application parentFrame) {
        super(elResource, elPanel, parentFrame, "Intro");
    }

    public boolean finishSetup() {
        // Only the first call builds the components. A first line over 45 characters is cut to 44
        // and then gets "..." appended, so a 50-character line becomes 44 characters plus "...",
        // while a 45-character line stays whole.
        if (!this.setupFinished) {
            this.initComponents();
            String[] tmps = parentFrame.getPkgInfo().getHeader().getDescription().split("\n");
            String tmp = tmps[0].length() > 45 ? tmps[0].substring(0, 44) : tmps[0];
            this.setPnlDescription(tmp + "...");
        }
        return super.finishSetup();
    }

    public void panelSetup() {
    }

    private void initComponents() {
        jlBody = new JLabel();

        setLayout(new java.awt.BorderLayout());
        setBackground(new java.awt.Color(233, 236, 233));
        setOpaque(false);

        jlBody.setBackground(new java.awt.Color(233, 236, 233));
        jlBody.setHorizontalAlignment(SwingConstants.CENTER);
        jlBody.setIcon(new javax.swing.ImageIcon(getClass().getResource("/edu/sydalor/cs/icl/rest/installer/pics/intro_Splash.png")));
        jlBody.setHorizontalTextPosition(SwingConstants.CENTER);
        add(jlBody, "Center");
    }

    public Object getInfo() {
        return null;
    }

    public void updateInfo() {
    }
}
