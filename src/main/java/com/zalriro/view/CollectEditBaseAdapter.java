/*
 * Binds the list of shortcut choices to grid cells. Each cell shows the map's "item_image" icon
 * and its "item_image_txt" caption. With the edit flag set, any caption other than c_edidor_txt is
 * drawn as c_change_txt.
 */
package com.zalriro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.caldedor.app.R;

import java.util.HashMap;
import java.util.List;

/**
 * 收藏编辑 Adapter
 * 
 */
public class CollectEditBaseAdapter extends BaseAdapter {
	private List<HashMap<String, Object>> data;
	private Context context;

	/*
	 * 是否为编辑状态
	 */
	private boolean isEdit = false;

	public CollectEditBaseAdapter(Context context, List<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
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

	public int getCount() {
		if (data != null)
			return data.size();
		return 0;
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Any non-null convertView is assumed to carry a ViewHolder tag, which holds because every
		// view this adapter creates gets one; unlike CollectBaseAdapter, there is no tagless cell
		// here.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.collect_item, null);
			holder = new ViewHolder();
			holder.itemImage = (ImageView) convertView.findViewById(R.id.item_image);
			holder.itemImageTxt = (ImageView) convertView.findViewById(R.id.item_image_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.itemImage.setImageResource((Integer) data.get(position).get("item_image"));
		// The caption id is unboxed from the map and compared by value with c_edidor_txt.
		if (isEdit) {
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
