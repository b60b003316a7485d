package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BasicStroke;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 **	File condorg.java
 **
 ** Condor Glidein doesn't really have method calls, or at least not that can be displayed.
 ** So just show the CG as a node with edge to appropriate server while work for that
 ** server is being performed.
 **/

public class condorg extends Node
{
	private Hashtable snPapas;

	private boolean bDisplayCGnode = false;
	private boolean bDisplaySNname;

	/*
	** Constructor
	*/
	condorg(Viewer tmpViewer, FontMetrics elfMetrics)
	{
		// Call super constructor
		super (tmpViewer, elfMetrics, "Condor G", Viewer.getImageIcon(Viewer.CONDOR_IMG_ID), 0, 0, false);
		// Places the node near the bottom right corner; e.g. center 400,300 and a 32x32 icon give
		// 731,563.
		resetXY(figureX(), figureY());
		hCallTable = new Hashtable(128);
		snPapas = new Hashtable(128);
		initDIs(1);
	} // end CGnode constructor



	/*
	** setIcon()
	**/
	public void setIcon()
	{
		myIcon = new ImageIcon(Viewer.getImage(Viewer.EXSVRNODE_IMG_ID));
		
	} // end setIcon()



	/*
	** getVisible()
	** @return bDisplayCGnode - whether or not CG node is visible now
	**/
	public boolean getVisible()
	{
		return bDisplayCGnode || super.getVisible();

	} // end getVisible()



	/*
	** addCall()
	** Called with no arguments - ignore
	**/
	public void addCall()
	{
	} // end addCall()



	/*
	** addCall()
	** @param elNode - the ServerNode that a new call belongs to
	**/
	public void addCall(ServerNode elNode)
	{
		// Starts at the table size and walks up to the first unused key, because drawMe can free
		// keys below it; e.g. keys {0,2} give size 2, 2 is taken, so 3.
		int iKey = hCallTable.size();
		while (hCallTable.containsKey(new Integer(iKey)))
		{
			++iKey;
		}
		Integer Ikey = new Integer(iKey);
		bDisplayCGnode = true;
		// Must be stored before makeDisplayItem, which reads the ServerNode back by this key.
		snPapas.put(Ikey, elNode);
		makeDisplayItem(Ikey);
		// diItems[START_ID] is replaced by the next call, so this array keeps this call's own
		// edge.
		hCallTable.put(Ikey, new DisplayItem[] { diItems[START_ID] } );

		// check to see if we need to call Repaint
		for (int i=START_ID; i<START_ID+iReadyDItems; ++i)
		{
			if (!diItems[i].getPainting())
			{
				diItems[i].setPainting(true);
				viewer.display.globalCanvas.requestRepaint();
			}
		} // end for
	} // end addCall(ServerNode)
	


	/*
	** clearAllCalls()
	** Ignore, Condor G calls are cleared per server
	*/
	public void clearAllCalls()
	{
	} // end clearAllCalls()
	

	
	/*
	** clearCall()
	** @param elInt - index of call to get rid of
	** Don't do anything, since we ignore call-end events with Condor G
	*/
	public boolean clearCall(Integer elInt)
	{
		return(false);
	} // end clearCall(Integer)



	/*
	** clearCall()
	** @param srvName - String holding server name
	** Hides the edges of every call belonging to the named server.
	*/
	public boolean clearCall(String srvName)
	{
		Integer tmpI;
		Enumeration e = snPapas.keys();
		while (e.hasMoreElements())
		{
			tmpI= (Integer)e.nextElement();
			ServerNode tmpNode = (ServerNode)snPapas.get(tmpI);

			// snPapas can keep keys that drawMe already removed from hCallTable, so those are
			// skipped here.
			if (tmpNode.getName().equals(srvName) && hCallTable.containsKey(tmpI))
			{
				DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(tmpI);
				for (int i=0; i<1; ++i)
				{
					// Hiding the edge is what lets drawMe drop the call once it is no longer
					// visible.
					tmpDI[i].setVisible(false);
					if (!tmpDI[i].getPainting())
					{
						tmpDI[i].setPainting(true);
						viewer.display.globalCanvas.requestRepaint();
					}
				}
			}
		}
		// Returns true even when no call matched the name.
		return(true);
	} // end clearCall(String)





