package com.valtano.http;

import java.io.IOException;
import java.net.Socket;

/**
 * Observes the bytes that go over the connections of a manager, in both
 * directions.
 */
public interface ConnectionIOListener
{
    /**
     * Called with the bytes written to or read from the socket.
     * 
     * @param urlConnection the request, or null if not known
     */
    void write(byte[] b, int off, int len, Socket socket, HttpURLConnection urlConnection)
        throws IOException;
}
