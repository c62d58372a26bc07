/*
 * Buffers an input stream and exposes buffer, pos and count as public fields. Code in the package
 * can therefore scan buffer[pos..count) in place and move pos itself. fill always refills from
 * index 0, and both read methods call it only once everything buffered has been consumed.
 */
package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * A buffered input stream whose buffer and positions can be read directly by
 * the parsers of the package.
 */
public class InputBuffer extends InputStream
{
    protected InputStream in;

    // The bytes read from the stream
    public byte[] buffer;

    // The position of the next byte to read in the buffer
    public int pos;

    // The number of valid bytes in the buffer, -1 at the end of the stream
    public int count;

    public InputBuffer(InputStream in, int bufferSize)
    {
        this.in = in;
        buffer = new byte[bufferSize];
    }

    /**
     * Refills the buffer from the stream; count is -1 at the end of the stream.
     */
    public void fill() throws IOException
    {
        pos = count = 0;
        count = in.read(buffer, 0, buffer.length);
    }

    public int read() throws IOException
    {
        // This is also true after the end of the stream, because count is -1 and pos was reset to
        // 0, so later reads ask the stream again.
        if (pos >= count)
        {
            fill();
            if (count == -1)
                return -1;
        }
        return buffer[pos++] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException
    {
        if (len == 0)
            return 0;
        if (pos >= count)
        {
            // A large read goes straight to the stream
            if (len >= buffer.length)
                return in.read(b, off, len);
            fill();
            if (count == -1)
                return -1;
        }
        // Returns only what is already buffered, so a caller may get fewer than len bytes even
        // when the stream holds more.
        int n = Math.min(len, count - pos);
        System.arraycopy(buffer, pos, b, off, n);
        pos += n;
        return n;
    }

    public int available() throws IOException
    {
        return Math.max(0, count - pos) + in.available();
    }

    public void close() throws IOException
    {
        in.close();
    }
}
