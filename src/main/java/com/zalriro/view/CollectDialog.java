/*
 * Shows six shortcut slots plus an edit toggle, with each slot kept in app storage through
 * AppUtils. For slot i, "collect_i" holds the icon id (-1 marks an empty slot), "collect_txt_i"
 * the caption id and "collect_url_i" the page path. Tapping a slot in normal mode loads its URL in
 * MainActivity. Tapping an empty slot, or any slot in edit mode, opens CollectEditDialog for that
 * slot index and closes this dialog. The seventh cell flips edit mode, which updates the tip text
 * and redraws the slot captions.
 */
package com.zalriro.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalriro.utils.AppUtils;
import com.caldedor.app.MainActivity;
import com.caldedor.app.R;

/**
 * 收藏Dialog
 * 
 */
public class CollectDialog extends Dialog implements OnClickListener {
	/**
	 * The activity used both for storage lookups and for loading the chosen URL; only the
	 * MainActivity constructor sets it.
	 */
	private MainActivity mainController;
	/**
	 * Edit mode starts off each time the dialog is built, because CollectEditDialog reopens the
	 * shortcuts by constructing a new CollectDialog.
	 */
	private boolean isEdit = false;

	public CollectDialog(Context context) {
		super(context);
	}

	/**
	 * The title feature must be requested before setContentView, and views can only be found after
	 * the layout is set, so these steps keep this order.
	 */
	public CollectDialog(MainActivity context) {
		super(context, R.style.collect_dialog);
		this.mainController = context;
		// 去掉Window标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.favorites_dialog);
		// The first six ids are slots 0 to 5, and c_item_6 is the edit toggle handled in onClick.
		int[] res = new int[] { R.id.c_item_0, R.id.c_item_1, R.id.c_item_2, R.id.c_item_3, R.id.c_item_4,
				R.id.c_item_5, R.id.c_item_6 };

		for (int i = 0; i < res.length; i++) {
			View view = super.findViewById(res[i]);
			view.setOnClickListener(this);
		}
		getWindow().setWindowAnimations(R.style.collect_dialog_style);

		// Fills the slot images before the tip is chosen; isInit reads the same storage keys
		// again.
		setContent();
		// Tip 3 replaces the layout's own tip text once at least one slot is filled.
		if (!isInit()) {
			TextView txt = (TextView) super.findViewById(R.id.c_operation_tip);
			txt.setText(R.string.c_str_tip_3);
		}
	}

	/**
	 * 设置图片
	 */
	private void setContent() {

		// The six blocks are identical except for the index. A slot whose icon is -1 is skipped,
		// so it keeps whatever its layout declares, and in edit mode every filled caption is
		// overwritten with c_change_txt.
		int res = AppUtils.getInt(this.mainController, "collect_0");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_0);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_0);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_0);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_0"));
			}
		}
		res = AppUtils.getInt(this.mainController, "collect_1");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_1);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_1);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_1);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_1"));
			}
		}
		res = AppUtils.getInt(this.mainController, "collect_2");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_2);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_2);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_2);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_2"));
			}
		}
		res = AppUtils.getInt(this.mainController, "collect_3");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_3);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_3);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_3);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_3"));
			}
		}
		res = AppUtils.getInt(this.mainController, "collect_4");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_4);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_4);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_4);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_4"));
			}
		}
		res = AppUtils.getInt(this.mainController, "collect_5");
		if (res != -1) {
			ImageView imageView = (ImageView) super.findViewById(R.id.c_item_image_5);
			imageView.setImageResource(res);
			if (isEdit) {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_5);
				imageView.setImageResource(R.drawable.c_change_txt);
			} else {
				imageView = (ImageView) super.findViewById(R.id.c_item_image_txt_5);
				imageView.setImageResource(AppUtils.getInt(this.mainController, "collect_txt_5"));
			}
		}
	}

	/**
	 * 是否初始化状态
	 * 
	 * @return
	 */
	public boolean isInit() {

		// Returns true only when all six "collect_i" values are -1; the first filled slot returns
		// false.
		for (int i = 0; i < 6; i++) {
			int res = AppUtils.getInt(this.mainController, "collect_" + i);
			if (res != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The back key dismisses and cancels the dialog and consumes the event; every other key falls
	 * through to Dialog.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			this.cancel();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * position is the slot index 0 to 5 and selects the storage keys. For example, click(2) in
	 * normal mode with "collect_2" set reads "collect_url_2" and loads it.
	 */
	public void click(int position) {
		if (isEdit) {
			new CollectEditDialog(this.mainController, position).show();
			this.dismiss();
		} else {
			int res = AppUtils.getInt(this.mainController, "collect_" + position);
			if (res == -1) {
				// 如果资源为空，首先进入到收藏设置界面
				new CollectEditDialog(this.mainController, position).show();
				this.dismiss();
			} else {
				// 读取保存的URL并加载
				String url = AppUtils.getString(this.mainController, "collect_url_" + position);
					mainController.loadUrl(AppUtils.constructUrl(this.mainController,url));
					this.dismiss();
			}
		}
	}

	public void clickEdit() {
		// Flips the flag. Tip 2 is shown while editing and tip 3 otherwise, and then setContent
		// swaps the captions to match.
		isEdit = isEdit ? false : true;
		if (isEdit) {
			TextView txt = (TextView) super.findViewById(R.id.c_operation_tip);
			txt.setText(R.string.c_str_tip_2);
		} else {
			TextView txt = (TextView) super.findViewById(R.id.c_operation_tip);
			txt.setText(R.string.c_str_tip_3);
		}
		setContent();
	}

	@Override
	public void onClick(View v) {
		// Each slot cell maps to its index, and c_item_6 toggles edit mode instead of opening a
		// slot.
		switch (v.getId()) {
		case R.id.c_item_0:
			click(0);
			break;
		case R.id.c_item_1:
			click(1);
			break;
		case R.id.c_item_2:
			click(2);
			break;
		case R.id.c_item_3:
			click(3);
			break;
		case R.id.c_item_4:
			click(4);
			break;
		case R.id.c_item_5:
			click(5);
			break;
		case R.id.c_item_6:
			clickEdit();
			break;
		}

	}
}
