package com.valtano.http;

import java.util.ArrayList;
import java.util.List;

/**
 * NameValueParser parses name/value pairs from a char array. Pairs are separated by the specified
 * delimiter character and a name is separated from its value by '='. Values may be enclosed in quotes,
 * in which case they may contain the delimiter, and quotes may be escaped with a backslash. Values are
 * optional so a non-valued name does not cause parsing to stop.
 */
public class NameValueParser
{

    /**
     * The character array currently being parsed.
     */
    private char[] input = null;

    /**
     * The current position in the array.
     */
    private int pos = 0;

    /**
     * The end of the range being parsed.
     */
    private int limit = 0;

    /**
     * The start of the current token.
     */
    private int tokenStart = 0;

    /**
     * The end of the current token.
     */
    private int tokenEnd = 0;

    private boolean hasMore()
    {
        if (pos < limit)
        {
            return true;
        }
        return false;
    }

    /**
     * Trims leading and trailing whitespace (and, if quoted, the enclosing quotes) from the current
     * token and returns it.
     */
    private String trimToken(boolean quoted)
    {
        while (tokenStart < tokenEnd && Character.isWhitespace(input[tokenStart]))
        {
            tokenStart++;
        }
        while (tokenEnd > tokenStart && Character.isWhitespace(input[tokenEnd - 1]))
        {
            tokenEnd--;
        }
        if (quoted && (tokenEnd - tokenStart >= 2) && (input[tokenStart] == '\"') &&
            (input[tokenEnd - 1] == '\"'))
        {
            tokenStart++;
            tokenEnd--;
        }

        String value = null;
        if (tokenEnd >= tokenStart)
        {
            value = new String(input, tokenStart, tokenEnd - tokenStart);
        }

        return value;
    }

    /**
     * Returns true if "c" is present in the set.
     */
    private boolean containsChar(char c, char[] set)
    {
        boolean found = false;
        for (int i = 0; i < set.length; i++)
        {
            if (c == set[i])
            {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Returns the token that begins at the current position and ends at the first occurance of any
     * chracter from the delimeters character set.
     */
    private String readToken(char[] delimeters)
    {
        tokenStart = pos;
        tokenEnd = pos;

        while (hasMore() && !containsChar(input[pos], delimeters))
        {
            tokenEnd++;
            pos++;
        }
        return trimToken(false);
    }

    /**
     * Returns a token that begins at the current position and ends at the next occurance of any
     * chracter from the delimeters character set, if not within quotes.
     */
    private String readQuotedToken(char[] delimeters)
    {
        tokenStart = pos;
        tokenEnd = pos;

        boolean quoted = false;
        boolean charEscaped = false;

        while (hasMore())
        {
            char c = input[pos];
            if (!quoted && containsChar(c, delimeters))
            {
                break;
            }
            if ((!charEscaped) && (c == '\"'))
            {
                quoted = !quoted;
            }
            charEscaped = (!charEscaped) && (c == '\\');
            tokenEnd++;
            pos++;
        }

        return trimToken(true);
    }

    /**
     * parse the given string into a value object
     * 
     * @param input string to parse
     * @param delimiter the delimiting character
     * @return a array list containing the parsed value.
     */
    public List parseString(String input, char delimiter)
    {
        if (input == null)
        {
            return new ArrayList();
        }
        else
        {
            return parseChars(input.toCharArray(), delimiter);
        }
    }

    /**
     * parse the given string into a value object
     * 
     * @param input string to parse
     * @param delimiter the delimiting character
     * @return a array list containing the parsed value.
     */
    public List parseChars(char[] input, char delimiter)
    {
        if (input == null)
        {
            return new ArrayList();
        }
        else
        {
            return parseRange(input, 0, input.length, delimiter);
        }
    }

    /**
     * parse the given string into a value object
     * 
     * @param input string to parse
     * @param delimiter the delimiting character
     * @return a array list containing the parsed value.
     */
    public List parseRange(char[] input, int start, int end, char delimiter)
    {
        if (input == null)
        {
            return new ArrayList();
        }
        List list = new ArrayList();

        this.input = input;
        // position in the sequence
        this.pos = start;
        // end of the range
        this.limit = end;

        String name = null;

        String value = null;
        while (hasMore())
        {
            name = readToken(new char[] { '=', delimiter });
            value = null;
            if (hasMore() && (input[this.pos] == '='))
            {
                this.pos++; // skip '='
                value = readQuotedToken(new char[] { delimiter });
            }
            if (hasMore() && (input[this.pos] == delimiter))
            {
                this.pos++;
            }
            if ((name != null) && !(name.equals("") && (value == null)))
                list.add(new NameValuePair(name, value));
        }
        return list;
    }
}
