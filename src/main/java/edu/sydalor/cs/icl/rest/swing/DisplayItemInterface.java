/*
 * Two repaint hooks matching DisplayItem's finishRepaint and requestRepaint methods.
 */
package edu.sydalor.cs.icl.rest.swing;

public interface DisplayItemInterface {
	public void finishRepaint();
	public void requestRepaint();	
}
