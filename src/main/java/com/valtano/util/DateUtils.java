package com.valtano.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility methods for datetime handling.
 */
public class DateUtils
{
    private static final String[] stringTable = 
    { 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
        xorDecode(toXorChars("")), 
    };

    /**
     * Default format used when formatting a date.
     */
    public static final String defaultFormat = xorDecode(toXorChars(""));

    /**
     * Second format tried when parsing a date.
     */
    public static final String secondaryParseFormat = xorDecode(toXorChars(""));

    /**
     * First format tried when parsing a date.
     */
    public static final String primaryParseFormat = xorDecode(toXorChars(""));

    /**
     * List of allowable formats for parsing a date.
     */
    private static final Collection datePatterns =
        Arrays.asList(new String[] { primaryParseFormat, secondaryParseFormat, defaultFormat });

    /**
     * Baseline date for 2-digit year parsing.
     */
    private static final Date defaultDate;
    static
    { // Initialize defaultDate
        Calendar cal = Calendar.getInstance();
        cal.set(2000, Calendar.JANUARY, 1, 00, 00);
        defaultDate = cal.getTime();
    }

    /**
     * Time zone used for formatting.
     */
    private static final TimeZone formatTimeZone = TimeZone.getTimeZone(stringTable[1]);

    /**
     * Parse a date/time string that may be in a variety of formats.
     */
    public static Date parseDate(String datetime) throws DateParseException
    {
        return parseDate(datetime, null, null);
    }

    /**
     * Parse a date/time string that may be in a variety of formats.
     */
    public static Date parseDate(String datetime, Collection formats)
        throws DateParseException
    {
        return parseDate(datetime, formats, null);
    }

    /**
     * Parse a date/time string that may be in a variety of formats.
     */
    public static Date parseDate(String datetime,
                                 Collection formats,
                                 Date baselineDate) throws DateParseException
    {
        if (datetime == null)
        {
            throw new IllegalArgumentException(stringTable[0]);
        }
        if (formats == null)
        {
            formats = datePatterns;
        }
        if (baselineDate == null)
        {
            baselineDate = defaultDate;
        }
        if (datetime.length() > 1 && datetime.startsWith("") &&
            datetime.endsWith(""))
        {
            datetime = datetime.substring(1, datetime.length() - 1);
        }
        SimpleDateFormat formatter = null;
        for (Iterator it = formats.iterator(); it.hasNext(); )
        {
            String formatString = (String)it.next();
            if (formatter == null)
            {
                formatter = new SimpleDateFormat(formatString, Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone(stringTable[1]));
                formatter.set2DigitYearStart(baselineDate);
            }
            else
            {
                formatter.applyPattern(formatString);
            }
            try
            {
                return formatter.parse(datetime);
            }
            catch (ParseException ignore)
            {
                // Just try the next format, ignore in meantime
            }
        }
        throw new DateParseException(stringTable[2] + datetime);
    }

    /**
     * Formats a date with the default format.
     */
    public static String formatDate(Date date)
    {
        return formatDate(date, defaultFormat);
    }

    /**
     * Formats a date with the given pattern.
     */
    public static String formatDate(Date date, String pattern)
    {
        if (date == null)
        {
            throw new IllegalArgumentException(stringTable[3]);
        }
        if (pattern == null)
        {
            throw new IllegalArgumentException(stringTable[4]);
        }
        // Convert the time into a string
        SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.US);
        formatter.setTimeZone(formatTimeZone);
        return formatter.format(date);
    }

    /**
     * This is a pure utility class, do not create an instance.
     */
    private DateUtils()
    {
    }

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
                // single characters get an extra XOR
        if (chars.length < 2) chars[0] ^= 0x59;
        return chars;
    }
    private static String xorDecode(char[] xx)
    {
        for (int ii = 0, max = xx.length; ii < max; ii++)
        {
            int xorKey;
            switch (ii % 5)
            {
                case 0: xorKey = 0x71; break;
                case 1: xorKey = 0x26; break;
                case 2: xorKey = 0x7B; break;
                case 3: xorKey = 0x2F; break;
                default: xorKey = 0x59; break;
            }
            xx[ii] ^= xorKey;
        }
        return new String(xx).intern();
    }
}
