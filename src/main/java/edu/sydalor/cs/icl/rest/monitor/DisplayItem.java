package edu.sydalor.cs.icl.rest.monitor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.geom.Line2D;
import java.awt.geom.QuadCurve2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.DirectColorModel;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

/**
 * A thing drawn on the canvas (image, line, curve, string, rounded box, or a client or server
 * node) whose alpha steps up or down by upStep or downStep on each drawMe.
 */
public class DisplayItem {

	public static final int STOP = 0;
	public static final int DOWN = 1;
    public static final int UP = 2;
    /**
     * BOTH is only a code for setStep; setAlphaDirection accepts only STOP, DOWN and UP.
     */
    public static final int BOTH = 4;
    private BasicStroke bsType;
    private boolean bFinished;
    private boolean bIsVisible;
    private boolean bPainting;
    private boolean bUseStatic = false;
    private boolean newImage;
    private Color elColor;
    private DirectColorModel cm;
    private double x;
    private double y;
    private float alpha;
    private float brightness;
    private float downStep;
    private float hue;
    private float maxAlpha = 1.0f;
    private float oldBrightness;
    private float saturation;
    private float step;
    private float upStep;
    private int width;
    private int height;
    private int alphaDirection;
    private int defaultDownAction = STOP;
    private int defaultUpAction = STOP;
    private int iFinished = 0;
    
    private MemoryImageSource source;
    private Object oItem;
    
    /**
     * This draws a blue display item
     * 
     * @param objectIn is the Object being Drawn
     */
    public DisplayItem(Object objectIn) {
        // 1E-12f means no step was given, and the last constructor then picks the steps from the
        // item's type; passing exactly 1E-12f gets the same defaults.
        this(objectIn, Color.blue, null, 1E-12f);
    }

    /**
     * This draws the Object based upon the user's preference for Color
     * 
     * @param objectIn is the Object being drawn
     * @param colorIn is the user's preference for the display item's Color
     */
    public DisplayItem(Object objectIn, Color colorIn) {
        this(objectIn, colorIn, null, 1E-12f);
    }

    /** 
     * This draws the Object based upon the user's preference for step
     *
     * @param objectIn is the Object being drawn
     * @param f is the step
     */
    public DisplayItem(Object objectIn, float f) {
        this(objectIn, Color.blue, null, f);
    }

    /**
     * This draws a DisplayItem with the user's preference for both Color and
     * BasicStroke
     *
     * @param obj is the Obect being drawn
     * @param color is user preference for Color
     * @param stroke is the user preference for BasicStroke
     */
    public DisplayItem(Object obj, Color color, BasicStroke stroke) {
        this(obj, color, stroke, 1E-12f);
    }

    /**
     * This draws a DisplayItem with the user's preference for Color and Step
     *
     * @param obj is the Object being drawn
     * @param color is the user preference for Coloring
     * @param f is the user preference for step
     */
    public DisplayItem(Object obj, Color color, float f){
    	this(obj, color, null, f);
    }

    /*
     * This draws a DisplayItem with
     * user preferences on stroke, step, and coloring
     *
     * @param objectIn is the Object which is being drawn
     * @param colorIn is the user's preference for Color
     * @param stroke is the user's preference for BasicStroke
     * @param f is the user's preference for step
     *
     */
    public DisplayItem(Object objectIn, Color colorIn, BasicStroke stroke,
                        float f) {
        this(objectIn, colorIn, stroke, f, false);
    }

