/*
 * Builds a vertical form of collapsible sections on one GridBagLayout. Each section has a
 * clickable header label with an expand or collapse icon, a body panel under it, a separator, and
 * optional add and remove buttons on the header row. insertSection lays these out over three grid
 * rows and records them in htSections by section name, as an Object array indexed by the *_IDX
 * constants; lookup, rename, removal and visibility changes then go through that table. The add*
 * helpers put labelled controls into the newest section (jpPrevSection) or a named one, taking
 * grid rows from the shared rows counter. Inserting or removing a section in the middle shifts
 * every later component through makeRoom, and showing or hiding a section fires a "show/hide"
 * property change that a JSectionPanel holding this one as a section body relays upward.
 */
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
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

/**
 * Implements PropertyChangeListener so it can relay show/hide events from nested section panels.
 * Most state is per instance; the first-row flag, the two header icons and the list renderer are
 * static and shared by every instance.
 */
public class JSectionPanel extends JPanel implements PropertyChangeListener
{
  /**
   * Slot positions in each htSections value array: header label, body panel, add button, remove
   * button, separator.
   */
  public static final int LBL_IDX = 0;
  public static final int PNL_IDX = 1;
  public static final int ADD_IDX = 2;
  public static final int RMB_IDX = 3;
  public static final int SPL_IDX = 4;

  /**
   * Sentinel rowName values for insertSection, compared with equals; any other rowName is looked
   * up as a section name.
   */
  public static String APPEND_ROW = "-54321";
  public static String PREPEND_ROW = "-12345";

  /**
   * Static, so it applies to every instance. When true, only a section landing on grid row 0
   * starts expanded; when false, every new section starts collapsed.
   */
  private static boolean FIRST_ROW_VISIBLE = true;
	/**
	 * One renderer instance is shared by every list that addList creates, in all panels.
	 */
	private static final LocCellRenderer lcr = new LocCellRenderer();

  /**
   * Maps a section name to its Object[5] of components, laid out by the *_IDX slots; button slots
   * stay null until setSectionEditable fills them.
   */
  private Hashtable htSections = new Hashtable();
  /**
   * Read from UIManager when the class loads, so the icons follow the look and feel installed at
   * that time.
   */
  private static Icon iCollapse = (Icon)UIManager.get("Tree.collapsedIcon");
  private static Icon iExpand = (Icon)UIManager.get("Tree.expandedIcon");
  //section vars
  private Component cPrev = null;
  /**
   * Text area that addTextArea marked as the description, exposed through getJtaDescription.
   */
  private JTextArea jtaDescription = null;
  /**
   * Body panel of the most recently inserted section; it is the default target of every add*
   * overload without a section argument.
   */
  private JPanel jpPrevSection = null;
  /**
   * Next free grid row. The same counter supplies gridy both in this panel and in section bodies,
   * so adding a control also moves where the next appended section starts; row numbers with no
   * component take no space in a GridBagLayout.
   */
  private int rows = 0;
  private int jpSectionPnlIdx = 0;
  /**
   * Filler placed under the last section when padding is on.
   */
  private JPanel jpBuffer = null;
  private JSeparator jSepBottom = null;
  private boolean bIsFirst = true;
  private boolean bUseSectionPadding = true;
  /**
   * True once this panel sits inside another JSectionPanel, which switches section padding off.
   */
  private boolean jspParent = false;
  /**
   * When set, the frame is packed after each insertion and whenever this panel is made visible.
   */
  private JFrame parentFrame = null;
  /**
   * Cached ancestor found by toggleSectionVisible.
   */
  Container p;

  /**
   * Bit flags for whichButtons in setSectionEditable; BOTH is ADD | REMOVE.
   */
  public static int EDIT_BUTTON_ADD = 0x01;
  public static int EDIT_BUTTON_REMOVE = 0x02;
  public static int EDIT_BUTTON_BOTH = 0x03;

  /**
   * Values for the mark that setSectionEditable appends to a header name. insertSection checks
   * only for POSTINSERT_SECTION's digits, so any other mark means a new section is placed before
   * the marked one.
   */
  public static int PREINSERT_SECTION = 12345;
  public static int POSTINSERT_SECTION = 54321;
  /**
   * Separator between a section name and "add" or "remove" in button names and action commands,
   * e.g. "opts<-RAT->add".
   */
  public static String ACTION_NAME_TOKEN = "<-RAT->";

  /**
   * Default: no padding filler or bottom separator.
   */
  public JSectionPanel()
  {
    this(false);
  }

  public JSectionPanel(boolean padSections)
  {
    // A component has no parent while its constructor runs, so this test is false here and padding
    // follows padSections; insertSection repeats the check once the panel has been placed.
    jspParent = (getParent() instanceof JSectionPanel);
    if(!jspParent)
      bUseSectionPadding = padSections;
    else
      bUseSectionPadding = false;

    jpBuffer = new JPanel();
    GridBagConstraints tmpGBCs = new GridBagConstraints();
    tmpGBCs.gridx = 0;
    tmpGBCs.gridy = 0;
    tmpGBCs.weightx = .5;
    tmpGBCs.weighty = 1;
    tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
    tmpGBCs.fill = GridBagConstraints.BOTH;

    // Filler matches this panel's opacity, so it looks like empty panel space.
    jpBuffer.setOpaque(isOpaque());
    if(bUseSectionPadding)
      add(jpBuffer, tmpGBCs);

    jSepBottom = new JSeparator();
    tmpGBCs = new GridBagConstraints();
    tmpGBCs.gridx = 0;
    tmpGBCs.gridy = 0;
    tmpGBCs.weightx = 0.5;
    tmpGBCs.insets = new Insets(1,4,1,0);
    tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
    tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
    tmpGBCs.anchor = GridBagConstraints.NORTHWEST;

    if(bUseSectionPadding)
      add(jSepBottom, tmpGBCs);
    // The GridBagLayout installed here is the layout that every later method casts getLayout() to.
    initComponents();
  }

  private void initComponents()
  {
    setLayout(new GridBagLayout());
  }

  /**
   * Static setter, so it changes the initial state of sections created afterwards by any instance.
   */
  public static void setFirstRowVisible(boolean visible)
  {
    FIRST_ROW_VISIBLE = visible;
  }

  /**
   * Since this overload takes a JComponent, a one-argument add call with a JComponent argument
   * resolves here and goes into the last created section rather than this panel. insertSection
   * must already have set jpPrevSection.
   */
  public Component add(JComponent c)
  {
    GridBagConstraints tmpGBCs = new GridBagConstraints();
    tmpGBCs = new GridBagConstraints();
    tmpGBCs.gridx = 0;
    // Column 0 of the section body, on the next shared row; fill HORIZONTAL stretches it across
    // the body.
    tmpGBCs.gridy = rows++;
    tmpGBCs.weightx = 0.5;
    tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
    tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
    jpPrevSection.add(c, tmpGBCs);

    return c;
  }

