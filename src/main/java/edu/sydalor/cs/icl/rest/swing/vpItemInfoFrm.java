/*
 * Builds the Get Info window: a JFrame whose content pane is a JSectionPanel that callers fill
 * through getJSectionPanel. The pane is laid out with a GridBagLayout, the frame is packed each
 * time it is shown, and it is hidden and disposed when the user closes it.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

public class vpItemInfoFrm extends JFrame {

    private JMenuItem jmActions;
    private JMenu jmContextMenu;
    private JMenuItem jmiInfo;
    private JMenuItem jmiOpen;
    private JSeparator jsep1;

    public vpItemInfoFrm(String title) {
        super(title);
        setContentPane(new JSectionPanel());
        ((JSectionPanel) getContentPane()).setParentFrame(this);
        initComponents();
    } // public vpItemInfoFrm

    private void initComponents() {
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


        getContentPane().setLayout(new GridBagLayout());

        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

    } // private void initComponents

    /**
     * Packing after the frame is shown sizes it to whatever sections exist at that moment,
     * including any added since an earlier pack; hiding skips the pack.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        if(b) {
            pack();
        }
    } // public void setVisible

    public JSectionPanel getJSectionPanel() {
        return (JSectionPanel) getContentPane();
    } // public JSectionPanel getJSectionPanel

    /**
     * Runs on window closing; hiding first and then disposing releases the frame's native
     * resources.
     */
    final void exitForm(java.awt.event.WindowEvent evt) {
        setVisible(false);
        dispose();
        System.gc();
    } // final void exitForm

} // public class vpItemInfoFrm
