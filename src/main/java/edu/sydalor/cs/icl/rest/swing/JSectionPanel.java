package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

public class JSectionPanel extends JPanel implements PropertyChangeListener {

	/*
	 * The following constants define the indexes for several fields of Object
	 * arrays that represent a section on the panel
	 */
	public static final int		LBL_IDX					= 0,
											PNL_IDX					= 1,
											ADD_IDX					= 2,
											RMB_IDX					= 3,
											SPL_IDX					= 4;
	
	/** These are the names of the flags to use as the names of rows or sections when you want to insert something in a specific location*/
	public static String			APPEND_ROW				= "-54321",
											PREPEND_ROW				= "-12345";
	
	/**This variable is used to hold the state of the section panel on initialization*/
	private static boolean		FIRST_ROW_VISIBLE		= true;
	
	/** This table holds the sections in this JSectionPanel*/
	private Hashtable					htSections				= new Hashtable();
	
	/** These are the icons used to indicate if a section is hidden or expanded or which images to change the icons to*/
	private static Icon			iCollapse				= (Icon) UIManager.get("Tree.collapsedIcon"),
											iExpand					= (Icon) UIManager.get("Tree.expandedIcon");
	
	/** The previous component added to this section panel*/
	private Component				cPrev					= null;
	
	/** This is used to hold a section of text that will describe the current information on the page*/
	private JTextArea				jtaDescription			= null;

	/** This variable holds the contents of the last section panel added to this section panel*/
	private JPanel					jpPrevSection			= null;
	
	/**The next row in the panel that will hold a component*/
	private int						rows					= 0;
	
	/**this variable is used to index to a JPanel when nesting sections*/
	private int						jpSectionPnlIdx			= 0;
	
	/** This panel is used to pad this section on the top and bottom*/
	private JPanel					jpBuffer				= null;
	
	/** This separator is used to create a strip between the top and bottom of this sectionpanel*/
	private JSeparator				jSepBottom				= null;
	
	/** this is used to indicate that this section is the first one added*/
	private boolean					bIsFirst				= true;
	
	/** if this variable is true then there will be seperators added between sections*/
	private boolean					bUseSectionPadding		= true;
	
	/** this variable represents whether this panel is contained within a JSectionPanel (and therefore should have different offsets)*/
	private boolean					jspParent				= false;
	
	private JFrame					parentFrame				= null;

	/** This variable indicates whether radio buttons and check boxes are centered on the panel or set against the left edge of the panel*/
	private boolean					ckbCenter				= false;
	
	/** The first ancestor of this JSectionPanel that is neither a JSectionPanel nor a JViewport*/
	Container outerContainer;
	
	
	/*
	 * These constants indicate which buttons should be displayed for a specific section
	 */
	/** indicates that the add button should appear on the section*/
	public static int				EDIT_BUTTON_ADD		= 1,
	/** indicates that the remove button should appear on the section*/
											EDIT_BUTTON_REMOVE	= 2,
	/** indicates that both add and remove buttons should appear on the section*/
											EDIT_BUTTON_BOTH	= EDIT_BUTTON_ADD | EDIT_BUTTON_REMOVE;
	
	/*
	 * these constants will be added to a section name to indicate if it should be added just before or after a section
	 */
	public static int				PREINSERT_SECTION		= 12345,
											POSTINSERT_SECTION	= 54321;
	
	/*
	 * these are for the name of an action event when it pertains to adding or removing components
	 * ie sectionName<-RAT->add or sectionName<-RAT->remove
	 */
	/**ACTION_NAME_TOKEN is the string between the name and the action in the action's name, ie name<-RAT->action*/
	public static String			ACTION_NAME_TOKEN		= "<-RAT->",
	
	/**ACTION_ADD_LOCATION_TOKEN is the string after a label name and before a number, ie name<-REST->43434*/
											ACTION_ADD_LOCATION_TOKEN	= "<-REST->";

	
	/**
	 *	Constructor
	 */
	public JSectionPanel() {
		this(false);
	}
	
	/**
	 * Constructor that allows you to specify whether the section panel will have space between sections
	 * or whether everything will be stuck together.
	 * @param	padSections	use padding between sections
	 */
	public JSectionPanel(boolean padSections) {
		// A component has no parent while its constructor runs, so jspParent is always false here
		// and padSections alone decides padding; insertSection checks the parent again later.
		jspParent = (this.getParent() instanceof JSectionPanel);
		if (!jspParent) bUseSectionPadding = padSections;
		else bUseSectionPadding = false;

		// Make sure we create a buffer with a location just below the last
		// slot at the end of this panel (given the user extra room)
		jpBuffer = new JPanel();
		// The buffer's vertical weight of 1 takes up spare height, keeping the sections at the
		// top.
		GridBagConstraints tmpGBCs = new GridBagConstraints();
		tmpGBCs.gridx = 0;
		tmpGBCs.gridy = 0;
		tmpGBCs.weightx = .5;
		tmpGBCs.weighty = 1;
		tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
		tmpGBCs.fill = GridBagConstraints.BOTH;
		jpBuffer.setOpaque(this.isOpaque());
		if (bUseSectionPadding) add(jpBuffer, tmpGBCs);

		// This separator is used to indicate the bottom of the section, once
		// again, so that section headers don't have a separator
		jSepBottom = new JSeparator();
		tmpGBCs = new GridBagConstraints();
		tmpGBCs.gridx = 0;
		tmpGBCs.gridy = 0;
		tmpGBCs.weightx = .5;
		tmpGBCs.insets = new Insets(1, 4, 1, 0);
		tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
		tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
		tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
		if (bUseSectionPadding) add(jSepBottom, tmpGBCs);

		initComponents();
	}

	private void initComponents() {
		// This creates a layout manager of us that holds all sections and stuff
		// within
		setLayout(new GridBagLayout());
	}
	
	/**
	 * Sets whether the first row in the section panel will be visible when it is created.
	 * 
	 * <ul>
	 * Useful for the following scenarios:
	 * <li>Causing the added section panels to be collapsed</li>
	 * <li>Causing the first section panel to be hidden</li>
	 * </ul>
	 * 
	 * set this to true to use
	 * 
	 * @param	visible		visible of the first added panel
	 */
	public static void setFirstRowVisible(boolean visible) {
		// Static, so it applies to every section panel created afterwards.
		FIRST_ROW_VISIBLE = visible;
	}
	/**
	 * Basic add method for a new component
	 * 
	 * <p><b>NOTE:</b>This creates a new row by increasing the added component's row number by one</p>
	 * @param c	component to add to panel
	 * @return	the added component
	 */
	public Component add(JComponent c) {
		GridBagConstraints tmpGBCs = new GridBagConstraints();
		tmpGBCs = new GridBagConstraints();
		tmpGBCs.gridx = 0;
		// rows is one counter shared by this panel's section rows and the rows inside every
		// content panel, so row numbers within a panel have gaps. GridBagLayout gives empty rows
		// no height.
		tmpGBCs.gridy = rows++;
		tmpGBCs.weightx = .5;
		tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
		tmpGBCs.fill = GridBagConstraints.HORIZONTAL;

		// make the last added panel generic until they indicate otherwise
		jpPrevSection.add(c, tmpGBCs);
		return c;
	}

