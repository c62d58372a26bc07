/*
 * Collects written bytes in a fixed array and passes them on in chunks. flushBuffer is the only
 * point where buffered bytes leave, which makes it the method subclasses override.
 */
package com.valtano.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A buffered output stream: the bytes written are passed on to the wrapped
 * stream when the buffer is full or flushed.
 */
public class OutputBuffer extends OutputStream
{
    protected OutputStream out;

    protected byte[] buffer;

    // The number of bytes in the buffer
    protected int count;

    public OutputBuffer(OutputStream out, int bufferSize)
    {
        this.out = out;
        buffer = new byte[bufferSize];
    }

    /**
     * Writes the buffered bytes to the wrapped stream.
     */
    protected void flushBuffer() throws IOException
    {
        if (count > 0)
        {
            out.write(buffer, 0, count);
            count = 0;
        }
    }

    public void write(int b) throws IOException
    {
        // The buffer is emptied only when a new byte arrives, so a full buffer waits until the
        // next write or flush.
        if (count >= buffer.length)
            flushBuffer();
        buffer[count++] = (byte) b;
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        if (len >= buffer.length)
        {
            // A large write goes straight to the stream
            flushBuffer();
            out.write(b, off, len);
            return;
        }
        // Example: with size 8, count 5 and len 4, the check is 4 > 3, so the 5 bytes go out and
        // count ends at 4.
        if (len > buffer.length - count)
            flushBuffer();
        System.arraycopy(b, off, buffer, count, len);
        count += len;
    }

    public void flush() throws IOException
    {
        flushBuffer();
        out.flush();
    }

    public void close() throws IOException
    {
        try
        {
            flush();
        }
        finally
        {
            // The finally block closes the wrapped stream even if flushing throws.
            out.close();
        }
    }
}
