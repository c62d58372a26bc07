/*
 * Builds a public static string at class initialization by passing a literal through two private
 * char-array helpers, the inner one first.
 */
package com.valtano.util;

/**
 * This class is a place to put string constants that should be shared across products
 */
public class TextConstants
{
    public static final String SHARED_STRING = decode(xorChars(""));

    /**
     * A one-character input has its only char XORed with 34 here, before the index-based pass.
     */
    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)(chars[0] ^ 34);
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            // The XOR key depends on the index mod 5: index 7 gives 7 % 5 = 2, so key 2. Interning
            // lets equal results share one instance.
            switch (i % 5)
            {
            case 0:
                chars[i] = (char)(chars[i] ^ 124);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 13);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 2);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 34);
                break;
            case 4:
                chars[i] = (char)(chars[i] ^ 34);
                break;
            }
        }
        return new String(chars).intern();
    }

}
