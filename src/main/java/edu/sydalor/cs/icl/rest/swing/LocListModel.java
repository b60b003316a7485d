/*
 * Swing list model that subscribes itself to each LocInfo it holds and keeps the list in step with
 * their property events. Adding an element registers the model as a listener, and each removal
 * method overridden here ends in remove or removeElement, which unregister it. Display-related
 * events repaint only the row that fired, and a "removed" event deletes that row.
 */
package edu.sydalor.cs.icl.rest.swing;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;

public class LocListModel extends DefaultListModel implements PropertyChangeListener {
  public void add(int index,
                  Object element) {
    super.add(index, element);
    
    if(element instanceof LocInfo) {
      ((LocInfo)element).addPropertyChangeListener(this);
    }
  }
  
  public void addElement(Object element) {
    super.addElement(element);
    
    if(element instanceof LocInfo) {
      ((LocInfo)element).addPropertyChangeListener(this);
    }
  }
  
  public void propertyChange(PropertyChangeEvent e) {
    // Only the listed names trigger a repaint; others, such as "action" or "changed", are ignored.
    String prop = e.getPropertyName();
    
    if(prop.equals("location")  || prop.equals("username")  ||
       prop.equals("port")      || prop.equals("foreground") || 
       prop.equals("background")|| prop.equals("enabled")    ||
       prop.equals("status")    || prop.equals("message")    ||
       prop.equals("badLocation")|| prop.equals("buildmaster")||
       prop.equals("filemaster")){
      // Force appropriate repainting
      synchronized(this) {
        // The index is looked up under the model's lock, and a source no longer in the list gives
        // -1 and is skipped.
        int index = this.indexOf(e.getSource());
      
        if(index > -1  &&  index < getSize()) {
          fireContentsChanged(this, index, index);
        }
      }
    } else if(prop.equals("removed")) {
      // The row is removed through remove, which also unregisters the model from the source.
      synchronized(this) {
        int index = this.indexOf(e.getSource());
      
        if(index > -1) {
          remove(index);
        }
      }
    }
  }
  
  public Object remove(int index) {
    Object removed = super.remove(index);
    
    if(removed != null  &&  removed instanceof LocInfo) {
      ((LocInfo) removed).removePropertyChangeListener(this);
    }
    return removed;
  }
  
  public void removeAllElements() {
    // An empty list gives removeRange(0, -1), whose loop never runs.
    removeRange(0, getSize() - 1);
  }
  
  public boolean removeElement(Object element) {
    boolean removed = super.removeElement(element);
    
    if(element != null  &&  element instanceof LocInfo  &&  removed) {
      ((LocInfo)element).removePropertyChangeListener(this);
    }
    
    return removed;
  }
  
  public void removeElementAt(int index) {
    remove(index);
  }
  
  public void removeRange(int lowerIndex,
                          int upperIndex) {
    // Counting down keeps lower indices valid while the elements above them are removed, and each
    // remove unregisters its LocInfo.
    for(int index = upperIndex; index >= lowerIndex; index--) {
      remove(index);
    }
  }
}
