/*
 * Shows a full-screen dialog that fetches a server list over HTTP, shows the server names in a
 * spinner and hands the chosen server's host to a SettingListener. It also offers a button that
 * empties the app's cache directory. setListener starts the fetch, so it must be called before the
 * dialog is first shown, because onCreate builds the spinner adapter from the list the fetch
 * creates. The fetch fills data and allServers in the same loop, so one spinner position indexes
 * both.
 */
package com.zalriro.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.zalriro.utils.HttpUtils;
import com.caldedor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingDialog extends Dialog {
	private static final String TAG = SettingDialog.class.getSimpleName();
	private Context context;
	private Spinner mSpinner;
	private ArrayAdapter<String> adapter;
	// 所有区服名称
	private List<String> data;
	private String url;
	private SettingListener listener;

	private List<Map<String, String>> allServers;
	//后台管理数据库获取服务器列表
	private String server = "http://203.0.113.10/configs/getServerInfo";

	public SettingDialog(Context context) {
		super(context, android.R.style.Theme);
		this.context = context;
		this.allServers = new ArrayList<Map<String, String>>();
	}

	public void setListener(SettingListener listener) {
		this.listener = listener;
		getServerInfo();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		super.setContentView(R.layout.setting_dialog);
		Button clear_cache = (Button) super.findViewById(R.id.clear_cache);
		clear_cache.setText("清理缓存");
		clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearCache(context);
			}
		});

		mSpinner = (Spinner) super.findViewById(R.id.server_list);
		Button confirm = (Button) super.findViewById(R.id.confirm);
		confirm.setText("确定更改");
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, the button does nothing and the dialog stays open.
				if (listener != null) {
					listener.onClick(url);
					SettingDialog.this.dismiss();
				}
			}
		});

		// data stays null until getServerInfo runs. The adapter wraps the same list object that
		// the worker thread fills.
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Positions match allServers because both lists are appended in the same loop.
				url = allServers.get(position).get("serverHost");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		mSpinner.setVisibility(View.VISIBLE);
	}

	public void getServerInfo() {
		data = new ArrayList<String>();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String result = HttpUtils.doGet(server);
					Log.i("TAG", "on page result=" +result);
					JSONArray array = new JSONArray(result);
					JSONObject jsonobject;
					Map<String, String> map;
					for (int i=0; i < array.length();i++) {
						jsonobject = array.getJSONObject(i);
						data.add(jsonobject.getString("serverName"));
						map = new HashMap<String, String>();
						map.put("id", jsonobject.getString("id"));
						map.put("serverName", jsonobject.getString("serverName"));
						map.put("serverHost", jsonobject.getString("serverHost"));
						allServers.add(map);
					}
					// An empty array makes get(0) throw, and the catch below swallows it, so
					// onDataReady is not called and url stays unset.
					url = allServers.get(0).get("serverHost");
					// onDataReady runs on this worker thread, not the UI thread.
					if (listener != null)
						listener.onDataReady();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	public int clearCacheFolder(File dir) {
		int deletedFiles = 0;
		// Null or non-directory input returns 0.
		if (dir != null && dir.isDirectory()) {
			try {
				for (File child : dir.listFiles()) {
					if (child.isDirectory()) {
						// Subdirectories are emptied first so their delete() can succeed. Each
						// deleted file or folder counts once. For example, a file plus a folder
						// holding two files gives 2 + 1 + 1 = 4.
						deletedFiles += clearCacheFolder(child);
					}
					if (child.delete()) {
						deletedFiles++;
					}
				}
			} catch (Exception e) {
				// An exception ends the walk at the level where it occurs, and the count covers
				// only what was deleted before it.
				Log.e(TAG, String.format("Failed to clean the cache, error %s", e.getMessage()));
			}
		}
		return deletedFiles;
	}

	/*
	 * Delete the files from the application cache
	 */
	public void clearCache(Context context) {
		// Only the contents are removed, because clearCacheFolder deletes children and never the
		// directory passed in.
		final File cacheDir = context.getCacheDir();
		final int numDeletedFiles = clearCacheFolder(cacheDir);
		Log.i(TAG, String.format("Cache pruning completed, %d files deleted", numDeletedFiles));
	}

	public interface SettingListener {
		void onClick(String url);
		void onDataReady();
	}
}
