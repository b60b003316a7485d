package edu.sydalor.cs.icl.rest.monitor;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the explore tree: it shows a part of the servers' domain names,
 * and keeps the name it stands for (the whole server name at a leaf).
 */
public class ExplorerNode extends DefaultMutableTreeNode {
    /**
     * Null until setName is called; it is kept apart from the label given to the constructor.
     */
    private String name = null;

    /**
     * @param elLabel the text shown for this node
     */
    public ExplorerNode(String elLabel) {
        super(elLabel);
    }

    public String getName() {
        return name;
    }

    public void setName(String elName) {
        name = elName;
    }
}
