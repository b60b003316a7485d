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
 **	File eXnode.java
 **
 **	An eXnode is a node that a ServerNode can send a call to; each call is
 ** displayed as an edge from the ServerNode, labelled with the requested action.
 **/

public class eXnode extends Node
{
	private Hashtable snPapas;
	/**
	 * Indexed by call key, so it holds keys 0 to 127 only; addCall reuses the lowest free key,
	 * keeping keys under 128 while fewer than 128 calls are held.
	 */
	private boolean[] bDisplaySNname = new boolean[128];
	private boolean bDisplayXnode = false;
	private int callNum;
	private String sAction;

	/*
	** Constructor
	*/
	eXnode(Viewer tmpViewer, FontMetrics elfMetrics)
	{
		// Call super constructor
		super (tmpViewer, elfMetrics, "eXnode", Viewer.getImageIcon(Viewer.EXSVRNODE_IMG_ID), 0, 0, false);
		sAction = "";
		// figureX and figureY read myIcon, so the icon must be set before the node is placed.
		setIcon();
		resetXY(figureX(), figureY());
		hCallTable = new Hashtable(128);
		snPapas = new Hashtable(128);
		initDIs(2);
	} // end eXnode constructor



	/*
	** setIcon()
	**/
	public void setIcon()
	{
		myIcon = new ImageIcon(Viewer.getImage(Viewer.EXSVRNODE_IMG_ID));
	} // end setIcon()



	/*
	** getVisible()
	** @return whether or not X node is visible now
	**/
	public boolean getVisible()
	{
		// bDisplayIcon is the Node's own flag; the node also shows while any call item is visible.
		return(bDisplayXnode || bDisplayIcon);
	} // end getVisible()



	/*
	** addCall()
	** Called with no arguments - XNodes need to be added by a call to doCall(ServerNode, String).
	**/
	public void addCall()
	{
	} // end addCall()


	/*
	** addCall()
	** @param elNode - the ServerNode that a new call belongs to
	** @param action : method invoked, to display label with eXnode
	**/
	public void addCall(ServerNode elNode, String action)
	{
		Integer Ikey;

		// Unlike condorg, the search starts at 0, so keys freed by drawMe are reused; e.g. keys
		// {0,2} give 1.
		int iFree = 0;
		while (hCallTable.containsKey(new Integer(iFree)))
		{
			++iFree;
		}
		Ikey = new Integer(iFree);
		bDisplayXnode = true;
		// save the name of the method invoked, used as the label of this call's edge
		sAction = action;
		snPapas.put(Ikey, elNode);
		// Make the display item for this call
		makeDisplayItem(Ikey);
		// Store that so long as we have this call, we'll display the proper DisplayItems
		hCallTable.put(Ikey, new DisplayItem[] { diItems[START_ID], diItems[3] });
		// Check to see if we need to call Repaint()
		for (int i=START_ID; i<START_ID+iReadyDItems; ++i)
		{
			if (!diItems[i].getPainting())
			{
				diItems[i].setPainting(true);
				viewer.display.globalCanvas.requestRepaint();
			}
		} // end for
	} // end addCall(ServerNode, String)
	

	/*
	** clearCall()
	** @param index - index into hCallTable, tells us what thread call we're getting rid of
	** Deactivate this call.
	**/
	public boolean clearCall(Integer index)
	{
		boolean clearCall = false;
		DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(index);
		if (tmpDI == null)
		{
			return(clearCall);
		}
		
		// The call stays in hCallTable until drawMe finds neither item visible.
		for (int i=0; i<2; ++i)
		{
			tmpDI[i].setAlphaDirection(DisplayItem.DOWN);
			clearCall = true;
		} // end for each of the 2 DisplayItems we use
		return(clearCall);
	} // end clearCall(Integer)
	

	/*
	** clearAllCalls() 
	**/
	public void clearAllCalls()
	{
		DisplayItem[] tmpDI;
		// Deactivate each call.

		Enumeration e = hCallTable.keys();
		Integer tKey;

		while (e.hasMoreElements())
		{
			tKey = (Integer)e.nextElement();
			tmpDI = (DisplayItem[])hCallTable.get(tKey);
			for (int i=0; i<2; ++i)
			{
				tmpDI[i].setAlphaDirection(DisplayItem.DOWN);
			} // end for
		} // end while more elements
	} // end clearAllCalls()



	/*
	** doCall()
	** @param elNode - new ServerNode the eXnode just got called by
	** @param action - method invoked on the eXnode by elNode
	** Figure out if we should just get rid of this call or add it.
	*/
	public void doCall(ServerNode elNode, String action)
	{
		// Any action containing END anywhere ends a call instead of starting one.
		if ((action.indexOf("END")) != -1)
		{
			// find the call belonging to this ServerNode
			Enumeration e = snPapas.keys();
			Integer tKey;
			while (e.hasMoreElements())
			{
				tKey = (Integer)e.nextElement();
				ServerNode tNode = (ServerNode)snPapas.get(tKey);
				if (tNode.getName().equals(elNode.getName()))
				{
					// clearCall returns false for keys drawMe already removed, so the search goes
					// on to the next call of the same server; if none matches, nothing happens.
					if (clearCall(tKey))
					{
						return;
					}
				}
			}
		}
		else
		{
			addCall(elNode, action);
		} // end cases based on END or other

	} // end doCall(ServerNode, String)


