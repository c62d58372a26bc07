/*
 * Implemented by the caller of a background request: writeRequest supplies the body onto the
 * output stream, readResponse consumes the response body, and error receives the failure together
 * with the connection and input stream.
 */
package com.valtano.http;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Receives the events of a request that is sent and answered in the
 * background: it writes the request body, reads the response body, or is told
 * of the error.
 */
public interface Callback
{
    void writeRequest(HttpRequestConnection conn, OutputStream out) throws java.io.IOException;

    void readResponse(HttpRequestConnection conn, InputStream in) throws java.io.IOException;

    void error(HttpRequestConnection conn, InputStream in, Exception e);
}
