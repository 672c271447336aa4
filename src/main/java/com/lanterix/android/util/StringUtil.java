/*
 * Provides null-tolerant string helpers for blank checks, lowercase hex encoding and decoding,
 * joining a collection with a separator, and equality.
 */
package com.lanterix.android.util;

import java.util.Collection;

/**
 * 字符串工具类
 */
public class StringUtil {
	
	public static final String Empty = "";
	
	/**
	 * Also treats the literal text "null" and whitespace-only strings as empty.
	 */
	public static boolean isNullOrEmpty(String value) {
		return value == null || value.equals(null) || value.equals("null")
				|| value.trim().length() == 0;
	}

	public static String toHex(byte[] b) {
		String r = "";
		if (b != null && b.length != 0) {
			try {
				for (int i = 0; i < b.length; i++) {
					// The shift sign-extends negative bytes, and the mask keeps only the high
					// nibble, so byte 0xAB gives 'a' then 'b'.
					r += Character.forDigit(b[i] >> 4 & 0x0f, 16);
					r += Character.forDigit(b[i] & 0x0f, 16);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return r;
	}

	public static String toHex(String s) {
		// The bytes come from the platform default charset.
		return s == null ? null : toHex(s.getBytes());
	}

	public static byte[] fromHex(String str) {
		byte[] r = new byte[0];
		if (str != null)
			try {
				String strHex = str;
				int blen = strHex.length();
				// An odd-length input gets a leading zero: "abc" becomes "0abc" and yields (3+1)/2
				// = 2 bytes, 0x0a and 0xbc. Any non-hex pair makes the result an empty array.
				if (blen / 2 * 2 != blen)
					strHex = "0" + strHex;

				r = new byte[(blen + 1) / 2];
				for (int i = 0; i < r.length; i++)
					r[i] = (Integer.valueOf(
							Integer.parseInt(
									strHex.substring(i * 2, i * 2 + 2), 16))
							.byteValue());
			} catch (Exception e) {
				r = new byte[0];
			}
		return r;
	}

	public static String join(Collection<?> items, String sep) {
		String result = "";
		if (items.size() == 0)
			result = "";
		else {
			String[] strings = new String[items.size()];
			// The exact output length is computed up front so one char array holds everything:
			// ["a", "bc"] with "-" needs 1 + 1 + 2 = 4 chars. A separator is written only while
			// room remains, so none follows the last item and the result is "a-bc".
			int length = sep.length() * (items.size() - 1);
			int idx = 0;
			for (Object item : items) {
				String str = item.toString();
				strings[idx++] = str;
				length += str.length();
			}
			char[] chars = new char[length];
			int pos = 0;
			for (String str : strings) {
				str.getChars(0, str.length(), chars, pos);
				pos += str.length();
				if (pos < length) {
					sep.getChars(0, sep.length(), chars, pos);
					pos += sep.length();
				}
			}
			result = new String(chars);
		}
		return result;
	}
	
	public static boolean equals(String a, String b) {
		if (a == null) {
			return b == null;
		}
		return a.equals(b);
	}
}
