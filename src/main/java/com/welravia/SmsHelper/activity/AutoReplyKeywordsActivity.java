/*
 * Lists the holiday auto-reply keywords (type 0) from the app's provider, each with a delete
 * button that removes its row by id. The add button opens a dialog with a single-line field of at
 * most 10 characters. A non-empty entry is inserted as a type 0 keyword unless a row with the same
 * text already exists, in which case a toast warns instead. The adapter's cursor is released in
 * onDestroy.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.UserAnalyzer;

public  class AutoReplyKeywordsActivity extends
		BaseListActivity {

	private Button mAddKeywordsBtn;
	/**
	 * Indexes into the "_id", "keywords" projection used by getKeywords.
	 */
	private final static int ID_COLUMN = 0;
	private final static int KEYWORDS_COLUMN = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_reply_keywords);
		initViews();
		populateKeywords();
		UserAnalyzer.autoReply(this,
				UserAnalyzer.AutoReply.HOLIDAY_CFG_KEYWORD);
	}

	private void initViews() {
		mAddKeywordsBtn = (Button) findViewById(R.id.add_keywords);
		mAddKeywordsBtn.setOnClickListener(new EditKeywordListener(this));
	}

	private void populateKeywords() {
		Cursor c = getKeywords();
		mAdapter = new KeywordsAdapter(this, c);
		setListAdapter(mAdapter);
	}
	
	private Cursor getKeywords(){
		// Matches the type value written by AddKeywordListener, so new keywords fall within this
		// list's filter.
		String selection = "type=0";
		CursorLoader cl = new CursorLoader(this,
				AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI,
				new String[] {"_id", "keywords"},
				selection, null, null);
		// loadInBackground runs the query directly on the calling thread here, with no loader
		// manager involved.
		Cursor c = cl.loadInBackground();
		return c;
	}


	private class KeywordsAdapter extends CursorAdapter {

		LayoutInflater mInflater;

		public KeywordsAdapter(Context context, Cursor cursor) {
			super(context, cursor);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_holiday_keywords,
					parent, false);
			Button deleteBtn = (Button)view.findViewById(R.id.delete);
			deleteBtn.setOnClickListener(new DeleteKeywordsListener());
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView keywordsTv = (TextView) view.findViewById(R.id.keywords);
			keywordsTv.setText(cursor.getString(KEYWORDS_COLUMN));
			Button deleteBtn = (Button)view.findViewById(R.id.delete);
			// The row id travels on the button so DeleteKeywordsListener can build the row URI.
			deleteBtn.setTag(R.id.tag_id, cursor.getLong(ID_COLUMN));
		}
		
		private class DeleteKeywordsListener implements View.OnClickListener{
			@Override
			public void onClick(View v) {
				long id = (Long) v.getTag(R.id.tag_id);
				Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, id);
				getContentResolver().delete(uri, null, null);
			}
		}

	}
	
	private class EditKeywordListener implements View.OnClickListener {

		private Context mContext;
		private EditText mKeywordEt;

		public EditKeywordListener(Context context) {
			mContext = context;
		}

		@Override
		public void onClick(View v) {
			mKeywordEt = new EditText(mContext);
			mKeywordEt.setSingleLine(true);
			// Input is capped at 10 characters and kept to one line.
			mKeywordEt.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.edit_keywords);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setCancelable(true);
			builder.setMessage(R.string.tip_edit_keywords_info);
			builder.setView(mKeywordEt);
			builder.setPositiveButton(R.string.btn_add, new AddKeywordListener());
			builder.setNegativeButton(R.string.no, null);
			builder.show();
		}

		private class AddKeywordListener implements
				DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (DialogInterface.BUTTON_POSITIVE == which) {
					String keywords = mKeywordEt.getText().toString();
					if (!TextUtils.isEmpty(keywords)) {
						// The duplicate check filters only on keyword text, so a match of any type
						// blocks the insert.
						Cursor c = mContext.getContentResolver().query(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, null, "keywords=?", new String[] { keywords }, null);
						int count = c.getCount();
						c.close();
						if(count > 0){
							Toast.makeText(mContext, R.string.warn_keywords_has_existed, Toast.LENGTH_SHORT).show();
						}else{
							ContentValues values = new ContentValues();
							values.put("type", 0);
							values.put("keywords", keywords);
							mContext.getContentResolver().insert(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, values);
							// The dialog is dismissed only after a successful insert.
							dialog.dismiss();
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	/**
	 * changeCursor(null) makes CursorAdapter close the keyword cursor it replaces before the base
	 * class tears down.
	 */
	@Override
	protected void onDestroy() {
		((CursorAdapter) mAdapter).changeCursor(null);
		super.onDestroy();
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_holiday_keywords_config);
	}

}
