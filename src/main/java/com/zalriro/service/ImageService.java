/*
 * Builds, fills and removes the PNG used to share a screenshot: a fixed path in the cache, a
 * bitmap drawn from the activity's window, and the file written from it.
 */
package com.zalriro.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 截图分享
 */
public class ImageService {

	public static String getShareImagePath(Context context) {
		File dir = context.getExternalCacheDir();
		// The external cache can be unavailable, so the app's internal cache is used instead.
		if (dir == null) {
			dir = context.getCacheDir();
		}
		return new File(dir, "share_image.png").getAbsolutePath();
	}

	public static void clearShareImage(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * 截取当前窗口; null while the window has no size.
	 */
	public static Bitmap takeScreenShot(Activity activity) {
		View view = activity.getWindow().getDecorView();
		if (view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// PNG is lossless, so the quality argument has no effect; write errors are only
			// printed, leaving the caller no sign of failure.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