    /*
     * This draws a DisplayItem with
     * user preferences on stroke, step, coloring, and whether or not to use
     * static
     *
     * @param objectIn is the Object which is being drawn
     * @param colorIn is the user's preference for Color
     * @param stroke is the user's preference for BasicStroke
     * @param f is the user's preference for step
     * @param b is not used
     *
     */
    public DisplayItem(Object objectIn, Color colorIn, BasicStroke stroke,
                        float f, boolean b){
        oItem = objectIn;
        elColor = colorIn;
        if(elColor != null){
            // Only hue and saturation are kept; brightness starts at 1 below, so once
            // setBrightness or setSaturation rebuilds elColor a dark colour comes back at full
            // brightness.
            float hsb[] = Color.RGBtoHSB(elColor.getRed(), elColor.getGreen(),
            		elColor.getBlue(), null);
            hue = hsb[0];
            saturation = hsb[1];
        }

        //default to a 0.5 stroke if not already set
        if(stroke == null)
            stroke = new BasicStroke(0.5f);
        bsType = stroke;

        //allow custom control of step
        if(f != 1E-12f){
            downStep = f;
            upStep = f; 
        }
        else{ 
            //otherwise, use defaults based on Object being drawn
        	if((oItem instanceof ImageIcon) || (oItem instanceof Image)){
                // An image reaches full alpha in 5 frames at 0.20 and fades out in 14 at 0.075
                // (1.0 - 13 * 0.075 = 0.025 is still above 0.01).
                upStep = 0.20f;
                downStep = 0.075f;
            }
            else if((oItem instanceof Line2D) || (oItem instanceof
            	     QuadCurve2D)){
            	upStep = 0.15f;
            	downStep = 0.10f;
            }
            else if((oItem instanceof String)){
            	upStep = 0.15f;
            	downStep = 0.10f;
            }
            else{    
            	upStep = 0.20f;
            	downStep = 0.10f;
            }
        }

        //will always start fading in
        alphaDirection = UP;
        //keep colors bright
        brightness = 1.0f;
        bIsVisible = false;
        bPainting = false;

        // Images go on to get their pixels copied into a MemoryImageSource, so setBrightness and
        // setSaturation can replace them later.
        if(!(oItem instanceof ImageIcon) && !(oItem instanceof Image)){
            return;
        }
        else{
            // Images start at full saturation, so the first setSaturation scales their pixels by
            // the new value alone.
            saturation = 1.0f;
        	//translates ImageIcon to Image
            Image img;
            if(oItem instanceof ImageIcon)
                img = ((ImageIcon)oItem).getImage();
            else
            if(oItem instanceof Image)
                img = (Image)oItem;
            else
                return;
            // The size is read once here and every later pixel grab uses it, so the image must be
            // loaded by now.
            width = img.getWidth(null);
            height = img.getHeight(null);
            int pixels[] = new int[width * height];
            
            PixelGrabber pg = new PixelGrabber(img, 0, 0, width, height, pixels, 
            		0, width);
            try{
                pg.grabPixels();
            }
            catch(InterruptedException e) { }

            // Masks for plain ARGB pixels: red 0xff0000, green 0xff00, blue 0xff, alpha
            // 0xff000000.
            cm = new DirectColorModel(32, 0xff0000, 65280, 255, 
            		-16777216);
            int j = 0;
            for(int i = height * width; j < i; j++){
                int k = pixels[j];
                int alpha = (k & 0xff000000) >> 24;
                int red = (k & 0xff0000) >> 16;
                int green = (k & 65280) >> 8;
                int blue = k & 255;
            }
            source = new MemoryImageSource(width, height, pixels, 0, width);
            // An animated source lets newPixels change the same Image in place instead of needing
            // a new one.
            source.setAnimated(true);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // From here on oItem is the Image fed by source, which drawMe draws and the brightness
            // and saturation changes grab from.
            oItem = toolkit.createImage(source);
        }
    }

    /**
     * This method sets the value of alpha
     *
     * @param f is the value of alpha from 0.0 to 1.0
     */
    public void setAlpha(float f) {
        alpha = f;
        return;
    }

    /**
     * This method sets the direction of the fade of the
     * DisplayItem 
     *
     * @param i is the direction of fade selected by the user
     */
    public void setAlphaDirection(int i) {
        // Setting UP also marks the item visible.
        if (i < STOP || i > UP) {
            return;
        } else {
            alphaDirection = i;
            if (alphaDirection == UP) {
                bIsVisible = true;
            }
            return;
        }
    }

    /**
     * This method returns the direction of the fade
     *
     * @return ALPHADIRECTION is the integer which represents the direction of
     *                        the fade
     */
    public int getAlphaDirection() {
        return alphaDirection;
    }

    /**
     * This method returns the value of Alpha
     *
     * @return ALPHA is the value of alpha that is used
     */
    public float getAlphaStatus() {
        return alpha;
    }

