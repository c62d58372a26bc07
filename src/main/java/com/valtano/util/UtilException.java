package com.valtano.util;

/**
 * Unchecked exception carrying a message.
 */
public class UtilException extends RuntimeException
{
    public UtilException(String msg)
    {
        super(msg);
    }
}
