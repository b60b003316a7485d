package edu.sydalor.cs.icl.rest.wizard;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File filter of the open dialog: the extensions to accept, followed by the
 * description shown for them as the array's last element.
 */
public class ReSTFileFilter extends FileFilter {

	private final String[] extensions;

	public ReSTFileFilter(String[] extensions) {
		this.extensions = extensions;
	}

	public boolean accept(File f) {
		// With fewer than two elements there is no extension to test, so every file is accepted.
		if (f.isDirectory() || extensions.length < 2) {
			return true;
		}
		String name = f.getName().toLowerCase();
		for (int i = 0; i < extensions.length - 1; i++) {
			// Case-insensitive suffix match: {"xml", "ReST files"} accepts "A.XML" but not "axml".
			if (name.endsWith("." + extensions[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	public String getDescription() {
		// An empty array shows "All Files".
		return extensions.length > 0 ? extensions[extensions.length - 1] : "All Files";
	}
}
