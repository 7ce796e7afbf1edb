/*
 * Lets the user pick which feature a shortcut slot opens. A grid lists 16 fixed choices, each with
 * an icon, a caption image and a page path. Tapping a choice checks that no slot already has that
 * icon. It then writes the three values under the slot's "collect_", "collect_txt_" and
 * "collect_url_" keys, closes this dialog and opens a fresh CollectDialog to show the result.
 */
package com.zalriro.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;

import com.zalriro.utils.AppUtils;
import com.caldedor.app.MainActivity;
import com.caldedor.app.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CollectEditDialog extends Dialog {
	/**
	 * The adapter keeps this same list instance, so changes made here show in the grid.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem; // 存入的数据
	private CollectEditBaseAdapter adapter;
	/**
	 * Index 0 to 5 of the CollectDialog slot that the chosen item will be stored into.
	 */
	private int outPosition;
	private MainActivity context;

	public CollectEditDialog(Context context) {
		super(context);
	}

	public CollectEditDialog(MainActivity context, int outPosition) {
		super(context, R.style.collect_dialog);
		this.outPosition = outPosition;
		this.context = context;
		// 去掉Window标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collect_edit_dialog);
		getWindow().setWindowAnimations(R.style.collect_dialog_style);
		GridView gridView = (GridView) findViewById(R.id.gridview);
		// Builds the list first, because the adapter takes the list reference when it is
		// constructed.
		getGridViewData();
		adapter = new CollectEditBaseAdapter(context, lstImageItem);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new ItemClickListener());
		

	}

	/**
	 * Fills the list only while it is null; once built, the same list is kept even after it is
	 * cleared.
	 */
	private void getGridViewData() {
		if (lstImageItem == null) {
			lstImageItem = new ArrayList<HashMap<String, Object>>();

			/* 增援 */
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Every entry uses the same three keys that onItemClick reads: icon id, page path and
			// caption id.
			map.put("item_image", R.drawable.c_reward);
			map.put("item_url", "/battles/attack/0/1");

			map.put("item_image_txt", R.drawable.c_reward_txt);
			lstImageItem.add(map);

			/* 挂机斩将 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_pkarea);
			map.put("item_url", "/pks/prepare");

			map.put("item_image_txt", R.drawable.c_pkarea_txt);
			lstImageItem.add(map);

			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_general);
			map.put("item_url", "/players/checkTavern/1");

			map.put("item_image_txt", R.drawable.c_general_txt);
			lstImageItem.add(map);

			/* 每日任务 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_notice);
			map.put("item_url", "/playersDailyMissions/doDailyMission/0");

			map.put("item_image_txt", R.drawable.c_notice_txt);
			lstImageItem.add(map);

			/* 兑换金币 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_warehouse);
			map.put("item_url", "/players/checkExchange/");

			map.put("item_image_txt", R.drawable.c_warehouse_txt);
			lstImageItem.add(map);

			/* 治疗 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_hospital);
			map.put("item_url", "/players/restoreLife/");

			map.put("item_image_txt", R.drawable.c_hospital_txt);
			lstImageItem.add(map);

			/* 宝库 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_storehouse);
			map.put("item_url", "/homes/storehouse");

			map.put("item_image_txt", R.drawable.c_storehouse_txt);
			lstImageItem.add(map);

			/* 我的 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_army);
			map.put("item_url", "/players/playerInfo");

			map.put("item_image_txt", R.drawable.c_army_txt);
			lstImageItem.add(map);
			/* 藏宝阁 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_cangbaoge);
			map.put("item_url", "/players/browseTreasure/");

			map.put("item_image_txt", R.drawable.c_cangbaoge_txt);
			lstImageItem.add(map);
			/* 赏金赛马 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_horserace);
			map.put("item_url", "/Racecourse/bet");

			map.put("item_image_txt", R.drawable.c_horserace_txt);
			lstImageItem.add(map);
			/* 比武 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_challenge);
			map.put("item_url", "/PkContests");

			map.put("item_image_txt", R.drawable.c_challenge_txt);
			lstImageItem.add(map);
			/* 校场 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_square);
			map.put("item_url", "/CitySquares/dailySign/");

			map.put("item_image_txt", R.drawable.c_square_txt);
			lstImageItem.add(map);
			/* 军营 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_militarycamp);
			map.put("item_url", "/cityBattles/sign");

			map.put("item_image_txt", R.drawable.c_militarycamp_txt);
			lstImageItem.add(map);
			/* 装备 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_equipment);
			map.put("item_url", "/playerGeneralItems/allocateProps");

			map.put("item_image_txt", R.drawable.c_equipment_txt);
			lstImageItem.add(map);
			/* 玄武堂 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_xuanwutang);
			map.put("item_url", "/guilds/guildBattleIndex/");

			map.put("item_image_txt", R.drawable.c_xuanwutang_txt);
			lstImageItem.add(map);
			/* 项天堂 */
			map = new HashMap<String, Object>();
			map.put("item_image", R.drawable.c_xiangtang);
			map.put("item_url", "/guilds/sign/");

			map.put("item_image_txt", R.drawable.c_xiangtang_txt);
			lstImageItem.add(map);

		}

	}

	/**
	 * Scans slots 0 to 5 and skips empty ones (-1). Icon ids identify shortcuts, so a match means
	 * the choice is already stored in some slot, including the slot being edited.
	 */
	public boolean isExist(int res) {
		for (int i = 0; i < 6; i++) {
			int r = AppUtils.getInt(context, "collect_" + i);
			if (r == -1) {
				continue;
			} else {
				if (r == res)
					return true;
			}

		}

		return false;
	}

	/**
	 * 格子点击事件监听器
	 * 
	 */
	class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			// The grid position indexes straight into the list, because the adapter shows it in
			// order.
			HashMap<String, Object> item = lstImageItem.get(position);

			int res = (Integer) item.get("item_image");
			// A duplicate stops the save and shows a warning, so no storage key is written.
			if (isExist(res)) {
				alert("快捷键已经存在");
				return;
			}
			int resText = (Integer) item.get("item_image_txt");
			String url = (String) item.get("item_url");

			// Writes over whatever the slot held before; the keys match those CollectDialog reads.
			AppUtils.putInt(context, "collect_" + outPosition, res);
			AppUtils.putString(context, "collect_url_" + outPosition, url);// 存入URL保存
			AppUtils.putInt(context, "collect_txt_" + outPosition, resText);

			CollectEditDialog.this.dismiss();

			// A new CollectDialog rereads storage, so the new shortcut appears with edit mode off.
			new CollectDialog(context).show();
			// Empties the list the adapter shares. Because the field stays non-null,
			// getGridViewData would not refill it for this instance.
			lstImageItem.clear();
		}
	}

	/**
	 * Shows a one-button alert titled with the app name; the OK button has no listener and simply
	 * closes it.
	 */
	public void alert(String msg) {
		new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.app_name)
				.setMessage(msg).setPositiveButton(android.R.string.ok, null).create().show();
	}

	/**
	 * Back closes this dialog without saving and without reopening the shortcut dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			this.cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
