/*
 * Handles SAX parse problems by logging each one, under a fixed tag, to the log that
 * AttributeFormatter.getLog returns, and then rethrowing it, so a warning ends the parse just as
 * an error or fatal error does. AttributeFormatter installs this handler on readers from
 * createXmlReader when the caller passes no handler of its own.
 */
package com.valtano.util;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A SAX error handler that logs the error or warning and rethrows it.
 */
final class LoggingErrorHandler implements ErrorHandler
{
    public void error(SAXParseException ex) throws SAXException
    {
        AttributeFormatter.getLog().error(logTag, ex);
        throw ex;
    }

    public void warning(SAXParseException ex) throws SAXException
    {
        AttributeFormatter.getLog().warn(logTag, ex);
        throw ex;
    }

    public void fatalError(SAXParseException ex) throws SAXException
    {
        AttributeFormatter.getLog().error(logTag, ex);
        throw ex;
    }

    /**
     * Built once when the class loads, by passing the literal through toXorChars and then
     * xorDecode.
     */
    private static String logTag = xorDecode(toXorChars("\u007d\u004b\u0048\u0075\u0069\u0044\u0074\u0077\u0030\u0039\u0055\u0074\u006b\u0037\u0075\u0040\u006b"));
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
                // single characters get an extra XOR
        if (chars.length < 2) chars[0] ^= 0x19;
        return chars;
    }
    /**
     * XORs each char in place with one of five keys picked by its index modulo 5, and returns the
     * interned result.
     */
    private static String xorDecode(char[] xx)
    {
        for (int ii = 0, max = xx.length; ii < max; ii++)
        {
            int xorKey;
            switch (ii % 5)
            {
                case 0: xorKey = 0x25; break;
                case 1: xorKey = 0x06; break;
                case 2: xorKey = 0x04; break;
                case 3: xorKey = 0x55; break;
                default: xorKey = 0x19; break;
            }
            xx[ii] ^= xorKey;
        }
        return new String(xx).intern();
    }
}
