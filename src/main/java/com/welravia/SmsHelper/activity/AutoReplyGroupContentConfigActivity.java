/*
 * Shows the device's contact groups not marked deleted as an always-expanded list, each with a
 * checkbox and the auto-reply text kept for that group in the app's provider. The intent's page
 * tag picks the reply type (holiday 0, normal 1) that filters every provider query, and it is also
 * reported to UserAnalyzer. Binding a group creates a default reply row when none exists, and the
 * checkbox writes that row's open flag. Tapping the text opens GroupContentEditActivity, and
 * onActivityResult writes the returned text to the row saved in mEditingUri.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseExpandableListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.UserAnalyzer;

public class AutoReplyGroupContentConfigActivity extends
		BaseExpandableListActivity {

	public final static String FLAG_PAGE = "flag_page";
	public final static int TAG_HOLIDAY = 1;
	public final static int TAG_NORMAL = 2;
	private final static int REQUEST_CODE_CONTENT_EDIT = 1;

	private GroupAdapter adapter;
	private Uri mEditingUri;
	private TextView mEditingTv;
	private int mPageTag;
	/**
	 * Value for the provider's type column; it stays 0 when the page tag is neither TAG_HOLIDAY
	 * nor TAG_NORMAL.
	 */
	private int mType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restoring the row being edited lets a result that arrives after the activity is
		// recreated still update the right row.
		if (savedInstanceState != null) {
			mEditingUri = savedInstanceState.getParcelable("editing_uri");
		}
		mPageTag = getIntent().getIntExtra(FLAG_PAGE, 0);
		// For example, flag_page 2 sets mType to 1, so child rows are queried with "type=1 AND
		// group_id=<id>".
		if (mPageTag == TAG_HOLIDAY) {
			mType = 0;
			UserAnalyzer.autoReply(this,
					UserAnalyzer.AutoReply.HOLIDAY_CFG_CONTENT);
		} else if (mPageTag == TAG_NORMAL) {
			mType = 1;
			UserAnalyzer.autoReply(this,
					UserAnalyzer.AutoReply.NORMAL_CFG_CONTENT);
		}
		setContentView(R.layout.activity_auto_reply_group_content_config);
		populateGroup();
	}

	private void populateGroup() {
		Cursor cursor = getGroup();
		System.out.println("cursor.count1=" + cursor.getCount());
		adapter = new GroupAdapter(cursor, this);
		getExpandableListView().setAdapter(adapter);
		// Groups start collapsed in an ExpandableListView, so each is expanded once the adapter is
		// set.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-expands every group on each resume, including the return from the edit screen.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.reply_content);
	}

	private Cursor getGroup() {
		Uri uri = ContactsContract.Groups.CONTENT_URI;
		String[] projection = new String[] { ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE,

		};
		// Hides contact groups whose DELETED flag is set.
		String selection = ContactsContract.Groups.DELETED + "=" + 0;
		String[] selectionArgs = null;
		String sortOrder = null;

		// managedQuery ties the cursor's life to this activity, so it is not closed here.
		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

	private class GroupAdapter extends CursorTreeAdapter {

		/**
		 * Column order must match the CHILD_*_COLUMN indexes below.
		 */
		private final String[] PROJECTCION = {
				"_id",
				"group_id",
				"content",
				"open"};
		
		private static final int GROUP_ID_COLUMN = 0;
		private static final int GROUP_TITLE_COLUMN = 1;

		private final int CHILD_ID_COLUMN = 0;
		private final int CHILD_GROUP_ID_COLUMN = 1;
		private final int CHILD_CONTENT_COLUMN = 2;
		private final int CHILD_OPEN_COLUMN = 3;

		private LayoutInflater mInflater;
		private Context mContext;

		public GroupAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		protected Cursor getChildrenCursor(Cursor cursor) {
			// Given the group, we return a cursor for all the children within
			// that group
			int groupId = cursor.getInt(GROUP_ID_COLUMN);
			// Builds the same type and group filter as bindGroupView, so the default row created
			// there is the child this group shows.
			String selection = "type=" + mType + " AND "
					+ "group_id=" + groupId;
			Cursor c = getContentResolver().query(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, PROJECTCION, selection,
					null, null);
			return c;
		}
		
		@Override
		protected View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_group_parent, parent,
					false);
			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			checker.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox checker = (CheckBox) v;
					// tag_id holds the reply row's id set in bindGroupView, not the group id, so
					// the URI addresses that reply row.
					long id = (Long)checker.getTag(R.id.tag_id);
					Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, id);
					ContentValues values = new ContentValues();
					values.put("open", checker.isChecked());
					getContentResolver().update(uri, values, null, null);
				}
			});
			return view;
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			final Integer groupId = cursor.getInt(GROUP_ID_COLUMN);
			String groupTitle = cursor.getString(GROUP_TITLE_COLUMN);
			TextView tv = (TextView) view.findViewById(R.id.group_title);
			tv.setText(groupTitle);
			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			checker.setTag(groupId);
			String selection = "type=" + mType + " AND "
					+ "group_id=" + groupId;
			// Opened only to read or create the reply row; it is closed at the end of this method.
			Cursor c = getContentResolver().query(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, PROJECTCION, selection,
					null, null);
			// Create a default reply entry for this group if none exists yet
			if (c.getCount() == 0) {
				c.close();
				ContentValues values = new ContentValues();
				values.put("group_id", groupId);
				values.put("type", mType);
				values.put("open", 1);
				values.put("content", getString(R.string.default_reply_content));
				getContentResolver().insert(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, values);
				c = getContentResolver().query(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, PROJECTCION, selection,
						null, null);
			}
			// Only the first matching row drives the checkbox; at least one exists after the
			// insert above.
			c.moveToFirst();
			int open = c
					.getInt(CHILD_OPEN_COLUMN);
			long id = c.getLong(CHILD_ID_COLUMN);
			// open is 1 when auto-reply is on for this group, so any other value leaves the box
			// unchecked.
			checker.setChecked(open==1);
			checker.setTag(R.id.tag_id, id);
			c.close();
		}

		
		@Override
		protected View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_group_content_child,
					parent, false);
			TextView contentTv = (TextView) view.findViewById(R.id.content);
			contentTv.setOnClickListener(new EditContentListener());
			return view;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			String content = cursor.getString(CHILD_CONTENT_COLUMN);
			long id = cursor.getLong(CHILD_ID_COLUMN);
			long groupId = cursor.getLong(CHILD_GROUP_ID_COLUMN);
			TextView contentTv = (TextView) view.findViewById(R.id.content);
			contentTv.setText(content);
			// EditContentListener reads both tags to build the edit intent and the row URI.
			contentTv.setTag(R.id.tag_id, id);
			contentTv.setTag(R.id.tag_group_id, groupId);
		}
		
		private class EditContentListener implements View.OnClickListener{

			@Override
			public void onClick(View v) {
				// The view and URI are kept so onActivityResult knows which text and row to
				// update.
				mEditingTv = (TextView)v;
				long id = (Long)v.getTag(R.id.tag_id);
				long groupId = (Long)v.getTag(R.id.tag_group_id);
				mEditingUri = ContentUris.withAppendedId(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, id);
				Intent intent = new Intent(AutoReplyGroupContentConfigActivity.this, GroupContentEditActivity.class);
				intent.putExtra("flag_page", 1);
				intent.putExtra("id", id);
				intent.putExtra("group_id", groupId);
				startActivityForResult(intent, REQUEST_CODE_CONTENT_EDIT);
			}
			
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("editing_uri", mEditingUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results from other requests or a cancelled edit are ignored.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_CONTENT_EDIT){
			String content = data.getStringExtra("content");
			// The view, when still held, is updated directly as well as the provider row.
			if (mEditingTv != null) {
				mEditingTv.setText(content);
			}
			ContentValues values = new ContentValues();
			values.put("content", content);
			// Writes to the row chosen by the last tap, or to the one restored from the saved
			// state.
			getContentResolver().update(mEditingUri, values, null, null);
		}
	} 

}
