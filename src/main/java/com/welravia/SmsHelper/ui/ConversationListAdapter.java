package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.ContactList;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表：每行一个会话（收件人、最后一条内容、时间、未读）。
 * 名称在显示时取；notifyDataSetChanged重新读取会话，刷新显示现在的会话。
 */
public class ConversationListAdapter extends BaseAdapter {
	private static final Uri CONVERSATIONS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
	private static final String[] PROJECTION = { "_id", "recipient_ids", "snippet", "date", "read" };

	private final Context mContext;
	private final LayoutInflater mInflater;
	private List<Item> mAll = new ArrayList<Item>();
	private List<Item> mItems = mAll;
	private String mFilter = "";

	public ConversationListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** 重新读取所有会话，保留当前的过滤。 */
	public void load() {
		List<Item> all = new ArrayList<Item>();
		Cursor c = mContext.getContentResolver().query(CONVERSATIONS_URI, PROJECTION, null, null, "date DESC");
		if (c != null) {
			while (c.moveToNext()) {
				Item item = new Item();
				item.threadId = c.getLong(0);
				item.recipients = ContactList.getByIds(c.getString(1), false);
				item.snippet = c.getString(2) == null ? "" : c.getString(2);
				item.date = c.getLong(3);
				item.read = c.getInt(4) != 0;
				all.add(item);
			}
			c.close();
		}
		mAll = all;
		filter(mFilter);
	}

	/** 按收件人名称、号码或内容过滤，空串显示全部。 */
	public void filter(String text) {
		mFilter = text == null ? "" : text.trim();
		if (mFilter.length() == 0) {
			mItems = mAll;
		} else {
			mItems = new ArrayList<Item>();
			for (Item item : mAll) {
				if (getTitle(item).contains(mFilter) || item.recipients.serialize().contains(mFilter)
						|| item.snippet.contains(mFilter)) {
					mItems.add(item);
				}
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		load();
	}

	private String getTitle(Item item) {
		if (item.recipients.size() == 1) {
			Company company = Company.get(item.recipients.get(0).getNumber());
			if (company != null) {
				return company.getName();
			}
		}
		return item.recipients.formatNames(",");
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return mItems.get(position).threadId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_conversation, parent, false);
		}
		Item item = mItems.get(position);
		TextView from = (TextView) convertView.findViewById(R.id.from);
		from.setText(getTitle(item));
		from.getPaint().setFakeBoldText(!item.read);
		((TextView) convertView.findViewById(R.id.subject)).setText(item.snippet);
		((TextView) convertView.findViewById(R.id.date)).setText(DateUtils.formatSameDayTime(item.date,
				System.currentTimeMillis(), java.text.DateFormat.SHORT, java.text.DateFormat.SHORT));
		convertView.findViewById(R.id.unread_indicator).setVisibility(item.read ? View.GONE : View.VISIBLE);
		return convertView;
	}

	private static class Item {
		long threadId;
		ContactList recipients;
		String snippet;
		long date;
		boolean read;
	}
}