    /**
     * This method sets the value of brightness. The user can return back 
     * to the previous brightness level by using the percentage of -1
     *
     * @param i is the percentage of brightness
     */
    public void setBrightness(int i) {
        float percent = 0.0f;
        float tmpBrightness = 0.0f;
        
        if(i > -1){
            oldBrightness = brightness;
            // Pixels are scaled by the ratio of new to old brightness: from 1.0, setBrightness(50)
            // gives 0.5 and halves each pixel's brightness; -1 then swaps back with a ratio of 2,
            // capped at 1.
            brightness = (float)i / 100F;
            percent = brightness / oldBrightness;
        }
        else
        if(i == -1){
        	tmpBrightness = brightness;
        	percent = oldBrightness / brightness;
        	brightness = oldBrightness;
        	oldBrightness = tmpBrightness;
        }
        
        if((oItem instanceof ImageIcon) || (oItem instanceof Image)){
            int nrpixels[] = new int[width * height];
            int alpha[] = new int[width * height];

            // Pixels are read back from the image as it is now, which is why a ratio and not the
            // new value is applied.
            PixelGrabber pg = new PixelGrabber((Image)oItem, 0, 0, width, height,
            		nrpixels, 0, width);
            
            try{
                pg.grabPixels();
            }
            catch(InterruptedException e) { }
            
            float tmpHue[] = new float[width * height];
            float tmpSat[] = new float[width * height];
            float tmpBr[] = new float[width * height];
            float tmpHSB[] = new float[3];
            
            int j = 0;
            for(int count = height * width; j < count; j++){
                int pixel = nrpixels[j];
                // The shift keeps the sign, so alpha of 128 or more comes out negative; the & 255
                // below brings it back to 0 to 255 before it is shifted into place.
                alpha[j] = (pixel & 0xff000000) >> 24;
                int red = (pixel & 0xff0000) >> 16;
                int green = (pixel & 65280) >> 8;
                int blue = pixel & 255;
                tmpHSB = Color.RGBtoHSB(red, green, blue, tmpHSB);
                tmpHue[j] = tmpHSB[0];
                tmpSat[j] = tmpHSB[1];
                tmpBr[j] = tmpHSB[2];
            }
            
            j = 0;
            for(int count = height * width; j < count; j++){
                
                int pixel = Color.HSBtoRGB(tmpHue[j], 
                		tmpSat[j], 
                		Math.min(1.0f, tmpBr[j] * percent));
                nrpixels[j] = (alpha[j] & 255) << 24 | pixel & 0xffffff;
            }

            newImage = true;

            // Only an image made by the constructor has a source; the new pixels replace its
            // content in place.
            if(source != null)
                source.newPixels(nrpixels, cm, 0, width);
        } 
        else{
            // Lines and strings change only their colour, rebuilt from the stored hue and
            // saturation.
            elColor = new Color(Color.HSBtoRGB(hue, saturation, brightness));
        }
    }

    /**
     * This method is used to set the Action to be done at the end of a
     * Fade-Out
     *
     * @param i is the integer representing the action to be done
     */
    public void setDOWNAction(int i) {
        // A fade-out may end by stopping or by fading in again.
        if((i == UP) || (i == STOP))
            defaultDownAction = i;
    }

    /**
     * This method disables the DisplayItem from being drawn
     *
     * @param disabled is not used
     */
    public void setDisabled(boolean disabled) {
        // Ends the item as a finished fade-out would: alpha 0 and the direction a fade-out ends
        // with.
        bFinished  = true;
        alpha = 0.0f;
        alphaDirection = STOP;
        alphaDirection = defaultDownAction;
        return;
    }

    /**
     * This method gets the Object of the DisplayItem
     *
     * @return OITEM is the Object of the DisplayItem
     */
    public Object getItem() {
        return oItem;
    }

    /**
     * This method sets the maximum value for alpha, based on the direction of
     * the fade-in method
     *
     * @param f is the value of alpha
     */
    public void setMaxAlpha(float f) {
        // A new maximum at or under the current alpha stops the fade and clips alpha to it; a
        // higher one fades in towards it. Alpha 0.8 with setMaxAlpha(0.5) becomes 0.5 and stops.
        alphaDirection = alpha >= f ? STOP : UP;
        if(alpha > f)
            alpha = f;
        maxAlpha = f;
        return;
    }

    /**
     * This method sets the DisplayItem for painting
     *
     * @param object is the Object which will be set for paint
     */
    public void setObject(Object object) {
        oItem = object;
        return;
    }

    /**
     * This method sets whether or not to paint and whether or not the paint
     * function is finished
     *
     * @param flag to say whether or not the display item is finished painting
     */
    public void setPainting(boolean flag) {
        // A request to stop painting is ignored while the item is still fading.
        if(flag)
            bPainting = true;
        else
        if(!flag && alphaDirection == STOP)
            bPainting = false;
    }

