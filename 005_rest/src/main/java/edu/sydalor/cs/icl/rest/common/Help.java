package edu.sydalor.cs.icl.rest.common;

import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;

/**
 * Help window: shows a help page, given as a URL or a class path resource.
 */
public class Help extends JFrame {
	private JEditorPane jepPage = new JEditorPane();

	public Help() {
		super("ReST Help");
		jepPage.setEditable(false);
		getContentPane().add(new JScrollPane(jepPage));
		setSize(600, 480);
	}

	public void show(String url) {
		try {
			URL page = url.indexOf(':') > 1 ? new URL(url) : getClass().getResource(url);
			jepPage.setPage(page);
		} catch (Exception e) {
			jepPage.setText("Help not found: " + url);
		}
		setVisible(true);
	}
}
