/*
 * Holds a translucent rounded-rectangle display item, black with a thin round-jointed stroke, plus
 * a point stored by drawSelRec. The mouse motion callbacks do nothing.
 */
package edu.sydalor.cs.icl.rest.explorer;

import edu.sydalor.cs.icl.rest.swing.DisplayItem;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.RoundRectangle2D;

import javax.swing.JComponent;

public class JGlassPane extends JComponent implements MouseMotionListener {
    
    Point drawSelRec = null;
    DisplayItem mouseRec = null;
    
    /** Creates a new instance of JGlassPane */
    public JGlassPane() {
        mouseRec = new DisplayItem(
                new RoundRectangle2D.Double(
                0d,0d
                ,0d,0d
                ,5d,5d),
                Color.BLACK
                ,new BasicStroke(.5f, BasicStroke.CAP_ROUND,BasicStroke.JOIN_ROUND)
                ,null);
        // Alpha fixed at 0.35, and STOP keeps it from changing.
        mouseRec.setAlpha(.35f);
        mouseRec.setAlphaDirection(DisplayItem.STOP);
    }
    
    public void drawSelRec(Point p) {
        drawSelRec = p;
    }
    
    public void mouseDragged(MouseEvent me) {
    }
    
    public void mouseMoved(MouseEvent me) {
    }
}
