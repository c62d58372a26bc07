package com.valtano.http;

import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;

/**
 * Writes a request body using chunked transfer encoding.
 */

public class ChunkedRequestOutputStream extends AbstractRequestOutputStream
{

    private static final Log log4            = LogUtils.makeLogger();

    private static final byte[]                 LAST_CHUNK      = { '0' };

    public ChunkedRequestOutputStream(OutputStream out,
                                      HttpURLConnection con,
                                      boolean autoRetry)
    {
        super(out, con, autoRetry);
    }

    /**
     * Single-byte writes are not supported.
     */
    public void write(int b) throws IOException
    {
        connection.requestFinished(false);
        throw new IllegalStateException(strings[0]);
    }

    /**
     * Writes an entire array of bytes to the output stream
     */
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    /**
     * Writes a subarray to the output stream as one chunk
     */
    public void write(byte[] b, int off, int len) throws IOException
    {
        try
        {
            out.write(Integer.toHexString(len).getBytes(strings[1]));
            out.write(Util.CRLF_BYTES, 0, Util.CRLF_BYTES.length);
            out.write(b, off, len);
            out.write(Util.CRLF_BYTES, 0, Util.CRLF_BYTES.length);
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    /**
     * Writes the last chunk
     */
    public void writeTrailer(boolean keepAlive) throws IOException
    {
        if (keepAlive)
        {
            return;
        }
        out.write(LAST_CHUNK, 0, LAST_CHUNK.length);
        out.write(Util.CRLF_BYTES, 0, Util.CRLF_BYTES.length);
        out.write(Util.CRLF_BYTES, 0, Util.CRLF_BYTES.length);
    }

    private static String[] strings = { decrypt(toChars("")), 
                                      decrypt(toChars("")), };

    private static char[] toChars(String s)
    {
        char[] cs = s.toCharArray();
        if (cs.length < 2)
            cs[0] ^= 0x62;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for (int j = 0; j < len; j++)
        {
            bb[j] ^= j % 5 == 0 ? 120 : j % 5 == 1 ? 2 : j % 5 == 2 ? 101 : j % 5 == 3 ? 81 : 98;
        }
        return new String(bb).intern();
    }
}