    /**
     * This method returns whether or not the DisplayItem is currently being
     * painted
     *
     * return PAINTING is true if the DisplayItem is being painted, false otw
     */
    public boolean getPainting() {
        return bPainting;
    }

    /**
     * This method is called after the DisplayItem has finished painting
     */
    public boolean getPaintingFinished() {
        // When the fade finished while painting, both flags are cleared and true is returned; a
        // finished item that was not painting gives false.
        if(bFinished && bPainting){
            bFinished = false;
            bPainting = false;
        }
        return !bFinished && !bPainting;
    }

    /**
     * This method is used to control the saturation of the 
     * DisplayItem 
     *
     * @param s is the new value of SATURATION, between 0 and 1000
     */
    public void setSaturation(double s) {
        // Clamped to 0 to 1000, so 1000 is full saturation and 500 half.
        if(s > 1000D)
            s = 1000D;
        else
        if(s < 0.0D)
            s = 0.0D;
        float oldSaturation = saturation;
        saturation = (float)s / 1000F;
        // From a saturation of 0 there is nothing to scale, so the factor is 0 and image pixels
        // lose all colour.
        float factor = oldSaturation > 0.0f ? saturation / oldSaturation : 0.0f;
   
        if((oItem instanceof ImageIcon) || (oItem instanceof Image)){
        	int nrpixels[] = new int[width * height];
            int alpha[] = new int[width * height];
            
            PixelGrabber pg = new PixelGrabber((Image)oItem, 0, 0, width, height,
            		nrpixels, 0, width);
            
            try{
                pg.grabPixels();
            }
            catch(InterruptedException e) { }
            float tmpHue[] = new float[width * height];
            float tmpSat[] = new float[width * height];
            float tmpBr[] = new float[width * height];
            float tmpHSB[] = new float[3];
            int j = 0;
            for(int count = height * width; j < count; j++){
                int pixel = nrpixels[j];
                alpha[j] = (pixel & 0xff000000) >> 24;
                int red = (pixel & 0xff0000) >> 16;
                int green = (pixel & 65280) >> 8;
                int blue = pixel & 255;
                tmpHSB = Color.RGBtoHSB(red, green, blue, tmpHSB);
                tmpHue[j] = tmpHSB[0];
                tmpSat[j] = tmpHSB[1];
                tmpBr[j] = tmpHSB[2];
            }
            j = 0;
            for(int count = height * width; j < count; j++){
                
            	int pixel =
                    Color.HSBtoRGB(tmpHue[j], Math.min(1.0f, tmpSat[j] *
                    		factor), tmpBr[j]);
                nrpixels[j] = (alpha[j] & 255) << 24 | pixel & 0xffffff;
            }

            newImage = true;
            if(source != null)
                source.newPixels(nrpixels, cm, 0, width);
        } else{
        	elColor = new Color(Color.HSBtoRGB(hue, saturation, brightness));
        }
    }

    /**
     * This method is used to set both the up and down STEP
     *
     * @param f is a float between 0.0 and 1.0 
     */
    public void setStep(float f){
        setStep(f, BOTH);
    }

    /** 
     * This method is used set the STEP
     *
     * @param f is the new step value
     * @param iCode is the code of the Step action
     */
    public void setStep(float f, int iCode){
        // Out-of-range steps are ignored. DOWN sets only downStep, UP only upStep, any other code
        // both.
        if(f < 0.0f || f > 1.0f)
            return;
        if(iCode != DOWN)
            upStep = f;
        if(iCode != UP)
            downStep = f;
    }

    /**
     * This method is used to set the reaction at the end of the fade-in process
     *
     * @param i is the code for the reaction
     */
    public void setUPAction(int i){
        // A fade-in may end by stopping or by fading out.
        if(i == DOWN || i == STOP)
            defaultUpAction = i;
    }

    /**
     * This method is used to set the visibility of the display item
     *
     * @param visible is set to true if it is to be visible
     */
    public void setVisible(boolean visible) {
        // Hiding an item that is to fade in but has no alpha yet stops it at once; hiding one that
        // is fading in lets it reach its maximum and then fade out, and that fade-in end stays
        // DOWN from then on.
        if(alphaDirection == UP && !visible && getAlphaStatus() <= 0.0F) {
        	alphaDirection = visible ? UP : STOP; 
        } else {
        	
        	if(alphaDirection == UP) {
        		if(!visible)
        			defaultUpAction = DOWN;
        	} else {
        		alphaDirection = visible ? UP : DOWN;
        	}
        }
        
        if(visible) 
        	bIsVisible = true;
    }
    
