package edu.sydalor.cs.icl.rest.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/**
 * This class simply provides simple animation for objects or images. The paint methods of these
 * objects can be changed or can simply use the default placed in the UI delegate, which is not
 * editable.
 *
 * The concept is that fading occurs at a constant rate, not causing stuttering with each repaint
 * when processors are burdened with many threads.
 */

public class DisplayItem extends JComponent implements SwingConstants, ActionListener
{
  public static final int STOP = 0;
  public static final int DOWN = 1;
  public static final int UP = 2;
  public static final int BOTH = 4;
  private static final String uiClassID = "DisplayItemUI";
  // shared color model for the pixel sources of images
  private static DirectColorModel cm = null;
  private static boolean ADJUSTTIMER = true;
  private BasicStroke bsType;
  private Color elColor;
  private DisplayItemInterface elParent;
  // auto generated from contained icon
  private ImageIcon disabledIcon;
  private MemoryImageSource source;
  // the object displayed
  private Object oItem = "";
  private Object repaintMutex = new Object();
  private Object repaintNumMutex = new Object();
  private Thread repaintThread;
  private Timer timer;
  private boolean bFinished;
  // whether the item appears false until it reaches a non-zero opacity
  private boolean bIsVisible;
  // if the the thread is processing a dirty region
  private boolean bPainting;
  // if the animation requests want to start the repaint thread
  private boolean bRepaintPaused = true;
  private boolean bUseStatic = false;
  // indicates if this expands or contracts to fit its object
  private boolean dynamicSize = false;
  // indicates if this paints filled items (each implementation handles accordingly)
  private boolean filled = true;

  // allows filter to recycle previous pixel array conversions
  private boolean newImage;
  private boolean repaintNumChanging = false;
  private float alpha;
  // various color components
  private float brightness;
  private float downStep;
  private float fSleepVal = 29.2f;
  private float hue;
  private float maxAlpha = 1;
  private float minAlpha = 0.01f;
  private float oldBrightness;
  private float saturation;
  // speed of fading
  private float step;
  private float upStep;
  private int MINIMUM_DELAY = 5;
  private int alphaDirection;
  private int borderHeight = 0;
  private int borderWidth = 0;
  private int defaultDownAction = STOP;
  private int defaultUpAction = STOP;
  private int horizontalAlignment = LEADING;
  private int horizontalTextPosition = TRAILING;
  private int iFinished = 0;
  // space between the text and the icon
  private int iconTextGap = 4;
  private int interval;
  private int repaintRequests = 0;
  private int textY;
  private int verticalAlignment = CENTER;
  private int verticalTextPosition = CENTER;
  private long lastCall;
  private long previousDelay;

  /**
   * Constructor with an object of type of image or shape. It is painted in blue with the default
   * stroke and the default alpha increments for its type.
   *
   * @param shape  Object for a shape outline or image.
   * @param parent Provider of this item, may be null.
   */
  public DisplayItem(Object shape, DisplayItemInterface parent)
  {
    this(shape, Color.blue, (BasicStroke) null, 1E-12f, parent);
  }

  /**
   * Constructor with an object of type of image or shape and a pen color. The default stroke and
   * the default alpha increments for its type are used.
   *
   * @param shape  Object for a shape outline or image.
   * @param color  The object is painted using this color.
   * @param parent Provider of this item, may be null.
   */
  public DisplayItem(Object shape, Color color, DisplayItemInterface parent)
  {
    this(shape, color, (BasicStroke) null, 1E-12f, parent);
  }

  /**
   * Constructor with an object of type of image or shape and an alpha increment. It is painted in
   * blue with the default stroke.
   *
   * @param shape  Object for a shape outline or image.
   * @param alpha  Alpha increment for this image.
   * @param parent Provider of this item, may be null.
   */
  public DisplayItem(Object shape, float alpha, DisplayItemInterface parent)
  {
    this(shape, Color.blue, (BasicStroke) null, alpha, parent);
  }

