package com.valtano.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * General purpose hexdump utility. Can be used to search and highlight
 * specified editor ranges.
 */
public class HexDump {
    protected static final String hexDigits[] = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };
    public static final boolean showAscii = true;
	protected static final int bytesPerLine = 16;

	// Amount to the next line for the same row
	public static final int lineStride = 55;

	protected static final int asciiOffset = lineStride - bytesPerLine - 2;

	private static String strings[] = decodeStrings(new String[] { "\u005e\u003d\u0062\u001c", "\u0010\u0068", "\u003d\u0042", "\n\u0068", "\u0079\u001b\u0041\u005d\u0032\u0008\u007d\u0037\u005d\u003b" });

	/**
	 * Hex dump from inputstream
	 *
	 * @exception IOException
	 */
	public static String dumpStream(InputStream is, boolean showOffsets, String encoding) throws IOException {
		byte bytes[] = Util.getBytesFromInputStream(is);
		return dumpRangeWithCharset(bytes, 0, bytes.length, showOffsets, encoding);
	}

	/** Dump the file in a compact hex format */
	public static String dumpStreamSimple(InputStream is) throws IOException {
		byte bytes[] = Util.getBytesFromInputStream(is);
		return dumpOffsets(bytes, 0, bytes.length);
	}

	/**
	 * General routine to hexdump some bytes Puts 16 bytes per 1-line
	 */
	public static String dumpBytes(byte bytes[]) {
		return dumpRange(bytes, 0, bytes.length, showAscii);
	}

	/** Hex dump in dump format */
	public static String dumpBytesWithOffsets(byte bytes[], boolean showOffsets) {
		return dumpRange(bytes, 0, bytes.length, showOffsets);
	}

	/**
	 * Hexdump a sub-range of the file
	 *
	 * @param showOffsets
	 *            prefix each line with its offset.
	 */
	public static String dumpRange(byte bytes[], int off, int len, boolean showOffsets) {
		return dumpRangeWithCharset(bytes, off, len, showOffsets, null);
	}

	/**
	 * Hexdump a sub-range of the file; using the specified charset
	 *
	 * @param showOffsets
	 *            prefix each line with its offset.
	 */
	public static String dumpRangeWithCharset(byte bytes[], int off, int len, boolean showOffsets, String charset) {

		try {
			if (bytes == null) {
				return strings[0];
			}

			int i;
			char charsperline[] = new char[bytesPerLine];

			StringBuffer dmp = new StringBuffer(256);

			for (i = off; i < off + len;) {
				// Display byte count -- on the left
				if (showOffsets) {
					dmp.append(byteToHex((i >>> 8) & 0xff));
					dmp.append(byteToHex(i & 0xff));
					dmp.append(strings[3]);
				}

				// Do the display line

				int currentByte;
				for (int ii = 0; ii < bytesPerLine; ii++, i++) {
					if (i >= off + len) {
						dmp.append(strings[1]);
						charsperline[ii] = ' ';
					} else {
						currentByte = bytes[i] & 0xff;
						dmp.append(byteToHex(currentByte));

						if (charset == null) {
							charset = strings[4];
						}

						String decodedChar = new String(bytes, i, 1, charset);
						// Decoded character may have multiple
						// characters for unicode
						if (decodedChar.length() == 1) {
							int codePoint = decodedChar.charAt(0);

		                    if (Character.isISOControl(codePoint)) {
		        				charsperline[ii] = '.';
		        			} else {
		        				charsperline[ii] = (char)codePoint;
		        			}
						} else {
							charsperline[ii] = '.';
						}
					}

					if ((ii > 0) && (((ii + 1) % 4) == 0)) {
						dmp.append(' ');
					}
				}

				dmp.append(' ').append(charsperline);
				dmp.append(strings[2]);
			}

			return dmp.toString();
		} catch (UnsupportedEncodingException ex) {
			// impossible
			Util.impossible(ex);
		}
		// impossible
		return null;
	}

	/**
	 * Dump byte offsets in one line per 16 bytes
	 */
	public static String dumpOffsets(byte bytes[], int off, int len) {

		StringBuffer dmp = new StringBuffer(256);

		for (int i = off; i < off + len; i += bytesPerLine) {
			// Display byte count -- on the left
			dmp.append(byteToHex((i >>> 8) & 0xff));
			dmp.append(byteToHex(i & 0xff));
			dmp.append(strings[2]);
		}

		return dmp.toString();
	}

	//
	// Routines to return equivalent columns of the file rep editor
	//
	public static int hexColumn(int off) {
		int row = (off / bytesPerLine) * lineStride;
		int col = off % bytesPerLine;
		col = col * 2 + col / 4; // double width for hex, plus a space every 4 bytes
		col += row;
		return col;
	}

	public static int asciiColumn(int off) {
		int row = (off / bytesPerLine) * lineStride;
		int col = off % bytesPerLine;
		return row + asciiOffset + col;
	}

	/**
	 * Find the hex and ascii ranges to highlight
	 *
	 * @param text
	 *            text to use for range highlight
	 * @param ranges
	 *            list to save ranges
	 * @param start
	 * @param end
	 *            start and end of range to hilite
	 */
	public static void addHighlights(List ranges, String text, int start, int end) {
		// Find the hex part
		findRanges(text, ranges, hexColumn(start), hexColumn(end), strings[1]);

		// Find the ascii part
		findRanges(text, ranges, asciiColumn(start), asciiColumn(end), strings[2]);

	}

	/**
	 * Find hex / ascii ranges start = expected start column end = expected end
	 * column endDelim = string that marks end of column
	 */
	protected static void findRanges(String text, List ranges, int start, int end, String endDelim) {

		IntPair rangePair;
		int length = text.length();

		while (start < end) {

			int rangeEnd = Math.min(text.indexOf(endDelim, start), end);

			rangePair = new IntPair(start, rangeEnd);
			ranges.add(rangePair);

			// Figure out where to start looking for the next one
			if ((start = text.indexOf("\n", start)) == -1) {
				break;
			}

			// Get on next line
			start++;

			// Make sure we don't go past the end of the buffer
			if (start >= length) {
				break;
			}

			if (endDelim.equals(strings[2])) {
				start += asciiOffset;
			}

		}
	}

	/**
	 * Do byte array to hex
	 *
	 * @param bytes
	 *            buffer to convert
	 * @return the hex output string
	 */
	public static String toHexString(byte bytes[]) {
		if (bytes == null) {
			return strings[0];
		}

		StringBuffer hex = new StringBuffer(256);
		int c = 0;

		for (int i = 0; i < bytes.length; i++) {
			if (c > 0) {
				hex.append(' ');
			}

			hex.append(hexDigits[(bytes[i] >> 4) & 0xf]);
			hex.append(hexDigits[bytes[i] & 0xf]);

			if (++c == bytesPerLine) {
				c = 0;
				hex.append('\n');
			}
		}

		return hex.toString();
	}

	/** Convert byte to 2 digit hex string */
	public static String byteToHex(int c) {
		c &= 255; // Convert to unsigned byte
		return (new StringBuffer(String.valueOf(hexDigits[(c & 240) >>> 4]))).append(hexDigits[c & 15]).toString();
	}

	private static char[] decodeChars(String str) {
		char chars[] = str.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (10 ^ chars[0]);
		}
		return chars;
	}

	private static String decodeString(char chars[]) {
		for (int i = 0, n = chars.length; i < n; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 48;
				break;

			case 1:
				key = 72;
				break;

			case 2:
				key = 14;
				break;

			case 3:
				key = 112;
				break;

			default:
				key = 10;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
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
