package org.apache.hexdump;

import org.apache.regexp.REProgram;

/**
 * A compiled regular expression: the instructions of a jakarta-regexp program.
 */
public class Program extends REProgram {

    public Program(REProgram program) {
        super(program.getInstructions());
    }
}
