/*
 * A plain info frame whose content pane is a JSectionPanel that callers fill through
 * getJSectionPanel before showing it. It builds a small Open, Get Info and Actions menu, packs
 * itself whenever it is made visible, and hides and disposes itself when its window is closed.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.GridBagLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * A bare bones frame object.
 */
public class vpItemInfoFrm
        extends JFrame {
    private JMenuItem jmActions;
    private JMenu jmContextMenu;
    private JMenuItem jmiInfo;
    private JMenuItem jmiOpen;
    private JSeparator jsep1;

    public vpItemInfoFrm(String title) {
        super(title);
        // The content pane must stay a JSectionPanel, because the next line and getJSectionPanel
        // both cast it to that type.
        setContentPane(new JSectionPanel());
        ((JSectionPanel)getContentPane()).setParentFrame(this);
        initComponents();
    }

    /**
     * Initialize the Component.
     */
    private void initComponents() { //GEN-BEGIN:initComponents
        jmContextMenu = new JMenu();
        jmiOpen = new JMenuItem();
        jmiInfo = new JMenuItem();
        jsep1 = new JSeparator();
        jmActions = new JMenuItem();
        jmContextMenu.setText("Menu");
        jmiOpen.setText("Open");
        jmiOpen.setOpaque(false);
        jmContextMenu.add(jmiOpen);
        jmiInfo.setText("Get Info");
        jmiInfo.setActionCommand("info");
        jmContextMenu.add(jmiInfo);
        jmContextMenu.add(jsep1);
        jmActions.setText("Actions");
        jmActions.setActionCommand("actions");
        jmActions.setEnabled(false);
        jmContextMenu.add(jmActions);
        // This replaces the layout of the JSectionPanel set as content pane, not of a separate
        // container.
        getContentPane().setLayout(new GridBagLayout());
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                exitForm(evt);
            }
        });
    } //GEN-END:initComponents

    /**
     * When this window is made visible it is packed, so the
     * appropriate size adjustment and layout operations are applied.
     */
    public void setVisible(boolean visibility) {
        super.setVisible(visibility);
        // Packing only when shown sizes the frame to the sections added after construction; hiding
        // skips the pack.
        if(visibility){
            pack();
        }
    }

    public JSectionPanel getJSectionPanel(){
        return (JSectionPanel)getContentPane();
    }

    /**
     * Hide and dispose of the frame.
     *
     * @param evt WindowEvent
     */

    final void exitForm(WindowEvent evt) { //GEN-FIRST:event_exitForm
        setVisible(false);
        // Dispose follows the hide so the frame's native resources are released once the user
        // closes it.
        dispose();
        System.gc();
    } //GEN-LAST:event_exitForm
}
