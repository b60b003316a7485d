package edu.sydalor.cs.icl.rest.installer;

/**
 * Interface used by the communications thread to obtain passwords and ssh keys.
 */
public interface InstallerInfo {
    /**
     * A char array, unlike a String, can be overwritten after use.
     */
    public char[] getPassword(String message);
    public String[] getSSHKeys();
}
