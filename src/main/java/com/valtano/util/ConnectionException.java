/*
 * Checked exception raised by the percent codec when an escape is malformed or a charset name is
 * unknown.
 */
package com.valtano.util;

/**
 * A URL or connection could not be handled.
 */
public class ConnectionException extends Exception
{
    public ConnectionException(int code, String message)
    {
        super(message);
    }
}
