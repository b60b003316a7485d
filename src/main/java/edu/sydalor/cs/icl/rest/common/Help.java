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
			URL page;
			if (url.indexOf(':') > 1) {
				page = new URL(url);
			} else {
				// a class path resource keeps its anchor, such as #toc
				String[] parts = url.split("#", 2);
				page = getClass().getResource(parts[0]);
				if (parts.length > 1) {
					page = new URL(page, "#" + parts[1]);
				}
			}
			jepPage.setPage(page);
		} catch (Exception e) {
			// Any failure, including a missing resource, shows this text. The window still opens.
			jepPage.setText("Help not found: " + url);
		}
		setVisible(true);
	}
}
