package com.zalriro.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 工具类
 */
public class MD5Utils {

	/**
	 * The MD5 of the text's UTF-8 bytes, as 32 lower-case hex digits.
	 */
	public static String getStringMD5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			return Base64Util.convertToHex(md.digest(text.getBytes("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