	/*
	** drawMe()
	** @param g2 passed in Graphics
	** @return whether anything was drawn
	**/
	public boolean drawMe(Graphics2D g2)
	{
		super.drawMe(g2);
		boolean drew = false;
		// Recomputed from the items on every paint.
		bDisplayCGnode = false;
		boolean bThisItem = false;
		int iTmp = iReadyDItems;
		Enumeration e = hCallTable.keys();
		while (e.hasMoreElements())
		{
			Integer tmpI = (Integer)e.nextElement();
			DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(tmpI);
			for (int i=0; i<1; ++i)
			{
				drew = tmpDI[i].drawMe(viewer.display.globalCanvas, g2) || drew;
				bThisItem = (tmpDI[i].getVisible()) || bThisItem;
				bDisplayCGnode = diItems[i].getVisible() || bDisplayCGnode;
				if (tmpDI[i].getPaintingFinished())
				{
					tmpDI[i].setPainting(false);
					viewer.display.globalCanvas.finishRepaint();
					if ((iReadyDItems > 0) && (!tmpDI[i].getVisible()))
					{
						--iReadyDItems;
					}
				}
				// when everything for this particular item has finished, this will fall through.
				// If there's anything left to display, bThisItem is true and it won't pass this if.
				if (!bThisItem)
				{
					hCallTable.remove(tmpI);
					if ((iReadyDItems == 0) && !bDisplayCGnode && bDisplaySNname)
					{
						bDisplaySNname = false;
						ServerNode tmpNode = (ServerNode)snPapas.get(tmpI);
						snPapas.remove(tmpI);
					}
					// A Hashtable enumeration is not meant to survive removals, so the walk
					// restarts over the current keys.
					e = hCallTable.keys();
				}
			}
		} // end while
		return(drew);
	} // end drawMe()


	/*
	** resetXY()
	*/
	public void resetXY()
	{
		// The node is moved first so each edge is rebuilt against the new x,y.
		resetXY(figureX(), figureY());
		Enumeration e = snPapas.keys();
		while (e.hasMoreElements())
		{
			resetXY((Integer)e.nextElement());
		} // end while
	} // end resetXY()



	/*
	** resetXY(Integer)
	*/
	public void resetXY(Integer elInt)
	{
		ServerNode snPapa  = (ServerNode)snPapas.get(elInt);
		if (snPapa != null)
		{
			DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(elInt);
			// Calls already removed from hCallTable are left alone.
			if ((tmpDI == null) || (tmpDI[0] == null))
			{
				return;
			}			

			QuadCurve2D.Double quad = (QuadCurve2D.Double)tmpDI[0].getItem();
			Point2D.Double qStart = new Point2D.Double();
			Point2D.Double qEnd = new Point2D.Double();
			Point2D.Double qControl = new Point2D.Double();
			int index = 0;
			int rptyX = 0, rptyY = 0;
		
			// cx, cy are the canvas center x and y
			int cx = GlobalCanvas.center_x, cy = GlobalCanvas.center_y;
			// srvX, srvY are the x and y for the ServerNode we called
			int srvX = snPapa.getX(), srvY = snPapa.getY();
			// sx, sy are the screen center x and y
			int sx = GlobalCanvas.center_x, sy = GlobalCanvas.center_y;

			rptyX = x;
			rptyY = y;

			int arcMid_x = (srvX+rptyX)/2;
			int arcMid_y = (srvY+rptyY)/2;
			int arcChg_x = (srvX > rptyX ? srvX-rptyX : rptyX-srvX);
			int arcChg_y = (srvY > rptyY ? srvY-rptyY : rptyY-srvY);

			// Start is 15 px right of and below the server's x,y; end is the centre of this node's
			// icon.
			qStart.setLocation(srvX+15, srvY+15);
			qEnd.setLocation(rptyX+(myIcon.getIconWidth()/2), rptyY+(myIcon.getIconHeight()/2));
			// the control point sits at twice the x center
			qControl.setLocation(cx*2, cy+(srvY-45+(cy*-1)));
			quad.setCurve(qStart, qControl, qEnd);
		}
	} // end resetXY(Integer)



