/*
 * Decodes an image from the app's assets, returning null when the asset cannot be opened.
 */
package com.zalriro.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片工具类
 */
public class BitmapUtils {

	/**
	 * 从assets读取图片; null when the file is absent.
	 */
	public static Bitmap getImageFromAssetsFile(Context context, String fileName) {
		try {
			InputStream is = context.getAssets().open(fileName);
			// decodeStream itself gives null for data it cannot decode.
			Bitmap image = BitmapFactory.decodeStream(is);
			is.close();
			return image;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
