/*
 * Paints a DisplayItem's content, which may be an image, a Shape or a String, with an alpha fade,
 * and sizes the component to that content. Swing calls paint, which sets up the item's colour,
 * paint and stroke, steps the fade once through fadeMe when no fade timer is running, and draws
 * through an AlphaComposite at the item's current alpha. The inner Fader drives the later steps:
 * each one-shot Timer tick calls fadeMe and repaints, and fadeMe stops the Fader once the fade
 * settles or the component stops showing. Property-change events from the item start or stop the
 * Fader and resize the component when its item changes. installUI must run before paint, since it
 * stores the item that paint and fadeMe read.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.View;

/* ****************************************************************** **
**                        Class Declarations                          **
** ****************************************************************** */

/**
 * UI delegate that paints a DisplayItem (image, shape or text) with fading.
 */
public class DisplayItemUI extends ComponentUI implements PropertyChangeListener{

	/* ------------ PRIVATE ATTRIBUTES ------------ */
	private Rectangle paintIconR = new Rectangle();
	/**
	 * Scratch rectangles and insets reused by paint for text layout; each paint resets them before
	 * use.
	 */
	private Rectangle paintTextR	= new Rectangle();
	private Rectangle paintViewR	= new Rectangle();
	private Insets    paintViewInsets = new Insets(0, 0, 0, 0);

	/**
	 * Scratch geometry reused by getPreferredSize to measure text; iconR stays empty because no
	 * icon is passed to layoutCL.
	 */
	private Rectangle iconR     = new Rectangle();
	private Rectangle textR     = new Rectangle();
	private Rectangle viewR     = new Rectangle();
	private Insets    viewInsets = new Insets(0, 0, 0, 0);

	/**
	 * The item this delegate serves, set by installDefaults and read by paint, fadeMe and the
	 * Fader.
	 */
	private DisplayItem di = null;
	private Fader fade = null;
	/**
	 * True only while paint runs; propertyChange ignores item changes while it is set, so resizing
	 * done from paint does not start another preferred-size pass.
	 */
	private boolean painting = false;

	/* ------------ METHODS ------------ */
    /** Creates a new instance of DisplayItemUI */
    public DisplayItemUI(){}
	/**
	 * Returns a fresh delegate for each component because the delegate keeps per-item state in di
	 * and fade.
	 */
	public static ComponentUI createUI(javax.swing.JComponent c) {
		return new DisplayItemUI();
	}

	/**
	 * Widens the preferred size by the HTML view's spare width when the text renders as HTML; with
	 * dynamic sizing it returns getPreferredSize's result, which is null.
	 */
	public java.awt.Dimension getMaximumSize(javax.swing.JComponent c) {
        Dimension d = getPreferredSize(c);
        if(!((DisplayItem)c).isDynamicSize()){
	        d = getPreferredSize(c);
	        View v = (View) c.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
	        if (v != null) {
	            d.width += v.getMaximumSpan(View.X_AXIS) -
	                       v.getPreferredSpan(View.X_AXIS);
	        }
		}
        return d;
    }

	/**
	 * Narrows the preferred width by how far the HTML view can shrink, e.g. a preferred span of
	 * 120 and a minimum span of 80 give 40 pixels less; dynamic-size items get null.
	 */
	public Dimension getMinimumSize(javax.swing.JComponent c) {
        Dimension d = getPreferredSize(c);
        if(!((DisplayItem)c).isDynamicSize()){
	        View v = (View) c.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
	        if (v != null) {
	            d.width -= (v.getPreferredSpan(View.X_AXIS) -
	                        v.getMinimumSpan(View.X_AXIS));
	        }
     	}
        return d;
    }

