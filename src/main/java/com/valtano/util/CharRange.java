package com.valtano.util;

import java.io.Serializable;

public final class CharRange implements Serializable
{

    private static final long serialVersionUID = 8270183163158333422L;

    private final char        start;
    private final char        end;
    private final boolean     negated;
    private transient String  cachedString;

    private static String     strings          = decode(xorChars("\u0001\u004e\u0058\u0006\u0018\u0034\u0048\u005a\u0043\u004a\u0038\u0053\u004e\u0052\u004a\u003b\u0049\u0049\u0006\u0008\u0030\u0006\u0053\u0053\u0006\u0039"));

    /**
     * A Character instance spanning a range of 1 character.
     * 
     * @param ch the first character
     */
    public CharRange(char ch)
    {
        this(ch, ch, false);
    }

    /**
     * A Character instance spanning a range of 1 character which is negated.
     * 
     * @param ch the first character
     * @param negated true to negate
     */
    public CharRange(char ch, boolean negated)
    {
        this(ch, ch, negated);
    }

    /**
     * A Character instance spanning a range between the two specified
     * characters. Parameters will be reversed if necessary to ensure that
     * start<=end.
     * 
     * @param start First character, inclusive
     * @param end Last character, inclusive
     */
    public CharRange(char start, char end)
    {
        this(start, end, false);
    }

    /**
     * A Character instance spanning a range of characters.
     * 
     * @param start First character to cover
     * @param end Last character to cover (inclusive)
     * @param negated true to negate
     */
    public CharRange(char start, char end, boolean negated)
    {
        if (start > end)
        {
            char temp = start;
            start = end;
            end = temp;
        }
        this.start = start;
        this.end = end;
        this.negated = negated;
    }

    /**
     * Accessor.
     */
    public char getStart()
    {
        return (start);
    }

    /**
     * Accessor.
     */
    public char getEnd()
    {
        return (end);
    }

    /**
     * Accessor.
     */
    public boolean isNegated()
    {
        return (negated);
    }

    /**
     * Is the specified char included in this range?
     * 
     * @param ch Char to be tested
     */
    public boolean contains(char ch)
    {
        return (((ch >= start) && (ch <= end)) ^ negated);
    }

    /**
     * Does this instance include all the chars specified by the given
     * instance?
     */
    public boolean includes(CharRange other)
    {
        if (other == null)
            throw new IllegalArgumentException(strings);
        if (negated)
        {
            if (other.negated)
                return (start >= other.start) && (end <= other.end);
            else
                return (other.end < start) || (other.start > end);
        }
        else
        {
            if (other.negated)
                return (start == 0) && (end == Character.MAX_VALUE);
            else
                return (start <= other.start) && (end >= other.end);
        }
    }

    /**
     * Compares two CharRanges for equality.
     * 
     * @param obj The object to compare with
     * @return true if the argument is a CharRange equal to this one
     */
    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return (true);
        if (!(obj instanceof CharRange))
            return (false);
        CharRange other = (CharRange)obj;
        return ((start == other.start) && (end == other.end) && (negated == other.negated));
    }

    @Override
    public int hashCode()
    {
        return 83 + (int)start + 7 * end + (negated ? 1 : 0);
    }

    @Override
    public String toString()
    {
        if (cachedString == null)
        {
            StringBuffer sb = new StringBuffer(4);
            if (isNegated())
                sb.append('^');
            sb.append(start);
            if (start != end)
            {
                sb.append('-');
                sb.append(end);
            }
            cachedString = sb.toString();
        }
        return (cachedString);
    }

    private static char[] xorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length < 2)
        {
            chars[0] = (char)(chars[0] ^ 106);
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
                chars[i] = (char)(chars[i] ^ 85);
                break;
            case 1:
                chars[i] = (char)(chars[i] ^ 38);
                break;
            case 2:
                chars[i] = (char)(chars[i] ^ 61);
                break;
            case 3:
                chars[i] = (char)(chars[i] ^ 38);
                break;
            case 4:
                chars[i] = (char)(chars[i] ^ 106);
                break;
            }
        }
        return new String(chars).intern();
    }
}