 // 0  class javax.swing.JLabel
 // 1  class javax.swing.JPanel
 // 2  class javax.swing.JButton or null
 // 3  class javax.swing.JButton or null
 // 4  class javax.swing.JSeparator

  final void jlblKeyTyped(KeyEvent evt)
  {
    // Any key typed on a header toggles its section. The label name is cut at the first "<-REST->"
    // marker that setSectionEditable may append, giving back the htSections key.
    JLabel jl = (JLabel) evt.getSource();
    String tmpName = jl.getName();
    if (tmpName.indexOf("<-REST->") != -1)
      tmpName = tmpName.substring(0,tmpName.indexOf("<-REST->"));
    toggleSectionVisible(tmpName);

    // Keeps keyboard focus on the header after the toggle.
    jl.requestFocusInWindow();
  }

  final void jlblMouseClicked(MouseEvent evt)
  {
    // Only events with a click count of 1 toggle, so a double click toggles once; its second
    // event, with count 2, is skipped.
    if(evt.getClickCount() == 1)
    {
      JLabel jl = (JLabel) evt.getSource();
      String tmpName = jl.getName();
      if (tmpName.indexOf("<-REST->") != -1)
        tmpName = tmpName.substring(0,tmpName.indexOf("<-REST->"));
      toggleSectionVisible(tmpName);

      jl.requestFocusInWindow();
    }
  }

  /**
   * These createSection overloads default the background to this panel's and the body to a new
   * panel.
   */
  public JPanel createSection(String name, String text, String tooltiptext)
  {
    return createSection(name, text, tooltiptext, getBackground());
  }

  public JPanel createSection(String name, String text, String tooltiptext, Color background)
  {
    return createSection(name, text, tooltiptext, background, null);
  }

  public JPanel createSection(String name, String text, String tooltiptext, JPanel contentPanel)
  {
    return createSection(name, text, tooltiptext, getBackground(), contentPanel);
  }

  public JPanel createSection(String name, String text, String tooltiptext, Color background, JPanel contentPanel)
  {
    // createSection always appends at the end.
    return insertSection(name, text, tooltiptext, background, contentPanel, APPEND_ROW);
  }

  public JPanel insertSection(String name, String text, String tooltiptext, String rowName)
  {
    return insertSection(name, text, tooltiptext, getBackground(), rowName);
  }

  public JPanel insertSection(String name, String text, String tooltiptext, Color background, String rowName)
  {
    return insertSection(name, text, tooltiptext, background, null, rowName);
  }

  public JPanel insertSection(String name, String text, String tooltiptext, JPanel contentPanel, String rowName)
  {
    return insertSection(name, text, tooltiptext, getBackground(), contentPanel, rowName);
  }

