/*
 * Lists the records stored under the content provider's anti-harassment history URI, one row each
 * with the contact's name or the number, the content, a formatted date and a delete icon. Deleting
 * a row removes it by _id and then rebuilds the whole list with a fresh query. The cursor is
 * fetched by calling CursorLoader.loadInBackground directly on the calling thread. Whenever an
 * adapter is replaced, and again in onDestroy, the old adapter's cursor is closed through
 * changeCursor(null).
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.DateUtil;

public class AntiHarassHistoryActivity extends BaseListActivity{
	
		/**
		 * Holds the current adapter so its cursor can be closed when it is replaced or when the
		 * activity is destroyed.
		 */
		private AntiHistoryAdapter adapter;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_anti_history_list);
			populateAntiHistoryList();
		}

		@Override
		protected String getHeaderTitle() {
			return getString(R.string.anti_history_list);
		}

		@Override
		protected boolean onBackable() {
			return true;
		}
		@Override
		protected void onDestroy() {
			if (adapter != null) {
				adapter.changeCursor(null);
			}
			super.onDestroy();
		}
		private void populateAntiHistoryList(){
			// The new cursor is queried before the old one is closed, then a new adapter is set in
			// place of the old.
			final Cursor c = getAntiHistoryList();
			if (adapter != null) {
				adapter.changeCursor(null);
			}
		    adapter = new AntiHistoryAdapter( this, c);
			setListAdapter(adapter);
		
		}
		private Cursor getAntiHistoryList() {
			CursorLoader loader = new CursorLoader(
					  this, 
					  AppDatas.CONTENT_ANTI_HISTORY_URI,
					  new String[] { "_id", "number", "content", "create_date" }, null, null, null);
					// Called directly, with no loader manager, so the query runs on the current
					// thread and returns its cursor.
					Cursor c = loader.loadInBackground();
					return c;
		}
		class AntiHistoryAdapter extends CursorAdapter{
			private LayoutInflater mInflater;
			private static final int ID_COLUMN = 0;
			private static final int NUMBER_COLUMN = 1;
			private static final int CONTENT_COLUMN = 2;
			private static final int CREATED_DATE_COLUMN = 3;
			public AntiHistoryAdapter(Context context, Cursor c) {
				super(context, c);
				mInflater = LayoutInflater.from(context);
			}
			@Override
			public void bindView(View convertView, Context context, Cursor cursor) {
				final Long id = cursor.getLong(ID_COLUMN);
				String number = cursor.getString(NUMBER_COLUMN);
				String content = cursor.getString(CONTENT_COLUMN);
				String createDate = DateUtil.getDateText(cursor.getLong(CREATED_DATE_COLUMN));
				String name = "";
				// If no contact is found, name stays empty and the row title falls back to the
				// number.
				Contact contact = Contact.get(number, true);
				if (contact!=null) {
					name = contact.getName();
				}
				TextView titleTextV = (TextView) convertView.findViewById(R.id.tv_title);
				TextView dateTextV = (TextView) convertView.findViewById(R.id.tv_date);
				TextView contentTextV = (TextView) convertView.findViewById(R.id.tv_content);
				ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
				titleTextV.setText(name.equals("")?number:name);
				contentTextV.setText(content);
				dateTextV.setText(createDate);
				ivDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Builds a where clause for this one row, for example "_id in (42)" for id
						// 42.
						String where = "_id in (" + String.valueOf(id) + ")";
						getContentResolver().delete(AppDatas.CONTENT_ANTI_HISTORY_URI, where, null);
						Toast.makeText(AntiHarassHistoryActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
						// Instead of notifying the adapter, the list is re-queried and a new
						// adapter replaces the old.
						populateAntiHistoryList();
					}
				});
			}
			@Override
			public View newView(Context context, Cursor cursor, ViewGroup parent) {
				return mInflater.inflate(R.layout.item_anti_history_list, parent, false);
			}
			
		}

	}
