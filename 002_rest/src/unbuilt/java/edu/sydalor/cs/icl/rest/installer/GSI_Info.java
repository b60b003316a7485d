package edu.sydalor.cs.icl.rest.installer;

/**
 * <p>Description: This interface lists the functions required for any class to be used with the custom panels.</p>
 */
public interface GSI_Info {

    /**
     * Returns the password for the RSA/DSA key.
     * @param pkiFile the PKI key file, full path
     * @return Password to decrypt the key
     */
    public char[] getPassword( String pkiFile );

    /**
     * Returns an array of SSH keys to try.
     * @return The names and paths of SSH keys to try
     */
    public String[] getSSHKeys( );
}
