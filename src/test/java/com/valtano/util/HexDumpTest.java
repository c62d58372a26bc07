/*
 * Checks HexDump's text layouts on a 20-byte sample. A full line holds sixteen bytes, with a
 * four-digit hex offset, hex digits in groups of four bytes and a text column. The highlight
 * ranges are worked out over the layout without offsets.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HexDumpTest
{
    /**
     * The sample runs from 'A' to 'T', with the first two bytes replaced by 0 and 0xE9, so the
     * text column shows one as '.' and the other as é.
     */
    static byte[] bytes()
    {
        byte[] b = new byte[20];
        for (int i = 0; i < b.length; i++)
        {
            b[i] = (byte)('A' + i);
        }
        b[0] = 0;
        b[1] = (byte)0xE9;
        return b;
    }

    @Test
    public void dumpWithOffsetsAndHighlightRanges() throws Exception
    {
        String withOffsets = HexDump.dumpBytes(bytes());
        assertEquals("0000: 00E94344 45464748 494A4B4C 4D4E4F50  .\u00e9CDEFGHIJKLMNOP\r\n"
            + "0010: 51525354                             QRST            \r\n", withOffsets);
        // Reading the same bytes from a stream, with ISO-8859-1 for the text column, gives the
        // same dump.
        assertEquals(withOffsets, HexDump.dumpStream(new ByteArrayInputStream(bytes()), true, "ISO-8859-1"));
        assertEquals("0010: 51525354", HexDump.dumpRange(bytes(), 16, 4, true).substring(0, 14));
        // a range ends where its length says, not at the end of the array
        assertEquals("0002: 43444546 47" + " ".repeat(26) + "CDEFG           \r\n",
            HexDump.dumpRange(bytes(), 2, 5, true));

        // the highlight columns are those of the dump without offsets, lines of lineStride
        String text = HexDump.dumpBytesWithOffsets(bytes(), false);
        assertEquals(2 * HexDump.lineStride, text.length());
        List ranges = new ArrayList();
        // Each line is 35 hex columns, two spaces, 16 text columns and CRLF, so 55 characters.
        // Bytes 2 to 17 therefore give hex ranges 4/35 and 55/59 and text ranges 39/53 and 92/94,
        // each end exclusive.
        HexDump.addHighlights(ranges, text, 2, 18);
        assertEquals("[4/35, 55/59, 39/53, 92/94]", ranges.toString());
        assertEquals("4344 45464748 494A4B4C 4D4E4F50", text.substring(4, 35));
        assertEquals("QR", text.substring(92, 94));

        assertEquals("00 E9 43", HexDump.toHexString(new byte[] { 0, (byte)0xE9, 0x43 }));
        assertEquals("null", HexDump.toHexString(null));
        // The simple dump shows only the offset of each 16-byte line.
        assertEquals("0000\r\n0010\r\n", HexDump.dumpStreamSimple(new ByteArrayInputStream(bytes())));
    }
}
