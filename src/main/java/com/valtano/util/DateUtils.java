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
        xorDecode(toXorChars("\u0035\u0047\u000f\u004a\u0079\u0005\u0043\u0003\u005b\u0079\u001c\u0053\u0008\u005b\u0079\u001f\u0049\u000f\u000f\u003b\u0014\u0006\u0015\u005a\u0035\u001d")), 
        xorDecode(toXorChars("\u0036\u006b\u002f")), 
        xorDecode(toXorChars("\u0024\u0048\u001a\u004d\u0035\u0014\u0006\u000f\u0040\u0079\u0001\u0047\u0009\\\u003c\u0051\u0052\u0013\u004a\u0079\u0015\u0047\u000f\u004a\u0063\u0051")), 
        xorDecode(toXorChars("\u0035\u0047\u000f\u004a\u0079\u001c\u0053\u0008\u005b\u0079\u001f\u0049\u000f\u000f\u003b\u0014\u0006\u0015\u005a\u0035\u001d")), 
        xorDecode(toXorChars("\u0021\u0047\u000f\u005b\u003c\u0003\u0048\u005b\u0042\u002c\u0002\u0052\u005b\u0041\u0036\u0005\u0006\u0019\u004a\u0079\u001f\u0053\u0017\u0043")), 
    };

    /**
     * Default format used when formatting a date.
     */
    public static final String defaultFormat = xorDecode(toXorChars("\u0034\u0063\u003e\u0003\u0079\u0015\u0042\u005b\u0062\u0014\u003c\u0006\u0002\u0056\u0020\u0008\u0006\u0033\u0067\u0063\u001c\u004b\u0041\\\u002a\u0051\\\u0001\u0055"));

    /**
     * Second format tried when parsing a date.
     */
    public static final String secondaryParseFormat = xorDecode(toXorChars("\u0034\u0063\u003e\u006a\u0075\u0051\u0042\u001f\u0002\u0014\u003c\u006b\u0056\u0056\u0020\u0051\u006e\u0033\u0015\u0034\u001c\u001c\u0008\\\u0079\u000b\\\u0001"));

    /**
     * First format tried when parsing a date.
     */
    public static final String primaryParseFormat = xorDecode(toXorChars("\u0034\u0063\u003e\u000f\u0014\u003c\u006b\u005b\u004b\u0079\u0039\u006e\u0041\u0042\u0034\u004b\u0055\u0008\u000f\u0020\u0008\u005f\u0002"));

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
        if (datetime.length() > 1 && datetime.startsWith("'") &&
            datetime.endsWith("'"))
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
                formatter.setTimeZone(formatTimeZone);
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
