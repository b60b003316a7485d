/*
 * The closing wizard page is a single centred text label, built once on the first finishSetup call
 * while setupFinished is false. Import and export are not supported and return false.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class Finished extends WizardPanel {

    private JLabel jLabel1;

    public Finished(ResourceBundle elResource, WizardPanel elPanel, WizardApplication parentFrame) {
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
        // The guard stops repeated finishSetup calls from adding a second label and from rerunning
        // the base setup; later calls just return true.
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
        // Style 0 is Font.PLAIN and 18 is the point size; if the named face is not installed, Java
        // falls back to a default font.
        jLabel1.setFont(new Font("Tahoma", 0, 18));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Time to take a rest");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jLabel1, gridBagConstraints);

    }
}