  /**
   * Constructor with an object of type of image or shape, a pen color and a stroke. The default
   * alpha increments for its type are used.
   *
   * @param shape    Object for a shape outline or image.
   * @param color    The object is painted using this color.
   * @param strokers Stroke used to paint the object.
   * @param parent   Provider of this item, may be null.
   */
  public DisplayItem(Object shape, Color color, BasicStroke strokers, DisplayItemInterface parent)
  {
    this(shape, color, strokers, 1E-12f, parent);
  }

  /**
   * Constructor with an object of type of image or shape, a pen color and an alpha increment. The
   * default stroke is used.
   *
   * @param shape  Object for a shape outline or image.
   * @param color  The object is painted using this color.
   * @param alpha  Alpha increment for this image.
   * @param parent Provider of this item, may be null.
   */
  public DisplayItem(Object shape, Color color, float alpha, DisplayItemInterface parent)
  {
    this(shape, color, (BasicStroke) null, alpha, parent);
  }

  /**
   * Constructor with an object of type of image or shape, a pen color, a stroke and an alpha
   * increment. This value is applied to the up and down increments of this image.
   *
   * @param shape    Object for a shape outline or image.
   * @param color    The object is painted using this color.
   * @param strokers Stroke used to paint the object.
   * @param alpha    Alpha increment for this image.
   * @param parent   Provider of this item, may be null.
   */
  public DisplayItem(Object shape, Color color, BasicStroke strokers, float alpha, DisplayItemInterface parent)
  {
    this(shape, color, strokers, alpha, false, parent);
  }

  /**
   * Master constructor with an object of type of image or shape, the pen color and an alpha
   * increment. This value is applied to the up and down increments. Initializes the stroke to be
   * 0.5 when none is given.
   *
   * @param shape   Object for a shape outline or image.
   * @param color   The object is painted using this color.
   * @param strokes Stroke used to paint the object.
   * @param inc     Alpha increment for this image, 1E-12f for the defaults of the object's type.
   * @param dynSiz  Not used.
   * @param parent  Provider of this item, may be null.
   */
  public DisplayItem(Object shape, Color color, BasicStroke strokes, float inc, boolean dynSiz, DisplayItemInterface parent)
  {
    // call here to handle the wrapping
    setObject(shape);
    elParent = parent;
    if (color != null)
      setColor(color);
    Color pbc = this.elColor;
    if (pbc != null)
    {
      float[] hsbVals = Color.RGBtoHSB(pbc.getRed(), pbc.getGreen(), pbc.getBlue(), null);
      hue = hsbVals[0];
      saturation = hsbVals[1];
    }
    if (strokes == null)
      strokes = new BasicStroke(0.5f);
    bsType = strokes;
    // 1E-12f marks that no increment was given
    if (inc == 1E-12f)
    {
      if (oItem instanceof ImageIcon || oItem instanceof Image)
      {
        this.upStep = 0.2f;
        downStep = 0.075f;
      }
      else if (oItem instanceof Shape)
      {
        this.upStep = .15f;
        downStep = .10f;
      }
      else if (oItem instanceof String)
      {
        this.upStep = .15f;
        downStep = .10f;
      }
      else
      {
        this.upStep = .2f;
        downStep = .10f;
      }
    }
    else
    {
      downStep = this.upStep = inc;
    }
    alphaDirection = DisplayItem.UP;
    brightness = 1.0f;
    bIsVisible = false;
    bPainting = false;
    setOpaque(false);
    setEnabled(true);
    updateUI();

  }

  /**
   * Sets the alpha value for this image. Alpha is set to minimum when specified amount is below
   * minimum.
   *
   * @param ff Float value of the new alpha.
   */
  public void setAlpha(float ff)
  {
    float f = alpha;
    alpha = ff < minAlpha ? minAlpha : ff;
    firePropertyChange("alpha", f, alpha);
  }

  /**
   * Method provided for fade and fly sorts, returning the alpha value of the item.
   *
   * @return Current alpha setting, zero if the item has fully faded.
   */
  public float getAlpha()
  {
    return alpha;
  }