	/**
	 * Computes a fixed size from the item's type plus insets, or returns null when the item sizes
	 * itself dynamically.
	 */
	public Dimension getPreferredSize(javax.swing.JComponent c) {
		if(!((DisplayItem)c).isDynamicSize()){
			DisplayItem di = (DisplayItem)c;
			Object oItem = di.getItem();
			Insets insets = di.getInsets(viewInsets);
			Font font = di.getFont();
			int dx = insets.left + insets.right;
			int dy = insets.top + insets.bottom;

			if ((oItem instanceof ImageIcon) || (oItem instanceof Image)){
				Image i = (oItem instanceof ImageIcon) ? ((ImageIcon)oItem).getImage() : (Image)oItem;
				// Image size plus insets, e.g. a 64x32 image with 2-pixel insets all round gives
				// 68x36; getWidth(null) returns -1 while the image's size is still unknown.
				return new Dimension(i.getWidth(null) + dx, i.getHeight(null) + dy);
			}else if( (oItem instanceof Line2D) || (oItem instanceof QuadCurve2D) ){
				// Lines and curves get only the inset size here.
				return new Dimension(dx, dy);
			}else if (oItem instanceof String ){
				String text = (String) oItem;
				FontMetrics fm = di.getToolkit().getFontMetrics(font);
				this.textR.x = this.textR.y = this.textR.width = this.textR.height = 0;
				this.viewR.x = dx;
				this.viewR.y = dy;
				// An effectively unbounded view so layoutCompoundLabel measures the whole text
				// without clipping it.
				this.viewR.width = this.viewR.height = Short.MAX_VALUE;
				//value b4 adding insets
				layoutCL(di, fm, text, null, this.viewR, this.iconR, this.textR);
				Dimension rv = new Dimension(this.textR.width, this.textR.height);
				rv.width += dx;
				rv.height += dy;
		        return rv;
			}else if (oItem instanceof Shape){
				Shape tmp = (Shape) oItem;
				//Round up to the nearest pixel, won't hide data.
				return new Dimension((int)Math.ceil(tmp.getBounds2D().getWidth()), (int)Math.ceil(tmp.getBounds2D().getHeight()));
			}
			// Items of any other type fall back to ComponentUI's size.
			return super.getPreferredSize(di);
		}
		return null;

	}

	// Required by ComponentUI
	public void installUI(javax.swing.JComponent c) {
		// installDefaults runs first because it stores the component in di, which paint and the
		// listener path read.
		installDefaults((DisplayItem)c);
		installComponents((DisplayItem)c);
		installListeners((DisplayItem)c);
	}

