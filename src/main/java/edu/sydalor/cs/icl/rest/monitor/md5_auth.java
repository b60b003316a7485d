package edu.sydalor.cs.icl.rest.monitor;

import java.security.MessageDigest;
import java.util.HexFormat;

/**
 * The MD5 digest the sensor checks a login with: the viewer sends
 * md5(seed + password), the seed being the line the sensor sent.
 */
public class md5_auth {

    /**
     * Returns the MD5 digest of a string.
     *
     * @param elString the string
     * @return the digest of its UTF-8 bytes, in lower case hex
     */
    public static String getMD5(String elString) {
        try {
            // The digest is always 16 bytes, so the result is always 32 hex characters; checked
            // exceptions are rethrown unchecked.
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(elString.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
