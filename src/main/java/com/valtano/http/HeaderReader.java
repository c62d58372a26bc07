/*
 * Parses response header lines from an InputBuffer into two parallel lists of names and values,
 * kept in arrival order so that repeated names stay separate. read consumes characters up to the
 * blank line and joins folded lines. It passes each finished line to addLine, which stores it and
 * forwards a lower-cased name with the value to the connection's parseHeader. clear runs at the
 * start of every read, so one reader can be reused for each response.
 */
package com.valtano.http;

import com.valtano.util.InputBuffer;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads the header lines of a response and keeps them in their order. Each
 * header is also handed to the request, which records those it acts on.
 */
public class HeaderReader
{
    final ArrayList names = new ArrayList();
    final ArrayList values = new ArrayList();

    /**
     * Reads the header lines up to the empty line that ends them. A line that
     * begins with a blank continues the value of the line before.
     * 
     * @param hasSequenceChar true if the status line reader already read the
     *          first character of the headers, which is sequenceChar
     */
    void read(InputBuffer in, HttpRequestConnection conn, boolean hasSequenceChar, int sequenceChar)
        throws IOException
    {
        clear();
        StringBuffer line = new StringBuffer();
        // When the status line reader has already consumed the first header character, that
        // character is used instead of a fresh read, so it isn't lost.
        int c = hasSequenceChar ? sequenceChar : in.read();
        while (true)
        {
            while (c != '\n')
            {
                if (c == -1)
                    throw new HttpException("Connection closed while reading the response headers");
                if (c != '\r')
                    line.append((char) c);
                c = in.read();
            }
            if (line.length() == 0)
                break; // the empty line that ends the headers

            // The first character of the next line is read ahead to tell a folded continuation
            // from a new header; the inner loop starts from it rather than reading it again.
            c = in.read();
            // On a fold the buffer is not reset, so the next line is appended to the current
            // value: "X-A: one" followed by " two" becomes "X-A: one two".
            if (c == ' ' || c == '\t')
                continue; // a folded line: the value goes on
            addLine(line.toString(), conn);
            line.setLength(0);
        }
    }

    private void addLine(String line, HttpRequestConnection conn)
    {
        int colon = line.indexOf(':');
        // A line with no colon, or whose colon is its first character, is dropped without error.
        if (colon <= 0)
            return; // not a header line
        String name = line.substring(0, colon).trim();
        String value = line.substring(colon + 1).trim();
        names.add(name);
        values.add(value);

        // Names reach parseHeader in lower case to match the lower-case name constants of the
        // request; values keep their case.
        byte[] nameBytes = name.toLowerCase().getBytes();
        byte[] valueBytes = value.getBytes();
        if (nameBytes.length > 0)
            conn.parseHeader(nameBytes, 0, valueBytes, 0);
    }

    void clear()
    {
        names.clear();
        values.clear();
    }

    /**
     * Returns the values of the headers with the name, in their order.
     */
    String[] getValues(String name)
    {
        ArrayList found = new ArrayList();
        for (int i = 0; i < names.size(); i++)
        {
            if (name.equalsIgnoreCase((String) names.get(i)))
                found.add(values.get(i));
        }
        // Returns an empty array, never null, when no header has the name.
        return (String[]) found.toArray(new String[found.size()]);
    }
}
