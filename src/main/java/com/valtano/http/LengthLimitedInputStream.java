package com.valtano.http;

import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;

/**
 * INTERNAL USE ONLY.
 */
public class LengthLimitedInputStream extends AbstractResponseStream
{

    /**
     * @param in the stream to read from
     */
    public LengthLimitedInputStream(InputStream in,
                                    HttpRequestConnection request,
                                    int numBytes,
                                    boolean finishOnTruncation)
    {
        super(in, request, finishOnTruncation);
        this.length = numBytes;
    }

    /**
     * @see java.io.InputStream#read()
     */
    public int read() throws IOException
    {
        if (count >= length)
            return -1;
        count++;

        int retVal;
        try {
            retVal = source.read();
        } catch (IOException ex) {
            handleIOException(ex);
            return 0;
        }
        if (retVal == -1 && count <= length)
            reportTruncation();
        return retVal;
    }

    /**
     * @see java.io.InputStream#read(byte[])
     */
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int len) throws IOException
    {
        if (count >= length) {
            return -1;
        } else if (count + len > length) {
            len = length - count;
        }

        int retVal;
        try {
            retVal = source.read(b, off, len);
        } catch (IOException ex) {
            handleIOException(ex);
            return 0;
        }

        if (retVal == -1 && count < length) {
            reportTruncation();
        } else {
            count += retVal;
        }

        return retVal;
    }

    private void reportTruncation() throws IOException
    {
        String msg = new StringBuffer(strings[1]).append(length).append(strings[0]).append(connection.getDescription()).append(")").toString(); //$NON-NLS-1$

        log.warn(msg);
        finish(true);
        handleIOException(new IOException(msg));
    }

    /* (non-Javadoc)
     * @see com.valtano.http.AbstractResponseStream#flushOnFinish()
     */
    protected void flushOnFinish(boolean connectionUnpooled) throws IOException
    {
        int diff = length - count;
        if (diff > 0)
        {
            try
            {
                if (log.isDebugEnabled())
                    log.debug(new StringBuffer(strings[3]).append(length - count).append(strings[2]).toString());

                Util.flushStream(this);
            }
            catch (IOException e)
            {
                connection.abortConnection(0);
                return;
            }
        }

        // We have skipped to the end of the stream, set count to length
        count = length;
    }

    private int    length;
    private int    count;

    private static final Log log = LogUtils.makeLogger();

    private static String[] strings = { 
        /* 0 */ xorDecode(toXorChars("\u000b\u0073\u0004\u0053\u000e\u0058\u0031\u0055")), 
        /* 1 */ xorDecode(toXorChars("\u007b\u0063\u0018\u004a\n\u005f\u0064\u000f\u0042\u004b\u004e\u007f\u0019\u0007\u0004\u004d\u0031\u0009\u004f\u000e\u000b\u0063\u0018\u0054\u001b\u0044\u007f\u000e\u0042\u004b\u0049\u007e\u0019\u005e\u0051\u000b\u0074\u0005\u0057\u000e\u0048\u0065\u0018\u0043\u004b")), 
        /* 2 */ xorDecode(toXorChars("\u000b\u0073\u0004\u0053\u000e\u0058\u0031\u0012\u0041\u004b\u005f\u0079\u0018\u0007\u0019\u004e\u0062\r\u0048\u0005\u0058\u0074\u005d\u0045\u0004\u004f\u0068")), 
        /* 3 */ xorDecode(toXorChars("\u0078\u007a\u0014\u0057\u001b\u0042\u007f\u001a\u0007")), };
    
    private static char[] toXorChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) cs[0] ^= 0x6b;
        return cs;
    }

    private static String xorDecode(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for ( int j = 0 ; j < len ; j++){
            bb[j] ^= j%5==0?43:j%5==1?17:j%5==2?125:j%5==3?39:107;
        }
        return new String(bb).intern();
    }

}
