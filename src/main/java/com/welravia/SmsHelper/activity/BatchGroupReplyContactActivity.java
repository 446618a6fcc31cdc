/*
 * Lets the user choose which contacts belong to one stored batch group reply, identified by the
 * "group_id" extra. On create it reads the saved semicolon-separated contact ids from the app
 * provider and resolves each to a Contact through its first phone number. It then builds a
 * two-level list: device contact groups that are not deleted, each with the phone rows of its
 * members. Only the group whose id equals the extra can be edited, one contact at a time or all at
 * once with the group checkbox. The listeners and the binding code share mChooseContacts, which
 * onDestroy writes back to the provider.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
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
import com.welravia.SmsHelper.activity.base.BaseExpandableListActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BatchGroupReplyContactActivity extends BaseExpandableListActivity{
	
	private Set<Integer>mChooseGroups = new HashSet<Integer>();
	private Set<Contact>mChooseContacts = new HashSet<Contact>();
	private GroupAdapter adapter;
	private long mGroupId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addressbook_group);
		
		// A missing extra gives -1, which is used as-is in the provider selections and in every
		// group id comparison below.
		mGroupId = getIntent().getLongExtra("group_id", -1);
		logger.debug("mGroupId=" + mGroupId); 
		
		// This must run before populateGroup so that the first binding of child rows already shows
		// the saved choices as checked.
		initChooseContacts();
		
		populateGroup();
		
		// CursorTreeAdapter takes group ids from the "_id" column of the group cursor, so this
		// expands the row for the editable group.
		for(int i = 0;i < adapter.getGroupCount();i++){
			if(mGroupId == adapter.getGroupId(i)){
				getExpandableListView().expandGroup(i);
			}
		}
	}
	
	/**
	 * For a stored value "12;40;", split gives ["12","40"] because trailing empty strings are
	 * dropped. Each id becomes a Contact only if getNumber finds a phone number for it.
	 * Long.parseLong throws on any token that is not numeric.
	 */
	private void initChooseContacts(){
		String selection = "group_id" + "=" + mGroupId;
		Cursor c = getContentResolver().query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, 
				new String[]{"contact_ids"}, selection, null,null);
		
		// Only the first matching row is read.
		if(c.getCount() > 0){//根据指定群组查询已选中联系人
			c.moveToFirst();
			String contactIds = c.getString(0);
			if(!TextUtils.isEmpty(contactIds)){
				String[] ids = contactIds.split(";");
				for(String id : ids){
					String number = getNumber(Long.parseLong(id));
					if(!TextUtils.isEmpty(number)){
						mChooseContacts.add(Contact.get(number, false));
					}
				}
			}
		}
		
		c.close();
	}
		
	/**
	 * Returns the NUMBER of the first phone row for the contact, or "" when the contact has none.
	 * With no sort order, which number comes first depends on the provider.
	 */
	private String getNumber(long contactId){
		String[] projection = new String[]{Phone._ID,Phone.NUMBER};
		
		String selection = Phone.CONTACT_ID + "=" + contactId;
		
		Cursor c = getContentResolver().query(Phone.CONTENT_URI, 
				projection, selection, null, null);
		String string = "";
		if(c.getCount() > 0){
			c.moveToFirst();
			string = c.getString(1);
			c.close();
		}else{
			c.close();
			return "";
		}
		return string;
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}
	
	@Override
	protected String getHeaderTitle() {
		return getString(R.string.batch_group_reply_contact);
	}
	
	/**
	 * Indices into the projections below: group rows are (_ID, TITLE), membership rows are (_ID,
	 * CONTACT_ID) and phone rows are (_ID, DISPLAY_NAME, NUMBER, SORT_KEY_PRIMARY).
	 */
	private static final int CONTACT_ID_COLUMN = 1;
	private static final int GROUP_TITLE_COLUMN = 1;
	private static final int CHILD_DISPLAY_NAME_COLUMN = 1;
	private static final int CHILD_NUMBER_COLUMN = 2;
	private static final int GROUP_ID_COLUMN = 0;

	/**
	 * loadInBackground is called directly, so the query runs on the calling thread.
	 */
	private Cursor getGroup(){
		Uri uri = Groups.CONTENT_URI;
		String[] projection = new String[]{Groups._ID,Groups.TITLE};
		String selection = Groups.DELETED + "=0";
		String[] selectionArgs = null;
		String sortOrder = null;
		CursorLoader loader = new CursorLoader(this, uri, projection, selection, selectionArgs, sortOrder);
		return loader.loadInBackground();
	}
	
	
	private void populateGroup(){
		Cursor cursor = getGroup();
		System.out.println("cursor.count1=" + cursor.getCount());
		adapter = new GroupAdapter(cursor,this);
		getExpandableListView().setAdapter(adapter);
		getExpandableListView().setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				
				// A click in any other group is still consumed by returning true, but it changes
				// nothing. The Contact comes from the tag set in bindChildView, and the toggle
				// depends on Contact equality.
				if(adapter.getGroupId(groupPosition) == mGroupId){
					
					Contact contact = (Contact) v.getTag();
					
					if(mChooseContacts.contains(contact)){
						mChooseContacts.remove(contact);
					}else{
						mChooseContacts.add(contact);
					}
					
					adapter.notifyDataSetChanged();
				}
				
				return true;
			}
		});
	}
	
	/**
	 * Person ids are joined with a trailing ";". For example, ids 12 and 40 become "12;40;", in
	 * HashSet iteration order, which is the format initChooseContacts parses.
	 */
	@Override
	protected void onDestroy() {
		StringBuilder sb = new StringBuilder();
		
		for(Contact c : mChooseContacts){
			sb.append(c.getPersonId() + ";");
		}
		
		ContentValues values = new ContentValues();
		values.put("contact_ids", sb.toString());
		String where = "group_id" + "=" + mGroupId;
		getContentResolver().update(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, values, where, null);
		
		super.onDestroy();
	}
	
	class GroupAdapter extends CursorTreeAdapter{

		private Context mContext;
		private LayoutInflater mInflater;
		
		//缓存每个组的联系人对象
		private Map<Integer,Set<Contact>>mGroupContactCache = new HashMap<Integer,Set<Contact>>();
		
		/**
		 * Each pair replaces the first match of its English pattern (replaceFirst treats it as a
		 * regex) with the localized title.
		 */
		private final String[][] REPLACE_TITLES = { 
				{ "Family", "家庭" }, 
				{ "Friends", "朋友" }, 
				{ "Coworkers", "同事" } };
		
		public GroupAdapter(Cursor cursor, Context context) {
			super(cursor, context);
			mContext = context;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The checkbox state is worked out again from mChooseContacts on every bind, which is how
		 * notifyDataSetChanged shows toggles. The name shown comes from the Contact, not from
		 * displayname.
		 */
		@Override
		protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
			String displayname = cursor.getString(CHILD_DISPLAY_NAME_COLUMN);
			String contactPhone = cursor.getString(CHILD_NUMBER_COLUMN);
			
			Contact contact = Contact.get(contactPhone, true);
			
			view.setTag(contact);
			
			((TextView)view.findViewById(R.id.contactName)).setText(contact.getName());
			((TextView)view.findViewById(R.id.contactPhone)).setText(contact.getNumber());
			((TextView)view.findViewById(R.id.contactLocation)).setText("");
			((CheckBox)view.findViewById(R.id.checker)).setChecked(mChooseContacts.contains(contact));
		}
		
		/**
		 * The checkbox is checked only for the editable group, and only while that group was
		 * selected as a whole. The title shows the member phone count, for example "Friends (3)".
		 */
		@Override
		protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
			Integer groupId = cursor.getInt(GROUP_ID_COLUMN);
			String groupTitle = cursor.getString(GROUP_TITLE_COLUMN);
			
			for (String[] title : REPLACE_TITLES) {
				groupTitle = groupTitle.replaceFirst(title[0], title[1]);
			} 
			
			((TextView)view.findViewById(R.id.group_title)).setText(groupTitle + " ("+this.getChildrenCount(cursor.getPosition())+")");
			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			checker.setChecked(mGroupId == groupId.intValue() && mChooseGroups.contains(groupId));
			// The click listener in newGroupView reads the group id from this tag, because a group
			// view can be rebound to a different group.
			checker.setTag(groupId);
		}

		@Override
		protected Cursor getChildrenCursor(Cursor groupCursor) {
			int groupId = groupCursor.getInt(GROUP_ID_COLUMN);
			
			Cursor phoneCursor = getPhoneCursor(groupId);
			
			return phoneCursor;
		}
		
		/**
		 * 根据指定群组id获取群组号码Cursor
		 * @param groupId
		 * @return
		 */
		private Cursor getPhoneCursor(Integer groupId){
			//根据群组加载群组成员联系人
			Uri contactUri = Data.CONTENT_URI;
			// Two queries: first the membership rows for the group, then the phone rows of those
			// contacts. For members 5 and 9 the selection becomes "contact_id in (5,9)". With no
			// members, contactIds is empty and the selection becomes "in ()".
			String[] contactProjection = new String[]{Data._ID,Data.CONTACT_ID};
			String contactSelection = Data.MIMETYPE + " = 'vnd.android.cursor.item/group_membership'" 
											+ " AND " +GroupMembership.GROUP_ROW_ID+"="+groupId;
			
			String[] selectionArgs = null;
			String sortOrder = null;
			CursorLoader contactLoader = new CursorLoader(mContext, contactUri, 
					contactProjection, contactSelection, selectionArgs, sortOrder);
			
			Cursor cursor = contactLoader.loadInBackground();
			
			// One entry per membership row. A member with several numbers later yields several
			// phone rows and so several children.
			Integer[] contactIdArray = new Integer[cursor.getCount()];
			for(int i = 0;i < cursor.getCount();i++){
				cursor.moveToPosition(i);
				contactIdArray[i] = cursor.getInt(CONTACT_ID_COLUMN);
			}
			cursor.close();
			
			//根据群组成员联系人加载号码
			String contactIds = TextUtils.join(",", contactIdArray);
			Uri uri = Phone.CONTENT_URI;
			String[] projection = new String[]{Phone._ID,Phone.DISPLAY_NAME,Phone.NUMBER,Phone.SORT_KEY_PRIMARY};
			String selection = Phone.CONTACT_ID + " in ("+contactIds+")";
			// Sorts by the contact sort key using a localized collation.
			String sortOrder2 = " " + Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED ASC";
			CursorLoader loader = new CursorLoader(mContext, uri, projection, selection, selectionArgs, sortOrder2);
			Cursor phoneCursor = loader.loadInBackground();
			
			return phoneCursor;
		}

		@Override
		protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
			return mInflater.inflate(R.layout.item_group_child, parent, false);
		}

		
		/**
		 * Builds the group's contacts from the same phone query as the child rows, then caches
		 * them so that select and deselect act on the same set.
		 */
		public Set<Contact>getContacts(Integer groupId){
			Set<Contact>contacts = mGroupContactCache.get(groupId);
			
			if(contacts == null){
				contacts = new HashSet<Contact>();
				
				Cursor phoneCursor = getPhoneCursor(groupId);
				
				while(phoneCursor.moveToNext()){
					String contactName = phoneCursor.getString(CHILD_DISPLAY_NAME_COLUMN);
					String contactPhone = phoneCursor.getString(CHILD_NUMBER_COLUMN);
					
					if(TextUtils.isEmpty(contactName)){
						
					}
					
					Contact contact = Contact.get(contactPhone, true);
					
					contacts.add(contact);
				}
				phoneCursor.close();
				
				mGroupContactCache.put(groupId, contacts);
				
				return contacts;
			}
			
			return contacts;
		}
		
		/**
		 * The listener is attached once per inflated view and reads the group id at click time, so
		 * it follows whichever group the view is bound to.
		 */
		@Override
		protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
			View v = mInflater.inflate(R.layout.item_group_parent, parent, false);
			
			v.findViewById(R.id.checker).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox checker = (CheckBox) v;
					Integer groupId = (Integer) checker.getTag();
					
					// The Integer is unboxed and widened to long for this comparison with
					// mGroupId.
					if(groupId != mGroupId){
						return;
					}
					
					Set<Contact>contacts = getContacts(groupId);
					
					//若组已选中，移除该组联系人；否则加入
					if(mChooseGroups.contains(groupId)){
						mChooseGroups.remove(groupId);
						mChooseContacts.removeAll(contacts);
					}else{
						mChooseGroups.add(groupId);
						mChooseContacts.addAll(contacts);
					}
					
					adapter.notifyDataSetChanged();
				}
			});
			
			return v;
		}
		
	}
}
