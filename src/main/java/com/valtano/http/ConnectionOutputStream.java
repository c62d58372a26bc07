package com.valtano.http;

import com.valtano.util.Util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ConnectionOutputStream extends FilterOutputStream
{

    private static final int[] keys = new int[] {
        8,
        65,
        79,
        4,
        16,
    };

    protected ConnectionIOListener listener;
    protected HttpConnection connection;
    
    protected HttpURLConnection urlConnection;

    /**
     * Constructor for ConnectionOutputStream.
     * @param out
     */
    public ConnectionOutputStream(OutputStream out, ConnectionIOListener listener,
                                  HttpConnection connection, HttpURLConnection urlConnection)
    {
        super(out);

        this.listener = listener;
        this.connection = connection;
        this.urlConnection = urlConnection;
    }

    /**
     * @see java.io.OutputStream#write(int)
     */
    public void write(int b) throws IOException
    {
        // Single byte writes are not expected on this stream
        Util.impossible(impossibleMessage);
    }

    /**
     * @see java.io.OutputStream#write(byte[])
     */
    public void write(byte[] b) throws IOException
    {
        write(b, 0, b.length);
    }

    /**
     * @see java.io.OutputStream#write(byte[], int, int)
     */
    public void write(byte[] b, int off, int len) throws IOException
    {

        listener.write(b, off, len, connection.socket, urlConnection);
        out.write(b, off, len);
        
    }
    
    private static String impossibleMessage = xorDecode(toXorChars("\u005b\u0028\u0021\u0063\u007c\u006d\u0061\u002d\u007d\u0064\u006d\u0061\u0038\u0076\u0079\u007c\u0024\u003c\u0024\u0071\u007a\u0024\u006f\u006a\u007f\u007c\u0061\u002a\u007c\u0060\u006d\"\u003b\u0061\u0074\u0028\u002e\u0021\u0024\u0071\u0028\"\u0020\u006a\u007e\u006d\"\u003b\u006d\u007f\u0066\u0061\u0020\u0071\u0064\u0078\u0034\u003b\u0024\u0063\u007c\u0033\u002a\u0065\u007d"));

    private static char[] toXorChars(String str) {
        final char[] xorChars = str.toCharArray();
        if (xorChars.length < 2) {
            xorChars[0] = (char) (xorChars[0] ^ 0x10);
        }
        return xorChars;
    }

    private final static String xorDecode(char[] str) {
        for (int i = 0, n = str.length; i < n; i++) {
            str[i] = (char) (str[i] ^ keys[i % keys.length]);
        }
        return new String(str).intern();
    }
}
