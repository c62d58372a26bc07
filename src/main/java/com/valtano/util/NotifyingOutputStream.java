/*
 * Overrides OutputBuffer's flushBuffer so that a subclass overriding onEvent hears of every
 * non-empty buffer write.
 */
package com.valtano.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream that calls onEvent() each time its buffer is
 * written to the wrapped stream.
 */
public class NotifyingOutputStream extends OutputBuffer
{
    public NotifyingOutputStream(OutputStream out, int bufferSize)
    {
        super(out, bufferSize);
    }

    protected void flushBuffer() throws IOException
    {
        // An empty buffer raises no event. A write at least as long as the buffer goes straight to
        // the wrapped stream and raises none for its own bytes.
        if (count > 0)
        {
            super.flushBuffer();
            onEvent();
        }
    }

    /**
     * Called after the buffer was written to the wrapped stream.
     */
    protected void onEvent()
    {
    }
}
