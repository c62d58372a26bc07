/*
 * Covers command-line tokenizing, CliTool's warning and error reporting, in-place array reversal,
 * and two TextUtils string checks.
 */
package com.valtano.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

/**
 * The small helpers of com.valtano.util that no other job's test goes through.
 */
public class SmallHelpersTest
{
    @Test
    public void tokenizeSplitsAtBlanksOutsideQuotesAndKeepsEscapes()
    {
        // Quotes group words and are removed. Runs of blanks make no empty token. A backslash
        // before a quote gives the quote, but before another character it stays. A quote inside a
        // word ends that word and opens a new token.
        assertArrayEquals(new String[] { "-name", "Acme Ltd", "a\"b", "c\\d", "e" },
            CommandLineTokenizer.tokenize("-name \"Acme Ltd\"  a\\\"b c\\d\"e\""));
        // Null input gives an empty array, not null.
        assertEquals(0, CommandLineTokenizer.tokenize(null).length);
    }

    @Test
    public void aToolWarningGoesOnAndAnErrorStops()
    {
        // An anonymous subclass with empty hooks is enough, since only the reporting methods are
        // called.
        CliTool tool = new CliTool()
        {
            protected void prepare() { }
            protected String getCommandLineSyntax() { return "tool"; }
            protected String getAppName() { return "tool"; }
            protected void process(String[] args) { }
        };
        // quiet and lastError are static, so the flag is saved and restored for the other tests.
        boolean quiet = CliTool.quiet;
        CliTool.quiet = true;
        try
        {
            tool.reportWarning("careful");
            // A warning is stored with text in front of the message and returns normally.
            assertTrue(CliTool.lastError, CliTool.lastError.endsWith(" careful"));
            try
            {
                tool.reportError("broken");
                fail();
            }
            catch (IllegalArgumentException e)
            {
                // An error is stored as the bare message and thrown as IllegalArgumentException.
                assertEquals("broken", CliTool.lastError);
            }
        }
        finally
        {
            CliTool.quiet = quiet;
        }
    }

    @Test
    public void reverseTurnsArraysAround()
    {
        Object[] objects = { "a", "b", "c" };
        // Both overloads reverse in place. An odd length leaves the middle element where it is,
        // while an even length swaps every element.
        ArrayUtil.reverse(objects);
        assertArrayEquals(new Object[] { "c", "b", "a" }, objects);
        int[] ints = { 1, 2, 3, 4 };
        ArrayUtil.reverse(ints);
        assertArrayEquals(new int[] { 4, 3, 2, 1 }, ints);
    }

    @Test
    public void wildcardPatternsAndTildeLineBreaks()
    {
        // A star counts only after at least one leading character.
        assertTrue(TextUtils.isWildcardPattern("ab*c"));
        assertTrue(TextUtils.isWildcardPattern("abc*"));
        assertFalse(TextUtils.isWildcardPattern("*abc"));
        // A line break follows every tilde, and one more ends the text.
        assertEquals("a~\nb~\nc\n", TextUtils.addLineBreaksAfterTilde("a~b~c"));
    }
}
