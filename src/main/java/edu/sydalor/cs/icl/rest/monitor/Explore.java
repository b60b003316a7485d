/*
 * Builds and maintains a Swing tree panel that groups registered servers by the dot-separated
 * parts of their reversed names. It also keeps each server's selected flag and opacity in step
 * with what the user selects. AddNode records a server in NODETABLE and the sorted tsServers set.
 * MakeTree then rebuilds every tree node from that set through insertNode, which uses dmtNodeTable
 * to find or create each node on a path. updateTree uses these to add one server, or removes a
 * single leaf directly. valueChanged turns selection events into per-server flags through
 * selectNodes, keeps a running count, and writes a status line that exists only after the first
 * MakeTree call.
 */
package edu.sydalor.cs.icl.rest.monitor;

import java.awt.BorderLayout;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * @file Explore.java
 *
 */
public class Explore
  extends JPanel implements TreeSelectionListener, TreeWillExpandListener {

    /**
     * Initial capacity for NODETABLE; dmtNodeTable gets ten times this.
     */
    private static int MaxServerLimit = 256;
    private DefaultTreeModel treemodel =null;
    private Display display = null;
    private ExplorerNode root = null;
    /**
     * NODETABLE maps each server's name to its ServerNode and is the lookup used by isServer,
     * selectNodes and the opacity pass in valueChanged.
     */
    private Hashtable NODETABLE, TreeNodes;
    /**
     * Maps the path key built by insertNode to its tree node. Group nodes use accumulated keys
     * such as "org.example." or "org.example.node*", and each leaf uses the server's full name,
     * which lets updateTree find a leaf to remove by name.
     */
    private Hashtable dmtNodeTable;
    /**
     * Status line under the tree, created by the first MakeTree call; valueChanged and later
     * MakeTree calls write to it.
     */
    private JTextField currentSelectionField;
    private JTree tree = null;
    /**
     * Sorted set of known servers; MakeTree inserts them in the set's iteration order, which fixes
     * the order of sibling nodes.
     */
    private TreeSet tsServers = new TreeSet();
    /**
     * Guards treeWillExpand against re-entry, because its own expandPath call fires the listener
     * again.
     */
    private boolean Expanding = false;
    private boolean flag = true;
    /**
     * True until the first MakeTree has added the scroll pane and status field; later calls only
     * rebuild nodes and refresh the text.
     */
    private boolean isFirst = true;

    /**
     * Running count of selected servers, changed by each selection event and reset to zero when
     * the selection becomes empty.
     */
    private int iTotalSelected = 0;
    /************************************************************************
     *  Create a new explorer.
         *  @param d A link to the display
     ************************************************************************/
    public Explore(Display d) {
      super();

      root = new ExplorerNode("NetSolve Production Grid");

      treemodel = new DefaultTreeModel(root);

      // The tree is not placed in the panel here; the first MakeTree call wraps it in a scroll
      // pane and also attaches the selection listener.
      tree = new JTree(treemodel);

      DefaultTreeCellRenderer renderer = new DefaultTreeCellRenderer();

      // Leaves get the server icon, and non-leaf nodes get the cluster icon, closed or open.
      renderer.setLeafIcon(Viewer.getImageIcon(Viewer.SERVER_IMG_ID));
      renderer.setClosedIcon(Viewer.getImageIcon(Viewer.SVRCLUSTER_IMG_ID));
      renderer.setOpenIcon(Viewer.getImageIcon(Viewer.SVRCLUSTER_SELECTED_IMG_ID));
      tree.setCellRenderer(renderer);

      tree.addTreeWillExpandListener(this);
      display = d;
      NODETABLE = new Hashtable(MaxServerLimit);
      dmtNodeTable = new Hashtable(MaxServerLimit*10);

      setLayout(new BorderLayout());

    }

    /***********************************************************************
     *  Determine if any item in the tree is selected.
     *  @return True if there are items selected.  False otherwise.
     ***********************************************************************/
    public boolean getAnyItemsSelected() {

      if (tree != null) return (tree.getSelectionCount() > 0);
      else return false;
    }

    /***********************************************************************
     *  returns the # of nodes currently in the node table.
     *  @return # of entries
     ***********************************************************************/
    public int getNodeSize() {
      return NODETABLE.size();
    }

    /***********************************************************************
     *  Return the root node for the tree
     ***********************************************************************/
    public ExplorerNode getRoot() {
      return root;
    }

    /**
     * True for any name registered through AddNode and not since removed by updateTree.
     */
    public boolean isServer(String name) {
      return NODETABLE.containsKey(name);
    }

    /***********************************************************************
     *  returns the tree in this panel
     *  @return the tree
     ***********************************************************************/
    public JTree getTree() {
      return tree;
    }

    /***********************************************************************
     * this method is called to add new nodes in the treeset.
     ***********************************************************************/
    public void AddNode(ServerNode svrNode) {
      // Only records the server; the tree shows it after the next MakeTree.
      NODETABLE.put(svrNode.getName(), svrNode);
      tsServers.add(svrNode);
    }

    /***********************************************************************
     * this method is called to make the tree. preferably, once processing
     * with the TreeSet is complete.
     ***********************************************************************/
    public void MakeTree() {
    	
        // On a rebuild the old nodes and their path keys are dropped so that insertNode recreates
        // every node from tsServers.
        if(root!= null && root.getChildCount()>0){
      	root.removeAllChildren();
        dmtNodeTable.clear();
        isFirst = false;
      }    	
    	

      for (Iterator itr = tsServers.iterator(); itr.hasNext(); ) {
        insertNode( (ServerNode) itr.next());
      }

      // One-time setup. Repeating it would add a second scroll pane and status field to the panel.
      if (isFirst) {
        tree.putClientProperty("JTree.lineStyle", "Angled");
        tree.addTreeSelectionListener(this);
        add(new JScrollPane(tree), BorderLayout.CENTER);
        currentSelectionField = new JTextField("Total: "+tsServers.size());
        add(currentSelectionField, BorderLayout.SOUTH);
        setVisible(true);
      }
      else{
        currentSelectionField.setText("Total: "+tsServers.size());
      }

      // Tells the model that the whole structure under root has changed, so the JTree reloads it.
      treemodel.nodeStructureChanged(root);
      isFirst = false;

    }

    /***********************************************************************
     *   Delete a Tree
     ***********************************************************************/
    public void cleanUp() {
      // Empties the tables and the node tree but keeps the scroll pane and status field, so a
      // later MakeTree reuses them.
      if (NODETABLE != null) NODETABLE.clear();
      if (dmtNodeTable != null) dmtNodeTable.clear();
      if (tsServers != null) tsServers.clear();
      if (root != null) root.removeAllChildren();
      if (treemodel != null) treemodel.nodeStructureChanged(root);
      if (tree != null) {
        // Removes AWT child components of the JTree; the tree nodes themselves were already
        // removed through root.
        tree.removeAll();
      }
    }

    /***********************************************************************
     *  Nothing to do before a node collapses.
     ***********************************************************************/
    public void treeWillCollapse(TreeExpansionEvent e) {}

    /***********************************************************************
     *  A TreeExpansion event is used to expand a tree
     ***********************************************************************/
    public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
      if (!Expanding) {
        Expanding = true;
        ExplorerNode tmpNode =
          (ExplorerNode) e.getPath().getLastPathComponent();

        // Walks down chains where a node's only child is itself a non-leaf. For example, expanding
        // org whose only child is example, whose only child cs has several children, stops at cs.
        while ( (tmpNode.getChildCount() == 1) &&
               (! ( (ExplorerNode) tmpNode.getFirstChild()).isLeaf())) {
          tmpNode = (ExplorerNode) tmpNode.getFirstChild();
        }
        // expandPath also expands every ancestor, so the whole chain opens in one step; the
        // re-entrant listener call it triggers is ignored via Expanding.
        tree.expandPath(new TreePath(tmpNode.getPath()));
        Expanding = false;
      }
    }

    /***********************************************************************
     * This method is called to update the tree with real-time changes that take
     * place in the given server select frame. this method can be called by any
     * thread that fetches updates from the server select frame. **Overloaded
     ***********************************************************************/
    public void updateTree(ServerNode elNode) {
      updateTree(elNode, true);
    }

    /***********************************************************************
     * This method is called to update the tree with real-time changes that take
     *  place in the given server select frame. this method can be called by any
     *  thread that fetches updates from the server select frame.
     *  * true = Add a new node/ false = remove a node
     ***********************************************************************/
    public void updateTree(ServerNode elNode, boolean bAction) {
      if (bAction) {
        // An addition rebuilds the entire tree from tsServers instead of inserting a single node.
        AddNode(elNode); // add a new node to the pot
        MakeTree(); // call MakeTree method to maintain the changes
      }
      else {
        String name = elNode.getName();
        // Removal acts only on a server that is currently in the set. The leaf is found by full
        // name, and its group nodes stay even if they become empty.
        if(tsServers.remove(elNode)){
          treemodel.removeNodeFromParent( (ExplorerNode) dmtNodeTable.get(name));
          dmtNodeTable.remove(name);
          NODETABLE.remove(name);

        }

      }

      // Keeps the root's children visible after every update.
      if (! (tree.isExpanded(0))) {
        tree.expandRow(0);
      }
    }
    /***********************************************************************
     *  An event viewer.
     ***********************************************************************/
    public void valueChanged(TreeSelectionEvent event) {
      String sSelection = "";
      // eventPaths are the paths whose selection changed in this event, whether added or removed;
      // treePaths is the selection as it stands afterwards.
      TreePath[] eventPaths = event.getPaths();
      TreePath[] treePaths = tree.getSelectionPaths();
      boolean bMultiplePaths = (tree.getSelectionCount() > 1);
      boolean bIsChild = false;
      boolean bIsDescendant = false;
      boolean bIsParent = false;
      boolean bSelected = false;
      boolean bPathSelected = (treePaths!=null && treePaths.length > 0);
      for (int i = 0; i < eventPaths.length; i++) {
        ExplorerNode tmpDMTN = (ExplorerNode)eventPaths[i].getLastPathComponent();
        // True when this path was just added to the selection, false when it was just removed.
        bSelected = tree.isPathSelected(eventPaths[i]);
        if(treePaths!=null)
         for (int j = 0; j < treePaths.length; j++) {
          // bIsDescendant means another selected path is a proper ancestor of this one, so its
          // servers are already covered. bIsChild means this path is a proper ancestor of some
          // selected path, whose subtree must then be skipped.
          bIsDescendant = (bIsDescendant || (treePaths[j].isDescendant(eventPaths[i]) && !treePaths[j].equals(eventPaths[i])));
          bIsChild = (bIsChild || (eventPaths[i].isDescendant(treePaths[j])) && !eventPaths[i].equals(treePaths[j]));
        }


        // The selected paths are passed on only when bIsChild holds; each call returns the signed
        // change to the count.
        iTotalSelected += selectNodes(tmpDMTN,(bIsChild)?treePaths:null,bSelected, bIsDescendant);
        if (bSelected) sSelection = tmpDMTN.toString()+": ";
        bIsChild = false;
        bIsDescendant = false;
        bSelected = false;
      }


      // For example, selecting one group of three unselected servers adds 3 and shows "group: 3".
      // Two or more selected paths show "Multiple: N", and an empty selection shows the server
      // total.
      if (bPathSelected) {
        if (bMultiplePaths) sSelection = "Multiple: "+iTotalSelected;
        else {
          if(treePaths!=null){
          ExplorerNode tmpDMTN = (ExplorerNode) treePaths[0].getLastPathComponent();
          sSelection = tmpDMTN.toString()+": ";
        }
        sSelection += iTotalSelected;
        }
      }
      else{
        sSelection="Total: "+tsServers.size();
        iTotalSelected=0;
      }

      currentSelectionField.setText(sSelection);

      // While anything is selected, every unselected server is dimmed to half opacity; with no
      // selection, all return to full opacity.
      Enumeration e = NODETABLE.elements();
      while (e.hasMoreElements()) {
              ServerNode tmpNode = (ServerNode) e.nextElement();
              tmpNode.setOpacity( ( (bPathSelected) && (!tmpNode.getSelected()) ? 0.5f : 1f));
      }
    }

    /***********************************************************************
     * This method inserts nodes into the syntactically correct position in the
     * tree.
     ***********************************************************************/
    private void insertNode(ServerNode node) {
      String tmpName=null, name = "",  tmp = null;
      ExplorerNode child = null,tmpRoot = root,
          grandChild = null, tmpChild = null;
      boolean bCheckit = false;

      // Each reversed-name token becomes one level below root. name accumulates the tokens with
      // trailing dots as the dmtNodeTable key, so equal labels under different parents stay
      // distinct.
      StringTokenizer inLine = new StringTokenizer(node.getNameReversed(), ".");

      // Runs one extra pass after the tokens are used up whenever tmpName holds a last token that
      // was turned into a group, so the leaf can be added under that group.
      while(inLine.hasMoreTokens() || (tmpName!=null)){
        if(inLine.hasMoreTokens()) tmp = inLine.nextToken();
				// last token: a name ending in digits is grouped under a "prefix*" node
        if( (inLine.hasMoreTokens() == false && tmpName==null)) {
          // numIndex ends at the earliest digit that starts a run of two or more digits, or that
          // is a lone final digit. It stays at the length when no digit qualifies, including when
          // the token does not end in a digit.
          int numIndex = tmp.length(), tmpNum = -1;
          boolean b = tmp.matches(".*[0-9]+");

          for (int i = 0; b && (i < 10); i++){
            while ( (tmpNum = tmp.indexOf(Integer.toString(i), tmpNum+1)) != -1 &&
                   (numIndex != tmpNum)) {
              if (tmpNum > -1 && tmpNum < numIndex) {
                if ((tmpNum != tmp.length()-1 &&
                    tmp.charAt(tmpNum+1)>='0' &&  tmp.charAt(tmpNum+1)<='9')  || (tmpNum == tmp.length()-1 &&
                    (tmpNum == 0 || tmp.charAt(tmpNum-1)<'0' ||  tmp.charAt(tmpNum-1)>'9')

                      )) numIndex = tmpNum;
              }
            }
          }
          // For example, the last token node12 gives numIndex 4, because its 1 is followed by a
          // digit. A group node node* is found or created, and the next pass adds the node12 leaf.
          // Without a split, the leaf is keyed by the server's full name.
          if(numIndex!=tmp.length()){
            tmpName = tmp;
            tmp = tmpName.substring(0,numIndex)+"*";
            name+=tmp;
          }
          else name =node.getName();
        }
        else{
            // Second pass for a digit group: the saved token becomes the leaf keyed by the full
            // server name, and clearing tmpName ends the loop.
            if (tmpName!=null) {
              tmp = tmpName;
              name =node.getName();
              tmpName=null;
            }
            else
              name+=tmp+".";
        }

        // Existing nodes are reused and descended into, so reinserting a known server adds
        // nothing; new nodes go after existing siblings.
        if(dmtNodeTable.containsKey(name)){
          tmpRoot = (ExplorerNode) dmtNodeTable.get(name);
        }
        else{
          child = new ExplorerNode(tmp);
          child.setName(name);
          tmpRoot.add(child);
          dmtNodeTable.put(name, child);
          tmpRoot=child;

        }
      }
    }

    /***********************************************************************
     *  this method inserts nodes into the syntactically correct position in the
         *  tree. this is where all the required operations and logic go.
     ***********************************************************************/
    private void insertNode(String svrDomainName) {
      String temp=null, name = null, tmp = null;
      ExplorerNode child = null, tmpRoot=null,
          grandChild = null,  tmpChild=null;
      boolean bCheckit = false;
      StringTokenizer inLine = new StringTokenizer(svrDomainName, ".");

      name = new String(inLine.nextToken());

      child = new ExplorerNode(name);
      grandChild = child;
      dmtNodeTable.put(svrDomainName, child);

      int numIndex = -1;
      int tmpNum = -1;
      for(int i =0; i < 10; i++) {
        tmpNum = name.indexOf(String.valueOf(i));
        if( (tmpNum>-1 && numIndex>-1 && tmpNum<numIndex) || numIndex==-1 ) numIndex =tmpNum;
      }

      if (numIndex!=-1) {

        child = new ExplorerNode("1"+name.substring(0,numIndex));

        child.add(grandChild);
        grandChild = child;
      }

      if (grandChild == null){

        grandChild = child;
      }

      while (inLine.hasMoreTokens()) {
        tmp = inLine.nextToken();
        child = new ExplorerNode(tmp);
        child.add(grandChild);
        grandChild = child;
      }


      tmpChild=child;
      child = (ExplorerNode) grandChild.getFirstLeaf();
      grandChild = child;

      if (child == null) child = tmpChild;
      tmpRoot = root;
      bCheckit=true;

      while (grandChild!=null && (tmpChild =(ExplorerNode)grandChild.getParent())!=null) {
        if (dmtNodeTable.containsKey(tmpChild.toString())) {
          if(bCheckit) { child = grandChild;
          tmpRoot = (ExplorerNode) dmtNodeTable.get(tmpChild.toString());
          bCheckit = false; }
        }
        else {
          child = tmpChild;

          dmtNodeTable.put(tmpChild.toString(), child);
          tmpRoot = root;
          bCheckit = true;

        }
        grandChild = tmpChild;
      }

      tmpRoot.add(child);


    }

    /** ************************************************************************
     *  Recursive method to traverse nodes and select any nodes that were
     *  selected from the tree.
     *  @return total number of nodes that were selected.
     ***** **********************************************************************/
    private int selectNodes(ExplorerNode tmpDMTN, TreePath[] treePaths, boolean bIsNew, boolean bIsDescendant) {
        // Returns the signed change in selected servers under tmpDMTN. With bIsNew true, each leaf
        // that changes counts +1; with it false, each counts -1.
        int iCount = 0;
        boolean bIsChild = false;

        // Under another selected path nothing changes: every branch below also requires
        // bIsDescendant to be false, so the result is zero.
        if (!(bIsNew && bIsDescendant)) {
          if (!tmpDMTN.isLeaf()) {
            Enumeration e = tmpDMTN.children();
            while (e.hasMoreElements()) {
              ExplorerNode child = (ExplorerNode)e.nextElement();
              // Skips a child whose label equals the last component of a selected path, because
              // that subtree is selected on its own; the match compares label text only.
              if(treePaths != null ) {
                for (int j = 0; j < treePaths.length; j++) {
                  bIsChild = (child.toString().equals(treePaths[j].getLastPathComponent().toString()));
                  if (bIsChild) break;
                }
              }

              if (!bIsChild && !bIsDescendant) {
                iCount += selectNodes(child,treePaths, bIsNew, bIsDescendant);
              }
              else if(!bIsNew && !bIsDescendant && treePaths==null) {
                iCount -= child.getLeafCount();
              }
            bIsChild = false;
            }
          }
          else {
            // A leaf's name is the full server name set by insertNode, which links it back to its
            // ServerNode.
            String tmpName = tmpDMTN.getName();
            if (tmpName!=null){
              ServerNode tmpNode = (ServerNode) NODETABLE.get(tmpName);
              if (tmpNode!=null) {
                // Only servers whose flag actually changes are counted, so selecting an already
                // selected server adds nothing.
                if (tmpNode.getSelected() != bIsNew && !bIsDescendant) {
                  iCount += (bIsNew? 1 : -1);
                  // valueChanged's final pass then resets the opacity of every server.
                  tmpNode.setOpacity(1.0f);
                  tmpNode.setSelected(bIsNew);
                }
              }
            }
          }
        }
        return iCount;
    }
}
