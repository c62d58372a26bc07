package com.valtano.http;

import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a decoded response body through when the server closes the
 * connection after this response: the body stream is closed, and with it the
 * connection, as soon as its end is read.
 */
public class ChunkedInputStream extends InputStream
{
    protected InputStream in;
    protected HttpRequestConnection connection;

    public ChunkedInputStream(InputStream in, HttpRequestConnection connection)
    {
        this.in = in;
        this.connection = connection;
    }

    public int read() throws IOException
    {
        int c = in.read();
        if (c == -1)
            close();
        return c;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);
        if (n == -1)
            close();
        return n;
    }

    public int available() throws IOException
    {
        return in.available();
    }

    public void close() throws IOException
    {
        in.close();
        connection.responseFinished(0);
    }
}
