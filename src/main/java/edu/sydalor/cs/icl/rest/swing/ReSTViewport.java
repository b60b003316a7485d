package edu.sydalor.cs.icl.rest.swing;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * A see-through viewport for a form in a scroll pane: the form is laid out
 * as wide as the scroll pane shows it, so only its height scrolls.
 */
public class ReSTViewport extends JViewport {

    public ReSTViewport(JScrollPane scrollPane) {
        super();
        setOpaque(false);
        // The view's width is pinned to the visible area, so a horizontal bar could never scroll
        // anything.
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    }

    /**
     * The width always follows the visible extent and only the requested height is kept. Example:
     * an 800x1200 request in a 500-wide viewport becomes 500x1200.
     */
    public void setViewSize(Dimension newSize) {
        super.setViewSize(new Dimension(getExtentSize().width, newSize.height));
    }
}
