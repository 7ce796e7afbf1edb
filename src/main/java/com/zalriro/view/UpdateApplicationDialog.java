/*
 * Downloads an update file on a worker thread, shows its progress and then lets the user install
 * it. download sends each FileDownloader size report to a Handler as message 1, or sends -1 on
 * failure. The handler updates the bar and the percentage, and enables the install button once the
 * bar is full. onCreate must run before download, because the worker and the handler both use the
 * views it finds.
 */
package com.zalriro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalriro.service.DownloadProgressListener;
import com.zalriro.service.FileDownloader;
import com.zalriro.utils.AppUtils;
import com.caldedor.app.R;

import java.io.File;

@SuppressLint("HandlerLeak")
public class UpdateApplicationDialog extends Dialog {
	public UpdateApplicationDialog(Activity context) {
		super(context, R.style.Full_Dialog);
		this.mContext = context;
	}

	private Activity mContext;
	private ProgressBar progressBar;
	private TextView resultView;
	private Button update;
	private String filePath;

	/**
	 * new Handler() binds to the looper of the thread that builds the dialog, so messages are
	 * handled there. The dialog must therefore be built on the UI thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int i;
			switch (msg.what) {
			case 1:
				progressBar.setVisibility(View.VISIBLE);
				// Each reported size replaces the bar's progress rather than adding to it.
				i = msg.getData().getInt("size");
				progressBar.setProgress(i);
				// The float cast avoids integer division. 500 of 2000 gives 0.25 * 100 = 25%,
				// where int division would give 0%.
				i = (int) (((float)progressBar.getProgress() / progressBar.getMax()) * 100);
				resultView.setText(i + "%");
				if (progressBar.getProgress() == progressBar.getMax()) {
					update.setClickable(true);
					update.setText(R.string.str_update);
				}
				break;
			case -1:
				update.setText(R.string.str_download_fail);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.update_application);
		progressBar = (ProgressBar)findViewById(R.id.progress);
		resultView = (TextView)findViewById(R.id.result);
		update = (Button)findViewById(R.id.update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The file is made readable by everyone (mode 644) before installation is
				// requested.
				AppUtils.chmod("644", filePath);
				AppUtils.InstallApp(mContext, filePath);
				dismiss();
			}
		});
		// Installing stays disabled until the handler sees progress reach the maximum.
		update.setClickable(false);
		update.setText(R.string.str_downloading);
	}

	public void download(final String path, final File savedir) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					FileDownloader loader = new FileDownloader(mContext, path, savedir, 1);
					// filePath and the bar's maximum are set before the download starts, so the
					// install button and the percentage can use them.
					filePath = loader.getFilePath();
					progressBar.setMax(loader.getFileSize());

					try {
						loader.download(new DownloadProgressListener() {
							@Override
							public void onDownloadSize(int size) {
								Message msg = new Message();
								msg.what = 1;
								msg.getData().putInt("size", size);
								handler.sendMessage(msg);
							}
						});
					} catch (Exception e) {
						// Failures during setup and during the download both end in message -1,
						// which changes the button text but leaves it unclickable.
						handler.obtainMessage(-1).sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(-1).sendToTarget();
				}
			}
		}).start();
	}
}
