/*
 * Paints and sizes a DisplayItem according to the object it holds: an image or image icon is drawn
 * at the origin, a shape is filled or stroked, and a string is laid out like a label, with HTML
 * drawn through a View kept as a client property. createUI hands one shared instance to every
 * component, and that instance also listens to property changes. An "item" change recomputes and
 * applies the preferred size. A "text", "font" or "foreground" change rebuilds the HTML renderer,
 * and "repainting" paints straight away. Components with dynamic size get a null preferred size.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

public class DisplayItemUI extends ComponentUI implements PropertyChangeListener {

	/**
	 * Returned by createUI for every component, so the painting flag and the static scratch
	 * rectangles are shared by all DisplayItems.
	 */
	protected static DisplayItemUI DisplayItemUI = new DisplayItemUI();
	/**
	 * True only while paint runs; propertyChange checks it to skip its size update for "item"
	 * events raised during painting.
	 */
	private boolean painting = false;

	/**
	 * Fills iconR and textR in place from the component's alignments, text positions and icon gap,
	 * and returns the text clipped to fit viewR.
	 */
	protected String layoutCL(DisplayItem Display, FontMetrics fm, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR){
		return SwingUtilities.layoutCompoundLabel((JComponent)Display, fm, text, icon, 
												   Display.getVerticalAlignment(), 
												   Display.getHorizontalAlignment(),
												   Display.getVerticalTextPosition(), 
												   Display.getHorizontalTextPosition(),
												   viewR, iconR, textR, Display.getIconTextGap());
	}
	protected void paintEnabledText(DisplayItem Display, Graphics g, String s, int textX, int textY){
		g.setColor(Display.getColor());
		g.drawString(s, textX, textY);
	}

	/**
	 * Draws a brighter copy offset one pixel down and right, then a darker copy on top, both from
	 * the background colour, for an etched look.
	 */
	protected void paintDisabledText(DisplayItem Display, Graphics g, String s, int textX, int textY){
		Color background = Display.getBackground();
		g.setColor(background.brighter());
		g.drawString(s, textX+1, textY+1);
		g.setColor(background.darker());
		g.drawString(s, textX, textY);
	}

	/**
	 * Scratch geometry reused by paint instead of allocating; each rectangle is reset before
	 * layout.
	 */
	private static Rectangle paintIconR = new Rectangle();
	private static Rectangle paintTextR = new Rectangle();
	private static Rectangle paintViewR = new Rectangle();
	private static Insets paintViewInsets = new Insets(0, 0, 0, 0);

	public void paint(Graphics g, JComponent c){
		super.paint(g, c);
		painting = true;
		DisplayItem Display = (DisplayItem) c;
		Shape shape;
		Object item = Display.getItem();
		Graphics2D g2d = (Graphics2D)g;
		Composite origCom = g2d.getComposite();
		Stroke origStroke = g2d.getStroke();
		Color origC = g2d.getColor();
		g2d.setColor(Display.getColor());
		g2d.setPaint(Display.getColor());
		g2d.setStroke(Display.getBasicStrokeType());
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Runs before getAlpha, so the composite below uses the alpha as it stands after fadeMe.
		Display.fadeMe();
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, Display.getAlpha()));
		// Unwrapping the icon lets icons and raw images share the image branch.
		if (item instanceof ImageIcon)
			item = ((ImageIcon)item).getImage();
		if (item instanceof Image){
			// When the image no longer matches the bounds, the item is fetched again after
			// setSize, so the draw uses what the component holds after resizing.
			if (Display.isDynamicSize())
				if (((Image)item).getHeight(null) != Display.getBounds().height || 
						((Image)item).getWidth(null) != Display.getBounds().width){
					Display.setSize(Display.getSize().width , Display.getSize().height);
					item = Display.getItem();
					if (item instanceof ImageIcon)
						item = ((ImageIcon)item).getImage();
				}
			if (Display.isEnabled()) {
				g2d.drawImage((Image)item, 0, 0, Display.getParent());
		    }
		    else{
		    	g2d.drawImage(((ImageIcon)Display.getDisabledIcon()).getImage(), 0, 0, Display.getParent());
		    }
		    Display.setNewImage(false);
		}
		else if (item instanceof Shape){
			shape = (Shape) item;
			if (Display.isDynamicSize())
				if (shape.getBounds().height != Display.getBounds().height ||
						shape.getBounds().width != Display.getBounds().width){
					Display.setSize(Display.getSize().width , Display.getSize().height);
					item = Display.getItem();
				}
			if (Display.isFilled())
				g2d.fill((Shape) item);
			else
				g2d.draw((Shape) item);
		}
		else if (item instanceof String){
			String text = (String)item;
			FontMetrics fm = g2d.getFontMetrics();
			// The view is the component minus its insets: a 100x30 component with insets of 2 on
			// each side gives x=2, y=2, width 96, height 26.
			Insets insets = c.getInsets(paintViewInsets);
			paintViewR.x = insets.left;
			paintViewR.y = insets.top;
			paintViewR.width = c.getWidth() - (insets.left + insets.right);
			paintViewR.height = c.getHeight() - (insets.top + insets.bottom);
			paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
			paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
			String clippedText = layoutCL(Display, fm, text, null, paintViewR, paintIconR, paintTextR);
			if (text != null) {
				View v = (View) c.getClientProperty(BasicHTML.propertyKey);
				if (v != null){
					v.paint(g, paintTextR);
				}
			    else{
					int textX = paintTextR.x;
					// drawString takes a baseline, so the ascent is added to the top of the text
					// rectangle.
					int textY = paintTextR.y + fm.getAscent();
					if (Display.isEnabled())
						paintEnabledText(Display, g, clippedText, textX, textY);
					else
						paintDisabledText(Display, g, clippedText, textX, textY);
			    }
			} 
			// Restores the composite, paint, stroke and colour saved at the start of paint.
			g2d.setComposite(origCom);
			g2d.setPaint(origC);
			g2d.setStroke(origStroke);
			g2d.setColor(origC);
		}
		painting = false;
	}

	/**
	 * A separate scratch set for size calculation, so it does not disturb the rectangles paint
	 * uses.
	 */
	private static Rectangle iconR = new Rectangle();
	private static Rectangle textR = new Rectangle();
	private static Rectangle viewR = new Rectangle();
	private static Insets viewInsets = new Insets(0, 0, 0, 0);

	/**
	 * For dynamic-size components this returns null, leaving the size to whoever sets the bounds.
	 */
	public Dimension getPreferredSize(JComponent c){
		if (!((DisplayItem)c).isDynamicSize()){
			Dimension dim;
			DisplayItem Display = (DisplayItem)c;
			Object item = Display.getItem();
			Insets insets = Display.getInsets(viewInsets);
			Font font = Display.getFont();		
			int dx = insets.left + insets.right;
			int dy = insets.top + insets.bottom;
			if (item instanceof ImageIcon){
				Image image = ((ImageIcon)item).getImage();
				dim = new Dimension(image.getWidth(null) + dx, image.getHeight(null) + dy);
			}
			else if (item instanceof Image){
				Image image = (Image)item;
				dim = new Dimension(image.getWidth(null) + dx, image.getHeight(null) + dy);
			}
			else if (item instanceof String){
				String text = (String)item;
				Toolkit kit = Display.getToolkit();
				FontMetrics metrics = kit.getFontMetrics(font);
				textR.x = textR.y = textR.width = textR.height = 0;
				viewR.x = dx;
				viewR.y = dy;
				// An effectively unbounded view stops layout from clipping, so textR ends up at
				// the text's natural size.
				viewR.width = viewR.height = Short.MAX_VALUE;
				layoutCL(Display, metrics, text, null, viewR, iconR, textR);
				// Each expression reduces to textR's width or height; insets are then added, so
				// 40x12 text with insets of 2 on each side gives 44x16.
				dim = new Dimension(textR.x + textR.width - textR.x,
		                                   textR.y + textR.height - textR.y);
				dim.width += dx;
				dim.height += dy;
			}
			else  if (item instanceof Line2D){
				// Lines and quadratic curves are sized to their insets alone.
				dim = new Dimension(dx,dy);
			}
			else  if (item instanceof QuadCurve2D){
				dim = new Dimension(dx,dy);
			}
			else if (item instanceof Shape){
				// Other shapes round their bounds up without adding insets: a width of 10.2
				// becomes 11.
				Shape shape = (Shape) item; 
				dim = new Dimension((int)Math.ceil(shape.getBounds2D().getWidth()),
		                 (int)Math.ceil(shape.getBounds2D().getHeight()));
			}
			else dim = super.getPreferredSize(Display);
			return dim;
		}
		else return null;
	}

	/**
	 * Subtracts the HTML view's slack between preferred and minimum width; for dynamic size, the
	 * null from getPreferredSize is returned.
	 */
	public Dimension getMinimumSize(JComponent c){
		Dimension d = getPreferredSize(c);
		if (!((DisplayItem)c).isDynamicSize()){
			View v = (View) c.getClientProperty(BasicHTML.propertyKey);
			if (v != null) 
				d.width = (int) (d.width - (v.getPreferredSpan(View.X_AXIS) - 
										   v.getMinimumSpan(View.X_AXIS)));
		}
		return d;
	}

	/**
	 * Dynamic-size components may grow to Short.MAX_VALUE both ways; otherwise the preferred size
	 * is widened by the HTML view's extra maximum span.
	 */
	public Dimension getMaximumSize(JComponent c){
		Dimension d = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
		if (((DisplayItem)c).isDynamicSize()) return d;
		d = getPreferredSize(c);
		View v = (View) c.getClientProperty(BasicHTML.propertyKey);
		if (v != null) 
			d.width = (int) (d.width + (v.getMaximumSpan(View.X_AXIS) -
										v.getPreferredSpan(View.X_AXIS)));
		return d;
	}

	/**
	 * Colours and font come first, then the HTML renderer for string items, then the listener that
	 * reacts to later changes.
	 */
	public void installUI(JComponent c) {
	    installDefaults((DisplayItem) c);
	    installComponents((DisplayItem) c);
	    installListeners((DisplayItem) c);
	}
	  
	  public void uninstallUI(JComponent c) {
		    uninstallDefaults((DisplayItem) c);
		    uninstallComponents((DisplayItem) c);
		    uninstallListeners((DisplayItem) c);
		  }

	  protected void installDefaults(DisplayItem Display) {
		    LookAndFeel.installColorsAndFont(Display, "Label.background", "Label.foreground", "Label.font");
		  }

	  protected void installListeners(DisplayItem Display) {
		    Display.addPropertyChangeListener(this);
		  }

	  
	  protected void installComponents(DisplayItem Display) {
		    Object item =  Display.getItem();
		    if (item instanceof String)
		      BasicHTML.updateRenderer(Display, (String) item);
		  }

	  protected void uninstallDefaults(DisplayItem Display) {
	  }

	  protected void uninstallListeners(DisplayItem Display) {
		    Display.removePropertyChangeListener(this);
		  }

	  protected void uninstallComponents(DisplayItem Display) {
		    // Passing an empty string clears any HTML view left by installComponents.
		    BasicHTML.updateRenderer(Display, "");
		  }
	  
	  public void update(Graphics g, JComponent c){
		  super.update(g, c);
	  }
	  /**
	   * Every component gets the same instance rather than a new one.
	   */
	  public static ComponentUI createUI(JComponent c) {
		    return DisplayItemUI;
		  }
	  public void propertyChange(PropertyChangeEvent e) {
		    String name = e.getPropertyName();
		    DisplayItem c = (DisplayItem) e.getSource();
		    // The HTML view is rebuilt from the item when it is a string, and from an empty string
		    // otherwise.
		    if (name.equals("text") || "font".equals(name) || "foreground".equals(name))
		      BasicHTML.updateRenderer(c, c.getItem() instanceof String ? (String)c.getItem() : "");
		    else if (name.equals("item")){
		    	if (!painting){
			    	// A null size from a dynamic-size component resets the preferred size, and
			    	// setSize is skipped.
			    	Dimension d = getPreferredSize(c);
					c.setPreferredSize(d);
			    	if (d != null)
			    		c.setSize(d);
		    	}
		    		
		    }
		    else if (name.equals("repainting")){
		    	// Paints at once with the component's own Graphics instead of waiting for a
		    	// repaint request.
		    	paint(c.getGraphics(), c);
			}
		  }
}
