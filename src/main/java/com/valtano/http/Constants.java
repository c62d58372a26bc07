/*
 * Holds one string constant built at class load by passing a literal through toXorChars and then
 * xorDecode, which XOR its chars with a repeating five-entry key table.
 */
package com.valtano.http;

public class Constants {
    private static final int[] keys = new int[] {
        74,
        127,
        60,
        71,
        109,
    };

    public static final String VALUE = xorDecode(toXorChars(""));

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            // Each char is XORed in place with the key at i mod 5, so the sixth char reuses the
            // first key; the result is interned.
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        // Arrays shorter than two chars get an extra XOR on their first char before xorDecode
        // runs.
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x6d);
        }
        return xorChars;
    }
}
