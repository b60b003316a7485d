/*
 * A wizard page that shows one image, centred and filling the panel. The label is only created on
 * the first finishSetup call, while setupFinished is false, and import and export report false.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class DoSomething2 extends WizardPanel {

    private JLabel jLabel1;

    public DoSomething2(ResourceBundle elResource, WizardPanel elPanel, WizardApplication parentFrame) {
        super(elResource, elPanel, parentFrame);
    }

    @Override
    public boolean importFile(String script) {
        return false;
    }

    @Override
    public boolean exportFile(String location) {
        return false;
    }

    @Override
    public void panelSetup() {
    }

    @Override
    public boolean finishSetup() {
        boolean retValue = true;
        if (!setupFinished) {
            initComponents();
            retValue = super.finishSetup();
        }
        return retValue;
    }

    private void initComponents() {
        jLabel1 = new JLabel();

        setLayout(new GridBagLayout());

        setOpaque(false);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        // The leading slash makes the path absolute, so the image is looked up from the root of
        // the classpath rather than relative to this class's package.
        jLabel1.setIcon(new ImageIcon(getClass().getResource("/edu/sydalor/cs/icl/rest/demo/wizard/images/sailing_kids.png")));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Filling both ways lets the label take the whole cell, so its centred alignment centres
        // the image in the panel.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jLabel1, gridBagConstraints);

    }
}
