package org.apache.hexdump;

import org.apache.regexp.RECompiler;
import org.apache.regexp.RESyntaxException;

/**
 * Compiles a regular expression into a program, with the jakarta-regexp
 * compiler.
 */
public class Parser extends RECompiler {

    public Program parse(String pattern) throws ParseException2 {
        try {
            return new Program(compile(pattern));
        } catch (RESyntaxException e) {
            throw new ParseException2(e);
        }
    }
}