  /**
   * Sets the alpha direction for this item. Values outside STOP to UP are ignored.
   *
   * @param newDirection STOP, DOWN or UP
   */
  public void setAlphaDirection(int newDirection)
  {
    if (newDirection >= 0 && newDirection <= 2)
    {
      alphaDirection = newDirection;
      if (alphaDirection == UP)
        bIsVisible = true;
    }
  }

  /**
   * Method provided for fade and fly sorts, returning the direction the item is fading.
   *
   * @return int representing the direction this item is appearing or disappearing.
   */
  public int getAlphaDirection()
  {
    return alphaDirection;
  }

  /**
   * Method provided for fade and fly sorts, returning the alpha value of the item.
   *
   * @return Current alpha setting, zero if the item has fully faded.
   */
  public float getAlphaStatus()
  {
    return alpha;
  }

  /**
   * Sets the stroke of the default shape drawing method.
   *
   * @param setme BasicStroke
   */
  public void setBasicStrokeType(BasicStroke setme)
  {
    BasicStroke b = bsType;
    bsType = setme;
    firePropertyChange("stroke", b, bsType);
  }

  /**
   * Retrieves the BasicStroke (the pen width) used to paint the shape.
   *
   * @return Stroke to be used to paint the shape.
   */
  public BasicStroke getBasicStrokeType()
  {
    return bsType;
  }

  /**
   * When the item's UI paints, this is the height increase that will occur automatically when the
   * UI calculates dimensions. Border thickness can be set to restore the height when setting the
   * container height.
   *
   * @param setme Integer of the height increase, if given.
   */
  public void setBorderHeight(int setme)
  {
    borderHeight = setme;
  }

  /**
   * When the item's UI paints, this is the height increase that will occur automatically when the
   * UI calculates dimensions. Border thickness can be set to restore the height when setting the
   * container height.
   *
   * @return Int of the height increase, if given.
   */
  public int getBorderHeight()
  {
    return borderHeight;
  }

  /**
   * When the item's UI paints, this is the width increase that will occur automatically when the UI
   * calculates dimensions. Border thickness can be set to restore the width when setting the
   * container width.
   *
   * @param setme Integer of the width increase, if given.
   */
  public void setBorderWidth(int setme)
  {
    borderWidth = setme;
  }

  /**
   * When the item's UI paints, this is the width increase that will occur automatically when the UI
   * calculates dimensions. Border thickness can be set to restore the width when setting the
   * container width.
   *
   * @return Int of the width increase, if given.
   */
  public int getBorderWidth()
  {
    return borderWidth;
  }

  /**
   * Sets the brightness (white) of the DisplayItem's color by percent, 100 is full brightness (no
   * modification). -1 switches back to the previous brightness.
   *
   * @param percent index for new percent of white
   */
  public void setBrightness(int percent)
  {
    int x, n;
    float b, percentage = 0;
    int[] pixels;
    int[] alpha;

    if (percent > -1)
    {
      percentage = percent / 100f;
      oldBrightness = brightness;
      brightness = percentage;
      // the pixels hold the old brightness
      percentage = brightness / oldBrightness;
    }
    else if (percent == -1)
    {
      b = brightness;
      percentage = oldBrightness / brightness;

      brightness = oldBrightness;
      oldBrightness = b;
    }

    if (oItem instanceof ImageIcon || oItem instanceof Image)
    {
      int iw = ((Image) oItem).getWidth(null);
      int ih = ((Image) oItem).getHeight(null);
      pixels = new int[iw * ih];
      alpha = new int[iw * ih];
      PixelGrabber pg = new PixelGrabber((Image) oItem, 0, 0, iw, ih, pixels, 0, iw);
      try
      {
        pg.grabPixels();
      }
      catch (InterruptedException ie)
      {
      }
      float[] h = new float[iw * ih];
      float[] s2 = new float[iw * ih];
      float[] b2 = new float[iw * ih];
      float[] hsb = new float[3];
      for (int idx = 0; idx < ih * iw; idx++)

      {
        n = pixels[idx];
        alpha[idx] = (n & 0xff000000) >> 24;
        hsb = Color.RGBtoHSB((n & 0xff0000) >> 16, (n & 0xff00) >> 8, n & 0xff, hsb);
        h[idx] = hsb[0];
        s2[idx] = hsb[1];
        b2[idx] = hsb[2];
      }
      for (int idx = 0; idx < ih * iw; idx++)
      {
        x = Color.HSBtoRGB(h[idx], s2[idx], Math.min(1.0f, percentage * b2[idx]));
        pixels[idx] = (alpha[idx] & 0xff) << 24 | x & 0x00ffffff;
      }
      newImage = true;
      if (source != null)
        source.newPixels(pixels, cm, 0, iw);
    }
    else
    {
      x = Color.HSBtoRGB(hue, saturation, brightness);
      elColor = new Color(x);
    }
  }

