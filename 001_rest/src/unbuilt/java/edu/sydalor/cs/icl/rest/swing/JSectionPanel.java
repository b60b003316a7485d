/*
 * Builds a vertical form of collapsible sections on a GridBagLayout. Each createSection call
 * appends an optional gray separator line, a clickable header label with a tree expand or collapse
 * icon, and the section's own GridBagLayout panel, one row each. It records label, panel and panel
 * row in htSections under the section name. The add* overloads then append captioned fields, check
 * boxes, combo boxes, text areas and lists as new rows of a section: either a named one or, when
 * no section is given, the one created last, so createSection must run before those overloads.
 * Clicking or typing on a header, or calling toggleSectionVisible, flips that section between
 * shown and hidden, swaps its icon and repacks the parent frame if one was set.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionListener;

public class JSectionPanel extends JPanel
{

    // Indices into each section's entry array
    public static final int LBL_IDX = 0;
    /**
     * Entries are stored as {header JLabel, section JPanel, Integer row of that panel}, so PNL_IDX
     * is 1 and ROW_IDX is 2.
     */
    public static final int PNL_IDX = LBL_IDX + 1;
    public static final int ROW_IDX = PNL_IDX + 1;

    /**
     * Static, so setFirstRowVisible changes it for every JSectionPanel. When true, only the first
     * section created in a panel starts expanded; when false, every section starts collapsed.
     */
    private static boolean FIRST_ROW_VISIBLE = true;



    /**
     * One renderer instance shared by the lists of every JSectionPanel.
     */
    private static final LocCellRenderer lcr = new LocCellRenderer();

    /**
     * Maps each section name to its entry array. Reusing a name in createSection replaces the
     * table entry, while the earlier components stay in the panel.
     */
    private Hashtable htSections = new Hashtable();

    /**
     * Look-and-feel tree icons read once when the class loads; iCollapse marks a hidden section
     * and iExpand a shown one.
     */
    private static Icon iCollapse = (Icon) UIManager.get( "Tree.collapsedIcon" );
    private static Icon iExpand = (Icon) UIManager.get( "Tree.expandedIcon" );

    /**
     * Last component recorded by an add* method other than add(JComponent); setPrevName renames
     * it.
     */
    private Component cPrev = null;

    /**
     * Text area most recently added with bForDescription true, returned by getJtaDescription.
     */
    private JTextArea jtaDescription = null;
    /**
     * Section created last. Every overload without a section argument writes into it, so it is
     * null until createSection runs.
     */
    private JPanel jpPrevSection = null;

    /**
     * Grid row of the most recently added section panel.
     */
    private int jpSectionPnlIdx = 0;

    /**
     * Filler panel with weighty 1 that soaks up spare height below the last section. Only the
     * padded constructor builds it; otherwise it stays null.
     */
    private JPanel jpBuffer = null;

    private boolean bIsFirst = true;

    /**
     * Chooses where separators go: false puts one above each section after the first, true puts
     * one below every section, followed by jpBuffer.
     */
    private boolean bUseSectionPadding = true;

    /**
     * When set, layout changes call pack() on this frame so it resizes to fit.
     */
    private JFrame parentFrame = null;

    /**
     * Creates an unpadded panel, so separators go between sections and no filler row is used.
     */
    public JSectionPanel()
    {
        this( false );
    }
    
    public JSectionPanel(boolean bUseSectionPadding)
    {
        this.bUseSectionPadding = bUseSectionPadding;
        
        if (this.bUseSectionPadding)
        {
            // Add jpBuffer so that the layout is only as tall as it has to be not
            // more.
            jpBuffer = new JPanel();
            GridBagConstraints gridBagConstraints;
    
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 0.5;
            gridBagConstraints.weighty = 1.0;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            // Matches the filler's opacity to this panel; setOpaque keeps the two in step later.
            jpBuffer.setOpaque(isOpaque());
            // This add happens before initComponents installs the GridBagLayout, but createSection
            // removes jpBuffer and re-adds it with fresh constraints on every call.
            add(jpBuffer, gridBagConstraints);
        }
        
        // Set up the layout
        initComponents();
    }

    /**
     * Installs the GridBagLayout that createSection and setSectionPnl cast getLayout() to when
     * counting rows.
     */
    private void initComponents()
    {
        setLayout(new GridBagLayout());
    }
    
    /**
     * Affects sections created afterwards in all instances, not ones already built.
     */
    public static void setFirstRowVisible(boolean bIsVisible)
    {
        FIRST_ROW_VISIBLE = bIsVisible;
    }
    
    /**
     * Appends comp as a new full-width row at the bottom of the last created section, without
     * setting cPrev. As an overload of Container.add(Component), it is chosen for any argument
     * whose static type is JComponent, so such a call lands in that section rather than in this
     * panel, and a section must already exist.
     */
    public java.awt.Component add(JComponent comp)
    {
        GridBagLayout gbl = (GridBagLayout)jpPrevSection.getLayout();
        // layoutContainer refreshes the layout info that getLayoutDimensions reports, so the count
        // includes components added since the last layout. dim[1] holds one height per row, so its
        // length is the next free row, 0 for an empty section.
        gbl.layoutContainer(jpPrevSection);
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;
        GridBagConstraints gc = new GridBagConstraints();
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = iNumRows;
        gc.weightx = 0.5d;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        jpPrevSection.add(comp, gc);
        return comp;
    }

    /**
     * Recovers the section name by cutting the label's name at the first "_lbl", e.g. "opts_lbl"
     * gives "opts"; a section name that itself contains "_lbl" would be cut short, so names must
     * avoid it.
     */
    final void jlblKeyTyped(java.awt.event.KeyEvent evt)
    {
        JLabel jlbl = (JLabel) evt.getSource();
        String sName = jlbl.getName();
        int iUndIdx = sName.indexOf( "_lbl" );
        setSectionVisible( sName.substring( 0, iUndIdx ) );
    }

    /**
     * Only single clicks toggle. A double click delivers a count-1 event, which toggles, then a
     * count-2 event, which is ignored.
     */
    final void jlblMouseClicked(java.awt.event.MouseEvent evt)
    {
        if (evt.getClickCount() == 1)
        {
            JLabel jlbl = (JLabel) evt.getSource();
            String sName = jlbl.getName();
            int iUndIdx = sName.indexOf( "_lbl" );

            setSectionVisible( sName.substring( 0, iUndIdx ) );
        }
    }

    /**
     * Uses this panel's current background as the section color.
     */
    public JPanel createSection( String sSectionName, String sLabelName,
            String sToolTip )
    {
        return createSection( sSectionName, sLabelName, sToolTip, getBackground() );
    }
    
    /**
     * A null panel makes the full overload create a fresh GridBagLayout panel for the section.
     */
    public JPanel createSection( String sSectionName, String sLabelName,
            String sToolTip, Color color )
    {
        return createSection( sSectionName, sLabelName,
            sToolTip, color, null );
    }

    /**
     * Appends a section below the existing rows and makes it the target of the section-less add*
     * overloads. A supplied jpNewSection must use GridBagLayout, since the add* methods cast its
     * layout, and its opacity, background and name are overwritten.
     */
    public JPanel createSection( String sSectionName, String sLabelName,
            String sToolTip, Color color, JPanel jpNewSection )
    {

        GridBagConstraints gc = new GridBagConstraints();

        try
        {
            // Takes the filler out before counting rows so the new section goes where the filler
            // was; it is re-added at the bottom later. Without padding jpBuffer is null, and
            // whatever remove throws is ignored.
            remove( jpBuffer );
        }
        catch (Exception e)
        {
            // we were not using jpBuffer (used in padded option)
        }

        JPanel pnlNewSec = null;

        // Creates the section and then adds the section
        if (jpNewSection != null)
        {
            pnlNewSec = jpNewSection;
        } else
        {
            pnlNewSec = new JPanel( new GridBagLayout() );
        }

        pnlNewSec.setOpaque( isOpaque() );
        pnlNewSec.setBackground( color );
        // The "_pnl", "_sep" and "_lbl" suffixes let toggleSectionVisible and the header listeners
        // map a component back to its section name.
        pnlNewSec.setName( sSectionName + "_pnl" );
        GridBagLayout gbl = (GridBagLayout) getLayout();
        // Lays out first so the row count below reflects every visible row now in this panel.
        gbl.layoutContainer( this );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        // Set the panel to not visible if more than 1 row
        if (FIRST_ROW_VISIBLE)
            pnlNewSec.setVisible( iNumRows <= 0 );
        else
            pnlNewSec.setVisible( false );

        // Create the separator
        JPanel pnlSep = new JPanel();
        pnlSep.setBackground( Color.GRAY );
        // One pixel high; HORIZONTAL fill stretches it across the width.
        pnlSep.setMinimumSize( new Dimension( 150, 1 ) );
        pnlSep.setMaximumSize( new Dimension( Integer.MAX_VALUE, 1 ) );
        pnlSep.setPreferredSize( new Dimension( 150, 1 ) );
        pnlSep.setName( sSectionName + "_sep" );

        JLabel jlblSelector = new javax.swing.JLabel( sLabelName );
        // A hidden panel gets the collapsed icon and a shown one the expanded icon, the same rule
        // setSectionVisible applies when toggling.
        jlblSelector.setIcon( !pnlNewSec.isVisible() ? iCollapse : iExpand );
        jlblSelector.setLabelFor( pnlNewSec );
        jlblSelector.setName( sSectionName + "_lbl" );
        jlblSelector.setMaximumSize( jlblSelector.getPreferredSize() );
        jlblSelector.setMinimumSize( jlblSelector.getPreferredSize() );
        jlblSelector.setToolTipText( sToolTip );
        // Both listeners route to methods that toggle the section by parsing this label's name.
        jlblSelector.addKeyListener( new java.awt.event.KeyAdapter()
        {

            public void keyTyped(java.awt.event.KeyEvent evt)
            {
                jlblKeyTyped( evt );
            }

        } );
        jlblSelector.addMouseListener( new java.awt.event.MouseAdapter()
        {

            public void mouseClicked(java.awt.event.MouseEvent evt)
            {
                jlblMouseClicked( evt );
            }

        } );

        
        // GridBagLayout skips invisible components when measuring, so a collapsed section panel
        // may be missing from the count above. Adding one row per hidden panel keeps the new rows
        // from landing on it, and extra empty rows take no height.
        Enumeration eSections = htSections.elements();
        while (eSections.hasMoreElements())
        {
            if (!(((JPanel)(((Object[])(eSections.nextElement())))[ PNL_IDX ]).isVisible()))
                iNumRows++;
        }

        // Without padding, the separator sits above every section except the first. With the first
        // section expanded, the second goes to rows 2 (separator), 3 (header) and 4 (panel).
        if (!bUseSectionPadding && iNumRows > 0)
        {
            // Get the appropriate constraints and add the separator to the
            // panel
            gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = iNumRows++;
            gc.weightx = 0.5d;
            gc.insets = new Insets( 1, 0, 1, 0 );
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.NORTHWEST;
            add( pnlSep, gc );
        }
        // Get the appropriate constraints and add the label to the
        // panel
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = iNumRows++;
        gc.weightx = 0.5d;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.NORTHWEST;
        add( jlblSelector, gc );

        // Get the appropriate constraints and add the section to the
        // panel
        gc = new GridBagConstraints();
        gc.gridx = 0;
        gc.gridy = iNumRows++;
        // Remembers which row holds the section panel.
        jpSectionPnlIdx = gc.gridy;
        gc.weightx = 0.5d;
        // Nested JSectionPanels are indented 12 pixels, other section panels 9.
        if (pnlNewSec instanceof JSectionPanel)
            gc.insets = new Insets( 0, 3 * 4, 0, 0 );
        else
            gc.insets = new Insets( 0, 9, 0, 0 );
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        add( pnlNewSec, gc );

        // Save the section reference for the user to change later
        // Keep track of what row the panel was put into
        htSections.put( sSectionName, new Object[]
        { jlblSelector, pnlNewSec, new Integer( iNumRows - 1 ) } );

        // Add Gray line separating from next section.  Also add buffer panel
        // to allow all sections to start from the top.
        if (bUseSectionPadding)
        {
            // Get the appropriate constraints and add the separator to the
            // panel
            gc = new GridBagConstraints();
            // Padded layout puts the separator below the panel, then the filler as the new last
            // row. First section: header 0, panel 1, separator 2, filler 3; the next call removes
            // the filler, counts 3 rows and starts at row 3.
            gc.gridx = 0;
            gc.gridy = iNumRows++;
            gc.weightx = 0.5d;
            gc.insets = new Insets( 1, 4, 1, 0 );
            gc.fill = GridBagConstraints.HORIZONTAL;
            gc.anchor = GridBagConstraints.NORTHWEST;
            add( pnlSep, gc );

            gc = new GridBagConstraints();
            gc.gridx = 0;
            gc.gridy = iNumRows++;
            gc.weightx = 0.5;
            gc.weighty = 1.0;
            gc.anchor = GridBagConstraints.NORTHWEST;
            gc.fill = GridBagConstraints.BOTH;
            add( jpBuffer, gc );
        }

        // Tell the frame it needs to resize.
        if (parentFrame != null)
            parentFrame.pack();
        // Later section-less add* calls target this panel.
        jpPrevSection = pnlNewSec;
        return pnlNewSec;
    }

    /**
     * Adds to the last created section.
     */
    public JComponent addComponent(JComponent jComp)
    {
        return addComponent( jpPrevSection, jComp );
    }

    /**
     * getSectionPnl returns null for an unknown name, and the panel overload then fails on that
     * null.
     */
    public JComponent addComponent(String sSectionName, JComponent jComp)
    {
        return addComponent( getSectionPnl( sSectionName ), jComp );
    }

    /**
     * Appends jComp as a new row spanning every column and taking spare width and height (weights
     * 1), and records it in cPrev.
     */
    public JComponent addComponent(JPanel jPanel, JComponent jComp)
    {
        // Add the component to the panel
        JPanel JPanel = jPanel;
        GridBagLayout gbl = (GridBagLayout) JPanel.getLayout();
        // As in add(JComponent), laying out first makes the row count current, and that count is
        // the index of the new row.
        gbl.layoutContainer( JPanel );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;

        GridBagConstraints gc = new GridBagConstraints();
        gc = new GridBagConstraints();
        gc.gridy = iNumRows;
        gc.gridx = iCurCol;
        gc.ipadx = 2;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.BOTH;
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.gridwidth = GridBagConstraints.REMAINDER;

        JPanel.add( jComp, gc );

        cPrev = jComp;

        return jComp;
    }

    /**
     * Value only, no caption, in the last created section.
     */
    public JLabel addTextLbl(String sText)
    {
        return addTextLbl( jpPrevSection, null, sText );
    }

    public JLabel addTextLbl(String sLabel, String sText)
    {
        return addTextLbl( jpPrevSection, sLabel, sText );
    }

    public JLabel addTextLbl(String sSectionName, String sLabel, String sText)
    {
        return addTextLbl( getSectionPnl( sSectionName ), sLabel, sText );
    }

    /**
     * Puts an optional right-aligned caption in column 0 and the text, as a JLabel, in column 1 of
     * a new row, so captions and values line up across rows; with a null caption, column 0 stays
     * empty.
     */
    public JLabel addTextLbl(JPanel jPanel, String sLabel, String sText)
    {
        // Add the label to the panel
        JPanel JPanel = jPanel;
        GridBagLayout gbl = (GridBagLayout) JPanel.getLayout();
        gbl.layoutContainer( JPanel );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;
        if (sLabel != null)
        {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = iNumRows;
            gc.gridx = iCurCol;
            gc.anchor = GridBagConstraints.NORTHEAST;
            JPanel.add( new JLabel( sLabel ), gc );
        }

        // Add the text to the panel, always in the second column
        GridBagConstraints gcText = new GridBagConstraints();
        gcText = new GridBagConstraints();
        gcText.gridy = iNumRows;
        gcText.gridx = 1;
        gcText.ipadx = 2;
        gcText.anchor = GridBagConstraints.NORTHWEST;
        gcText.fill = GridBagConstraints.HORIZONTAL;
        gcText.weightx = 1.0;

        JLabel jlblText = new JLabel( sText );
        JPanel.add( jlblText, gcText );

        cPrev = jlblText;

        return jlblText;
    }

    public JTextField addTextField(String sLabel, String sName)
    {
        return addTextField( jpPrevSection, sLabel, null, sName );
    }
    
    public JTextField addTextField(String sLabel, String sName, String sToolTipText)
    {
        return addTextField( jpPrevSection, sLabel, sName, sToolTipText );
    }

    public JTextField addTextField(String sSectionName, String sLabel, String sName,
        String sToolTipText)
    {
        return addTextField( getSectionPnl( sSectionName ), sLabel, sName, sToolTipText );
    }

    /**
     * Same two-column row as addTextLbl but with an editable field whose initial text is sName.
     * The tooltip is set only on the caption, so with no caption it is not used.
     */
    public JTextField addTextField(JPanel jPanel, String sLabel, String sName,
        String sToolTipText)
    {
        // Add the label to the panel
        JPanel jPanelRet = jPanel;
        GridBagLayout gbl = (GridBagLayout) jPanelRet.getLayout();
        gbl.layoutContainer( jPanelRet );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;
        if (sLabel != null)
        {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = iNumRows;
            gc.gridx = iCurCol;
            gc.anchor = GridBagConstraints.NORTHEAST;
            JComponent jc = new JLabel( sLabel );
            jPanel.add( jc, gc );
            if (sToolTipText != null)
                jc.setToolTipText( sToolTipText );
        }

        // Add the text field to the panel, always in the second column
        GridBagConstraints gcText = new GridBagConstraints();
        gcText.gridy = iNumRows;
        gcText.gridx = 1;
        gcText.anchor = GridBagConstraints.NORTHWEST;
        gcText.fill = GridBagConstraints.HORIZONTAL;
        gcText.weightx = 1.0;
        gcText.ipadx = 2;

        JTextField jta = new JTextField();

        if (sName != null)
            jta.setText( sName );

        jPanelRet.add( jta, gcText );

        cPrev = jta;

        return jta;
    }

    /**
     * Unselected, no tooltip, in the last created section.
     */
    public JCheckBox addCheckBox(String sLabel)
    {
        return addCheckBox( jpPrevSection, sLabel, false, null );
    }

    public JCheckBox addCheckBox(String sLabel, boolean bSel)
    {
        return addCheckBox( jpPrevSection, sLabel, bSel, null );
    }

    public JCheckBox addCheckBox(String sLabel, boolean bSel,
        String sToolTipText)
    {
        return addCheckBox( jpPrevSection, sLabel, bSel, sToolTipText );
    }

    public JCheckBox addCheckBox(String sSectionName, String sLabel, boolean bSel,
        String sToolTipText)
    {
        return addCheckBox( getSectionPnl( sSectionName ), sLabel, bSel, sToolTipText );
    }

    /**
     * The box spans the whole row from column 0 with its own text instead of a caption, and takes
     * this panel's background and opacity.
     */
    public JCheckBox addCheckBox(JPanel jPanel, String sLabel, boolean bSel,
        String sToolTipText)
    {
        JPanel JPanelTmp = jPanel;
        GridBagLayout gbl = (GridBagLayout) JPanelTmp.getLayout();
        gbl.layoutContainer( JPanelTmp );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;

        // Add the check box to the panel
        GridBagConstraints gc = new GridBagConstraints();
        gc = new GridBagConstraints();
        gc.gridy = iNumRows;
        gc.gridx = iCurCol;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.NORTHWEST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 1.0;
        gc.ipadx = 2;

        JCheckBox jchk = new JCheckBox();
        jchk.setBackground( getBackground() );
        jchk.setOpaque( isOpaque() );
        if (sLabel != null)
            jchk.setText( sLabel );
        jchk.setSelected( bSel );
        if (sToolTipText != null)
            jchk.setToolTipText( sToolTipText );

        JPanelTmp.add( jchk, gc );

        cPrev = jchk;

        return jchk;
    }

    public JComboBox addComboBox(String sLabel, Object oValues[],
        boolean bEditable)
    {
        return addComboBox( jpPrevSection, sLabel, oValues, null, bEditable );
    }

    public JComboBox addComboBox(String sLabel, Object oValues[],
        String sToolTipText, boolean bEditable)
    {
        return addComboBox( jpPrevSection, sLabel, oValues, sToolTipText, bEditable );
    }

    public JComboBox addComboBox(String sSectionName, String sLabel, Object oValues[],
        String sToolTipText, boolean bEditable)
    {
        return addComboBox( getSectionPnl( sSectionName ), sLabel, oValues,
            sToolTipText, bEditable );
    }

    public JComboBox addComboBox(JPanel jPanel, String sLabel,
        Object oValues[], String sToolTipText, boolean bEditable)
    {
        // Builds the combo first so the caption can point to it with setLabelFor. The drop-down
        // shows at most 3 rows, and the first value is preselected when there is any.
        JComboBox jchkRet = new JComboBox( oValues );
        jchkRet.setEditable( bEditable );
        jchkRet.setMaximumRowCount( 3 );
        if (oValues.length > 0)
            jchkRet.setSelectedIndex( 0 );
        if (sToolTipText != null)
            jchkRet.setToolTipText( sToolTipText );

        JPanel JPanelTmp = jPanel;
        GridBagLayout gbl = (GridBagLayout) JPanelTmp.getLayout();
        gbl.layoutContainer( JPanelTmp );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;
        if (sLabel != null)
        {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = iNumRows;
            gc.gridx = iCurCol;
            gc.anchor = GridBagConstraints.NORTHEAST;
            JLabel jlblLab = new JLabel( sLabel );
            jlblLab.setLabelFor( jchkRet );
            jPanel.add( jlblLab, gc );
            if (sToolTipText != null)
                jlblLab.setToolTipText( sToolTipText );
        }

        // Add the combo box to the panel, always in the second column
        GridBagConstraints gcText = new GridBagConstraints();
        // Column 1 to the row's end, beside the optional caption.
        gcText.gridy = iNumRows;
        gcText.gridx = 1;
        gcText.gridwidth = GridBagConstraints.REMAINDER;
        gcText.fill = GridBagConstraints.HORIZONTAL;
        gcText.weightx = 1.0;
        gcText.anchor = GridBagConstraints.NORTHWEST;
        gcText.ipadx = 2;

        JPanelTmp.add( jchkRet, gcText );

        cPrev = jchkRet;

        return jchkRet;
    }

    /**
     * bForDescription true also makes the area the one getJtaDescription returns.
     */
    public JTextArea addTextArea(String sValues, boolean bForDescription)
    {
        return addTextArea( jpPrevSection, null, sValues, null,
            bForDescription );
    }

    public JTextArea addTextArea(String sValues)
    {
        return addTextArea( jpPrevSection, null, sValues, null, false );
    }

    public JTextArea addTextArea(String sLabel, String sValues,
        String sToolTipText)
    {
        return addTextArea( jpPrevSection, sLabel, sValues, sToolTipText, false );
    }

    public JTextArea addTextArea(String sLabel, String sValues,
        boolean bForDescription)
    {
        return addTextArea( jpPrevSection, sLabel, sValues, null, bForDescription );
    }

    public JTextArea addTextArea(String sSectionLbl, String sLabel,
        String sValues, boolean bForDescription)
    {
        return addTextArea( getSectionPnl( sSectionLbl ), sLabel, sValues,
            null, bForDescription );
    }

    public JTextArea addTextArea(String sSectionLbl, String sLabel,
        String sValues, String sToolTipText)
    {
        return addTextArea( getSectionPnl( sSectionLbl ), sLabel, sValues,
            sToolTipText, false );
    }

    public JTextArea addTextArea(JPanel jPanel, String sLabel,
        String sValues, boolean bForDescription)
    {
        return addTextArea( jPanel, sLabel, sValues, null, bForDescription );
    }

    /**
     * Unlike the other fields, the caption takes a row of its own and the text area starts below
     * it in column 0, spanning the row. The area shows 4 rows inside a scroll pane, and the
     * JTextArea itself, not the scroll pane, is returned and kept in cPrev.
     */
    public JTextArea addTextArea(JPanel jPanel, String sLabel,
        String sValues, String sToolTipText, boolean bForDescription)
    {
        JPanel jPanelTmp = jPanel;
        GridBagLayout gbl = (GridBagLayout) jPanelTmp.getLayout();
        gbl.layoutContainer( jPanelTmp );
        int[][] dim = gbl.getLayoutDimensions();

        JTextArea jtaDes = new JTextArea( sValues );
        jtaDes.setRows( 4 );
        if (sToolTipText != null)
            jtaDes.setToolTipText( sToolTipText );
        // Area, scroll pane and viewport all follow this panel's opacity, so a transparent panel
        // shows through all three layers.
        jtaDes.setOpaque( isOpaque() );
        JScrollPane jspDes = new JScrollPane( jtaDes );
        jspDes.setOpaque( isOpaque() );
        jspDes.getViewport().setOpaque( isOpaque() );

        if (bForDescription)
            jtaDescription = jtaDes;

        int iCurRow = dim[1].length;
        int iCurCol = 0;
        if (sLabel != null)
        {
            // The label goes on its own row above the text area
            GridBagConstraints gc = new GridBagConstraints();
            // Post-increment puts the caption on row n and the text area on n+1.
            gc.gridy = iCurRow++;
            gc.gridx = iCurCol;
            gc.anchor = GridBagConstraints.NORTHEAST;
            JLabel jlblLab = new JLabel( sLabel );
            jlblLab.setLabelFor( jtaDes );
            if (sToolTipText != null)
                jlblLab.setToolTipText( sToolTipText );
            jPanelTmp.add( jlblLab, gc );
        }

        // Add the text area to the panel
        GridBagConstraints gcText = new GridBagConstraints();
        gcText.gridy = iCurRow;
        gcText.gridx = iCurCol;
        gcText.gridwidth = 2 - iCurCol;
        gcText.fill = GridBagConstraints.HORIZONTAL;
        gcText.anchor = GridBagConstraints.NORTHWEST;
        gcText.gridwidth = GridBagConstraints.REMAINDER;
        gcText.weightx = 0.9;
        gcText.ipadx = 2;
        gcText.insets = new Insets( 1, 1, 1, 1 );

        jPanelTmp.add( jspDes, gcText );

        cPrev = jtaDes;

        return jtaDes;
    }

    /**
     * Overloads without a length show 3 visible rows; those without bLabelAbove put the caption
     * above.
     */
    public JList addList(Object oValues[], ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, null, oValues, true, jlblan );
    }

    public JList addList(Object oValues[], int iLength, ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, null, oValues, iLength, true, jlblan );
    }

    public JList addList(String sLabel, Object oValues[])
    {
        return addList( jpPrevSection, sLabel, oValues, true, null );
    }

    public JList addList(String sLabel, Object oValues[], boolean bLabelAbove)
    {
        return addList( jpPrevSection, sLabel, oValues, bLabelAbove, null );
    }

    public JList addList(String sLabel, Object oValues[], int iLength)
    {
        return addList( jpPrevSection, sLabel, oValues, iLength, true, null );
    }

    public JList addList(String sLabel, Object oValues[], int iLength,
        boolean bLabelAbove)
    {
        return addList( jpPrevSection, sLabel, oValues, iLength, bLabelAbove, null );
    }

    public JList addList(String sLabel, Object oValues[], ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, sLabel, oValues, true, jlblan );
    }

    public JList addList(String sLabel, Object oValues[], boolean bLabelAbove,
        ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, sLabel, oValues, bLabelAbove, jlblan );
    }

    public JList addList(String sLabel, Object oValues[], int iLength,
        ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, sLabel, oValues, iLength, true, jlblan );
    }

    public JList addList(String sLabel, Object oValues[], int iLength,
        boolean bLabelAbove, ListSelectionListener jlblan)
    {
        return addList( jpPrevSection, sLabel, oValues, iLength, bLabelAbove, jlblan );
    }

    public JList addList(JPanel jPanel, String sLabel,
        Object oValues[], boolean bLabelAbove, ListSelectionListener jlblan)
    {
        return addList( jPanel, sLabel, oValues, 3, bLabelAbove, jlblan );
    }

    public JList addList(String sSectionName, String sLabel,
        Object oValues[], boolean bLabelAbove, ListSelectionListener jlblan)
    {
        return addList( getSectionPnl( sSectionName ), sLabel, oValues, 3,
            bLabelAbove, jlblan );
    }

    public JList addList(String sSectionName, String sLabel,
        Object oValues[], int iLength, boolean bLabelAbove,
        javax.swing.event.ListSelectionListener jlblan)
    {
        return addList( getSectionPnl( sSectionName ), sLabel, oValues, iLength,
            bLabelAbove, jlblan );
    }

    /**
     * Places the caption either above the list or beside it, then adds the list in a scroll pane
     * that takes spare width and height (weights 0.9). cPrev gets the list, not its scroll pane.
     */
    public JList addList(JPanel jPanel, String sLabel,
        Object oValues[], int iLength, boolean bLabelAbove,
        ListSelectionListener jlblan)
    {
        JList jlblRet = new JList();

        JPanel jPanelTmp = jPanel;
        GridBagLayout gbl = (GridBagLayout) jPanelTmp.getLayout();
        gbl.layoutContainer( jPanelTmp );
        int[][] dim = gbl.getLayoutDimensions();
        int iNumRows = dim[1].length;

        int iCurCol = 0;
        if (sLabel != null)
        {
            GridBagConstraints gc = new GridBagConstraints();
            gc.gridy = iNumRows;
            gc.gridx = iCurCol;
            // Starting at row 5: with bLabelAbove, caption at (0,5) and list at (0,6); without it,
            // caption at (0,5) and list at (1,5).
            if (bLabelAbove)
                iNumRows++;
            else
                iCurCol++;

            gc.anchor = bLabelAbove ? GridBagConstraints.NORTHWEST
                : GridBagConstraints.NORTHEAST;
            JLabel jlblLab = new JLabel( sLabel );
            jlblLab.setLabelFor( jlblRet );
            jPanel.add( jlblLab, gc );
        }

        // A null or empty value array is replaced by a single "none" entry.
        if (oValues == null || oValues.length == 0)
        {
            oValues = new String[1];
            oValues[ 0 ] = "none";
        }

        jlblRet.setListData( oValues );
        jlblRet.setVisibleRowCount( iLength );
        jlblRet.setOpaque( isOpaque() );
        jlblRet.setCellRenderer( lcr );

        if (jlblan != null)
            jlblRet.addListSelectionListener( jlblan );

        JScrollPane jspDes = new JScrollPane( jlblRet );
        jspDes.setOpaque( isOpaque() );
        jspDes.getViewport().setOpaque( isOpaque() );
        cPrev = jlblRet;

        // Add the list to the panel
        GridBagConstraints gcText = new GridBagConstraints();
        gcText.gridy = iNumRows;
        gcText.gridx = iCurCol;
        gcText.gridwidth = 2 - iCurCol;
        gcText.fill = GridBagConstraints.BOTH;
        gcText.insets = new Insets( 1, 1, 1, 1 );
        gcText.anchor = GridBagConstraints.NORTHWEST;
        gcText.ipadx = 2;
        gcText.gridwidth = GridBagConstraints.REMAINDER;
        gcText.weightx = 0.9;
        gcText.weighty = 0.9;

        jPanel.add( jspDes, gcText );

        return jlblRet;
    }

    /**
     * Packs the parent frame after being shown so it grows to fit this panel.
     */
    public void setVisible(boolean bVisible)
    {
        super.setVisible( bVisible );
        if (bVisible && parentFrame != null)
        {
            // Tell the frame it needs to resize.
            parentFrame.pack();
        }
    }

    /**
     * Returns null when no section has that name.
     */
    public JPanel getSectionPnl(String sSection)
    {
        if (htSections.containsKey( sSection ))
        {
            Object o[] = (Object[]) htSections.get( sSection );
            return (JPanel) o[ PNL_IDX ];
        }

        return null;
    }

    public void changeSectionPanel(String _sSection, JPanel _pnlPlugin)
    {
        if (htSections.containsKey( _sSection ))
        {
            Object o[] = (Object[]) htSections.get( _sSection );

        }
    }

    /**
     * Replaces a section's panel in place. The new panel takes the old one's grid constraints and
     * its slot in the table, and the old panel is removed. Passing the panel already installed
     * changes nothing.
     */
    public void setSectionPnl(String sSection, JPanel jSectionPnl)
    {
        if (htSections.containsKey( sSection ))
        {
            Object o[] = (Object[]) htSections.get( sSection );
            JPanel jPrevSectionPnl = (JPanel) o[ PNL_IDX ];

            if (!jPrevSectionPnl.equals( jSectionPnl ))
            {
                // The table now points at the new panel, so the setSectionVisible calls below act
                // on it, not the old one.
                o[ PNL_IDX ] = jSectionPnl;

                GridBagLayout gbl = (GridBagLayout) getLayout();
                gbl.layoutContainer( this );

                // Reads the old panel's constraints before removing it, since removal drops them
                // from the layout.
                GridBagConstraints gbc = (GridBagConstraints) gbl.getConstraints( jPrevSectionPnl );

                jPrevSectionPnl.isVisible();
                // The two toggles leave the new panel's visibility as it was and set the header
                // icon to match it. A hidden replacement goes shown then hidden again, ending with
                // iCollapse.
                setSectionVisible( sSection );
                remove( jPrevSectionPnl );
                add( jSectionPnl, gbc );

                setSectionVisible( sSection );
            }
        }
    }

    /**
     * Toggles the last created section, recovering its name from the "_pnl" suffix createSection
     * set; a section must exist.
     */
    public void toggleSectionVisible()
    {
        String sName = jpPrevSection.getName();
        int iUndIdx = sName.indexOf( "_pnl" );
        setSectionVisible( sName.substring( 0, iUndIdx ) );
    }

    /**
     * Flips the panel's visibility and sets the icon from the state before the flip: a shown panel
     * becomes hidden and gets iCollapse. Unknown names are ignored.
     */
    private void setSectionVisible(String sSection)
    {
        if (htSections.containsKey( sSection ))
        {
            Object o[] = (Object[]) htSections.get( sSection );
            JLabel jlbl = (JLabel) o[ LBL_IDX ];
            JPanel jpnl = (JPanel) o[ PNL_IDX ];
            jlbl.setIcon( jpnl.isVisible() ? iCollapse : iExpand );
            jpnl.setVisible( !jpnl.isVisible() );

            if (parentFrame != null)
            {
                // Tell the frame it needs to resize.
                parentFrame.pack();
            }
        }
    }

    public void setParentFrame(JFrame frame)
    {
        parentFrame = frame;
    }

    public JTextArea getJtaDescription()
    {
        return jtaDescription;
    }

    public void setJtaDescription(JTextArea jtaDescription)
    {
        this.jtaDescription = jtaDescription;
    }

    /**
     * Renames the component last recorded in cPrev; throws if no recording add* method has run
     * yet.
     */
    public void setPrevName(String sName)
    {
        cPrev.setName( sName );
    }
    
    /**
     * setBackground can run from the superclass constructor before this object's fields are set,
     * and jpBuffer is null without padding; the null check covers both, and otherwise the filler
     * follows the panel's color.
     */
    public void setBackground(Color color)
    {
        try{ super.setBackground(color); } catch(Exception e){}
        
        if (jpBuffer != null)
            jpBuffer.setBackground(color);
    }
    
    public boolean isSectionPaddingUsed()
    {
        return bUseSectionPadding;
    }
    
    /**
     * Keeps the filler's opacity in step with this panel.
     */
    public void setOpaque(boolean isOpaque)
    {
        super.setOpaque(isOpaque);
        
        if (jpBuffer != null)
            jpBuffer.setOpaque(isOpaque);
    }
    
    /**
     * Only changes the flag read by later createSection calls; it neither creates jpBuffer nor
     * moves rows already added.
     */
    public void useSectionPadding(boolean bUseSectionPadding)
    {
        this.bUseSectionPadding = bUseSectionPadding;
    }
}
