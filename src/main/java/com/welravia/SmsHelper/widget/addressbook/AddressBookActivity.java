/*
 * Lists the device's visible phone numbers with a check box each, lets the user toggle them into
 * the shared MainActivity.mChooseContacts set, and supports name search and a letter index bar.
 * populateContactList loads the rows sorted by sort key, builds the letter index from that cursor
 * and wraps it in AddressBookAdapter; search reruns a filtered query through the adapter's
 * FilterQueryProvider. Each row view carries its Contact as a tag, which the click listener
 * toggles before refreshUI redraws this list and MainActivity's.
 */
package com.welravia.SmsHelper.widget.addressbook;

import android.app.ListActivity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class AddressBookActivity extends ListActivity {
	private static final Log logger = LogFactory
			.getLog(AddressBookActivity.class);
	private QuickAlphabeticBar alphaBar;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book);
		populateContactList();
	}

	/**
	 * Selection lives in MainActivity's static set, so both its list and this one are redrawn
	 * after a toggle.
	 */
	private void refreshUI() {
		MainActivity.getInstance().notifyDataSetChanged();
		((AddressBookAdapter) getListAdapter()).notifyDataSetChanged();
	}

	/**
	 * Rebinding on resume picks up selections changed in GroupActivity, which shares the same set.
	 */
	@Override
	protected void onResume() {
		((AddressBookAdapter) getListAdapter()).notifyDataSetChanged();
		super.onResume();
	}

	/**
	 * changeCursor(null) closes the current cursor as the screen goes away.
	 */
	@Override
	protected void onDestroy() {
		((AddressBookAdapter) getListAdapter()).changeCursor(null);
		super.onDestroy();
	}

	/**
	 * The filter runs runQuery on a worker thread and swaps the resulting cursor into the adapter.
	 */
	public void search(CharSequence s) {
		((AddressBookAdapter) getListAdapter()).getFilter().filter(s);
	}

	private void populateContactList() {
		// loadInBackground is called directly, so the query runs synchronously on this thread.
		Cursor cursor = getContactsByCursorLoader();
		// The letter index is built once from the unfiltered cursor, before the adapter takes it
		// over.
		setupAlphaBar(cursor);
		AddressBookAdapter adapter = new AddressBookAdapter(this, cursor);
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// 根据你的条件重新查询数据源
				Uri CONTENT_URI = Phone.CONTENT_URI;
				String[] PROJECTION = new String[] { Phone._ID,
						Phone.DISPLAY_NAME, Phone.NUMBER,
						Phone.SORT_KEY_PRIMARY, };
				String SELECTION = Contacts.IN_VISIBLE_GROUP
						+ " = '1' AND (display_name LIKE ? OR display_name LIKE ?)";
				// The typed text is wrapped in % on both sides and bound as an argument, so "an"
				// matches any display name containing it.
				String name = '%' + constraint.toString() + '%';
				String[] selectionArgs = new String[] { name, name };

				String SORT_KEY = " sort_key COLLATE LOCALIZED ASC";// 升序
				CursorLoader result = new CursorLoader(
						AddressBookActivity.this, CONTENT_URI, PROJECTION,
						SELECTION, selectionArgs, SORT_KEY);
				return result.loadInBackground();
			}
		});
		setListAdapter(adapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag set in bindView; toggling relies on Contact equality in the shared set.
				Contact number = (Contact) view.getTag();
				if (MainActivity.mChooseContacts.contains(number)) {
					MainActivity.mChooseContacts.remove(number);
				} else {
					MainActivity.mChooseContacts.add(number);
				}
				refreshUI();
			}

		});

	}

	private void setupAlphaBar(Cursor cursor) {
		// Index 3 is Phone.SORT_KEY_PRIMARY in the projection of getContactsByCursorLoader.
		int SORT_KEY_COLUMN = 3;
		Map<String, Integer> alphaIndexer = new HashMap<String, Integer>();// 存放存在的汉语拼音首字母和与之对应的列表位置
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String name = getAlpha(cursor.getString(SORT_KEY_COLUMN));// 当前汉语拼音首字母
			// Only the first position of each letter is kept; with rows sorted by sort key,
			// letters A, A, B give {A=0, B=2}.
			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i);
			}
		}

		alphaBar = (QuickAlphabeticBar) findViewById(R.id.alpha_bar);
		alphaBar.init(this, getListView(), alphaIndexer);

	}

	/**
	 * Uppercase first letter of the trimmed key, or "#" for null, blank or a key starting with
	 * anything but A-Z or a-z; " lee" gives "L" and "1abc" gives "#".
	 */
	private String getAlpha(String str) {
		String result;
		if (str == null) {
			return "#";
		}

		if (str.trim().length() == 0) {
			return "#";
		}

		char c = str.trim().substring(0, 1).charAt(0);
		// 正则表达式匹配
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");
		if (pattern.matcher(c + "").matches()) {
			result = (c + "").toUpperCase();
		} else {
			result = "#";
		}

		return result;
	}

	/**
	 * Same query as getContactsByCursorLoader, made through managedQuery, which ties the cursor to
	 * the activity's lifecycle.
	 */
	@SuppressWarnings("deprecation")
	@Deprecated
	private Cursor getContacts() {
		Uri CONTENT_URI = Phone.CONTENT_URI;
		String[] PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.SORT_KEY_PRIMARY, };
		String IN_VISIBLE_GROUP = Contacts.IN_VISIBLE_GROUP;
		String IN_VISIBLE_GROUP_CONDITION = IN_VISIBLE_GROUP + " = '1'";
		String SELECTION = IN_VISIBLE_GROUP_CONDITION;
		String[] SELECTION_PARAMS = null;
		String SORT_KEY = " sort_key COLLATE LOCALIZED ASC";// 升序
		return managedQuery(CONTENT_URI, PROJECTION, SELECTION, SELECTION_PARAMS,
				SORT_KEY);
	}

	private Cursor getContactsByCursorLoader() {
		Uri CONTENT_URI = Phone.CONTENT_URI;
		String[] PROJECTION = new String[] { Phone._ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.SORT_KEY_PRIMARY, };
		String IN_VISIBLE_GROUP = Contacts.IN_VISIBLE_GROUP;
		String IN_VISIBLE_GROUP_CONDITION = IN_VISIBLE_GROUP + " = '1'";
		String SELECTION = IN_VISIBLE_GROUP_CONDITION;
		String[] SELECTION_PARAMS = null;
		String SORT_KEY = " sort_key COLLATE LOCALIZED ASC";// 升序
		CursorLoader result = new CursorLoader(this, CONTENT_URI, PROJECTION,
				SELECTION, SELECTION_PARAMS, SORT_KEY);
		return result.loadInBackground();
	}

	class AddressBookAdapter extends CursorAdapter {
		/**
		 * Column indices follow the projection order: _ID, DISPLAY_NAME, NUMBER, SORT_KEY_PRIMARY.
		 */
		private static final int DISPLAY_NAME_COLUMN = 1;
		private static final int NUMBER_COLUMN = 2;
		private static final int ID_COLUMN = 0;
		private LayoutInflater mInflater;

		public AddressBookAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			String contactName = cursor.getString(DISPLAY_NAME_COLUMN);
			String contactPhone = cursor.getString(NUMBER_COLUMN);
			Contact contact = Contact.get(contactPhone, false);
			view.setTag(contact);

			((TextView) view.findViewById(R.id.contactName))
					.setText(contactName);
			((TextView) view.findViewById(R.id.contactPhone))
					.setText(contactPhone);
			((TextView) view.findViewById(R.id.contactLocation)).setText("");
			CheckBox chooseCb = (CheckBox) view.findViewById(R.id.checker);
			// Check state is taken from the shared set on every bind, so a recycled row does not
			// keep the tick of its previous contact.
			chooseCb.setChecked(MainActivity.mChooseContacts.contains(contact));

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.item_address_book, parent, false);
		}
	}

}
