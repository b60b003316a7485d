/*
 * Starts the demo wizard: main runs initMain and then the constructor, which sets the version and
 * background image before creating the frame.
 */
package edu.sydalor.cs.icl.rest.demo.wizard;

import edu.sydalor.cs.icl.rest.wizard.WizardApplication;

import java.net.URI;

public class WizardDemo extends WizardApplication {

    public WizardDemo() {
        super(false,"ReST Wizard Demo","Wizard Demo",false);
        setVersion("0.01a0010");
        try {
            // A bad URI only prints its message, and the frame is still created.
            setBackgroundImage(new URI("http://wizard-demo.example/images/smile.png"));
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        createFrame(this);
    }

    public static void main(String[] args) {
        initMain("ReST Wizard Demo");
        new WizardDemo();
    }

    public void setDocumentLocation(String docLocation) {
    }

    public void setDocumentLocation(URI docLocation) {
    }
}
