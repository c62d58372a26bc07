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
	        			{ "0", decodeString(decodeChars("\u003d\u0002\u0059\u0067\u0036\r\u000f\u0048\u007a\"\u0048\u0009\u004e\u006d\u0029\u001a\u0056\u001c\u0064\u0076\u0015")) },
	        			{ "1", decodeString(decodeChars("\u002b\r\u0052\u0071\u0029\u001c\u004c\u005f\u0070\u0028\u0006\u0009\u005f\u006b\u0066\u001c\u0003\u001c\u0064\u0076\u0015")) },
	        			{ "2", decodeString(decodeChars("\u002b\u0003\u0052\u0071\u0023\u000b\u0018\u0055\u0070\u0028\u0048\u0018\u0053\u003f\u003d\u0058\u0011\u001c\u006b\u002f\u0005\u0009\u0058\u003f\u0029\u001d\u0018")) },
	        			{ "3", decodeString(decodeChars("\u003d\u0002\u0057\u0071\u0029\u001f\u0002\u001c\u0077\u0029\u001b\u0018\u0006\u003f\u003d\u0058\u0011")) },
	        			{ "4", decodeString(decodeChars("\u0025\r\u0050\u0079\u0029\u001a\u0001\u0059\u007b\u0066\u003d\u003e\u0070\u0025\u0066\u0013\\\u0041")) },
	        			{ "5", decodeString(decodeChars("\u002b\r\u0052\u0071\u0029\u001c\u004c\u004e\u007a\u0027\u000c\u004c\u0047\u002f\u003b")) },
	        			{ "6", decodeString(decodeChars("\u002b\r\u0052\u0071\u0029\u001c\u004c\u004b\u006d\u002f\u001c\u0009\u001c\u0064\u0076\u0015")) },
	        			{ "7", decodeString(decodeChars("\u002a\r\u0058\u003f\u0034\r\u001f\u004c\u0070\u0028\u001b\u0009\u001c\u0079\u0034\u0007\u0001\u001c\u0064\u0076\u0015")) },
	        			{ "8", decodeString(decodeChars("\u003c\u0003\u0053\u003f\u002b\u0009\u0002\u0045\u003f\u0034\r\u0008\u0055\u006d\u0023\u000b\u0018\u004f\u0033\u0066\u0004\r\u004f\u006b\u0066\u0004\u0003\u005f\u007e\u0032\u0001\u0003\u0052\u0025\u0066\u0013\\\u0041")) },
	        			{ "9", decodeString(decodeChars("\u0029\u0019\u0048\u0077\u0023\u0006\u0018\u0055\u007c\u0027\u001c\u0005\u0053\u0071\u0066\u000e\r\u0055\u0073\u0023\u000c\u004c\u005a\u0070\u0034\u0048\u0017\u000c\u0062")) },
	        			{ decodeString(decodeChars("\u0059\\")), decodeString(decodeChars("\u0021\u0002\u0048\u007a\u0034\u0006\r\u0050\u003f\u0023\u001a\u001e\u0053\u006d\u007c\u0048\u0017\u000c\u0062")) }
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
