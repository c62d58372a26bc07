package com.valtano.http;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * This is a URLStreamHandlerFactory that sets up the handlers for the URL
 * stream handler
 * 
 */
public class UrlHandlerFactory
    implements URLStreamHandlerFactory
{
    private static final int[] keys = new int[] {
        100,
        127,
        112,
        49,
        5,
    };

    private static String[] protocols =
    {
        xorDecode(toXorChars("\u000c\u000b\u0004\u0041\u0076")),
        xorDecode(toXorChars("\u000c\u000b\u0004\u0041")),
    };

    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        // Returns the URLStreamHandler for the custom protocol name
        if (protocol.equalsIgnoreCase(protocols[1]))
        {
            return new Handler();
        }
        if (protocol.equalsIgnoreCase(protocols[0]))
        {
            return new com.valtano.https.Handler();
        }
        
        return null;
    }

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x05);
        }
        return xorChars;
    }
}
