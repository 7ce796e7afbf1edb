/*
 * Feeds a grid of shortcut cells from a list of maps. Each map gives an icon under "item_image"
 * and a caption image under "item_image_txt". The edit flag changes only the caption image, so
 * callers must refresh the view after setting it. Position 7 is not drawn from the data: it
 * becomes a plain TextView that shows the tip string from setText.
 */
package com.zalriro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldedor.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏	适配器
 * 
 */
public class CollectBaseAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data;
	private Context context;
	/*
	 * 是否为编辑状态
	 */
	private boolean isEdit = false;

	public CollectBaseAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
	}

	/**
	 * Tip text for the cell at position 7; it stays null until setText is called.
	 */
	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/*
	 * 是否为编辑状态
	 * 
	 * @return
	 */

	public boolean isEdit() {
		return isEdit;
	}

	/*
	 * 设置编辑状态
	 */

	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}

	@Override
	public int getCount() {
		if (data != null)
			return data.size();
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position 7 returns a new holder-less TextView, while every other position binds
	 * data.get(position); getCount still counts item 7, so it occupies a grid cell.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		/* 
		 * 添加操作提示
		 */

		if (position == 7) {
			TextView txt = new TextView(context);
			txt.setText(text);
			
			return txt;
		}

		ViewHolder holder;
		// Inflate when there is no recycled item view (the tip cell carries no holder); the tag
		// carries the holder so later calls skip findViewById.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.collect_item, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.itemImageTxt = (ImageView) convertView.findViewById(R.id.item_image_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both map values are drawable resource ids stored as boxed Integers, and they are unboxed
		// here.
		holder.itemImage.setImageResource((Integer) data.get(position).get("item_image"));
		if (isEdit) {
			// In edit mode, any caption other than c_edidor_txt is replaced by c_change_txt, while
			// c_edidor_txt stays as it is. The Integer is unboxed, so the ids are compared by
			// value.
			if ((Integer) data.get(position).get("item_image_txt") != R.drawable.c_edidor_txt) {
				holder.itemImageTxt.setImageResource(R.drawable.c_change_txt);
			} else {
				holder.itemImageTxt.setImageResource((Integer) data.get(position).get("item_image_txt"));
			}

		} else {
			holder.itemImageTxt.setImageResource((Integer) data.get(position).get("item_image_txt"));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView itemImage;
		ImageView itemImageTxt;
	}
}
