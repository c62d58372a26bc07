package com.valtano.util;

import org.xml.sax.Locator;
import org.xml.sax.helpers.LocatorImpl;

public class OffsetLocatorImpl extends LocatorImpl implements OffsetLocator
{
    /**
     * Offset within content stream, if needed (e.g. for byte streams).
     */
    protected int offset;

    /**
     * Flag for content offset locator.
     */
    protected boolean byteLocator;

    /**
     * Constant flag to fully disable this class if needed.
     */
    public final static boolean offsetsEnabled = true;

    /**
     * Constructor that also accepts and copies a normal locator if provided.
     */
    public OffsetLocatorImpl(Locator loc)
    {
        super(loc);
        if (offsetsEnabled && loc instanceof OffsetLocator)
        {
            copyFrom((OffsetLocator)loc);
        }
    }

    /**
     * Constructor that also accepts and copies an offset locator if provided.
     */
    public OffsetLocatorImpl(OffsetLocator oloc)
    {
        super(oloc);
        if (offsetsEnabled)
        {
            copyFrom(oloc);
        }
    }

    /**
     * Copies an offset locator value attributes.
     */
    public void copyFrom(OffsetLocator oloc)
    {
        if (!offsetsEnabled)
        {
            return;
        }
        byteLocator = oloc.isByteLocator();
        offset = oloc.getOffset();
    }

    /**
     * Byte locator option.
     */
    public boolean isByteLocator()
    {
        return byteLocator;
    }

    /**
     * Get the location offset, if this is a byte locator.
     */
    public int getOffset()
    {
        return offset;
    }

    /**
     * Set the location offset for byte-oriented locators.
     */
    public void setOffset(int offset)
    {
        this.offset = offset;
    }

    /**
     * Compares the line and column number with another locator.
     */
    protected int compareLocation(Locator other)
    {
        // Order by line number then column number
        if (getLineNumber() > other.getLineNumber())
        {
            return 1;
        }
        else if (getLineNumber() < other.getLineNumber())
        {
            return -1;
        }
        if (getColumnNumber() > other.getColumnNumber())
        {
            return 1;
        }
        else if (getColumnNumber() < other.getColumnNumber())
        {
            return -1;
        }
        return 0;
    }

    /**
     * Compare method if this object is used as a key in a map or sorted set.
     */
    public int compareTo(Object o)
    {
        // Non-Locators compare as greater
        if (!(o instanceof Locator))
        {
            return -1;
        }
        // Order by either byte offset, if that's what it is,
        // or just line/column number (other data of locator ignored)
        if (o instanceof OffsetLocator)
        {
            OffsetLocator other = (OffsetLocator)o;
            if (other.isByteLocator())
            {
                if (getOffset() > other.getOffset())
                {
                    return 1;
                }
                else if (getOffset() < other.getOffset())
                {
                    return -1;
                }
                return 0;
            }
            return compareLocation(other);
        }
        return compareLocation((Locator)o);
    }

    /**
     * Show locator information.
     */
    public String toString()
    {
        if (!offsetsEnabled)
        {
            return super.toString();
        }
        if (isByteLocator())
        {
            return byteOffsetLabel + Integer.toString(getOffset());
        }
        return getLineNumber() + ":" + getColumnNumber();
    }

    private static final String byteOffsetLabel = xorDecode(toXorChars("\u0077\u0054\u0064\u0012\u003a\u006c\u0012"));
    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
                // single characters get an extra XOR
        if (chars.length < 2) chars[0] ^= 0x5F;
        return chars;
    }
    private static String xorDecode(char[] xx)
    {
        for (int ii = 0, max = xx.length; ii < max; ii++)
        {
            int xorKey;
            switch (ii % 5)
            {
                case 0: xorKey = 0x18; break;
                case 1: xorKey = 0x32; break;
                case 2: xorKey = 0x02; break;
                case 3: xorKey = 0x61; break;
                default: xorKey = 0x5F; break;
            }
            xx[ii] ^= xorKey;
        }
        return new String(xx).intern();
    }
}
