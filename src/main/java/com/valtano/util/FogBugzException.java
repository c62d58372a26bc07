/*
 * Checked exception for a failed report submission that keeps the server's HTTP response code
 * alongside the message, for callers to inspect.
 */
package com.valtano.util;

/**
 * A bug report could not be submitted to the FogBugz server.
 */
public class FogBugzException extends Exception
{
    /** The HTTP response code of the server, 0 if there was none */
    private final int httpResponseCode;

    public FogBugzException(String message, int httpResponseCode)
    {
        super(message);
        this.httpResponseCode = httpResponseCode;
    }

    public int getHttpResponseCode()
    {
        return httpResponseCode;
    }
}
