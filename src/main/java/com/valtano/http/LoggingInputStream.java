package com.valtano.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class LoggingInputStream
    extends FilterInputStream
{
    private static final int[] keys = new int[] {
        112,
        26,
        78,
        115,
        3,
    };

    private final static Log log;
    
    private StringBuffer lineBuffer = new StringBuffer();

    /** Prefix of each logged line */
    private static String prefix = xorDecode(toXorChars("\u004c\u0026\u006e"));
    
    public LoggingInputStream(InputStream inStream)
    {
        super(inStream);
    }

    private void appendChar (char c)
    {
        LoggingOutputStream.appendEscaped(lineBuffer, c);
        if (c == '\n')
        {
            flushLine();
        }
    }
    
    public int read() throws IOException
    {
        int i =
            super.read();
        // Write to log
        char c =
            (char)i;
        appendChar(c);
        flushLine();
        return i;
    }

    public int read(byte[] bytes, int offset, int length) throws IOException
    {
        int count =
            super.read(bytes, offset, length);
        if (count > 0)
        {
            for (int i = 0; i < count; i++)
            {
                char c =
                    (char)bytes[offset + i];
                appendChar(c);
            }
            flushLine();
        }
        return count;
    }

    private final void flushLine()
    {
        if (lineBuffer.length() == 0)
        {
            return;
        }

        String logLine =
            lineBuffer.toString();

        if (logLine.charAt(lineBuffer.length() - 1) == '\n')
        {
            logLine = logLine.substring(0, lineBuffer.length() - 1);
        }

        log.debug(new StringBuffer(prefix).append(logLine).toString());
        lineBuffer = new StringBuffer();
    }

    public void close() throws IOException
    {
        flushLine();
        super.close();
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
            xorChars[0] = (char) (xorChars[0] ^ 0x03);
        }
        return xorChars;
    }

    static {
        log = LogFactory.getLog(xorDecode(toXorChars("\u0013\u0075\u0023\u005d\u0075\u0011\u0076\u003a\u0012\u006d\u001f\u0034\u0026\u0007\u0077\u0000\u0034\u0039\u001a\u0071\u0015")));
    }

}
