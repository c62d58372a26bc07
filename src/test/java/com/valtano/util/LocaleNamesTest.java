/*
 * Checks that LocaleNames prefers an entry for the language and country together, falls back to
 * the language alone, and gives null for an unknown language.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.util.Locale;

import org.junit.Test;

public class LocaleNamesTest
{
    @Test
    public void countryMatchFirstThenLanguageThenNull()
    {
        assertEquals("Portuguese (Brazil)", LocaleNames.getLanguageName(new Locale("pt", "BR")));
        assertEquals("Portuguese", LocaleNames.getLanguageName(new Locale("pt", "PT")));
        assertEquals("German", LocaleNames.getLanguageName(Locale.GERMANY));
        assertNull(LocaleNames.getLanguageName(new Locale("xx", "YY")));
    }
}
