package com.valtano.http;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Passes data through to the wrapped stream and logs it in escaped form.
 */
class LoggingOutputStream extends OutputStream
{
    private static final Log log = LogFactory.getLog(decrypt(toChars("\u001a\u0046\u0014\u003e\u004e\u0018\u0045\r\u0071\u0056\u0016\u0007\u0011\u0064\u004c\u0009\u0007\u000e\u0079\u004a\u001c")));

    protected OutputStream  out;

    private StringBuffer              line;

    public LoggingOutputStream(OutputStream out)
    {
        this.out = out;
        this.line = new StringBuffer();
    }

    public void write(int b) throws IOException
    {
        appendEscaped(line, (char)b);
        flushLine();
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = 0; i < len; i++)
            appendEscaped(line, (char)b[off + i]);
        flushLine();
        out.write(b, off, len);
    }

    public void flush() throws IOException
    {
        flushLine();
        out.flush();
    }

    public void close() throws IOException
    {
        flushLine();
        out.close();
    }

    public static void appendEscaped(StringBuffer sb, char b)
    {
        if (b == '\n')
            sb.append(strings[0]);
        else if (b == '\r')
            sb.append(strings[1]);
        else if (b < ' ')
            sb.append(new StringBuffer("[0x").append(Integer.toHexString(b)).append("]").toString()); // Hex escape
        else
            sb.append(b);
    }

    private final void flushLine()
    {
        if (line.length() == 0)
            return;
        String s = line.toString();
        if (s.charAt(line.length() - 1) == '\n')
            s = s.substring(0, line.length() - 1);

        log.debug(new StringBuffer(strings[2]).append(s).toString());
        line = new StringBuffer();
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
            cs[0] ^= 0x38;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for (int j = 0; j < len; j++)
        {
            bb[j] ^= j % 5 == 0 ? 121 : j % 5 == 1 ? 41 : j % 5 == 2 ? 121 : j % 5 == 3 ? 16 : 56;
        }
        return new String(bb).intern();
    }

    private static String[] strings =
    {
      /* 0 */ decrypt(toChars("\"\u0065\u003f\u004d")), 
      /* 1 */ decrypt(toChars("\"\u006a\u002b\u004d")), 
      /* 2 */ decrypt(toChars("\u0047\u0017\u0059")), 
    };
}
