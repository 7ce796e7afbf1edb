/*
 * Gathers device and screen details into one URL-encoded form string.
 */
package com.zalriro.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 收集设备信息
 */
public class CollectionInfo {
	private Context context;

	public CollectionInfo(Context context) {
		this.context = context;
	}

	/**
	 * The device's details as form fields: udid, model, brand, sv, sdk, width and height.
	 */
	public String getInfo() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		StringBuilder info = new StringBuilder();
		try {
			// The context is cast to ContextWrapper, so it must be an activity, an application or
			// another wrapper.
			info.append("udid=").append(URLEncoder.encode(AppUtils.getDeviceId((ContextWrapper) context), "UTF-8"));
			info.append("&model=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
			info.append("&brand=").append(URLEncoder.encode(Build.BRAND, "UTF-8"));
			info.append("&sv=").append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Numbers need no URL encoding, so they are appended directly.
		info.append("&sdk=").append(Build.VERSION.SDK_INT);
		info.append("&width=").append(dm.widthPixels);
		info.append("&height=").append(dm.heightPixels);
		return info.toString();
	}
}
