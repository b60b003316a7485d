package edu.sydalor.cs.icl.rest.swing;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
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

/**
 * The UI delegate component. 
 *
 */
public class DisplayItemUI extends ComponentUI implements
		PropertyChangeListener {

	/**
	 * The ui delegate
	 */
	protected static DisplayItemUI DisplayItemUI = new DisplayItemUI();

	/**
	 * paint rectangles
	 */
	private static Rectangle paintIconR = new Rectangle();
	/**
	 * Scratch rectangles for painting, reset before each use; their values mean nothing between
	 * calls.
	 */
	private static Rectangle paintTextR = new Rectangle();
	private static Rectangle paintViewR = new Rectangle();
	private static Insets paintViewInsets = new Insets(0, 0, 0, 0);

	/**
	 * Class rectangles
	 */
	private static Rectangle iconR = new Rectangle();
	/**
	 * Kept apart from the paint set so sizing and painting do not overwrite each other's layout.
	 */
	private static Rectangle textR = new Rectangle();
	private static Rectangle viewR = new Rectangle();
	private static Insets viewInsets = new Insets(0, 0, 0, 0);

	/**
	 * Set while painting is in progress. 
	 */
	private boolean painting = false;

	/**
	 * Create controller
	 * 
	 * @param c
	 * @return
	 */
	public static ComponentUI createUI(JComponent c) {
		// Every DisplayItem shares this one delegate, so the painting flag and the scratch
		// rectangles are shared as well.
		return DisplayItemUI;
	}

	/**
	 * Gets the biggest the displayitem can be (doesn't have to be 
	 * alligned with anything else)
	 * 
	 * @param c
	 * @return
	 */
	@Override
	public Dimension getMaximumSize(JComponent c) {
		// Dynamic-size items may stretch to Short.MAX_VALUE. Fixed ones stop at their preferred
		// size, widened by whatever extra width an HTML view allows.
		Dimension d = new Dimension(Short.MAX_VALUE, Short.MAX_VALUE);
		if (!((DisplayItem) c).isDynamicSize()) {
			d = getPreferredSize(c);
			View v = (View) c.getClientProperty(BasicHTML.propertyKey);
			if (v != null) {
				// Example: preferred width 100, view maximum span 300 and preferred span 120 give
				// 100 + 180 = 280.
				d.width += v.getMaximumSpan(View.X_AXIS)
						- v.getPreferredSpan(View.X_AXIS);
			}
		}
		return d;
	}
	
	/**
	 * Gets the smallest the displayitem can be (doesn't have to be 
	 * alligned with anything else)
	 * 
	 * @param c
	 * @return
	 */
	@Override
	public Dimension getMinimumSize(JComponent c) {
		// Dynamic-size items have no preferred size, so this returns null for them.
		Dimension d = getPreferredSize(c);
		if (!((DisplayItem) c).isDynamicSize()) {
			View v = (View) c.getClientProperty(BasicHTML.propertyKey);
			if (v != null) {
				// Example: preferred width 100, view preferred span 120 and minimum span 40 give
				// 100 - 80 = 20.
				d.width -= v.getPreferredSpan(View.X_AXIS)
						- v.getMinimumSpan(View.X_AXIS);
			}
		}
		return d;
	}

	/**
	 * Gets the size that the display item would prefer to be if possible. 
	 * 
	 * @param c
	 * @return
	 */
	@Override
	public Dimension getPreferredSize(JComponent c) {
		// Dynamic-size items return null and keep whatever size is set on them.
		if (!((DisplayItem) c).isDynamicSize()) {
			DisplayItem di = (DisplayItem) c;
			Object oItem = di.getItem();
			Insets insets = di.getInsets(viewInsets);
			Font font = di.getFont();
			int dx = insets.left + insets.right;
			int dy = insets.top + insets.bottom;

			if (!(oItem instanceof ImageIcon || oItem instanceof Image)) {
				
				/**  Lines and curves only take up the insets, because they can be
				 * vertical, horizontal or have no length. 
				 */
				if (oItem instanceof Line2D || oItem instanceof QuadCurve2D) {
					return new Dimension(dx, dy);
				}
				
				/** If it's a string, lay it out and hand back the 
				 * size of the text plus the insets.
				 */
				else if (oItem instanceof String) {
					String text = (String) oItem;

					FontMetrics fm = di.getToolkit().getFontMetrics(font);

					textR.x = textR.y = textR.width = textR.height = 0;
					viewR.x = dx;
					viewR.y = dy;
					// An effectively unbounded view keeps layoutCompoundLabel from clipping the
					// text.
					viewR.width = viewR.height = Short.MAX_VALUE;

					layoutCL(di, fm, text, null, viewR, iconR, textR);
					// Only the text rectangle counts. Example: 40x15 text with insets of 2 on each
					// side gives 44x19.
					Dimension rv = new Dimension(textR.x + textR.width
							- textR.x, textR.y + textR.height - textR.y);
					rv.width += dx;
					rv.height += dy;
					return rv;
					
				}
				
				/**
				 * It's a shape, so hand back its bounding rectangle bits.
				 */
				else if (oItem instanceof Shape) {
					Shape tmp = (Shape) oItem;
					// Shapes report their bounds rounded up, without insets: a width of 10.2
					// becomes 11.
					return new Dimension((int) Math.ceil(tmp.getBounds2D()
							.getWidth()), (int) Math.ceil(tmp.getBounds2D()
							.getHeight()));
				}
				return super.getPreferredSize(di);
			} else {
				Image i = oItem instanceof ImageIcon ? ((ImageIcon) oItem)
						.getImage() : (Image) oItem;
				// Image sizes are -1 while still unknown, giving a size one pixel smaller than the
				// insets.
				return new Dimension(i.getWidth(null) + dx, i.getHeight(null)
						+ dy);
			}
		}
		return null;
	}

	/**
	 * Install the defaults, components and listeners.
	 * 
	 * @param c
	 */
	public void installUI(JComponent c) {
		installDefaults((DisplayItem) c);
		installComponents((DisplayItem) c);
		installListeners((DisplayItem) c);
	}

	/**
	 * Paint the different stuff. 
	 * 
	 * @param g
	 * @param jc
	 */
	public void paint(Graphics g, JComponent jc) {
		// Lets propertyChange skip resizing on item events that painting itself triggers.
		painting = true;

		DisplayItem di = (DisplayItem) jc;
		Object oItem = di.getItem();

		Graphics2D g2 = (Graphics2D) g;
		Composite c = g2.getComposite();
		Stroke stroke = g2.getStroke();
		Color tmpColor = g2.getColor();

		g2.setColor(di.getColor());
		// A GradientPaint only selects the gradient; the one drawn runs cyclically from the
		// background at alpha 64 at the top left to full alpha at the bottom right.
		if (di.getPaint() != null && di.getPaint() instanceof GradientPaint) {
			Color oldCol = di.getBackground();
			Color color1 = new Color(oldCol.getRed(), oldCol.getGreen(),
					oldCol.getBlue(), 64); //min fade
			Color color2 = new Color(oldCol.getRed(), oldCol.getGreen(),
					oldCol.getBlue(), 255); //max
			g2.setPaint(new GradientPaint(0.0f, 0.0f, color1, di.getWidth(),
					di.getHeight(), color2, true));
		} else if (di.getPaint() != null) {
			g2.setPaint(di.getPaint());
		} else {
			g2.setPaint(di.getColor());
		}
		g2.setStroke(di.getBasicStrokeType());

		//Turn on antialiasing
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		//Apply any fading before the alpha is read.
		di.fadeMe();
		
		// AlphaComposite rejects alpha values outside 0 to 1.
		AlphaComposite ac = AlphaComposite.getInstance(
				AlphaComposite.SRC_OVER, di.getAlpha());
		g2.setComposite(ac);

		/**
		 * If it's an image, check to see if it got resized. If so, resize the
		 * DisplayItem to fit the new item. Then draw it.
		 */
		if (oItem instanceof ImageIcon || oItem instanceof Image) {
			if (oItem instanceof ImageIcon)
				oItem = ((ImageIcon) oItem).getImage();
			if (di.isDynamicSize()
					&& (((Image) oItem).getHeight(null) != di.getBounds().height || ((Image) oItem)
							.getWidth(null) != di.getBounds().width)) {
				// The item is read again after setSize because it may be different afterwards.
				di.setSize(di.getSize().width, di.getSize().height);
				oItem = di.getItem();
				if (oItem instanceof ImageIcon)
					oItem = ((ImageIcon) oItem).getImage();
			}

			// When disabled, the disabled icon must be an ImageIcon.
			if (di.isEnabled())
				g2.drawImage((Image) oItem, 0, 0, di.getParent());
			else
				g2.drawImage(((ImageIcon) di.getDisabledIcon()).getImage(), 0, 0, di
						.getParent());
			di.setNewImage(false);
		}
		/**
		 * A String is laid out within the insets and drawn, through the html
		 * view if one is installed.
		 * 
		 */
		else if (oItem instanceof String) {
			String text = (String) oItem;
			FontMetrics fm = g2.getFontMetrics();

			Insets insets = jc.getInsets(paintViewInsets);
			paintViewR.x = insets.left;
			paintViewR.y = insets.top;
			paintViewR.width = jc.getWidth() - (insets.left + insets.right);
			paintViewR.height = jc.getHeight() - (insets.top + insets.bottom);

			paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
			paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
			// The returned text may be shortened with an ellipsis to fit the view.
			String clippedText = layoutCL(di, fm, text, null, paintViewR,
					paintIconR, paintTextR);

			if (text != null) {
				View v = (View) jc.getClientProperty(BasicHTML.propertyKey);
				if (v != null) {
					v.paint(g, paintTextR);
				} else {
					int textX = paintTextR.x;
					// drawString takes the baseline, so the ascent is added to the top of the text
					// rectangle.
					int textY = paintTextR.y + fm.getAscent();

					if (di.isEnabled()) {
						paintEnabledText(di, g, clippedText, textX, textY);
					} else {
						paintDisabledText(di, g, clippedText, textX, textY);

					}
				}

			}
			// The saved state is put back, and the paint is reset to the saved colour.
			g2.setComposite(c);
			g2.setPaint(tmpColor);
			g2.setStroke(stroke);
			g2.setColor(tmpColor);
		}

		//"dynamic size" == can we tinker with the physical size of the object?
		else if (oItem instanceof Shape) {
			if (di.isDynamicSize()
					&& (((Shape) oItem).getBounds().height != di.getBounds().height || ((Shape) oItem)
							.getBounds().width != di.getBounds().width)) {
				di.setSize(di.getSize().width, di.getSize().height);
				oItem = di.getItem();
			}

			if (di.isFilled())
				g2.fill((Shape) oItem);
			else
				g2.draw((Shape) oItem);

		}
		painting = false;
	}

	/**
	 * Updates the html renderer on text, font or foreground changes, resizes
	 * on item changes and repaints on request.
	 * 
	 * @param e
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		Dimension d;
		DisplayItem di = (DisplayItem) e.getSource();
		if (name.equals("text") || "font".equals(name)
				|| "foreground".equals(name)) {
			String text = di.getItem() instanceof String ? (String) di
					.getItem() : null;
			// A non-String item clears the HTML view.
			BasicHTML.updateRenderer(di, text);
		} else {
			if (name.equals("item")) {
				// Resizing during paint is skipped because paint may call setSize itself.
				if (!painting) {
					d = getPreferredSize(di);
					// For dynamic-size items d is null, which clears the preferred size and skips
					// setSize.
					di.setPreferredSize(d);
					if (d != null)
						di.setSize(d);
				}
			} else if (name.equals("repainting")) {
				paint(di.getGraphics(), di);
			}
		}
	}

	/**
	 * If done, uninstall everything.
	 * 
	 * @param c
	 */
	@Override
	public void uninstallUI(JComponent c) {
		uninstallDefaults((DisplayItem) c);
		uninstallComponents((DisplayItem) c);
		uninstallListeners((DisplayItem) c);
	}

	/**
	 * Delegates to the default update.
	 * 
	 * @param g
	 * @param jc
	 */
	public void update(Graphics g, JComponent jc) {
		super.update(g, jc);
	}

	/**
	 * Ensure the html renderer stuff is setup, and give that a ready text thing
	 * (the html).
	 * 
	 * @param c
	 */
	protected void installComponents(DisplayItem c) {
		Object oItem = c.getItem();
		if (oItem instanceof String)
			BasicHTML.updateRenderer(c, (String) oItem);
	}

	/**
	 * Install the default background and fonts for DisplayItems.
	 * 
	 * @param c
	 */
	protected void installDefaults(DisplayItem c) {
		LookAndFeel.installColorsAndFont(c, "Label.background",
				"Label.foreground", "Label.font");
	}

	/**
	 * Install the property change listener for DisplayItems.
	 * 
	 * @param c
	 */
	protected void installListeners(DisplayItem c) {
		// One delegate listens to every installed item and tells them apart by the event source.
		c.addPropertyChangeListener(this);
	}

	/**
	 * Laying out the different units of the DisplayItem! :)
	 * 
	 * @param di
	 * @param fontMetrics
	 * @param text
	 * @param icon
	 * @param viewR
	 * @param iconR
	 * @param textR
	 * @return
	 */
	protected String layoutCL(DisplayItem di, FontMetrics fontMetrics,
			String text, Icon icon,
			Rectangle viewR, Rectangle iconR, Rectangle textR) {
		String d = SwingUtilities.layoutCompoundLabel(
					di,
					fontMetrics,
					text,
					icon,
					di.getVerticalAlignment(),
					di.getHorizontalAlignment(),
					di.getVerticalTextPosition(),
					di.getHorizontalTextPosition(),
					viewR,
					iconR,
					textR,
					di.getIconTextGap());
		return d;
	}

	/**
	 * If disabled, paint the text differently so they know they can't play with
	 * it.
	 * 
	 * @param l
	 * @param g
	 * @param s
	 * @param textX
	 * @param textY
	 */
	protected void paintDisabledText(DisplayItem l, Graphics g, String s,
			int textX, int textY) {
		Color background = l.getBackground();
		g.setColor(background.brighter());
		// The disabled look is a brighter copy one pixel down and right, under a darker copy.
		g.drawString(s, textX + 1, textY + 1);
		g.setColor(background.darker());
		g.drawString(s, textX, textY);
	}

	/**
	 * Happy text - print it up! ;)
	 * 
	 * @param l
	 * @param g
	 * @param s
	 * @param textX
	 * @param textY
	 */
	protected void paintEnabledText(DisplayItem l, Graphics g, String s,
			int textX, int textY) {
		g.setColor(l.getColor());
		g.drawString(s, textX, textY);
	}

	/**
	 * Clears the html renderer.
	 * 
	 * @param c
	 */
	protected void uninstallComponents(DisplayItem c) {
		// Non-HTML text removes any installed HTML view.
		BasicHTML.updateRenderer(c, "");
	}

	/**
	 * Nothing to uninstall.
	 * 
	 * @param c
	 */
	protected void uninstallDefaults(DisplayItem c) {
	}

	/**
	 * Removing the property change listener bits.
	 * 
	 * @param c
	 */
	protected void uninstallListeners(DisplayItem c) {
		c.removePropertyChangeListener(this);
	}
}