  /**
   * Sets the pen painting color of the border and if the fillPb is false, the shape.
   *
   * @param color Pen color of the border and shape outline. Repaint should be called.
   */
  public void setColor(Color color)
  {
    Color b = elColor;
    elColor = color;
    firePropertyChange("color", b, elColor);
  }

  /**
   * Retrieves the current pen painting color of the border and if the fillColor is false, the
   * shape.
   *
   * @return Color currently used to paint the border and possibly the shape.
   */
  public Color getColor()
  {
    return elColor;
  }

  /**
   * Sets the action to perform when the fade finishes fading down. Accepts UP or STOP.
   *
   * @param action new code for handling the fade when the fade completely fades
   */
  public void setDOWNAction(int action)
  {
    if (action == UP || action == STOP)
    {
      defaultDownAction = action;
    }
  }

  /**
   * Does nothing.
   *
   * @param x Resulting width
   * @param y Resulting height
   */
  public void setDimensions(int x, int y)
  {
  }

  /**
   * This returns a disabled version of the container's current icon. If none exists, the user can
   * then create a custom icon by calling this method, and changing custom settings of the icon such
   * as the internal image, height, and width.
   *
   * @return Automatically generated specialty ImageIcon.
   * @see javax.swing.GrayFilter
   */
  public Icon getDisabledIcon()
  {
    if (disabledIcon == null && oItem != null)
    {
      Image i = null;
      if (oItem instanceof ImageIcon)
      {
        i = GrayFilter.createDisabledImage(((ImageIcon) oItem).getImage());
      }
      else if (oItem instanceof Image)
      {
        i = GrayFilter.createDisabledImage((Image) oItem);
      }
      if (i != null)
      {
        disabledIcon = new ImageIcon(i);
        firePropertyChange("disabledIcon", null, disabledIcon);
      }
    }
    return disabledIcon;
  }

  /**
   * Flags this item to resize when the component is set to another size.
   *
   * @param setme whether to flag this as dynamic size.
   */
  public void setDynamicSize(boolean setme)
  {
    dynamicSize = setme;
  }

  /**
   * Flags this item to resize when the component is set to another size.
   *
   * @return whether this is marked dynamic size.
   */
  public boolean isDynamicSize()
  {
    return dynamicSize;
  }

  /**
   * Method stores a reference to the privding class in elParent.
   *
   * @param parent Instance of a class that implements DisplayItemInterface.
   */
  public void setElParent(DisplayItemInterface parent)
  {
    elParent = parent;
  }

  /**
   * Method retrieves the reference stored to the provider of this item.
   *
   * @return Instance of a class that implements DisplayItemInterface or null;
   */
  public DisplayItemInterface getElParent()
  {
    return elParent;
  }

  /**
   * This is a reserved floating point number for the sleep delay.
   *
   * @param paintMax the new sleep value
   */
  public void setFSleepVal(float paintMax)
  {
    fSleepVal = paintMax;
  }

  /**
   * This is a reserved floating point number for the sleep delay.
   *
   * @return the stored sleep value.
   */
  public float getFSleepVal()
  {
    return fSleepVal;
  }

  /**
   * For the derived classes, this sets the option to perform painting.
   *
   * @param option Default is set to true.
   */
  public void setFilled(boolean option)
  {
    filled = option;
  }

