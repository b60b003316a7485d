/*
 * Base panel for each step of the wizard. The constructor reads the title, description and type
 * from the resource bundle, using the class's simple name as the key prefix. Unless the shared
 * frame is headless, it also builds a title block and starts a thread that waits on the shared
 * setup lock before queueing the panel's build on the event thread. finishSetup then attaches the
 * title block and makes scroll panes and tables see-through over a translucent background. getNext
 * and getPrevious walk the wizard: they create the next panel by reflection from the bundle's
 * "_Next" entry, pass over skippable panels and renumber ids as they go.
 */
package edu.sydalor.cs.icl.rest.wizard;

import edu.sydalor.cs.icl.rest.swing.DisplayItem;
import edu.sydalor.cs.icl.rest.util.PackageCommand;
import edu.sydalor.cs.icl.rest.util.PackageOption;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.geom.RoundRectangle2D;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableCellRenderer;

/**
Base class for the panels shown by the wizard.  Subclasses build their content
in panelSetup() and implement importFile(String) and exportFile(String).  The
panel that follows is looked up in the resource bundle under "<name>_Next".
**/
public abstract class WizardPanel extends JPanel
{
	/**
	 * Shared by every panel and set only by the first constructor call that passes a non-null
	 * frame; frames passed in later are ignored.
	 */
	protected static WizardApplication parentFrame;
	/**
	 * Alpha given to every translucent background from getTransBg; it is static, so one setting
	 * applies to all panels.
	 */
	private static float backgroundOpacity = (float) 1.0;
/************* Panel Information *************/
	protected Hashtable info = new Hashtable();
	protected ResourceBundle appResource;
	protected String helpLocation = null;
	/**
	 * Created lazily by getNext on its first call and reused after that.
	 */
	protected WizardPanel nextPanel;
	protected WizardPanel previousPanel;
	protected boolean advanced = false;
	protected boolean bUpdating;
	protected boolean nextEnabled = true;
	protected boolean setupFinished = false;

/************* Panel Setup Variables *************/
	protected boolean skippable = false;
	/**
	 * Position number that neighbouring panels assign in getNext and getPrevious as the wizard is
	 * walked.
	 */
	protected int id = 0;


/************* Panel Swing Objects *************/
	private JLabel jlDescription;
	private JLabel jlTitle;
	private JPanel jpTitle;
	private boolean authChanged = false;
	private boolean importing = false;
	private boolean logiChanged = false;
	private boolean semiOpaqueJScrollPane = true;
	boolean single = false;

	/**
	 * Lock shared by all panels; each panel's setup thread waits on it, so a notifyAll on it
	 * releases every waiting thread at once.
	 */
	public static Object panelSetupMutex = new Object();
	/**
	 * Pale yellow by default; this class only reads and writes it through its accessors.
	 */
	private Color requiredComponentColor = new Color(255,255,204);

