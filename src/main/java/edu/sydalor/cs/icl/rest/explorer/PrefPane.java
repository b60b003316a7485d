/*
 * A small preferences window, 390 by 129 at (20, 40), with a heading label at the top and an OK
 * button at the bottom right.
 */
package edu.sydalor.cs.icl.rest.explorer;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PrefPane extends JFrame {
    protected JButton okButton;
    protected JLabel prefsText;
    
    /** Creates a new instance of PrefPane */
    public PrefPane() {
        this.getContentPane().setLayout(new BorderLayout(10,10));
        prefsText = new JLabel("Explorer Preferences...");
        
        JPanel pnlNorth = new JPanel(new FlowLayout(FlowLayout.LEFT, 10,10));
        pnlNorth.add(prefsText);
        this.getContentPane().add(pnlNorth,BorderLayout.NORTH);
        
        okButton = new JButton("OK");
        JPanel pnlSouth = new JPanel(new FlowLayout(FlowLayout.RIGHT,10,10));
        pnlSouth.add(okButton);
        // OK hides the frame without disposing of it, so the same instance can be shown again.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
            
        });
        this.getContentPane().add(pnlSouth,BorderLayout.SOUTH);
        
        
        this.setSize(390,129);
        this.setLocation(20,40);
    }
    
}
