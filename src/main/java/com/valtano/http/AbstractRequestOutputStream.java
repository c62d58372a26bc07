package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;

/**
 * Base class for the streams that write a request body to the underlying
 * output stream.
 */

public abstract class AbstractRequestOutputStream extends OutputStream
{

    protected OutputStream  out;

    protected boolean              autoRetry;

    protected boolean              closed;

    protected HttpURLConnection     connection;

    public AbstractRequestOutputStream(OutputStream out,
                                       HttpURLConnection connection,
                                       boolean autoRetry)
    {
        this.out = out;
        this.autoRetry = autoRetry;
        this.connection = connection;
    }

    /**
     * Finishes the request stream.
     */
    public void close() throws IOException
    {
        finish(false);
    }

    public static final boolean TRUE_FLAG = true;

    /*
     * Writes the trailer and marks the stream as closed; does nothing if the
     * stream is already closed.
     * 
     * @param keepAlive
     */
    public void finish(boolean keepAlive) throws IOException
    {
        log.debug(strings[0]);

        if (closed)
            return;

        try
        {
            writeTrailer(keepAlive);
            connection.requestFinished(true);
            closed = true;
        }
        catch (IOException e)
        {
            closed = true;
            handleError(e);
        }
    }

    protected abstract void writeTrailer(boolean keepAlive)
    throws IOException;

    protected void handleError(IOException e) throws IOException, InterruptedIOException 
    {
        if (log.isDebugEnabled())
            log.debug(strings[1], e);

        finish(true);
        connection.requestFinished(false);
        
        if (autoRetry)
        {
            connection.retryException = new AutomaticHttpRetryException(e.getMessage());
            connection.retryException.initCause(e);
            throw connection.retryException;
        }

        if (e instanceof SocketTimeoutException) 
        {
            connection.timedOut = true;

            HttpTimeoutException timeout = new HttpTimeoutException();
            timeout.initCause(e);

            if (log.isDebugEnabled())
                log.debug(new StringBuffer(strings[2]).append(e).append(strings[3]).toString(), timeout);
            throw timeout;
        }
        
        throw e;
    }

    /**
     * Flushes the output stream
     */
    public void flush() throws IOException
    {
        try
        {
            out.flush();
        }
        catch (IOException e)
        {
            handleError(e);
        }
    }

    private static final Log log = LogUtils.makeLogger();

    private static String[] strings =
    {
      /* 0 */ decrypt(toChars("\u004e\u0013\u0064\u002e\u0011\u0060\u0013\u0064\u0020\u0042\u007c\u0012\u006f\u0067\u0010\u006d\u000b\u007f\"\u0011\u007c\u005a\u0068\u0028\u0006\u0071")), 
      /* 1 */ decrypt(toChars("\u0041\u0055\u0045\u0067\u0007\u007a\u0008\u0065\u0035\u0042\u007f\u0008\u0063\u0033\u000b\u0066\u001d\u002a\u0033\n\u006d\u005a\u0078\"\u0013\u007d\u001f\u0079\u0033\u0042\u006a\u0015\u006e\u003e")), 
      /* 2 */ decrypt(toChars("\u005f\u0008\u0063\u0033\u0007\u0028\u000e\u0063\u002a\u0007\u006c\u005a\u0065\u0032\u0016\u0032\u005a")), 
      /* 3 */ decrypt(toChars("\u0028\u0052\u007e\u002f\u0007\u0028\u0008\u006f\u0036\u0017\u006d\u0009\u007e\u0067\u0001\u0067\u000f\u0066\u0023\u0042\u0066\u0015\u007e\u0067\u0000\u006d\u005a\u0079\"\u000c\u007c\u005a\u0063\u0029\u0042\u007c\u0013\u0067\"\u004b")), 
    };
    
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length < 2) cs[0] ^= 0x62;
        return cs;
    }

    private static String decrypt(char[] i)
    {
        int len = i.length;
        char[] bb = i;
        for ( int j = 0 ; j < len ; j++){
            bb[j] ^= j%5==0?8:j%5==1?122:j%5==2?10:j%5==3?71:98;
        }
        return new String(bb).intern();
    }

} // End AbstractRequestOutputStream
