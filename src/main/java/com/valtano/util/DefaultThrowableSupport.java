package com.valtano.util;

import java.io.File;
import java.net.URI;

/**
 * A default implementation of the ErrorLocalizer interface. Not very
 * good of course.
 */
public class DefaultThrowableSupport implements ErrorLocalizer
{
    //@formatter:off
    private static String strings[] =
    {
        /*00*/    decode(xorChars("\u007c\u0028\u0035\u0044\u0026")),
        /*01*/    decode(xorChars("\u007c\u0062\u0035\u0045\u0075\u0013\u0045\u0074\u0052\u007f\u004c\u0001")),
    };
    //@formatter:on

    public void setCause(Throwable outer, Throwable inner)
    {
        outer.initCause(inner);
    }

    public Throwable getCause(Throwable t)
    {
        return t.getCause();
    }

    /**
     * Return a full representation of the exception. Includes causes and stack
     * traces. There is no localization in this version.
     */
    public String getMessage(Throwable t)
    {
        StringBuffer sb = new StringBuffer(1000);

        while (t != null)
        {
            sb.append(t.toString());

            StackTraceElement[] elements = t.getStackTrace();

            for (int i = 0; i < elements.length; i++)
            {
                sb.append(strings[0]);
                sb.append(elements[i].toString());
            }

            t = t.getCause();
            if (t != null)
            {
                sb.append(strings[1]);
            }
        }

        return sb.toString();
    }

    /**
     * Gets one stack trace element, the level starts at zero for the caller of
     * getStackTraceElement
     */
    public StackTraceElement getStackTraceElement(int level)
    {
        // Add 1 to level to get for the caller of this method
        return new Throwable().getStackTrace()[level + 1];
    }

    public String getMessageForCode(int level)
    {
        return getStackTraceElement(level + 2).getMethodName();
    }

    public int getLevel(int level)
    {
        return getStackTraceElement(level + 2).getLineNumber();
    }

    public String getDescription(int level)
    {
        return getStackTraceElement(level + 2).getClassName();
    }

    public File resolveFile(String filename) throws Exception
    {
        return new File(new URI(filename));
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)(chars[0] ^ 6);
        }
        return chars;
    }

    private static String decode(char[] chars)
    {
        for (int i = 0, len = chars.length; i < len; i++)
        {
            switch (i % 5)
            {
            case 0:
                chars[i] = (char)(chars[i] ^ 118);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 33);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 84);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 48);
                break;
            case 4:
                chars[i] = (char)(chars[i] ^ 6);
                break;
            }
        }
        return new String(chars).intern();
    }

}
