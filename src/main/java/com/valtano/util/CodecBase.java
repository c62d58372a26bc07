/*
 * Converts text to and from percent-encoded form. encode turns the string into bytes of the given
 * charset and escapes every byte whose value is not set in the caller's BitSet. decode rebuilds
 * one byte sequence from the escapes and the literal runs, then turns it back into text in the
 * same charset. Both use getBytes, which reports an unknown charset name as ConnectionException
 * code 2.
 */
package com.valtano.util;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.BitSet;

/**
 * Percent-encoding of text as the bytes of a charset (RFC 3986), and its
 * decoding.
 */
public class CodecBase {
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();

    protected CodecBase() {
    }

    /**
     * Percent-encodes each byte of the value in the charset, except the
     * characters in unencoded.
     */
    public static char[] encode(String value, BitSet unencoded, String charset) throws ConnectionException {
        byte[] bytes = getBytes(value, charset);
        StringBuffer sb = new StringBuffer(bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives a value from 0 to 255, so a high byte indexes the BitSet as a positive
            // number; a blank (0x20) that is not in the set is written as %20, with upper-case hex
            // digits.
            int b = bytes[i] & 0xff;
            if (unencoded.get(b)) {
                sb.append((char) b);
            } else {
                sb.append('%').append(hexDigits[b >> 4]).append(hexDigits[b & 0xf]);
            }
        }
        return sb.toString().toCharArray();
    }

    /**
     * Replaces the percent escapes by the characters their bytes stand for in
     * the charset.
     */
    public static String decode(char[] chars, String charset) throws ConnectionException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(chars.length);
        int i = 0;
        while (i < chars.length) {
            if (chars[i] == '%') {
                // An escape needs two more characters. "%4" at the end, or "%G0", leaves hi or lo
                // negative and raises code 1.
                int hi = (i + 2 < chars.length) ? Character.digit(chars[i + 1], 16) : -1;
                int lo = (hi >= 0) ? Character.digit(chars[i + 2], 16) : -1;
                if (lo < 0) {
                    throw new ConnectionException(1, "Bad percent escape at " + i + ": " + new String(chars));
                }
                out.write((hi << 4) | lo);
                i += 3;
            } else {
                int start = i;
                while (i < chars.length && chars[i] != '%') {
                    i++;
                }
                // Literal runs are turned back into bytes in the same charset, so escaped and
                // unescaped parts join into one byte sequence. The single decode at the end then
                // reads a multi-byte character whole, even when its bytes came from separate
                // escapes.
                byte[] bytes = getBytes(new String(chars, start, i - start), charset);
                out.write(bytes, 0, bytes.length);
            }
        }
        try {
            return out.toString(charset);
        } catch (UnsupportedEncodingException e) {
            throw new ConnectionException(2, e.getMessage());
        }
    }

    private static byte[] getBytes(String s, String charset) throws ConnectionException {
        try {
            return s.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new ConnectionException(2, e.getMessage());
        }
    }
}
