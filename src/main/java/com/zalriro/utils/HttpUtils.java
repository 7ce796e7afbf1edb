/*
 * Sends a GET or a form POST with 10-second connect and read timeouts and returns the body as
 * UTF-8 text. It returns null for a non-200 status or an I/O error.
 */
package com.zalriro.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具类; a failed request gives null.
 */
public class HttpUtils {
	public static final String TAG = HttpUtils.class.getSimpleName();

	public static String doGet(String url) {
		return request(url, null);
	}

	/**
	 * The body comes first and the URL second, the reverse of request().
	 */
	public static String doPost(String params, String url) {
		return request(url, params);
	}

	private static String request(String url, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// A null body means GET; any other body, even an empty one, makes a form-encoded POST.
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
