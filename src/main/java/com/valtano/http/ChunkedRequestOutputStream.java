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

    private static final Log log            = LogUtils.makeLogger();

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

    private static String[] strings = { decrypt(toChars("\u002b\u006b\u000b\u0036\u000e\u001d\"\u0007\u0028\u0016\u001d\"\u0012\u0023\u000b\u000c\u0067\u0016\u0071\u0003\n\u0067\u0045\u003f\r\u000c\"\u0016\u0024\u0012\u0008\u006d\u0017\u0025\u0007\u001c\"\u0007\u0028\u0042\u000c\u006a\u0000\u0071\u0001\u0010\u0077\u000b\u003a\u0007\u001c\"\u0017\u0034\u0013\r\u0067\u0016\u0025\u0042\u000b\u0076\u0017\u0034\u0003\u0015")), 
                                      decrypt(toChars("\u002d\u0051\u0048\u0010\u0031\u003b\u004b\u002c")), };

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
