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
    private static final Log log5 = LogUtils.makeLogger();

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
      /* 0 */ decrypt(toChars("")), 
      /* 1 */ decrypt(toChars("")), 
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
