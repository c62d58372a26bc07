package com.valtano.http;

import com.valtano.util.LogUtils;
import com.valtano.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;

/**
 * A input stream implementation that understands "chunked" transfer encoding.
 */
public class ChunkedInputStream extends AbstractResponseStream
{
    private static final int[] keys = new int[] {
        112,
        26,
        118,
        103,
        49,
    };

    /**
     * Commons Logging interface.
     */
    private static final Log log = LogUtils.makeLogger();

    /**
     * The chunk size.
     */
    private int chunkSize;

    /**
     * The current position within the current chunk.
     */
    private int chunkPos;

    /**
     * True if we'are at the end of stream.
     */
    private boolean eof;

    /**
     * Constructor for ChunkedInputStream.
     * 
     * @param in the raw input stream
     * @param connection HttpRequestConnection instance
     * @throws IOException when errors happen reading from the stream at initialization Time.
     */
    public ChunkedInputStream(final InputStream in, final HttpRequestConnection connection,
                               boolean retryable) throws IOException
    {
        super(in, connection, retryable);

        this.chunkSize = readChunkSize(in);

        if (this.chunkSize == 0)
        {
            this.eof = true;
            readTrailers();
        }
        this.chunkPos = 0;

    }

    /**
     * Read some bytes from the stream.
     * 
     * @return The next byte of data, or -1 if the end of stream has been reached.
     */
    public int read() throws IOException
    {
        try
        {
            if (this.eof)
            {
                return -1;
            }
            if (this.chunkPos >= this.chunkSize)
            {
                readChunkBoundary();
                if (this.eof)
                {
                    return -1;
                }
            }
            this.chunkPos++;
            return source.read();
        }
        catch (IOException ex)
        {
            // handleIOException always throws
            handleIOException(ex);
            return 0;
        }
    }

    /**
     * Read some bytes from the stream.
     * 
     * @param b The byte array that will hold the contents from the stream.
     * @return The number of bytes that have actually been put in the byte array. Will return -1 if the end
     *         of the stream has been reached.
     */
    public int read(byte[] b) throws IOException
    {
        return read(b, 0, b.length);
    }

    /**
     * Read some bytes from the stream.
     * 
     * @param b The byte array that will hold the contents from the stream.
     * @param off The offset into the byte array at which bytes will start to be placed.
     * @param len the maximum number of bytes that can be returned.
     * @return The number of bytes that have actually been put in the byte array. Will return -1 if the end
     *         of the stream has been reached.
     * @exception IOException
     */
    public int read(final byte[] b, final int off, final int len) throws IOException
    {
        try
        {
            if (this.eof)
            {
                return -1;
            }
            if (this.chunkPos >= this.chunkSize)
            {
                readChunkBoundary();
                if (this.eof)
                {
                    return -1;
                }
            }
            int sizeToRead = Math.min(len, this.chunkSize - this.chunkPos);
            int readSize = source.read(b, off, sizeToRead);

            this.chunkPos += readSize;
            
            return readSize;
        }
        catch (IOException ex)
        {
            // handleIOException always throws
            handleIOException(ex);
            return 0;
        }
    }

    /*
     * Reads the CRLF that ends a chunk followed by the next chunk size, or a "0" CRLF end marker
     * followed by the trailers.
     */
    private void readChunkBoundary() throws IOException
    {
        int ch1 = source.read();
        int ch2 = source.read();

        if (ch1 == '0' && ch2 == '\r')
        {
            ch1 = source.read();
            if (ch1 == '\n')
            {
                this.eof = true;
                readTrailers();
            }
            else
            {
                throw new IOException(
                                      new StringBuffer(messages[0]).append(ch1)
                                          .toString());
            }
        }
        else if (ch1 == '\r' && ch2 == '\n')
        {
            this.chunkSize = readChunkSize(source);
            this.chunkPos = 0;
            if (this.chunkSize == 0)
            {
                this.eof = true;
                readTrailers();
            }
        }
        else
        {
            throw new IOException(
                                  new StringBuffer(messages[1])
                                      .append(ch1).append(", ").append(ch2).toString());
        }
    }

    private static final String charset = xorDecode(toXorChars("\u0025\u0049\u005b\u0026\u0062\u0033\u0053\u003f"));
    
