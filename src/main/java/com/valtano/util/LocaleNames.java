package com.valtano.util;

import java.util.Hashtable;
import java.util.Locale;

/**
 * Maps locale strings to the names of their languages.
 */
public class LocaleNames {
    private static Hashtable localeNames = new Hashtable();
    static {
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
        localeNames.put(
            decodeString(
                toXorChars("")),
            decodeString(
                toXorChars("")));
    }

    /**
     * Get the name of the language of the given locale. This gives
     * preference to an exact match of language and country, if there is
     * not one found, then just language. May return null.
     */
    public static String getLanguageName(Locale locale) {
        String name = (String) localeNames.get(locale.toString());
        if (name != null) {
            return name;
        }
        return (String) localeNames.get(locale.getLanguage());
    }
    ///////////////////////////////////
    // String Hiding, not secure
    private static char[] toXorChars(String s)
    {
        char[] s2 = s.toCharArray();
        if (s2.length < 2)
        {

            {
                s2[0] ^= '[';
            }
        }
        return s2;
    }

    private static String decodeString(char[] s2)
    {
        int chLen = s2.length;
        for (int c = 0; c < chLen; c++)
        {
            switch (c % 5)
            {
                case 0:
                    s2[c] = (char)(s2[c] ^ 'g');
                    break;
                case 1:
                    s2[c] = (char)(s2[c] ^ '$');
                    break;
                case 2:
                    s2[c] = (char)(s2[c] ^ '<');
                    break;
                case 3:
                    s2[c] = (char)(s2[c] ^ '{');
                    break;
                default:
                    s2[c] = (char)(s2[c] ^ '[');
            }
        }
        return (new String(s2)).intern();
    }
}
