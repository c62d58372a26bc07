/*
 * Holds request header lines as parallel byte-array name and value lists in insertion order, and
 * writes them out as "name: value" lines each ended by CRLF. Lookups scan the list from the start
 * and match names without regard to case.
 */
package com.valtano.http;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * The header lines of a request, each a name and a value kept as bytes, in
 * the order they are written. Names are compared without regard to case.
 */
public class HeaderSet
{
    private static final byte[] SEPARATOR = { ':', ' ' };
    private static final byte[] CRLF = { '\r', '\n' };

    final ArrayList names = new ArrayList();
    final ArrayList values = new ArrayList();

    public void add(byte[] name, byte[] value)
    {
        names.add(name);
        values.add(value);
    }

    private int indexOf(byte[] name)
    {
        // Each byte becomes one char with a zero high byte, so "host" matches "Host".
        String s = new String(name, 0);
        for (int i = 0; i < names.size(); i++)
        {
            if (s.equalsIgnoreCase(new String((byte[]) names.get(i), 0)))
                return i;
        }
        return -1;
    }

    public boolean contains(byte[] name)
    {
        return indexOf(name) != -1;
    }

    /**
     * Removes every line with the name.
     */
    public void remove(byte[] name)
    {
        int i;
        // Searches again after each removal because the indexes shift, so every matching line
        // goes, not just the first.
        while ((i = indexOf(name)) != -1)
        {
            names.remove(i);
            values.remove(i);
        }
    }

    /**
     * Replaces the lines with the name by one with the value.
     */
    public void set(byte[] name, byte[] value)
    {
        // The new line is appended at the end, so set moves a header behind any lines added after
        // its old position.
        remove(name);
        add(name, value);
    }

    /**
     * Returns the value of the first line with the name, null if none.
     */
    public String get(byte[] name)
    {
        int i = indexOf(name);
        return i == -1 ? null : new String((byte[]) values.get(i), 0);
    }

    /**
     * Writes the lines, each ended by CRLF.
     */
    public void write(OutputStream out) throws IOException
    {
        for (int i = 0; i < names.size(); i++)
        {
            out.write((byte[]) names.get(i));
            out.write(SEPARATOR);
            out.write((byte[]) values.get(i));
            out.write(CRLF);
        }
    }
}
