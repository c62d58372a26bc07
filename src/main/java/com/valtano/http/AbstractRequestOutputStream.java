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
            connection.requestFinished(TRUE_FLAG);
            closed = TRUE_FLAG;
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

        finish(TRUE_FLAG);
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

            HttpTimeoutException ex2 = new HttpTimeoutException();
            ex2.initCause(e);

            if (log.isDebugEnabled())
                log.debug(new StringBuffer(strings[2]).append(e).append(strings[3]).toString(), ex2);
            throw ex2;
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
      /* 0 */ decrypt(toChars("")), 
      /* 1 */ decrypt(toChars("")), 
      /* 2 */ decrypt(toChars("")), 
      /* 3 */ decrypt(toChars("")), 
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