	/*
	** drawMe()
	** @param g2 passed in Graphics
	** @return whether anything was drawn
	**/
	public boolean drawMe(Graphics2D g2)
	{
		super.drawMe(g2);
		boolean drew = false;
		bDisplayXnode = false;
		boolean bThisItem = false;
		int iTmp = iReadyDItems;
		Enumeration e = hCallTable.keys();
		while (e.hasMoreElements())
		{
			Integer tmpI = (Integer)e.nextElement();
			DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(tmpI);
			for (int i=0; i<2; ++i)
			{
				drew = tmpDI[i].drawMe(viewer.display.globalCanvas, g2) || drew;
				bThisItem = (tmpDI[i].getVisible()) || bThisItem;
				// The node stays shown while any call enumerated so far still has a visible item.
				bDisplayXnode = bThisItem||bDisplayXnode;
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
					int iTemp = tmpI.intValue();
					// The snPapas entry is kept unless every item is done and the name flag is
					// set; resetXY then skips it since hCallTable lacks the key.
					if ((iReadyDItems == 0) && !bDisplayXnode && bDisplaySNname[iTemp])
					{
						bDisplaySNname[iTemp] = false;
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
		int iTmp = elInt.intValue();
		if (snPapa != null)
		{
			DisplayItem[] tmpDI = (DisplayItem[])hCallTable.get(elInt);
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

			bDisplaySNname[iTmp] = true;
			rptyX = x;
			rptyY = y;

			int arcMid_x = (srvX+rptyX)/2;
			int arcMid_y = (srvY+rptyY)/2;
			int arcChg_x = (srvX > rptyX ? srvX-rptyX : rptyX-srvX);
			int arcChg_y = (srvY > rptyY ? srvY-rptyY : rptyY-srvY);
			float xpercent = (srvX > rptyX?(float)(rptyX/srvX):(float)(srvX/rptyX));

			qStart.setLocation(srvX+15, srvY+15);
			qEnd.setLocation(rptyX+(myIcon.getIconWidth()/2), rptyY+(myIcon.getIconHeight()/2));
			// the control point sits at twice the x center
			qControl.setLocation(cx*2, cy+(srvY-30+(cy*-1)));
			quad.setCurve(qStart, qControl, qEnd);

			if (tmpDI[1] != null)
			{
				// Move the description label to be in the middle of the curve
				tmpDI[1].setXY(srvX+(arcChg_x/2), srvY);
			}
		}
	} // end resetXY(Integer)



	/*
	** doDeleteCall()
	** @param index - index to delete
	** Nothing to do, drawMe() gets rid of finished calls
	**/
	protected void doDeleteCall(Integer index)
	{
	} // end doDeleteCall(Integer)



	/********************************************************************************************/
	/********************************** PRIVATE METHODS *****************************************/
	/********************************************************************************************/

	private int figureX()
	{
		// e.g. center_x 400 and icon width 32 give 800-32-5 = 763.
		return(GlobalCanvas.center_x*2 - myIcon.getIconWidth() - 5);
	} // end private int figureX()



	private int figureY()
	{
		// e.g. center_y 300 and icon height 32 give 600-48-5 = 547.
		return(GlobalCanvas.center_y*2 - (int)(myIcon.getIconHeight()*1.5) - 5);
	} // end private int figureY()



	/*
	** makeDisplayItem(Integer)
	** @param elInt - index into hCallTable, allows us to get appropriate ServerNode
	**/
	private void makeDisplayItem(Integer elInt)
	{
		ServerNode snPapa = (ServerNode)snPapas.get(elInt);
		int iTmp = elInt.intValue();

		// The centre here comes from the canvas size, while resetXY uses GlobalCanvas.center_x and
		// center_y; the curves agree only while those match.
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
		int cx = center_x, cy = center_y;
		// srvX, srvY are the x and y for the ServerNode we called
		int srvX = snPapa.getX(), srvY = snPapa.getY();
		// sx, sy are the screen center x and y
		int sx = center_x, sy = center_y;
	
		if (!bDisplaySNname[iTmp])
		{
			bDisplaySNname[iTmp] = true;
		}

		rptyX = x;
		rptyY = y;

		int arcMid_x = (srvX+rptyX)/2;
		int arcMid_y = (srvY+rptyY)/2;
		int arcChg_x = (srvX > rptyX ? srvX-rptyX : rptyX-srvX);
		int arcChg_y = (srvY > rptyY ? srvY-rptyY : rptyY-srvY);
		float xpercent = (srvX > rptyX?(float)(rptyX/srvX):(float)(srvX/rptyX));

		qStart.setLocation(srvX+15, srvY+15);
		qEnd.setLocation(rptyX+(myIcon.getIconWidth()/2), rptyY+(myIcon.getIconHeight()/2));
		// the control point sits at twice the x center
		qControl.setLocation(cx*2, cy+(srvY-30+(cy*-1)));
		quad.setCurve(qStart, qControl, qEnd);

		diItems[START_ID] = new DisplayItem(quad, colorTable[49], stroke);
		// The label is the action in angle brackets; e.g. action X gives "<X>".
		diItems[3] = new DisplayItem("<"+sAction+">", colorTable[49]);
		// Place the label further below the origin
		diItems[3].setXY(srvX+(arcChg_x/2), srvY+(viewer.display.globalCanvas.fMetrics.getHeight()*2));

		for (int i=START_ID; i<diItems.length; ++i)
		{
			if (i != NAME_ID)
			{
				diItems[i].setStep(0.2f, DisplayItem.UP);	// step for line drawing or for size scaling
				// The fade down step is a quarter of the fade up step, so items fade out more
				// slowly than they appear.
				diItems[i].setStep(0.05f, DisplayItem.DOWN);	// alpha value step
				diItems[i].setAlpha(0.0f);
				diItems[i].setVisible(true);
				diItems[i].setUPAction(DisplayItem.DOWN);
			}
		} // end for

		// number of display items ready to be painted
		iReadyDItems = diItems.length-START_ID;
	} // end makeDisplayItem(Integer)

} // end Class eXnode
