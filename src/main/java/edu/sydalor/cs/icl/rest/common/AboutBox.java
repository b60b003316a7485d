/*
 * Builds a dialog, centred on its parent, that shows "ReST" with the component name in bold and
 * the version below it. Its OK button only hides the dialog, so the same instance can be shown
 * again.
 */
package edu.sydalor.cs.icl.rest.common;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The About dialog of a ReST program: its component name and version.
 */
public class AboutBox extends JDialog {

	public AboutBox(JFrame parent, String component, String version, boolean modal) {
		super(parent, "About ReST " + component, modal);
		JLabel jlText = new JLabel("<html><center><b>ReST " + component + "</b><br>Version " + version + "</center></html>", JLabel.CENTER);
		jlText.setBorder(BorderFactory.createEmptyBorder(12, 24, 12, 24));
		getContentPane().add(jlText, BorderLayout.CENTER);
		JButton jbOk = new JButton("OK");
		jbOk.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setVisible(false);
			}
		});
		JPanel jpButtons = new JPanel();
		jpButtons.add(jbOk);
		getContentPane().add(jpButtons, BorderLayout.SOUTH);
		// Enter presses OK; pack() comes before placing so the size used for centring is known.
		getRootPane().setDefaultButton(jbOk);
		pack();
		setLocationRelativeTo(parent);
	}
}
