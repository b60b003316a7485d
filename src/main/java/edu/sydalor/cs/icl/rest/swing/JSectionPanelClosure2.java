/*
 * Key listener that forwards each key-typed event to the given JSectionPanel's jlblKeyTyped
 * handler.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class JSectionPanelClosure2 extends KeyAdapter {
	
	private final JSectionPanel panel;
	
	JSectionPanelClosure2(JSectionPanel panel) {
		this.panel = panel;
	}
	
	public void keyTyped(KeyEvent evt) {
		panel.jlblKeyTyped(evt);
	}
}