  /**
   * For the derived classes, this tests for the painting fill option.
   *
   * @return The current fill painting option.
   */
  public boolean isFilled()
  {
    return filled;
  }

  /**
   * For items that can hold images, the alignment.
   *
   * @param setme Alignment to be applied to icons
   */
  public void setHorizontalAlignment(int setme)
  {
    horizontalAlignment = setme;
  }

  /**
   * For items that can hold images, this is the alignment.
   *
   * @return Alignment to be applied to icons
   */
  public int getHorizontalAlignment()
  {
    return horizontalAlignment;
  }

  /**
   * When text and icons are to be shown, this is the offset of the text relative to the icon.
   *
   * @param setme Alignment to be applied to icons and text
   */
  public void setHorizontalTextPosition(int setme)
  {
    horizontalTextPosition = setme;
  }

  /**
   * When text and icons are to be shown, this is the offset of the text relative to the icon.
   *
   * @return Alignment to be applied to icons and text
   */
  public int getHorizontalTextPosition()
  {
    return horizontalTextPosition;
  }

  /**
   * When text and icons are to be shown, this is the space between the text and the icon.
   *
   * @param setme Integer of the number of pixels going horizontally or vertically based on the text
   *              position properties
   */
  public void setIconTextGap(int setme)
  {
    iconTextGap = setme;
  }

  /**
   * When text and icons are to be shown, this is the space between the text and the icon.
   *
   * @return Integer of the number of pixels going horizontally or vertically based on the text
   *         position properties
   */
  public int getIconTextGap()
  {
    return iconTextGap;
  }

  /**
   * Retrieves the object besing represented.
   *
   * @return The raw object stored for this item
   */
  public Object getItem()
  {
    return oItem;
  }

  /**
   * Resets the value that will be the upper limit of alpha.
   *
   * @param ff float of maximum alpha
   */
  public void setMaxAlpha(float ff)
  {
    alphaDirection = alpha < ff ? UP : STOP;
    alpha = alpha > ff ? ff : alpha;
    maxAlpha = ff > 1 ? 1 : ff;
  }

  /**
   * Resets the value that will be the lower limit of alpha.
   *
   * @param ff float of minimum alpha
   */
  public void setMinAlpha(float ff)
  {
    alphaDirection = alpha > ff ? UP : STOP;
    alpha = alpha < ff ? ff : alpha;
    minAlpha = ff <= 0 ? 0.01f : ff;

  }

  /**
   * Sets the new image flag, indicating that we should repaint routines to use the static pixel
   * array.
   *
   * @param b Boolean to indicate the new image should be applied
   */
  public void setNewImage(boolean b)
  {
    newImage = b;
  }

  /**
   * Determines if an image just filtered should be applied.
   *
   * @return true if using a recently image processed image, regardless of type of filter.
   */
  public boolean isNewImage()
  {
    return newImage;
  }

  /**
   * Sets the object to be drawn. Images and icons are wrapped into an animated image backed by a
   * pixel source so their colors can be filtered later.
   *
   * @param setme Image or shape object to be drawn.
   */
  public void setObject(Object setme)
  {
    Image addin = null;
    Object o = oItem;
    oItem = setme;
    if (oItem instanceof ImageIcon || oItem instanceof Image)
    {
      if (oItem instanceof ImageIcon)
        addin = ((ImageIcon) oItem).getImage();
      else if (oItem instanceof Image)
        addin = (Image) oItem;
      int[] pixels = new int[addin.getWidth(null) * addin.getHeight(null)];
      PixelGrabber pg = new PixelGrabber(addin, 0, 0, addin.getWidth(null), addin.getHeight(null), pixels, 0, addin
          .getWidth(null));
      try
      {
        pg.grabPixels();
      }
      catch (InterruptedException ie)
      {
      }
      // set up the color model
      if (cm == null)
        cm = new DirectColorModel(32, 0xff0000, 0x00ff00, 0x0000ff, 0xff000000);
      int n;
      for (int idx = 0; idx < addin.getHeight(null) * addin.getWidth(null); idx++)
      {
        n = pixels[idx];
        int a = (n & 0xff000000) >> 24;
        int r = (n & 0xff0000) >> 16;
        int g = (n & 0xff00) >> 8;
        int b = n & 0xff;
      }
      source = new MemoryImageSource(addin.getWidth(null), addin.getHeight(null), pixels, 0, addin.getWidth(null));
      // this helps with internal repainting
      source.setAnimated(true);
      oItem = Toolkit.getDefaultToolkit().createImage(source);
    }
    else if (oItem instanceof RoundRectangle2D.Double)
    {
      RoundRectangle2D.Double rds = (RoundRectangle2D.Double) oItem;
    }
    firePropertyChange("item", o, oItem);
  }

