/*
 * Runs a MainActivity's WebView: it rewrites links to the stored server address, passes page and
 * resource URLs to AppUtils.filterMusic and the activity's animation filter, and manages the
 * loading dialog. onPageStarted starts a 2-second timer that shows the dialog if the page is still
 * loading. onPageFinished and onReceivedError close the dialog.
 */
package com.zalriro.view;

import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalriro.utils.AppUtils;
import com.caldedor.app.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class MainWebViewClient extends WebViewClient {

	public static final String TAG = "MainWebViewClient";
	private MainActivity mContext;
	private Timer progressTimer;

	private String audioFlag;

	public MainWebViewClient(MainActivity context) {
		mContext = context;
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// On any load error, the view shows a bundled image in place of the page.
		view.loadUrl("file:///android_asset/replace.jpg");
		mContext.closeLoadingDialog();
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		// Resources whose URL contains the track name saved in onPageStarted skip filterMusic.
		// With no track saved, every resource goes to it.
		if (audioFlag != null) {
			if (url.indexOf(audioFlag) < 0) {
				AppUtils.filterMusic(mContext, url);
			}
		} else {
			AppUtils.filterMusic(mContext, url);
		}
		mContext.filterAnimation(url);
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loading the rewritten URL stops the WebView from loading the
		// original.
		if (url.indexOf(AppUtils.getString(mContext, "current_ip")) != -1) {
			view.loadUrl(AppUtils.constructUrl(mContext, url));
			return true;
		}
		return false;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		Log.i("TAG", "on page start=" + url);
		if (mContext.isSecondMenuOpen)
			mContext.delayCloseSecMenu();

		// Cancelling the previous timer stops a slow earlier page from showing the dialog over the
		// new one.
		if (progressTimer != null)
			progressTimer.cancel();
		progressTimer = new Timer();
		final WebView webView = view;

		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						int progress = webView.getProgress();
						if (progress < 100)
							mContext.showLoadingDialog();
					}
				};
				// Timer tasks run on a background thread, so the progress check goes through
				// runOnUiThread.
				mContext.runOnUiThread(runnable);
			}
		};

		progressTimer.schedule(timerTask, 2000);
		// For a URL containing sound:bgm.mp3, the substring runs from past the six characters of
		// sound: through .mp3, giving bgm.mp3. URLs without it leave audioFlag at its last value.
		if (url.indexOf("sound:") >= 0 && url.indexOf(".mp3") > url.indexOf("sound:")) {
			audioFlag = url.substring(url.indexOf("sound:") + 6,
					url.indexOf(".mp3") + 4);
			AppUtils.filterMusic(mContext, url);
		}
		super.onPageStarted(view, url, favicon);
		mContext.onPageStarted(url);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		view.refreshDrawableState();
		mContext.closeLoadingDialog();
	}
}
