/*
 * Checks how Messages looks up texts and fills their placeholders. A key's raw text keeps its {0},
 * and the format helpers fill positional placeholders from their arguments. Keys whose bundle or
 * entry is missing give a fixed fallback text.
 */
package com.valtano.util.messages;

import static org.junit.Assert.*;

import org.junit.Test;

public class MessagesTest
{
    @Test
    public void messageWithItsPlaceholderFilled()
    {
        assertEquals("Cannot connect to {0}", Messages.getMessage(DefaultMessages.slot16));
        assertEquals("Cannot connect to example.com", Messages.formatOne(DefaultMessages.slot16, "example.com"));
        // The text has only {0}, so the second argument goes unused, and an extra argument is not
        // treated as an error.
        assertEquals("Cannot connect to a", Messages.formatTwo(DefaultMessages.slot16, "a", "b"));
        assertEquals("Internal error: 42", Messages.formatInt(DefaultMessages.slot102, 42));
        // A null argument is written as the word null rather than rejected or left empty.
        assertEquals("Unknown host: null", Messages.formatArgs(DefaultMessages.slot32, new Object[] { null }));
    }

    @Test
    public void unknownBundleOrEntryGivesTheFallback()
    {
        // key >> 16 picks the bundle: only the first one exists
        assertEquals("Message not found", Messages.getMessage((1 << 16) | 1));
        assertEquals("Message not found", Messages.formatOne((1 << 16) | 1, "x"));
        // 99 >> 16 is 0, so this key is in the existing bundle and the fallback comes from a
        // missing entry.
        assertEquals("Message not found", Messages.getMessage(99));
        // an index that is no number or out of range is dropped
        assertEquals("a-null--", Messages.substitute("a-{1}-{x}-{5}", new Object[] { "a", null }));
    }
}
