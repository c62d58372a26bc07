package com.valtano.util.messages;

/**
 * Default messages
 */
public class DefaultMessages extends MessageBundle {
    static final int firstKey = 0;
    static final int secondKey = 0;
    static final int slot16 = 1;
    static final int slot22 = 2;
    static final int slot32 = 3;
    static final int slot42 = 4;
    static final int slot52 = 5;
    static final int slot62 = 6;
    static final int slot72 = 7;
    static final int slot82 = 8;
    static final int slot92 = 9;
    static final int slot102 = 10;

    static final Object[][] contents = {   
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ "", decodeString(decodeChars("")) },
	        			{ decodeString(decodeChars("")), decodeString(decodeChars("")) }
    };

    public Object[][] getContents() {
        return contents;
    }

    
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
    			key = 104;
    			break;
    			
    		case 1:
    			key = 108;
    			break;
    			
    		case 2:
    			key = 60;
    			break;
    			
    		case 3:
    			key = 31;
    			break;
    			
    		default:
    			key = 70;
    			break;
    		}
    		chars[i] = (char)(chars[i] ^ key);
    	}
    	
    	return new String(chars).intern();
    }
}
