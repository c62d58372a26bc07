/*
 * Gathers unrelated static helpers: byte-array conversions for wire formats (ASCII digits,
 * little-endian integers, UTF-16LE text), stream copying and draining, exception reporting
 * delegated to one shared errorLocalizer, and small formatters for logs. The byte writers return
 * the offset after what they wrote, so a caller can chain several writes into one buffer. The
 * impossible methods always throw IllegalStateException.
 */
package com.valtano.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Static helpers shared by the whole library: byte and stream handling,
 * exception support and checks for conditions that cannot happen.
 */
public class Util
{
    /** Carriage return and line feed, as sent in HTTP */
    public static final byte[] CRLF_BYTES = { '\r', '\n' };

    /** Exception support used by the exception helpers */
    private static final ErrorLocalizer errorLocalizer = new DefaultThrowableSupport();

    /**
     * This is a pure utility class, do not create an instance.
     */
    private Util()
    {
    }

    /**
     * Reports a condition that cannot happen.
     */
    public static void impossible()
    {
        // Always throws, but its void type means Java still needs a return or throw after the call
        // on paths that must yield a value.
        throw new IllegalStateException();
    }

    /**
     * Reports a condition that cannot happen.
     */
    public static void impossible(String msg)
    {
        throw new IllegalStateException(msg);
    }

    /**
     * Reports an exception that cannot happen.
     */
    public static void impossible(Throwable t)
    {
        throw new IllegalStateException(t);
    }

    /**
     * Reports an exception that cannot happen.
     */
    public static void impossible(String msg, Throwable t)
    {
        throw new IllegalStateException(msg, t);
    }