	public WizardPanel(ResourceBundle elResource, final WizardPanel elPrevious, final WizardApplication elparentFrame)
	{
		setOpaque(false);
		String elName = getClass().getName();
		// Keeps the simple class name, so "edu.x.ChooseFilesPanel" becomes "ChooseFilesPanel";
		// getName() is then the prefix of every resource key read here ("_Title", "_Description",
		// "_Type", "_Next").
		elName = elName.substring(elName.lastIndexOf('.') + 1, elName.length());
		setName(elName);
		if(parentFrame==null && elparentFrame instanceof WizardApplication) {
			parentFrame = elparentFrame;
		}

		appResource = elResource;
		previousPanel = elPrevious;



		// Headless runs stop here, so no setup thread starts and the layout, title panel and
		// labels are never created; updateInfo returns early for the same reason.
		if(parentFrame == null || parentFrame.isHeadless()) {
			return;
		}
		// Waits for the setup signal, then builds the panel on the event thread
		Thread tmp = new Thread() {
			@Override
			public void run() {
				Thread.yield();
				synchronized(panelSetupMutex) {
					try {
						panelSetupMutex.wait();
					} catch(Exception e) {
					}
				}
				// Checked after the wait rather than at construction, so a panel that became
				// skippable in the meantime is not queued.
				if(!isSkippable()) {
					SwingUtilities.invokeLater(new WizardPanelClosure2(WizardPanel.this));
				}
			} // run()
		}; // Runnable Object
		tmp.setName(elName + " Panel Setup Thread");
		tmp.start();

		setLayout(new GridBagLayout());

		jpTitle = new JPanel();
		jpTitle.setOpaque(false);
		jpTitle.setLayout(new GridBagLayout());

		jlTitle = new JLabel();
		jlDescription = new JLabel();

		jpTitle.setBackground(new Color(233,236,233));
		jlTitle.setBackground(new Color(233,236,233));

		// Style 1 is Font.BOLD; the 0 used for the description font is Font.PLAIN.
		jlTitle.setFont(new java.awt.Font("Arial", 1, 18));
		jlTitle.setHorizontalAlignment(SwingConstants.CENTER);
		jlTitle.setText(getPnlTitle());
		jlTitle.setHorizontalTextPosition(SwingConstants.CENTER);
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		jpTitle.add(jlTitle, gridBagConstraints);

		jlDescription.setFont(new java.awt.Font("Arial", 0, 11));
		jlDescription.setHorizontalAlignment(SwingConstants.CENTER);
		jlDescription.setText(getPnlDescription());
		jlDescription.setVerticalAlignment(SwingConstants.TOP);
		String desc = getPnlDescription();
		// Tooltip text wrapped at the first space after every 45 characters
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		int bIdx = 0;
		int idx = 0;
		// Trace with a 100-character description whose spaces past index 45 are at 48 and 70: the
		// first pass appends characters 0 to 47 plus <br>; the second searches from 93, finds none
		// and appends from 48 on, which ends the loop. A description with no space at or after
		// index 45 gets no break.
		while(idx != -1) {
			bIdx = idx;
			idx = idx + 45;
			idx = desc.indexOf(' ', idx);
			if(idx > 0) {
				sb.append(desc.substring(bIdx, idx));
				sb.append("<br>");
			} else {
				sb.append(desc.substring(bIdx));
			}
		}
		sb.append("</body></html>");
		jlDescription.setToolTipText(sb.toString());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		jpTitle.add(jlDescription, gridBagConstraints);



		try {
			helpLocation = appResource.getString(getName() + "_Type");
		} catch(Exception elpur) {
		}
		// A missing "_Type" key throws MissingResourceException, which is swallowed and leaves the
		// panel non-advanced; "advanced" matches in any letter case.
		try {
			String sType = appResource.getString(getName() + "_Type");
			if(sType.equalsIgnoreCase("advanced")) {
				setAdvanced(true);
			}
		} catch(Exception eee) {
		}
	}

	public abstract boolean exportFile(String fileLocation);
	public static float getBackgroundOpacity() {
		return backgroundOpacity;
	}
	/**
	 * Returns true only on the first call. That call makes scroll panes see-through, then adds the
	 * title block on the top row spanning the rest of the row for GridBagLayout, at NORTH for
	 * BorderLayout, and not at all for other layouts. Later calls only set Next enabled, or
	 * disabled when the panel is single.
	 */
	public boolean finishSetup() {
		boolean bTmp = false;
		if(!setupFinished) {
			setupFinished = true;
			bTmp = true;
			LayoutManager lm = getLayout();
			if(semiOpaqueJScrollPane) {
				doJScrollPaneOpacity(this);
			}
			if(lm instanceof GridBagLayout) {
				GridBagConstraints gridBagConstraints = new GridBagConstraints();
				gridBagConstraints.gridy = 0;
				gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
				gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
				gridBagConstraints.anchor = GridBagConstraints.NORTH;
				add(getTitlePnl(), gridBagConstraints);
			} else if(lm instanceof BorderLayout) {
				add(getTitlePnl(), BorderLayout.NORTH);
			}
		} else {
			parentFrame.getWizardFrame().enableNext(!single);
		}
		return bTmp;
	}

