package com.valtano.util.messages;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private final static String fallback = decodeString(decodeChars("\u001b\u0053\u0000\u0042\u0073\u0031\u0053\u0053\u005f\u007d\"\u0016\u0015\u005e\u0067\u0038\u0052"));
    private static String[] strings = decodeStrings(new String[] { "\u0002\u0041\u001c\u001c\u0073\u0024\u0051\u0006\\\u0077\u0038\u0042\u0053\\\u0077\u0025\u0045\u0012\u0056\u0077\u0025\u0016\u0012\u0043\u0077\u0076\u0058\u001c\u0045\u0032\u0025\u0043\u0003\u0041\u007d\u0024\u0042\u0016\u0055", "\u0038\u0043\u001f\u005d" });

    /** Returns the message for the given key. */
    public static String getMessage(int key) {
        return lookupMessage(key);
    }

    public static String formatOne(int key, Object obj) {
        Object[] args = new Object[1];
        args[0] = obj;
        return formatArgs(key, args);
    }

    public static String formatArgs(int key, Object[] args) {
        MessageBundle bundle = getBundle(key);

        if (bundle == null) {
            return fallback;
        }

        String str = bundle.getString((String) bundle.getContents()[key &
            0xffff][0]);
        return substitute(str, args);
    }

    public static String formatTwo(int key, Object arg1, Object arg2) {
        Object[] args = new Object[2];
        args[0] = arg1;
        args[1] = arg2;
        return formatArgs(key, args);
    }

    public static String formatInt(int key, int i) {
        Object[] args = new Object[1];
        args[0] = new Integer(i);
        return formatArgs(key, args);
    }

    private static MessageBundle getBundle(int key) {
        MessageBundle bundle;

        try {
            bundle = ((MessageBundle) ResourceBundle.getBundle(MessageBundle.bundleNames[key >> 16],
                        Locale.US));
        } catch (MissingResourceException ex) {
            bundle = null;
        } catch (ArrayIndexOutOfBoundsException ex) {
            bundle = null;
        }

        return bundle;
    }

    private static String lookupMessage(int key) {
        try {
            MessageBundle bundle;
            bundle = getBundle(key);

            if (bundle != null) {
                return (String) bundle.getContents()[key & 65535][1];
            }
        } catch (java.lang.ArrayIndexOutOfBoundsException e) {
            // ok to get here
            return fallback;
        }

        return fallback;
    }

    public static String substitute(String s, Object[] args) {
        if (s == null) {
            return null;
        }

        StringBuffer sb = new StringBuffer();
        int i = 0;
        int curCP;
        int endCP;

        while (((curCP = s.indexOf('{', i)) != -1) &&
                ((endCP = s.indexOf('}', curCP)) != -1)) {
            sb.append(s.substring(i, curCP));

            String indexStr = s.substring(curCP + 1, endCP);
            int index;

            try {
                index = Integer.parseInt(indexStr);
            } catch (NumberFormatException e) {
                index = -1;
            }

            if ((index > -1) && (index < args.length)) {
                if (args[index] == null) {
                    sb.append(strings[1]);
                } else {
                    sb.append(args[index].toString());
                }
            }

            i = endCP + 1;
        }

        sb.append(s.substring(i));

        return sb.toString();
    }

    private static char[] decodeChars(String str) {
    	char chars[] = str.toCharArray();
    	if (chars.length < 2)
    		chars[0] = (char)(18 ^ chars[0]);
    	return chars;
    }
    
    private static String decodeString(char chars[]) {
    	for (int i = 0, n = chars.length; i < n; i++) {
    		int key;
    		switch (i % 5) {
    		case 0:
    			key = 86;
    			break;
    			
    		case 1:
    			key = 54;
    			break;
    			
    		case 2:
    			key = 115;
    			break;
    			
    		case 3:
    			key = 49;
    			break;
    			
    		default:
    			key = 18;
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
