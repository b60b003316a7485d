/*
 * Swing desktop item for one registry location, a host, built from a RegistryLocation and the
 * shared Registry. The constructor sets the icon and name, builds the actions menu with one
 * submenu per installed package from that package's header in the registry, and sets an HTML
 * tooltip showing host, user, port and packages. info() opens a frame with a general section and
 * one nested section per package. The registry and scaled icons are static and so shared by every
 * instance. updateDesc writes the selected indexes of input and output lists into a description
 * area.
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
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;

public class vpLocation extends vpItem implements Serializable, DisplayItemInterface {
  private static final int INPUT = 0;
  private static final int OUTPUT = 1;

  private static final String uiClassID = "NSFunction";

  private static ImageIcon  iiTiny  = null;
  private static ImageIcon  iiSmall = null;
  private static ImageIcon  iiMedium = null;
  /**
   * Static: a null registry in the constructor keeps the one from an earlier instance, and
   * initActionsMenu reads it, so some instance must have supplied one first.
   */
  private static Registry regi;
  private RegistryLocation location=null;
  /**
   * Slots at INPUT and OUTPUT hold the selection model of the latest list of each kind with a
   * non-empty selection.
   */
  private ListSelectionModel[] lsms=new ListSelectionModel[2];
  /**
   * Assigned by info() for each package that has a description, so it ends up on the last such
   * package's text area, which updateDesc writes into.
   */
  private JTextArea jtaDescription;

  public vpLocation(RegistryLocation loc, Registry reg,
                    ResourceBundle bundle, DisplayItemInterface parent) {
    super(parent, loc.getHost());
    if(reg!=null) regi=reg;
    location=loc;
    initDIs(getClass().getResource(bundle.getString("serverIcon")),location.toString());
    // Must follow the assignment of location, which the menu builder enumerates.
    initActionsMenu(true);

    // -1: tiny, -2: small, -3: medium icon size
    if(iiTiny==null) iiTiny=super.getIcon(vpItem.TINY);
    if(iiSmall==null) iiSmall=super.getIcon(vpItem.SMALL);
    if(iiMedium==null) iiMedium=super.getIcon(vpItem.MEDIUM);
    setName(location.toString());

    // Show a list of available packages as a tool tip
    String str=location.getHost();
    StringBuffer sb = new StringBuffer
      ("<html><font color=red size=-1>"+ str + "</font>"+
       "<br><font color=blue size=-2>&nbsp;&nbsp;&nbsp;&nbsp;Username: " +location.getUser() +"<br>"+
       "&nbsp;&nbsp;&nbsp;&nbsp;Port: " + location.getPort() + "<br>"+
       "&nbsp;&nbsp;&nbsp;&nbsp;Packages: "+"<br>");
    // Package names are joined with line breaks, with no break after the last one.
    for (Enumeration ex = location.getPackages().elements(); ex.hasMoreElements();){
      sb.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
      sb.append(((RegistryPackage)ex.nextElement()).toString());
      if(ex.hasMoreElements()) sb.append("<br>");
    }
    sb.append("</font></html>");
    setToolTipText(sb.toString());
    setVisible(true);
  }

  /**
   * TINY, SMALL and MEDIUM come from the static cache; LARGE builds a new unscaled icon from img
   * on each call; other sizes go to the superclass.
   */
  public ImageIcon getIcon(int size) {
    if(size==vpItem.TINY){
      if(iiTiny==null) iiTiny=super.getIcon(vpItem.TINY);
      return iiTiny;
    }else if(size==vpItem.SMALL){
      if(iiSmall==null) iiSmall=super.getIcon(vpItem.SMALL);
      return iiSmall;
    }else if(size==vpItem.MEDIUM){
      if(iiMedium==null) iiMedium=super.getIcon(vpItem.MEDIUM);
      return iiMedium;
    }else if(size==vpItem.LARGE){
      // no large icon
      return new ImageIcon(img);
    }
    return super.getIcon(size);
  }

  public void finishRepaint(){
    // Nothing to do here
  }

  protected void initActionsMenu(boolean addListeners){
    boolean hasActions=false;
    JMenu menu;
    // There is no information (or methods) stored on the server (location)
    // so all functions must be added to the package menus!!
    for (Enumeration ex = location.getPackages().elements(); ex.hasMoreElements();){
      // The header's title labels the submenu and its base becomes the submenu's action command.
      PackageHeader header= regi.getPackageHeader((RegistryPackage)ex.nextElement());
      menu=new JMenu(header.getTitle(),true);
      menu.setActionCommand(header.getBase());
      actionsMenu.add(menu);
      if(addListeners) menu.addActionListener(this);
      PackageAction[] actions=header.getActions();
      // True once any header returns a non-null array, even an empty one, so one package with an
      // empty array enables the outer menu while its own submenu is disabled below.
      hasActions=hasActions||(actions!=null);
      if(actions!=null){
        for(int i=0;i<actions.length;i++){
          JMenuItem jmi=new JMenuItem();
          jmi.setText(actions[i].getName());
          jmi.setActionCommand(actions[i].getName());
          jmi.setToolTipText(actions[i].getTooltip());
          if(addListeners) jmi.addActionListener(this);
          menu.add(jmi);
        }
        // if there are no menu items, we should disable the package menu
        menu.setEnabled(menu.getMenuComponentCount()>0);
        // The separator goes inside the current package's submenu, and only after the enabled
        // check, so it never counts as an item.
        if(ex.hasMoreElements()){
          menu.add(new JSeparator());
        }
      }
    }
    actionsMenu.setEnabled(hasActions);
  }

  public void info(boolean showShortcut){
    // display the info frame
    String[] titles={"None"};
    vpItemInfoFrm infoFrm=new vpItemInfoFrm("Get Info: " + location.getHost());
    JSectionPanel mdPanel=infoFrm.getJSectionPanel();

    mdPanel.createSection("general","General:","General information about " + location.getHost());

    mdPanel.addTextLbl("Location: ",location.getHost());
    mdPanel.addTextLbl("Username: ",location.getUser());
    mdPanel.addTextLbl("Port: ",location.getPort()+"");
    // There is no information stored on the server (location) so all
    // functions must be added to the package menus!!
    mdPanel.createSection("packages",
                          location.getPackages().size() + " Package" +
                          (location.getPackages().size()>1?"s":""),
                          "Packages installed on this location");
    // The section title above reads e.g. "3 Packages", but "1 Package" and also "0 Package", since
    // only sizes over one get the plural.
    for (Enumeration ex = location.getPackages().elements(); ex.hasMoreElements();){
      RegistryPackage rp = (RegistryPackage) ex.nextElement();
      PackageHeader header = regi.getPackageHeader(rp);
      JSectionPanel mdPkgPanel=new JSectionPanel();
      mdPkgPanel.setParentFrame(infoFrm);
      mdPanel.add(mdPkgPanel);
      mdPkgPanel.createSection(header.getBase(),header.getTitle(),
                               "More information about " + header.getTitle());
      mdPkgPanel.addTextLbl("Base: ", header.getBase());
      mdPkgPanel.addTextLbl("Version: ", header.getVersion());
      if(header.getLicenseuri()!=null)
        mdPkgPanel.addTextLbl("License: ", header.getLicenseuri().toString());
      if(header.getInfouri()!=null)
        mdPkgPanel.addTextLbl("Info: ", header.getInfouri().toString());
      if(rp.getHistory()!=null)
        mdPkgPanel.addList("History: ",
                           (RegistryEvent[])rp.getHistory().toArray(new RegistryEvent[0]));
      if(header.getActions()!=null)
        mdPkgPanel.addList("Actions: ",header.getActions());
      if(header.getDescription()!=null){
        // Each package with a description replaces jtaDescription, so afterwards only the last one
        // is reachable from updateDesc.
        jtaDescription=mdPkgPanel.addTextArea("Description: ",header.getDescription(), true);
        jtaDescription.setLineWrap(true);
        jtaDescription.setWrapStyleWord(true);
      }
      mdPkgPanel.toggleSectionVisible();
    }

    infoFrm.pack();
    infoFrm.setVisible(true);
  }
  public void openAction(boolean waitLoop){
  }
  public void requestRepaint(){
    // Repainting disabled: no function in location.
  }

  public String toString(){
    return "Registry location";
  }
  /**
   * Intermediate events during a drag are skipped; a list named "inputs" fills the input slot and
   * any other name fills the output slot.
   */
  private void jlstValueChanged(ListSelectionEvent e) {
    if(!e.getValueIsAdjusting())
      updateDesc(((JList)e.getSource()).getSelectionModel(),
                 ((JList)e.getSource()).getName().equals("inputs"));
  }

  private void updateDesc(ListSelectionModel lsm,boolean in) {
    // Text is rebuilt from both slots, e.g. input rows 0 and 2 selected give "Input Object 0:
    // Input Object 2: ".
    jtaDescription.setText("");
    if(lsm.isSelectionEmpty())
      if(in)
        lsms[vpLocation.INPUT]=null;
      else
        lsms[vpLocation.OUTPUT]=null;
    else
      if(in)
        lsms[vpLocation.INPUT]=lsm;
      else
        lsms[vpLocation.OUTPUT]=lsm;

    if(lsms[vpLocation.INPUT]!=null || lsms[vpLocation.OUTPUT]!=null)
      for(int ln=0;ln<lsms.length;ln++){
        if(lsms[ln]!=null){
          int smin = lsms[ln].getMinSelectionIndex();
          int smax = lsms[ln].getMaxSelectionIndex();
          // Find out which indexes are selected.
          for (int i = smin; i <= smax; i++) {
            if (lsms[ln].isSelectedIndex(i)) {
              Font font=getFont();
              Font boldFont=new Font(font.getName(),Font.BOLD,font.getSize()+2);
              jtaDescription.setFont(boldFont);
              jtaDescription.append((ln==vpLocation.INPUT?"Input ":"Output ")+"Object "+i+": ");
              jtaDescription.setFont(font);
            }
          }
        }
      }
    // Moving the caret to the end keeps the newest text in view.
    jtaDescription.setCaretPosition(jtaDescription.getDocument().getLength());
  }
}