    /**
     * This method is used to get the visibility
     *
     * @return BOOLEAN is true while alpha is above zero or the item is
     *                 still fading
     */
    public boolean getVisible() {
        // Visible while any alpha is left, or while still fading unless it has finished at the end
        // of a fade-out.
        return !(alpha <= 0.0F) || alphaDirection != STOP && (alphaDirection != defaultDownAction || !bFinished);
    }

    /**
     * This method is used to get the X-Coordinate of the DisplayItem
     *
     * @return X used by the DisplayItem
     */
    public double getX() {
        return x;
    }

    /**
     * This method is used to set the X-Y Coordinates 
     *
     * @param tmpX is the new X Coordinate
     * @param tmpY is the new Y Coordinate
     */
    public void setXY(int tmpX, int tmpY) {
        x = tmpX;
        y = tmpY;
    }

    /**
     * This method is used to get the Y-Coordinate of the DisplayItem
     *
     * @return Y used by the DisplayItem
     */
    public double getY() {
        return y;
    }

    /**
     * This method draws the DisplayItem onto the JPanel
     */
    public boolean drawMe(JPanel elCanvas, Graphics2D g2){
        boolean drew = false;
        // The fade step comes first, so this frame is drawn at the new alpha.
        drew = fadeMe();
        // getInstance accepts only 0 to 1; fadeMe clamps the fade ends to 0 and maxAlpha, so
        // maxAlpha and setAlpha must keep to that range.
        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
        		alpha);
        Stroke oldStroke = g2.getStroke();
        Color tmpColor = g2.getColor();     
        g2.setComposite(ac);
        if(oItem instanceof ClientNode) {
        	ClientNode tempNode = (ClientNode)oItem;
        	// A node's own change is ORed in, so a node still changing keeps the frames coming.
        	drew = tempNode.drawMe(g2) || drew;
        } else if(oItem instanceof ServerNode) {
        	ServerNode tempNode = (ServerNode)oItem;
        	drew = tempNode.drawMe(g2) || drew;
        } else if((oItem instanceof ImageIcon) || (oItem instanceof Image)){
            g2.drawImage(oItem instanceof ImageIcon ? ((ImageIcon)oItem).getImage() : (Image)oItem, (int)x, (int)y, elCanvas);
            newImage = false;
        } else if((oItem instanceof Line2D) || (oItem instanceof QuadCurve2D)){
            g2.setStroke(bsType);
            g2.setColor(elColor);

            if(oItem instanceof Line2D)
                g2.draw((Line2D)oItem);
            else
                g2.draw((QuadCurve2D)oItem);
        } else if((oItem instanceof String)) {
        	String tmpString = (String)oItem;
        	g2.setColor(elColor);
        	g2.drawString(tmpString, (int)x, (int)y);
        } else if(oItem instanceof RoundRectangle2D.Double) {            	
            	g2.setPaint(Color.white);
            	g2.fill((RoundRectangle2D.Double)oItem);
        }
        // The composite goes back to opaque and the stroke and colour are restored, so the next
        // thing drawn starts from the same state.
        ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
        g2.setComposite(ac);
        g2.setStroke(oldStroke);
        g2.setColor(tmpColor);
       
        return drew;
    }

    /**
     * This method is used to set the FadeIn and FadeOut
     */
    private boolean fadeMe(){
        // A stopped item reports finished only on every second frame at STOP, so the caller draws
        // it once more in between.
        bFinished = false;
        //do step
        if(alphaDirection == UP){
            alpha += upStep;
            // The 0.01 margin ends the fade when float steps land just under the maximum.
            if(alpha > maxAlpha - 0.01f){
                alphaDirection = defaultUpAction;
                alpha = maxAlpha;
            }
        } else
        if(alphaDirection == DOWN){
            alpha -= downStep;
            // Below 0.01 counts as gone, and alpha is set to exactly 0.
            if(alpha < 0.01D){
                alphaDirection = defaultDownAction;
                if(alphaDirection == STOP)
                    bIsVisible = false;
                alpha = 0.0f;
            }
        } else
        if(alphaDirection == STOP){
        	iFinished++;
            if (iFinished == 2){
            	bFinished = true;
            	iFinished = 0;
            }
        }
        return !bFinished;
    }
}
