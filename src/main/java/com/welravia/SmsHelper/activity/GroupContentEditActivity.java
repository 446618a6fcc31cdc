/*
 * Edits the reply text stored for one contact group, in either the auto-reply or the batch-reply
 * table chosen by the "flag_page" extra. onCreate reads the page, group and row ids from the
 * intent, then initViews loads that row's content into the editor through getContent. The two pick
 * buttons open message-list screens for a result, and a returned "content" extra replaces the
 * editor text. Saving writes the text back to the same row and returns it to the caller as this
 * screen's result.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;

public class GroupContentEditActivity extends BaseActivity {

	public final static String FLAG_PAGE = "flag_page";
	public final static int TAG_AUTO_REPLY = 1;
	public final static int TAG_BATCH_REPLY = 2;
	private int mPageTag;
	private EditText mContentEt;
	private Button mNormalBtn, mClassicBtn, mSaveBtn;
	private final static int REQUEST_CODE_CONTENT = 1;
	private long mGroupId, mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before initViews, because getContent needs mPageTag and mId to build
		// the row URI.
		mPageTag = getIntent().getIntExtra(FLAG_PAGE, TAG_AUTO_REPLY);
		mGroupId = getIntent().getLongExtra("group_id", -1);
		mId = getIntent().getLongExtra("id", -1);
		setContentView(R.layout.activity_group_content_edit);

		initViews();
	}

	private void initViews() {

		mContentEt = (EditText) findViewById(R.id.content);
		mContentEt.setText(getContent());

		mNormalBtn = (Button) findViewById(R.id.normal);
		mClassicBtn = (Button) findViewById(R.id.classic);
		mSaveBtn = (Button) findViewById(R.id.save);

		// Both picker buttons use REQUEST_CODE_CONTENT, so onActivityResult handles their results
		// the same way.
		mNormalBtn.setOnClickListener(new ForwardActivityListener(new Intent(this,
				NormalSmsActivity.class)));
		Intent classicIntent = new Intent(this, ClassicSmsTabActivity.class);
		classicIntent.putExtra("tag_page", 1);
		mClassicBtn.setOnClickListener(new ForwardActivityListener(classicIntent));

		mSaveBtn.setOnClickListener(new SaveListener());
	}

	private class SaveListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String content = mContentEt.getText().toString().trim();
			// Blank or whitespace-only input is replaced by the default reply text, so the saved
			// row is never left with an empty string.
			if (TextUtils.isEmpty(content)) {
				content = getString(R.string.default_reply_content);
			}

			// The update targets row mId in the table that mPageTag selects. Any other tag skips
			// the write but still returns the content.
			if (mPageTag == TAG_AUTO_REPLY) {
				Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, mId);
				ContentValues values = new ContentValues();
				values.put("content", content);
				getContentResolver().update(uri, values, null, null);
			} else if (mPageTag == TAG_BATCH_REPLY) {
				Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, mId);
				ContentValues values = new ContentValues();
				values.put("content", content);
				getContentResolver().update(uri,values,null,null);
			} 

			Intent intent = new Intent();
			intent.putExtra("content", content);
			setResult(RESULT_OK, intent);
			finish();
		}

	}

	private class ForwardActivityListener implements View.OnClickListener {

		Intent intent;

		public ForwardActivityListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			startActivityForResult(this.intent, REQUEST_CODE_CONTENT);
		}

	}

	/**
	 * Reads the single "content" column of row mId from the table that mPageTag selects. Any tag
	 * other than the two known ones returns the empty string.
	 */
	private String getContent() {

		String content = "";

		if (mPageTag == TAG_AUTO_REPLY) {
			Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, mId);
			Cursor c = getContentResolver().query(uri, new String[] { "content" }, null, null, null);
			c.moveToFirst();
			content = c.getString(0);
			c.close();
		} else if (mPageTag == TAG_BATCH_REPLY) {
			Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, mId);
			Cursor c = getContentResolver().query(uri, new String[] { "content" }, null, null, null);
			c.moveToFirst();
			content = c.getString(0);
			c.close();
		} 

		return content;
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		String title = "";
		// The title comes from the contacts Groups table, limited to undeleted groups whose id is
		// mGroupId; with no match the header stays empty.
		Cursor c = getContentResolver().query(Groups.CONTENT_URI,
				new String[] { Groups._ID, Groups.TITLE }, Groups.DELETED + "=0 AND " + Groups._ID + "=" + mGroupId,
				null, null);
		if (c.moveToFirst()) {
			title = c.getString(1);
		}
		c.close();
		return title;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result from a picker replaces the editor text; a cancelled picker
		// leaves what was typed.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONTENT) {
			String content = data.getStringExtra("content");
			mContentEt.setText(content);
		}
	}
}
