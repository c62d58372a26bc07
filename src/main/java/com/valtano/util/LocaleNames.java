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
                toXorChars("\u0002\u004a")),
            decodeString(
                toXorChars("\"\u004a\u005b\u0017\u0032\u0014\u004c")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u004a\u0063\u002e\u0008")),
            decodeString(
                toXorChars("\"\u004a\u005b\u0017\u0032\u0014\u004c\u001c\u0053\u000e\u0009\u004d\u0048\u001e\u003f\u0047\u0077\u0048\u001a\u002f\u0002\u0057\u0015")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u004a\u0063\u003c\u0019")),
            decodeString(
                toXorChars("\"\u004a\u005b\u0017\u0032\u0014\u004c\u001c\u0053\u000e\u0009\u004d\u0048\u001e\u003f\u0047\u006f\u0055\u0015\u003c\u0003\u004b\u0051\u0052")));
        localeNames.put(
            decodeString(
                toXorChars("\u0001\u0056")),
            decodeString(
                toXorChars("\u0021\u0056\u0059\u0015\u0038\u000f")));
        localeNames.put(
            decodeString(
                toXorChars("\u0001\u0056\u0063\u0038\u001a")),
            decodeString(
                toXorChars("\u0021\u0056\u0059\u0015\u0038\u000f\u0004\u0014\u0038\u003a\u0009\u0045\u0058\u001a\u0072")));
        localeNames.put(
            decodeString(
                toXorChars("\u0003\u0041")),
            decodeString(
                toXorChars("\u0020\u0041\u004e\u0016\u003a\u0009")));
        localeNames.put(
            decodeString(
                toXorChars("\u000e\u0050")),
            decodeString(
                toXorChars("\u002e\u0050\u005d\u0017\u0032\u0006\u004a")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u0057")),
            decodeString(
                toXorChars("\u0034\u0054\u005d\u0015\u0032\u0014\u004c")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u0057\u0063\u0036\u0003")),
            decodeString(
                toXorChars("\u0034\u0054\u005d\u0015\u0032\u0014\u004c\u001c\u0053\u0016\u0002\\\u0055\u0018\u0034\u004e")));
        localeNames.put(
            decodeString(
                toXorChars("\u0017\u0050")),
            decodeString(
                toXorChars("\u0037\u004b\u004e\u000f\u002e\u0000\u0051\u0059\u0008\u003e")));
        localeNames.put(
            decodeString(
                toXorChars("\u0017\u0050\u0063\u0039\u0009")),
            decodeString(
                toXorChars("\u0037\u004b\u004e\u000f\u002e\u0000\u0051\u0059\u0008\u003e\u0047\u000c\u007e\u0009\u003a\u001d\u004d\u0050\u0052")));
        localeNames.put(
            decodeString(
                toXorChars("\u0009\u0048")),
            decodeString(
                toXorChars("\u0023\u0051\u0048\u0018\u0033")));
        localeNames.put(
            decodeString(
                toXorChars("\u0014\u0052")),
            decodeString(
                toXorChars("\u0034\u0053\u0059\u001f\u0032\u0014\u004c")));
        localeNames.put(
            decodeString(
                toXorChars("\u0003\u0045")),
            decodeString(
                toXorChars("\u0023\u0045\u0052\u0012\u0028\u000f")));
        localeNames.put(
            decodeString(
                toXorChars("\u0009\u004b")),
            decodeString(
                toXorChars("\u0029\u004b\u004e\u000c\u003e\u0000\u004d\u005d\u0015")));
        localeNames.put(
            decodeString(
                toXorChars("\u0001\u004d")),
            decodeString(
                toXorChars("\u0021\u004d\u0052\u0015\u0032\u0014\u004c")));
        localeNames.put(
            decodeString(
                toXorChars("\u000e\u0057")),
            decodeString(
                toXorChars("\u002e\u0047\u0059\u0017\u003a\u0009\u0040\u0055\u0018")));
        localeNames.put(
            decodeString(
                toXorChars("\u0017\u0048")),
            decodeString(
                toXorChars("\u0037\u004b\u0050\u0012\u0028\u000f")));
        localeNames.put(
            decodeString(
                toXorChars("\u0004\u0057")),
            decodeString(
                toXorChars("\u0024\u005e\u0059\u0018\u0033")));
        localeNames.put(
            decodeString(
                toXorChars("\u0014\u004f")),
            decodeString(
                toXorChars("\u0034\u0048\u0053\r\u003a\u000c")));
        localeNames.put(
            decodeString(
                toXorChars("\u000f\u0051")),
            decodeString(
                toXorChars("\u002f\u0051\u0052\u001c\u003a\u0015\u004d\u005d\u0015")));
        localeNames.put(
            decodeString(
                toXorChars("\u0015\u004b")),
            decodeString(
                toXorChars("\u0035\u004b\u0051\u001a\u0035\u000e\u0045\u0052")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u0048")),
            decodeString(
                toXorChars("\u0020\u0056\u0059\u001e\u0030")));
        localeNames.put(
            decodeString(
                toXorChars("\u0013\u0056")),
            decodeString(
                toXorChars("\u0033\u0051\u004e\u0010\u0032\u0014\u004c")));
        localeNames.put(
            decodeString(
                toXorChars("\u0015\u0051")),
            decodeString(
                toXorChars("\u0035\u0051\u004f\u0008\u0032\u0006\u004a")));
        localeNames.put(
            decodeString(
                toXorChars("\u0012\u004f")),
            decodeString(
                toXorChars("\u0032\u004f\u004e\u001a\u0032\u0009\u004d\u005d\u0015")));
        localeNames.put(
            decodeString(
                toXorChars("\u0005\u0043")),
            decodeString(
                toXorChars("\u0025\u0051\u0050\u001c\u003a\u0015\u004d\u005d\u0015")));
        localeNames.put(
            decodeString(
                toXorChars("\u000f\u0056")),
            decodeString(
                toXorChars("\u0024\u0056\u0053\u001a\u002f\u000e\u0045\u0052")));
        localeNames.put(
            decodeString(
                toXorChars("\u0006\u0056")),
            decodeString(
                toXorChars("\u0026\u0056\u005d\u0019\u0032\u0004")));
        localeNames.put(
            decodeString(
                toXorChars("\r\u0045")),
            decodeString(
                toXorChars("\u002d\u0045\u004c\u001a\u0035\u0002\u0057\u0059")));
        localeNames.put(
            decodeString(
                toXorChars("\u000c\u004b")),
            decodeString(
                toXorChars("\u002c\u004b\u004e\u001e\u003a\u0009")));
        localeNames.put(
            decodeString(
                toXorChars("\u001d\u004c")),
            decodeString(
                toXorChars("\u0024\u004c\u0055\u0015\u003e\u0014\u0041")));
        localeNames.put(
            decodeString(
                toXorChars("\u001d\u004c\u0063\u0038\u0015")),
            decodeString(
                toXorChars("\u0024\u004c\u0055\u0015\u003e\u0014\u0041\u001c\u0053\u0008\u000e\u0049\u004c\u0017\u0032\u0001\u004d\u0059\u001f\u0072")));
        localeNames.put(
            decodeString(
                toXorChars("\u001d\u004c\u0063\u002f\u000c")),
            decodeString(
                toXorChars("\u0024\u004c\u0055\u0015\u003e\u0014\u0041\u001c\u0053\u000f\u0015\u0045\u0058\u0012\u002f\u000e\u004b\u0052\u001a\u0037\u004e")));
        localeNames.put(
            decodeString(
                toXorChars("\u0013\u004c")),
            decodeString(
                toXorChars("\u0033\u004c\u005d\u0012")));
        localeNames.put(
            decodeString(
                toXorChars("\u000f\u004d")),
            decodeString(
                toXorChars("\u002f\u004d\u0052\u001f\u0032")));
        localeNames.put(
            decodeString(
                toXorChars("\u0011\u004d")),
            decodeString(
                toXorChars("\u0031\u004d\u0059\u000f\u0035\u0006\u0049\u0059\u0008\u003e")));
        localeNames.put(
            decodeString(
                toXorChars("\u0002\u0050")),
            decodeString(
                toXorChars("\"\u0057\u0048\u0014\u0035\u000e\u0045\u0052")));
        localeNames.put(
            decodeString(
                toXorChars("\u000b\u0050")),
            decodeString(
                toXorChars("\u002b\u004d\u0048\u0013\u002e\u0006\u004a\u0055\u001a\u0035")));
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
