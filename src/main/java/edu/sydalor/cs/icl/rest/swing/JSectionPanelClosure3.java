/*
 * Mouse listener that forwards each mouse click to the given JSectionPanel's jlblMouseClicked
 * handler, ignoring other mouse events.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class JSectionPanelClosure3 extends MouseAdapter {

	private final JSectionPanel panel;
	
	JSectionPanelClosure3(JSectionPanel panel) {
		this.panel = panel;
	}

	public void mouseClicked(MouseEvent evt) {
		panel.jlblMouseClicked(evt);
	}
}
