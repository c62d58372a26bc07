/*
 * Holds string constants rebuilt at class load by undoing a character XOR, plus three plain
 * integer codes. Each string goes through xorToChars, then xorDecode, and the result is interned
 * so equal constants share one instance.
 */
package com.valtano;

public class ConstantStrings
{
    public static final String encodedStringA = xorDecode(xorToChars(
        ""));

    public static final String encodedStringB = xorDecode(xorToChars(
        ""));

    public static final String encodedStringC = xorDecode(xorToChars(
        ""));

    public static final String encodedStringD = xorDecode(xorToChars(
        ""));

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;

    /**
     * A one-character input has that character XORed with 0xf before the positional pass; longer
     * input is returned unchanged.
     */
    private static char[] xorToChars(String str)
    {
        char ca[] = str.toCharArray();
        if (ca.length < 2) {
            ca[0] ^= 0xf;
        }
        return ca;
    }

    private static String xorDecode(char[] ca)
    {
        int i = 0;
        for (int maxi = ca.length; i < maxi; i++) {
            // The key repeats every five positions and position 4 keeps 0xf, so index 7 (7 % 5 =
            // 2) uses 0x44 and index 9 uses 0xf.
            int xor = 0xf;
            switch (i % 5) {
            case 0:
                xor = 0x2d;
                break;
            case 1:
                xor = 0x70;
                break;
            case 2:
                xor = 0x44;
                break;
            case 3:
                xor = 2;
                break;
            }
            ca[i] = (char)(ca[i] ^ xor);
        }
        return new String(ca).intern();
    }
}
