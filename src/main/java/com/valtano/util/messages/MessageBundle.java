package com.valtano.util.messages;

import java.util.ListResourceBundle;

/**
 * Message bundle base class
 */
public abstract class MessageBundle extends ListResourceBundle {
    protected static final int keysPerBundle = 16;
    protected static final int slot0 = 0;
    protected static final int slot1 = 1;
    protected static final int slot2 = 2;
    protected static final int slot3 = 3;
    protected static final int slot4 = 4;
    protected static final int slot5 = 5;
    protected static final int slot6 = 6;
    protected static final int slot7 = 7;
    protected static final int slot8 = 8;
    protected static final int slot9 = 9;
    protected static final int slot10 = 10;
    protected static final int slot11 = 11;
    protected static final int slot12 = 12;
    protected static final int slot13 = 13;
    protected static final int slot14 = 14;
    protected static final int slot15 = 15;
    protected static final String bundleNames[] = decodeStrings(new String[] {
			"\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006b\u0015\u0011\u0027\u0069\u0043\u0004\u003a\u0023\u006f\\\u0011\u0010\u0023\u006f", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0042", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0043", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0044",
			"\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0045", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0046", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0047", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0048", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0049",
			"\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0047", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0046", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0045", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0044", "\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0043",
			"\u007f\u0040\u001d\u0059\u0030\u007d\u0043\u0004\u0016\u0028\u0073\u0001\u0005\u0003\u002f\u0070\u0001\u001d\u0012\u0035\u006f\u004e\u0017\u0012\u0035\u0032\u006d\u0005\u0019\"\u0070\u004a\u0041\u0042"
    });

    public abstract Object[][] getContents();

    private static char[] decodeChars(String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length < 2)
    		chars[0] = (char)(70 ^ chars[0]);
    	return chars;
    }
    
    private static String decodeString(char chars[]) {
    	for (int i = 0, n = chars.length; i < n; i++) {
    		int key;
    		switch (i % 5) {
    		case 0:
    			key = 28;
    			break;
    			
    		case 1:
    			key = 47;
    			break;
    			
    		case 2:
    			key = 112;
    			break;
    			
    		case 3:
    			key = 119;
    			break;
    			
    		default:
    			key = 70;
    			break;
    		}
    		chars[i] = (char)(chars[i] ^ key);
    	}
    	
    	return new String(chars).intern();
    }
    
    private static String[] decodeStrings(String obfuscated[]) {
    	String[] decoded = new String[obfuscated.length];
    	
    	for (int i = 0; i < decoded.length; i++)
    		decoded[i] = decodeString(decodeChars(obfuscated[i]));
    	
    	return decoded;
    }
}
