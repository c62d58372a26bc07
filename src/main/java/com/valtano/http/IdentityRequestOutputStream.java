package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**
 * Writes a request body unchanged to the underlying output stream.
 */

public class IdentityRequestOutputStream extends AbstractRequestOutputStream
{
    private static final Log log = LogUtils.makeLogger();

    private static String          message = decrypt(toChars("\u0071\u0038\u0037\u006b\u0003\u0047\u0071\u003b\u0075\u001b\u0047\u0071\u002e\u007e\u0006\u0056\u0034\u002a\u002c\u000e\u0050\u0034\u0079\u0062\u0000\u0056\u0071\u002a\u0079\u001f\u0052\u003e\u002b\u0078\n\u0046\u0071\u003b\u0075\u004f\u0056\u0039\u003c\u002c\u001d\u0047\u0020\u002c\u0069\u001c\u0056\u0071\u002a\u0078\u001d\u0047\u0030\u0034"));

    /**
     * Constructor for a request stream using identity transfer encoding.
     */
    public IdentityRequestOutputStream(OutputStream out,
                                       HttpURLConnection con,
                                       boolean autoRetry)
    {
        super(out, con, autoRetry);
    }

    /**
     * Use write(byte[]) or write(byte[], int, int).
     * 
     * @exception IllegalStateException Always thrown
     */
    public void write(int b) throws IOException
    {
        connection.requestFinished(false);
        throw new IllegalStateException(message);
    }

    /**
     * Writes an array of bytes to the output stream.
     */
    public void write(byte[] b) throws IOException
    {
        try
        {
            write(b, 0, b.length);
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /**
     * Writes a subarray of a byte array to the output stream.
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            out.write(b, off, len);
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /*
     * Nothing is written after the body.
     */
    public void writeTrailer(boolean keepAlive) throws IOException
    {
    }

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
            cs[0] ^= 0x6f;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for (int j = 0; j < len; j++)
        {
            bb[j] ^= j % 5 == 0 ? 34 : j % 5 == 1 ? 81 : j % 5 == 2 ? 89 : j % 5 == 3 ? 12 : 111;
        }
        return new String(bb).intern();
    }
}
