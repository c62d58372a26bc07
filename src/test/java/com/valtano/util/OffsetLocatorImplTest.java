/*
 * Checks how OffsetLocatorImpl prints and orders positions copied from a SAX locator.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import org.junit.Test;
import org.xml.sax.helpers.LocatorImpl;

public class OffsetLocatorImplTest
{
    @Test
    public void offsetLocatorShowsLineAndColumnOrByteOffset()
    {
        LocatorImpl plain = new LocatorImpl();
        plain.setLineNumber(3);
        plain.setColumnNumber(7);
        // The wrapper copies line and column from the plain locator and prints them as
        // line:column.
        OffsetLocatorImpl loc = new OffsetLocatorImpl(plain);
        assertEquals("3:7", loc.toString());
        OffsetLocatorImpl bytes = new OffsetLocatorImpl(plain);
        // Setting byteLocator directly switches the text form to the byte offset.
        bytes.byteLocator = true;
        bytes.setOffset(120);
        assertEquals("offset 120", bytes.toString());
        // against a byte locator the offsets are compared
        assertEquals(-1, loc.compareTo(bytes));
    }
}
