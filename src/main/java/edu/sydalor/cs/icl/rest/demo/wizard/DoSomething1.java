/*
 * A wizard page holding one progress bar, whose Next button works in two presses. The first press
 * turns the bar indeterminate and keeps the wizard on this page. The second press stops the bar
 * and moves on. The widgets are only built in finishSetup, guarded by setupFinished, so
 * finishSetup must run before getNext or the bar field is still null. Import and export are not
 * supported and report false.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;
import edu.sydalor.cs.icl.rest.wizard.WizardPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.ResourceBundle;

import javax.swing.JProgressBar;

public class DoSomething1 extends WizardPanel {

    private JProgressBar jProgressBar1;

    public DoSomething1(ResourceBundle elResource, WizardPanel elPanel, WizardApplication parentFrame) {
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

    @Override
    public WizardPanel getNext() {
        WizardPanel retValue;
        // An idle bar means this is the first press, so the code starts the busy display and
        // returns this panel instead of the next one.
        if (!jProgressBar1.isIndeterminate()) {
            jProgressBar1.setString("Really doing something!");
            jProgressBar1.setIndeterminate(true);
            retValue = this;
            // Next is enabled again so that the second press, which takes the else branch, can be
            // made.
            parentFrame.getWizardFrame().enableNext(true);
        } else {
            jProgressBar1.setString("Done");
            jProgressBar1.setIndeterminate(false);
            retValue = super.getNext();
        }
        return retValue;
    }

    private void initComponents() {
        jProgressBar1 = new JProgressBar();

        setLayout(new GridBagLayout());

        setOpaque(false);
        jProgressBar1.setString("Doing something");
        jProgressBar1.setStringPainted(true);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jProgressBar1, gridBagConstraints);

    }
}
