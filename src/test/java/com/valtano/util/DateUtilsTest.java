/*
 * Checks that DateUtils parses the common HTTP date forms to one instant and formats it back in
 * GMT, places two-digit years relative to a start date, and raises the right errors for text it
 * cannot parse and for a null date.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;

public class DateUtilsTest
{
    @Test
    public void sameInstantFromEachFormatAndFormattedInGmt() throws Exception
    {
        // The asctime, RFC 850 and RFC 1123 forms, an RFC 1123 text in single quotes, and a
        // numeric zone. 09:49:37 at +0100 is 08:49:37 GMT, so all five must give the same
        // millisecond value.
        String[] texts = {
            "Sun Nov  7 08:49:37 2021", "Sunday, 07-Nov-21 08:49:37 GMT", "Sun, 07 Nov 2021 08:49:37 GMT",
            "'Sun, 07 Nov 2021 08:49:37 GMT'", "Sun, 07 Nov 2021 09:49:37 +0100"
        };
        for (int i = 0; i < texts.length; i++)
        {
            Date d = DateUtils.parseDate(texts[i]);
            assertEquals(texts[i], 1636274977000L, d.getTime());
            assertEquals("Sun, 07 Nov 2021 08:49:37 GMT", DateUtils.formatDate(d));
        }
        assertEquals("2021-11-07", DateUtils.formatDate(new Date(1636274977000L), "yyyy-MM-dd"));
    }

    @Test
    public void twoDigitYearsCountFromTheBaseline() throws Exception
    {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTime(DateUtils.parseDate("Monday, 07-Nov-94 08:49:37 GMT"));
        // With the default start date, 94 is read as 2094.
        assertEquals(2094, cal.get(Calendar.YEAR));

        // The time of day is kept from the previous setTime. A start of 1950 puts the two-digit
        // year 94 in 1994.
        cal.set(1950, Calendar.JANUARY, 1);
        cal.setTime(DateUtils.parseDate("07-Nov-94", Arrays.asList(new String[] { "dd-MMM-yy" }), cal.getTime()));
        assertEquals(1994, cal.get(Calendar.YEAR));
    }

    @Test
    public void textThatFitsNoFormatIsADateParseException()
    {
        try
        {
            DateUtils.parseDate("2021-11-07");
            fail();
        }
        catch (DateParseException e)
        {
            assertEquals("Unable to parse the date: 2021-11-07", e.getMessage());
        }
        try
        {
            DateUtils.formatDate(null);
            fail();
        }
        catch (IllegalArgumentException e)
        {
            assertEquals("Date must not be null", e.getMessage());
        }
    }
}
