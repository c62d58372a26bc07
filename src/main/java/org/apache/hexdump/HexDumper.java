package org.apache.hexdump;

import org.apache.regexp.RECompiler;
import org.apache.regexp.REProgram;
import org.apache.regexp.RESyntaxException;

public class HexDumper {

    private static String[] strings = {
        decode(decodeChars("\u0068\u0041\u000f\u0053\u007f\u004a\u004e\u005b\u001a\u003a\u0056\u0045\u000c\u0007\u0048\u007d\u0008\u0015\u0042\u006d\u0018\u0072\u003e\u0077\u0068\u0057\u0047\u0009\u0046\u0077\u0010")), decode(decodeChars("\u0032\u0000\u005b\u0007\u003a\u0048\u0052\u0012\u0051\u007b\u004c\u0045\u005b\u0054\u006e\u0059\u0054\u0012\u0044\u003a\u006a\u0065\u005b")), decode(decodeChars("\u0014\u0000")), decode(decodeChars("\u0018\u0000\u005b\u0007\u006a\u004a\u0049\r\u0046\u006e\u005d\u0000\u0008\u0053\u007b\u004c\u0049\u0018\u0007\u0079\u0050\u0041\u0009\u007c\u0047\u0018")), decode(decodeChars("\u006d\u0053\u001a\u0040\u007f\u0002\u0000\u0011\u0046\u006c\u0059\u0000\u0014\u0055\u007d\u0016\u0041\u000b\u0046\u0079\u0050\u0045\u0055\u004f\u007f\u0040\u0044\u000e\u004a\u006a\u0016\u0068\u001e\u005f\u005e\u004d\u004d\u000b\u0042\u0068\u0018\u001c\u0015\u0046\u0077\u005d\u001e\u005b\u001b\u006a\u0059\u0054\u000f\u0042\u0068\u0056\u001e\u005b\u007c\u0026\u0056\u0041\u0016\u0042\u0024\u0018\u001c\u000b\u0046\u006e\u004c\u0045\u0009\u0049\u0024\u0018\u000e\u0055\u0009\u0047")),
        decode(decodeChars("\u0011\u0009\u0040")), decode(decodeChars("\u0068\u0041\u000f\u0053\u007f\u004a\u004e\u0032\u0049\u0069\u004c\u0052\u000e\u0044\u006e\u0051\u004f\u0015\u0054")), decode(decodeChars("\u006d\u004e\u001e\u005f\u006a\u005d\u0043\u000f\u0042\u007e\u0018\u0045\u0003\u0044\u007f\u0048\u0054\u0012\u0048\u0074\u0002\u0000")), decode(decodeChars("\u006b\u0059\u0015\u0053\u007b\u0040\u0000\u001e\u0055\u0068\u0057\u0052\u005b\u004e\u0074\u0018\u0045\u0003\u0057\u0068\u005d\u0053\u0008\u004e\u0075\u0056\u0000\u0059")), decode(decodeChars("\u0071\u004e\u000f\u0042\u0068\u0056\u0041\u0017\u0007\u007f\u004a\u0052\u0014\u0055\u0020\u0018")),
        decode(decodeChars("\u0018\u001d\u0071\u0007\u003a\u0018\u0000\u0000")), decode(decodeChars("\u0032\u0000\u005b\u0007\u003a\u0017\u000f\u005b\u0077\u0068\u005d\r\u0018\u0048\u0077\u0048\u0049\u0017\u0042\u007e\u0018\u0052\u001e\u0040\u006f\u0054\u0041\u0009\u0007\u007f\u0040\u0050\u0009\u0042\u0069\u004b\u0049\u0014\u0049\u003a\u001f")), decode(decodeChars("\u001a\u001a\u005b")), decode(decodeChars("\u0032\u0000\u005b\u0007\u003a\u0045\u001b")), decode(decodeChars("\u0032\u0000\u005b\u0007\u003a\u0018\u0000\u005b\u0007")),
        decode(decodeChars("\u001f\u002a")), decode(decodeChars("\u0008\u0058"))
    };

    public static void main(String[] args) {
        dumpPairs(args);
    }

    public static void dumpPairs(String[] pairs) {
        RECompiler compiler = new RECompiler();        
        if (pairs.length <= 0 || pairs.length % 2 != 0) {
            System.out.println(strings[4]);
            System.exit(0);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            try {
                String name = pairs[i];
                String pattern = pairs[i + 1];
                String patternName = name + strings[6];
                System.out.print(strings[11] + pattern + strings[15] + strings[3] + patternName + strings[10]);
                REProgram program = compiler.compile(pattern);
                int perLine = 7;
                char[] instructions = program.getInstructions();
                for (int j = 0; j < instructions.length; j++) {
                    if (j % perLine == 0) {
                        System.out.print(strings[14]);
                    }
                    String instr = Integer.toHexString(instructions[j]);
                    while (instr.length() < 4) {
                        instr = "0" + instr;
                    }
                    System.out.print(strings[16] + instr + strings[2]);
                }
                System.out.println(strings[13]);
                System.out.println(strings[1] + name + strings[0] + patternName + strings[5]);
            } catch (RESyntaxException e) {
                System.out.println(strings[8] + pairs[i] + strings[12] + e.toString());
            } catch (Exception e) {
                System.out.println(strings[7] + e.toString());
            } catch (Error e) {
                System.out.println(strings[9] + e.toString());
            }
        }
    }

    private static char[] decodeChars(String val) {
        char[] buffer = val.toCharArray();
        if (buffer.length < 2) {
        	buffer[0] ^= 0x1A;
        }
        return buffer;
    }

    // XORs each character with a key that cycles over five values
    private static String decode(char[] buffer) {
        for (int i = 0, len = buffer.length; i < len; i++) {
            buffer[i] ^= 
                i % 5 == 0 ? '8' : 
                i % 5 == 1 ? ' ' : 
                i % 5 == 2 ? '{' : 
                i % 5 == 3 ? '\'' : 
                (char) 0x1A;
        }
        return new String(buffer).intern();
    }
}