  /**
   * Places the section by rowName: PREPEND_ROW puts it at the top; APPEND_ROW or any name not in
   * htSections puts it at the end; an existing section's name puts it just before that section, or
   * just after it when its header carries the post-insertion mark. A non-null contentPanel becomes
   * the body; otherwise a new GridBagLayout panel is made. Returns the body and makes it
   * jpPrevSection.
   */
  public JPanel insertSection(String name, String text, String tooltiptext, Color background, JPanel contentPanel, String rowName)
  {
    GridBagConstraints tmpGBCs = null;

    try
    {
      // Here the panel may already have a parent, so nesting inside another JSectionPanel is
      // detected and turns padding off.
      jspParent = (getParent() instanceof JSectionPanel);
      if(jspParent)
        bUseSectionPadding = false;

    // Filler and bottom separator come out before rows are assigned, and the filler is re-added
    // below the new section. The empty catch ignores any failure in this block.
    remove(jpBuffer);
    remove(jSepBottom);
    } catch (Exception e)
    {
    }

    // A nested section panel's show/hide events reach propertyChange, which re-fires them from
    // this panel.
    if(contentPanel instanceof JSectionPanel)
      contentPanel.addPropertyChangeListener("show/hide", this);

    GridBagLayout gbl = ((GridBagLayout) getLayout());
    // Example, append with rows = 6: row stays 6 and rows becomes 9, so the section takes rows 6
    // to 8.
    int row = rows;
    if(rowName.equals(PREPEND_ROW))
    {
      // makeRoom shifts every existing component down three rows and adds 3 to rows.
      row = 0;
      makeRoom(row,3);
    } else if ((rowName.equals(APPEND_ROW)) || (!htSections.containsKey(rowName)))
    {
      rows += 3;
    } else
    {
      Object[] oa = (Object[])htSections.get(rowName);
      JLabel tmpLbl = (JLabel) oa[LBL_IDX];
      JSeparator tmpSep = (JSeparator) oa[SPL_IDX];
      // Taking the smaller of the separator and label rows gives the section's first row, because
      // the separator sits above the label without padding and below the body with padding.
      int sep = gbl.getConstraints(tmpSep).gridy;
      int lbl = gbl.getConstraints(tmpLbl).gridy;

      row = sep < lbl ? sep : lbl;
      // sections marked for post-insertion get the new section placed after them
      if (tmpLbl.getName().indexOf(Integer.toString(JSectionPanel.POSTINSERT_SECTION)) != -1)
        row += 3;
      // Example: the target section spans rows 3 to 5. The new one takes 3 to 5 and the target
      // moves to 6 to 8; with the post-insertion mark, row becomes 6 and only the sections after
      // the target move.
      makeRoom(row,3);
    }

    JSeparator jSep = null;

    JPanel tmpPnl;
    // A caller-supplied body is reused as is, and its opacity, background and name are overwritten
    // below.
    if(contentPanel != null)
      tmpPnl = contentPanel;
    else
      tmpPnl = new JPanel(new GridBagLayout());

    tmpPnl.setOpaque(isOpaque());
    tmpPnl.setBackground(background);
    tmpPnl.setName(name);
    // With the flag on, only a section placed at row 0 starts open, such as the first appended
    // section or any prepended one.
    if(FIRST_ROW_VISIBLE)
      tmpPnl.setVisible(row <= 0);
    else
      tmpPnl.setVisible(false);

     // One pixel tall, at least 150 wide, and free to stretch horizontally.
     jSep = new JSeparator();
      jSep.setBackground(Color.GRAY);
      jSep.setMinimumSize(new Dimension(150, 1));
      jSep.setMaximumSize(new Dimension(Integer.MAX_VALUE, 1));
      jSep.setPreferredSize(new Dimension(150, 1));
      jSep.setName(name);

    final JLabel tmpLbl = new JLabel(text);
    // Collapsed icon for a hidden body, expanded icon for a shown one, so the icon matches the
    // state just chosen.
    tmpLbl.setIcon(!tmpPnl.isVisible() ? iCollapse : iExpand);
    tmpLbl.setFocusable(true);
    // Focus is shown by drawing a rectangle straight onto the label's current Graphics, around the
    // text just right of the icon. The drawing is not part of painting, so the next repaint of the
    // label clears it.
    tmpLbl.addFocusListener(new FocusListener()
    {
      public void focusGained(FocusEvent evt)
      {
        JLabel c = ((JLabel)evt.getComponent());
        Component c2 = evt.getOppositeComponent();
        if (c.hasFocus() )
        {
          Graphics g = c.getGraphics();
          if (g!=null)
          {
            g.setColor(UIManager.getDefaults().getColor("RadioButton.focus"));
            // Example: a 16-pixel icon and a 4-pixel text gap put the left edge at x = 19. The
            // width comes from the minimum size, which is pinned to the preferred size below.
            g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1,
                        c.getInsets().top + 1, c.getMinimumSize().width - 4, c.getHeight() - (c.getInsets().bottom + c.getInsets().top) - 2);
          }
        }
      }
      public void focusLost(FocusEvent evt)
      {
        JLabel c = ((JLabel)evt.getComponent());
        Component c2 = evt.getOppositeComponent();
        // The rectangle is painted over in the background colour only when focus moved to a
        // different JLabel, such as another header, and this one no longer has focus. In every
        // other case the else branch draws it in the focus colour again.
        if (c2 instanceof JLabel && c2 != null && !c.equals(c2) && !c.hasFocus())
        {
          Graphics g = c.getGraphics();
          if (g!=null)
          {
            g.setColor(c.getBackground());
            g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1,
                        c.getInsets().top + 1, c.getMinimumSize().width - 4, c.getHeight() - (c.getInsets().bottom + c.getInsets().top) - 2);
          }
        }else
        {
          Graphics g = c.getGraphics();
          if (g!=null)
          {
            g.setColor(UIManager.getDefaults().getColor("RadioButton.focus"));
            g.drawRect(c.getIcon().getIconWidth() + c.getIconTextGap() - 1,
                        c.getInsets().top + 1, c.getMinimumSize().width - 4, c.getHeight() - (c.getInsets().bottom + c.getInsets().top) - 2);
          }
        }
      }
    });
    // The body and the section name are tied to the label; the name is the key that the toggle
    // handlers look up.
    tmpLbl.setLabelFor(tmpPnl);
    tmpLbl.setName(name);
    // Minimum and maximum are pinned to the preferred size for the initial text and icon.
    tmpLbl.setMaximumSize(tmpLbl.getPreferredSize());
    tmpLbl.setMinimumSize(tmpLbl.getPreferredSize());
    tmpLbl.setToolTipText(tooltiptext);
    // Key and mouse listener objects receive this panel.
    tmpLbl.addKeyListener(new JSectionPanelClosure2(this));

    tmpLbl.addMouseListener(new JSectionPanelClosure3(this));
    // Without padding, the separator takes the section's first row, above the header. Example at
    // row 6: separator 6, header 7, body 8. With padding it goes below the body: header 6, body 7,
    // separator 8.
    if(!bUseSectionPadding)
    {
      jSep.setVisible(true);
      tmpGBCs = new GridBagConstraints();
      tmpGBCs.gridx = 0;
      tmpGBCs.gridy = row++;
      tmpGBCs.weightx = .5;
      tmpGBCs.insets = new Insets(1,0,1,0);
      tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
      tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
      tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
      add(jSep, tmpGBCs);
    }


    tmpGBCs = new GridBagConstraints();
    tmpGBCs.gridx = 0;
    tmpGBCs.gridy = row++;
    tmpGBCs.weightx = 0.5;
    // The header spans two columns; setSectionEditable puts the add and remove buttons after it on
    // the same row.
    tmpGBCs.gridwidth = 2;
    tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
    tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
    add(tmpLbl, tmpGBCs);
    tmpGBCs = new GridBagConstraints();
    tmpGBCs.gridx = 0;
    int i = row;
    // Records the body's row; the body itself goes on the row after the header.
    jpSectionPnlIdx = row++;
    tmpGBCs.gridy = i;
    tmpGBCs.weightx = 0.5;

    tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
    // Nested section panels are indented 12 pixels; other bodies get 9 on the left and 2 on the
    // right.
    if (tmpPnl instanceof JSectionPanel)
    {
      tmpGBCs.insets = new Insets(0,12,0,0);
    } else
    {
      tmpGBCs.insets = new Insets(0,9,0,2);
    }
    tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
    tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
    add(tmpPnl, tmpGBCs);


    // A name that is already present gets its table entry replaced by this new array.
    htSections.put(name, new Object[]{tmpLbl, tmpPnl, null, null, jSep});
    if(bUseSectionPadding)
    {
      tmpGBCs = new GridBagConstraints();
      tmpGBCs.gridx = 0;
      tmpGBCs.gridy = row++;
      tmpGBCs.weightx = 0.5;
      tmpGBCs.insets = new Insets(1,4,1,0);
      tmpGBCs.fill = GridBagConstraints.HORIZONTAL;
      tmpGBCs.gridwidth = GridBagConstraints.REMAINDER;
      tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
      add(jSep, tmpGBCs);
    }
    // The filler goes on the row after the three reserved rows, which is where the next appended
    // section starts. That does not clash, because each insert removes the filler first.
    if(bUseSectionPadding)
    {
      tmpGBCs = new GridBagConstraints();
      tmpGBCs.gridx = 0;
      tmpGBCs.gridy = row++;
      tmpGBCs.weightx = .5;
      // The filler is the only component with vertical weight, so it takes up spare height and
      // keeps the sections packed at the top.
      tmpGBCs.weighty = 1;
      tmpGBCs.anchor = GridBagConstraints.NORTHWEST;
      tmpGBCs.fill = GridBagConstraints.BOTH;
      add(jpBuffer, tmpGBCs);
    }
    // Packing lets the frame grow to fit the new section.
    if(parentFrame != null)
      parentFrame.pack();
    // Later add* calls without a section argument target this body.
    jpPrevSection = tmpPnl;
    revalidate();
    repaint();

    return tmpPnl;
  }

  // shifts every component at or below the given row by increment rows
  private void makeRoom(int row, int increment)
  {
    // Moves each component whose gridy is at or past row by increment and changes rows by the same
    // amount. Example: makeRoom(3, -3) with rows = 9 moves rows 6 to 8 up to 3 to 5 and sets rows
    // to 6.
    Component[] cs = getComponents();
    rows += increment;

    GridBagLayout gbl = (GridBagLayout)getLayout();
    for(int i=0; i < cs.length; i++)
    {

      // getConstraints returns a copy, so the change has effect only through the setConstraints
      // call below.
      GridBagConstraints tmpGBCs = gbl.getConstraints(cs[i]);
      if(tmpGBCs.gridy >= row)
      {
        tmpGBCs.gridy += increment;
        gbl.setConstraints(cs[i], tmpGBCs);
        // Separators that move are set visible.
        if(cs[i] instanceof JSeparator)
          cs[i].setVisible(true);
      }
    }
  }

  /**
   * The section-name overload passes getSectionPnl's result, which is null for an unknown name;
   * this method needs a non-null panel.
   */
  public JComponent addComponent(JComponent value)
  { return addComponent(jpPrevSection, value); }

  public JComponent addComponent(String sectionName, JComponent value)
  { return addComponent(getSectionPnl(sectionName), value); }

  public JComponent addComponent(JPanel sectionPanel, JComponent value)
  {
    JPanel tmpPnl = sectionPanel;

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // Each control gets its own full-width row, and weights of 1 in both directions let it grow
    // with the body.
    gridBagConstraints.gridy = this.rows++;
    gridBagConstraints.gridx = 0;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.weighty = 1;
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    tmpPnl.add(value,gridBagConstraints);
    // cPrev is the control that setPrevName renames.
    cPrev = value;
    return value;
  }

  public JLabel addTextLbl(String value)
  { return addTextLbl(jpPrevSection, null, value); }

  public JLabel addTextLbl(String label, String value)
  { return addTextLbl(jpPrevSection, label, value); }

  public JLabel addTextLbl(String sectionName, String label, String value)
  { return addTextLbl(getSectionPnl(sectionName), label, value); }

  /**
   * Puts the optional caption in column 0 and the value label in column 1 of the same row, then
   * advances rows once. Example with rows = 5: caption at (0,5), value at (1,5), rows becomes 6.
   * Needs a non-null panel.
   */
  public JLabel addTextLbl(JPanel sectionPanel, String label, String value)
  {
    JPanel tmpPnl = sectionPanel;

    if(label != null)
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = this.rows;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      tmpPnl.add(new JLabel(label),gridBagConstraints);
    }

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = this.rows++;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;


    JLabel tmpJLBL = new JLabel(value);
    tmpPnl.add(tmpJLBL,gridBagConstraints);
    cPrev = tmpJLBL;
    return tmpJLBL;
  }

  public JTextField addTextField(String label, String tooltip)
  { return addTextField(jpPrevSection, null, label, null, tooltip); }

  public JTextField addTextField(String label, String value, String tooltip)
  { return addTextField(jpPrevSection, null, label, value, tooltip); }

  public JTextField addTextField(String id, String label, String value, String tooltip)
  { return addTextField(jpPrevSection, id, label, value, tooltip); }

  public JTextField addTextField(String sectionName, String id, String label, String value, String tooltip)
  { return addTextField(getSectionPnl(sectionName), id, label, value, tooltip); }

  /**
   * A null panel, as getSectionPnl returns for an unknown name, puts the field on this panel
   * itself. The caption and field share one row, columns 0 and 1; id names both, and the tooltip
   * goes only on the caption.
   */
  public JTextField addTextField(JPanel sectionPanel, String id, String label, String value, String tooltip)
  {
    JPanel tmpPnl = (sectionPanel != null ? sectionPanel : this);

    if(label != null)
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = this.rows;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      JLabel tmpLbl = new JLabel(label);
      tmpLbl.setName(id);

      tmpPnl.add(tmpLbl,gridBagConstraints);

      if (tooltip != null)
        tmpLbl.setToolTipText(tooltip);
    }

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    // Caption and field share this row, and rows advances only here.
    gridBagConstraints.gridy = this.rows++;
    gridBagConstraints.gridx = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.ipadx = 2;

    JTextField tmpJTxtFld = new JTextField();
    tmpJTxtFld.setName(id);
    if (value != null)
      tmpJTxtFld.setText(value);

    tmpPnl.add(tmpJTxtFld,gridBagConstraints);
    cPrev = tmpJTxtFld;
    return tmpJTxtFld;
  }

  public JCheckBox addCheckBox(String label)
  { return addCheckBox(jpPrevSection, null, label, false, null); }

  public JCheckBox addCheckBox(String label, boolean value)
  { return addCheckBox(jpPrevSection, null, label, value, null); }

  public JCheckBox addCheckBox(String label, boolean value, String tooltip)
  { return addCheckBox(jpPrevSection, null, label, value, tooltip); }

  public JCheckBox addCheckBox(String id, String label, boolean value, String tooltip)
  { return addCheckBox(jpPrevSection, id, label, value, tooltip); }

  public JCheckBox addCheckBox(String sectionName, String id, String label, boolean value, String tooltip)
  { return addCheckBox(getSectionPnl(sectionName), id, label, value, tooltip); }

  /**
   * The check box carries its own text, so it takes one row with no separate caption; a null panel
   * falls back to this panel.
   */
  public JCheckBox addCheckBox(JPanel sectionPanel, String id, String label, boolean value, String tooltip)
  {
    JPanel tmpPnl = (sectionPanel != null ? sectionPanel : this);

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = this.rows++;
    gridBagConstraints.gridx = 0;
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so the box ends its row; with no fill
    // it stays centred.
    gridBagConstraints.gridwidth = 0;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.anchor = GridBagConstraints.CENTER;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.ipadx = 2;

    JCheckBox tmpJChkBox = new JCheckBox();
    // Colour and opacity come from this panel so the box blends into the section.
    tmpJChkBox.setBackground(getBackground());
    tmpJChkBox.setOpaque(isOpaque());
    tmpJChkBox.setName(id);
    if (label != null)
      tmpJChkBox.setText(label);
    tmpJChkBox.setSelected(value);
    if (tooltip != null)
      tmpJChkBox.setToolTipText(tooltip);

    tmpPnl.add(tmpJChkBox,gridBagConstraints);
    cPrev = tmpJChkBox;
    return tmpJChkBox;
  }

  public JComboBox addComboBox(String label, Object[] values, boolean editable)
  { return addComboBox(jpPrevSection, null, label, values, null, editable); }

  public JComboBox addComboBox(String label, Object[] values, String tooltip, boolean editable)
  { return addComboBox(jpPrevSection, null, label, values, tooltip, editable); }

  public JComboBox addComboBox(String id, String label, Object[] values, String tooltip, boolean editable)
  { return addComboBox(jpPrevSection, id, label, values, tooltip, editable); }

  public JComboBox addComboBox(String sectionName, String id, String label, Object[] values, String tooltip, boolean editable)
  { return addComboBox(getSectionPnl(sectionName), id, label, values, tooltip, editable); }

  /**
   * Caption in column 0 and combo in column 1 on one row; a null panel falls back to this panel.
   * values must be non-null.
   */
  public JComboBox addComboBox(JPanel sectionPanel, String id, String label, Object[] values, String tooltip, boolean editable)
  {
    JPanel tmpPnl = (sectionPanel != null ? sectionPanel : this);

    final JComboBox tmpJCmbBox = new JComboBox(values);
    tmpJCmbBox.setName(id);
    tmpJCmbBox.setOpaque(isOpaque());
    tmpJCmbBox.setEditable(editable);

    // The popup shows at most 8 rows: 5 values give 5, 12 values give 8.
    tmpJCmbBox.setMaximumRowCount(values.length < 9 ? values.length : 8);
    // An empty array leaves nothing selected.
    if(values.length > 0)
      tmpJCmbBox.setSelectedIndex(0);
    if (tooltip != null)
      tmpJCmbBox.setToolTipText(tooltip);

    // The cast requires the target panel to use GridBagLayout, as insertSection's own bodies and
    // this panel do; layoutContainer lays the panel out immediately.
    GridBagLayout gbl = (GridBagLayout)tmpPnl.getLayout();
    gbl.layoutContainer(tmpPnl);
    gbl.getLayoutDimensions();

    if(label != null)
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = this.rows;
      gridBagConstraints.gridx = 0;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      JLabel tmpLbl = new JLabel(label);
      tmpLbl.setName(id);
      tmpLbl.setLabelFor(tmpJCmbBox);
      tmpPnl.add(tmpLbl,gridBagConstraints);
      if (tooltip != null)
        tmpLbl.setToolTipText(tooltip);
    }

    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = this.rows++;
    gridBagConstraints.gridx = 1;
    // REMAINDER, so the combo ends its row.
    gridBagConstraints.gridwidth = 0;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.weightx = 1;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.ipadx = 2;
    tmpPnl.add(tmpJCmbBox,gridBagConstraints);

    cPrev = tmpJCmbBox;
    return tmpJCmbBox;
  }

  /**
   * Overloads without a panel target jpPrevSection; a tooltip given without isDescription means
   * isDescription is false.
   */
  public JTextArea addTextArea(String value, boolean isDescription)
  { return addTextArea(jpPrevSection, null, null, value, isDescription); }

  public JTextArea addTextArea(String value)
  { return addTextArea(jpPrevSection, null, null, value, false); }

  public JTextArea addTextArea(String label, String value, String tooltip)
  { return addTextArea(jpPrevSection, null, label, value, tooltip, false); }

  public JTextArea addTextArea(String label, String value, boolean isDescription)
  { return addTextArea(jpPrevSection, null, label, value, null, isDescription); }

  public JTextArea addTextArea(String id, String label, String value, String tooltip)
  { return addTextArea(jpPrevSection, id, label, value, tooltip, false); }

  public JTextArea addTextArea(String id, String label, String value, boolean isDescription)
  { return addTextArea(jpPrevSection, id, label, value, null, isDescription); }

  public JTextArea addTextArea(String sectionName, String id, String label, String value, boolean isDescription)
  { return addTextArea(getSectionPnl(sectionName), id, label, value, null, isDescription); }

  public JTextArea addTextArea(String sectionName, String id, String label, String value, String tooltip)
  { return addTextArea(getSectionPnl(sectionName), id, label, value, tooltip, false); }

  public JTextArea addTextArea(JPanel sectionPanel, String id, String label, String value, boolean isDescription)
  { return addTextArea(sectionPanel, id, label, value, null, isDescription); }

  /**
   * Unlike the field and combo helpers, the caption gets its own row above the area, both in
   * column 0. Example with rows = 2: caption at (0,2), area at (0,3), rows becomes 4; with no
   * caption the area goes at (0,2) and rows becomes 3. Needs a non-null panel.
   */
  public JTextArea addTextArea(JPanel sectionPanel, String id, String label, String value, String tooltip, boolean isDescription)
  {
    JPanel tmpPnl = sectionPanel;
    JTextArea tmpJTA = new JTextArea(value);
    // Four visible lines set the preferred height; the scroll pane handles longer text.
    tmpJTA.setRows(4);
    tmpJTA.setName(id);
    if(tooltip != null)
      tmpJTA.setToolTipText(tooltip);
    tmpJTA.setOpaque(isOpaque());
    JScrollPane tmpSP = new JScrollPane(tmpJTA);
    tmpSP.setOpaque(isOpaque());
    tmpSP.setName(id);

    // A later description area replaces an earlier one in jtaDescription.
    if(isDescription)
      jtaDescription = tmpJTA;
    int x = 0;
    if(label != null)
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = rows++;
      gridBagConstraints.gridx = x;
      gridBagConstraints.anchor = GridBagConstraints.WEST;
      JLabel tmpLbl = new JLabel(label);
      tmpLbl.setLabelFor(tmpJTA);
      tmpLbl.setName(id);
      if(tooltip != null)
        tmpLbl.setToolTipText(tooltip);
      tmpPnl.add(tmpLbl,gridBagConstraints);
    }
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = rows++;
    gridBagConstraints.gridx = x;
    gridBagConstraints.gridwidth = 2 - x;
    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    // This REMAINDER overrides the width set two lines above, so the scroll pane spans the rest of
    // the row.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0.9;
    gridBagConstraints.ipadx = 2;
    gridBagConstraints.insets = new Insets(1,1,1,1);
    tmpPnl.add(tmpSP, gridBagConstraints);
    // Returns and records the text area, not its scroll pane, so setPrevName renames only the
    // area.
    cPrev = tmpJTA;
    return tmpJTA;
  }

  /**
   * Overloads without a visibleRows default to 3 rows; those without differentRows default to
   * true.
   */
  public JList addList(Object[] value, ListSelectionListener lsl)
  { return addList(jpPrevSection, null, value, true, lsl); }

  public JList addList(Object[] value, int visibleRows, ListSelectionListener lsl)
  { return addList(jpPrevSection, null, value, visibleRows, true, lsl); }

  public JList addList(String label, Object[] value)
  { return addList(jpPrevSection, label, value, true, null); }

  public JList addList(String label, Object[] value, boolean differentRows)
  { return addList(jpPrevSection, label, value, differentRows, null); }

  public JList addList(String label, Object[] value, int visibleRows)
  { return addList(jpPrevSection, label, value, visibleRows, true, null); }

  public JList addList(String label, Object[] value, int visibleRows, boolean differentRows)
  { return addList(jpPrevSection, label, value, visibleRows, differentRows, null); }

  public JList addList(String label, Object[] value, ListSelectionListener lsl)
  { return addList(jpPrevSection, label, value, true, lsl); }

  public JList addList(String label, Object[] value, boolean differentRows, ListSelectionListener lsl)
  { return addList(jpPrevSection, label, value, differentRows, lsl); }

  public JList addList(String label, Object[] value, int visibleRows, ListSelectionListener lsl)
  { return addList(jpPrevSection, label, value, visibleRows, true, lsl); }

  public JList addList(String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl)
  { return addList(jpPrevSection, label, value, visibleRows, differentRows, lsl); }

  public JList addList(JPanel jpSection, String label, Object[] value, boolean differentRows, ListSelectionListener lsl)
  { return addList(jpSection, label, value, 3, differentRows, lsl); }

  public JList addList(String sectionName, String label, Object[] value, boolean differentRows, ListSelectionListener lsl)
  { return addList(getSectionPnl(sectionName), label, value, 3, differentRows, lsl); }

  public JList addList(String sectionName, String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl)
  { return addList(getSectionPnl(sectionName), label, value, visibleRows, differentRows, lsl); }

  /**
   * differentRows puts the caption on its own row with the list under it in column 0; otherwise
   * they share a row in columns 0 and 1. Example with rows = 4: false gives caption (0,4), list
   * (1,4), rows 5; true gives caption (0,4), list (0,5), rows 6.
   */
  public JList addList(JPanel sectionPanel, String label, Object[] value, int visibleRows, boolean differentRows, ListSelectionListener lsl)
  {
    JPanel tmpPnl = sectionPanel;
    JList jlst = new JList();
    int x = 0;
    if(label != null)
    {
      GridBagConstraints gridBagConstraints = new GridBagConstraints();
      gridBagConstraints.gridy = this.rows;
      gridBagConstraints.gridx = x;
      if(differentRows)
        rows++;
      else
        x++;
      gridBagConstraints.anchor = differentRows ? GridBagConstraints.NORTHWEST:GridBagConstraints.WEST;
      JLabel tmpLbl = new JLabel(label);
      tmpLbl.setLabelFor(jlst);
      tmpPnl.add(tmpLbl,gridBagConstraints);
    }

    // A null or empty array is replaced by a single "none" entry, so the list is never blank.
    if((value == null) || (value.length == 0))
    {
      value = new String[1];
      value[0] = "none";
    }

    jlst.setListData(value);
    jlst.setVisibleRowCount(visibleRows);
    jlst.setOpaque(isOpaque());
		// Every list shares the one static renderer.
		jlst.setCellRenderer(lcr);
    if(lsl != null)
      jlst.addListSelectionListener(lsl);

    // The scroll pane and its viewport take this panel's opacity too; otherwise their default
    // painting would show through.
    JScrollPane jsp = new JScrollPane(jlst);
    jsp.setOpaque(isOpaque());
    jsp.getViewport().setOpaque(isOpaque());
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridy = rows++;
    gridBagConstraints.gridx = x;
    gridBagConstraints.gridwidth = 2 - x;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(1,1,1,1);
    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
    gridBagConstraints.ipadx = 2;
    // REMAINDER overrides the 2 - x above; the weights let the list grow in both directions.
    gridBagConstraints.gridwidth = GridBagConstraints.REMAINDER;
    gridBagConstraints.weightx = 0.9;
    gridBagConstraints.weighty = 0.9;
    cPrev = jlst;
    tmpPnl.add(jsp, gridBagConstraints);
    return jlst;
  }

  /**
   * Showing the panel re-packs the parent frame, if one is set, so the frame fits the current
   * content.
   */
  public void setVisible(boolean visibility)
  {
    super.setVisible(visibility);
    if(visibility && (parentFrame != null))
      parentFrame.pack();
  }

  /**
   * Returns the body panel (slot 1, PNL_IDX), or null for an unknown name.
   */
  public JPanel getSectionPnl(String name)
  {
    if(htSections.containsKey(name))
      return (JPanel)((Object[])htSections.get(name))[1];
    else
      return null;
  }

  /**
   * Returns the table itself, so changes made through it change this panel's section bookkeeping.
   */
  public Hashtable getSections()
  { return htSections; }

  /**
   * name must be a current section, because the array removed from the table is dereferenced right
   * away.
   */
  public void removeSection(String name)
  {
    Component[] cs = getComponents();
    GridBagLayout gbl = ((GridBagLayout) getLayout());
    Object[] obs = (Object[])htSections.remove(name);

    int lblIDX = gbl.getConstraints((Component)obs[LBL_IDX]).gridy;
    int sepIDX = gbl.getConstraints((Component)obs[SPL_IDX]).gridy;
    // Rows close up from the section's first row. Example: a section on rows 3 to 5 with rows = 9
    // moves later rows 6 to 8 up to 3 to 5. Its own components move too, but are removed just
    // below.
    makeRoom((sepIDX < lblIDX ? sepIDX : lblIDX), -3);
    // Button slots stay null when no buttons were made. The empty catch keeps the loop going if
    // any removal fails.
    for(int i = 0; i < obs.length; i++)
    {
      try
      {
        remove((Component)obs[i]);
      }catch(Exception ex)
      {
      }
    }
    // Once the last section is gone, the filler and bottom separator are taken out as well.
    if(htSections.size() == 0)
    {
      try
      {
        jspParent = (getParent() instanceof JSectionPanel);
        if(jspParent)
          bUseSectionPadding = false;

        remove(jpBuffer);
        remove(jSepBottom);
      } catch (Exception e)
      {
      }
    }
    revalidate();
    repaint();
  }

  /**
   * Only acts for a known name; the panel swap happens in setSectionPnl.
   */
  public void changeSectionPanel(String name, JPanel newPanel)
  {
    if(htSections.containsKey(name))
      setSectionPnl(name, newPanel);
  }

  /**
   * Changes only the header's displayed text; the section key stays the same. Returns false for an
   * unknown name.
   */
  public boolean changeSectionLabel(String name, String label)
  {
    boolean b = false;
    if(htSections.containsKey(name))
    {
      Object[] oa = (Object[])htSections.get(name);
      JLabel tmpLbl = (JLabel) oa[LBL_IDX];
      tmpLbl.setText(label);
      b = true;
    }
    return b;
  }

  /**
   * Returns false, and changes nothing, if currentName is unknown or newName is already taken.
   * Otherwise every component is renamed and the same array is stored under newName.
   */
  public boolean changeSectionName(String currentName, String newName)
  {
    boolean b = false;
    if(htSections.containsKey(currentName) && (!htSections.containsKey(newName)))
    {
      Object[] oa = (Object[])htSections.remove(currentName);
      for(int i = 0; i < oa.length; i++)
      {
        if(oa[i]!= null)
        {
          switch(i)
          {
            case LBL_IDX:
            {
              String tmp = newName;
              // The editable marker survives the rename: "opts<-REST->54321" renamed to "misc"
              // becomes "misc<-REST->54321".
              if(((JComponent)oa[i]).getName().indexOf("<-REST->") != -1)
                tmp = newName + "<-REST->" + ((JComponent)oa[i]).getName().split("<-REST->")[1];
              ((JComponent)oa[i]).setName(tmp);

              break;
            }
            // Button action commands are rebuilt, e.g. "misc<-RAT->add", so listeners reading the
            // command see the new name.
            case ADD_IDX:
              ((JButton)oa[i]).setActionCommand(newName + ACTION_NAME_TOKEN + "add");
              ((JButton)oa[i]).setName(newName + ACTION_NAME_TOKEN + "add");
              break;
            case RMB_IDX:
              ((JButton)oa[i]).setActionCommand(newName + ACTION_NAME_TOKEN + "remove");
              ((JButton)oa[i]).setName(newName + ACTION_NAME_TOKEN + "remove");
              break;
            // Body and separator take the plain new name; the body's name is what the no-argument
            // toggleSectionVisible looks up.
            default:
            {
              ((JComponent)oa[i]).setName(newName);
              break;
            }
          }
        }
      }

      htSections.put(newName, oa);
      b = true;
    }
    return b;
  }

  /**
   * A whichButtons of -1 has every bit set, so both buttons are requested.
   */
  public void setSectionEditable(String name, ActionListener al, boolean editable)
  { setSectionEditable(name, "a subsection in this section.", -1, al, editable); }

  public void setSectionEditable(String name, String tooltip, ActionListener al, boolean editable)
  { setSectionEditable(name, tooltip, -1, al, editable); }

  /**
   * Uses POSTINSERT_SECTION as the mark, so insertSection places sections inserted at this one
   * after it.
   */
  public void setSectionEditable(String name, String tooltip, int whichButtons, ActionListener al, boolean editable)
  { setSectionEditable(name, tooltip, whichButtons, JSectionPanel.POSTINSERT_SECTION, al, editable); }

  private void setSectionEditable(String name, String tooltip, int whichButtons, int where, ActionListener al, boolean editable)
  { setSectionEditable(name, tooltip, whichButtons, where, 4, al, editable); }

  /**
   * editable adds the header mark and adds or shows the requested buttons; false strips the mark
   * and hides existing buttons without removing them. Buttons are built once per section and
   * reused, and the ActionListener is attached only when a button is created. An unknown name does
   * nothing.
   */
  private void setSectionEditable(String name, String tooltip, int whichButtons, int where, int leftmargin, ActionListener al, boolean editable)
  {
    int col = 1;

    if(htSections.containsKey(name))
    {
      Object[] oa = (Object[])htSections.get(name);
      JLabel tmpLbl = (JLabel) oa[LBL_IDX];
      tmpLbl.setVisible(true);
      String lblName = tmpLbl.getName();
      // Example: "opts" becomes "opts<-REST->54321"; turning editing off keeps only the text
      // before the first marker.
      if(editable)
        tmpLbl.setName(lblName + "<-REST->" + where);
      else
        tmpLbl.setName(tmpLbl.getName().split("<-REST->")[0]);

      GridBagLayout gbl = ((GridBagLayout) getLayout());
      GridBagConstraints tmpGBCs = null;
      // The header's constraints give the row that the buttons share.
      tmpGBCs = gbl.getConstraints((Component)oa[LBL_IDX]);
      col = tmpGBCs.gridx + 1;
      int row = tmpGBCs.gridy;

      JButton jbtnAdd = (JButton)oa[ADD_IDX];
      JButton jbtnRemove = (JButton)oa[RMB_IDX];
      // A button is created only if its slot is empty, it is requested and editable is true.
      if((jbtnAdd == null) && ((whichButtons & JSectionPanel.EDIT_BUTTON_ADD) != 0) && editable)
      {
          oa[ADD_IDX] = jbtnAdd = new JButton();
          jbtnAdd.setFont(new java.awt.Font("Tahoma", 0, 10));
          jbtnAdd.setText("+");
          jbtnAdd.setActionCommand(name + ACTION_NAME_TOKEN + "add");
          jbtnAdd.setName(name + ACTION_NAME_TOKEN + "add");
          jbtnAdd.setToolTipText("Add " + tooltip);
          jbtnAdd.addActionListener(al);
          jbtnAdd.setIconTextGap(1);
          jbtnAdd.setMargin(new Insets(0,0,0,0));

          jbtnAdd.setMaximumSize(new Dimension(14,14));
          jbtnAdd.setMinimumSize(new Dimension(14,14));
          jbtnAdd.setPreferredSize(new Dimension(14,14));

          tmpGBCs = new GridBagConstraints();
          // RELATIVE with a fixed gridy lets the layout choose the column after what already
          // occupies the header row.
          tmpGBCs.gridx = GridBagConstraints.RELATIVE;
          tmpGBCs.gridy = row;
          // Right margin is 0 when a remove button follows, so the pair sits together, and 4
          // otherwise.
          int rightMargin = ((whichButtons & JSectionPanel.EDIT_BUTTON_REMOVE) != 0 ? 0 : 4);
          tmpGBCs.insets = new Insets(0,2, 0, rightMargin);
      }
      // The button is added only when requested, editable and not yet a child of this panel.
      // Otherwise an existing button gets fresh insets and is shown or hidden per editable.
      if(((whichButtons & JSectionPanel.EDIT_BUTTON_ADD) != 0) && editable && (jbtnAdd.getParent() != this))
          add(jbtnAdd, tmpGBCs);
      else if(jbtnAdd != null)
      {
          tmpGBCs = gbl.getConstraints(jbtnAdd);
          int rightMargin = ((whichButtons & JSectionPanel.EDIT_BUTTON_REMOVE) != 0 ? 0 : 4);

          tmpGBCs.insets = new Insets(0,2, 0, rightMargin);
          gbl.setConstraints(jbtnAdd, tmpGBCs);

          jbtnAdd.setVisible(editable);
      }

      if((jbtnRemove == null) && ((whichButtons & JSectionPanel.EDIT_BUTTON_REMOVE) != 0) && editable)
      {
          oa[RMB_IDX] = jbtnRemove = new JButton();
          jbtnRemove.setFont(new java.awt.Font("Tahoma", 0, 11));
          jbtnRemove.setText("-");
          jbtnRemove.setActionCommand(name + ACTION_NAME_TOKEN + "remove");
          jbtnRemove.setName(name + ACTION_NAME_TOKEN + "remove");
          jbtnRemove.setToolTipText("Delete " + tooltip);
          jbtnRemove.addActionListener(al);
          jbtnRemove.setMargin(new Insets(0,0,0,0));
          jbtnRemove.setMaximumSize(new Dimension(14,14));
          jbtnRemove.setMinimumSize(new Dimension(14,14));
          jbtnRemove.setPreferredSize(new Dimension(14,14));

          tmpGBCs = new GridBagConstraints();
          tmpGBCs.gridx = GridBagConstraints.RELATIVE;
          tmpGBCs.gridy = row;
          // Left margin is 0 after an add button and 2 when the remove button stands alone.
          int leftMargin = ((whichButtons & JSectionPanel.EDIT_BUTTON_ADD) != 0 ? 0 : 2);
          tmpGBCs.insets = new Insets(0,leftMargin,0,4);
      }
      // Same add-or-refresh rule as for the add button.
      if(((whichButtons & JSectionPanel.EDIT_BUTTON_REMOVE) != 0) && editable && (jbtnRemove.getParent() != this))
          add(jbtnRemove, tmpGBCs);
      else if(jbtnRemove != null)
      {
          tmpGBCs = gbl.getConstraints(jbtnRemove);
          int leftMargin = ((whichButtons & JSectionPanel.EDIT_BUTTON_ADD) != 0 ? 0 : 2);
          tmpGBCs.insets = new Insets(0,leftMargin, 0, 4);

          gbl.setConstraints(jbtnRemove, tmpGBCs);

          jbtnRemove.setVisible(editable);
      }
    }
  }

  /**
   * Swaps a section's body in place, using the old body's grid constraints; the same panel, or an
   * unknown name, does nothing.
   */
  public void setSectionPnl(String name, JPanel panel)
  {
    if(htSections.containsKey(name))
    {
      Object[] oa = (Object[])htSections.get(name);
      JPanel tmpPnl = (JPanel) oa[1];
      if(!tmpPnl.equals(panel))
      {
        // The table is updated before the toggles, so both toggles below act on the new panel.
        oa[1] = panel;
        GridBagLayout gbl = ((GridBagLayout) getLayout());
        gbl.layoutContainer(this);
        GridBagConstraints tmpGBCs = gbl.getConstraints(tmpPnl);


        boolean b = tmpPnl.isVisible();
        // Two toggles flip the new body's visibility twice, so it ends as it was. Example: a
        // visible new body is hidden and then shown again, and the header ends with the expanded
        // icon. Each toggle fires a show/hide event.
        toggleSectionVisible(name);
        remove(tmpPnl);
        add(panel, tmpGBCs);
        toggleSectionVisible(name);
      }
    }
  }

  /**
   * Toggles the latest section, found by its body's name; a section must have been created first.
   */
  public void toggleSectionVisible()
  { toggleSectionVisible(jpPrevSection.getName());}

  private void toggleSectionVisible(String name)
  {
    if(htSections.containsKey(name))
    {
      Object[] objs = (Object[])htSections.get(name);
      JLabel tmpLbl = (JLabel) objs[LBL_IDX];
      JPanel tmpPnl = (JPanel) objs[PNL_IDX];

      // The icon is chosen from the state before the flip: a visible body gets the collapsed icon
      // because it is about to hide.
      tmpLbl.setIcon(tmpPnl.isVisible() ? iCollapse : iExpand);

      tmpPnl.setVisible(!tmpPnl.isVisible());
      // The search runs only while p is null, so a panel with no parent yet tries again on the
      // next toggle.
      if(p == null)
      {

        p = getParent();
        while ((p != null) && ((p instanceof JSectionPanel) || (p instanceof JViewport)))
        {
          p = p.getParent();
        }
      }
      // Old and new values are different objects, so the event is always delivered to "show/hide"
      // listeners.
      firePropertyChange("show/hide",tmpPnl,this);
    }
  }

  public void setParentFrame(JFrame elFrame)
  { parentFrame = elFrame; }

  public JTextArea getJtaDescription() {
    return jtaDescription;
  }

  public void setJtaDescription(JTextArea jtaDescription) {
    this.jtaDescription = jtaDescription;
  }

  /**
   * Renames the control returned by the last add* call; it fails if nothing has been added yet.
   */
  public void setPrevName(String name)
  {
    cPrev.setName(name);
  }

  /**
   * JPanel's constructor can call this override before this class's field initializers run, which
   * is why jpBuffer is checked for null.
   */
  public void setBackground(Color color)
  {
    try{
    super.setBackground(color);
    }catch(Exception e)
    {
    }
    if(jpBuffer != null)
      jpBuffer.setBackground(color);
  }

  public boolean isSectionPaddingUsed()
  { return bUseSectionPadding;}

  /**
   * Can also run from JPanel's constructor, before htSections exists, hence the null checks.
   * Applies the setting to the filler and to the direct children of each body, except text fields;
   * the bodies themselves are left unchanged.
   */
  public void setOpaque(boolean isOpaque)
  {
    super.setOpaque(isOpaque);
    if (jpBuffer != null)
      jpBuffer.setOpaque(isOpaque);
    if (htSections != null)
    {
      for(Enumeration e = htSections.elements(); e.hasMoreElements();)
      {
        JPanel jp = (JPanel) ((Object [])e.nextElement())[PNL_IDX];
        Component[] cs = jp.getComponents();

        for (int i = 0; i < cs.length; i++)
        {
          if ((cs[i] != null) && (cs[i] instanceof JComponent) && !(cs[i] instanceof JTextField))
            ((JComponent) cs[i]).setOpaque(isOpaque);
        }
      }
    }
  }

  /**
   * Affects only later insertSection calls, and insertSection still forces it off when this panel
   * is nested.
   */
  public void useSectionPadding(boolean b)
  { bUseSectionPadding = b; }

  /**
   * The body and icon change only when the requested state differs from the current one. The event
   * still fires every time, because visible and !visible always differ. An unknown name does
   * nothing.
   */
  public void setSectionVisible(String name, boolean visible)
  {
    if(htSections.containsKey(name))
    {
      Object[] oa = (Object[])htSections.get(name);
      JPanel tmpPnl = (JPanel) oa[PNL_IDX];
      JSeparator jSep = (JSeparator) oa[SPL_IDX];
      JLabel tmpLbl = (JLabel) oa[LBL_IDX];
      if(!visible && tmpPnl.isVisible() || (visible && !tmpPnl.isVisible()))
      {
        tmpLbl.setIcon(!visible ? iCollapse : iExpand);
        tmpPnl.setVisible(visible);
      }
      firePropertyChange("show/hide", visible, !visible);
      revalidate();
      repaint();
    }
  }

  /**
   * Registered only for "show/hide" on nested bodies. It re-fires the event from this panel with
   * old and new values swapped, so a change deep in a nest passes up through each enclosing panel.
   */
  public void propertyChange(PropertyChangeEvent evt)
  {
    firePropertyChange("show/hide", evt.getNewValue(), evt.getOldValue());
  }

}
