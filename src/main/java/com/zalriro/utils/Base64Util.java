package com.zalriro.utils;

import android.util.Base64;

/**
 * Base64 and hex encoding.
 */
public class Base64Util {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}

	/**
	 * Lower-case hex, two digits a byte.
	 */
	public static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			buf.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		return buf.toString();
	}
}
