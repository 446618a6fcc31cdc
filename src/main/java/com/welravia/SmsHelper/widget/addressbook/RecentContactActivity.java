/*
 * Lists the numbers of up to 100 of the most recent call log entries, one row per distinct number.
 * Each row is bound to a Contact built from its number, and tapping a row toggles that Contact in
 * MainActivity's shared selection before refreshing both the OK button and this list. The
 * checkboxes are recomputed from the shared set whenever the list is redrawn, including on resume,
 * so selections made on other tabs appear here. search only redraws the rows and does not use its
 * text.
 */
package com.welravia.SmsHelper.widget.addressbook;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class RecentContactActivity extends ListActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_contact);
		populateContactList();
	}
	
	private void populateContactList() {
		List<CallInfo> calls = getContacts();
		RecentContactAdapter adapter = new RecentContactAdapter(this, calls);
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View child, int index, long id) {				
				// The tag is the Contact set for this row in getView, so the click toggles exactly
				// the object that was displayed.
				Contact contact = (Contact) child.getTag();
				if (MainActivity.mChooseContacts.contains(contact)) {
					MainActivity.mChooseContacts.remove(contact);
				} else {
					MainActivity.mChooseContacts.add(contact);
				}
				refreshUI();
			}
		});
	}
	
	public void search(CharSequence s) {
		((RecentContactAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	private void refreshUI() {
		// Requires MainActivity to be alive; getInstance returns null after it is destroyed.
		MainActivity.getInstance().notifyDataSetChanged();
		((RecentContactAdapter)getListAdapter()).notifyDataSetChanged();
	}
	
	@Override
	protected void onResume() {
		((RecentContactAdapter)getListAdapter()).notifyDataSetChanged();
		super.onResume();
	}
	
	/* Loads ,list format Contact*/
	private List<CallInfo> getContacts() {
		List<CallInfo> calls = new ArrayList<CallInfo>();
		
		/* Workaround for duplicate number*/
		Set<CallInfo> datas = new LinkedHashSet<CallInfo>();
		
		Uri URI = CallLog.Calls.CONTENT_URI;
		String[] PROJECT = new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME};
		String SELECT = null;
		String[] ARGS = null;
		// Appending " limit 0,100" to the newest-first default order caps the query at the 100
		// latest calls, before duplicates are removed.
		String ORDER = CallLog.Calls.DEFAULT_SORT_ORDER + " limit 0,100";
		Cursor c = getContentResolver().query(URI, PROJECT, SELECT, ARGS, ORDER);
		while (c.moveToNext()) {
			CallInfo info = new CallInfo();
			info.mId = c.getLong(0);
			info.mNumber = c.getString(1);
			info.mName = c.getString(2);
			// The LinkedHashSet drops repeated numbers through CallInfo.equals, keeping the first
			// and most recent call and the call log's order.
			datas.add(info);
		}
		c.close();
		
		calls.addAll(datas);
		return calls;
	}
	
	/**
	 * Equality and hash use only the number, so two calls to the same number count as one entry;
	 * e.g. "5" hashes to 41 * (41 + 53) = 3854.
	 */
	class CallInfo {
		
		private long mId;
		private String mName;
		private String mNumber;
		
		@Override
		public boolean equals(Object object) {
			if (object instanceof CallInfo) {
				if (object == this)
					return true;
				
				return ((CallInfo)object).mNumber.equals(mNumber);
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			int hash = 41;
			hash = 41*(hash + mNumber.hashCode());
			return hash;
		}
	}
	
	class RecentContactAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		
		private List<CallInfo> mCalls;
		
		public RecentContactAdapter(Context context, List<CallInfo> calls) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			mCalls = calls;
		}

		@Override
		public int getCount() {
			return mCalls.size();
		}

		@Override
		public Object getItem(int position) {
			return mCalls.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are the call log _ID values.
			return mCalls.get(position).mId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_recent_contact, null);
			}
			Contact contact = Contact.get(mCalls.get(position).mNumber, true);
			// The Contact is stored as the row tag for the click handler, and the checkbox is
			// reset on every bind so recycled views never keep another row's state.
			convertView.setTag(contact);
			
			// name
			((TextView) convertView.findViewById(R.id.contactName)).
					setText(contact.getName());
			// number
			((TextView) convertView.findViewById(R.id.contactPhone)).
					setText(contact.getNumber());
			// location
			((TextView) convertView.findViewById(R.id.contactLocation)).
					setText("");
			
			((CheckBox)convertView.findViewById(R.id.checker)).
					setChecked(MainActivity.mChooseContacts.contains(contact));
			return convertView;
		}
		
	}
}