  /**
   * Does nothing; the painting flag is managed by the fading logic.
   *
   * @param option ignored
   */
  public void setPainting(boolean option)
  {
  }

  /**
   * Method checks a timer watched variable to determine if anything is trying to paint
   *
   * @return Returns true if such a variable is set, until it is turned off.
   */
  public boolean getPainting()
  {
    return bPainting;
  }

  /**
   * Method checks a timer watched variable to determine if anything has just finished painting.
   *
   * @return Returns true if neither the finished nor the painting variable is set.
   */
  public boolean getPaintingFinished()
  {
    if (bFinished && bPainting)
    {
      bFinished = false;
      bPainting = false;
    }
    return !bFinished && !bPainting;
  }

  /**
   * Sets the saturation of the DisplayItem's color, 1000 is full saturation (no modification).
   * Values are clamped to 0 to 1000.
   *
   * @param f index of new saturation, 1000 being full
   */
  public void setSaturation(double f)
  {
    int x, n;
    int[] pixels;
    int[] alpha;

    if (f > 1000)
      f = 1000;
    else if (f < 0)
      f = 0;
    saturation = (float) f / 1000;

    if (oItem instanceof ImageIcon || oItem instanceof Image)
    {
      pixels = new int[this.getWidth() * this.getHeight()];
      alpha = new int[this.getWidth() * this.getHeight()];
      PixelGrabber pg = new PixelGrabber((Image) oItem, 0, 0, getWidth(), getHeight(), pixels, 0, getWidth());
      try
      {
        pg.grabPixels();
      }
      catch (InterruptedException ie)
      {
      }

      float[] h = new float[this.getWidth() * this.getHeight()];
      float[] s2 = new float[this.getWidth() * this.getHeight()];
      float[] b2 = new float[this.getWidth() * this.getHeight()];
      float[] hsb = new float[3];

      for (int idx = 0; idx < this.getHeight() * this.getWidth(); idx++)
      {
        n = pixels[idx];
        alpha[idx] = (n & 0xff000000) >> 24;
        hsb = Color.RGBtoHSB((n & 0xff0000) >> 16, (n & 0xff00) >> 8, n & 0xff, hsb);
        h[idx] = hsb[0];
        s2[idx] = hsb[1];
        b2[idx] = hsb[2];
      }
      for (int idx = 0; idx < this.getHeight() * this.getWidth(); idx++)
      {
        x = Color.HSBtoRGB(h[idx], Math.min(1.0f, saturation * s2[idx]), b2[idx]);
        pixels[idx] = (alpha[idx] & 0xff) << 24 | x & 0x00ffffff;
      }
      newImage = true;
      if (source != null)
        source.newPixels(pixels, cm, 0, this.getWidth());
    }
    else
    {
      x = Color.HSBtoRGB(hue, saturation, brightness);
      elColor = new Color(x);
    }
  }

  /**
   * Assigns a new dimensions and if an image was used, a cached image is filled with the scaled
   * icon's internal image.
   *
   * @param d the new size
   */
  public void setSize(Dimension d)
  {
    setSize(d.width, d.height);
  }