	/**
	 * Walks the component tree depth first but does not descend into scroll panes. Each
	 * JScrollPane gets a transparent viewport and 35-pixel scroll steps; when its parent uses
	 * GridBagLayout, a translucent background from getTransBg is added to the same cell. Each
	 * JTable becomes transparent, with WizardPanelClosure3 rendering Object columns.
	 */
	protected void doJScrollPaneOpacity(Container container) {
		// The array is a snapshot, so backgrounds added during the loop are not visited.
		Component[] c = container.getComponents();
		for(int i = 0; i < c.length; i++) {
			if(c[i] instanceof JScrollPane) {
				JScrollPane tmpJSP = (JScrollPane) c[i];
				tmpJSP.getViewport().setOpaque(false);
				tmpJSP.getVerticalScrollBar().setUnitIncrement(35);
				tmpJSP.setOpaque(false);
				if(c[i].getParent().getLayout() instanceof GridBagLayout) {
					GridBagLayout gbl = (GridBagLayout) c[i].getParent().getLayout();
					// getConstraints returns a copy, so widening it to fill the cell affects only
					// the added background, not the scroll pane.
					GridBagConstraints gridBagConstraints = gbl.getConstraints(c[i]);
					gridBagConstraints.fill = GridBagConstraints.BOTH;
					gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
					gridBagConstraints.weightx = 1.0;
					gridBagConstraints.weighty = 1.0;
					c[i].getParent().add(getTransBg(), gridBagConstraints);
				}
			} else if (c[i] instanceof JTable) {
				JTable jtblTmp = (JTable) c[i];
				jtblTmp.setOpaque(false);
				DefaultTableCellRenderer renderer = new WizardPanelClosure3(this, jtblTmp);
				// objectClass caches Object's Class after the first lookup.
				jtblTmp.setDefaultRenderer((objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass, renderer);
			}
			if(c[i] instanceof Container && !(c[i] instanceof JScrollPane)) {
				doJScrollPaneOpacity((Container) c[i]);
			}
		}
	}

	public Object getInfo() {
		return info;
	}
	public abstract void panelSetup();

	public int getId() {
		return id;
	}

	/**
	 * On the first call, loads "<default package>.<_Next value>" and invokes the constructor
	 * matching getPanelParams with (bundle, this, frame). An empty entry returns null, and any
	 * failure is printed and yields null. Later calls refresh the cached panel's text instead. In
	 * a non-headless frame a skippable next panel is passed over by recursing into its own
	 * getNext.
	 */
	public WizardPanel getNext() {
		if(nextPanel == null) {
			String pkg = parentFrame.getDefaultPackage() + ".";
			String elString = null;
			try {
				elString = appResource.getString(getName() + "_Next");
				if(elString == null || elString.trim().equals("")) {
					return null;
				}
				ClassLoader loader = getClass().getClassLoader();

				Class tmpObject = loader.loadClass(pkg + elString);
				Constructor tmpConst = tmpObject.getConstructor(parentFrame.getPanelParams());
				nextPanel = (WizardPanel) tmpConst.newInstance(appResource, this, parentFrame);
			} catch(Exception wpnext) {
				nextPanel = null;
				wpnext.printStackTrace(System.err);
				System.err.println(wpnext.getMessage());
			}
		} else if(!nextPanel.isSkippable()) {
			nextPanel.updateInfo();
		}
		System.gc();
		if(nextPanel != null && nextPanel.isSkippable() && !parentFrame.isHeadless()) {
			// The skipped panel takes id+1 if it is advanced while isBCurrentType is true, or if
			// it is not advanced, is known to checkNodeName and is not this panel; otherwise it
			// keeps this id. From id 3, a skipped panel unknown to checkNodeName stays 3 and the
			// panel after it gets 4.
			if((nextPanel.isAdvanced() && parentFrame.isBCurrentType()) || (!nextPanel.isAdvanced() && parentFrame.checkNodeName(nextPanel.getName()) != null && nextPanel.isSkippable() && !nextPanel.equals(this))) {
				nextPanel.setId(getId() + 1);
			} else {
				nextPanel.setId(getId());
			}
			return nextPanel.getNext();
		} else if(!parentFrame.isHeadless()) {
			if(nextPanel != null) {
				nextPanel.setId(getId() + 1);
			}
			return nextPanel;
		}
		// Headless runs return the next panel without skipping or renumbering.
		return nextPanel;
	}

	public String getPnlDescription() {
		return appResource.getString(getName() + "_Description");
	}

	public String getPnlTitle() {
		return parentFrame.getTitle() + ": " + appResource.getString(getName() + "_Title");
	}

	/**
	 * Mirrors getNext for the panel given to the constructor: refreshes it if it is not skippable,
	 * passes over skippable ones by recursing into their getPrevious, and numbers downwards; it
	 * never creates a panel.
	 */
	public WizardPanel getPrevious() {
		if(previousPanel != null && !previousPanel.isSkippable()) {
			previousPanel.updateInfo();
		}
		if(previousPanel != null && previousPanel.isSkippable() && !parentFrame.isHeadless()) {
			if((previousPanel.isAdvanced() && parentFrame.isBCurrentType()) || (!previousPanel.isAdvanced() && parentFrame.checkNodeName(previousPanel.getName()) != null && previousPanel.isSkippable() && !previousPanel.equals(this))) {
				previousPanel.setId(getId() - 1);
			} else {
				previousPanel.setId(getId());
			}
			return previousPanel.getPrevious();
		} else if(!parentFrame.isHeadless()) {
			// The id > 0 check keeps a non-skipped previous panel from getting a negative id.
			if(previousPanel != null && getId() > 0) {
				previousPanel.setId(getId() - 1);
			}
			return previousPanel;
		}
		return previousPanel;
	}

	public JPanel getTitlePnl() {
		return jpTitle;
	}

	public abstract boolean importFile(String importLocation);

	public boolean isAdvanced() {
		return advanced;
	}

	public boolean isNextEnabled() {
		return nextEnabled;
	}

	/**
	 * A panel is skipped when it is advanced and isBCurrentType is false, or when it has been set
	 * skippable explicitly.
	 */
	public boolean isSkippable() {
		return (!parentFrame.isBCurrentType() && isAdvanced()) || skippable;
	}

	public void resetPnlDescription() {
		jlDescription.setText(appResource.getString(getName() + "_Description"));
	}

	public void resetPnlTitle() {
		jlTitle.setText(getPnlTitle());
	}

	public void setAdvanced(boolean advanced) {
		this.advanced = advanced;
	}

	public static void setBackgroundOpacity(float bgOpacity) {
		backgroundOpacity = bgOpacity;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setNextEnabled(boolean nextEnabled) {
		this.nextEnabled = nextEnabled;
	}

	public void setPnlDescription(String desc) {
		if(desc != null) {
			jlDescription.setText(desc);
		}
	}

	public void setPnlTitle(String title) {
		jlTitle.setText(parentFrame.getTitle() + ": " + title);
	}

	public void setSize(int w, int h) {
		super.setSize(w, h);
	}
	public void setSize(Dimension dim) {
		setSize(dim.width, dim.height);
	}
	public void setSkippable(boolean skippable) {
		this.skippable = skippable;
	}

	public void updateInfo()
	{
		updateInfo(true);
	}

	/**
	 * Reloads the title and description from the bundle and rebuilds the wrapped tooltip as the
	 * constructor does, so changes such as a new frame title show; the loading flag is not read.
	 */
	public void updateInfo(boolean loading)
	{
		// headless, the panel has no title to update (see the constructor)
		if(parentFrame.isHeadless()) {
			return;
		}
		jlTitle.setText(getPnlTitle());
		jlDescription.setText(getPnlDescription());
		String desc = getPnlDescription();
		StringBuffer sb = new StringBuffer();
		sb.append("<html><body>");
		int bIdx = 0;
		int idx = 0;
		while(idx != -1) {
			bIdx = idx;
			idx = idx + 45;
			idx = desc.indexOf(' ', idx);
			if(idx > 0) {
				sb.append(desc.substring(bIdx, idx));
				sb.append("<br>");
			} else {
				sb.append(desc.substring(bIdx));
			}
		}
		sb.append("</body></html>");
		jlDescription.setToolTipText(sb.toString());
	}
	protected DisplayItem getTransBg() {
		return getTransBg(parentFrame.getSize());
	}
	protected DisplayItem getTransBg(boolean b) {
		return getTransBg(parentFrame.getSize(), b);
	}
	protected DisplayItem getTransBg(Dimension d) {
		return getTransBg(d, true);
	}
	/**
	 * Builds a white, filled, rounded rectangle with corner arcs of 10, sized to d, with both
	 * alpha and maximum alpha set to the shared backgroundOpacity; b sets whether it resizes
	 * dynamically. Overloads without a size use the frame's current size, and those without b pass
	 * true.
	 */
	protected DisplayItem getTransBg(Dimension d, boolean b) {
		DisplayItem diBG = new DisplayItem(new RoundRectangle2D.Double(0,0,d.getWidth(),d.getHeight(),10,10), Color.white, null);
		diBG.setFilled(true);
		diBG.setDynamicSize(b);
		diBG.setMaxAlpha(backgroundOpacity);
		diBG.setAlpha(backgroundOpacity);
		diBG.setUPAction(0);
		diBG.setVisible(true);
		return diBG;
	}
	private void jbActionPerformed(ActionEvent evt) {
		if(evt.getActionCommand().equals("getHelp")) {
		}
	}
	/**
	 * Prints only options changed from their defaults, sorted by natural order: string and choice
	 * options whose value differs from the default value, and boolean options whose enabled state
	 * differs from the enabled default. The "id {" header is printed just before the first changed
	 * option and the brace only after one, so an unchanged command prints nothing, e.g. "    cmd
	 * {", "      opt=true", "    }".
	 */
	private void printCommand(PrintStream out, PackageCommand pc) {
		boolean b = false;
		PackageOption[] pco = pc.getPkgCmdOpts();
		if(pco != null) {
			Arrays.sort(pco);
			for(int i=0; i<pco.length; i++) {
				String type = pco[i].getType();
				if(type.equals("string") || type.equals("choice")) {
					if(pco[i].getValue() != null && !pco[i].getValue().equals(pco[i].getDefaultValue())) {
						if(!b) {
							b = true;
							out.println("    " + pc.getId() + " {");
						}
						out.println("      " + pco[i].getId() + "=" + pco[i].getValue());
					}
				} else if(type.equals("boolean")) {
					if(pco[i].getEnabledDefault() != pco[i].isEnabled()) {
						if(!b) {
							b = true;
							out.println("    " + pc.getId() + " {");
						}
						out.println("      " + pco[i].getId() + "=" + (pco[i].isEnabled() ? "true" : "false"));
					}
				}
			}
		}
		if(b) {
			out.println("    }");
		}
	}

	public Color getRequiredComponentColor() {
		return requiredComponentColor;
	}

	public void setRequiredComponentColor(Color requiredComponentColor) {
		this.requiredComponentColor = requiredComponentColor;
	}
	public boolean isSemiOpaqueJScrollPane() {
		return semiOpaqueJScrollPane;
	}
	public void setSemiOpaqueJScrollPane(boolean b) {
		semiOpaqueJScrollPane = b;
	}

	private final static Color color1 = new Color(255,255,255,64);
	private final static Color color2 = new Color(255,255,255,255);

	public boolean isSingle() {
		return single;
	}
	public void setSingle(boolean single) {
		this.single = single;
	}

static Class objectClass;
		/**
		 * Turns ClassNotFoundException into NoClassDefFoundError, so callers need no
		 * checked-exception handling.
		 */
		static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
	}
}
