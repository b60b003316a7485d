/*
 * Shows one registry location as a viewer item. The constructor builds its display items, an
 * actions menu with one submenu per installed package, the shared icons and an HTML tooltip
 * listing host, user, port and packages. info() opens a frame with a general section and one
 * section per package, filled from headers that the static registry supplies. The registry is
 * static and shared by every instance, and the constructor already asks it for package headers, so
 * the first location built needs a non-null one. updateDesc writes into the text area that info()
 * created for the last package that has a description.
 */
package edu.sydalor.cs.icl.rest.swing;

import edu.sydalor.cs.icl.rest.util.PackageAction;
import edu.sydalor.cs.icl.rest.util.PackageHeader;
import edu.sydalor.cs.icl.rest.util.Registry;
import edu.sydalor.cs.icl.rest.util.RegistryEvent;
import edu.sydalor.cs.icl.rest.util.RegistryLocation;
import edu.sydalor.cs.icl.rest.util.RegistryPackage;

import java.awt.Font;
import java.io.Serializable;
import java.util.Iterator;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class vpLocation extends vpItem implements Serializable, DisplayItemInterface
{
    /**
     * Index positions in lsms for the inputs list and the outputs list.
     */
    private static final int INPUT = 0;
    private static final int OUTPUT = 1;

    private static final String uiClassID = "NSFunction";

    /**
     * Icons are static, so all locations share one cached icon per size, filled the first time it
     * is needed.
     */
    private static ImageIcon iiTiny = null;
    private static ImageIcon iiSmall = null;
    private static ImageIcon iiMedium = null;

	private static Registry regi;

	/**
	 * Set by info() only when a package header has a description; updateDesc writes into it.
	 */
	private JTextArea	jtaDescription;
    private RegistryLocation location = null;
    /**
     * Holds the selection model of each list that currently has a selection, indexed by INPUT or
     * OUTPUT, or null when that list has nothing selected.
     */
    private ListSelectionModel[] lsms = new ListSelectionModel[2];

    // constructor that creates the item
    public vpLocation(final RegistryLocation location, final Registry regi, ResourceBundle elBundle, DisplayItemInterface elP)
    {
        super(location.getHost());

        // The registry is only replaced when one is given, so later items may pass null and reuse
        // the registry from an earlier item.
        if (regi != null)
        	vpLocation.regi = regi;
        this.location = location;
		initDIs(getClass().getResource(elBundle.getString("serverIcon")), location.toString());
		// location and regi must be set before this call, because it walks the location's packages
		// and asks regi for each header.
		initActionsMenu(true);

        // set the icon
        if (iiTiny == null)
            iiTiny = super.getIcon(vpItem.TINY);
        if (iiSmall == null)
            iiSmall = super.getIcon(vpItem.SMALL);
        if (iiMedium == null)
            iiMedium = super.getIcon(vpItem.MEDIUM);

    	setText(location.toString());

		// build the tooltip
		StringBuffer sb = new StringBuffer("<html><font color=red size=-1>" + location.getHost() + "</font><br>" +
			 "<font color=blue size=-2>&nbsp;&nbsp;&nbsp;&nbsp;Username: " +
			 	location.getUser() + "<br>" +
			 "&nbsp;&nbsp;&nbsp;&nbsp;Port: " + location.getPort() + "<br>" +
			 "&nbsp;&nbsp;&nbsp;&nbsp;Packages: <br>");

		// Each package goes on its own indented line; the break is only added between entries, so
		// the list ends without an empty line.
		for (Iterator e = location.getPackages().iterator(); e.hasNext(); )
		{
			sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			sb.append(((RegistryPackage)e.next()).toString());

			if (e.hasNext())
				sb.append("<br>");
		}

		sb.append("</font></html>");
		setToolTipText(sb.toString());

		setVisible(true);
    }

    public void finishRepaint()
    {
    }

    public ImageIcon getIcon(int which)
    {
        // TINY, SMALL and MEDIUM are cached in the shared statics, LARGE builds a fresh ImageIcon
        // on every call, and any other value goes to the superclass.
        if (which == vpItem.TINY)
        {
            if (iiTiny == null)
                iiTiny = super.getIcon(vpItem.TINY);
            return iiTiny;
        }
        else if (which == vpItem.SMALL)
        {
            if (iiSmall == null)
                iiSmall = super.getIcon(vpItem.SMALL);
            return iiSmall;
        }
        else if (which == vpItem.MEDIUM)
        {
            if (iiMedium == null)
                iiMedium = super.getIcon(vpItem.MEDIUM);
            return iiMedium;
        }
		else if (which == vpItem.LARGE)
		{
			return new ImageIcon(img);
		}
		else
        {
            return super.getIcon(which);
        }
    }

    public void info(final boolean advanced)
    {
        final String[] data = new String[] {"None"};
        final vpItemInfoFrm vpif = new vpItemInfoFrm("Get Info: " + location.getHost());
        final JSectionPanel jspPane = vpif.getJSectionPanel();

		jspPane.createSection("general", "General:", "General information about " + location.getHost());
		jspPane.addTextLbl("Location: ", location.getHost());
		jspPane.addTextLbl("Username: ", location.getUser());
		jspPane.addTextLbl("Port: ", location.getPort() + "");

		// The title is pluralised only above one, so one package gives "1 Package" and three give
		// "3 Packages".
		jspPane.createSection("packages", location.getPackages().size() + " Package" +
			(location.getPackages().size() > 1 ? "s" : ""), "Packages installed on this location");
		for (Iterator e = location.getPackages().iterator(); e.hasNext(); )
		{
			JSectionPanel tmpJSP;
			RegistryPackage rp = (RegistryPackage)e.next();
			// Each package's title, base, version, links, actions and description come from the
			// header held by the shared registry.
			PackageHeader ph = regi.getPackageHeader(rp);

			tmpJSP = new JSectionPanel();
			tmpJSP.setParentFrame(vpif);
			jspPane.add(tmpJSP);

			tmpJSP.createSection(ph.getBase(), ph.getTitle(), "More information about " + ph.getTitle());
			tmpJSP.addTextLbl("Base: ", ph.getBase());
			tmpJSP.addTextLbl("Version: ", ph.getVersion());
			if (ph.getLicenseuri() != null)
				tmpJSP.addTextLbl("License: ", ph.getLicenseuri().toString());
			if (ph.getInfouri() != null)
				tmpJSP.addTextLbl("Info: ", ph.getInfouri().toString());

			if (rp.getHistory() != null)
			{
				// put the history in there
				RegistryEvent[] h = new RegistryEvent[0];
				// Passing a typed empty array makes toArray return a RegistryEvent array sized to
				// the history.
				h = (RegistryEvent[])rp.getHistory().toArray(h);
				tmpJSP.addList("History: ", h);
			}
			if (ph.getActions() != null)
				tmpJSP.addList("Actions: ", ph.getActions());

			if (ph.getDescription() != null)
			{
				// Overwritten for each package with a description, so after the loop it refers to
				// the last such package's text area.
				jtaDescription = tmpJSP.addTextArea(null, "Description: ", ph.getDescription(), true);
                jtaDescription.setLineWrap(true);
                jtaDescription.setWrapStyleWord(true);
			}

			tmpJSP.toggleSectionVisible();
		}
        vpif.pack();
        vpif.setVisible(true);
    }

    public void openAction(final boolean advanced)
    {

    }

    public void requestRepaint()
    {
    }

    public String toString()
    {
        return "Registry location";
    }

	// init the actions menu
	protected void initActionsMenu(boolean handleEvents)
	{
		JMenu subMenu;
		JMenuItem menuItem;
		// Becomes true once any package header returns an action array, even an empty one.
		boolean subEnabled = false;

		// look at each package in this location, request it from regi
		for (Iterator e = location.getPackages().iterator(); e.hasNext(); )
		{
			PackageHeader ph = regi.getPackageHeader(((RegistryPackage)e.next()));
			subMenu = new JMenu(ph.getTitle(), true);
			subMenu.setActionCommand(ph.getBase());
			actionsMenu.add(subMenu);

			if (handleEvents)
				subMenu.addActionListener(this);

			// get the actions from the PackageHeader
			PackageAction[] pa = ph.getActions();
			subEnabled |= (pa != null);
			if (pa != null)
			{
				for (int i = 0; i < pa.length; i++)
				{
					menuItem = new JMenuItem();
					menuItem.setText(pa[i].getName());
					menuItem.setActionCommand(pa[i].getName());
					menuItem.setToolTipText(pa[i].getTooltip());

					if (handleEvents)
						menuItem.addActionListener(this);

					subMenu.add(menuItem);
				}

				// A submenu is enabled only if items were added, so an empty action array leaves
				// it disabled.
				subMenu.setEnabled(subMenu.getMenuComponentCount() > 0);
				// The separator is added inside the current submenu, and only when more packages
				// follow and this one had an action array.
				if (e.hasNext())
					subMenu.add(new JSeparator());
			}
		}
		actionsMenu.setEnabled(subEnabled);
	}

    private void jlstValueChanged(ListSelectionEvent evt)
    {
        // Intermediate events during a drag are ignored; the list named "inputs" selects the INPUT
        // slot, and any other name selects OUTPUT.
        if (!evt.getValueIsAdjusting())
            updateDesc(((JList)evt.getSource()).getSelectionModel(), ((JList)evt.getSource()).getName().equals("inputs"));
    }
    
    /**
     * Clears the text, records or clears this list's slot, then lists the selected rows of both
     * lists, inputs first.
     */
    private void updateDesc(ListSelectionModel lsm, boolean input)
    {
        jtaDescription.setText("");
        if (lsm.isSelectionEmpty())
        {
            // nothing is selected on this list
            if (input)
                lsms[vpLocation.INPUT] = null;
            else
                lsms[vpLocation.OUTPUT] = null;
        }
        else
        {
            // set it according to the selection
            if (input)
                lsms[vpLocation.INPUT] = lsm;
            else
                lsms[vpLocation.OUTPUT] = lsm;
        }

        // describe the selected objects if there is a selection
        if (lsms[vpLocation.INPUT] != null || lsms[vpLocation.OUTPUT] != null)
        {
            // Selections may be non-contiguous, so every index between min and max is checked. For
            // an inputs selection of rows 1 and 3, min is 1 and max is 3, row 2 is skipped, and
            // "Input Object 1: Input Object 3: " is appended.
            int minIndex, maxIndex;

            for (int h = 0; h < lsms.length; h++)
            {
                if (lsms[h] != null)
                {
                    // get the min and max
                    minIndex = lsms[h].getMinSelectionIndex();
                    maxIndex = lsms[h].getMaxSelectionIndex();

                    // append each item that is selected in the ListSelectionModel
                    for (int i = minIndex; i <= maxIndex; i++)
                        if (lsms[h].isSelectedIndex(i))
                        {
                            // make the text bold
                            Font f = this.getFont();
                            Font f2 = new Font(f.getName(), Font.BOLD, f.getSize() + 2);
                            jtaDescription.setFont(f2);
                            jtaDescription.append((h == vpLocation.INPUT ? "Input " : "Output ") + "Object " + i + ": ");
                            jtaDescription.setFont(f);
                        }
                }
            }
        }

        // scroll down
        jtaDescription.setCaretPosition(jtaDescription.getDocument().getLength());
    }
}