	/*
	** doDeleteCall()
	** @param index - index to delete
	** Again, don't do anything
	**/
	protected void doDeleteCall(Integer index)
	{
	} // end doDeleteCall(Integer)



	/********************************************************************************************/
	/********************************** PRIVATE METHODS *****************************************/
	/********************************************************************************************/

	private int figureX()
	{
		// e.g. center_x 400 and icon width 32 give 800-64-5 = 731.
		return(GlobalCanvas.center_x*2 - (myIcon.getIconWidth()*2) - 5);
	} // end private int figureX()



	private int figureY()
	{
		// e.g. center_y 300 and icon height 32 give 600-32-5 = 563.
		return(GlobalCanvas.center_y*2 - myIcon.getIconHeight() - 5);
	} // end private int figureY()





	/*
	** makeDisplayItem()
	** @param elInt - index into hCallTable, allows us to get appropriate ServerNode
	** Builds the edge from the ServerNode to this node.
	**/
	private void makeDisplayItem(Integer elInt)
	{
		ServerNode snPapa = (ServerNode)snPapas.get(elInt);
		int center_x = viewer.display.globalCanvas.getWidth()/2,
		center_y = viewer.display.globalCanvas.getHeight()/2;
		QuadCurve2D.Double quad = new QuadCurve2D.Double();
		QuadCurve2D.Double[] elQuads = new QuadCurve2D.Double[16];
		BasicStroke stroke = new BasicStroke(1.5f);
		float[] dash1 = {10.0f};
		BasicStroke dashed = new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1, 0.0f);
		Point2D.Double qStart = new Point2D.Double(),
		qEnd = new Point2D.Double(),
		qControl = new Point2D.Double();
		int index = 0;
		int rptyX = 0, rptyY = 0;
		
		// cx, cy are the canvas center x and y
		int cx = GlobalCanvas.center_x, cy = GlobalCanvas.center_y;
		// srvX, srvY are the x and y for the ServerNode we called
		int srvX = snPapa.getX(), srvY = snPapa.getY();
		// sx, sy are the screen center x and y
		int sx = GlobalCanvas.center_x, sy = GlobalCanvas.center_y;

		rptyX = x;
		rptyY = y;

		int arcMid_x = (srvX+rptyX)/2;
		int arcMid_y = (srvY+rptyY)/2;
		int arcChg_x = (srvX > rptyX ? srvX-rptyX : rptyX-srvX);
		int arcChg_y = (srvY > rptyY ? srvY-rptyY : rptyY-srvY);

		qStart.setLocation(srvX+15, srvY+15);
		qEnd.setLocation(rptyX+(myIcon.getIconWidth()/2), rptyY+(myIcon.getIconHeight()/2));
		// the control point sits at twice the x center
		qControl.setLocation(cx*2, cy+(srvY-45+(cy*-1)));
		quad.setCurve(qStart, qControl, qEnd);

		// A new edge replaces the previous call's item in this slot.
		diItems[START_ID] = new DisplayItem(quad, colorTable[45], stroke);

		for (int i=START_ID; i<diItems.length; ++i)
		{
			if (i != NAME_ID)
			{
				diItems[i].setStep(0.15f, DisplayItem.UP);	// step for line drawing or for size scaling
				diItems[i].setStep(0.105f, DisplayItem.DOWN);	// alpha value step
				// Each item starts at alpha 0 and is marked visible, so it fades in from nothing.
				diItems[i].setAlpha(0.0f);
				diItems[i].setVisible(true);
			}
		} // end for

		// number of display items ready to be painted
		iReadyDItems = diItems.length-START_ID;
	} // end makeDisplayItem(Integer)

} // end Class condorg
