/*
 * Draws one client-to-server call as a group of fading DisplayItems on the shared GlobalCanvas,
 * with a dashed arc from the server to a repository node when one is given. The constructor builds
 * the items through makeDisplayItem and starts the first three fading in, and resetXY later moves
 * the same items to the nodes' current positions. Each frame, drawMe paints the active items and,
 * after setInit, moves a window along the sixteen arc segments. Repaint requests made by the
 * constructor and setVisible are counted in iRepainting, and finishes seen in drawMe's first loop
 * are counted in iFinishedRepaint. getStatus reports VIS_NONE only once the call label has faded
 * out and the two counts match.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;

////////////////////////////////////////////////////////////////////////
//                                                                    //
//                           CALL.Java                              //
//                                                                    //
//  This class represents a call arrow, pointing from a Client to     //
//  a Server.                                                         //
//                                                                    //
////////////////////////////////////////////////////////////////////////

public class CALL {

	/**
	 * Status codes returned by getStatus: nothing shown, fading in or out, and fully shown.
	 */
	public static int VIS_NONE = 0;
    public static int VIS_FADING = 1;
    public static int VIS_MAX = 2;


    public String   callname;
    public String   servername;
    public long     time;
    public String   rID;
    public String   repositoryname;
    /**
     * Set by setInit and cleared by setVisible on repository calls; together with serverInit it
     * adds the action label and the arc animation to drawMe.
     */
    boolean         action;
    boolean         bRedrawing;		//this is so each Call can keep track of it's own re-painting (i.e. have the ability to finish it's repaint)
    boolean         reponameDisplayed;
    /**
     * True exactly when a repository node was passed to the constructor; getInit returns it, and
     * makeDisplayItem builds items 3 to 20 only when it is true.
     */
    boolean         serverInit;
    boolean			svrnameDisplayed;
    
    /**
     * Always this; the geometry code reads fields through it.
     */
    private CALL call;
    private ClientNode	node;
    private Color   elColor;
    private FontMetrics	fMetrics;
    private ServerNode  repositoryNode = null;
    private ServerNode  srvnode = null;
    private String      myKey;
    private Viewer 		viewer;
    /**
     * Layout: 0 is the line toward the canvas centre, 1 is the client-to-server line and 2 is the
     * call label. With a repository, 3 is the action label, 4 is the whole arc, and 5 to 20 are
     * the arc's sixteen pieces in order from the server end to the repository end.
     */
    private DisplayItem[] diItems;
    private boolean     bStatus;
    private boolean     bVisible = false;
    /**
     * True after setInit(false); drawMe then also draws item 4 and changes the segments' fade
     * actions.
     */
    private boolean     bsentAction = false;
    /**
     * Counts repaints finished in drawMe's first loop; getStatus compares it with iRepainting and
     * resets both to zero.
     */
    private int         iFinishedRepaint = 0;
    /**
     * iHSBeginAni and iHSEndAni bound the arc segments drawn in each frame; both stay 0 until
     * drawMe first runs with action set.
     */
    private int         iHSBeginAni = 0;	//begin
    private int         iHSCurrentAni = 0;
    private int         iHSEndAni = 0;		//end
    private int         iRepainting = 0;
    private int         iServer_Init_Direction;
    private int         iStatus = VIS_NONE;


    //------------------------------------------------------------

    public CALL( Viewer elViewer,
    			 ClientNode mama, ServerNode server, String callname,
                 long time, ServerNode repository, String ID,
                 String elKey, Color tmpColor, FontMetrics elfMetrics ) {
        
        call = this;
        viewer = elViewer;
        elColor = tmpColor;
        fMetrics = elfMetrics;
        node = mama;
        srvnode = server;
        repositoryNode = repository;
        // The server node must be non-null, since its name is read here with no check.
        servername = srvnode.getName();
        bRedrawing = true;
        
        if ( repositoryNode != null ) {
            repositoryname = repositoryNode.getName();
            // 21 slots hold the three call items, the action label, the whole arc and sixteen arc
            // segments.
            diItems = new DisplayItem[21];
            serverInit = true;
        } else {
            repositoryname = null;
            diItems = new DisplayItem[3];
            serverInit = false;
        }
        
        this.callname = callname;
        rID = ID;
        this.time = time;
        svrnameDisplayed = false;
        reponameDisplayed = false;
        myKey = elKey;
        // Must come after serverInit and repositoryname are set, because makeDisplayItem uses them
        // to decide whether to build items 3 to 20.
        makeDisplayItem();
        bStatus = true;
        action = false;
        int tmpLength = 3;
        
        // action was cleared just above, so only items 0 to 2 start here.
        if ( serverInit && action ) tmpLength = 4;
        
        for ( int i = 0; i < tmpLength; i++ ) {
            // Each item started here is counted once in iRepainting; the matching finishRepaint
            // comes from drawMe once that item stops drawing.
            if ( !diItems[i].getPainting() ) {
                diItems[i].setVisible( true );
                diItems[i].setPainting( true );
                iRepainting++;
                viewer.display.globalCanvas.requestRepaint();
            }
        }
        
        iStatus = VIS_FADING;
    }
    //----------------------/setAction/-------------------------------
    public void setAction( String elString ) {
        repositoryname = elString;
    }
    //----------------------/getActionName/---------------------------
    public String getActionName() {
        // For callname "get" this gives "send get" while action is false and "sent get" after
        // setInit.
        return "sen" + ( action ? "t " : "d " ) + callname;
    }
    //----------------------/getCallName/-----------------------------
    public String getCallName() {
        return callname;
    }
    //----------------------/setInit/---------------------------------
    public void setInit(boolean toWhat) {
        // Needs a repository call: diItems[3] exists only in the 21-slot array, and a 3-slot array
        // would be indexed out of range.
        action = true;
        
        if ( toWhat ) {
            bsentAction = false;
            iServer_Init_Direction = 2;
        } else {
            bsentAction = true;
            // Relabels the action text to the "sent" form; setInit(true) keeps the "send" label
            // built by makeDisplayItem.
            diItems[3].setObject( "<" + call.getActionName() + ">" );
            iServer_Init_Direction = 0;
        }
    }
    //----------------------/getInit/---------------------------------
    public boolean getInit() {
        return serverInit;
    }
    //-----------------------/setMyKey/-------------------------------
    public void setMyKey(String elInt) {
        myKey = elInt;
    }
    //-----------------------/getMyKey/-------------------------------
    public String getMyKey() {
        return myKey;
    }
    //-----------------------/setRedrawing/---------------------------
    public void setRedrawing( boolean elStatus ) {
        bRedrawing = elStatus;
    }
    //-----------------------/getRedrawing/---------------------------
    public boolean getRedrawing() {
        return bRedrawing;
    }
    //-----------------------/getServerName/--------------------------
    public String getServerName() {
        return servername;
    }
    //-----------------------/getStatus/------------------------------
    public int getStatus() {
        // Item 2, the label, decides fade-out and item 1, the line, decides full visibility.
        // Reaching VIS_NONE also resets both repaint counters and clears bRedrawing, so calling
        // this has side effects.
        if ( (diItems[2].getAlphaStatus() <= 0.0f) && (diItems[2].getAlphaDirection() == DisplayItem.STOP) ) {
            if ( iFinishedRepaint == iRepainting ) {
                iFinishedRepaint = 0;
		        iRepainting = 0;
                bRedrawing = false;
                return VIS_NONE;
            } else
                return VIS_FADING;
        } else {
            if ((diItems[1].getAlphaStatus() >= 1.0f) && (diItems[1].getAlphaDirection() == DisplayItem.STOP) )
                return VIS_MAX;
            else
                return VIS_FADING;
        }
    }
    //-----------------------/setVisible/----------------------------
    public void setVisible(boolean toWhat) {


        if ( toWhat == false ) {
            // getStatus is checked before any item is hidden, so setCallNum(false) runs only if
            // the call had already faded out completely.
            if ( this.getStatus() == VIS_NONE ) srvnode.setCallNum(false);
            for(int j = 0; j < diItems.length; j++ )
                if ( (diItems[j].getAlphaDirection() == DisplayItem.STOP) && (diItems[j].getVisible() == true) ) {
                    if (diItems[j].getPainting() == false) {
                        viewer.display.globalCanvas.requestRepaint();
                        diItems[j].setPainting( true );
                        iRepainting++;
                    }
                    diItems[j].setVisible(toWhat);
                }
        }
        
        // Runs for both true and false, so any repository call loses its action state and drops
        // back to the three call items in drawMe.
        if ( repositoryNode != null ) {
            bsentAction = false;
            action = false;
        }
    }
    //-----------------------/getVisible/----------------------------
    public boolean getVisible() {
        return bVisible;
    }
    //-----------------------/drawMe/--------------------------------
    public boolean drawMe(GlobalCanvas elDisplay, Graphics2D g) {
    	boolean drew = false;
        bVisible = false;
        // Items drawn: 0 to 2 by default, up to the action label (3) once setInit has run, and up
        // to the whole arc (4) after setInit(false).
        int tmpLength = 3;
        
        if ( serverInit && action ) tmpLength = 4;
        
        if ( bsentAction ) tmpLength = 5;
        
        for (int i = 0; i < tmpLength; i++) {
            drew = diItems[i].drawMe(elDisplay, g);
            bVisible = false;
            bVisible = bVisible || diItems[i].getVisible();
            // An item that has stopped drawing but still has its painting flag set is closed once
            // here, balancing the request counted in iRepainting.
            if ((!drew) && (diItems[i].getPainting())) {
                diItems[i].setPainting(false);
                viewer.display.globalCanvas.finishRepaint();
                iFinishedRepaint++;
            }
        }
        
        if ( serverInit && action ) {
            // The window is restarted at segment 20, the repository end, whenever it has collapsed
            // to one index, including the first time when both are 0.
            if ( iHSBeginAni == iHSEndAni ) {
                iHSBeginAni = 20;
                iHSEndAni = 20;
                diItems[iHSBeginAni].setAlphaDirection( DisplayItem.UP );
                if ( !bsentAction ) {
                    // When the call is not sent, each segment fades in from zero alpha.
                    diItems[iHSBeginAni].setAlpha(0.0f);
                } else {
                    // When the call is sent, every segment's UP and DOWN actions are replaced with
                    // STOP and UP.
                    for (int i = 5; i <= 20; i++) {
                        diItems[i].setUPAction( DisplayItem.STOP );
                        diItems[i].setDOWNAction( DisplayItem.UP );
                    }
                }
            }
            // The window's far end moves one segment toward the server each frame in which its
            // current segment is no longer visible.
            if ( !diItems[iHSEndAni].getVisible() ) {
                iHSEndAni--;
                // When the far end reaches segment 5, segment 20 is started again so the animation
                // cycles.
                if ( iHSEndAni == 5) {
                    diItems[20].setAlphaDirection( DisplayItem.UP );
                    diItems[20].setPainting(true);
                    viewer.display.globalCanvas.requestRepaint();
                    if ( !bsentAction )
                        diItems[20].setAlpha(0.0f);
                }
            }
            for (int i = iHSBeginAni; i <= iHSEndAni; i++) {
                drew = diItems[i].drawMe(elDisplay, g);
                // These finishes are not counted in iFinishedRepaint, so the arc segments do not
                // hold back getStatus.
                if ((!drew) && (diItems[i].getPainting())) {
                    diItems[i].setPainting(false);
                    viewer.display.globalCanvas.finishRepaint();
                }
            }
            // Adds one segment per frame at the near end, moving from 20 down to 5. The window
            // therefore spreads from the repository end toward the server end.
            if ( iHSBeginAni > 5) {
                iHSBeginAni--;
                diItems[iHSBeginAni].setAlphaDirection( DisplayItem.UP );
                diItems[iHSBeginAni].setPainting(true);
                viewer.display.globalCanvas.requestRepaint();
                if ( !bsentAction )
                    diItems[iHSBeginAni].setAlpha(0.0f);
            }
        }
        
        return drew;
    }
    //-----------------------/getdiItems/----------------------------
    public DisplayItem[] getdiItems() {
        return diItems;
    }
    //-----------------------/recalcDIs/-----------------------------
    public void recalcDIs() {
        resetXY();
    }