  /**
   * Assigns a new dimensions and if an image was used, a cached image is filled with the scaled
   * icon's internal image.
   *
   * @param x the new width
   * @param y the new height
   */
  public void setSize(int x, int y)
  {
    super.setSize(x, y);
    if (isDynamicSize())
    {
      if (oItem instanceof ImageIcon || oItem instanceof Image)
      {
        Image b;
        b = (Image) oItem;
        float f = b.getHeight(null) < b.getWidth(null) ? (float) b.getWidth(null) : (float) b.getHeight(null);
        f = b.getHeight(null) < b.getWidth(null) ? ((float) x / f) : ((float) y / f);
        int h = (int) Math.floor(b.getWidth(null) * f);
        int k = (int) Math.floor(b.getHeight(null) * f);
        oItem = b.getScaledInstance(h, k, Image.SCALE_SMOOTH);
        super.setSize(h, k);
      }
      else if (oItem instanceof Shape)
      {
        if (oItem instanceof RoundRectangle2D.Double)
        {
          oItem = new RoundRectangle2D.Double(0, 0, x, y, 0, 0);
        }
        else if (oItem instanceof Rectangle2D.Double)
        {
          oItem = new Rectangle2D.Double(0, 0, x, y);
        }

      }
    }
  }

  /**
   * Applies the argument up and down step to the animation.
   *
   * @param step Increment per painting cycle
   */
  public void setStep(float step)
  {
    setStep(step, BOTH);
  }

  /**
   * Sets the increment that occurs every timer cycle when fading, either in or out
   *
   * @param slope The positive value less than 1 that we add to increment the alpha.
   * @param dir   The direction of the value to apply the new increment
   */
  public void setStep(float slope, int dir)
  {
    if (slope >= 0 && slope <= 1)
    {
      if (dir != DOWN)
        upStep = slope;
      if (dir != UP)
        downStep = slope;
    }
  }

  /**
   * Sets the UI used
   *
   * @param ui The new display item UI
   */
  public void setUI(DisplayItemUI ui)
  {
    super.setUI(ui);
  }

  /**
   * Retrieves the UI used
   *
   * @return The current display item UI
   */
  public DisplayItemUI getUI()
  {
    return (DisplayItemUI) this.ui;
  }

  /**
   * returns the look and feel identifier for this item.
   *
   * @return the look and feel identifier for this item.
   */
  public String getUIClassID()
  {
    return uiClassID;
  }

  /**
   * Sets the action to perform when the fade finishes fading up. Confirms the argument is DOWN or
   * STOP.
   *
   * @param action new code for handling the fade when the fade completely fades
   */
  public void setUPAction(int action)
  {
    if (action == DOWN || action == STOP)
    {
      defaultUpAction = action;
    }
  }

  /**
   * Sets the vertical alignment for this item, used by sub-classes.
   *
   * @param setme Vertical alignment
   */
  public void setVerticalAlignment(int setme)
  {
    verticalAlignment = setme;
  }

  /**
   * Retrieves the vertical alignment for this item, used by sub-classes.
   *
   * @return Vertical alignment
   */
  public int getVerticalAlignment()
  {
    return verticalAlignment;
  }

  /**
   * Sets the vertical text position of this item, used by sub-classes.
   *
   * @param setme Vertical alignment
   */
  public void setVerticalTextPosition(int setme)
  {
    verticalTextPosition = setme;
  }

  /**
   * Retrieves the vertical text position of this item, used by sub-classes.
   *
   * @return Vertical alignment
   */
  public int getVerticalTextPosition()
  {
    return verticalTextPosition;
  }

  /**
   * Around all setting of visibility, make sure we give the redo access of what should happen upon
   * fade, as well as when it's seen again.
   *
   * @see javax.swing.JComponent#setVisible(boolean)
   */
  public void setVisible(boolean vis)
  {
    super.setVisible(vis);
    if (alphaDirection == UP && !vis && alpha == 0)
      alphaDirection = vis ? UP : STOP;
    else if (alphaDirection == UP)
      defaultUpAction = vis ? defaultUpAction : DOWN;
    else
      alphaDirection = vis ? UP : DOWN;

    if (vis)
      bIsVisible = true;
    revalidate();
    repaint();
  }

