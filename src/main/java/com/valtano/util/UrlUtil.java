package com.valtano.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.BitSet;

/**
 * URL parsing and encoding helpers.
 */

public class UrlUtil {

	/**
	 * Performs methods of URL RFC parsing. Allow for ill formed URL where
	 * possible.
	 */

   public static String getScheme(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}

		int pos = url.indexOf(":");

		// Can this really happen?
		if (pos == -1) { return null; }

		return url.substring(0, pos);
	}

   public static String getAuthority(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}

		int pos = url.indexOf(strings[1]);
		if (pos == -1) { return null; }

		return substringUntilDelimiter(url, pos + 3, pos + 3);
	}

   public static String getAuthorityLenient(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}

		int pos = url.indexOf(strings[1]);
		if (pos == -1) {
			if (url.charAt(0) != '/') {
				// it is only authority
				pos = 0;
			} else {
				return null;
			}
		} else {
			pos += 3;
		}

		return substringUntilDelimiter(url, pos, pos);
	}

   public static String getHost(String url) {
		String authority = getAuthorityLenient(url);
		if (null == authority) { return null; }
		int pos = authority.indexOf(':');
		return (pos >= 0) ? authority.substring(0, pos) : authority;
	}

   public static String getUserInfo(String url) {
		String authority = getAuthorityLenient(url);
		if (null == authority) { return null; }

		String userInfo = null;
		int pos = authority.lastIndexOf('@');
		if (pos >= 0) {
			userInfo = authority.substring(0, pos);
		}

		return userInfo;
	}

   private static String substringUntilDelimiter(String url, int start,
				int pos) {
		int end = StringUtil.indexOfAnyChar(url.substring(start), delimiters);
		return (end != -1) ? url.substring(pos, end + start) : url
					.substring(pos);
	}

	private static final char[] delimiters;

   public static String getFileName(String url) {
		if (url == null || url.length() == 0) {
			return url;
		}

		String p = getPath(url);
		int lastSlashPos = p.lastIndexOf('/');
		int pathEnd = p.length();

		return (lastSlashPos >= 0) ? p.substring(lastSlashPos + 1, pathEnd)
					: p;

	}

   public static String getQuery(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}

		int authStart = url.indexOf(strings[0]);
		int startPos = 0;

		if (authStart >= 0) {
			if (url.lastIndexOf('/', authStart - 1) >= 0) {
				startPos = 0;
			} else {
				startPos = authStart + 2;
			}
		}

		startPos = url.indexOf('/', startPos);

		int endPos = url.length();
		int queryStart = url.indexOf('?', startPos);
		if (queryStart >= 0) {
			queryStart++;
		} else {
			return null;
		}

		if (url.indexOf('#') > queryStart) {
			endPos = url.indexOf('#');
		}

		return (queryStart >= 0 && queryStart != endPos) ? url.substring(queryStart,
					endPos) : null;

	}

   public static String getPath(String url) {
		if (url == null) { return null; }

		int authStart = url.indexOf(strings[0]);

		int startPos = 0;

		if (authStart >= 0) {
			if (url.lastIndexOf('/', authStart - 1) >= 0) {
				startPos = 0;
			} else {
				startPos = authStart + 2;
			}
		}

		startPos = url.indexOf('/', startPos);

		int endPos = url.length();

		if (url.indexOf('?') > startPos) {
			endPos = url.indexOf('?');
		}

		if (url.indexOf('#') > startPos && url.indexOf('#') < endPos) {
			endPos = url.indexOf('#');
		}

		return startPos >= 0 ? url.substring(startPos, endPos)
					: (authStart >= 0) ? "/" : url;

	}

   public static String getPathWithQuery(String url) {
		if (url == null) { return null; }

		int authStart = url.indexOf(strings[0]);

		int startPos = 0;

		if (authStart >= 0) {
			if (url.lastIndexOf('/', authStart - 1) >= 0) {
				startPos = 0;
			} else {
				startPos = authStart + 2;
			}
		}

		startPos = url.indexOf('/', startPos);

		int endPos = url.length();

		if (url.indexOf('#') > startPos) {
			endPos = url.indexOf('#');
		}

		return startPos >= 0 ? url.substring(startPos, endPos)
					: (authStart >= 0) ? "/" : url;

	}

   public static String getPathAndSuffix(String url) {
		if (url == null) { return null; }
		int authStart = url.indexOf(strings[0]);

		int startPos = 0;

		if (authStart >= 0) {
			if (url.lastIndexOf('/', authStart - 1) >= 0) {
				startPos = 0;
			} else {
				startPos = authStart + 2;
			}
		}

		startPos = url.indexOf('/', startPos);

		return startPos >= 0 ? url.substring(startPos)
					: (authStart >= 0) ? "/" : url;

	}

   public static String encodeUrl(String url) throws ConnectionException {
		return encodeUrlWithCharset(url, UrlSettings.getProtocolCharset());
	}

   public static String encodeUrlWithCharset(String url, String charsetName)
				throws ConnectionException {
		return encodeCharsWithCharset(url, safeChars, charsetName);
	}

   public static String encodeUrlQuery(String query)
				throws ConnectionException {
		return encodeUrlQueryWithCharset(query, UrlSettings
					.getProtocolCharset());
	}

   public static String encodeUrlQueryWithCharset(String query, String charsetName)
				throws ConnectionException {
		int questionPos = query.indexOf('?');
		if (questionPos < 0) { return encodeCharsWithCharset(query,
					UrlSettings.pathChars, charsetName); }
		return new StringBuffer(encodeCharsWithCharset(query.substring(0,
					questionPos), UrlSettings.pathChars, charsetName))
					.append('?').append(
								encodeCharsWithCharset(query
											.substring(questionPos + 1),
											UrlSettings.queryChars, charsetName))
					.toString();
	}

   public static String encodePath(String path) throws ConnectionException {
		return encodePathWithCharset(path, UrlSettings.getProtocolCharset());
	}

   public static String encodePathWithCharset(String path, String charsetName)
				throws ConnectionException {
		return encodeCharsWithCharset(path, UrlSettings.pathChars, charsetName);
	}

   public static String encodeQuery(String query) throws ConnectionException {
		return encodeQueryWithCharset(query, UrlSettings.getProtocolCharset());
	}

   public static String encodeQueryWithCharset(String query, String charsetName)
				throws ConnectionException {
		return encodeCharsWithCharset(query, UrlSettings.queryChars,
					charsetName);
	}

   public static String encodeUrlSafe(String url) throws ConnectionException {
		return encodeCharsWithCharset(url, safeChars, UrlSettings
					.getProtocolCharset());
	}

   public static String encodeChars(String url, BitSet allowed)
				throws ConnectionException {
		return encodeCharsWithCharset(url, allowed, UrlSettings
					.getProtocolCharset());
	}

   public static String encodeCharsWithCharset(String url, BitSet allowed,
				String charsetName) throws ConnectionException {
		return new String(PercentCodec.encodeWithExclusions(url, allowed,
					charsetName));
	}

	// Convert any remaining pathcode escapes
   public static String decodeUrl(String encodedUrl)
				throws ConnectionException {
		return PercentCodec.decodeChars(encodedUrl.toCharArray(), UrlSettings
				.getProtocolCharset());
	}

   public static String decodeUrlWithCharset(String encodedUrl,
				String charsetName) throws ConnectionException {
		return PercentCodec.decodeChars(encodedUrl.toCharArray(), charsetName);
	}

   public static String toDocumentString(String percentEncoded)
				throws ConnectionException {
		return toCharsetString(percentEncoded, UrlSettings.getDocumentCharset());
	}

   public static String toCharsetString(String stringBytes,
				String fromCharsetName) throws ConnectionException {
		try {
			return new String(stringBytes.getBytes(), fromCharsetName);
		} catch (UnsupportedEncodingException e) {
			throw new ConnectionException(2, e
						.getMessage());
		}
	}

   public static String fileToUrlString(File file) {
		return file.toURI().toString();
	}

   public static InputStream openStream(URL url) throws IOException {
		return url.openStream();
	}

	static protected final BitSet safeChars;

	private static String[] strings = new String[] {
			decode(toXorChars("\u0073\u0008")),
			decode(
						toXorChars("\u0066\u0008\u0037")) };	

	private static char[] toXorChars(String s) {
		char[] xorChars = s.toCharArray();
		if (xorChars.length < 2)
			xorChars[0] = (char) (xorChars[0] ^ 8);
		return xorChars;
	}

	// Undoes the XOR obfuscation of the string table
	private static String decode(char[] encodedChars) {
		int n = encodedChars.length;
		int n2 = n;
		for (int keyIndex = 0; n2 > keyIndex; ++keyIndex) {
			char key = switch (keyIndex % 5) {
			case 0:
				yield 92;
			case 1:
				yield 39;
			case 2:
				yield 24;
			case 3:
				yield 45;
			default:
				yield 8;
			};
			encodedChars[keyIndex] = (char)(encodedChars[keyIndex] ^ key);
		}
		return new String(encodedChars).intern();
	}
	static {
		safeChars = new BitSet(128);
		safeChars.or(UrlSettings.pathChars);
		String reserved = "?#[]";
		for (int i = 0; i < reserved.length(); i++) {
			safeChars.set(reserved.charAt(i));
		}
		delimiters = new char[] { '/', '?', '#' };

	}
}
