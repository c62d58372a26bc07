/*
 * Chooses the charset of an XML byte stream before any character is read. The constructor peeks at
 * the first bytes through a marked buffer and checks for a byte-order mark, or else for an
 * encoding name in the XML declaration. It then rewinds and wraps the stream in an
 * InputStreamReader, to which every read and close is passed.
 */
package com.valtano.util;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A reader of an XML byte stream that chooses the character encoding from
 * the byte-order mark or, failing that, from the encoding named in the XML
 * declaration; UTF-8 if there is neither.
 */
public class DetectingInputStreamReader
    extends Reader
{
    // How many bytes are looked at to find the XML declaration
    private static final int PEEK_SIZE = 1024;

    private static final Pattern encodingPattern =
        Pattern.compile("encoding\\s*=\\s*[\"']([A-Za-z0-9._:-]+)[\"']");

    private Reader reader;

    public DetectingInputStreamReader(InputStream in) throws IOException
    {
        in = new BufferedInputStream(in, PEEK_SIZE);
        // The mark limit equals the buffer size, so reset after reading at most PEEK_SIZE bytes
        // returns to the first byte.
        in.mark(PEEK_SIZE);
        byte[] head = new byte[PEEK_SIZE];
        int len = 0;
        int n;
        // A read may return fewer bytes than asked, so this loops until the peek buffer is full or
        // the stream ends.
        while (len < PEEK_SIZE && (n = in.read(head, len, PEEK_SIZE - len)) > 0)
        {
            len += n;
        }
        in.reset();

        String encoding;
        int bomLength = 0;
        if (len >= 3 && (head[0] & 0xFF) == 0xEF && (head[1] & 0xFF) == 0xBB
            && (head[2] & 0xFF) == 0xBF)
        {
            encoding = "UTF-8";
            bomLength = 3;
        }
        else if (len >= 2 && (head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
        {
            encoding = "UTF-16BE";
            bomLength = 2;
        }
        else if (len >= 2 && (head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)
        {
            encoding = "UTF-16LE";
            bomLength = 2;
        }
        else
        {
            encoding = "UTF-8";
            // ISO-8859-1 maps each byte to exactly one character, so the ASCII declaration can be
            // found in any single-byte or UTF-8 input.
            String headText = new String(head, 0, len, "ISO-8859-1");
            int declEnd = headText.indexOf("?>");
            if (headText.startsWith("<?xml") && declEnd > 0)
            {
                Matcher m = encodingPattern.matcher(headText.substring(0, declEnd));
                if (m.find())
                {
                    encoding = m.group(1);
                }
            }
        }
        // Skipping the mark keeps a leading U+FEFF out of the text. An unsupported declared name
        // makes the next line throw UnsupportedEncodingException.
        in.skip(bomLength);
        reader = new InputStreamReader(in, encoding);
    }

    public int read(char[] cbuf, int off, int len) throws IOException
    {
        return reader.read(cbuf, off, len);
    }

    public void close() throws IOException
    {
        reader.close();
    }
}
