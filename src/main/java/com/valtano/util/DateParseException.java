/*
 * Checked exception that carries only a message and adds no state of its own.
 */
package com.valtano.util;

/**
 * A date fits none of the formats it was parsed with.
 */
public class DateParseException extends Exception
{
    public DateParseException(String message)
    {
        super(message);
    }
}
