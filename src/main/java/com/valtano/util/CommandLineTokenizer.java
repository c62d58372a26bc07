/*
 * Splits a command line into tokens in one left-to-right pass. A StringBuffer collects the current
 * token, and addToken moves it into the result list whenever a quote, unquoted whitespace or the
 * end of the input ends it. A quote flag decides whether whitespace separates tokens or is kept.
 * Backslash escapes are handled before that flag is looked at, so they work the same inside and
 * outside quotes.
 */
package com.valtano.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A command line parser that does what each of the platforms <b>should have</b>
 * done.
 * <p>
 * Quoting works better in this one than in other methods, and does a proper
 * literal interpretation of the text between the quotes, including the quotes
 * that does not signal an end of quoting.
 */
public class CommandLineTokenizer
{
    private CommandLineTokenizer()
    {
    }

    /**
     * Empty buffers are skipped, so runs of blanks and an empty pair of quotes add no empty token.
     */
    private static void addToken(List l, StringBuffer tokBuf)
    {
        if (tokBuf.length() > 0)
        {
            l.add(tokBuf.toString());
            tokBuf.setLength(0);
        }
    }

    /**
     * Split a string into an array of tokens. The following rules are used:
     * <ul>
     * <li>Tokens are separated by whitespace. Whitespace will terminate a
     * token unless it occurs within two quotes</li>
     * <li>A quote ends the current token and starts or ends quoting</li>
     * <li>An escaped quote or backslash is included in the token as that
     * character; any other backslash is kept as is</li>
     * </ul>
     * 
     * @param str String to break into tokens
     * @return an array of the tokens, empty if str is null
     */
    public static String[] tokenize(String str)
    {
        ArrayList al = new ArrayList();

        if (str != null)
        {
            int len = str.length();
            boolean inQuotes = false;

            StringBuffer tokBuf = new StringBuffer();

            for (int i = 0; i < len; i++)
            {
                char ch = str.charAt(i);

                // A quote both ends the token and toggles quoting, so a"b c"d gives the three
                // tokens a, b c and d.
                if (ch == '\"')
                {
                    addToken(al, tokBuf);
                    inQuotes = !inQuotes;
                    continue;
                }

                if (ch == '\\')
                {
                    // Only a following quote or backslash is consumed, and an escaped quote never
                    // toggles quoting. A backslash before any other character, or at the very end
                    // of the input, stays in the token.
                    if ((str.length() > (i + 1))
                        && ((str.charAt(i + 1) == '\"') || (str.charAt(i + 1) == '\\')))
                    {
                        // Drop the backslash
                        tokBuf.append(str.charAt(i + 1));
                        i++;
                        continue;
                    }
                    else
                    {
                        // A lone backslash is kept as is
                        tokBuf.append("\\");
                        continue;
                    }
                }

                // Inside quotes whitespace is kept, and an unclosed quote puts everything up to
                // the end of the input into the last token.
                if (inQuotes)
                {
                    tokBuf.append(ch);
                    continue;
                }

                if (Character.isWhitespace(ch))
                {
                    addToken(al, tokBuf);
                    continue;
                }

                tokBuf.append(ch);

            }

            // Pick up token at the end
            addToken(al, tokBuf);
        }

        return (String[])al.toArray(new String[al.size()]);
    }
}
