package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**
 * Writes a request body of a known length and checks the number of bytes
 * written.
 */

public class ContentLengthOutputStream extends AbstractRequestOutputStream
{
    private static final Log log = LogUtils.makeLogger();

    private int               written;

    // Number of bytes expected to be written
    protected int             expected;

    public ContentLengthOutputStream(OutputStream out,
                                     HttpURLConnection connection,
                                     boolean autoRetry,
                                     int expected)
    {
        super(out, connection, autoRetry);
        this.expected = expected;
    }

    /**
     * Writes an int to the output stream
     */
    public void write(int b) throws IOException
    {
        try
        {
            out.write(b);
            written++;
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /**
     * Writes an entire array of bytes to the output stream
     */
    public void write(byte[] b) throws IOException
    {
        try
        {
            out.write(b, 0, b.length);
            written += b.length;
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /**
     * Writes a subarray to the output stream
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            out.write(b, off, len);
            written += len;
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /**
     * Throws an exception if the bytes written so far differ from the number
     * expected
     */
    public void writeTrailer(boolean keepAlive) throws IOException
    {
        if (keepAlive)
        {
            return;
        }
        if (written != expected)
        {
            connection.requestFinished(false);
            throw new HttpException(new StringBuffer(strings[0]).append(written).append(strings[1]).append(expected).toString());
        }
    }

    private static String[] strings =
    {
      /* 0 */ decrypt(toChars("\u0037\u0048\u005d\u004b\u0043\u0016\u0059\u000c\\\u0049\u0001\u0054\u000c\u0052\u0043\u000b\u004a\u0058\u0056\u0006\u000c\u005e\u000c")), 
      /* 1 */ decrypt(toChars("\u0045\u004f\u0055\u004a\u0043\u0016\u0001\u000c\\\u0053\u0011\r\u0058\u0056\u0043\u0045\u006e\u0043\u0050\u0052\u0000\u0043\u0058\u0013\u006a\u0000\u0043\u004b\u004a\u004e\u0045\u0044\u005f\u001e")), 
    };

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
            cs[0] ^= 0x26;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for (int j = 0; j < len; j++)
        {
            bb[j] ^= j % 5 == 0 ? 101 : j % 5 == 1 ? 45 : j % 5 == 2 ? 44 : j % 5 == 3 ? 62 : 38;
        }
        return new String(bb).intern();
    }
}
