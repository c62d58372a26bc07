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
        if (retVal == -1 && count < length)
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
        String msg = new StringBuffer(strings[1]).append(length).append(strings[0]).append(connection.getDescription()).append("").toString(); //$NON-NLS-1$

        log3.warn(msg);
        finish(true);
        handleIOException(new IOException(msg));
    }

    /* (non-Javadoc)
     * @see com.valtano.http.AbstractResponseStream#flushOnFinish()
     */
    protected void flushOnFinish(boolean changeFinish) throws IOException
    {
        int diff = length - count;
        if (diff > 0)
        {
            try
            {
                if (log3.isDebugEnabled())
                    log3.debug(new StringBuffer(strings[3]).append(length - count).append(strings[2]).toString());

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

    private static final Log log3 = LogUtils.makeLogger();

    private static String[] strings = { 
        /* 0 */ xorDecode(toXorChars("")), 
        /* 1 */ xorDecode(toXorChars("")), 
        /* 2 */ xorDecode(toXorChars("")), 
        /* 3 */ xorDecode(toXorChars("")), };
    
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
