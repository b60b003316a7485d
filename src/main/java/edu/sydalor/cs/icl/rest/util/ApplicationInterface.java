/*
 * Callbacks an application provides for shutdown, its about dialog, events and its document
 * location.
 */
package edu.sydalor.cs.icl.rest.util;

public interface ApplicationInterface {

    void doShutdown(boolean failed);
    Object getAboutDialog();
    void handleEvent(Object e);
    boolean isDocumentFixed();
    void setDocumentLocation(String newDocLocation);
}
