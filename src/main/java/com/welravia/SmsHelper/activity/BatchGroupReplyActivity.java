/*
 * Lets the user set, for each non-deleted contacts group, an automatic reply text and an on/off
 * switch, then send those replies in one tap. Contact groups are the expandable list's parents;
 * each parent has one row in the app's batch group reply table (group_id, content, contact_ids,
 * open), created with defaults the first time the group is bound. The row's content is the single
 * child, edited in GroupContentEditActivity and written back in onActivityResult. The send button
 * collects numbers whose latest SMS in a thread is incoming and within the chosen time window,
 * intersects them with each open group's contacts, and starts SmsSenderService once per number.
 * The window is an index (0, 1 or 2) stored under the preference key batch_group_reply_time,
 * chosen through a clickable span in the tip text.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseExpandableListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.UserAnalyzer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BatchGroupReplyActivity extends BaseExpandableListActivity {

	/**
	 * Matches the editor's result in onActivityResult; only this code is handled there.
	 */
	private static final int REQUEST_CODE_CONTENT_EDIT = 1;

	private Button mSendBtn;
	private GroupAdapter adapter;
	/**
	 * Row of the reply being edited; kept in the saved state because the activity may be recreated
	 * while the editor is open.
	 */
	private Uri mEditingUri;
	/**
	 * Not saved across recreation, so after a restore it is null and onActivityResult refreshes
	 * the whole adapter instead.
	 */
	private TextView mEditingTv;
	private TextView mTipBatchGroupReplyTv;

	// 每项依次为：提示文字资源、可点击部分的起始位置、结束位置
	int[] TIME_2DAY = new int[] { R.string.tip_batch_group_reply_2day, 5, 8 };
	int[] TIME_1DAY = new int[] { R.string.tip_batch_group_reply_1day, 3, 5 };
	int[] TIME_ALL = new int[] { R.string.tip_batch_group_reply_all, 2, 4 };
	/**
	 * Indexed by the stored time type, so the order must match both the dialog items and the
	 * branches in getReadReplyContacts.
	 */
	int[][] TIME_TEYP = new int[][] { TIME_2DAY, TIME_1DAY, TIME_ALL };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			mEditingUri = savedInstanceState.getParcelable("editing_uri");
		}
		setContentView(R.layout.activity_batch_group_reply);
		populateGroup();
		initViews();
	}

	private void initViews() {
		mSendBtn = (Button) findViewById(R.id.send);
		mSendBtn.setOnClickListener(new BatchSendListener(this));
		mTipBatchGroupReplyTv = (TextView) findViewById(R.id.tip_batch_group_reply);
		mTipBatchGroupReplyTv.setMovementMethod(LinkMovementMethod.getInstance());
		// Defaults to 0, the two-day window, when nothing has been chosen yet.
		int type = AppPreference.getInt("batch_group_reply_time", 0);
		setReplyTime(type);
	}

	/**
	 * The type must be 0 to 2; any other value indexes past TIME_TEYP and throws.
	 */
	private void setReplyTime(int type) {
		SpannableString ss = new SpannableString(getString(TIME_TEYP[type][0]));
		// The end offset is exclusive, so for TIME_2DAY (5, 8) characters 5, 6 and 7 become the
		// clickable link.
		ss.setSpan(new SetReplyTimeSpan(this), TIME_TEYP[type][1], TIME_TEYP[type][2], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTipBatchGroupReplyTv.setText(ss);
	}

	private void populateGroup() {
		Cursor groupCursor = getGroup();
		adapter = new GroupAdapter(groupCursor, this);
		getExpandableListView().setAdapter(adapter);
		// Groups start expanded so each reply text is visible without tapping, since a group tap
		// opens its contacts instead.
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
		getExpandableListView().setOnGroupClickListener(new OpenGroupContactListener());

	}

	private Cursor getGroup() {
		Uri uri = Groups.CONTENT_URI;
		String[] projection = new String[] { Groups._ID, Groups.TITLE };
		// Leaves out groups the contacts provider has marked as deleted.
		String selection = Groups.DELETED + "=0";
		String[] selectionArgs = null;
		String sortOrder = null;
		// managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
		return managedQuery(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("editing_uri", mEditingUri);
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (int i = 0; i < adapter.getGroupCount(); i++) {
			getExpandableListView().expandGroup(i);
		}
	}

	/**
	 * Reads ids and titles from the groups cursor by column position, so it relies on getGroup's
	 * projection order (_ID, TITLE).
	 */
	private class GroupAdapter extends CursorTreeAdapter {

		private static final int GROUP_ID_COLUMN = 0;
		private static final int GROUP_TITLE_COLUMN = 1;

		private final int CHILD_ID_COLUMN = 0;
		private final int CHILD_GROUP_ID_COLUMN = 1;
		private final int CHILD_CONTENT_COLUMN = 2;
		private final int CHILD_CONTACT_IDS_COLUMN = 3;
		private final int CHILD_OPEN_COLUMN = 4;

		private final String[] PROJECTCION = new String[] { "_id", "group_id", "content", "contact_ids", "open" };
		private final String[][] REPLACE_TITLES = new String[][] { { "Family", "家庭" }, { "Friends", "朋友" }, { "Coworkers", "同事" } };

		private LayoutInflater mInflater;
		private Context mContext;

		public GroupAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			mInflater = LayoutInflater.from(context);
			mContext = context;
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			int groupId = groupCursor.getInt(GROUP_ID_COLUMN);
			String selection = "group_id=" + groupId;
			Cursor c = getContentResolver().query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, PROJECTCION, selection, null, null);
			return c;
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			View v = mInflater.inflate(R.layout.item_group_parent, parent, false);
			// Writes the new checked state straight to the reply row, so the "open=1" filter used
			// when sending sees it at once.
			v.findViewById(R.id.checker).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox checker = (CheckBox) v;
					// tag_id holds the reply row's _id set in bindGroupView, not the contacts
					// group id.
					long id = (Long) checker.getTag(R.id.tag_id);
					Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, id);
					ContentValues values = new ContentValues();
					values.put("open", checker.isChecked());
					getContentResolver().update(uri, values, null, null);
				}
			});
			return v;
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			Integer groupId = cursor.getInt(GROUP_ID_COLUMN);
			String groupTitle = cursor.getString(GROUP_TITLE_COLUMN);

			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			checker.setTag(groupId);
			// 查询分组的回复设置，没有则插入默认设置
			String selection = "group_id=" + groupId;
			Cursor c = getContentResolver().query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, PROJECTCION, selection, null, null);
			// No settings yet for this group: insert an enabled row with the default text, then
			// query again so the code below always has one row.
			if (c.getCount() == 0) {
				c.close();
				ContentValues values = new ContentValues();
				values.put("group_id", groupId);
				values.put("open", Integer.valueOf(1));
				values.put("content", getString(R.string.default_reply_content));
				getContentResolver().insert(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, values);
				c = getContentResolver().query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, PROJECTCION, selection, null, null);
			}
			// Only the first matching row is used if several exist for the group.
			c.moveToFirst();
			int open = c.getInt(CHILD_OPEN_COLUMN);
			long id = c.getLong(CHILD_ID_COLUMN);
			String contactIds = c.getString(CHILD_CONTACT_IDS_COLUMN);

			// Each replaceFirst treats the English title as a regex and swaps its first match,
			// e.g. "Friends" becomes "朋友"; the count that follows is the number of ';'-separated
			// ids, so "3;7;9" shows (3) and an empty or null value shows (0).
			for (String[] title : REPLACE_TITLES) {
				groupTitle = groupTitle.replaceFirst(title[0], title[1]);
			}
			// 显示分组名称及联系人数目
			((TextView) view.findViewById(R.id.group_title)).setText(groupTitle + "(" + (TextUtils.isEmpty(contactIds) ? 0 : contactIds.split(";").length)
					+ ")");
			// Any stored value other than 1 shows as unchecked.
			checker.setChecked(open == 1 ? true : false);
			checker.setTag(R.id.tag_id, id);
			c.close();
		}

		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_group_content_child, parent, false);
			TextView contentTv = (TextView) view.findViewById(R.id.content);
			contentTv.setOnClickListener(new EditContentListener());
			return view;
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			String content = cursor.getString(CHILD_CONTENT_COLUMN);
			long id = cursor.getLong(CHILD_ID_COLUMN);
			long groupId = cursor.getLong(CHILD_GROUP_ID_COLUMN);

			TextView contentTv = (TextView) view.findViewById(R.id.content);
			contentTv.setText(content);
			contentTv.setTag(R.id.tag_id, id);
			contentTv.setTag(R.id.tag_group_id, groupId);
		}

		private class EditContentListener implements OnClickListener {

			@Override
			public void onClick(View v) {
				// Remembered so the returned text can be shown without requerying.
				mEditingTv = (TextView) v;
				long id = (Long) v.getTag(R.id.tag_id);
				long groupId = (Long) v.getTag(R.id.tag_group_id);
				mEditingUri = ContentUris.withAppendedId(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, id);
				Intent intent = new Intent(BatchGroupReplyActivity.this, GroupContentEditActivity.class);
				intent.putExtra("flag_page", 2);
				intent.putExtra("id", id);
				intent.putExtra("group_id", groupId);
				BatchGroupReplyActivity.this.startActivityForResult(intent, REQUEST_CODE_CONTENT_EDIT);
			}
		}

	}

	private class OpenGroupContactListener implements OnGroupClickListener {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			Intent intent = new Intent(BatchGroupReplyActivity.this, BatchGroupReplyContactActivity.class);
			intent.putExtra("group_id", id);
			BatchGroupReplyActivity.this.startActivity(intent);
			return true;
		}

	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_batch_group_reply);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_CONTENT_EDIT) {
			String content = data.getStringExtra("content");
			// 显示并保存修改后的回复内容
			ContentValues values = new ContentValues();
			values.put("content", content);
			getContentResolver().update(mEditingUri, values, null, null);
			if (mEditingTv != null) {
				mEditingTv.setText(content);
			} else {
				// With no remembered view, releasing and requerying the child cursors reloads the
				// saved text.
				adapter.notifyDataSetChanged(true);
			}
		}
	}

	/**
	 * Sends each enabled group's reply to those of its contacts who texted recently.
	 */
	private class BatchSendListener implements OnClickListener {

		private class GroupReplyData {
			private String mContent;
			private Set<String> mNumbers;
		}

		private Context mContext;

		/**
		 * GroupReplyData keeps the default identity equality, so every open row is added even when
		 * two share content.
		 */
		private Set<GroupReplyData> datas = new HashSet<GroupReplyData>();

		public BatchSendListener(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(View v) {
			List<String> recentNumbers = getReadReplyContacts();

			Cursor c = getContentResolver().query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI,
					new String[] { "_id", "group_id", "content", "contact_ids" }, "open=1", null, null);
			// 每个分组对应的phones设置
			datas.clear();
			// Column indexes follow the projection above: 1 is group_id, 2 content, 3 contact_ids.
			while (c.moveToNext()) {
				long groupId = c.getLong(1);
				String content = c.getString(2);
				String contactIds = c.getString(3);
				Set<String> phones = new HashSet<String>();
				if (!TextUtils.isEmpty(contactIds)) {
					String[] ids = contactIds.split(";");
					for (String id : ids) {
						// Ids must be numeric; a non-numeric entry throws NumberFormatException
						// and stops the whole send.
						String number = getNumber(Long.parseLong(id));
						// Plain string equality, so a contact number only matches when stored
						// exactly as in the SMS address field.
						if (!TextUtils.isEmpty(number) && recentNumbers.contains(number))
							phones.add(number);
					}
				}
				GroupReplyData data = new GroupReplyData();
				data.mContent = content;
				data.mNumbers = phones;
				datas.add(data);
			}
			c.close();
			int count = 0;
			// 向每个号码发送对应分组的回复内容
			for (GroupReplyData data : datas) {
				// Each group has its own set, so a number found in two open groups gets one
				// message per group.
				for (String number : data.mNumbers) {
					Intent intent = new Intent(mContext, SmsSenderService.class);
					intent.putExtra("content", data.mContent);
					intent.putExtra("number", number);
					count++;
					BatchGroupReplyActivity.this.startService(intent);
				}
			}
			if (count > 0) {
				// count is the number of service starts, not confirmed deliveries.
				Toast.makeText(mContext, getString(R.string.has_batch_reply_sms, count), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, getString(R.string.no_need_batch_reply), Toast.LENGTH_SHORT).show();
			}
			UserAnalyzer.batchGroupReply(BatchGroupReplyActivity.this, UserAnalyzer.BatchGroupReply.BatchGroupReply);
		}

		/**
		 * Returns the first phone row's number for the contact, or an empty string when the
		 * contact has none, which the caller skips.
		 */
		private String getNumber(long contactId) {
			String[] projection = { Phone._ID, Phone.DATA };
			String selection = Phone.CONTACT_ID + "=" + contactId;
			Cursor c = getContentResolver().query(Phone.CONTENT_URI, projection, selection, null, null);
			String number = "";
			if (c.getCount() > 0) {
				c.moveToFirst();
				number = c.getString(1);
				c.close();
			} else {
				c.close();
			}
			return number;
		}

		/**
		 * Returns sender numbers, newest thread first, whose thread's latest message is incoming
		 * and newer than the cutoff; numbers can repeat across threads.
		 */
		private List<String> getReadReplyContacts() {
			List<String> data = new ArrayList<String>();

			Calendar c = Calendar.getInstance();
			int timeType = AppPreference.getInt("batch_group_reply_time", 0);
			// Type 1 moves the cutoff back one day, type 2 back 100 years so practically all
			// threads count, and anything else two days; e.g. type 1 at noon gives noon yesterday.
			if (timeType == 1) {
				c.add(Calendar.DATE, -1);
			} else if (timeType == 2) {
				c.add(Calendar.YEAR, -100);
			} else {
				c.add(Calendar.DATE, -2);
			}
			long earlyTime = c.getTimeInMillis();

			ContentResolver resolver = mContext.getContentResolver();
			Uri uri = Uri.parse("content://sms/");

			// 查询每个会话中最后一条为收到短信且在时间范围内的号码
			String[] projection = new String[] {
					"groups.group_thread_id AS group_id, " + "groups.msg_count AS msg_count, "
							+ "groups.msg_unread_count, groups.group_date AS last_date, " + "sms.body AS last_msg, sms.type AS msgType, "
							+ "sms._id AS msgId, sms.address AS phone, " + "sms.address AS contact FROM sms, "
							+ "(SELECT thread_id AS group_thread_id, MAX(date) AS group_date, " + "COUNT(*) AS msg_count, "
							+ "sum(case when read=0 then 1 else null end) as msg_unread_count FROM sms GROUP BY thread_id) AS groups WHERE "
							+ "(sms.thread_id = groups.group_thread_id AND " + "sms.date =groups.group_date AND " + "sms.type = 1 AND "
							+ "groups.group_date > " + earlyTime + ") ORDER BY groups.group_date DESC --" };
			// The projection holds a whole SELECT: a per-thread subquery finds each thread's
			// newest date, and the join keeps the message at that date when it is incoming (type
			// 1) and newer than earlyTime; the trailing -- makes SQL ignore any text that follows
			// it in the final statement.
			Cursor cursor = resolver.query(uri, projection, null, null, null);
			while (cursor.moveToNext()) {
				String phone = cursor.getString(cursor.getColumnIndex("phone"));
				if (phone != null) {
					data.add(phone);
				}
			}
			cursor.close();
			return data;
		}

	}

	/**
	 * Tapping the tip's link opens a single-choice dialog for the reply time window.
	 */
	private class SetReplyTimeSpan extends ClickableSpan {

		private Context mContext;

		private SetReplyTimeSpan(Context context) {
			this.mContext = context;
		}

		@Override
		public void onClick(View widget) {
			String[] items = new String[] { mContext.getString(R.string.item_2day), mContext.getString(R.string.item_1day), mContext.getString(R.string.item_all) };
			int type = AppPreference.getInt("batch_group_reply_time", 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			// The current type is preselected; picking an item stores it, redraws the tip with the
			// new range and closes the dialog.
			builder.setTitle(R.string.choose_reply_time).setSingleChoiceItems(items, type, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					AppPreference.putInt("batch_group_reply_time", item);
					setReplyTime(item);
					dialog.cancel();
				}
			}).show();
		}

	}
}
