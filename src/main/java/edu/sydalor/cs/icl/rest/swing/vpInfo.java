package edu.sydalor.cs.icl.rest.swing;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class vpInfo extends javax.swing.JPanel {

    /** Index of the the label component in the object array stored in <b>htSections</b>. **/
    public static final int LBL_IDX=0;
    /** Index of the the section panel component in the object array stored in <b>htSections</b>. **/
    public static final int PNL_IDX=1;
    
    /** A hashtable to associate the name of the info section with the components used to display the section. **/
    private Hashtable htSections=new Hashtable();
    /** ImageIcon shown while a section is expanded. **/
    private static ImageIcon iiCollapse;
    /** ImageIcon shown while a section is collapsed. **/
    private static ImageIcon iiExpand;

    public vpInfo() {
        initComponents();

        iiCollapse=new ImageIcon(getClass().getResource("/pics/collapse.png"));
        iiExpand=new ImageIcon(getClass().getResource("/pics/expand.png"));
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
    }

    final void jlblKeyTyped(java.awt.event.KeyEvent ev) {
        String strName=((JLabel)ev.getSource()).getName();
        // The section name is the label name up to the first "_lbl", so a section name containing
        // "_lbl" is never found and does not toggle.
        setSectionVisible(strName.substring(0, strName.indexOf("_lbl")));
    }

    final void jlblMouseClicked(java.awt.event.MouseEvent ev) {
        
        // A double click sends a count of 1 and then 2, so it toggles once.
        if (ev.getClickCount()==1) {
            String strName=((JLabel)ev.getSource()).getName();
            setSectionVisible(strName.substring(0, strName.indexOf("_lbl")));
        }
    }


    public void createSection(String strName, String strDispName, String strTtip) {

        GridBagConstraints gbConstraints1=new GridBagConstraints();
        JPanel jpnl=new JPanel();
        jpnl.setLayout(new GridBagLayout());
        jpnl.setName(strName + "_pnl");

        JLabel jlbl = new JLabel(strDispName);
        // A new panel starts out visible, so its label starts with the collapse icon.
        jlbl.setIcon(iiCollapse);
        jlbl.setLabelFor(jpnl);
        jlbl.setName(strName + "_lbl");
        jlbl.setToolTipText(strTtip);
        jlbl.addKeyListener(new KeyAdapter() {
            public void keyTyped(KeyEvent ev) { jlblKeyTyped(ev);}
        });
        jlbl.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent ev) {jlblMouseClicked(ev);}
        });

        htSections.put(strName, new Object[]{jlbl, jpnl});

        // Each section takes two rows: the label, then its panel
        GridBagConstraints gbConstraints0=new GridBagConstraints();
        gbConstraints0.gridx=0;
        // The label row comes from the table size after the put, so names add rows in order: a
        // first section gets rows 0 and 1, a second gets rows 2 and 3. A repeated name replaces
        // its table entry without growing the size, so its new label and panel land on the rows of
        // the last section.
        gbConstraints0.gridy=2*(htSections.size()-1);
        gbConstraints0.fill=GridBagConstraints.HORIZONTAL;
        add(jlbl, gbConstraints0);


        gbConstraints1.gridx=0;
        gbConstraints1.gridy=2*htSections.size()-1;
        gbConstraints1.fill=GridBagConstraints.BOTH;
        add(jpnl, gbConstraints1);
    }

    /**
     * Switches the visible status of the panel associated with <b>strName</b>.
     *
     */
    private void setSectionVisible(String strName) {
        
        if (htSections.containsKey(strName)) {
            Object oa[] = (Object[]) htSections.get(strName);
            JLabel jlbl = (JLabel) oa[LBL_IDX];
            JPanel jpnl = (JPanel) oa[PNL_IDX];
            // The icon is picked from the state before the flip.
            jlbl.setIcon(jpnl.isVisible() ? iiExpand : iiCollapse);
            jpnl.setVisible(!jpnl.isVisible());
        }
    }
}
