/*
 * Small string helpers: rounding for display and Base64 encoding.
 */
package com.tools;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具类
 */
public class StringUtils {

	/**
	 * Rounds to a whole number, half up, as the page shows percentages: 33.33... gives 33,
	 * 66.66... gives 67, 100.0 gives 100.
	 */
	public static int roundDouble(double value) {
		// Math.round adds 0.5 and floors, so negative halves go up: -2.5 gives -2.
		return (int) Math.round(value);
	}

	/**
	 * Encodes the text for the EE clipboard hand-off: Base64 of its UTF-8 bytes, on one line.
	 * The EE app decodes it the same way.
	 */
	public static String encrypt(String str) {
		try {
			// Unlike EncryptUtils.encrypt, this keeps the standard alphabet with + and /.
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
