/*
 * Encodes text reversibly, with no key: URL-safe Base64 uses - and _ instead of + and /, and the
 * trailing = padding is kept.
 */
package com.dortefen.pcourse.video.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * 参数加密工具类
 */
public class EncryptUtils {

	/**
	 * Encodes the updVedioTime parameter for the main page: URL-safe Base64 of its UTF-8 bytes,
	 * on one line.
	 */
	public static String encrypt(String str) {
		try {
			return Base64.encodeToString(str.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