	// Required by ComponentUI
	public void paint(Graphics g, javax.swing.JComponent jc) {
		if (!(g instanceof Graphics2D)) {
			return;
		}
		// Marks painting so item-change events raised by the resizing below do not trigger
		// propertyChange's resize.
		painting = true;
		Object oItem = di.getItem();
		Graphics2D g2 = (Graphics2D)g;
		// Saves the composite, stroke and colour so they can be restored at the end, since the
		// Graphics object is shared with other painting.
		Composite c = g2.getComposite();
		Stroke stroke = g2.getStroke();
		Color tmpColor = g2.getColor();
		g2.setColor(di.getColor());
		if(di.getPaint() != null && di.getPaint() instanceof GradientPaint){
			Color oldCol = di.getBackground();
			// The gradient is rebuilt from the background colour, running from alpha 64 at the
			// top-left to opaque at the bottom-right and cycling; only the fact that getPaint is a
			// GradientPaint is used, not its own colours.
			Color color1 = new Color(oldCol.getRed(), oldCol.getGreen(), oldCol.getBlue(),64);
			Color color2 = new Color(oldCol.getRed(), oldCol.getGreen(), oldCol.getBlue(),255);
			g2.setPaint(new GradientPaint(0,0,color1,di.getWidth(),di.getHeight(), color2, true));
		}
		else if(di.getPaint() != null)
			g2.setPaint(di.getPaint());
		else
			g2.setPaint(di.getColor());
		g2.setStroke(di.getBasicStrokeType());
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		// Steps the fade directly only when no Fader exists or it was stopped; while the Fader
		// runs, its ticks call fadeMe instead.
		if(fade == null || (fade != null && fade.stop) )
			fadeMe(); //Start the fade...
		// Everything drawn below is blended at the item's current alpha, so an alpha of 0.5 draws
		// at half opacity.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, di.getAlpha());
		g2.setComposite(ac);
		if((oItem instanceof ImageIcon) || (oItem instanceof Image) ) {
			if(oItem instanceof ImageIcon)
				oItem = ((ImageIcon)oItem).getImage();
			// For dynamic items whose image no longer matches the bounds, setSize is called with
			// the current size and the item is re-read, so the image drawn is whatever the item
			// holds after that call.
			if(di.isDynamicSize() &&
				(((Image)oItem).getHeight(null) != di.getBounds().height ||
				 ((Image)oItem).getWidth(null) != di.getBounds().width)){
				di.setSize(di.getSize().width,di.getSize().height);
				oItem = di.getItem();
				if(oItem instanceof ImageIcon)
					oItem = ((ImageIcon)oItem).getImage();
			}
			if(di.isEnabled()){
				g2.drawImage((Image) oItem,0,0, di.getParent());
			}else {
				// Disabled items draw the disabled icon, which is cast to ImageIcon.
				g2.drawImage( ((ImageIcon) di.getDisabledIcon()).getImage() ,0,0, di.getParent());
 			}
			// Clears the item's new-image flag once the image has been drawn.
			di.setNewImage(false);
		} else if( oItem instanceof Shape ) {
			if(di.isDynamicSize() &&
				( ((Shape)oItem).getBounds().height != di.getBounds().height ||
				  ((Shape)oItem).getBounds().width != di.getBounds().width) ){
				//Trigger a state change (Conforms automatically)
				di.setSize(di.getSize().width,di.getSize().height);
				oItem = di.getItem();
			}
			// isFilled chooses fill over outline; both use the paint and stroke set above.
			if(di.isFilled())
				g2.fill((Shape)oItem);
			else
				g2.draw((Shape)oItem);
 		} else if (oItem instanceof String ) {
			String text = (String) oItem;

			// Text always uses the foreground colour, overriding the gradient or item colour set
			// above.
			g.setColor(di.getForeground());
	        g2.setPaint(di.getForeground());
			FontMetrics fm = g2.getFontMetrics();
	        Insets insets = jc.getInsets(paintViewInsets);
	        paintViewR.x = insets.left;
    	    paintViewR.y = insets.top;
        	// The layout area is the component minus insets, e.g. a width of 100 with 5-pixel left
        	// and right insets gives 90.
        	paintViewR.width = jc.getWidth() - (insets.left + insets.right);
        	paintViewR.height = jc.getHeight() - (insets.top + insets.bottom);
	        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
    	    paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;
        	// layout the text and icon
	        String clippedText = layoutCL(di, fm, text, null,paintViewR, paintIconR, paintTextR);
        if (text != null) {
            // When the text is HTML, BasicHTML stored a View in this client property, and that
            // View paints the text rectangle instead of drawString.
            View v = (View) jc.getClientProperty(javax.swing.plaf.basic.BasicHTML.propertyKey);
            if (v != null) {
                v.paint(g, this.paintTextR);
            } else {

                int textX = paintTextR.x;
                // drawString takes a baseline, so the top of the laid-out text is moved down by
                // the font ascent.
                int textY = paintTextR.y + fm.getAscent();

                if (di.isEnabled()) {
                    paintEnabledText(di, g, clippedText, textX, textY);
                }
                else {
                    paintDisabledText(di, g, clippedText, textX, textY);
                }
            }
        }
		}
		// Restores the saved graphics state; the paint is reset to the saved colour.
		g2.setComposite(c);
		g2.setPaint(tmpColor);
		g2.setStroke(stroke);
		g2.setColor(tmpColor);
		painting = false;
	}




