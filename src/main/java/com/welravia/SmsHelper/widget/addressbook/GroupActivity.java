/*
 * Shows contact groups as an expandable list whose children are the phone numbers of each group's
 * members, and lets the user pick single numbers or whole groups into
 * MainActivity.mChooseContacts. GroupAdapter reads groups that are not deleted, finds each group's
 * member contact ids through group_membership rows, then queries Phone rows for those ids. A child
 * click toggles one Contact; a group check box toggles the group id in mChooseGroups and adds or
 * removes all its members at once from a per-group cache. Both paths end in refreshUI, which
 * redraws this list and MainActivity.
 */
package com.welravia.SmsHelper.widget.addressbook;

import android.app.ExpandableListActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Groups;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorTreeAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GroupActivity extends ExpandableListActivity {
	private GroupAdapter adapter;
	/**
	 * Ids of ticked groups, kept per activity instance and cleared on create and destroy;
	 * MainActivity's contact set is not cleared with it, so picked contacts outlast this screen.
	 */
	private Set<Integer> mChooseGroups = new HashSet<Integer>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group);
		populateGroup();
		clearData();
	}

	private void clearData() {
		mChooseGroups.clear();
	}

	private void refreshUI() {
		MainActivity.getInstance().notifyDataSetChanged();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		clearData();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Rebinding on resume picks up selections changed in AddressBookActivity through the
		// shared set.
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	private void populateGroup() {
		Cursor cursor = getGroup();
		System.out.println("cursor.count1=" + cursor.getCount());
		adapter = new GroupAdapter(cursor, this);
		this.getExpandableListView().setAdapter(adapter);
		getExpandableListView().setOnChildClickListener(
				new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						Contact number = (Contact) v.getTag();
						if (MainActivity.mChooseContacts.contains(number)) {
							MainActivity.mChooseContacts.remove(number);
						} else {
							MainActivity.mChooseContacts.add(number);
						}
						refreshUI();
						return true;
					}

				});

	}

	private Cursor getGroup() {
		Uri CONTENT_URI = Groups.CONTENT_URI;
		String[] PROJECTION = new String[] { Groups._ID, Groups.TITLE };
		// deleted=0 skips groups the provider marks deleted; with no sort order the provider's
		// default applies.
		String SELECTION = "deleted=0";
		String[] SELECTION_PARAMS = null;
		String SORT_KEY = null;
		CursorLoader cursorLoader = new CursorLoader(this, CONTENT_URI,
				PROJECTION, SELECTION, SELECTION_PARAMS, SORT_KEY);
		Cursor cursor = cursorLoader.loadInBackground();
		return cursor;

	}

	class GroupAdapter extends CursorTreeAdapter {
		/**
		 * Indices follow each query's projection: groups {_ID, TITLE}, membership {_id,
		 * contact_id}, phone {_ID, DISPLAY_NAME, NUMBER, SORT_KEY_PRIMARY}.
		 */
		private static final int GROUP_ID_COLUMN = 0;
		private static final int GROUP_TITLE_COLUMN = 1;
		// GroupMembership.DATA1 为groupId
		private static final int CONTACT_ID_COLUMN = 1;
		private static final int CHILD_DISPLAY_NAME_COLUMN = 1;
		private static final int CHILD_NUMBER_COLUMN = 2;
		private Context mContext;
		private final String[][] REPLACE_TITLES = new String[][] {
				{ "Family", "家庭" }, { "Friends", "朋友" }, { "Coworkers", "同事" } };
		private Map<Integer, Set<Contact>> mGroupContactCache = new HashMap<Integer, Set<Contact>>();
		private LayoutInflater mInflater;

		public GroupAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			mContext = context;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		protected void bindChildView(View view, Context context, Cursor cursor,
				boolean isLastChild) {
			String contactName = cursor.getString(CHILD_DISPLAY_NAME_COLUMN);
			String contactPhone = cursor.getString(CHILD_NUMBER_COLUMN);
			Contact contact = Contact.get(contactPhone, true);
			// The labels show the Contact's name and number rather than the cursor's columns; the
			// tag lets the child click listener toggle it.
			view.setTag(contact);
			((TextView) view.findViewById(R.id.contactName))
					.setText(contact.getName());
			((TextView) view.findViewById(R.id.contactPhone))
					.setText(contact.getNumber());
			((TextView) view.findViewById(R.id.contactLocation)).setText("");
			CheckBox chooseCb = (CheckBox) view.findViewById(R.id.checker);
			chooseCb.setChecked(MainActivity.mChooseContacts.contains(contact));
		}

		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor,
				boolean isExpanded) {
			try {
				Integer groupId = cursor.getInt(GROUP_ID_COLUMN);
				String title = cursor.getString(GROUP_TITLE_COLUMN);
				// The count is of child rows, which are phone numbers, so a member with two
				// numbers counts twice; three rows give "Friends (3)".
				int numberMember = getChildrenCount(cursor.getPosition());
				title += " (" + numberMember + ")";
				// replaceFirst swaps the first occurrence of each English default name for its
				// Chinese label, so "Friends (3)" becomes "朋友 (3)"; a title such as "Old Friends"
				// is changed too.
				for (String[] replaceTitle : REPLACE_TITLES) {
					title = title.replaceFirst(replaceTitle[0], replaceTitle[1]);
				}
				((TextView) view.findViewById(R.id.group_title)).setText(title);
				CheckBox chooseCb = (CheckBox) view.findViewById(R.id.checker);
				chooseCb.setChecked(mChooseGroups.contains(groupId));
				// The group id on the check box is what the listener set up in newGroupView reads.
				chooseCb.setTag(groupId);
			} catch (Exception e) {

			}
		}

		@Override
		protected Cursor getChildrenCursor(Cursor cursor) {
			int groupId = cursor.getInt(GROUP_ID_COLUMN);
			Cursor childCursor = getPhoneCursor(groupId);
			return childCursor;

		}

		/**
		 * Two queries: group_membership rows whose data1 equals the group id give contact ids,
		 * then the Phone rows for those ids are returned sorted by sort key.
		 */
		private Cursor getPhoneCursor(Integer groupId) {
			CursorLoader cursorLoader = new CursorLoader(mContext,
					ContactsContract.Data.CONTENT_URI, new String[] { "_id",
							"contact_id" },
					"mimetype = 'vnd.android.cursor.item/group_membership' AND data1="
							+ groupId, null, null);
			Cursor groupcontactCursor = cursorLoader.loadInBackground(); // 执行查询

			Integer contactIdArray[] = new Integer[groupcontactCursor
					.getCount()];
			for (int i = 0; i < groupcontactCursor.getCount(); i++) {
				groupcontactCursor.moveToPosition(i);
				contactIdArray[i] = groupcontactCursor.getInt(CONTACT_ID_COLUMN);
			}
			groupcontactCursor.close();
			// Ids 4 and 9 give "4,9" and the selection contact_id in (4,9); a group without
			// members gives "in ()", which SQLite accepts and matches no row.
			String contactIds = TextUtils.join(",", contactIdArray);
			Uri CONTENT_URI = Phone.CONTENT_URI;
			String[] PROJECTION = new String[] { Phone._ID,
					Phone.DISPLAY_NAME, Phone.NUMBER, Phone.SORT_KEY_PRIMARY, };
			String SELECTION = Phone.CONTACT_ID + " in (" + contactIds + ")";
			String[] SELECTION_PARAMS = null;
			String SORT_KEY = " sort_key COLLATE LOCALIZED ASC";// 升序
			CursorLoader childLoader = new CursorLoader(mContext,
					CONTENT_URI, PROJECTION, SELECTION, SELECTION_PARAMS,
					SORT_KEY);
			Cursor result = childLoader.loadInBackground();
			return result;
		}

		@Override
		protected View newChildView(Context context, Cursor cursor,
				boolean isLastChild, ViewGroup parent) {
			return mInflater.inflate(R.layout.item_group_child, parent, false);
		}

		/**
		 * Filled once per group id for the adapter's lifetime, so later membership changes are not
		 * seen; one Contact is added per phone row.
		 */
		public Set<Contact> getContacts(Integer groupId) {
			Set<Contact> contactsSet = mGroupContactCache.get(groupId);
			if (contactsSet == null) {
				contactsSet = new HashSet<Contact>();
				Cursor cursor = getPhoneCursor(groupId);
				while (cursor.moveToNext()) {
					String contactName = cursor.getString(CHILD_DISPLAY_NAME_COLUMN);
					String contactPhone = cursor.getString(CHILD_NUMBER_COLUMN);
					if (TextUtils.isEmpty(contactName)) {
					}
					Contact contact = Contact.get(contactPhone, true);
					contactsSet.add(contact);
				}
				cursor.close();
				mGroupContactCache.put(groupId, contactsSet);
			}
			return contactsSet;
		}

		@Override
		protected View newGroupView(Context context, Cursor cursor,
				boolean isExpanded, ViewGroup parent) {
			View v = mInflater.inflate(R.layout.item_group_parent, parent,
					false);
			// The listener is attached once at inflation and reads the group id from the tag set
			// in bindGroupView, so it follows the view when rows are recycled.
			v.findViewById(R.id.checker).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CheckBox checker = (CheckBox) v;
							Integer groupId = (Integer) checker.getTag();
							Set<Contact> contactsSet = getContacts(groupId);

							if (mChooseGroups.contains(groupId)) {
								mChooseGroups.remove(groupId);
								// Unticking removes every member of the group, including those
								// also picked one by one or through another group.
								MainActivity.mChooseContacts.removeAll(contactsSet);
							} else {
								mChooseGroups.add(groupId);
								MainActivity.mChooseContacts.addAll(contactsSet);
							}
							refreshUI();
						}
					});
			return v;
		}

	}

}
