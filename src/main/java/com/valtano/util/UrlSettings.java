/*
 * Holds the sets of characters that CodecBase.encode leaves as they are in URL paths and in query
 * values, and the charsets to pair with them. The static initializer fills both sets once, when
 * the class is loaded.
 */
package com.valtano.util;

import java.util.BitSet;

/**
 * Characters and charsets used when encoding and decoding URLs.
 */
public class UrlSettings {

	/** Characters left unencoded in a URL path */
	public static final BitSet pathChars = new BitSet(128);

	/** Characters left unencoded in a query value ('&', '=', '+' and '#' are encoded) */
	public static final BitSet queryChars = new BitSet(128);

	/** Charset of the bytes that percent escapes stand for (RFC 3986) */
	public static String getProtocolCharset() {
		return "UTF-8";
	}

	/** Charset of a document that names no charset (HTTP/1.1) */
	public static String getDocumentCharset() {
		return "ISO-8859-1";
	}

	private static void set(BitSet bits, String chars) {
		for (int i = 0; i < chars.length(); i++) {
			bits.set(chars.charAt(i));
		}
	}

	static {
		// Only these ASCII characters are set, so '%', blanks and every byte of 128 or more are
		// always escaped.
		String unreserved = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-._~";
		set(pathChars, unreserved + "!$&'()*+,;=:@/");
		set(queryChars, unreserved + "!$'()*,;:@/?");
	}
}
