/*
 * Reads the body straight from the source stream, with no byte count, until that stream ends. Read
 * errors go to handleIOException. Closing tells finish whether the connection may still be kept.
 * flushOnFinish drains whatever the caller left unread, and aborts the connection when that drain
 * fails.
 */
package com.valtano.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * A response body without a length: it ends when the server closes the
 * connection, which therefore can't be used again.
 */
public class UnboundedInputStream extends AbstractResponseStream
{
    // Whether the response announced that the connection closes
    private boolean closeConnection;

    public UnboundedInputStream(InputStream in, HttpRequestConnection connection, boolean closeConnection)
    {
        super(in, connection, false);
        this.closeConnection = closeConnection;
    }

    public int read() throws IOException
    {
        try
        {
            return source.read();
        }
        catch (IOException ex)
        {
            handleIOException(ex);
            // Reached only when handleIOException returns instead of throwing; the caller then
            // gets 0 rather than -1.
            return 0;
        }
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        try
        {
            return source.read(b, off, len);
        }
        catch (IOException ex)
        {
            handleIOException(ex);
            return 0;
        }
    }

    /**
     * If the server announced the close, the rest of the body is read before
     * the connection is closed; otherwise the connection is dropped at once.
     */
    public void close() throws IOException
    {
        finish(!closeConnection);
    }

    protected void flushOnFinish(boolean connectionUnpooled) throws IOException
    {
        try
        {
            com.valtano.util.Util.flushStream(this);
        }
        catch (IOException e)
        {
            // A failed drain leaves the connection at an unknown point in the body, so it is
            // aborted rather than left for reuse.
            connection.abortConnection(0);
        }
    }
}
