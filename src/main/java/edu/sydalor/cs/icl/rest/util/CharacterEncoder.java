/*
 * Escapes text for markup by replacing <, >, & and " with their entity forms and copying every
 * other character, so "a<b & c" becomes "a&lt;b &amp; c". Single quotes are left unchanged.
 */
package edu.sydalor.cs.icl.rest.util;

import java.text.StringCharacterIterator;

public class CharacterEncoder {

    static public String encodeString(String text) {
        StringBuffer output = new StringBuffer(); StringCharacterIterator itr = new StringCharacterIterator(text);
        // For empty text, first() returns DONE at once, so the result is the empty string.
        for (char c = itr.first();
                c != StringCharacterIterator.DONE;
                c = itr.next()) {

            switch (c) {
                case 60 ://'<'
                    output.append("&lt;");
                    break;
                case 62 ://'>'
                    output.append("&gt;");
                    break;
                case 38 ://'&'
                    output.append("&amp;");
                    break;
                case 34 ://'"'
                    output.append("&quot;");
                    break;
                default :
                    {
                        output.append(c);
                    }
            }
        }

        return output.toString();
    }

}