	// Required by PropertyChangeListener
	public void propertyChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		DisplayItem di = (DisplayItem)e.getSource();
		// Text events refresh the HTML renderer from the current item, which is cast to String.
		if (name.equals("text")) {
            String text = (String) di.getItem();
			javax.swing.plaf.basic.BasicHTML.updateRenderer(di, text);
		} else if ("interval".equals(name)) {
			// A new interval starts the Fader only when the old interval was 0; a change between
			// non-zero intervals leaves the running timer's delay as it is.
			int old = ((Integer)e.getOldValue()).intValue();
			if (old == 0) {
				if( fade == null )
					fade = new Fader();
				fade.start( ((Integer)e.getNewValue()).intValue() );
    		}
		} else if (name.equals("fadeMe") || name.equals("fadeMeAd")){
			// repaintRequests counts fade requests: true adds one and starts the Fader if it is
			// not running, false removes one and, once the count is zero or below, stops fading
			// and resets the count to 0.
			boolean swtch = ((Boolean)e.getNewValue()).booleanValue();
			if(swtch) {
	    	    di.repaintRequests++;
				if ( (fade == null || fade.timer == null || !fade.timer.isRunning()) &&
								di.repaintRequests > 0) {
					if( fade == null )
			        	fade = new Fader();
					fade.start(di.getInterval());	// start the animation
				}
			} else {
    	    	di.repaintRequests--;
				if( di.repaintRequests <= 0 && fade != null) {
					di.setPainting(false);
					di.repaintRequests = 0;
					if(fade != null) {
						fade.stop();	// stop the animation
					}
				}
   			}
			// Repaints in every fade case so the change shows even if no timer tick follows.
			di.repaint();
  		} else if (name.equals("item") && painting == false) {
    		//When the item changes, resize the component to its new preferred size.
    		Dimension d = getPreferredSize(di);
    		// getPreferredSize returns null for dynamic items, so the preferred size is cleared
    		// and setSize is skipped.
    		di.setPreferredSize(d);
    		if (d != null)
    			di.setSize(d);
    	}
    }

	// Required by ComponentUI
	public void uninstallUI(javax.swing.JComponent c) {
		// Reverses installUI's three steps.
		uninstallDefaults((DisplayItem)c);
		uninstallComponents((DisplayItem)c);
		uninstallListeners((DisplayItem)c);
	}

	public void update(Graphics g, javax.swing.JComponent jc) {

		// ComponentUI.update fills the background when the component is opaque, then calls paint.
		super.update(g, jc);
	}




	protected void installDefaults(DisplayItem c) {
		// Stores the item and applies Label's colours and font, so the item looks like a JLabel by
		// default.
		this.di = c;
		LookAndFeel.installColorsAndFont(c, "Label.background",
		"Label.foreground", "Label.font");
	}

	protected void installComponents(DisplayItem c) {
		Object oItem = c.getItem();
		// Only String items can be HTML, so only they get a BasicHTML renderer.
		if(oItem instanceof String)
			javax.swing.plaf.basic.BasicHTML.updateRenderer(c, (String) oItem);
	}

	protected void installListeners(DisplayItem c) {
	    c.addPropertyChangeListener(this);

	}

	//Lay out the text.
	protected String layoutCL(
         DisplayItem di,
         FontMetrics  fontMetrics,
         String       text,
         Icon         icon,
         Rectangle    viewR,
         Rectangle    iconR,
         Rectangle    textR){
		// Places the text within viewR using the item's alignments, text positions and gap, fills
		// iconR and textR, and returns the text, shortened with an ellipsis if it does not fit.
		return SwingUtilities.layoutCompoundLabel(di,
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

	}

	protected void paintDisabledText(DisplayItem l, Graphics g, String s,
									int textX, int textY)
	{
		// Etched look: a brighter copy one pixel down and right, then a darker copy on top.
		Color background = l.getBackground();
		g.setColor(background.brighter());
		g.drawString(s, textX+1, textY+1);
		g.setColor(background.darker());
		g.drawString(s, textX, textY);
	}

	//Paint the text in the foreground color.
	protected void paintEnabledText(DisplayItem l, Graphics g, String s,
									int textX, int textY)
	{
		g.setColor(l.getForeground());
		g.drawString(s, textX, textY);
	}

	protected void uninstallComponents(DisplayItem c) {
		// An empty string is not HTML, so BasicHTML removes any stored View.
		javax.swing.plaf.basic.BasicHTML.updateRenderer(c, "");
	}

	protected void uninstallDefaults(DisplayItem c) {
	}

	protected void uninstallListeners(DisplayItem c) {
		c.removePropertyChangeListener(this);
	}

	/**
	 * Advances alpha one step in the current direction and starts or stops the Fader;
	 * alphaDirection 2 rises, 1 falls and 0 leaves alpha unchanged.
	 */
	protected void fadeMe() {
		if( di.alphaDirection == 2 ) {
			di.alpha += di.upStep;
			// Rising ends just below the maximum: with maxAlpha 1.0, upStep 0.1 and alpha 0.95,
			// alpha becomes 1.05, exceeds 0.99 and is clamped to 1.0 before the direction becomes
			// defaultUpAction.
			if( di.alpha > (di.maxAlpha-0.01f) ) {
				di.alphaDirection = di.defaultUpAction;
				di.alpha = di.maxAlpha;
			}
		} else if( di.alphaDirection == 1 ) {
			di.alpha -= di.downStep;
			// Falling ends below minAlpha; a next direction of 0 marks the item invisible, and a
			// minAlpha of 0.01 or less snaps alpha to 0.
			if( di.alpha < (di.minAlpha) ){
				di.alphaDirection = di.defaultDownAction;
				if(di.alphaDirection == 0)
					di.bIsVisible = false;
				di.alpha = di.minAlpha <= 0.01f ? 0.0f : di.minAlpha;
			}
		}

		// Starts the Fader once per fade, using bPainting as a guard and counting one repaint
		// request.
		if(di.bPainting == false && di.alpha != di.maxAlpha && di.alphaDirection != 0) {
			di.bPainting = true;
      		di.repaintRequests++;
			if( (fade == null || !fade.timer.isRunning() ) && di.repaintRequests > 0){
				if( fade == null )
		        	fade = new Fader();
				fade.start(di.getInterval());	// start the animation

			}
		}
		// When the fade has ended or the item is not showing, one request is released; at zero or
		// below the Fader stops and the count resets.
		if( di.alphaDirection == 0 ||
			( !di.isShowing() ) ){
			di.repaintRequests--;
			if(di.repaintRequests <= 0){
				di.setPainting(false);
				di.repaintRequests = 0;
				if( fade != null ) {
					fade.stop();
				}
				if (!di.getVisible())
					di.setVisible(false);
			}
    	}
	}
	/* ---------------------------------------------------------------------- */

	/* ************************************** **
	**	      Class Implementations               **
	** ************************************** */
	private class Fader implements ActionListener
	{
		/**
		 * One-shot timer restarted from actionPerformed on each tick so that each delay can be
		 * adjusted.
		 */
		private Timer timer;
		private boolean stop = false;
		/**
		 * Floor in milliseconds for the computed delay.
		 */
		private int MINIMUM_DELAY = 5; //In milliseconds, minimum granularity.
		private int interval;
		private long lastCall;
		private long previousDelay;

		private void start(int interval) {
			// The delay is 1000/interval milliseconds, so interval acts as ticks per second: 20
			// gives 50 ms; lastCall 0 makes the first tick skip delay correction.
			previousDelay = 1000/interval;
			lastCall = 0;
			if (timer == null)
			{
				timer = new Timer(1000/interval, this);
			}
			else
			{
				timer.setDelay(1000/interval);
			}
			// Non-repeating and non-coalescing; actionPerformed restarts the timer unless it was
			// stopped.
			timer.setRepeats(false);
			timer.setCoalesce(false);
			stop = false;
			timer.start();
		}

		private void stop() {
			timer.stop();
			// stop is also read by paint, which steps the fade itself once the Fader is stopped.
			stop = true;
		}

		public void actionPerformed(ActionEvent e) {
			long time = System.currentTimeMillis();
			// Delay correction is previousDelay minus the time elapsed since lastCall plus the
			// interval, e.g. 50 minus 60 plus 20 gives 10, and any result below 5 becomes 5.
			if (lastCall > 0)
			{
				//Calculated delay
				int nextDelay = (int)(previousDelay - time + lastCall +
					di.getInterval());

				//Calculate granularity limit
				if (nextDelay < MINIMUM_DELAY)
					nextDelay = MINIMUM_DELAY;

				// A one-shot Timer waits its initial delay after start, so this sets the wait
				// before the next tick.
				timer.setInitialDelay(nextDelay);
				//Record delay.
				previousDelay = nextDelay;
			}
			//Cycle if continue.
			if(!stop){
				// Restarted before fadeMe so that fadeMe can still stop it during this tick.
				timer.start();
			}
			//Record last call.
			lastCall = time;
			fadeMe();
			di.repaint();
		}

	}
	/* ---------------------------------------------------------------------- */
}
