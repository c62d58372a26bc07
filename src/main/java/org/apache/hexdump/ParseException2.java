package org.apache.hexdump;

import org.apache.regexp.RESyntaxException;

/**
 * A syntax error in a regular expression, as the jakarta-regexp compiler
 * reports it.
 */
public class ParseException2 extends Exception {

    public ParseException2(RESyntaxException cause) {
        super(cause.getMessage(), cause);
    }
}
