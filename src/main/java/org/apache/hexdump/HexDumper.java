package org.apache.hexdump;

public class HexDumper {

    private static String[] strings = {
        decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
        decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
        decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
        decode(decodeChars("")), decode(decodeChars(""))
    };

    public static void dumpPairs(String[] pairs) {
        Parser parser = new Parser();        
        if (pairs.length <= 0 || pairs.length % 2 != 0) {
            System.out.println(strings[4]);
            System.exit(0);
        }
        for (int i = 0; i < pairs.length; i += 2) {
            try {
                String numberOfLines = pairs[i];
                String fileName = pairs[i + 1];
                String mime = numberOfLines + strings[6];
                System.out.print(strings[11] + fileName + strings[15] + strings[3] + mime + strings[10]);
                Program program = parser.parse(fileName);
                int linesCount = 7;
                char[] instructions = program.getInstructions();
                for (int j = 0; j < instructions.length; j++) {
                    if (j % linesCount == 0) {
                        System.out.print(strings[14]);
                    }
                    String instr = Integer.toHexString(instructions[j]);
                    while (instr.length() < 4) {
                        instr = "" + instr;
                    }
                    System.out.print(strings[16] + instr + strings[2]);
                }
                System.out.println(strings[13]);
                System.out.println(strings[1] + numberOfLines + strings[0] + mime + strings[5]);
            } catch (ParseException2 e) {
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
