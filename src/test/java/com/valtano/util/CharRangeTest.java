/*
 * Checks CharRange's text form and its includes test for plain and negated ranges.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import org.junit.Test;

public class CharRangeTest
{
    @Test
    public void includesFollowsNegation()
    {
        // Bounds given in reverse are put in order, as the a-z text shows.
        CharRange az = new CharRange('z', 'a');
        assertEquals("a-z", az.toString());
        assertTrue(az.includes(new CharRange('c', 'f')));
        assertFalse(az.includes(new CharRange('c', true)));
        // A negated range includes a range that lies wholly outside it, such as a-z against 0-9,
        // while a plain range does not include a negated single character.
        assertTrue(new CharRange('0', '9', true).includes(az));
        assertEquals("^x", new CharRange('x', true).toString());
        try
        {
            az.includes(null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("The range must not be null", e.getMessage());
        }
    }
}
