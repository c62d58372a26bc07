/*
 * Hands every read straight to the wrapped body stream. Only close differs: it also tells the
 * request connection that the response is finished, so the connection is not left waiting for a
 * body that was abandoned.
 */
package com.valtano.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a decoded response body through when the server closes the
 * connection after this response: closing it closes the body stream and the
 * connection.
 */
public class ConnectionClosingInputStream extends InputStream
{
    protected InputStream in;
    protected HttpRequestConnection connection;

    public ConnectionClosingInputStream(InputStream in, HttpRequestConnection connection)
    {
        this.in = in;
        this.connection = connection;
    }

    public int read() throws IOException
    {
        return in.read();
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        return in.read(b, off, len);
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public void close() throws IOException
    {
        in.close();
        // This runs after in.close(), so if closing the body throws, responseFinished is not
        // called.
        connection.responseFinished(0);
    }
}
