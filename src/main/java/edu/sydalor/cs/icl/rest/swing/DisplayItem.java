package edu.sydalor.cs.icl.rest.swing;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

/******************************************************************
 * A DisplayItem component allows text strings, shapes or images to
 * be drawn in separated DisplayItem components and then manipulated
 * either as a group, or individually.
 */
public class DisplayItem extends JComponent
                                implements SwingConstants, ActionListener
{

    public static final int STOP = 0;
    public static final int DOWN = 1;
    public static final int UP = 2;
    public static final int BOTH = 4;
    private static final String uiClassID = "DisplayItemUI";

    private static DirectColorModel cm = null;
    private static boolean ADJUSTTIMER = true;


    private Paint paint;
    private BasicStroke bsType;
    private Color elColor;
    private DisplayItemInterface elParent;
    private ImageIcon disabledIcon;
    private MemoryImageSource source;
    private Object oItem = "";
    private Object repaintMutex = new Object();
    private Object repaintNumMutex = new Object();
    private Thread repaintThread;
    private Timer timer;

    private boolean bFinished;
    private boolean bIsVisible;
    private boolean bPainting;
    private boolean bRepaintPaused = true;
    private boolean bUseStatic = false;
    private boolean dynamicSize = false;
    private boolean filled = true;
    private boolean newImage;
    private boolean repaintNumChanging = false;

    private float alpha = 0.0f;
    private float brightness;
    private float downStep;
    private float fSleepVal = 29.2f;
    private float hue;
    private float maxAlpha = 1.0f;
    private float minAlpha = 0.01f;
    private float oldBrightness;
    private float saturation;
    private float step;
    private float upStep;

    private int MINIMUM_DELAY = 5;
    private int alphaDirection;
    private int borderHeight = 0;
    private int borderWidth  = 0;
    private int defaultDownAction = STOP;
    private int defaultUpAction   = STOP;
    private int horizontalAlignment = LEADING;
    private int horizontalTextPosition = TRAILING;
    private int iFinished = 0;
    private int iconTextGap = 4;
    private int interval;
    private int repaintRequests = 0;
    private int textY;
    private int verticalAlignment = CENTER;
    private int verticalTextPosition = CENTER;

    private long lastCall;
    private long previousDelay;

    /**************************************************************************
     * The basic constructor.  Passes a step of 1e-12f on so that the class
     * default values for the alpha factors are used.
     *
     * @param object
     * @param elI
     */
    public DisplayItem(Object object, DisplayItemInterface elI)
    {
        this(object, Color.blue,(BasicStroke)null,1e-12f,elI);
    }

    public DisplayItem(Object object,Color paint, DisplayItemInterface elI)
    {
        this(object, paint,(BasicStroke)null,1e-12f, elI);
    }

    public DisplayItem(Object object, float elStep, DisplayItemInterface elI)
    {
        this(object, Color.blue, (BasicStroke)null, elStep, elI);
    }

    public DisplayItem(Object object, Color paint, BasicStroke elStroke,
                            DisplayItemInterface elI)
    {
        this(object, paint, elStroke, 1e-12f, elI);
    }

    public DisplayItem(Object object, Color paint, float elStep,
                            DisplayItemInterface elI)
    {
        this(object, paint, (BasicStroke)null, elStep, elI);
    }

    public DisplayItem(Object object,Color paint,BasicStroke elStroke,float elStep,
                            DisplayItemInterface elI)
    {
            this(object,paint,elStroke,elStep,false,elI);
    }

    public DisplayItem(Object object,Color paint,BasicStroke elStroke,float elStep,
                             boolean useStatic, DisplayItemInterface elI)
    {
        setObject(object);

        elParent = elI;

        if(paint != null){
            setColor(paint);
        }
        Color elColor = this.elColor;
        if (elColor != null)
        {
            float[] hsbVals = Color.RGBtoHSB(elColor.getRed(), elColor.getGreen(), elColor.getBlue(), null);
            hue = hsbVals[0];
            saturation = hsbVals[1];
        }
        if (elStroke == null)
            elStroke = new BasicStroke(.5f);

        bsType = elStroke;

        if (elStep == 1e-12f){
            if ((oItem instanceof ImageIcon) || (oItem instanceof Image)){
                upStep = .20f;
                downStep = .075f;
                if (oItem instanceof ImageIcon)
                     setBounds(0,0,((ImageIcon)oItem).getIconWidth(),((ImageIcon)oItem).getIconHeight());
                else
                     setBounds(0,0,((Image)oItem).getWidth(null),((Image)oItem).getHeight(null));
            }
            else if (oItem instanceof Shape){
                upStep = .15f;
                downStep = .10f;
                if (oItem instanceof Line2D){
                    filled = false;
                }
            }
            else if (oItem instanceof String){
                upStep = .15f;
                downStep = .10f;
            }
            else{
                upStep = .20f;
                downStep = .10f;
            }
        }
        else{
            upStep = elStep;
            downStep = elStep;
        }
        alphaDirection = UP;
        brightness =1.0f;

        bIsVisible = false;
        bPainting = false;

        //set the opaque value to false
        setOpaque(false);
        //ensure that it is enabled by default
        setEnabled(true);

        //Give the UIManager a chance to set the UI
        updateUI();
    }

    /**************************************************************************
     * Implementation of the ActionListener interface.  The DisplayItem Class
     * needs to implement this interface so that it can receive the Timer
     * actions.
     *
     * @param e
     */
    public void actionPerformed(ActionEvent e)
    {
        long time     = System.currentTimeMillis();
        if(lastCall > 0)
        {
            int nextDelay  = (int)(previousDelay-time+lastCall+29);

            if(nextDelay < MINIMUM_DELAY)
            {
                nextDelay = MINIMUM_DELAY;
            }

            timer.setInitialDelay(nextDelay);
            previousDelay = nextDelay;
        }

        timer.start();

        lastCall   = time;

        firePropertyChange("repainting",this,this);
    }

    /**************************************************************************
     * Communicates to the parent that is ok to finish repainting.
     */
    public void finishRepaint()
    {
        if(elParent != null)
        {
            elParent.finishRepaint();
        }
        else if(repaintRequests > 0)
        {
            repaintRequests--;

            if (repaintRequests == 0 && timer != null)
            {
                try
                {
                    //just as added precaution
                    bRepaintPaused = true;
                    timer.stop();
                }
                catch(Exception e)
                {
                }
            }
        }
    }

    /**************************************************************************
     * Gets the alpha channel value that will be used in drawing.
     */
    public float getAlpha()
    {
        return alpha;
    }

    /**************************************************************************
     * Gets the current value of the alphaDirection.
     */
    public int getAlphaDirection()
    {
        return alphaDirection;
    }

    /**************************************************************************
     * Gets the current alpha status.
     * @return float
     */
    public float getAlphaStatus()
    {
        return alpha;
    }

    /**************************************************************************
     * Gets the BasicStroke type for the DisplayItem.
     */
    public BasicStroke getBasicStrokeType()
    {
        return bsType;
    }

    /**************************************************************************
     * Gets the height to be used for the padded border around the shape.
     */
    public int getBorderHeight()
    {
        return borderHeight;
    }

    /**************************************************************************
     * Gets the width to be used for the padded border around the shape.
     */
    public int getBorderWidth()
    {
        return borderWidth;
    }


    /**************************************************************************
     * Returns the foreground color this display item uses.
     *
     */
    public Color getColor()
    {
        return elColor;
    }


    /**************************************************************
     * Returns the graphic image (grayed out) used to draw a display item
     * when it is disabled.
     *
     * @return The disabledIcon value
     */
    public Icon getDisabledIcon()
    {
        Image grayImage = null;

        if (disabledIcon == null && oItem != null)
        {
            if (oItem instanceof ImageIcon)
                grayImage = GrayFilter.createDisabledImage(((ImageIcon)oItem).getImage());
            else if(oItem instanceof Image )
                grayImage = GrayFilter.createDisabledImage((Image)oItem);

            if (grayImage != null)
            {
                disabledIcon = new ImageIcon(grayImage);
                firePropertyChange("disabledIcon",null, disabledIcon);
            }
        }
        return disabledIcon;
    }

    /**************************************************************************
     * Returns the elParent component the DisplayItem is being managed with.
     *
     */
    public DisplayItemInterface getElParent()
    {
        return elParent;
    }

    /**************************************************************************
     * Returns the sleep value.
     */
    public float getFSleepVal()
    {
        return fSleepVal;
    }

    /**************************************************************************
     * Returns the horizontal alignment of the Object within the DisplayItem.
     */
    public int getHorizontalAlignment()
    {
        return horizontalAlignment;
    }

    /**************************************************************************
     * Returns where the object will be drawn with a default of TRAILING.
     */
    public int getHorizontalTextPosition()
    {
        return horizontalTextPosition;
    }

    /**************************************************************************
     * Gets the iconTextGap attribute off the DisplayItem.  The default is 4.
     */
    public int getIconTextGap()
    {
        return iconTextGap;
    }

    /**************************************************************************
     * Gets the object being managed by the DisplayItem component.
     */
    public Object getItem()
    {
        return oItem;
    }

    /**************************************************************************
     * Gets the paint attribute off the DisplayItem.
     * @return The paint value
     */
    public Paint getPaint()
    {
        return paint;
    }

    /**************************************************************************
     * Determines if the DisplayItem is still in the process of changing values
     */
    public boolean getPainting()
    {
        return bPainting;
    }

    /**************************************************************************
     * Returns whether painting has finished, clearing both flags when both
     * are set.
     * @return flag for completion
     */
    public boolean getPaintingFinished()
    {
        if(bFinished && bPainting)
        {
            bFinished = false;
            bPainting = false;
        }

        return !(bFinished || bPainting);
    }

    /**************************************************************************
     * Returns the delegate that renders this component.
     */
    public DisplayItemUI getUI()
    {
        return (DisplayItemUI)ui;
    }

    /**************************************************************************
     * Returns the name of the L&F class that renders this component.
     * @return the string DisplayItemUI
     * @see JComponent#getUIClassID
     */
    public String getUIClassID()
    {
        return uiClassID;
    }

    /**************************************************************************
     * Returns the vertical alignment of the Object within the DisplayItem.
     */
    public int getVerticalAlignment()
    {
        return verticalAlignment;
    }

    /**************************************************************************
     * Returns where the object will be drawn with a default of CENTER.
     */
    public int getVerticalTextPosition()
    {
        return verticalTextPosition;
    }

    /**************************************************************************
     * Returns the current value of the visibility attribute of the DisplayItem.
     */
    public boolean getVisible()
    {
        return !(alpha <= 0.0f) || (alphaDirection != STOP)
                        && (alphaDirection != defaultDownAction || !bFinished);
    }

    /**************************************************************************
     * Returns the value of the dynamicSize attribute.
     */
    public boolean isDynamicSize()
    {
        return dynamicSize;
    }

    /**
     * Returns whether the DisplayItem should be filled.
     *
     */
    public boolean isFilled()
    {
        return filled;
    }

    /**
     * Returns the newImage attribute of the DisplayItem.
     */
    public boolean isNewImage()
    {
        return newImage;
    }

    /**************************************************************************
     * Tell the parent that the element wants a repaint.
     */
    public void requestRepaint()
    {
        if(elParent != null)
            elParent.requestRepaint();
        else
        {
            repaintRequests++;

            if((timer == null || !timer.isRunning()) && repaintRequests > 0)
            {
                start(29);
                bRepaintPaused = false;
            }
        }
    }

    /**************************************************************************
     * Sets the alpha value, using the minimum alpha if the value is below it.
     *
     * @param fTmp
     */
    public void setAlpha(float fTmp)
    {
        float oldA = alpha;
        alpha = fTmp < minAlpha ?  minAlpha :  fTmp ;

        firePropertyChange("alpha",oldA,alpha);

    }

    /*************************************************************************
     * Sets the alphaDirection value.
     * @param iTmp
     */
    public void setAlphaDirection(int iTmp)
    {
        //make sure something valid is passed in
        if(iTmp >= 0 && iTmp <= 2)
        {
            alphaDirection = iTmp;
            if(alphaDirection == UP)
                bIsVisible = true;
        }
    }

    /**************************************************************************
     * Sets the BasicStroke type.
     */
    public void setBasicStrokeType(BasicStroke  basicType)
    {
        BasicStroke oldBS = bsType;
        bsType = basicType;
        firePropertyChange("stroke",oldBS,bsType);
    }

   /**************************************************************************
     * Sets the height to be used for the padded border around the shape.
     */
    public void setBorderHeight(int borderHeight)
    {
        this.borderHeight = borderHeight;
    }

    /**************************************************************************
     * Sets the width to be used for the padded border around the shape.
     */
    public void setBorderWidth(int borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    /**************************************************************************
     * Sets a shade from black to white for the DisplayItem based upon
     * a percentage passed in.
     */
    public void setBrightness(int Percentage)
    {
        float tmpBrightness, percent;
        percent = tmpBrightness = 0.0f;

        if (Percentage > -1)
        {
            oldBrightness = brightness;
            // the pixels hold the old brightness
            percent = (brightness = Percentage/100.0f)/oldBrightness;
        }
        else if (Percentage == -1)
        {
           tmpBrightness = brightness;
           percent = oldBrightness/brightness;
           brightness = oldBrightness;
           oldBrightness = tmpBrightness;
        }

        if ((oItem instanceof ImageIcon) || (oItem instanceof Image ))
        {
            int [] pixels = new int[getWidth()*getHeight()];
            int [] A      = new int[getWidth()*getHeight()];
            PixelGrabber pg = new PixelGrabber((Image)oItem, 0, 0,getWidth(), getHeight(), pixels, 0, getWidth());
            try
            {
                 pg.grabPixels();
            } catch (InterruptedException e)   { }

            float [] H  = new float[getWidth()*getHeight()];
            float [] S  = new float[getWidth()*getHeight()];
            float [] B  = new float[getWidth()*getHeight()];
            float [] hsb = new float[3];

            for(int i =0; i < getHeight()*getWidth(); i++)
            {
                 int c = pixels[i];
                 A[i] = (c & 0xff000000) >> 24;
                 int r = (c & 0x00ff0000) >> 16;
                 int g = (c & 0x0000ff00) >> 8;
                 int b =  c & 0x000000ff;
                 hsb  = Color.RGBtoHSB(r,g,b,hsb);

                 H[i] = hsb[0];
                 S[i] = hsb[1];
                 B[i] = hsb[2];
            }
            for(int i=0; i < getHeight()*getWidth(); i++)
            {
                 int newClr = Color.HSBtoRGB(H[i],S[i],Math.min(1.0f,B[i]*percent));
                 pixels[i] = ((A[i] & 0x000000FF) << 24) | (newClr & 0x00FFFFFF);
            }
            newImage = true;
            if(source != null)
                 source.newPixels(pixels,cm,0,getWidth());
        }
        else
        {
            elColor = new Color(Color.HSBtoRGB(hue,saturation,brightness));
        }
    }

    /**************************************************************************
     * Sets the foreground color of the DisplayItem.
     *
     */
    public void setColor(Color newColor)
    {
        Color oldColor = this.elColor;
        this.elColor = newColor;
        firePropertyChange("color",oldColor,this.elColor);
    }

    /**************************************************************************
     * Sets the default down direction that the duration value should go.  By
     * default, the direction is STOP.
     *
     * @param elInt
     */
    public void setDOWNAction(int elInt)
    {
        if(elInt == UP || elInt == STOP)
            defaultDownAction = elInt;
    }

    /**************************************************************************
     * Has no effect.
     *
     * @param width
     * @param height
     */
     public void setDimensions(int width, int height)
     {
     }

    /**************************************************************
     * Sets the dynamic size attribute.
     */
    public void setDynamicSize(boolean dynamicSize)
    {
        this.dynamicSize = dynamicSize;
    }

    /***********************************************************************
     * Sets the elParent component for the DisplayItem, so the DisplayItem
     * knows who is managing it. Allows the DisplayItem to call methods on
     * the elParent.
     * @param elParent
     */
    public void setElParent(DisplayItemInterface elParent)
    {
        this.elParent = elParent;
    }

    /**************************************************************************
     * Sets the sleep value.
     */
    public void setFSleepVal(float fSleepVal)
    {
        this.fSleepVal = fSleepVal;
    }

    /**************************************************************************
     * Sets whether the DisplayItem should be filled.
     *
     */
    public void setFilled(boolean filled)
    {
        this.filled = filled;
    }

    /**************************************************************************
     * Sets the horizontal alignment of the Object within the DisplayItem.
     * The default is LEADING.
     *
     * @param horizontalAlignment the alignment;
     *
     */
    public void setHorizontalAlignment(int horizontalAlignment)
    {
        this.horizontalAlignment = horizontalAlignment;
    }

    /**************************************************************************
     * Sets where the object will be drawn, with a default of TRAILING.
     */
    public void setHorizontalTextPosition(int horizontalTextPosition)
    {
        this.horizontalTextPosition = horizontalTextPosition;
    }

    /**************************************************************************
     * Sets the iconTextGap attribute off the DisplayItem.
     */
    public void setIconTextGap(int iconTextGap)
    {
        this.iconTextGap = iconTextGap;
    }

    /**************************************************************************
     * Sets the maximum alpha value for the component
     */
    public void setMaxAlpha(float elAlpha)
    {
        alphaDirection = alpha < elAlpha ? UP : STOP;
        if(alpha > elAlpha)
            alpha = elAlpha;
        maxAlpha = elAlpha > 1.0f ? 1.0f : elAlpha;
    }

    /**************************************************************************
     * Sets the minimum alpha value for the component.  Alpha is raised to
     * this value if it is currently below it.
     */
    public void setMinAlpha(float elAlpha)
    {
        alphaDirection = alpha > elAlpha ? UP : STOP;
        if(alpha < elAlpha)
            alpha = elAlpha;
        minAlpha = elAlpha <= 0.0f ? 0.01f : elAlpha;
    }

    /**
     * Sets the newImage attribute for the DisplayItem.
     */
    public void setNewImage(boolean newImage)
    {
        this.newImage = newImage;
    }

    /*****************************************************************
     * Sets the graphical object to be managed by the DisplayItem
     * component.
     *
     * @param object
     */
    public void setObject(Object object)
    {
        Image elImage = null;
        Object oldItem = oItem;
        oItem = object;


        if ((oItem instanceof ImageIcon) || (oItem instanceof Image ))
        {
            if(oItem instanceof ImageIcon)
                elImage = ((ImageIcon)oItem).getImage();
            else if(oItem instanceof Image)
                elImage = (Image)oItem;

            int[] pixels = new int[elImage.getWidth(null)*elImage.getHeight(null)];

            PixelGrabber pg = new PixelGrabber(elImage, 0, 0, elImage.getWidth(null),elImage.getHeight(null), pixels, 0, elImage.getWidth(null));

            try {
                pg.grabPixels();
            } catch (InterruptedException e)   { }

            if (cm == null)
                cm = new DirectColorModel(32,0x00ff0000,0x0000ff00,0x000000ff, 0xff000000);

            for (int i =0; i < elImage.getHeight(null)*elImage.getWidth(null); i++)
            {
                int c = pixels[i];
                int a = (c & 0xff000000) >> 24;
                int r = (c & 0x00ff0000) >> 16;
                int g = (c & 0x0000ff00) >> 8;
                int b = (c & 0x000000ff);
            }

            source = new MemoryImageSource(elImage.getWidth(null),elImage.getHeight(null),pixels,0,elImage.getWidth(null));
            source.setAnimated(true);
            Toolkit elKit = Toolkit.getDefaultToolkit();
            oItem = elKit.createImage(source);
        }
        else if (oItem instanceof RoundRectangle2D.Double)
        {
            RoundRectangle2D.Double tmp = (RoundRectangle2D.Double)oItem;
        }

        firePropertyChange("item",oldItem, oItem);
    }

    /**************************************************************************
     * Sets the paint attribute off the DisplayItem.
     */
    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    /**************************************************************************
     * Has no effect.
     */
    public void setPainting(boolean toWhat)
    {
    }

   /**************************************************************************
    * Sets the saturation of the DisplayItem.  HSB values are used to obtain
    * the saturation, so the hue and brightness remain unchanged.
    */
    public void setSaturation(double s)
    {
        if (s > 1000.0)
            s = 1000.0;
        else if (s < 0.0)
            s = 0.0;

        saturation = (float)s/1000.0f;


        if ((oItem instanceof ImageIcon) || (oItem instanceof Image ))
        {
            int [] pixels = new int[getWidth()*getHeight()];
            int [] A      = new int[getWidth()*getHeight()];
            PixelGrabber pg = new PixelGrabber((Image)oItem, 0, 0,getWidth(), getHeight(), pixels, 0, getWidth());
            try
            {
                 pg.grabPixels();
            } catch (InterruptedException e)   { }

            float [] H  = new float[getWidth()*getHeight()];
            float [] S  = new float[getWidth()*getHeight()];
            float [] B  = new float[getWidth()*getHeight()];
            float [] hsb = new float[3];

            for(int i =0; i < getHeight()*getWidth(); i++)
            {
                 int c = pixels[i];
                 A[i] = (c & 0xff000000) >> 24;
                 int r = (c & 0x00ff0000) >> 16;
                 int g = (c & 0x0000ff00) >> 8;
                 int b =  c & 0x000000ff;
                 hsb  = Color.RGBtoHSB(r,g,b,hsb);

                 H[i] = hsb[0];
                 S[i] = hsb[1];
                 B[i] = hsb[2];
            }
            for(int i=0; i < getHeight()*getWidth(); i++)
            {
                 int newClr = Color.HSBtoRGB(H[i],Math.min(1.0f,S[i]*saturation),B[i]);
                 pixels[i] = ((A[i] & 0x000000FF) << 24) | (newClr & 0x00FFFFFF);
            }

            newImage = true;
            if(source != null)
                 source.newPixels(pixels,cm,0,getWidth());

        }
        else
        {
            elColor = new Color(Color.HSBtoRGB(hue,saturation,brightness));
        }
    }

    /**************************************************************************
     * Sets the size of the DisplayItem.
     *
     * @param d
     */
    public void setSize(Dimension d)
    {
        setSize(d.width,d.height);
    }

    /**************************************************************************
     * Sets the size of the DisplayItem.
     *
     * @param width
     * @param height
     */
    public void setSize(int width, int height)
    {
        super.setSize(width, height);

        if(isDynamicSize())
        {
            if ((oItem instanceof ImageIcon) || (oItem instanceof Image ))
            {
                Image img = (Image)oItem;

                float tmp     = img.getHeight(null) < img.getWidth(null)? img.getWidth(null):(float)img.getHeight(null);
                float tmp1    = img.getHeight(null) < img.getWidth(null)? (float)width: (float)height;
                float multiple = tmp1/tmp;
                int newWidth   = (int)Math.floor(img.getWidth(null)*multiple);
                int newHeight  = (int)Math.floor(img.getHeight(null)*multiple);

                oItem = img.getScaledInstance(newWidth,newHeight,img.SCALE_SMOOTH);

                super.setSize(newWidth,newHeight);
            }
            else if (oItem instanceof Shape)
            {
                if( oItem instanceof RoundRectangle2D.Double )
                    oItem = new RoundRectangle2D.Double(0.0,0.0,(double)width,(double)height,0.0,0.0);
                else if (oItem instanceof Rectangle2D.Double)
                    oItem = new Rectangle2D.Double(0.0,0.0,(double)width,(double)height);
            }
        }
    }

    /**********************************************************************
     * Sets the amount by which the alpha value will change in either UP
     * or DOWN direction.  Smaller numbers will cause the DisplayItem to
     * fade in and out more slowly, while larger numbers will give a much
     * quicker fade.
     *
     * @param elFloat the step, between 0 and 1
     */
    public void setStep(float elFloat)
    {
        setStep(elFloat,BOTH);
    }

    public void setStep(float elFloat, int iWhich)
    {
        if(elFloat >= 0.0f && elFloat <= 1.0f)
        {
            if(iWhich != DOWN)
                upStep = elFloat;
            if(iWhich != UP)
                downStep = elFloat;
        }
    }

    /**********************************************************************
     * Sets the delegate that renders this component.
     *
     */
    public void setUI(DisplayItemUI ui)
    {
        super.setUI(ui);
    }

    /**********************************************************************
     * Sets the default UP direction that the duration value should go.  By
     * default, the direction is STOP.
     *
     * @param elInt
     */
    public void setUPAction(int elInt)
    {
        if(elInt == DOWN || elInt == STOP)
            defaultUpAction = elInt;
    }

    /**********************************************************************
     * Sets the vertical alignment of the Object within the DisplayItem.
     * The default is CENTER.
     *
     * @param verticalAlignment the alignment;
     *
     */
    public void setVerticalAlignment(int verticalAlignment)
    {
        this.verticalAlignment = verticalAlignment;
    }

    /**********************************************************************
     * Sets where the object will be drawn, with a default of CENTER.
     */
    public void setVerticalTextPosition(int verticalTextPosition)
    {
        this.verticalTextPosition = verticalTextPosition;
    }

    /*********************************************************************
     * Sets the lifetime for the DisplayItem.  Passing a true signifies that
     * the alpha direction should be UP while passing a false changes the
     * alpha Direction to DOWN and signals the DisplayItem that it needs to
     * start fading out slowly.
     * @param elVisible
     */
    public void setVisible(boolean elVisible)
    {
        super.setVisible(elVisible);
        //always set to true if already true, otherwise set it to
        //whatever is passed in...
        if(alphaDirection == UP && !elVisible && alpha <= 0.0f)
            alphaDirection = elVisible ? UP : STOP;
        else if (alphaDirection == UP)
        {
            if(!elVisible)
            {
                defaultUpAction = DOWN;
            }
        }
        else
            alphaDirection = elVisible ? UP : DOWN;

        if(elVisible)
            bIsVisible = true;

        revalidate();
        repaint();
    }

    /**************************************************************************
     * Changes the location of the DisplayItem.
     *
     * @param tmpX
     * @param tmpY
     */
    public void setXY(int tmpX, int tmpY)
    {
        setLocation(tmpX,tmpY);
    }

    /********************************************************************
     * Resets the UI property to a value from the current look and feel.
     *
     * @see JComponent#updateUI
     */
    public void updateUI()
    {
        setUI(DisplayItemUI.createUI(this));
    }

    /*********************************************************************
     * Fade me is a dummy method to fade the display item.  It figures out
     * whether it should be fading up or down and does the step accordingly.
     */
    protected void fadeMe()
    {
        if(alphaDirection == UP)
        {
            alpha += upStep;

            if(alpha > maxAlpha - .01f)
            {
                 alphaDirection = defaultUpAction;
                 alpha = maxAlpha;
            }
        }
        else if(alphaDirection == DOWN)
        {
             alpha -= downStep;
             if(alpha < minAlpha)
             {
                 alphaDirection = defaultDownAction;
                 if(alphaDirection == STOP)
                     bIsVisible = false;
                 alpha = minAlpha <= .01f ? 0.0f : minAlpha;
             }
        }

        if(!bPainting && alpha != maxAlpha && alphaDirection != STOP)
        {
            bPainting = true;
            requestRepaint();
        }

        if(alphaDirection == STOP && bPainting)
        {
            bPainting = false;
            finishRepaint();
        }
     }


    /**************************************************************************
     * Starts a non-repeating timer with a fixed delay; the interval argument
     * is not used.
     *
     * @param interval
     */
    private void start(int interval)
    {
        previousDelay = 34;
        lastCall = 0;
        if(timer == null)
            timer = new Timer(34,this);
        else
        {
            timer.setDelay(34);
        }
        timer.setRepeats(false);
        timer.setCoalesce(false);
        timer.start();
    }
}
