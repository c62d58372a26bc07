/*
 * Passes every read through to the wrapped stream and reports each chunk actually read to the
 * listener, with the connection's socket and the URL connection, before returning the count.
 */
package com.valtano.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the bytes read from a connection to its listener.
 */
public class WireInputStream extends FilterInputStream
{
    protected ConnectionIOListener listener;
    protected HttpConnection connection;
    protected HttpURLConnection urlConnection;

    public WireInputStream(InputStream in, ConnectionIOListener listener,
                           HttpConnection connection, HttpURLConnection urlConnection)
    {
        super(in);
        this.listener = listener;
        this.connection = connection;
        this.urlConnection = urlConnection;
    }

    public int read() throws IOException
    {
        byte[] b = new byte[1];
        // Single-byte reads go through the array read so the listener sees them too; masking turns
        // a byte of 0xFF into 255, keeping -1 for end of stream only.
        return read(b, 0, 1) == -1 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        int n = in.read(b, off, len);
        if (n > 0)
            listener.write(b, off, n, connection.socket, urlConnection);
        return n;
    }
}