    /**
     * Returns the elements separated by blanks.
     */
    public static String arrayToString(Object[] array)
    {
        // A null array gives the text null instead of throwing; null elements also appear as null.
        if (array == null)
            return String.valueOf(array);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < array.length; i++)
        {
            if (i > 0)
                sb.append(' ');
            sb.append(array[i]);
        }
        return sb.toString();
    }

    /**
     * Returns true if the bytes of b from bOffset on start with the bytes of a,
     * ignoring ASCII case, and no further token character follows them.
     */
    public static boolean bytesEqual(byte[] a, byte[] b, int bOffset)
    {
        // Too few bytes after bOffset means no match, which also keeps the loop inside b.
        if (a == null || b == null || b.length - bOffset < a.length)
            return false;
        for (int i = 0; i < a.length; i++)
        {
            // Bytes are widened to 0–255 before case is lowered, so Host matches HOST byte by
            // byte.
            if (Character.toLowerCase((char) (a[i] & 0xff))
                != Character.toLowerCase((char) (b[bOffset + i] & 0xff)))
                return false;
        }
        int end = bOffset + a.length;
        // The match must end the array or be followed by a blank, tab, CR, LF, colon, semicolon or
        // comma. So close matches in "close, x" but not in "closed".
        return end == b.length || " \t\r\n:;,".indexOf(b[end]) >= 0;
    }

    /**
     * Returns the bytes from offset to the end of the array as a string.
     */
    public static String bytesToString(byte[] bytes, int offset)
    {
        if (bytes == null)
            return null;
        // The constructor with high byte 0 maps each byte to the char of the same value from 0 to
        // 255, without any charset lookup.
        return new String(bytes, 0, offset, bytes.length - offset);
    }

    /**
     * Copies the input to the output until the end of the input.
     * 
     * @return the number of bytes copied
     */
    public static int copyStreams(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[4096];
        int total = 0;
        int n;
        while ((n = in.read(buf)) != -1)
        {
            out.write(buf, 0, n);
            total += n;
        }
        return total;
    }

    /**
     * Copies up to len bytes of the input to the output, keeping them in buf.
     * 
     * @return the number of bytes copied
     */
    public static int copyStreams(InputStream in, OutputStream out, byte[] buf, int len)
        throws IOException
    {
        int total = 0;
        while (total < len)
        {
            // Each read asks only for what remains of len and lands at index total, so buf must
            // hold len bytes and ends up holding the copied ones. An early end of input returns a
            // smaller count.
            int n = in.read(buf, total, len - total);
            if (n == -1)
                break;
            out.write(buf, total, n);
            total += n;
        }
        return total;
    }

    /**
     * Reads the stream to its end, discarding what it reads.
     * 
     * @return the number of bytes skipped
     */
    public static int flushStream(InputStream in) throws IOException
    {
        byte[] buf = new byte[4096];
        int total = 0;
        int n;
        while ((n = in.read(buf)) != -1)
            total += n;
        return total;
    }

    /**
     * Parses the decimal number at offset, after any blanks.
     */
    public static int fromBytesAsciiInt(byte[] bytes, int offset)
    {
        int i = offset;
        // Blanks and tabs are skipped, then digits are read up to the first non-digit, so "  42;"
        // gives 42. With no digit at all, the empty string makes Integer.parseInt throw
        // NumberFormatException.
        while (i < bytes.length && (bytes[i] == ' ' || bytes[i] == '\t'))
            i++;
        int start = i;
        while (i < bytes.length && bytes[i] >= '0' && bytes[i] <= '9')
            i++;
        return Integer.parseInt(new String(bytes, 0, start, i - start));
    }

    /**
     * Returns the decimal digits of the value as ASCII bytes.
     */
    public static byte[] toBytesAsciiInt(int value)
    {
        String s = Integer.toString(value);
        byte[] b = new byte[s.length()];
        // This getBytes keeps the low byte of each char, which is exact for digits and the minus
        // sign: -12 gives the bytes '-', '1' and '2'.
        s.getBytes(0, b.length, b, 0);
        return b;
    }

    /**
     * Writes the string as ASCII bytes.
     * 
     * @return the offset after the written bytes
     */
    public static int toByteAscii(String s, byte[] dst, int off)
    {
        // Only the low byte of each char is written, and dst needs s.length() free bytes from off.
        s.getBytes(0, s.length(), dst, off);
        return off + s.length();
    }

    /**
     * Writes the string as UTF-16 little-endian bytes.
     * 
     * @return the offset after the written bytes
     */
    public static int toByteUnicodeLittle(String s, byte[] dst, int off)
    {
        for (int i = 0; i < s.length(); i++)
            off = toByteLittle(s.charAt(i), 2, dst, off);
        return off;
    }

    /**
     * Writes the low nBytes of the value, least significant first.
     * 
     * @return the offset after the written bytes
     */
    public static int toByteLittle(long value, int nBytes, byte[] dst, int off)
    {
        for (int i = 0; i < nBytes; i++)
        {
            // The cast keeps the low 8 bits and the unsigned shift brings the next byte down:
            // 0x1234 with nBytes 2 writes 34, then 12.
            dst[off++] = (byte) value;
            value >>>= 8;
        }
        return off;
    }

    /**
     * Reads nBytes, least significant first.
     */
    public static long fromByteLittle(int nBytes, byte[] src, int off)
    {
        long value = 0;
        // Walking from the last byte down builds the value most significant first, so bytes 34 12
        // give 0x1234; the mask stops sign extension.
        for (int i = nBytes - 1; i >= 0; i--)
            value = (value << 8) | (src[off + i] & 0xff);
        return value;
    }

    /**
     * Reads len bytes as ASCII characters.
     */
    public static String fromByteAscii(int len, byte[] src, int off)
    {
        return new String(src, 0, off, len);
    }

    /**
     * Reads len bytes as UTF-16 little-endian characters.
     */
    public static String fromByteUnicodeLittle(int len, byte[] src, int off)
    {
        // An odd len drops the final byte; each pair is read low byte first.
        char[] chars = new char[len / 2];
        for (int i = 0; i < chars.length; i++)
            chars[i] = (char) fromByteLittle(2, src, off + 2 * i);
        return new String(chars);
    }

    /**
     * Reads the whole stream as a string in the platform encoding.
     */
    public static String getStringFromInputStream(InputStream in) throws IOException
    {
        // Decodes with the platform default charset, so non-ASCII bytes can give different text on
        // different machines.
        return new String(getBytesFromInputStream(in));
    }

    /**
     * Reads the whole stream.
     */
    public static byte[] getBytesFromInputStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyStreams(in, out);
        return out.toByteArray();
    }

    /**
     * Returns the exception with its stack trace and causes.
     */
    public static String getExceptionString(Throwable t)
    {
        // Formatting is left entirely to errorLocalizer, as are getExceptionCause and
        // fileFromURIString below.
        return errorLocalizer.getMessage(t);
    }

    /**
     * Returns the message of the exception, or its class name if it has none.
     */
    public static String getExceptionMessage(Throwable t)
    {
        String msg = t.getMessage();
        // Falls back to the class name, so the result is never null.
        return msg != null ? msg : t.getClass().getName();
    }

    /**
     * Returns the cause of the exception, null if it has none.
     */
    public static Throwable getExceptionCause(Throwable t)
    {
        return errorLocalizer.getCause(t);
    }

    /**
     * Returns the name of this host.
     */
    public static String getHostName()
    {
        try
        {
            return InetAddress.getLocalHost().getHostName();
        }
        catch (UnknownHostException e)
        {
            // A failed lookup falls back to the literal name localhost instead of propagating.
            return "localhost";
        }
    }

    /**
     * Returns the file that a file URI names.
     */
    public static File fileFromURIString(String uri) throws Exception
    {
        return errorLocalizer.resolveFile(uri);
    }

    /**
     * Returns the string with control characters shown as escapes.
     */
    public static String escapeForPrint(String s)
    {
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            // Newline, carriage return and tab get their usual two-character escapes. Other chars
            // below 0x20 become a backslash, the letter u and four lowercase hex digits;
            // everything from 0x20 up, 0x7F included, is copied.
            if (c == '\n')
                sb.append("\\n");
            else if (c == '\r')
                sb.append("\\r");
            else if (c == '\t')
                sb.append("\\t");
            else if (c < ' ')
                sb.append("\\u").append(String.format("%04x", (int) c));
            else
                sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns a short identification of the object for log messages.
     */
    public static String id(Object o)
    {
        // The identity hash ignores any overridden hashCode and stays the same for one object, so
        // its log lines match; o must not be null.
        return o.getClass().getSimpleName() + "@"
            + Integer.toHexString(System.identityHashCode(o));
    }

    /**
     * Returns the given number of blanks.
     */
    public static String indent(int n)
    {
        // A negative count gives an empty string instead of the exception String.repeat throws.
        return " ".repeat(Math.max(0, n));
    }
}
