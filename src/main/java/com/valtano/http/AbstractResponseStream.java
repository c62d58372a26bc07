package com.valtano.http;

import com.valtano.util.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

import org.apache.commons.logging.Log;

/**
 * AbstractResponseStream serves as a super class for the response streams. It delegates to the source
 * stream, finishes the connection when the stream is closed and handles IOExceptions from the source.
 */
public abstract class AbstractResponseStream extends InputStream
{

    private static final int[] keys = new int[] {
        62,
        63,
        55,
        49,
        48,
    };

    /**
     * Commons Logging interface.
     */
    private static final Log log = LogUtils.makeLogger();

    /**
     * The current connection.
     */
    protected HttpRequestConnection connection = null;

    /**
     * The call is retryable.
     */
    protected boolean retryable = false;

    /**
     * The source input stream.
     */
    protected InputStream source = null;

    /**
     * Indicates that the HTTP call is completed.
     */
    protected boolean finished = false;

    /**
     * @param connection The connection that the "source" InputStream is reading from.
     * @param retryable If true, an IOException from the source is rethrown as an
     *            AutomaticHttpRetryException.
     */
    public AbstractResponseStream(InputStream source, HttpRequestConnection connection, boolean retryable)
    {
        super();
        this.source = source;
        this.retryable = retryable;
        this.connection = connection;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#close()
     */
    public void close() throws IOException
    {
        finish(false);
    }

    /**
     * Called when the call is finished or when we determine we can't be pooled.
     * 
     * @param connectionUnpooled whether or not we can't pool this connection.
     */
    public void finish(boolean connectionUnpooled) throws IOException
    {
        if (enabled)
        {
            log.debug(messages[4]);
        }

        if (finished)
        {
            return;
        }

        finished = true;

        if (connectionUnpooled)
        {
            if (enabled)
            {
                log.debug(messages[3]);
            }

            // The rest of the stream is not read since the connection is dropped
            connection.responseFinished(0);
            return;
        }

        flushOnFinish(connectionUnpooled);

        connection.responseFinished(1);
    }

    /**
     * Consumes all remaining data on the stream so that the underlying connection is not left in the
     * middle of the response.
     * 
     * @param connectionUnpooled indicates that the connection is being explicitly unpooled.
     */
    protected abstract void flushOnFinish(boolean connectionUnpooled) throws IOException;

    /**
     * This method should be called if we receive a IOException from within this
     * AbstractResponseStream.source InputStream. It finishes the stream and
     * always throws an exception.
     * 
     * @param exc The exception actually thrown.
     */
    protected void handleIOException(IOException exc) throws IOException, InterruptedIOException
    {
        if (log.isDebugEnabled())
        {
            log.debug(messages[1], exc);
        }

        finish(true);

        if (retryable)
        {
            connection.retryException = new AutomaticHttpRetryException(exc.getMessage());
            connection.retryException
                .initCause(exc);
            throw connection.retryException;
        }
        else
        {
            // throw timeout exceptions
            if (exc instanceof SocketTimeoutException)
            {
                connection.timedOut = true;
                HttpTimeoutException timeout = new HttpTimeoutException();
                timeout.initCause(exc);
                if (log.isDebugEnabled())
                {
                    log.debug(new StringBuffer(messages[0]).append(exc).append(messages[2]).toString(), timeout);
                }
                throw timeout;
            }
            
        }

        throw exc;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException
    {
        return super.skip(n);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#available()
     */
    public int available() throws IOException
    {
        return source.available();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(int readlimit)
    {
        source.mark(readlimit);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException
    {
        source.reset();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported()
    {
        return source.markSupported();
    }

    /**
     * Enables the debug logging in finish().
     */
    public static final boolean enabled = true;

    /**
     * The message constants we use in this file.
     */
    private static String[] messages = new String[]
    {
        xorDecode(toXorChars("\u006c\u005a\u0056\u0055\u0010\u004a\u0056\u005a\u0054\u0054\u001e\u0050\u0042\u0045\n\u001e")),
        xorDecode(toXorChars("\u0077\u0010\u0078\u0011\u0055\u004c\u004d\u0058\u0043\u0010\u004c\u005a\u0056\u0055\u0059\u0050\u0058\u0017\u0045\u0058\u005b\u001f\u0045\u0054\u0043\u004e\u0050\u0059\u0042\u0055\u001e\u005d\u0058\u0055\u0049")),
        xorDecode(toXorChars("\u001e\u0017\u0043\u0059\u0055\u001e\u004d\u0052\u0042\u0040\u0051\u0051\u0044\u0054\u0010\u005d\u0050\u0042\u005d\u0054\u001e\u0051\u0058\u0045\u0010\\\u005a\u0017\u0043\u0055\u005f\u005b\u0017\u0058\u005e\u001e\u004b\u005e\\\u0055\u0017")),
        xorDecode(toXorChars("\u007d\u0050\u0059\u005f\u0055\u005d\u004b\u005e\u005e\u005e\u001e\\\u0056\u005f\u0017\u004a\u001f\u0055\u0054\u0010\u004e\u0050\u0058\u005d\u0055\u005a\u0013\u0017\u0045\u0058\u005b\u001f\u0045\u0054\u0043\u004a\u001f\u0058\u0057\u0010\u004a\u0057\u0052\u0011\u0052\u0051\u005b\u004e\u0011\u0059\u004d\u001f\u0059\u005e\u0044\u001e\u004d\u0052\u0050\u0054")),
        xorDecode(toXorChars("\u0078\u0056\u0059\u0058\u0043\u0056\u0056\u0059\u0056\u0010\u004a\u0057\u0052\u0011\u0042\u005b\u004c\u0047\u005e\u005e\u004d\u005a\u0017\u0053\u005f\u005a\u0046"))
    };

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x30);
        }
        return xorChars;
    }
}
