/*
 * Shows the company entries stored behind AppDatas.CONTENT_COMPANY_URI as a list, with a switch
 * that saves "company_switch" and copies it into Company.mOpen. getCompany runs the query and
 * hides the panel when nothing is stored. CompanyAdapter binds each row and, in batch mode, keeps
 * the ids of checked rows in one shared set. A long press opens a context menu that either enters
 * batch mode or asks to delete the pressed row. Both delete paths confirm through
 * confirmDeleteDialog, delete through the content resolver, then query again and swap the
 * adapter's cursor. Back leaves batch mode before it leaves the screen.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashSet;
import java.util.Set;

public class CompanyActivity extends BaseListActivity {

	private CompanyAdapter mAdapter;
	/**
	 * Column indexes follow the projection order in getCompany ("_id", "number", "name", "icon"),
	 * so the two must be reordered together.
	 */
	private final static int ID_COLUMN = 0;
	private final static int NUMBER_COLUMN = 1;
	private final static int NAME_COLUMN = 2;
	private final static int ICON_COLUMN = 3;

	/**
	 * Ids for the row context menu items; MENU_REMOVE is one above MENU_BATCH_EDIT, so the two ids
	 * differ.
	 */
	private static final int MENU_BATCH_EDIT = Menu.FIRST;
	private static final int MENU_REMOVE = Menu.FIRST + 1;

	private CheckBox mCompanyChecker;
	private View mCompanyPanel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company);

		// initViews must run first, because getCompany, called from populateCompany, sets the
		// visibility of mCompanyPanel, which initViews looks up.
		initViews();
		populateCompany();
	}

	private void initViews() {

		mCompanyPanel = findViewById(R.id.company_panel);
		mCompanyChecker = (CheckBox) findViewById(R.id.company_checker);
		// The switch defaults to on when no value has been saved. Each change also updates the
		// static Company.mOpen, so code reading that field sees the new state without reading the
		// preference again.
		mCompanyChecker.setChecked(AppPreference.getBoolean(
				"company_switch", true));
		mCompanyChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppPreference.putBoolean("company_switch", isChecked);
				Company.mOpen = isChecked;
			}

		});
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_company);
	}

	private void populateCompany() {
		Cursor c = getCompany();
		mAdapter = new CompanyAdapter(this, c, getListView());
		setListAdapter(mAdapter);
		getListView().setOnCreateContextMenuListener(mCompanyListMenuCreateListener);
	}

	private Cursor getCompany() {
		CursorLoader loader = new CursorLoader(this, AppDatas.CONTENT_COMPANY_URI, new String[] {
				"_id", "number", "name", "icon" }, null, null, null);
		// loadInBackground is called directly, so the query runs on the calling thread and the
		// cursor is ready before the adapter is built.
		Cursor c = loader.loadInBackground();
		// The panel is shown only when at least one company row exists; with zero rows it is
		// removed from the layout.
		if (c.getCount() > 0) {
			mCompanyPanel.setVisibility(View.VISIBLE);
		} else {
			mCompanyPanel.setVisibility(View.GONE);
		}
		return c;
	}

	private class CompanyAdapter extends CursorAdapter {

		/**
		 * mRemovable marks batch mode. mKeys holds the _id values of checked rows and is read by
		 * check-all and by batch delete.
		 */
		private boolean mRemovable = false;
		private Set<Long> mKeys = new HashSet<Long>();
		private ListView mListView;
		private LayoutInflater mInflater;
		private View mFooterView;
		private Button mRemoveBtn;
		private Button mCheckAllBtn;

		public CompanyAdapter(Context context, Cursor c, ListView listView) {
			super(context, c);
			mListView = listView;
			mInflater = LayoutInflater.from(context);
			// The footer holding the remove and check-all buttons is part of the activity layout,
			// not of a list row, so it is looked up through the activity.
			mFooterView = findViewById(R.id.footer);
			mRemoveBtn = (Button) mFooterView.findViewById(R.id.btn_remove);
			mCheckAllBtn = (Button) mFooterView.findViewById(R.id.btn_check_all);
			mRemoveBtn.setOnClickListener(new BatchRemoveClickListener());
			mCheckAllBtn.setOnClickListener(new CheckAllClickListener());
			// This listener stays set for the adapter's lifetime, so row taps update mKeys whether
			// or not batch mode is on.
			mListView.setOnItemClickListener(new ItemCheckListener());
		}

		/**
		 * Entering batch mode clears mKeys and resets the check-all button to its unchecked state,
		 * so keys toggled by earlier taps don't carry over. Leaving it keeps the set but hides the
		 * footer and the row checkboxes. notifyDataSetChanged rebinds the rows so each checkbox
		 * shows or hides. A call with the current value does nothing.
		 */
		public void setRemovable(boolean removable) {
			if (mRemovable != removable) {
				mRemovable = removable;
				mFooterView.setVisibility(mRemovable ? View.VISIBLE : View.GONE);
				if (mRemovable) {
					mKeys.clear();
					mCheckAllBtn.setTag(Boolean.valueOf(false));
					mCheckAllBtn.setText(R.string.check_all);
				}
				notifyDataSetChanged();
			}
		}

		public boolean isRemovable() {
			return mRemovable;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			Long id = cursor.getLong(ID_COLUMN);
			String number = cursor.getString(NUMBER_COLUMN);
			String name = cursor.getString(NAME_COLUMN);
			byte[] iconBytes = cursor.getBlob(ICON_COLUMN);
			// A stored icon blob is decoded into a bitmap; rows without one show the default
			// company drawable.
			if (iconBytes != null) {
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
				((ImageView) view.findViewById(R.id.icon)).setImageBitmap(iconBitmap);
			} else {
				((ImageView) view.findViewById(R.id.icon))
						.setImageResource(R.drawable.ic_company);
			}
			((TextView) view.findViewById(R.id.name)).setText(name + "(" + number + ")");
			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			checker.setVisibility(mRemovable ? View.VISIBLE : View.GONE);
			// Checkbox state is taken from mKeys on every bind because list rows are recycled, and
			// a reused row would otherwise keep the previous row's check.
			if (mRemovable) {
				checker.setChecked(mKeys.contains(id));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_company, parent, false);
			return view;
		}

		private class ItemCheckListener implements AdapterView.OnItemClickListener {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item id passed here is the row's _id, since CursorAdapter reports the
				// cursor's _id column as the item id. Tapping the same row twice adds the id, then
				// removes it.
				CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
				if (mKeys.contains(id)) {
					mKeys.remove(id);
					checker.setChecked(false);
				} else {
					mKeys.add(id);
					checker.setChecked(true);
				}
			}

		}

		private class CheckAllClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {

				// The button's tag records whether all rows are checked, and a null tag counts as
				// false. Example: with rows 3, 5 and 9, the first press fills mKeys with {3, 5, 9}
				// and relabels the button; the second press clears the set.
				Boolean checkAll = (Boolean) v.getTag();
				if (checkAll == null || !checkAll.booleanValue()) {
					v.setTag(Boolean.valueOf(true));
					((Button) v).setText(R.string.uncheck_all);
					Cursor c = mAdapter.getCursor();
					// Moving to position -1 first makes the loop start at the first row and visit
					// every row, wherever binding left the cursor.
					for (c.moveToPosition(-1); c.moveToNext();) {
						mKeys.add(c.getLong(ID_COLUMN));
					}
				} else {
					v.setTag(Boolean.valueOf(false));
					((Button) v).setText(R.string.check_all);
					mKeys.clear();
				}
				mAdapter.notifyDataSetChanged();
			}
		}

		private class BatchRemoveClickListener implements View.OnClickListener {

			@Override
			public void onClick(View v) {
				DialogInterface.OnClickListener l = new BatchRemoveListener();
				confirmDeleteDialog(l);
			}

			private class BatchRemoveListener implements DialogInterface.OnClickListener {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (DialogInterface.BUTTON_POSITIVE == which) {
						// With keys {3, 7} the selection becomes "_id in (3,7)". An empty set
						// skips the delete, because it would give "_id in ()". Once the user
						// confirms, batch mode ends either way.
						if (mKeys.size() > 0) {
							String ids = TextUtils.join(",", mKeys);
							String where = "_id in (" + ids + ")";
							getContentResolver().delete(AppDatas.CONTENT_COMPANY_URI, where, null);
							Cursor c = getCompany();
							// changeCursor closes the old cursor, and the new query also updates
							// the panel's visibility.
							mAdapter.changeCursor(c);
						}
						mAdapter.setRemovable(false);
					}
					dialog.dismiss();
				}

			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// In batch mode, back only leaves that mode and consumes the key.
			if (mAdapter.isRemovable()) {
				mAdapter.setRemovable(false);
				handled = true;
				break;
			}
			// not in batch mode: fall through to the default handling
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	/**
	 * Builds and shows a cancelable confirmation. Only the delete button calls the listener; the
	 * "no" button just dismisses the dialog.
	 */
	private void confirmDeleteDialog(android.content.DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_dialog_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setMessage(R.string.confirm_delete_message);
		builder.setPositiveButton(R.string.delete, listener);
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	private final View.OnCreateContextMenuListener mCompanyListMenuCreateListener = new View.OnCreateContextMenuListener() {
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
			// No context menu is offered while batch mode is active.
			if (!mAdapter.isRemovable()) {
				MenuItem.OnMenuItemClickListener l = new CompanyListMenuClickListener();
				menu.setHeaderTitle(R.string.opt_menu_option);
				menu.add(Menu.NONE, MENU_BATCH_EDIT, Menu.NONE, R.string.menu_batch_opt)
						.setOnMenuItemClickListener(l);
				menu.add(Menu.NONE, MENU_REMOVE, Menu.NONE, R.string.menu_remove)
						.setOnMenuItemClickListener(l);
			}
		}
	};

	private final class CompanyListMenuClickListener implements MenuItem.OnMenuItemClickListener {

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			boolean handled = true;
			switch (item.getItemId()) {
			case MENU_BATCH_EDIT: {
				mAdapter.setRemovable(true);
				break;
			}

			case MENU_REMOVE: {
				
				Cursor c = mAdapter.getCursor();
				// move to the long-pressed row before reading its id
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
				if (info != null) {
					c.moveToPosition(info.position);
				}
				long id = c.getLong(ID_COLUMN);
				
				// With id 5, the delete targets the company URI with /5 appended. The URI is built
				// now, so the cursor may move before the user confirms without changing the
				// target.
				Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_COMPANY_URI, id);
				DeleteCompanyListener l = new DeleteCompanyListener(uri);
				confirmDeleteDialog(l);
				break;
			}

			default:
				handled = false;
				break;
			}
			return handled;
		}

		private class DeleteCompanyListener implements DialogInterface.OnClickListener {

			private Uri mCompanyUri;

			public DeleteCompanyListener(Uri companyUri) {
				mCompanyUri = companyUri;
			}

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (DialogInterface.BUTTON_POSITIVE == which) {
					// After the delete, the list is queried again, so the removed row disappears
					// and the panel hides if that was the last row.
					deleteCompany();
					Cursor c = getCompany();
					mAdapter.changeCursor(c);
				}
				dialog.dismiss();
			}

			private void deleteCompany() {
				getContentResolver().delete(mCompanyUri, null, null);
			}

		}
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the current cursor and drops its observer.
		mAdapter.changeCursor(null);
		super.onDestroy();
	}
}
