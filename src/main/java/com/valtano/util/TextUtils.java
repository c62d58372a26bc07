package com.valtano.util;

/**
 * Miscellanous text utilities.
 */
public class TextUtils
{
    /**
     * Return true if the first '*' in the given string is at index 2 or 3.
     */
    public static boolean isWildcardPattern(String matchString)
    {
        if (matchString.indexOf("*") == 2 ||
            matchString.indexOf("*") == 3)
        {
            return true;
        }
        return false;
    }

    /**
     * Inserts a newline after each tilde and appends a newline at the end.
     */
    public static String addLineBreaksAfterTilde(String s)
    {
        StringBuffer ret = new StringBuffer(s.length() * 2);
        int start = 0;
        for (;;)
        {
            int tildeIndex = s.indexOf("~", start);
            if (tildeIndex == -1)
            {
                ret.append(s.substring(start));
                ret.append("\n");
                break;
            }
            int lastIndex = tildeIndex + 1;
            ret.append(s.substring(start, lastIndex));
            ret.append("\n");
            start = lastIndex;
        }
        return ret.toString();
    }

}