    /**
     * Expects the stream to start with a chunksize in hex with optional comments after a semicolon. The
     * line must end with a CRLF: "a3; some comment\r\n" Positions the stream at the start of the next line.
     * 
     * @param in The new input stream.
     * 
     * @return the chunk size as integer
     * 
     * @throws IOException when the chunk size could not be parsed
     */
    private int readChunkSize(InputStream in) throws IOException
    {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int state = 0;
        while (state != -1)
        {
            int ch = in.read();
            if (ch == -1)
            {
                handleIOException(new IOException(messages[4]));
            }
            switch (state)
            {
                case 0:
                    switch (ch)
                    {
                        case '\r':
                            state = 1;
                            break;
                        case '\"':
                            state = 2;
                        /* fall through */
                        default:
                            b.write(ch);
                    }
                    break;

                case 1:
                    if (ch == '\n')
                    {
                        state = -1;
                    }
                    else
                    {
                        throw new IOException(messages[5]);
                    }
                    break;

                case 2:
                    switch (ch)
                    {
                        case '\\':
                            ch = in.read();
                            b.write(ch);
                            break;
                        case '\"':
                            state = 0;
                        /* fall through */
                        default:
                            b.write(ch);
                    }
                    break;
                default:
                    Util.impossible(new StringBuffer(messages[2]).append(state).toString());
            }
        }

        String res = new String(b.toByteArray(), charset);
        String chunkSizeStr = null;

        // strip semicolon/ chunk extensions delimiter
        int idx = res.indexOf(';');

        if (idx > 0)
        {
            chunkSizeStr = res.substring(0, idx).trim();
        }
        else
        {
            chunkSizeStr = res.trim();
        }

        int size;
        try
        {
            size = Integer.parseInt(chunkSizeStr.trim(), 16);
        }
        catch (NumberFormatException e)
        {
            throw new IOException(
                                  new StringBuffer(messages[3]).append(chunkSizeStr)
                                      .toString());
        }
        if (size < 0)
        {
            throw new IOException(
                                  new StringBuffer(messages[3]).append(chunkSizeStr)
                                      .toString());
        }
        return size;
    }

    /*
     * Read trailer headers
     */
    private void readTrailers() throws IOException
    {
        String line = readLine();
        while ((line != null) && !line.equals(""))
        {
            int colon = line.indexOf(':');
            if (colon != -1)
            {
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon + 1).trim();
                if (connection != null)
                {
                    connection.addRequestHeader(name, value);
                }
            }
            line = readLine();
        }
    }

    /*
     * Read the next line directly from the "source" InputStream. Only used to read the trailers.
     */
    private String readLine() throws IOException
    {
        StringBuffer result = new StringBuffer();
        while (true)
        {
            int ch = source.read();
            if (ch < 0)
            {
                if (result.length() == 0)
                {
                    return null; // EOF
                }
                else
                {
                    break; // return the last line
                }
            }
            else if (ch == '\r')
            {
                // ignore CR
                continue;
            }
            else if (ch == '\n')
            {
                break;
            }
            else
            {
                result.append((char)ch);
            }
        }
        return result.toString();
    }

    protected void flushOnFinish(boolean connectionUnpooled) throws IOException
    {
        try
        {
            // Read the rest of the stream
            Util.flushStream(this);
        }
        catch (IOException exc)
        {
            // The stream could not be read to its end
            if (connection != null)
            {
                connection.responseFinished(0);
            }
        }
    }
    
    /**
     * The message constants we use in this file.
     */
    private static String[] messages = new String[]
    {
        xorDecode(toXorChars("\u0039\u0074\u0000\u0006\u005d\u0019\u007e\u0056\u0002\u005f\u0014\u003a\u0019\u0001\u0011\u0004\u0072\u0013\u0047\u005d\u0011\u0069\u0002\u0047\u0052\u0018\u006f\u0018\u000c\u001d\u0050\u007f\u000e\u0017\u0054\u0013\u006e\u0013\u0003\u0011\u003c\\\u005a\u0047\u0056\u001f\u006e\u0056")),
        xorDecode(toXorChars("\u0033\u0048\u003a\u0021\u0011\u0015\u0062\u0006\u0002\u0052\u0004\u007f\u0012\u0047\u0050\u0004\u003a\u0002\u000f\u0054\u0050\u007f\u0018\u0003\u0011\u001f\u007c\u0056\u0006\u0011\u0013\u0072\u0003\u0009\u005a\\\u003a\u0011\u0008\u0045\u0050")),
        xorDecode(toXorChars("\u0039\u0074\u0000\u0006\u005d\u0019\u007e\u0056\u0014\u0045\u0011\u006e\u0013\u0047\u0043\u0015\u007b\u0012\u000e\u005f\u0017\u003a\u0002\u000f\u0054\u0050\u0079\u001e\u0012\u005f\u001b\u003a\u0005\u000e\u004b\u0015\u0020\u0056")),
        xorDecode(toXorChars("\u0032\u007b\u0012\u0047\u0052\u0018\u006f\u0018\u000c\u0011\u0003\u0073\u000c\u0002\u000b\u0050")),
        xorDecode(toXorChars("\u0033\u0072\u0003\u0009\u005a\u0015\u007e\u0056\u0014\u0045\u0002\u007f\u0017\n\u0011\u0015\u0074\u0012\u0002\u0055\u0050\u006f\u0018\u0002\u0049\u0000\u007f\u0015\u0013\u0054\u0014\u0076\u000f")),
        xorDecode(toXorChars("\u0033\u0048\u003a\u0021\u0011\u0015\u0062\u0006\u0002\u0052\u0004\u007f\u0012\u0047\u0050\u0004\u003a\u0002\u000f\u0054\u0050\u007f\u0018\u0003\u0011\u001f\u007c\u0056\u0013\u0059\u0015\u003a\u0015\u000f\u0044\u001e\u0071\u0056\u0014\u0058\n\u007f")),
    };

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x31);
        }
        return xorChars;
    }
}