	final void jlblKeyTyped(KeyEvent evt) {
		JLabel jl = (JLabel) evt.getSource();
		String tmpName = jl.getName();

		// An editable section's label name carries a location suffix after
		// ACTION_ADD_LOCATION_TOKEN; it is cut off to recover the table key.
		if (tmpName.indexOf(ACTION_ADD_LOCATION_TOKEN) != -1) {
			 tmpName = tmpName.substring(0, tmpName.indexOf(ACTION_ADD_LOCATION_TOKEN));
		}
		
		toggleSectionVisible(tmpName);
		// Any typed key toggles; focus stays on the label so further keys keep working.
		jl.requestFocusInWindow();
	}
	
	final void jlblMouseClicked(MouseEvent evt) {
		// A double click also sends a click with count 1, so it toggles only once.
		if (evt.getClickCount() == 1) {
			JLabel jl = (JLabel) evt.getSource();
			String tmpName = jl.getName();

			if (tmpName.indexOf(ACTION_ADD_LOCATION_TOKEN) != -1) {
				 tmpName = tmpName.substring(0, tmpName.indexOf(ACTION_ADD_LOCATION_TOKEN));
			}
	
			toggleSectionVisible(tmpName);
			jl.requestFocusInWindow();
		}
	}
	
	public JPanel createSection(String name, String text, String tooltiptext) {
		return createSection(name, text, tooltiptext, this.getBackground());
	}
	
	public JPanel createSection(String name, String text, String tooltiptext, Color background) {
		return createSection(name, text, tooltiptext, background, null);
	}
	
	public JPanel createSection(String name, String text, String tooltiptext, JPanel contentPanel) {
		return createSection(name, text, tooltiptext, this.getBackground(), contentPanel);
	}
	
	public JPanel createSection(String name, String text, String tooltiptext, Color background, JPanel contentPanel) {
		return insertSection(name, text, tooltiptext, background, contentPanel, APPEND_ROW);
	}
	
	/**
	 * Inserts a new section next to the section named rowName in the current position
	 * 
	 * @param	name		name of the added section
	 * @param	text		text to display for the label associated with this section
	 * @param	tooltiptext	text that will appear when a mouse hovers over the section label
	 * @param	rowName		name of the section that the current section will be added before
	 * 
	 * @return	contents of this new section
	 */
	public JPanel insertSection(String name, String text, String tooltiptext, String rowName) {
		return insertSection(name,text,tooltiptext,this.getBackground(),rowName);
	}
	
	public JPanel insertSection(String name, String text, String tooltiptext, Color background, String rowName) {
		return insertSection(name,text,tooltiptext,background, null, rowName);
	}
	
	public JPanel insertSection(String name, String text, String tooltiptext, JPanel contentPanel, String rowName) {
		return insertSection(name,text,tooltiptext, this.getBackground(), contentPanel, rowName);
	}
	
