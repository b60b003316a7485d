/*
 * A wizard page with a label and a text field side by side on row 1. The field takes the colour
 * that the base panel gives for required inputs. Widgets are created only on the first finishSetup
 * call, and import and export report false.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JTextField;

public class Intro extends WizardPanel {

    private JLabel jLabel1;
    private JTextField jTextField1;

    public Intro(ResourceBundle elResource, WizardPanel elPanel, WizardApplication parentFrame) {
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
        jTextField1 = new JTextField();

        setLayout(new GridBagLayout());

        setOpaque(false);
        jLabel1.setText("Input this color is required");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // The label keeps its natural width in column 0, pinned to the left edge of its cell.
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(jLabel1, gridBagConstraints);
        jTextField1.setBackground(getRequiredComponentColor());
        // A new constraints object is used so that the WEST anchor set for the label does not
        // carry over to the field.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // Only the field has horizontal weight, so it takes all the extra width as the panel
        // grows.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jTextField1, gridBagConstraints);

    }
}
