/*
 * Static helpers for percent-encoded text: encoding and decoding are passed straight through to
 * CodecBase, a scanner checks that every '%' in a char array is followed by two hex digits, and
 * replaceChar and replaceAllChars substitute single characters.
 */
package com.valtano.util;

import java.util.BitSet;

public class PercentCodec extends CodecBase {
    protected PercentCodec() {
    }
    public static char[] encodeWithExclusions(String value, BitSet unencoded, String charset) throws ConnectionException {
        return CodecBase.encode(value, unencoded, charset);
    }
    public static String decodeChars(char[] chars, String charset) throws ConnectionException {
        return CodecBase.decode(chars, charset);
    }    public static boolean isPercentEncoded(char[] chars) {
        for (int cnt = 0; cnt < chars.length; cnt++) {
            if (chars[cnt] > 128) {
                return false;
            } else if (chars[cnt] == '%') {
                // A '%' must be followed by two hex digits
                if (cnt + 2 >= chars.length) {
                    // For "%4" (length 2), the '%' at index 0 gives 0 + 2 >= 2, so it is rejected.
                    return false;
                }
                // Each pre-increment moves cnt onto one hex digit, so the loop resumes after the
                // second digit.
                if (Character.digit(chars[++cnt], 16) == -1) {
                    return false;
                } else if (Character.digit(chars[++cnt], 16) == -1) {
                    return false;
                }
            }
        }

        return true;
    }
    public static String replaceAllChars(String strSrc, char[] charList, char[] replaceWith) {

        // Pairs are applied from last to first: with 'a' to 'b' and 'b' to 'c', "ab" becomes "ac"
        // and then "bc". replaceWith must be at least as long as charList.
        for (int i = charList.length - 1; i >= 0; i--) {
            strSrc = replaceChar(strSrc, charList[i], replaceWith[i]);

        }

        return strSrc;
    }
    public static String replaceChar(String strSrc, char oldChar, char newChar) {

        int pos;
        int index = 0;
        StringBuffer returnStr = new StringBuffer(strSrc.length());

        // Copies the text between matches and puts newChar in place of each match. When no match
        // is left, the rest is appended and the loop ends, so an empty source returns "".
        do {
            pos = strSrc.indexOf(oldChar, index);
            if (pos >= 0) {

                returnStr.append(strSrc.substring(index, pos));
                returnStr.append(newChar);
                index = pos + 1;
            } else {
                returnStr.append(strSrc.substring(index));

            }

        } while (pos >= 0);

        return returnStr.toString();
    }
}
