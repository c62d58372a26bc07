/*
 * Three independent static string helpers; replace and isEqual accept a null source string.
 */
package com.valtano.util;

/**
 * String helpers.
 */
public class StringUtil
{
    /**
     * This is a pure utility class, do not create an instance.
     */
    private StringUtil()
    {
    }

    /**
     * Replaces every occurrence of from in src by to.
     */
    public static String replace(String src, String from, String to)
    {
        // An empty pattern would match at every index without advancing, so the source is returned
        // unchanged.
        if (src == null || from.length() == 0)
            return src;
        StringBuffer sb = new StringBuffer(src.length());
        int start = 0;
        int pos;
        // Matches are found left to right without overlap: replace("aaa", "aa", "b") matches at
        // index 0, resumes at 2 and returns "ba".
        while ((pos = src.indexOf(from, start)) != -1)
        {
            sb.append(src, start, pos).append(to);
            start = pos + from.length();
        }
        return sb.append(src.substring(start)).toString();
    }

    /**
     * Returns the index of the first of the characters in s, -1 if none is there.
     */
    public static int indexOfAnyChar(String s, char[] chars)
    {
        for (int i = 0; i < s.length(); i++)
        {
            // The loop scans s, not chars, so the result is the earliest matching position in s;
            // an empty chars array gives -1.
            if (new String(chars).indexOf(s.charAt(i)) >= 0)
                return i;
        }
        return -1;
    }

    /**
     * Returns true if both strings are null or equal.
     */
    public static boolean isEqual(String a, String b)
    {
        return a == null ? b == null : a.equals(b);
    }
}