  /**
   * Simple test of alpha. The item is not visible when its alpha is zero and it has stopped, or it
   * ended in its down action and has finished.
   *
   * @return false if the item would not draw anything.
   */
  public boolean getVisible()
  {
    return (alpha != 0.0f
        || !(alphaDirection == STOP || alphaDirection == defaultDownAction && bFinished));
  }

  /**
   * Sets the coordinates to be drawn for this image. setLocation is called.
   *
   * @param x the new x location
   * @param y the new y location
   * @see java.awt.Component#setLocation(int,int)
   */
  public void setXY(int x, int y)
  {
    setLocation(x, y);
  }

  /**
   * Timer callback. Adjusts the next delay by the time the previous cycle took so the fade keeps a
   * steady rate, restarts the timer and notifies listeners with a "repainting" property change.
   *
   * @param e ActionEvent blind to the event object, using timer itself.
   */
  public void actionPerformed(ActionEvent e)
  {
    long i = System.currentTimeMillis();
    if (lastCall > 0)
    {
      // event has occured, now calculate how long to wait
      int totalCycleTime = (int) (previousDelay - i + lastCall + 29L);
      if (totalCycleTime < MINIMUM_DELAY)
        totalCycleTime = MINIMUM_DELAY;
      // restart timer with adjusted sleep
      timer.setInitialDelay(totalCycleTime);
      previousDelay = totalCycleTime;

    }
    timer.start();
    lastCall = i;
    firePropertyChange("repainting", this, this);
  }

  /**
   * Notifies whoever has requested a repaint
   */
  public void finishRepaint()
  {
    if (elParent != null)
      elParent.finishRepaint();
    else
    {
      if (repaintRequests > 0)
      {
        repaintRequests--;
        if (repaintRequests == 0 && timer != null)
        {
          try
          {
            bRepaintPaused = true;
            timer.stop();
          }
          catch (Exception e)
          {
          }
        }
      }
    }
  }

  /**
   * Adds one to the number of repaint requests and if the timer is not running, starts it.
   */
  public void requestRepaint()
  {
    if (elParent != null)
      elParent.requestRepaint();
    else
    {
      repaintRequests++;

      if (timer == null || !timer.isRunning())
      {
        if (repaintRequests > 0)
        {
          start(29);
          bRepaintPaused = false;
        }
      }
    }

  }

  /**
   * Called by subclasses to set the default UI for the look and feel. Could set an internal flag to
   * indicate an update on sub components is necessary.
   */
  public void updateUI()
  {
    setUI(DisplayItemUI.createUI(this));
  }

  /**
   * Fades in and our the image per the internal variables. If alpha hits a limit, alphaDirection
   * takes on the default down or up action. This method is visible for manual manipulation of
   * animation.
   */
  protected void fadeMe()
  {
    if (alphaDirection == UP)
    {
      alpha += upStep;
      if (alpha > (maxAlpha - .01f))
      {
        alphaDirection = defaultUpAction;
        alpha = maxAlpha;
      }
    }
    else if (alphaDirection == DOWN)
    {
      alpha -= downStep;
      if (alpha < minAlpha)
      {
        alphaDirection = defaultDownAction;
        if (alphaDirection == STOP)
          bIsVisible = false;
        alpha = minAlpha == .01f ? 0 : minAlpha;
      }
    }

    if (!bPainting && alpha != maxAlpha && alphaDirection != STOP)
    {
      bPainting = true;
      requestRepaint();
    }
    if (alphaDirection == STOP && bPainting)
    {
      bPainting = false;
      finishRepaint();
    }
  }

  // starts the single-shot animation timer with a fixed 34 ms delay; the argument is not used
  private void start(int fSleepVal)
  {
    previousDelay = 34L;
    lastCall = 0;
    if (timer == null)
    {
      timer = new Timer(34, this);
    }
    else
    {
      timer.setDelay(34);
    }
    timer.setRepeats(false);
    // this removes stacked calls to the delegate, interrupting the
    // animation display
    timer.setCoalesce(false);
    timer.start();
  }
}