//------------------------------------------------------------
    public void resetXY() {
    	// Recomputes the positions of existing items with the same formulas as makeDisplayItem,
    	// without creating new items.
    	int callsize = node.Size();
    	// callsize / 10 is integer division, so a size of 25 gives a width of 3.0 and any size
    	// below 10 gives 1.0.
    	BasicStroke 	stroke = new BasicStroke(1.0f + callsize / 10);
        BasicStroke      dashed = new BasicStroke(
                                         1.0f + callsize / 10,
				         BasicStroke.CAP_BUTT,
                                         BasicStroke.JOIN_MITER,
                                         2.5f,
                                         new float[] {2.5f},
                                         0);
        int x = node.getX();
        int y = node.getY();
        // Centre of the canvas; item 0 ends 55 pixels left of it.
        int cx = viewer.display.globalCanvas.getWidth() / 2;
        int cy = viewer.display.globalCanvas.getHeight() / 2;
        
        call = this;
        // The server's call number shifts the arc by 2 pixels per call. The variable is reused as
        // a loop counter once the arc endpoints are set.
        int i = srvnode.getCallNum();
        double start = 0;
        
        if ( call != null ) {
            
            boolean elRepository = call.repositoryname != null;
            BasicStroke elStroke;
            if ( elRepository ) elStroke = dashed;
            else elStroke = stroke;
            
            int srvX = srvnode.getX();
            int srvY = srvnode.getY();
            
            diItems[0].setObject(
                    new Line2D.Double(
                    x + 20, y + 20,
                    cx - 55, cy
                    )
                    );
            diItems[1].setObject(
                    new Line2D.Double(
                    x + 20,
                    y + 20,
                    srvX + 15,
                    srvY + 15 + start
                    )
                    );
            // The label sits 30% of the way from the server toward the client's offset point and
            // is centred on that point. For srvX 400 and x + 20 = 100 the point is 400 - 300 * 0.3
            // = 310, and the text is then shifted left by half its width and up by half the font
            // height.
            diItems[2].setXY(
                    (int)(srvX - (srvX - (x + 20)) * 0.3 - fMetrics.stringWidth("<" + callname + "> ") / 2),
                    (int)(srvY - (srvY - (y + 20)) * 0.3 - fMetrics.getHeight() /2 )
                    );
            
            if ( elRepository ) {
                QuadCurve2D.Double quad = new QuadCurve2D.Double();
                QuadCurve2D.Double[] elQuads = new QuadCurve2D.Double[16];
                int rptyX = 0;
                int rptyY = 0;
                Point2D.Double qStart = new Point2D.Double();
                Point2D.Double qEnd = new Point2D.Double();
                Point2D.Double qControl = new Point2D.Double();
                rptyX = repositoryNode.getX();
                rptyY = repositoryNode.getY();
                if ( call.getInit() ) {
                    int arcMid_x = (srvX + rptyX)/2;
                    int arcMid_y = (srvY + rptyY)/2;
                    int arcChg_x = (srvX > rptyX)? srvX - rptyX : rptyX - srvX;
                    int arcChg_y = (srvY > rptyY)? srvY - rptyY : rptyY - srvY;
                    // For a server at (100,100), a repository at (300,200) and call number 1: the
                    // start is (115,117), the end is (315,217), and the control point is (200 -
                    // (100 * 0.25 + 2), 150) = (173,150). The arc therefore bows left of the
                    // midpoint.
                    qStart.setLocation(
                            srvX + 15,
                            srvY + 15 + start + i * 2
                            );
                    qEnd.setLocation(
                            rptyX + 15,
                            rptyY + 15 + start + i * 2
                            );
                    qControl.setLocation(
                            arcMid_x - (arcChg_y * 0.25 + (double)i*2),
                            arcMid_y
                            );
                    quad.setCurve(qStart, qControl, qEnd);
                    // Places the action label near the arc's control point, left by the text width
                    // less an eighth of the control x.
                    diItems[3].setXY(
                            (int)( qControl.x - (fMetrics.stringWidth("<" + call.getActionName() + ">  ") - qControl.x * 0.125)),
                            (int)qControl.y
                            );
                    diItems[4].setObject( quad );
                    elQuads[0] = quad;
                    // split the arc repeatedly into the segments used by items 5..20
                    for (i = 0; i < (elQuads.length - 2); i = 2 + 2 * i)
                        for (int j = i; j >= 0; j = j - 2) {
                            QuadCurve2D.Double qcTmp1 = new QuadCurve2D.Double();
                            QuadCurve2D.Double qcTmp2 = new QuadCurve2D.Double();
                            // Halving in place: pass one splits slot 0 into 0 and 2, pass two
                            // gives quarters in slots 0,2,4,6, and pass three gives eighths in the
                            // even slots 0 to 14. j runs downward so slots 2j and 2j+2 are written
                            // only after the entries they overwrite have already been split.
                            elQuads[j].subdivide( qcTmp1, qcTmp2 );
                            elQuads[j * 2] = qcTmp1;
                            elQuads[j * 2 + 2] = qcTmp2;
                        }
                    // Each eighth is halved again into two items, so i = 0 fills items 5 and 6 and
                    // i = 14 fills items 19 and 20, giving the sixteen pieces in order.
                    for (i = 0; i < (elQuads.length - 1); i = i + 2) {
                        QuadCurve2D.Double qcTmp1 = new QuadCurve2D.Double();
                        QuadCurve2D.Double qcTmp2 = new QuadCurve2D.Double();
                        elQuads[i].subdivide( qcTmp1, qcTmp2 );
                        diItems[i+5].setObject( qcTmp1 );
                        diItems[i+6].setObject( qcTmp2 );
                    }
                }
            }
        }
    }
    //----------------------/makeDisplayItem/-------------------------
    private void makeDisplayItem() {
	// Builds the items that resetXY later repositions; the geometry must stay the same in both
	// methods.
	int callsize = node.Size();
	BasicStroke 	stroke = new BasicStroke(1.0f + callsize / 10);
        BasicStroke      dashed = new BasicStroke(
                                         1.0f + callsize / 10,
				         BasicStroke.CAP_BUTT,
                                         BasicStroke.JOIN_MITER,
                                         2.5f,
                                         new float[] {2.5f},
                                         0);
        int x = node.getX();
        int y = node.getY();
        int cx = viewer.display.globalCanvas.getWidth() / 2;
        int cy = viewer.display.globalCanvas.getHeight() / 2;
        call = this;
        int i = srvnode.getCallNum();
        double start = 0;
        
        if ( call != null ) {
            boolean elRepository = call.repositoryname != null;
            BasicStroke elStroke;

            // Repository calls use the dashed stroke, with 2.5-pixel dashes and gaps, for every
            // line and arc item.
            if ( elRepository ) elStroke = dashed;
            else elStroke = stroke;

            int srvX = srvnode.getX();
            int srvY = srvnode.getY();
            
            diItems[0] = new DisplayItem(
                    new Line2D.Double(
                    x + 20, y + 20,
                    cx - 55, cy
                    ),
                    elColor,
                    elStroke,
                    0.35f
                    );
            // Items 0, 5 and 5 to 20 are given DOWN as their UP action; items 1 and 2 instead get
            // separate step sizes for the UP and DOWN directions.
            diItems[0].setUPAction(DisplayItem.DOWN);
            diItems[1] = new DisplayItem(
                    new Line2D.Double(
                    x + 20, y + 20,
                    srvX + 15, srvY + 15 + start
                    ),
                    elColor,
                    elStroke,
                    0.25f
                    );
            diItems[1].setStep( 0.25f, DisplayItem.UP );
            diItems[1].setStep( 0.2f, DisplayItem.DOWN );
            // The call label is always red, whatever elColor is.
            diItems[2] = new DisplayItem(
                    "<" + callname + ">",
                    new Color(255, 0, 0),
                    0.2f
                    );
            diItems[2].setXY(
                    (int)(srvX - (srvX - (x + 20)) * 0.3 - fMetrics.stringWidth("<" + callname + "> ") / 2),
                    (int)(srvY - (srvY - (y + 20)) * 0.3 - fMetrics.getHeight() /2 )
                    );
            diItems[2].setStep( 0.25f, DisplayItem.UP );
            diItems[2].setStep( 0.2f, DisplayItem.DOWN );
            
            if ( elRepository ) {
                int rptyX = 0;
                int rptyY = 0;
                rptyX = repositoryNode.getX();
                rptyY = repositoryNode.getY();
                // getInit is true here whenever elRepository is, because both come from the
                // constructor's repository check.
                if ( call.getInit() ) {
                    QuadCurve2D.Double quad = new QuadCurve2D.Double();
                    QuadCurve2D.Double[] elQuads = new QuadCurve2D.Double[16];
                    Point2D.Double qStart = new Point2D.Double();
                    Point2D.Double qEnd = new Point2D.Double();
                    Point2D.Double qControl = new Point2D.Double();
                    int arcMid_x = (srvX + rptyX)/2;
                    int arcMid_y = (srvY + rptyY)/2;
                    int arcChg_x = (srvX > rptyX)? srvX - rptyX : rptyX - srvX;
                    int arcChg_y = (srvY > rptyY)? srvY - rptyY : rptyY - srvY;
                    qStart.setLocation(
                            srvX + 15,
                            srvY + 15 + start + i * 2
                            );
                    qEnd.setLocation(
                            rptyX + 15,
                            rptyY + 15 + start + i * 2
                            );
                    qControl.setLocation(
                            arcMid_x - (arcChg_y * 0.25 + (double)i*2), arcMid_y);
                    quad.setCurve(qStart, qControl, qEnd);
                    // action is still false during construction, so this label first reads "<send
                    // ...>".
                    diItems[3] = new DisplayItem(
                            "<" + call.getActionName() + ">",
                            new Color( 255, 0, 0 )
                            );
                    diItems[3].setXY(
                            (int)( qControl.x - (fMetrics.stringWidth("<" + call.getActionName() + ">  ") - qControl.x * 0.125)),
                            (int)qControl.y
                            );
                    diItems[4] = new DisplayItem(
                            quad,
                            elColor,
                            elStroke
                            );
                    // The arc is cut into sixteen pieces by the same slot scheme as in resetXY.
                    elQuads[0] = quad;
                    // split the arc repeatedly into the segments used by items 5..20
                    for (i = 0; i < (elQuads.length - 2); i = 2 + 2 * i)
                        for (int j = i; j >= 0; j = j - 2) {
                            QuadCurve2D.Double qcTmp1 = new QuadCurve2D.Double();
                            QuadCurve2D.Double qcTmp2 = new QuadCurve2D.Double();
                            elQuads[j].subdivide( qcTmp1, qcTmp2 );
                            elQuads[j * 2] = qcTmp1;
                            elQuads[j * 2 + 2] = qcTmp2;
                        }
                    for (i = 0; i < (elQuads.length - 1); i = i + 2) {
                        QuadCurve2D.Double qcTmp1 = new QuadCurve2D.Double();
                        QuadCurve2D.Double qcTmp2 = new QuadCurve2D.Double();
                        elQuads[i].subdivide( qcTmp1, qcTmp2 );
                        diItems[i+5] = new DisplayItem(
                                qcTmp1,
                                elColor,
                                elStroke
                                );
                        // The segments 5 to 20 start with DOWN as their UP action; drawMe changes
                        // this for sent calls.
                        diItems[i+5].setUPAction(DisplayItem.DOWN);
                        diItems[i+6] = new DisplayItem(
                                qcTmp2,
                                elColor,
                                elStroke
                                );
                        diItems[i+6].setUPAction(DisplayItem.DOWN);
                    }
                }
            }
        }
    }
}