	public JPanel insertSection(String name, String text, String tooltiptext, Color background, JPanel contentPanel, String rowName) {
		GridBagConstraints tmpGBCs = null;

		// if JSectionPanels are nested, then listen to them so that we can move
		// this section's seperator line
		if (contentPanel instanceof JSectionPanel) contentPanel.addPropertyChangeListener("show/hide", this);
		
		GridBagLayout gbl = (GridBagLayout) getLayout();

		int row = rows;
		// The buffer's row is read before it is removed, because removal discards its constraints.
		int jpBufferRow = gbl.getConstraints(jpBuffer).gridy;

		// remove the bottom buffer seperator and panel so that they can be added back after we do our thing
		try {
			jspParent = (this.getParent() instanceof JSectionPanel);
			if (jspParent) bUseSectionPadding = false;

			this.remove(jpBuffer);
			this.remove(jSepBottom);

		} catch (Exception e) {
			System.out.println("Error removing buffer");
			e.printStackTrace();
		}

		// consider a nested JSectionPanel, and register for changes so we can
		// add our buffer back appropriately
		if (contentPanel instanceof JSectionPanel)
			contentPanel.addPropertyChangeListener("show/hide", this);

		
		//create room for our new section before this section but after the below section
		if (rowName.equals(PREPEND_ROW)) {
			row = 0;
			makeRoom(row, 3);
		} else if (rowName.equals(APPEND_ROW) || !htSections.containsKey(rowName)) {
			// row still holds the old row count, so the new section starts where the panel used to
			// end.
			rows += 3;
			
		} else {
			Object[] oa = (Object[]) htSections.get(rowName);
			JLabel tmpLbl = (JLabel) oa[JSectionPanel.LBL_IDX];
			JSeparator tmpSep = (JSeparator) oa[SPL_IDX];
			int sep = gbl.getConstraints(tmpSep).gridy;
			int lbl = gbl.getConstraints(tmpLbl).gridy;
			// The upper of the separator and the label is the section's first row. Without padding
			// the separator sits above the label; with padding it sits below the content.
			row = sep < lbl ? sep : lbl;
			
			// Example: a section whose first row is 6 and whose label is named "x<-REST->54321"
			// puts the new section at row 9, after its three rows. The test matches the digits
			// anywhere in the name.
			if (tmpLbl.getName().indexOf(Integer.toString(POSTINSERT_SECTION)) != -1) row += 3;
			
			makeRoom(row, 3);
		}
		
		// create our suffix contents of the new section
		JSeparator jSep = null;
		JPanel tmpPnl;

		if (contentPanel != null)
			tmpPnl = contentPanel;
		else
			tmpPnl = new JPanel(new GridBagLayout());

		// configure our content panel
		tmpPnl.setOpaque(this.isOpaque());
		tmpPnl.setBackground(background);
		tmpPnl.setName(name);
		// With FIRST_ROW_VISIBLE set, only a section placed at row 0 starts expanded and every
		// other one starts collapsed. With it cleared, all start collapsed.
		if (FIRST_ROW_VISIBLE)
			tmpPnl.setVisible(row <= 0);
		else
			tmpPnl.setVisible(false);

		// add seperator at the top of the section
		jSep = new JSeparator();
		jSep.setBackground(Color.GRAY);
		jSep.setMinimumSize(new Dimension(150, 1));
		jSep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
		jSep.setPreferredSize(new Dimension(150, 1));
		// Separator, label and panel all carry the section name; toggling and renaming look
		// sections up by the label's name.
		jSep.setName(name);

		// build our label at the top of the section so the user can show/hide
		// the section
		JLabel tmpLbl = new JLabel(text);

		// iCollapse marks a hidden section and iExpand a shown one.
		tmpLbl.setIcon(!tmpPnl.isVisible() ? iCollapse : iExpand);
		tmpLbl.setFocusable(true);
		// The focus box is drawn straight onto the label's graphics, outside paint, so the label's
		// next repaint erases it.
		tmpLbl.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent evt) {
				JLabel c = (JLabel) evt.getComponent();
				Component c2 = evt.getOppositeComponent();

				if (c.hasFocus()) {
					Graphics g = c.getGraphics();
					if (g != null) {
						g.setColor(UIManager.getDefaults().getColor("RadioButton.focus"));
						g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1, c.getInsets().top + 1,
									((c.getMinimumSize().width) - 4),
									c.getHeight() - ((c.getInsets().bottom + c.getInsets().top) + 2));
					}
				}
			}

			public void focusLost(FocusEvent evt) {
				JLabel c = (JLabel) evt.getComponent();
				Component c2 = evt.getOppositeComponent();

				// The box is erased with the background colour only when focus moves to a
				// different JLabel. Otherwise it is drawn again in the focus colour.
				if ((c2 instanceof JLabel) && (c2 != null) && (!c.equals(c2)) && (!c.hasFocus())) {
					Graphics g = c.getGraphics();
					if (g != null) {
						g.setColor(c.getBackground());
						g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1, c.getInsets().top + 1,
									((c.getMinimumSize().width) - 4),
									c.getHeight() - ((c.getInsets().bottom + c.getInsets().top) + 2));
					}
				} else {
					Graphics g = c.getGraphics();
					if (g != null) {
						g.setColor(UIManager.getDefaults().getColor("RadioButton.focus"));
						g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1, c.getInsets().top + 1,
									((c.getMinimumSize().width) - 4),
									c.getHeight() - ((c.getInsets().bottom + c.getInsets().top) + 2));
					}
				}
			}
		});
		tmpLbl.setLabelFor(tmpPnl);
		tmpLbl.setName(name);
		tmpLbl.setMaximumSize(tmpLbl.getPreferredSize());
		tmpLbl.setMinimumSize(tmpLbl.getPreferredSize());
		tmpLbl.setToolTipText(tooltiptext);
		tmpLbl.addKeyListener(new JSectionPanelClosure2(this));
		tmpLbl.addMouseListener(new JSectionPanelClosure3(this));

		// Add the seperator to this section
		if (!bUseSectionPadding) {
			jSep.setVisible(true);
			tmpGBCs = new GridBagConstraints();
			tmpGBCs.gridx = 0;
			tmpGBCs.gridy = row++;
			tmpGBCs.weightx = .5;
			tmpGBCs.insets = new Insets(1, 0, 1, 0);
			tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
			tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
			tmpGBCs.anchor = GridBagConstraints.NORTHWEST;

			this.add(jSep, tmpGBCs);
		}

		// add the new section's label to the panel
		tmpGBCs = new GridBagConstraints();
		tmpGBCs.gridx = 0;
		tmpGBCs.gridy = row++;
		tmpGBCs.weightx = .5;
		// The label spans two columns; the add and remove buttons are placed after it in the same
		// row.
		tmpGBCs.gridwidth = 2;
		tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
		tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
		
		this.add(tmpLbl, tmpGBCs);

		// add the content panel below the label on the same
		// column as the button
		tmpGBCs = new GridBagConstraints();
		tmpGBCs.gridx = 0;
		int i = row;
		row++;
		tmpGBCs.gridy = i;
		jpSectionPnlIdx = i;
		tmpGBCs.weightx = .5;
		tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
		// Nested section panels are indented 12 pixels, and plain content 9 pixels left and 2
		// right.
		if (tmpPnl instanceof JSectionPanel) {// this isn't elegant, but the
			// nested shouldn't be deeply nested
			tmpGBCs.insets = new Insets(0, 12, 0, 0);
		} else {// this isn't elegant, but the nested shouldn't be deeply
			// nested
			tmpGBCs.insets = new Insets(0, 9, 0, 2);
		}
		tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
		tmpGBCs.fill = GridBagConstraints.HORIZONTAL;

		this.add(tmpPnl, tmpGBCs);

		// Add and remove button slots stay null until setSectionEditable fills them. Reusing a
		// name replaces the table entry, but the earlier section's components stay on the panel.
		htSections.put(name, new Object[]{
				tmpLbl, tmpPnl, null, null, jSep
		});
		
		// add the separator at the bottom of the section so that it separates
		// from the section below
		if (bUseSectionPadding) {
			tmpGBCs = new GridBagConstraints();
			tmpGBCs.gridx = 0;
			tmpGBCs.gridy = row++;
			tmpGBCs.weightx = .5;
			tmpGBCs.insets = new Insets(1, 4, 1, 0);
			tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
			tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
			tmpGBCs.anchor = GridBagConstraints.NORTHWEST;

			this.add(jSep, tmpGBCs);
		}

		// move the bottom buffer on the panel down 6 to
		// make room for this new section
		if (bUseSectionPadding) {
			tmpGBCs = new GridBagConstraints();
			tmpGBCs.gridx = 0;
			// The buffer returns 6 rows below where it was read. Example: a buffer at row 4 goes
			// back at row 10.
			tmpGBCs.gridy = jpBufferRow + 6;
			tmpGBCs.weightx = .5;
			tmpGBCs.weighty = 1;
			tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
			tmpGBCs.fill = GridBagConstraints.BOTH;

			this.add(jpBuffer, tmpGBCs);
		}
		if (parentFrame != null) {
			this.parentFrame.pack();
		}
		
		// Later add calls that name no section go into this panel.
		this.jpPrevSection = tmpPnl;
		// this section is now added, so let user see this, so revalidate
		revalidate();
		repaint();
		return tmpPnl;
	}
	
	/**
	 * Shifts every direct child at or below row by increment, and the row count with it; a
	 * negative increment closes a gap. Example: makeRoom(3, 3) moves rows 3, 4, 5 to 6, 7, 8 and
	 * leaves row 2 alone. Components inside content panels keep their own rows.
	 */
	private void makeRoom(int row, int increment) {
		Component[] cs = this.getComponents();

		//increase our total row count
		rows += increment;
		
		//create room for our new section
		GridBagLayout gbl = (GridBagLayout) getLayout();
		for (int i = 0; i < cs.length; i++) {
			GridBagConstraints tmpGBCs = gbl.getConstraints(cs[i]);

			// Children with a RELATIVE gridy (-1) are never shifted.
			if (tmpGBCs.gridy >= row) {
				tmpGBCs.gridy += increment;
				// getConstraints hands back a copy, so the change only takes effect once it is
				// written back.
				gbl.setConstraints(cs[i], tmpGBCs);
				
				//make sure we don't lose any section seperators
				if(cs[i] instanceof JSeparator)cs[i].setVisible(true);
			}
		}
	}
	
	/**
	 * This adds the component to the current section, each component on its own row
	 * 
	 * @param	value	component to add
	 */
	public JComponent addComponent(JComponent value) {
		// The target must not be null here; unlike the text field, check box and combo box
		// helpers, there is no fallback to this panel.
		return this.addComponent(this.jpPrevSection, value);
	}
	
	/**
	 * This adds the component to the named section
	 * 
	 * @param	sectionName	name of the section to add component to
	 * @param	value		component to add
	 */
	public JComponent addComponent(String sectionName, JComponent value) {
		// An unknown section name gives a null panel.
		return this.addComponent(this.getSectionPnl(sectionName),value);
	}

	/**
	 * This adds the component to the sectionToAddTo section
	 * 
	 * @param	sectionToAddTo	section to add component to
	 * @param	value			component to add
	 */
	public JComponent addComponent(JPanel sectionToAddTo, JComponent value) {
		JPanel tmpPnl = sectionToAddTo;
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridy = rows++;
		constraints.gridx = 0;
		constraints.ipadx = 2;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		// fill BOTH with weighty 1 lets the component take extra vertical space.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;

		tmpPnl.add(value, constraints);
		cPrev = value;
		return value;
	}
	
	public JLabel addTextLbl(String value) {
		return this.addTextLbl(jpPrevSection, null, value);
	}

	public JLabel addTextLbl(String label, String value) {
		return this.addTextLbl(jpPrevSection, label, value);
	}

	public JLabel addTextLbl(String sectionName, String label, String value) {
		return this.addTextLbl(this.getSectionPnl(sectionName),label,value);
	}
	
	public JLabel addTextLbl(JPanel sectionToAddTo, String label, String value) {

		JPanel tmpPnl = sectionToAddTo;
		
		if (null != label) {
			GridBagConstraints constraints = new GridBagConstraints();

			// The label and value share one row, label right-aligned in column 0 and value in
			// column 1; rows advances only once.
			constraints.gridy = rows;
			constraints.gridx = 0;
			constraints.anchor = GridBagConstraints.NORTHEAST;

			tmpPnl.add(new JLabel(label), constraints);
		}

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridy = rows++;
		constraints.gridx = 1;
		constraints.ipadx = 2;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;

		JLabel tmpJLBL = new JLabel(value);
		tmpPnl.add(tmpJLBL, constraints);
		cPrev = tmpJLBL;
		return tmpJLBL;
	}
	
	public JTextField addTextField(String label, String tooltip) {
		return this.addTextField(jpPrevSection, null, label, null, tooltip);
	}
	
	public JTextField addTextField(String label, String value, String tooltip) {
		return this.addTextField(jpPrevSection, null, label, value, tooltip);
	}
	
	public JTextField addTextField(String id, String label, String value, String tooltip) {
		return this.addTextField(jpPrevSection, id, label, value, tooltip);
	}

	public JTextField addTextField(String sectionName, String id, String label, String value, String tooltip) {
		return this.addTextField(this.getSectionPnl(sectionName),id,label,value,tooltip);
	}

	public JTextField addTextField(JPanel sectionToAddTo, String id, String label, String value, String tooltip) {
		// A null section falls back to this panel.
		JPanel tmpPnl = (sectionToAddTo != null ? sectionToAddTo : this);

		if (null != label) {
			GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridy = rows;
			constraints.gridx = 0;
			constraints.anchor = GridBagConstraints.NORTHEAST;

			JLabel tmpLbl = new JLabel(label);
			tmpLbl.setName(id);
			tmpPnl.add(tmpLbl, constraints);
			if (tooltip != null)
				tmpLbl.setToolTipText(tooltip);
		}

		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridy = rows++;
		constraints.gridx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.ipadx = 2;

		JTextField tmpJTxtFld = new JTextField();
		tmpJTxtFld.setName(id);

		if (null != value) {
			tmpJTxtFld.setText(value);
		}

		tmpPnl.add(tmpJTxtFld, constraints);

		cPrev = tmpJTxtFld;
		return tmpJTxtFld;
	}
	
	public JCheckBox addCheckBox(String label, boolean value, boolean ckbCenter) {
		return this.addCheckBox(jpPrevSection, null, label, value, null, ckbCenter);
	}
	
	public JCheckBox addCheckBox(String label, boolean value, String tooltip, boolean ckbCenter) {
		return this.addCheckBox(jpPrevSection, null, label, value, tooltip, ckbCenter);
	}
	
	public JCheckBox addCheckBox(String id, String label, boolean value, String tooltip, boolean ckbCenter) {
		return this.addCheckBox(jpPrevSection, id, label, value, tooltip, ckbCenter);
	}
	
	public JCheckBox addCheckBox(String sectionName, String id, String label, boolean value, String tooltip, boolean ckbCenter) {
		return this.addCheckBox(this.getSectionPnl(sectionName),id,label,value,tooltip,ckbCenter);
	}
	
	public JCheckBox addCheckBox(String label) {
		return this.addCheckBox(jpPrevSection, null, label, false, null, false);
	}

	public JCheckBox addCheckBox(String label, boolean value) {
		return this.addCheckBox(jpPrevSection, null, label, value, null, false);
	}

	public JCheckBox addCheckBox(String label, boolean value, String tooltip) {
		return this.addCheckBox(jpPrevSection, null, label, value, tooltip, false);
	}
	
	public JCheckBox addCheckBox(String id, String label, boolean value, String tooltip) {
		return this.addCheckBox(jpPrevSection, id, label, value, tooltip, false);
	}
	
	public JCheckBox addCheckBox(String sectionName, String id, String label, boolean value, String tooltip) {
		return this.addCheckBox(this.getSectionPnl(sectionName), id, label, value, tooltip, false);
	}
	
	public JCheckBox addCheckBox(JPanel sectionToAddTo, String id, String label, boolean value, String tooltip, boolean ckbCenter) {
		if(sectionToAddTo == null)sectionToAddTo = this;
		
		JPanel tmpPnl = sectionToAddTo;
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.gridy = rows++;
		constraints.gridx = 0;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		if (!ckbCenter) {
			constraints.anchor = GridBagConstraints.NORTHWEST;
		} else {
			constraints.anchor = GridBagConstraints.CENTER;
		}
		constraints.weightx = 1;
		constraints.ipadx = 2;

		JCheckBox tmpJChkBox = new JCheckBox();
		// The check box takes this panel's background, not the section's.
		tmpJChkBox.setBackground(getBackground());
		tmpJChkBox.setOpaque(this.isOpaque());
		tmpJChkBox.setName(id);

		if (null != label) {
			tmpJChkBox.setText(label);
		}
		tmpJChkBox.setSelected(value);

		if (null != tooltip) {
			tmpJChkBox.setToolTipText(tooltip);
		}

		tmpPnl.add(tmpJChkBox, constraints);

		cPrev = tmpJChkBox;
		return tmpJChkBox;
	}
	
	/** Adds a JComboBox to the current panel
	 * 
	 * @param	label			input label to use on the panel
	 * @param	values			new value list for the combo box
	 * @param	editable		whether the values in the combo box are editable
	 */
	public JComboBox addComboBox(String label, Object[] values, boolean editable) {
		return this.addComboBox(this.jpPrevSection, null, label, values, null, editable);
	}
	
	/** Adds a JComboBox to the current panel
	 * 
	 * @param	label			input label to use on the panel
	 * @param	values			new value list for the combo box
	 * @param	editable		whether the values in the combo box are editable
	 */
	public JComboBox addComboBox(String label, Object[] values, String tooltip, boolean editable) {
		return this.addComboBox(this.jpPrevSection, null, label, values, tooltip, editable);
	}

	/** Adds a JComboBox to the current panel
	 * 
	 * @param	id				hash index for this field
	 * @param	label			input label to use on the panel
	 * @param	values			new value list for the combo box
	 * @param	editable		whether the values in the combo box are editable
	 */
	public JComboBox addComboBox(String id, String label, Object[] values, String tooltip, boolean editable) {
		return this.addComboBox(this.jpPrevSection, id, label, values, tooltip, editable);
	}
	
	public JComboBox addComboBox(String sectionName, String id, String label, Object[] values, String tooltip, boolean editable) {
		return this.addComboBox(this.getSectionPnl(sectionName), id, label, values, tooltip, editable);
	}
	
	/** Adds a JComboBox to the current panel
	 * 
	 * @param	sectionToAddTo	this section to add combobox
	 * @param	id				hash index for this field
	 * @param	label			input label to use on the panel
	 * @param	values			new value list for the combo box
	 * @param	editable		whether the values in the combo box are editable
	 */
	public JComboBox addComboBox(JPanel sectionToAddTo, String id, String label, Object[] values, String tooltip, boolean editable) {
		JPanel tmpPnl = (sectionToAddTo != null ? sectionToAddTo : this);

		// Create and put everything in the panel

		JComboBox tmpJCmbBox = new JComboBox(values);
		tmpJCmbBox.setName(id);
		tmpJCmbBox.setOpaque(this.isOpaque());
		tmpJCmbBox.setEditable(editable);
		// At most 8 rows show: 5 values show 5, 12 show 8. values must not be null.
		tmpJCmbBox.setMaximumRowCount(values.length < 9 ? values.length : 8);

		if (values.length > 0)
			tmpJCmbBox.setSelectedIndex(0);

		if (tooltip != null)
			tmpJCmbBox.setToolTipText(tooltip);

		// The target panel must use GridBagLayout.
		GridBagLayout gbl = (GridBagLayout) tmpPnl.getLayout();
		gbl.layoutContainer(tmpPnl);

		gbl.getLayoutDimensions();

		if (null != label) {
			GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridy = rows;
			constraints.gridx = 0;
			constraints.anchor = GridBagConstraints.NORTHEAST;

			JLabel tmpLbl = new JLabel(label);
			tmpLbl.setName(id);
			tmpLbl.setLabelFor(tmpJCmbBox);
			tmpPnl.add(tmpLbl, constraints);
			if (tooltip != null)
				tmpLbl.setToolTipText(tooltip);
		}

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = rows++;
		constraints.gridx = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.ipadx = 2;

		tmpPnl.add(tmpJCmbBox, constraints);

		cPrev = tmpJCmbBox;
		return tmpJCmbBox;
	}
	
	public JTextArea addTextArea(String value, boolean isDescription) {
		return this.addTextArea(jpPrevSection, null, null, value, isDescription);
	}

	public JTextArea addTextArea(String value) {
		return this.addTextArea(jpPrevSection, null, null, value, false);
	}

	public JTextArea addTextArea(String label, String value, String tooltip) {
		return this.addTextArea(jpPrevSection, null, label, value, tooltip, false);
	}
	
	public JTextArea addTextArea(String label, String value, boolean isDescription) {
		return this.addTextArea(jpPrevSection, null, label, value, null, isDescription);
	}

	public JTextArea addTextArea(String id, String label, String value, String tooltip) {
		return this.addTextArea(jpPrevSection, id, label, value, tooltip, false);
	}
	
	public JTextArea addTextArea(String id, String label, String value, boolean isDescription) {
		return this.addTextArea(jpPrevSection, id, label, value, null, isDescription);
	}

	public JTextArea addTextArea(String sectionName, String id, String label, String value, boolean isDescription) {
		return this.addTextArea(this.getSectionPnl(sectionName), id, label, value, null, isDescription);
	}
	
	public JTextArea addTextArea(String sectionName, String id, String label, String value, String tooltip) {
		return this.addTextArea(this.getSectionPnl(sectionName), id, label, value, tooltip, false);
	}
	
	public JTextArea addTextArea(JPanel sectionToAddTo, String id, String label, String value, boolean isDescription) {
		return this.addTextArea(sectionToAddTo, id, label, value, null, isDescription);
	}
	
	public JTextArea addTextArea(JPanel sectionToAddTo, String id, String label, String value, String tooltip,
			boolean isDescription) {
		JPanel tmpPnl = sectionToAddTo;
		JTextArea tmpJTA = new JTextArea(value);
		tmpJTA.setRows(4);
		tmpJTA.setName(id);
		if (tooltip != null)
			tmpJTA.setToolTipText(tooltip);
		tmpJTA.setOpaque(this.isOpaque());
		JScrollPane tmpSP = new JScrollPane(tmpJTA);
		tmpSP.setOpaque(this.isOpaque());
		tmpSP.setName(id);
		// The last text area added with isDescription set becomes the description.
		if (isDescription)
			jtaDescription = tmpJTA;

		int x = 0;
		if (null != label) {
			GridBagConstraints constraints = new GridBagConstraints();

			// The label gets its own row above the text area, so rows advances twice.
			constraints.gridy = rows++;
			constraints.gridx = x;
			constraints.anchor = GridBagConstraints.NORTHEAST;

			JLabel tmpLbl = new JLabel(label);
			tmpLbl.setLabelFor(tmpJTA);
			tmpLbl.setName(id);
			if (tooltip != null)
				tmpLbl.setToolTipText(tooltip);

			tmpPnl.add(tmpLbl, constraints);
		}

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = rows++;
		constraints.gridx = x;
		constraints.gridwidth = 2 - x;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = .9;
		constraints.ipadx = 2;
		constraints.insets = new Insets(1, 1, 1, 1);

		tmpPnl.add(tmpSP, constraints);

		cPrev = tmpJTA;
		return tmpJTA;
	}
	
	public JList addList(Object[] value, ListSelectionListener lsl) {
		return this.addList(jpPrevSection, null, value, true, lsl, null);
	}

	public JList addList(Object[] value, int visibleRows, ListSelectionListener lsl) {
		return this.addList(jpPrevSection, null, value, visibleRows, true, lsl, null);
	}

	public JList addList(String label, Object[] value) {
		return this.addList(this.jpPrevSection, label, value, true, null, null);
	}
	
	public JList addList(String label, Object[] value, boolean differentRows) {
		return this.addList(this.jpPrevSection, label, value, differentRows, null, null);
	}

	public JList addList(String label, Object[] value, int visibleRows) {
		return this.addList(this.jpPrevSection, label, value, visibleRows, true, null, null);
	}
	
	public JList addList(String label, Object[] value, int visibleRows, boolean differentRows) {
		return this.addList(this.jpPrevSection, label, value, visibleRows, differentRows, null, null);
	}

	public JList addList(String label, Object[] value, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.jpPrevSection, label, value, true, lsl, lcr);
	}
	
	public JList addList(String label, Object[] value, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.jpPrevSection, label, value, differentRows, lsl, lcr);
	}

	public JList addList(String label, Object[] value, int visibleRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.jpPrevSection, label, value, visibleRows, true, lsl, lcr);
	}

	public JList addList(String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.jpPrevSection, label, value, visibleRows, differentRows, lsl, lcr);
	}
	
	public JList addList(JPanel jpSection, String label, Object[] value, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		// Lists show 3 rows unless told otherwise.
		return this.addList(jpSection, label, value, 3, differentRows, lsl, lcr);
	}
	
	public JList addList(String sectionName, String label, Object[] value, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.getSectionPnl(sectionName), label, value, 3, differentRows, lsl, lcr);
	}

	public JList addList(String sectionName, String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		return this.addList(this.getSectionPnl(sectionName), label, value, visibleRows, differentRows, lsl, lcr);
	}
	
	public JList addList(JPanel sectionToAddTo, String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl, ListCellRenderer lcr) {
		JPanel tmpPnl = sectionToAddTo;

		JList jlst = new JList();

		int x = 0;
		if (null != label) {
			GridBagConstraints constraints = new GridBagConstraints();

			constraints.gridy = rows;
			constraints.gridx = x;
			// differentRows puts the label on its own row above the list. Otherwise the label sits
			// in column 0 and the list starts at column 1.
			if (differentRows)
				rows++;
			else
				x++;
			constraints.anchor = differentRows ? GridBagConstraints.NORTHWEST : GridBagConstraints.NORTHEAST;

			JLabel tmpLbl = new JLabel(label);
			tmpLbl.setLabelFor(jlst);

			tmpPnl.add(tmpLbl, constraints);
		}

		// An empty or null list shows a single "none" entry; the caller's array is not changed.
		if (null == value || value.length == 0) {
			value = new String[1];
			value[0] = "none";
		}
		jlst.setListData(value);

		jlst.setVisibleRowCount(visibleRows);
		jlst.setOpaque(this.isOpaque());

		if (null != lcr) {
			jlst.setCellRenderer(lcr);
		}

		if (null != lsl) {
			jlst.addListSelectionListener(lsl);
		}

		JScrollPane jsp = new JScrollPane(jlst);
		jsp.setOpaque(this.isOpaque());
		jsp.getViewport().setOpaque(this.isOpaque());

		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = rows++;
		constraints.gridx = x;
		constraints.gridwidth = 2 - x;
		constraints.fill = GridBagConstraints.BOTH;

		constraints.insets = new Insets(1, 1, 1, 1);
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		constraints.weightx = .9;
		constraints.weighty = .9;
		constraints.ipadx = 2;

		cPrev = jlst;
		tmpPnl.add(jsp, constraints);
		
		return jlst;
	}

	/**
	 * Sets the visibility of this panel and packs the parent frame when it becomes visible
	 */
	public void setVisible(boolean visibility) {
		super.setVisible(visibility);
		if (visibility && this.parentFrame != null)
		this.parentFrame.pack();
	}

	/**
	 * @param name name of the section
	 * @return the content panel of the section, or null if there is no such section
	 */
	public JPanel getSectionPnl(String name) {
		if(htSections.containsKey(name)){
			Object[] oa = (Object[]) htSections.get(name);
			return (JPanel) oa[PNL_IDX];
		}
		return null;
	}
	
	/**
	 * This returns the Hashtable containing all of the sections for this JSectionPanel.
	 * @return Hashtable containing all sections for this JSectionPanel
	 */
	public Hashtable getSections(){
		return this.htSections;
	}
	
	public void removeSection(String name){
		Component[] cs = this.getComponents();

		GridBagLayout gbl = (GridBagLayout) getLayout();
		// The name must exist; for an unknown name obs is null and the lookups below fail.
		Object[] obs = (Object[]) htSections.remove(name);
		
		//get where the section starts
		int lblIDX=gbl.getConstraints((Component) obs[LBL_IDX]).gridy;
		int sepIDX=gbl.getConstraints((Component) obs[SPL_IDX]).gridy;
		
		// Close the section's 3-row gap from its first row. The positions are read before the
		// components are removed, because removal discards them. Example: a section at rows 3 to 5
		// moves rows 6 and up to 3 and up.
		makeRoom(sepIDX < lblIDX ? sepIDX : lblIDX,-3);
		   
		//remove the section by length of the thing
		for (int i=0;i<obs.length;i++) {
			// Button slots can be null; any failure removing one is ignored so the remaining parts
			// are still removed.
			try{
				remove((Component) obs[i]);
			}catch(Exception e){}
		}

		// Removing the last section also takes away the bottom buffer and separator.
		if(htSections.size()==0){
			//remove the bottom buffer seperator and panel
			try{
				jspParent=(this.getParent() instanceof JSectionPanel);
				if(jspParent)bUseSectionPadding = false;
				
				this.remove(jpBuffer);
				this.remove(jSepBottom);
				
			}catch(Exception e){
			}
		}
		revalidate();
		repaint();
		
	}
	
	public void changeSectionPanel(String name, JPanel newPanel){
		if(htSections.containsKey(name))setSectionPnl(name,newPanel);
	}
	
	public boolean changeSectionLabel(String name, String label){
		boolean b=false;
		if(htSections.containsKey(name)){
			Object[] oa = (Object[]) htSections.get(name);
			JLabel tmpLbl=(JLabel) oa[LBL_IDX];
			tmpLbl.setText(label);
			b=true;
		}
		return b;		
	}
	
	public boolean changeSectionName(String currentName, String newName){
		boolean b=false;
		// A rename happens only when the old name exists and the new one is free; otherwise false
		// is returned and nothing changes.
		if(htSections.containsKey(currentName) && !htSections.containsKey(newName)){
			Object[] oa = (Object[]) htSections.remove(currentName);
			
			for (int i=0;i<oa.length;i++) {
				if(oa[i]!= null){
					switch(i){
						case LBL_IDX:
							String tmp=newName;
							// The location suffix survives a rename. Example: "a<-REST->54321"
							// renamed to "b" becomes "b<-REST->54321".
							if (((JComponent) oa[i]).getName().indexOf(ACTION_ADD_LOCATION_TOKEN) != -1) {
								tmp = newName
								+ ACTION_ADD_LOCATION_TOKEN
								+ ((JComponent) oa[i]).getName().split(
										ACTION_ADD_LOCATION_TOKEN)[1];
						
							}
							((JComponent) oa[i]).setName(tmp);
						break;
						
						// Action commands take the form name<-RAT->add or name<-RAT->remove, so a
						// listener can split out the section.
						case ADD_IDX:
							((JButton) oa[i]).setActionCommand(newName + ACTION_NAME_TOKEN + "add");
							((JButton) oa[i]).setName(newName + ACTION_NAME_TOKEN + "add");	
						break;
						
						case RMB_IDX:
							((JButton) oa[i]).setActionCommand(newName + ACTION_NAME_TOKEN + "remove");
							((JButton) oa[i]).setName(newName + ACTION_NAME_TOKEN + "remove");	
						break;
							
						default:	
							((JComponent) oa[i]).setName(newName);
						break;
					}
				}
			}
			
			htSections.put(newName,oa);
			b=true;
		}
		return b;		
	}
	
	/**
	 * This method adds add/remove buttons to a specific section
	 * @param name title of section to be modified
	 * @param al ActionListener that will process the action from the button
	 */
	public void setSectionEditable(String name, ActionListener al, boolean editable) {
		this.setSectionEditable(name, "a subsection in this section.", al, editable);
	}
	public void setSectionEditable(String name, String tooltip, ActionListener al, boolean editable) {
		// -1 has every bit set, so both the add and the remove button are requested.
		this.setSectionEditable(name, tooltip, -1, al, editable);
	}
	
	public void setSectionEditable(String name, String tooltip, int whichButtons, ActionListener al, boolean editable) {
		this.setSectionEditable(name, tooltip, whichButtons, POSTINSERT_SECTION, al, editable);
	}
	
	private void setSectionEditable(String name, String tooltip, int whichButtons, int where, ActionListener al, boolean editable) {
		this.setSectionEditable(name, tooltip, whichButtons, where, 4, al, editable);
	}
	
	/**Use to allow the user to add and remove sections
	 * @param name title of section to be modified
	 * @param tooltip text to use when displaying tooltips about this section
	 * @param whichButtons indicate which buttons to display as editable or not
	 * @param where location value appended to the label name when the section is editable
	 * @param al ActionListener that will process the action from the button
	 * @param editable indicates whether this section is editable, that is whether the buttons and label are active
	 */
	private void setSectionEditable(String name, String tooltip, int whichButtons, int where, int leftmargin, ActionListener al, boolean editable) {
		
		int col = 1;
		if (htSections.containsKey(name)) {
			Object[] oa = (Object[]) htSections.get(name);

			// get the section to work with
			JLabel tmpLbl = (JLabel) oa[JSectionPanel.LBL_IDX];
			tmpLbl.setVisible(true);
			String lblName=tmpLbl.getName();
			
			if(editable){
				// While editable the label name gains the location suffix. When not editable,
				// everything from the first token onward is dropped.
				tmpLbl.setName(lblName + ACTION_ADD_LOCATION_TOKEN + where);
			}else{
				tmpLbl.setName((tmpLbl.getName().split(ACTION_ADD_LOCATION_TOKEN))[0]);
			}

			GridBagLayout gbl = (GridBagLayout) getLayout();
			GridBagConstraints tmpGBCs = null;
			
			
			tmpGBCs=gbl.getConstraints((Component) oa[JSectionPanel.LBL_IDX]);
			
			col=tmpGBCs.gridx + 1;
			int row=tmpGBCs.gridy;

			
			// configure the add and remove buttons appropriately
			JButton jbtnAdd = (JButton) oa[JSectionPanel.ADD_IDX];
			JButton jbtnRemove = (JButton) oa[JSectionPanel.RMB_IDX];

			// Each button is created once, only when requested and editable; later calls reuse the
			// stored one.
			if (jbtnAdd == null && ((whichButtons & EDIT_BUTTON_ADD) != 0) && editable) {
				oa[JSectionPanel.ADD_IDX] = jbtnAdd = new JButton();
				jbtnAdd.setFont(new java.awt.Font("Tahoma", 0, 10));
				jbtnAdd.setText("+");
				jbtnAdd.setActionCommand(name + ACTION_NAME_TOKEN + "add");
				jbtnAdd.setName(name + ACTION_NAME_TOKEN + "add");
				jbtnAdd.setToolTipText("Add " + tooltip);
				

				jbtnAdd.addActionListener(al);
				jbtnAdd.setIconTextGap(1);
				jbtnAdd.setMargin(new Insets(0, 0, 0, 0));
				jbtnAdd.setMaximumSize(new Dimension(14, 14));
				jbtnAdd.setMinimumSize(new Dimension(14, 14));
				jbtnAdd.setPreferredSize(new Dimension(14, 14));

				tmpGBCs = new GridBagConstraints();
				// RELATIVE places the button in the next free column of the label's row.
				tmpGBCs.gridx = GridBagConstraints.RELATIVE;
				tmpGBCs.gridy = row;
				// Only the last button gets the 4-pixel right margin. With both buttons, add gets
				// insets (0,2,0,0) and remove (0,0,0,4); remove alone gets (0,2,0,4).
				int rightMargin=(whichButtons & EDIT_BUTTON_REMOVE) != 0 ? 0 : 4;
				tmpGBCs.insets=new Insets(0, 2, 0, rightMargin);
			}

			// add the button to the section if they want it
			if (((whichButtons & EDIT_BUTTON_ADD) != 0) && editable && jbtnAdd.getParent() != this) {
				this.add(jbtnAdd, tmpGBCs);
			} else if(jbtnAdd!=null) {
				tmpGBCs = gbl.getConstraints(jbtnAdd);
				int rightMargin=(whichButtons & EDIT_BUTTON_REMOVE) != 0 ? 0 : 4;
				tmpGBCs.insets=new Insets(0, 2, 0, rightMargin);
				
				((GridBagLayout) getLayout()).setConstraints(jbtnAdd, tmpGBCs);
				// The button is hidden rather than removed, so it can be shown again later.
				jbtnAdd.setVisible(editable);
			}

			
			if (jbtnRemove == null && ((whichButtons & EDIT_BUTTON_REMOVE) != 0) && editable) {
				oa[JSectionPanel.RMB_IDX] = jbtnRemove = new JButton();

				jbtnRemove.setFont(new java.awt.Font("Tahoma", 0, 11));
				jbtnRemove.setText("-");
				jbtnRemove.setActionCommand(name + ACTION_NAME_TOKEN + "remove");
				jbtnRemove.setName(name + ACTION_NAME_TOKEN + "remove");
				jbtnRemove.setToolTipText("Delete " + tooltip);

				jbtnRemove.addActionListener(al);
				jbtnRemove.setMargin(new Insets(0, 0, 0, 0));
				jbtnRemove.setMaximumSize(new Dimension(14, 14));
				jbtnRemove.setMinimumSize(new Dimension(14, 14));
				jbtnRemove.setPreferredSize(new Dimension(14, 14));
				tmpGBCs = new GridBagConstraints();
				tmpGBCs.gridx = GridBagConstraints.RELATIVE;
				tmpGBCs.gridy = row;
				int leftMargin=(whichButtons & EDIT_BUTTON_ADD) != 0 ? 0 : 2;
				tmpGBCs.insets=new Insets(0, leftMargin, 0, 4);
			}
			// add the button to the section if they want it
			if (((whichButtons & EDIT_BUTTON_REMOVE) != 0) && editable && jbtnRemove.getParent() != this) {
				this.add(jbtnRemove, tmpGBCs);
			} else if(jbtnRemove!=null) {
				tmpGBCs = gbl.getConstraints(jbtnRemove);
				int leftMargin=(whichButtons & EDIT_BUTTON_ADD) != 0 ? 0 : 2;
				tmpGBCs.insets=new Insets(0, leftMargin, 0, 4);
				
				((GridBagLayout) getLayout()).setConstraints(jbtnRemove, tmpGBCs);
				jbtnRemove.setVisible(editable);
			}
			
		}
	}
	
	
	/**
	 * The table already holds the new panel when the two toggles run, so both act on it. Its
	 * visibility ends where it started, the label icon is reset to match it, and two show/hide
	 * events are fired.
	 */
	public void setSectionPnl(String name, JPanel panel) {
		if (htSections.containsKey(name)) {
			//get the current information
			Object[] oa = (Object[]) htSections.get(name);
			
			//get the current panel
			JPanel tmpPnl = (JPanel) oa[JSectionPanel.PNL_IDX];
			
			//if they are not equal, then proceed
			if (!tmpPnl.equals(panel)) {
				
				//put the new pane in the object array
				oa[JSectionPanel.PNL_IDX] = panel;
				
				//lay out the container before reading the old panel's constraints
				GridBagLayout gbl=(GridBagLayout)getLayout();
				gbl.layoutContainer(this);
				
				// Read the old panel's constraints before removing it, because GridBagLayout drops
				// a component's constraints when it is removed.
				GridBagConstraints tmpGBCs = gbl.getConstraints(tmpPnl);
				
				//remember visibility
				boolean b=tmpPnl.isVisible();

				//toggle the section before swapping the panels
				this.toggleSectionVisible(name);
				
				//remove the old panel
				remove(tmpPnl);
				
				//add the new panel with the correct constraints
				this.add(panel, tmpGBCs);	
				
				//toggle the section back
				this.toggleSectionVisible(name);
			}
		}
	}
	
	/**
	 * toggles whether this section should show or hide this section panel
	 */
	public void toggleSectionVisible() {
		// Toggles the most recently created section, so at least one must exist.
		toggleSectionVisible(jpPrevSection.getName());

	}
	
	/**
	 * toggles whether this section should show or hide this section
	 */
	private void toggleSectionVisible(String name) {
		if (htSections.containsKey(name)) {
			Object[] objs = (Object[]) htSections.get(name);

			JLabel tmpLbl = (JLabel) objs[LBL_IDX];
			JPanel tmpPnl = (JPanel) objs[PNL_IDX];

			// sets icon
			tmpLbl.setIcon((tmpPnl.isVisible()) ? JSectionPanel.iCollapse
					: JSectionPanel.iExpand);
			// toggle visibility of panel
			tmpPnl.setVisible(!tmpPnl.isVisible());
			
			// Computed once on the first toggle, skipping past nested section panels and
			// viewports, and never recomputed.
			if(outerContainer == null){
				outerContainer = this.getParent();
				while (outerContainer != null && (outerContainer instanceof JSectionPanel || outerContainer instanceof JViewport))
					outerContainer = outerContainer.getParent();
			}
			
			// The old and new values are always different objects, so the event always fires.
			firePropertyChange("show/hide", tmpPnl, this);
		}
	}

	/**
	 * @param elFrame The parentFrame to set.
	 */
	public void setParentFrame(JFrame elFrame) {
		this.parentFrame = elFrame;
	}
	
	/** Returns the JTextArea marked as the description
	 * @return	JTextArea that should contain a description of this form
	 */
	public JTextArea getJtaDescription() {
		return jtaDescription;
	}
	
	/** Sets the JTextArea used as the description
	 * @param	jtaDescription	JTextArea that should contain a description of this form
	 */
	public void setJtaDescription(JTextArea jtaDescription) {
		this.jtaDescription = jtaDescription;
	}
	
	
	/**
	 * Needs at least one component added first; cPrev is null until then.
	 */
	public void setPrevName(String name){
		this.cPrev.setName(name);
	}

	/**
	 * @param	color	color to set the background this section panel and the buffer if they are not null
	 */
	public void setBackground(Color color) {
		try{
			// JPanel's own constructor installs look-and-feel colours through this method before
			// this class's fields are initialised, so jpBuffer can still be null here.
			super.setBackground(color);
		}catch (Exception e) {}
		if(jpBuffer!=null)jpBuffer.setBackground(color);
	}
	
	
	/**
	 * Indicates whether this Panel is using intersection padding between the sections
	 * @return Returns the bUseSectionPadding.
	 */
	public boolean isSectionPaddingUsed() {
		return bUseSectionPadding;
	}

	/**
	 * Sets the opaque value of the sub sections
	 * @param	isOpaque	whether the panes making up this panel should be opaque (colored and not see through) or not
	 */
	public void setOpaque(boolean isOpaque) {
		// Like setBackground, this runs while the superclass installs its defaults, before
		// htSections and jpBuffer are assigned, hence the null checks.
		super.setOpaque(isOpaque);
		if (jpBuffer != null)
			jpBuffer.setOpaque(isOpaque);
		if (htSections != null) {
			Enumeration e = htSections.elements();
			while (e.hasMoreElements()) {
				JPanel jp = (JPanel) (((Object[]) e.nextElement())[PNL_IDX]);
				Component[] cs = jp.getComponents();

				// text fields keep their own opacity
				for (int i = 0; i < cs.length; i++) {
					// Only direct children of each content panel change.
					if (cs[i] != null && cs[i] instanceof JComponent && !(cs[i] instanceof JTextField))
						((JComponent) cs[i]).setOpaque(isOpaque);
				}
			}
		}
	}
	
	/**
	 * sets whether section padding is used
	 * @param	b	whether to use padding or not
	 */
	public void useSectionPadding(boolean b) {
		// Only affects sections inserted later, and insertSection turns padding off again inside a
		// nested panel.
		bUseSectionPadding = b;
	}

	/**
	 * sets whether the section is visible or not
	 * @param	visible ?show:hide
	 * @param	name		name of the section
	 */
	public void setSectionVisible(String name, boolean visible) {
		
		if (htSections.containsKey(name)) {
			Object[] oa = (Object[]) htSections.get(name);
			
			JPanel tmpPnl=((JPanel) oa[JSectionPanel.PNL_IDX]);
			JSeparator jSep = (JSeparator) oa[JSectionPanel.SPL_IDX];
			
			//	get the section to work with
			JLabel tmpLbl = (JLabel) oa[JSectionPanel.LBL_IDX];
			
			// check to determine if they need to be changed
			if (!visible && tmpPnl.isVisible() || visible && !tmpPnl.isVisible()) {
				tmpLbl.setIcon((!visible) ? JSectionPanel.iCollapse : JSectionPanel.iExpand);
				tmpPnl.setVisible(visible);
			}

			// Old and new values always differ, so the event fires even when the visibility was
			// already as requested.
			firePropertyChange("show/hide", visible,
					!visible);
			
			revalidate();
			repaint();
		}
	}

	public void propertyChange(PropertyChangeEvent evt) {
		// Passes a nested panel's show/hide event up from this panel with old and new values
		// swapped.
		firePropertyChange("show/hide", evt.getNewValue(),
				evt.getOldValue());
		
	}
	

}
