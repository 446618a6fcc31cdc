package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 带图标的列表项适配器，供对话框列表使用。
 */
public class IconListAdapter extends ArrayAdapter<IconListAdapter.IconListItem> {

	public IconListAdapter(Context context, List<IconListItem> items) {
		super(context, android.R.layout.activity_list_item, android.R.id.text1, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		((ImageView) view.findViewById(android.R.id.icon)).setImageResource(getItem(position).mIconRes);
		return view;
	}

	public static class IconListItem {
		private final int mId;
		private final String mTitle;
		private final int mIconRes;

		public IconListItem(int id, String title, int iconRes) {
			mId = id;
			mTitle = title;
			mIconRes = iconRes;
		}

		public int getId() {
			return mId;
		}

		@Override
		public String toString() {
			return mTitle;
		}
	}
}
