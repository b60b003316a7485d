/*
 * A Swing component that shows one item (an image or icon, a shape, a string or any other object)
 * and holds the state for fading it in and out: the current alpha, its lower and upper bounds, the
 * up and down steps, and the direction in alphaDirection. Painting is handed to a DisplayItemUI
 * delegate installed by the constructor. Most setters report their change as a bound property
 * event, such as alpha, color, item, stroke, interval, fadeMe or fadeMeAd. An image item is copied
 * into an animated MemoryImageSource and replaced by an image built from it, so setBrightness and
 * setSaturation can later recolor it by pushing new pixels derived from the original. getItem
 * waits on a shared monitor while setObject is swapping the item.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.UIManager;

public class DisplayItem extends JComponent implements SwingConstants {
	/**
	 * Direction codes: setAlphaDirection accepts only STOP, DOWN and UP (0 to 2), while setStep
	 * reads BOTH, or any value other than DOWN and UP, as meaning both steps.
	 */
	public static final int STOP = 0; // also default action
	public static final int DOWN = 1;
	public static final int UP = 2;
	public static final int BOTH = 4;
	/**
	 * Registered with UIManager by the constructor and returned by getUIClassID.
	 */
	private static final String uiClassID = "DisplayItemUI";
	/**
	 * Created once by the first image passed to setObject, then reused by every newPixels call
	 * when recoloring.
	 */
	private DirectColorModel cm = null;
	private static boolean ADJUSTTIMER = true;
	private Paint paint;
	private BasicStroke bsType;
	private Color elColor;
	private ImageIcon disabledIcon;
	/**
	 * source, baseImage, baseWidth and baseHeight are filled only for image items; recoloring
	 * always reads baseImage and writes into source.
	 */
	private MemoryImageSource source;
	private Image baseImage;
	private int baseWidth;
	private int baseHeight;
	/**
	 * Saturation multiplier that setBrightness applies to image pixels; setSaturation keeps it in
	 * step so brightness changes do not undo a saturation change.
	 */
	private float imageSaturation = 1.0f;
	private Object oItem = "";
	/**
	 * Monitor on which getItem waits while uObject is true, and which setObject notifies when it
	 * is done.
	 */
	private Object oItemInit = new Object();
	private Object repaintMutex = new Object();
	private Object repaintNumMutex = new Object();
	private Thread repaintThread;
	private Timer timer;
	private boolean bFinished;
	protected boolean bIsVisible; // Local variable used so that GUI may work...
	protected boolean bPainting;
	private boolean bRepaintPaused = true;
	private boolean bUseStatic = false;
	private boolean dynamicSize = false;
	private boolean filled = true;
	private boolean newImage;
	private boolean repaintNumChanging = false;
	private boolean uObject = false;
	/**
	 * Starts at 0, below minAlpha; setAlpha raises any value under minAlpha to minAlpha.
	 */
	protected float alpha = 0.0f;
	private float brightness;
	protected float downStep;
	private int interval = 65;
	private float hue;
	protected float maxAlpha = 1.0f;
	protected float minAlpha = 0.01f;
	private float oldBrightness;
	private float saturation;
	private float step;
	protected float upStep;
	private int MINIMUM_DELAY = 5;
	protected int alphaDirection;
	private int borderHeight = 0;
	private int borderWidth = 0;
	protected int defaultDownAction = STOP;
	protected int defaultUpAction = STOP;
	private int horizontalAlignment = LEADING;
	private int horizontalTextPosition = TRAILING;
	private int iFinished = 0;
	private int iconTextGap = 4;
	protected int repaintRequests = 0;
	private int textY;
	private int verticalAlignment = CENTER;
	private int verticalTextPosition = CENTER;    
	
	// Constructors
	public DisplayItem(Object object) {
		// The value 0.000000000001f marks "no step given": the five-argument constructor compares
		// against it exactly and then picks per-type defaults.
		this(object,Color.blue,null,0.000000000001f);
	}
	public DisplayItem(Object object, Color paint) {
		this(object,paint,null,0.000000000001f);
	}
	public DisplayItem(Object object, float elStep) {
		this(object,Color.blue,null,elStep);
	}	
	public DisplayItem(Object object, Color paint, BasicStroke elStroke, DisplayItemInterface elI) {
		this(object,paint,elStroke,0.000000000001f);
	}
	public DisplayItem(Object object, Color paint, float elStep, DisplayItemInterface elI) {
		this(object,paint,null,elStep);
	}
	public DisplayItem(Object object, Color paint, BasicStroke elStroke, float elStep) {
		this(object,paint,elStroke,elStep,false);
	}
	/**
	 * Main constructor; every other constructor delegates here, and the DisplayItemInterface
	 * argument of two of them is not passed on.
	 */
	public DisplayItem (Object object, Color paint, BasicStroke elStroke, float elStep, boolean elStatic) {
		// Need to specify the 'ui class' the component uses when updating/painting
		// AFTER the custom UI class is built...
		javax.swing.UIManager.put(uiClassID,"edu.sydalor.cs.icl.rest.swing."+"DisplayItemUI");
		// For images this replaces oItem with an image built from a pixel source, so oItem may
		// differ from the object passed in; the bounds below use the original parameter.
		setObject(object);
		if (paint != null) {
			setColor(paint);
		}
		// Set colors
		Color c = elColor;
		if (c != null) {
			float[] hsbVals = Color.RGBtoHSB(c.getRed(),c.getGreen(),c.getBlue(),null);
			hue = hsbVals[0];
			saturation = hsbVals[1];
		}
		// Set BasicStroke if none
		if ( elStroke == null ) {
			elStroke = new BasicStroke(0.5f);
		}
		bsType = elStroke;
		// Set step/increment/decrement value
		if ( elStep == 0.000000000001f ) {
			if ( object instanceof ImageIcon || object instanceof Image ) {
				upStep = 0.20f;
				downStep = 0.075f;
				if ( object instanceof ImageIcon ) {
					setBounds(0,0,((ImageIcon)object).getIconWidth(),((ImageIcon)object).getIconHeight());
				} else {
					setBounds(0,0,((Image)object).getWidth(null),((Image)object).getHeight(null));
				}
			} else if ( object instanceof Shape ) {
				upStep = 0.15f;
				downStep = 0.10f;
				if (object instanceof Line2D) {
					filled = false;
				}
			} else if ( object instanceof String ) {
				upStep = 0.15f;
				downStep = 0.10f;
			} else {
				upStep = 0.20f;
				downStep = 0.10f;
			}
		} else {
			upStep = elStep;
			downStep = elStep;
		}
		// Set alpha-specific information
		alphaDirection = UP;
		brightness = 1.0f;
		bIsVisible = false;
		bPainting = false;
		setOpaque(false);
		setEnabled(true);
		// Installed last, after all fields the delegate may read are set.
		setUI(DisplayItemUI.createUI(this));
	}
	
	public void finishRepaint() {
		// Fires fadeMe from true to false; requestRepaint fires the reverse, and because old and
		// new values differ each call is delivered to listeners.
		firePropertyChange("fadeMe",true,false);
	}
	public float getAlpha() {
		return alpha;
	}
	public int getAlphaDirection() {
		return this.alphaDirection;
	}
	public float getAlphaStatus() {
		return this.alpha;
	}
	public java.awt.BasicStroke getBasicStrokeType() {
		return bsType;
	}
	public int getBorderHeight() {
		return borderHeight;
	}    
	public int getBorderWidth() {
		return borderWidth;
	}
	public Color getColor() {
		return elColor;
	}
	/**
	 * For an ImageIcon or Image item, builds a grayed copy on the first call, announces it as
	 * disabledIcon and caches it for later calls; after setObject an image item is an Image, so
	 * the second branch is the one taken.
	 */
	public Icon getDisabledIcon() 
	{
		if (disabledIcon == null && oItem != null) 
		{
			Image grayImage = null;
			if(oItem instanceof javax.swing.ImageIcon)
			{
				grayImage = javax.swing.GrayFilter.createDisabledImage((java.awt.Image)((javax.swing.ImageIcon)oItem).getImage());
			}
			else if(oItem instanceof java.awt.Image)
			{
				grayImage = javax.swing.GrayFilter.createDisabledImage((java.awt.Image)oItem);
			}
			disabledIcon = new ImageIcon(grayImage);
			firePropertyChange("disabledIcon",null,disabledIcon);
		}
		return disabledIcon;
	}
	public int getInterval() {
		return interval;
	}
	public int getHorizontalAlignment() {
		return horizontalAlignment;
	}
	public int getHorizontalTextPosition() {
		return horizontalTextPosition;
	}
	public int getIconTextGap() {
		return iconTextGap;
	}
	/**
	 * Blocks while setObject is running on another thread, until its notifyAll; any exception from
	 * the wait, including interruption, is ignored and the current item is returned.
	 */
	public Object getItem() {
		Object o;
		synchronized (oItemInit) {
			if (uObject) {
				try {
					oItemInit.wait();
				} catch (Exception e) {
				}
			}
			o = oItem;
		}
		return o;
	}
	public Paint getPaint() {
		return paint;
	}
	public boolean getPainting() {
		return bPainting;
	}
	/**
	 * When both flags are set, clears both and returns true. Returns true when neither is set and
	 * false when exactly one is; for example, bPainting true with bFinished false gives false.
	 */
	public boolean getPaintingFinished() {
		if (bFinished && bPainting) {
			bFinished = false;
			bPainting = false;
		}
		return (!bFinished && !bPainting);
	}
	public DisplayItemUI getUI() {
		return (DisplayItemUI)ui;
	}
	public String getUIClassID() {
		return uiClassID;
	}
	public int getVerticalAlignment() {
		return verticalAlignment;
	}
	public int getVerticalTextPosition() {
		return verticalTextPosition;
	}
	public boolean getVisible() {
		// True while alpha is above 0. At 0 or below, true only if a fade is under way and it is
		// not the finished default-down action. Example: alpha 0, direction UP and
		// defaultDownAction STOP gives true.
		return !(alpha <= 0) || (alphaDirection != STOP && (alphaDirection != defaultDownAction || !bFinished));
	}
	public boolean isDynamicSize() {
		return dynamicSize;
	}
	public boolean isFilled() {
		return filled;
	}
	public boolean isNewImage() {
		return newImage;
	}
	public void requestRepaint() {
		firePropertyChange("fadeMe",false,true);
	}
	public void setAlpha(final float fTmp) {
		final float oldA = alpha;
		// Only a lower clamp: setAlpha(0) with minAlpha 0.01 stores 0.01, while values above
		// maxAlpha are kept.
		alpha = fTmp < minAlpha ? minAlpha : fTmp;
		firePropertyChange("alpha",oldA,alpha);
	}
	/**
	 * Needs this component visible and attached to a parent, then checks every ancestor up to the
	 * root; one hidden ancestor, or no parent at all, gives false.
	 */
	protected boolean isParentVisible() {
		Container c = this;
		boolean b = (isVisible() && c.getParent() != null);
		while (b && c.getParent() != null) {
			c = c.getParent();
			b = b && c.isVisible();
		}
		return b;
	}
	public void setAlphaDirection(final int iTmp) {
		// Values outside 0 to 2, including BOTH, are ignored.
		if (iTmp >= 0 && iTmp <= 2) {
			// fadeMeAd fires before the direction changes, and only when a fade starts (UP or
			// DOWN) on an item already marked visible inside a fully visible hierarchy.
			if (iTmp != 0 && isParentVisible() && bIsVisible) {
				firePropertyChange("fadeMeAd",false,true);
			}
			alphaDirection = iTmp;
			if (alphaDirection == 2) {
				bIsVisible = true;
			}
		}
	}
	public void setBasicStrokeType(final java.awt.BasicStroke basicType) {
		final java.awt.BasicStroke oldBS = bsType;
		bsType = basicType;
		firePropertyChange("stroke",oldBS,bsType);
	}
	public void setBorderHeight(final int borderHeight) {
		this.borderHeight = borderHeight;
	}    
	public void setBorderWidth(final int borderWidth) {
		this.borderWidth = borderWidth;
	}
	/**
	 * A percentage from 0 upward sets brightness (50 gives 0.5) and remembers the old value; -1
	 * swaps the current and previous brightness; lower values leave brightness as it is. For
	 * non-images, elColor is replaced without a color event.
	 */
	public void setBrightness(final int Percentage) {
		float percent = 0.000000000f;
		float tmpBrightness = 0.000000000f;
		if (Percentage > -1) {
			oldBrightness = brightness;
			brightness = Percentage/100f;
			percent = brightness;
		} else if (Percentage == -1) {
			// Swap back to the previous brightness
			tmpBrightness = brightness;
			percent = oldBrightness;
			brightness = oldBrightness;
			oldBrightness = tmpBrightness;
		}
		if (!(oItem instanceof javax.swing.ImageIcon) && !(oItem instanceof java.awt.Image)) {
			elColor = new Color(Color.HSBtoRGB(hue,saturation,brightness));
		} else {
			// Pixels are always regrabbed from baseImage, so successive calls do not compound: a
			// pixel of brightness 0.8 at 50 percent becomes 0.4, and at 150 percent becomes min(1,
			// 1.2) = 1.
			int[] pixels = new int[baseWidth*baseHeight];
			int[] A = new int[baseWidth*baseHeight];
			final PixelGrabber pg = new PixelGrabber(baseImage,0,0,baseWidth,baseHeight,pixels,0,baseWidth);
			try {
				pg.grabPixels();
			} catch (InterruptedException ie) {}
			float[] H = new float[baseWidth*baseHeight];
			float[] S = new float[baseWidth*baseHeight];
			float[] B = new float[baseWidth*baseHeight];
			float[] hsb = new float[3];
			for (int i = 0; i < (baseHeight*baseWidth); i++) {
				final int c = pixels[i];
				// The signed shift gives a negative value for high alpha, for example -1 for 0xFF;
				// the & 0xff when the pixel is repacked restores 255.
				int a = (c & 0xff000000) >> 24;
				A[i] = a;
				int r = (c & 0x00ff0000) >> 16;
				int g = (c & 0x0000ff00) >> 8;
				int b = (c & 0x000000ff);
				hsb = Color.RGBtoHSB(r,g,b,hsb);
				H[i] = hsb[0];
				S[i] = hsb[1];
				B[i] = hsb[2];
			}
			for (int i = 0; i < (baseHeight*baseWidth); i++) {
				final float d = Math.min(1.0f,B[i]*percent);
				int newClr = Color.HSBtoRGB(H[i],Math.min(1.0f,S[i]*imageSaturation),d);
				pixels[i] = (((A[i] & 0xff)<<24) | (newClr & 0x00ffffff));
			}
			// Pushing into the animated source updates the image that setObject built from it, so
			// the item recolors in place.
			newImage = true;
			if (source != null) {
				source.newPixels(pixels,cm,0,baseWidth); 
			}
		}
	}
	public void setColor(final Color newColor) {
		final
		Color
		oldColor = elColor;
		elColor = newColor;
		firePropertyChange("color",oldColor,elColor);
	}
	public void setDOWNAction(final int elInt) {
		// Only STOP or UP are accepted as the default down action; setUPAction accepts only STOP
		// or DOWN.
		if (elInt == 2 || elInt == 0) {
			defaultDownAction = elInt;
		}
	}
	public void setDimensions(final int width, final int height) {

	}
	public void setDynamicSize(final boolean dynamicSize) {
		this.dynamicSize = dynamicSize;
	}
	public void setInterval(final int interval) {
		int old = this.interval;
		this.interval = interval;
		firePropertyChange("interval",old,interval);
	}
	public void setFilled(final boolean filled) {
		this.filled = filled;
	}
	public void setHorizontalAlignment(final int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	public void setHorizontalTextPosition(final int horizontalTextPosition) {
		this.horizontalTextPosition = horizontalTextPosition;
	}
	public void setIconTextGap(final int iconTextGap) {
		this.iconTextGap = iconTextGap;
	}
	public void setMaxAlpha(final float elAlpha) {
		// The direction becomes UP when alpha is below the new maximum, otherwise STOP. Alpha is
		// lowered to the value passed, while maxAlpha is capped at 1: with alpha 0.3,
		// setMaxAlpha(1.5) gives UP and a maxAlpha of 1.
		alphaDirection = (alpha < elAlpha ? UP : STOP);
		if (alpha > elAlpha) {
			alpha = elAlpha;
		}
		maxAlpha = elAlpha > 1 ? 1 : elAlpha;
	}
	public void setMinAlpha(final float elAlpha) {
		// The direction becomes UP when alpha is above the new minimum, otherwise STOP, and alpha
		// is raised to the value passed. A minimum of 0 or below is stored as 0.01: setMinAlpha(0)
		// with alpha 0 gives STOP and a minAlpha of 0.01.
		alphaDirection = (alpha > elAlpha ? UP : STOP);
		if (alpha < elAlpha) {
			alpha = elAlpha;
		}
		minAlpha = elAlpha <= 0 ? 0.01f : elAlpha;
	}
	public void setNewImage(final boolean newImage) {
		this.newImage = newImage;
	}
	public void setObject(final Object object) {
		// While true, getItem callers wait; it is cleared before notifyAll below.
		uObject = true;
		final Object oldItem = oItem;
		oItem = object;
		Image elImage = null;
		if (oItem instanceof ImageIcon || oItem instanceof Image) {
			if (oItem instanceof ImageIcon) {
				elImage = ((ImageIcon)oItem).getImage();
			} else if (oItem instanceof Image) {
				elImage = (Image)oItem;
			}
			// Get image-related data
			int[] pixels = new int[(elImage.getWidth(null)*elImage.getHeight(null))];
			PixelGrabber pg = new PixelGrabber(elImage,0,0,elImage.getWidth(null),elImage.getHeight(null),pixels,0,elImage.getWidth(null));
			try {
			    pg.grabPixels();
			} catch (InterruptedException ie) {}
			// Set-up initial color and bit mask model, in case it will be used later
			if (cm == null) {
				// 32-bit ARGB masks matching the packed default RGB ints that PixelGrabber fills,
				// so newPixels reads the recolored arrays correctly.
				cm = new DirectColorModel(32,0x00FF0000,0x0000FF00,0x000000FF,0xFF000000);
			}
			// Splits each pixel into its ARGB channels; the values are not used yet
			for (int i = 0; i < (elImage.getHeight(null)*elImage.getWidth(null)); i++) {
				final int c = pixels[i];
				int a = (c & 0xff000000) >> 24;
				int r = (c & 0x00ff0000) >> 16;
				int g = (c & 0x0000ff00) >> 8;
				int b = (c & 0x000000ff);
			}
			// The source wraps the grabbed array; baseImage keeps the original so later recoloring
			// always starts from unmodified pixels.
			source = new MemoryImageSource(elImage.getWidth(null),elImage.getHeight(null),pixels,0,elImage.getWidth(null));
			baseImage = elImage;
			baseWidth = elImage.getWidth(null);
			baseHeight = elImage.getHeight(null);
			// Must be animated before the image is created, or later newPixels calls would not
			// reach that image.
			source.setAnimated(true);
			// Turn off the next line to keep source of images only...
			Toolkit elKit = Toolkit.getDefaultToolkit();
			// getItem now returns this generated image, not the icon or image passed in.
			oItem = elKit.createImage(source);
		} else if (oItem instanceof java.awt.geom.RoundRectangle2D.Double) {
			java.awt.geom.RoundRectangle2D.Double tmp = (java.awt.geom.RoundRectangle2D.Double)oItem;
		}
		uObject = false;
		// Wakes every getItem caller blocked during the swap, then announces the item change with
		// the converted value.
		synchronized (oItemInit) {
			oItemInit.notifyAll();
		}
		firePropertyChange("item",oldItem,oItem);
	}
	public void setPaint(final Paint paint) {
		this.paint = paint;
	}
	protected void setPainting(final boolean toWhat) {
		bPainting = toWhat;
	}
	public void setSaturation(double s) {
		// The input is on a 0 to 1000 scale, clamped, then divided: 500 gives 0.5. For non-images,
		// elColor is replaced without a color event.
		if (s > 1000.0d) { s = 1000.0d; } else if (s < 0.000d) { s = 0.0d; }
		saturation = ((float)s)/1000f;
		if (!(oItem instanceof javax.swing.ImageIcon) && !(oItem instanceof java.awt.Image)) {
			elColor = new Color(Color.HSBtoRGB(hue,saturation,brightness));
		} else {
			// Each pixel's saturation is multiplied by this factor and its brightness by the
			// current brightness, both capped at 1, again starting from baseImage.
			imageSaturation = saturation;
			int[] pixels = new int[baseWidth*baseHeight];
			int[] A = new int[baseWidth*baseHeight];
			PixelGrabber pg = new PixelGrabber(baseImage,0,0,baseWidth,baseHeight,pixels,0,baseWidth);
			try {
				pg.grabPixels();
			} catch (InterruptedException ie) {}
			float[] H = new float[baseWidth*baseHeight];
			float[] S = new float[baseWidth*baseHeight];
			float[] B = new float[baseWidth*baseHeight];
			float[] hsb = new float[3];
			for (int i = 0; i < (baseHeight*baseWidth); i++) {
				int c = pixels[i];
				int a = (c & 0xff000000) >> 24;
				A[i] = a;
				int r = (c & 0x00ff0000) >> 16;
				int g = (c & 0x0000ff00) >> 8;
				int b = (c & 0x000000ff);
				hsb = Color.RGBtoHSB(r,g,b,hsb);
				H[i] = hsb[0];
				S[i] = hsb[1];
				B[i] = hsb[2];
			}
			for (int i = 0; i < (baseHeight*baseWidth); i++) {
				int newClr = Color.HSBtoRGB(H[i],Math.min(1.0f,S[i]*saturation),Math.min(1.0f,B[i]*brightness));
				pixels[i] = (((A[i] & 0xff)<<24) | (newClr & 0x00ffffff));
			}
			newImage = true;
			if (source != null) {
				source.newPixels(pixels,cm,0,baseWidth);
			}
		}
	}
	public void setSize(Dimension d) {
		setSize(d.width,d.height);
	}
	/**
	 * With dynamic sizing, an image is scaled so its longer side fits the matching dimension, and
	 * the component is resized to the result. Example: a 200x100 image with setSize(50, 80) gives
	 * a multiple of 50/200 = 0.25, so 50x25. The scaled image replaces oItem, so repeated calls
	 * scale the current copy.
	 */
	public void setSize(int width, int height) {
		super.setSize(width,height);
		if (isDynamicSize()) {
			if (oItem instanceof ImageIcon || oItem instanceof Image) {
				Image img = (Image)oItem;
				float tmp = img.getHeight(null) < img.getWidth(null) ? img.getWidth(null) : img.getHeight(null);
				float tmp1 = img.getHeight(null) < img.getWidth(null) ? width : height;
				float multiple = tmp1/tmp;
				int newWidth = (int)Math.floor(img.getWidth(null)*multiple);
				int newHeight = (int)Math.floor(img.getHeight(null)*multiple);
				oItem = img.getScaledInstance(newWidth,newHeight,Image.SCALE_SMOOTH);
				super.setSize(newWidth,newHeight);
			} else if (oItem instanceof Shape) {
				if (oItem instanceof RoundRectangle2D.Double) {
					oItem = new RoundRectangle2D.Double(0,0,width,height,0,0); 
				} else if (oItem instanceof Rectangle2D.Double) {
					oItem = new Rectangle2D.Double(0,0,width,height);
				}
			}
		}
	}
	public void setStep(float elFloat) {
		setStep(elFloat,BOTH);
	}
	public void setStep(float elFloat, int iWhich) {
		// Steps outside 0 to 1 are ignored. DOWN sets only downStep, UP sets only upStep, and any
		// other value sets both.
		if (elFloat >= 0 && elFloat <= 1) {
			if (iWhich != 1) {
				upStep = elFloat;
			}
			if (iWhich != 2) {
				downStep = elFloat;
			}
		}
	}
	public void setUI(final DisplayItemUI ui) {
		super.setUI(ui);
	}
	public void setUPAction(final int elInt) {
		if (elInt == 1 || elInt == 0) {
			defaultUpAction = elInt;
		}
	}
	public void setVerticalAlignment(final int verticalAlignment) {
		this.verticalAlignment = verticalAlignment;
	}
	public void setVerticalTextPosition(final int verticalTextPosition) {
		this.verticalTextPosition = verticalTextPosition;
	}
	public void setVisible(boolean elVisible) {
		// This sets rather if it is or is not; as
		//there is a TINY opportunity for unexpected behavior
		super.setVisible(elVisible); 
		// Hiding an item that is fading up with no alpha left stops it. Hiding one that still has
		// alpha keeps it fading up but sets defaultUpAction to DOWN. In any other direction,
		// showing starts an UP fade and hiding a DOWN fade.
		if (alphaDirection == UP && !elVisible && alpha <= 0.0f) {
			alphaDirection = elVisible ? UP : STOP;
		} else if (alphaDirection == UP) {
			// Change the 'default' or complementary direction to what is specified
			if (!elVisible) {
				defaultUpAction = DOWN;
			}
		} else {
			alphaDirection = elVisible ? UP : DOWN;
		}
		// bIsVisible is only ever set true here and in setAlphaDirection; hiding does not clear
		// it.
		if (elVisible) {
			bIsVisible = true;
		}
		revalidate();
		repaint();
	}
	/**
	 * Same as setLocation.
	 */
	public void setXY(int tmpX, int tmpY) {
		setLocation(tmpX,tmpY);
	}
	public void updateUI() {
	}
}
