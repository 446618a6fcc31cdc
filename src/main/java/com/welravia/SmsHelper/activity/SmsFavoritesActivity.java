/*
 * Lists saved favourite messages from the favourites content URI, with a search box that filters
 * on message text. The TAG_PAGE intent extra picks the mode. With FLAG_FORWARD, tapping a message
 * returns its text to the caller under "content" and ends the screen. In any other mode, each row
 * has a forward button that opens the compose screen with the text, and an un-keep button that
 * deletes the row. bindView stores each row's text as the view tag and its item URI under
 * R.id.tag_uri. The listeners created in newView read these tags when clicked, so a recycled view
 * acts on whichever row is bound to it now.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.DateUtil;

public class SmsFavoritesActivity extends BaseListActivity {

	private boolean mIsForward;
	private ListView listView;
	private Button mSearchDeleteBtn;
	private EditText mSearchEt;

	public static final int FLAG_FORWARD = 1;

	public static final String TAG_PAGE = "tag_page";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra defaults to 0, which selects the normal mode with forward and un-keep
		// buttons.
		mIsForward =  getIntent().getIntExtra(TAG_PAGE, 0) == FLAG_FORWARD;
		setContentView(R.layout.activity_more_sms_favorites);
		// The soft keyboard stays hidden when the screen opens, even though the search box is
		// present.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initView();
		populateVipContactList();
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_favorites);
	}	
	
	@Override
	protected boolean onBackable() {
		return true;
	}	

	@Override
	protected void onDestroy() {
		((CursorAdapter) mAdapter).changeCursor(null);
		super.onDestroy();
	}

	private void initView(){
		listView = getListView();
		mSearchDeleteBtn = (Button)findViewById(R.id.delete); 
		
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.setHint(R.string.hint_favorite_search);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The clear button is shown only while the search box contains text.
				mSearchDeleteBtn.setVisibility(s.length() > 0?View.VISIBLE:View.GONE);
				// search
				((SmsFavoritesListAdapter)listView.getAdapter()).getFilter().filter(s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	private void populateVipContactList() {
		Cursor c = getSmsFavoritesList();
		SmsFavoritesListAdapter adapter = new SmsFavoritesListAdapter(this, c);
		
		setListAdapter(adapter);
		
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			
			@Override
			public Cursor runQuery(CharSequence constraint) {
				// The typed text is passed as a bound argument and wrapped in % wildcards, so
				// "abc" matches any content containing "abc". A % or _ typed by the user also acts
				// as a wildcard. Empty text becomes "%%", which matches every row with non-null
				// content.
				String selection = "content LIKE ? ";
				String[] selectionArgs = new String[] { "%" + constraint.toString() + "%" };
				
				CursorLoader cursorLoader = new CursorLoader(SmsFavoritesActivity.this, AppDatas.CONTENT_FAVORITES_URI, new String[] { 
						"_id", 
						"source", 
						"content", 
						"create_date" }, 
						selection, 
						selectionArgs, 
						null);

				// loadInBackground is called directly, so the query runs on whatever thread the
				// filter calls runQuery from.
				return cursorLoader.loadInBackground();
			}
		});
	}
	
	private Cursor getSmsFavoritesList() {
		// With no selection and a null sort order, this returns every favourite in the provider's
		// default order. The query runs synchronously on the calling thread.
		CursorLoader cursorLoader = new CursorLoader(this, AppDatas.CONTENT_FAVORITES_URI, new String[] { 
				"_id", 
				"source", 
				"content", 
				"create_date" }, 
				null, 
				null, 
				null);

		return cursorLoader.loadInBackground();
	}
	
	class SmsFavoritesListAdapter extends CursorAdapter {
		/**
		 * These indexes match the column order of the projections in both queries: _id, source,
		 * content, create_date.
		 */
		private final int ID_COLUMN = 0;
		private final int SOURCE_COLUMN = 1;
		private final int CONTENT_COLUMN = 2;
		private final int CREATED_DATE_COLUMN = 3;
		private LayoutInflater mInflater;

		public SmsFavoritesListAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public void bindView(View convertView, Context context, Cursor cursor) {
			String source = cursor.getString(SOURCE_COLUMN);
			String content = cursor.getString(CONTENT_COLUMN);
			long createDate = cursor.getLong(CREATED_DATE_COLUMN);
			
			TextView sourceTv = (TextView)convertView.findViewById(R.id.source);
			TextView createDateTv = (TextView)convertView.findViewById(R.id.create_date);
			TextView contentTv = (TextView)convertView.findViewById(R.id.tv_content);
			
			sourceTv.setText(source);
			// create_date is read as a long and formatted by DateUtil.getDateText into the keep_at
			// string.
			createDateTv.setText(getString(R.string.keep_at, DateUtil.getDateText(context, createDate)));
			contentTv.setText(content);
			// The plain tag holds the message text, which ForwardListener and
			// SelectContentListener read when clicked.
			convertView.setTag(content);
			
			Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_FAVORITES_URI, cursor.getLong(ID_COLUMN));
			convertView.setTag(R.id.tag_uri, uri);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.item_sms_favorites, parent, false);
			
			// In forward mode the button row is hidden, and tapping the message text is the only
			// action.
			if(mIsForward) {
				view.findViewById(R.id.buttons).setVisibility(View.GONE);
				TextView contentTv = (TextView)view.findViewById(R.id.tv_content);
				contentTv.setOnClickListener(new SelectContentListener(view));
			} else {
				Button forwardBtn = (Button)view.findViewById(R.id.btn_forward);
				forwardBtn.setOnClickListener(new ForwardListener(view));
				
				Button unKeepBtn = (Button)view.findViewById(R.id.btn_unkeep);
				unKeepBtn.setOnClickListener(new UnKeepListener(view));
			}
			
			return view;
		}
		
		private class ForwardListener implements View.OnClickListener {
			private View view;
			
			public ForwardListener(View view) {
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				String content = (String)view.getTag();
				// Rows whose text is null or empty do not open the compose screen.
				if(!TextUtils.isEmpty(content)) {
					Intent intent = new Intent(SmsFavoritesActivity.this, ComposeMessageActivity.class);
					intent.putExtra("sms_body", content);
					startActivity(intent);
				}
			}
			
		}
		
		private class SelectContentListener implements View.OnClickListener {
			private View view;
			
			public SelectContentListener(View view) {
				this.view = view;
			}
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				data.putExtra("content", view.getTag().toString());
		        setResult(RESULT_OK, data);
		        finish();
			}
		}
		
		private class UnKeepListener implements View.OnClickListener {
			private View view;
			
			public UnKeepListener(View view) {
				this.view = view;
			}
			
			@Override
			public void onClick(View v) {
				// The URI was built in bindView from the row's _id, so the delete removes only
				// that favourite.
				Uri uri = (Uri)view.getTag(R.id.tag_uri);
				getContentResolver().delete(uri, null, null);
				Toast.makeText(SmsFavoritesActivity.this, getString(R.string.unkeep_success), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
