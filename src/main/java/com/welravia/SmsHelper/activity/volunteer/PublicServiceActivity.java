/*
 * Lists volunteer public-service activities fetched by HTTP POST from one query endpoint, showing
 * a locally cached first page at once and paging further rows on demand. A refresh (first load,
 * pull-down, empty-view tap, filter menu, search, or return from login) posts the shared parameter
 * map with a true cookie, and the handler then replaces the public_service table and rebuilds the
 * adapter from it. Load-more posts the same map with a false cookie and the current offset, and
 * the handler appends the parsed rows to the adapter in memory only. The field start and the map
 * inside mQueryCondition are the paging state all these paths share, and filter or search choices
 * stay in that map until overwritten.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.IVDatabaseHelper;
import com.welravia.SmsHelper.data.provider.IVDatas;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.popupmenu.PopupMenuWindow;
import com.welravia.SmsHelper.widget.xlistview.XListView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the XListView pull callbacks: onRefresh for pull-down and onLoadMore for pull-up,
 * both routed through BackgroundQueryHandler.
 */
public class PublicServiceActivity extends BaseListActivity
		implements XListView.IXListViewListener {

	private static Log logger = LogFactory.getLog(PublicServiceActivity.class);

	/**
	 * Request key that carries a row offset: reset sends 0, and load-more sends the count of rows
	 * already received, e.g. 20 after a first page of 20.
	 */
	private static final String PARAM_START = "currentPage";

	/**
	 * Page size key, written by reset as limit in string form.
	 */
	private static final String PARAM_LIMIT = "pageSize";

	private PublicServicePaginationAdapter mAdapter;

	/**
	 * Overwritten before first use: the mQueryCondition initializer further down runs after this
	 * one and its reset() sets start to 0. Afterwards it counts the rows received, first page included.
	 */
	private int start = 20;

	/**
	 * Rows per request, and also the cap on rows read back from the local table in
	 * getServiceFromLocal.
	 */
	private int limit = 20;

	private XListView xListView;

	/**
	 * Column indexes into PROJECTION; each must match that array's order or the cursor reads the
	 * wrong field.
	 */
	private static final int ID_COLUMN = 0;

	private static final int KEY_COLUMN = 1;

	private static final int TITLE_COLUMN = 2;

	private static final int PLACE_COLUMN = 3;

	private static final int CATEGORY_COLUMN = 4;

	private static final int START_DATE_COLUMN = 5;

	private static final int END_DATE_COLUMN = 6;

	private static final int JOIN_NUM_COLUMN = 7;

	private static final int ICON_URL_COLUMN = 8;

	private static final int ICON_COLUMN = 9;

	private static final int CONTENT_COLUMN = 10;

	private static final int CONTACTS_COLUMN = 11;

	private static final int STATE_COLUMN = 12;

	/**
	 * Columns read from the cached table; need_num, which the refresh path writes, is not among
	 * them.
	 */
	private static String[] PROJECTION = { "_id", "key", "title",
			"place", "category", "start_date", "end_date",
			"join_num", "icon_url", "icon", "content", "contacts", "state" };

	private static final int REQUEST_CODE_LOGIN = 1;

	/**
	 * Set once the login screen returns, whatever its result, so a later no-auth reply does not
	 * open the login screen again.
	 */
	private boolean requestAutoLogined = false;
	private TextView mTipTv;

	/**
	 * Request token shared by every query, so cancelOperation and hasMessages on it cover both
	 * refresh and load-more. It equals TOKEN_RANGE_ALL, but request tokens and menu tokens go to
	 * different handlers and are never compared.
	 */
	private static final int TOKEN_QUERY_CONTENT = 1;
	/**
	 * Popup menu tokens: each menu item carries one, and buildMenus maps it to the button to
	 * relabel and to the query key and value to set. Values 1 to 17 are distinct, so one switch
	 * can tell the three groups apart.
	 */
	private static final int TOKEN_RANGE_ALL = 1;
	private static final int TOKEN_RANGE_SELF_JOIN = 2;
	private static final int TOKEN_RANGE_SELF_ORGANIZE = 3;
	private static final int TOKEN_TIME_ALL = 4;
	private static final int TOKEN_TIME_TODAY = 5;
	private static final int TOKEY_TIME_TOMORROW = 6;
	private static final int TOKEN_TIME_RECENT_ONE_WEEK = 7;
	private static final int TOKEN_AREA_ALL = 8;
	private static final int TOKEN_AREA_01 = 9;
	private static final int TOKEN_AREA_02 = 10;
	private static final int TOKEN_AREA_03 = 11;
	private static final int TOKEN_AREA_04 = 12;
	private static final int TOKEN_AREA_05 = 13;
	private static final int TOKEN_AREA_06 = 14;
	private static final int TOKEN_AREA_07 = 15;
	private static final int TOKEN_AREA_08 = 16;
	private static final int TOKEN_AREA_09 = 17;

	private Button mRangeBtn, mTimeBtn, mAreaBtn, mSearchDeleteBtn;

	private PopupMenuWindow mPopupMenuWindow;

	/**
	 * Labels loaded from string arrays in initViews; index 0 is each button's first text, and
	 * index i pairs with the token at index i in the matching listener.
	 */
	private String[] RANGE_SERVICE, TIME_SERVICE, AREA_SERVICE;

	private BackgroundQueryHandler mBackgroundQueryHandler;

	private TextView mTitleTv;
	private View mSearchPanel;
	private EditText mSearchEt;

	/**
	 * Holds the POST parameters shared by every request. Filter keys put here are never removed,
	 * so choosing a range and then an area sends both conditions; an All choice stores null under
	 * its key instead of removing it.
	 */
	class QueryCondition {

		private Map<String, Object> params;

		public QueryCondition() {
			params = new HashMap<String, Object>();
			reset();
		}

		/**
		 * Restarts paging: zeroes the outer start field and writes offset 0 and page size as
		 * strings, leaving filter keys in place.
		 */
		public void reset() {
			start = 0;
			params.put(PARAM_START, start + "");
			params.put(PARAM_LIMIT, limit + "");
		}

		public Map<String, Object> getQueryParams() {
			return params;
		}

		/**
		 * Used when a filter or search changes, so the new query starts again at offset 0.
		 */
		public void resetCondition(String key, Object value) {
			reset();
			params.put(key, value);
		}

		/**
		 * Changes one key without resetting paging; load-more uses it to move the offset forward.
		 */
		public void updateCondition(String key, Object value) {
			params.put(key, value);
		}
	}

	private QueryCondition mQueryCondition = new QueryCondition();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pulibc_service);
		// Created before initViews because initViews ends with onRefresh, which posts through this
		// handler.
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		initViews();
	}

	/**
	 * Receives finished POSTs and routes them by cookie: true marks a refresh, false a load-more.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		/**
		 * Values of resultCode inside the JSON body, checked only after the transport succeeded;
		 * they are unrelated to HttpJsonResult.getResultCode, where 1 selects the no-network
		 * message.
		 */
		private static final int CODE_SUCCESS = 0;

		private static final int CODE_NO_AUTH = 1;

		private static final int CODE_FAIL = 2;

		private String PARAM_RESULT_CODE = "resultCode";

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {

			// A null cookie is handled as a load-more.
			boolean isRefresh = (cookie != null) ? ((Boolean) cookie) : false;

			logger.debug("jsonresult=" + result.toString());

			if (result.success()) {
				/** 刷新显示时间 **/
				xListView.setRefreshTime(DateUtil.getDateText(System.currentTimeMillis()));
				processResult(result, isRefresh);
			} else {
				// Transport code 1 picks the no-network message; any other failure gets the
				// generic one.
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
				}

				// XListView wraps the list in a HeaderViewListAdapter because of its header, so
				// the count comes from the wrapped adapter; the reload hint appears only when no
				// rows are shown.
				if (((PublicServicePaginationAdapter) ((HeaderViewListAdapter) xListView.getAdapter()).getWrappedAdapter()).getCount() == 0) {
					mTipTv.setText(R.string.click_and_reload);
				}
			}
			// Both indicators are stopped on every outcome, since the cookie alone decides which
			// kind of request this was.
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}

		/**
		 * Called from onPostComplete after a transport success; synchronized on the handler
		 * instance so two replies are not processed at once.
		 */
		private synchronized void processResult(HttpJsonResult result, boolean isRefresh) {
			JSONObject jsonObj = result.getJsonResult();

			try {
				int resultCode = jsonObj.getInt(PARAM_RESULT_CODE);

				if (CODE_SUCCESS == resultCode) {
					// Load-more branch: rows stay in memory and are not written to the table.
					if (!isRefresh) {
						JSONArray jsonArray = jsonObj.getJSONArray("rows");

						// Rows are parsed into a list first and appended only after the loop, so a
						// missing field in any row throws before the adapter changes and the page
						// is dropped whole, with start not advanced.
						List<PublicService> items = new ArrayList<PublicService>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = (JSONObject) jsonArray.get(i);
							PublicService c = new PublicService();
							c.setKey(js.getString("id"));
							c.setTitle(js.getString("title"));
							c.setCategory(js.getString("category"));
							c.setStartDate(js.getString("startDate"));
							c.setEndDate(js.getString("endDate"));
							c.setContacts(js.getString("contacts"));
							c.setContent(js.getString("actionCoutent"));
							c.setPlace(js.getString("activeAddress"));
							c.setIconUrl(js.getString("iconUrl"));
							c.setJoinNum(js.getInt("joinNum"));
							c.setState(js.getString("state"));
							c.setNeedNum(js.getInt("needNumber"));
							items.add(c);
						}
						for (PublicService item : items) {
							mAdapter.addItem(item);
						}

						mAdapter.notifyDataSetChanged();

						// start grows by the number of rows actually received. It becomes the
						// currentPage value sent by the next load-more.
						start += jsonArray.length();

						// On an empty page start stays as it was, so the next load-more asks for
						// the same offset again.
						if (jsonArray.length() == 0) {
							Toast.makeText(PublicServiceActivity.this, "没有更多内容了！", Toast.LENGTH_SHORT).show();
						}
						return;
					}

					// Refresh branch: the reply replaces both the cached table and the list on
					// screen.
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					// Offset for the next load-more is the size of this reply, e.g. 20 rows gives
					// currentPage 20. It is set before the transaction, so it holds even if the
					// insert later fails.
					start = jsonArray.length();
					IVDatabaseHelper helper = IVDatabaseHelper.getInstance(mContext);
					SQLiteDatabase db = helper.getWritableDatabase();
					// All deletes and inserts run in one transaction; a JSONException or other
					// failure on any row skips setTransactionSuccessful, so endTransaction rolls
					// back and the previous rows remain.
					db.beginTransaction();
					try {
						// Deleting every row first makes the table hold exactly the latest reply.
						db.delete("public_service", null, null);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject js = (JSONObject) jsonArray.get(i);
							String key = js.getString("id");
							String title = js.getString("title");
							String category = js.getString("category");
							String startDate = js.getString("startDate");
							String endDate = js.getString("endDate");
							String contacts = js.getString("contacts");
							String content = js.getString("actionCoutent");
							String place = js.getString("activeAddress");
							String iconUrl = js.getString("iconUrl");
							int join_num = js.getInt("joinNum");
							int need_num = js.getInt("needNumber");
							String state = js.getString("state");

							ContentValues values = new ContentValues();
							values.put("key", key);
							values.put("title", title);
							values.put("place", place);
							values.put("join_num", join_num);
							values.put("category", category);
							values.put("content", content);
							values.put("start_date", startDate);
							values.put("end_date", endDate);
							values.put("icon_url", iconUrl);
							values.put("contacts", contacts);
							values.put("state", state);
							values.put("need_num", need_num);

							db.insert("public_service", null, values);
						}

						db.setTransactionSuccessful();
					} catch (Exception e) {
						logger.error("解析操作数据失败" + e.getMessage());
					} finally {
						db.endTransaction();
						// Runs even after a failure, rebuilding the adapter from whatever the
						// table now holds, at most limit rows; the mAdapter field is replaced, so
						// later load-more appends go to this new adapter.
						mAdapter = new PublicServicePaginationAdapter(mContext, getServiceFromLocal());
						xListView.setAdapter(mAdapter);
						if (mAdapter.getCount() == 0) {
							mTipTv.setText(R.string.no_search_records);
						}
					}
				} else if (CODE_NO_AUTH == resultCode) {
					// Only the first no-auth reply opens the login screen; onActivityResult
					// decides whether to query again.
					if (!requestAutoLogined) {
						/** 自动登录 **/
						Intent intent = new Intent(PublicServiceActivity.this, LoginActivity.class);
						startActivityForResult(intent, REQUEST_CODE_LOGIN);
					}
				} else if (CODE_FAIL == resultCode) {
					Toast.makeText(PublicServiceActivity.this, "数据加载失败！", Toast.LENGTH_SHORT).show();
				}

			} catch (JSONException e) {
				// A missing resultCode or rows field lands here, leaving the list and hint text as
				// they were.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_public_service);
	}

	/**
	 * Sets up the search toggle. The search button's tag holds a Boolean: false means the title
	 * shows and a click opens the panel; true means the panel is open and a click submits the
	 * text.
	 */
	@Override
	protected void initHeader(View rootView) {
		final Button mSearchBtn = (Button) rootView.findViewById(R.id.btn_right_header);
		mTitleTv = ((TextView) rootView.findViewById(R.id.tv_head_title));
		mSearchPanel = findViewById(R.id.search_panel);
		mSearchEt = (EditText) rootView.findViewById(R.id.search_et);
		mSearchDeleteBtn = (Button) findViewById(R.id.delete);
		// Closing search restores the header, icon and tag, then clears active_title and queries
		// again from offset 0 as a refresh.
		mSearchDeleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEt.setText("");
				mSearchPanel.setVisibility(View.GONE);
				mTitleTv.setVisibility(View.VISIBLE);
				mSearchBtn.setBackgroundResource(R.drawable.ic_search_big);
				mSearchBtn.setTag(false);
				try {
					URI uri = null;
					System.out.println("重新查询。。。");
					// Drops any pending query on the shared token before posting the new one.
					mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_CONTENT);
					uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");

					mTipTv.setText(R.string.loading_and_waiting);
					mQueryCondition.resetCondition("active_title", null);
					mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true /* cookie */, uri, mQueryCondition.getQueryParams());
				} catch (Exception e) {
					xListView.stopRefresh();
				}
			}
		});

		mSearchBtn.setBackgroundResource(R.drawable.ic_search_big);
		mSearchBtn.setTag(false);
		mSearchPanel.setVisibility(View.GONE);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean searchable = (Boolean) v.getTag();
				if (!searchable) {
					mTitleTv.setVisibility(View.GONE);
					mSearchPanel.setVisibility(View.VISIBLE);
					mSearchBtn.setBackgroundResource(R.drawable.ic_search_btn);
					v.setTag(true);
				} else {
					String content = mSearchEt.getText().toString().trim();
					// Blank or whitespace-only text does nothing and the panel stays open.
					if (!TextUtils.isEmpty(content)) {
						try {
							URI uri = null;
							System.out.println("重新查询。。。");
							mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_CONTENT);
							uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");

							mTipTv.setText(R.string.loading_and_waiting);
							// New search text restarts at offset 0 but keeps the range, time and
							// area filters already in the map.
							mQueryCondition.resetCondition("active_title", content);
							mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true /* cookie */, uri, mQueryCondition.getQueryParams());
						} catch (Exception e) {
							xListView.stopRefresh();
						}
					}
				}
			}
		});

	}

	private void initViews() {

		mRangeBtn = (Button) findViewById(R.id.range_btn);
		mTimeBtn = (Button) findViewById(R.id.time_btn);
		mAreaBtn = (Button) findViewById(R.id.area_btn);

		RANGE_SERVICE = getResources().getStringArray(R.array.activity_by_range);
		TIME_SERVICE = getResources().getStringArray(R.array.activity_by_time);
		AREA_SERVICE = getResources().getStringArray(R.array.activity_by_area);
		mRangeBtn.setText(RANGE_SERVICE[0]);
		mTimeBtn.setText(TIME_SERVICE[0]);
		mAreaBtn.setText(AREA_SERVICE[0]);

		buildMenus();

		mRangeBtn.setOnClickListener(new SetRangeListener());
		mTimeBtn.setOnClickListener(new SetTimeListener());
		mAreaBtn.setOnClickListener(new SetAreaListener());

		// getListView is cast to XListView, so the layout's list must be one.
		xListView = (XListView) getListView();
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		// The cached table is shown right away; the onRefresh at the end replaces it when the
		// server replies.
		mAdapter = new PublicServicePaginationAdapter(this, getServiceFromLocal());
		xListView.setAdapter(mAdapter);
		xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 1 is the first row because XListView puts its header at position 0.
				PublicService ps = (PublicService) mAdapter.getItem(position - 1);
				Intent intent = new Intent(PublicServiceActivity.this, PublicServiceDetailActivity.class);
				intent.putExtra("ps", ps);
				startActivity(intent);
			}
		});

		xListView.getEmptyView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores taps while a query message is still queued on the handler, so repeated
				// taps don't stack requests.
				if (!mBackgroundQueryHandler.hasMessages(TOKEN_QUERY_CONTENT)) {
					onRefresh();
				}
			}
		});
		// Must be set before the onRefresh below, which writes the loading text into it.
		mTipTv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);

		onRefresh();
	}

	/**
	 * Shows the range choices in the shared popup; RANGE_SERVICE must not be longer than
	 * RANGE_TOKENS, three entries, or the loop throws.
	 */
	private class SetRangeListener implements View.OnClickListener {

		private int[] RANGE_TOKENS = new int[] { TOKEN_RANGE_ALL, TOKEN_RANGE_SELF_JOIN, TOKEN_RANGE_SELF_ORGANIZE };

		@Override
		public void onClick(View v) {
			List<PopupMenuWindow.Menu> menus = new ArrayList<PopupMenuWindow.Menu>();
			for (int i = 0; i < RANGE_SERVICE.length; i++) {
				PopupMenuWindow.Menu menu = new PopupMenuWindow.Menu();
				menu.setToken(RANGE_TOKENS[i]);
				menu.setTitle(RANGE_SERVICE[i]);
				menus.add(menu);
			}
			mPopupMenuWindow.changeMenus(menus);
			mPopupMenuWindow.setWidth(v.getWidth());
			mPopupMenuWindow.showAsDropDown(v);
		}
	}

	/**
	 * Shows the time choices; TIME_SERVICE must not be longer than the four entries of
	 * TIME_TOKENS.
	 */
	private class SetTimeListener implements View.OnClickListener {

		private int[] TIME_TOKENS = new int[] { TOKEN_TIME_ALL, TOKEN_TIME_TODAY, TOKEY_TIME_TOMORROW, TOKEN_TIME_RECENT_ONE_WEEK };

		@Override
		public void onClick(View v) {
			List<PopupMenuWindow.Menu> menus = new ArrayList<PopupMenuWindow.Menu>();
			for (int i = 0; i < TIME_SERVICE.length; i++) {
				PopupMenuWindow.Menu menu = new PopupMenuWindow.Menu();
				menu.setToken(TIME_TOKENS[i]);
				menu.setTitle(TIME_SERVICE[i]);
				menus.add(menu);
			}
			mPopupMenuWindow.changeMenus(menus);
			mPopupMenuWindow.setWidth(v.getWidth());
			mPopupMenuWindow.showAsDropDown(v);
		}
	}

	/**
	 * Shows the area choices; AREA_SERVICE must not be longer than the ten entries of AREA_TOKENS.
	 */
	private class SetAreaListener implements View.OnClickListener {

		private int[] AREA_TOKENS = new int[] { TOKEN_AREA_ALL, TOKEN_AREA_01, TOKEN_AREA_02, TOKEN_AREA_03, TOKEN_AREA_04, TOKEN_AREA_05,
				TOKEN_AREA_06, TOKEN_AREA_07, TOKEN_AREA_08, TOKEN_AREA_09 };

		@Override
		public void onClick(View v) {
			List<PopupMenuWindow.Menu> menus = new ArrayList<PopupMenuWindow.Menu>();
			for (int i = 0; i < AREA_SERVICE.length; i++) {
				PopupMenuWindow.Menu menu = new PopupMenuWindow.Menu();
				menu.setToken(AREA_TOKENS[i]);
				menu.setTitle(AREA_SERVICE[i]);
				menus.add(menu);
			}
			mPopupMenuWindow.changeMenus(menus);
			mPopupMenuWindow.setWidth(v.getWidth());
			mPopupMenuWindow.showAsDropDown(v);
		}
	}

	/**
	 * Creates the one popup shared by all three filter buttons; its click handler tells from the
	 * token which group was picked.
	 */
	private void buildMenus() {
		mPopupMenuWindow = new PopupMenuWindow(PublicServiceActivity.this);
		mPopupMenuWindow.setOnMenuItemClickListener(new PopupMenuWindow.OnMenuItemClickListener() {

			@Override
			public void onClick(int token, String title) {
				// First switch relabels the button of the picked group.
				switch (token) {
				case TOKEN_RANGE_ALL:
				case TOKEN_RANGE_SELF_JOIN:
				case TOKEN_RANGE_SELF_ORGANIZE:
					mRangeBtn.setText(title);
					break;
				case TOKEN_TIME_ALL:
				case TOKEN_TIME_TODAY:
				case TOKEY_TIME_TOMORROW:
				case TOKEN_TIME_RECENT_ONE_WEEK:
					mTimeBtn.setText(title);
					break;
				case TOKEN_AREA_ALL:
				case TOKEN_AREA_01:
				case TOKEN_AREA_02:
				case TOKEN_AREA_03:
				case TOKEN_AREA_04:
				case TOKEN_AREA_05:
				case TOKEN_AREA_06:
				case TOKEN_AREA_07:
				case TOKEN_AREA_08:
				case TOKEN_AREA_09:
					mAreaBtn.setText(title);
					break;
				}
				// Second switch turns the token into a query key and value; resetCondition also
				// returns paging to offset 0. Time values go in as Integers, region values as
				// Strings.
				switch (token) {
				case TOKEN_RANGE_ALL:
					mQueryCondition.resetCondition("myActive", null);
					break;
				case TOKEN_RANGE_SELF_JOIN:
					mQueryCondition.resetCondition("myActive", "myjion");
					break;
				case TOKEN_RANGE_SELF_ORGANIZE:
					mQueryCondition.resetCondition("myActive", "mylaunch");
					break;
				case TOKEN_TIME_ALL:
					mQueryCondition.resetCondition("active_week", null);
					break;
				case TOKEN_TIME_TODAY:
					mQueryCondition.resetCondition("active_week", 2);
					break;
				case TOKEY_TIME_TOMORROW:
					mQueryCondition.resetCondition("active_week", 3);
					break;
				case TOKEN_TIME_RECENT_ONE_WEEK:
					mQueryCondition.resetCondition("active_week", 1);
					break;
				case TOKEN_AREA_ALL:
					mQueryCondition.resetCondition("regionId", null);
					break;
				case TOKEN_AREA_01:
					mQueryCondition.resetCondition("regionId", "0591");
					break;
				case TOKEN_AREA_02:
					mQueryCondition.resetCondition("regionId", "0592");
					break;
				case TOKEN_AREA_03:
					mQueryCondition.resetCondition("regionId", "0593");
					break;
				case TOKEN_AREA_04:
					mQueryCondition.resetCondition("regionId", "0594");
					break;
				case TOKEN_AREA_05:
					mQueryCondition.resetCondition("regionId", "0595");
					break;
				case TOKEN_AREA_06:
					mQueryCondition.resetCondition("regionId", "0596");
					break;
				case TOKEN_AREA_07:
					mQueryCondition.resetCondition("regionId", "0597");
					break;
				case TOKEN_AREA_08:
					mQueryCondition.resetCondition("regionId", "0598");
					break;
				case TOKEN_AREA_09:
					mQueryCondition.resetCondition("regionId", "0599");
					break;
				}
				// Every menu pick ends in a refresh with the updated conditions.
				try {
					URI uri = null;
					System.out.println("重新查询。。。");
					mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_CONTENT);
					uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");

					mTipTv.setText(R.string.loading_and_waiting);
					mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true /* cookie */, uri, mQueryCondition.getQueryParams());
				} catch (Exception e) {
					xListView.stopRefresh();
				}
			}
		});
	}

	/**
	 * Backs the list with a plain in-memory list: refresh swaps in a new adapter, while load-more
	 * appends through addItem and then needs notifyDataSetChanged.
	 */
	private class PublicServicePaginationAdapter extends BaseAdapter {

		private List<PublicService> mItems;

		/**
		 * The given list is kept, not copied, so addItem changes the caller's list too.
		 */
		public PublicServicePaginationAdapter(Context context, List<PublicService> items) {
			mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).getId();
		}

		public void addItem(PublicService c) {
			mItems.add(c);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View itemView = convertView;
			if (itemView == null) {
				itemView = getLayoutInflater().inflate(R.layout.item_public_service, parent, false);
			}
			PublicService publicService = mItems.get(position);

			((TextView) itemView.findViewById(R.id.title)).setText(publicService.getTitle());
			// A blank start date shows an empty time; equal start and end dates show once,
			// otherwise as start ~ end.
			if (TextUtils.isEmpty(publicService.getStartDate())) {
				((TextView) itemView.findViewById(R.id.date)).setText(getString(R.string.time_at, ""));
			} else {
				((TextView) itemView.findViewById(R.id.date)).setText(getString(
						R.string.time_at,
						publicService.getStartDate().equals(publicService.getEndDate()) ? publicService.getStartDate() : publicService
								.getStartDate() + " ~ " + publicService.getEndDate()));
			}

			((TextView) itemView.findViewById(R.id.category)).setText(getString(R.string.category_at, publicService.getCategory()));
			((TextView) itemView.findViewById(R.id.place)).setText(getString(R.string.place_at, publicService.getPlace()));
			((TextView) itemView.findViewById(R.id.join_num)).setText(getString(R.string.join_number, publicService.getJoinNum()));
			return itemView;
		}
	}

	/**
	 * Reads the first limit rows of the cached table in _id order; limit and offset are appended
	 * to the sort-order string handed to the provider, and the offset is fixed at 0.
	 */
	private List<PublicService> getServiceFromLocal() {
		List<PublicService> datas = new ArrayList<PublicService>();
		Uri uri = IVDatas.CONTENT_PUBLIC_SERVICE_URI;
		String orderBy = "_id" + " asc" + " limit " + limit + " offset " + 0;

		CursorLoader loader = new CursorLoader(PublicServiceActivity.this, uri, PROJECTION, null, null, orderBy);
		// Calling loadInBackground directly runs the query synchronously on the calling thread;
		// the loader itself is never started.
		Cursor cursor = loader.loadInBackground();
		while (cursor.moveToNext()) {
			PublicService c = new PublicService();
			c.setId(cursor.getLong(ID_COLUMN));
			c.setKey(cursor.getString(KEY_COLUMN));
			c.setTitle(cursor.getString(TITLE_COLUMN));
			c.setPlace(cursor.getString(PLACE_COLUMN));
			c.setCategory(cursor.getString(CATEGORY_COLUMN));
			c.setStartDate(cursor.getString(START_DATE_COLUMN));
			c.setEndDate(cursor.getString(END_DATE_COLUMN));
			c.setJoinNum(cursor.getLong(JOIN_NUM_COLUMN));
			c.setIconUrl(cursor.getString(ICON_URL_COLUMN));
			c.setIcon(cursor.getBlob(ICON_COLUMN));
			c.setContent(cursor.getString(CONTENT_COLUMN));
			c.setContacts(cursor.getString(CONTACTS_COLUMN));
			c.setState(cursor.getString(STATE_COLUMN));
			datas.add(c);
		}
		cursor.close();

		return datas;
	}

	/**
	 * Marks the login attempt as made whether it succeeded or not; on success it reposts the
	 * current conditions as a refresh without resetting the offset.
	 */
	protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		if (REQUEST_CODE_LOGIN == requestCode) {
			requestAutoLogined = true;
			if (resultCode == RESULT_OK) {
				try {
					URI uri = null;
					System.out.println("重新查询。。。");
					mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_CONTENT);
					uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");

					mTipTv.setText(R.string.loading_and_waiting);
					mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true /* cookie */, uri, mQueryCondition.getQueryParams());
				} catch (Exception e) {
					xListView.stopRefresh();
				}
			}
		}
	};

	/**
	 * Pull-down, the empty-view tap and initViews call this; reset sets offset 0 but keeps every
	 * filter.
	 */
	@Override
	public void onRefresh() {
		logger.info("onRefresh开始刷新....");

		try {
			URI uri = null;
			uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");
			mTipTv.setText(R.string.loading_and_waiting);
			mQueryCondition.reset();
			mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, true /* cookie */, uri, mQueryCondition.getQueryParams());
		} catch (Exception e) {
			logger.debug(e.toString());
			xListView.stopRefresh();
		}
	}

	/**
	 * Sends offset start with the existing filters and a false cookie; e.g. after a refresh of 20
	 * rows and one load-more of 15, start is 35 for the next call.
	 */
	@Override
	public void onLoadMore() {
		logger.info("onLoadMore开始更多....");
		try {
			URI uri = null;

			uri = new URI("http://volunteer.example/android/activity/androidQueryActivity.shtml");

			// currentPage goes in as an Integer here, while reset stores it as a String.
			mQueryCondition.updateCondition("currentPage", start);

			mTipTv.setText(R.string.loading_and_waiting);
			mBackgroundQueryHandler.startPost(TOKEN_QUERY_CONTENT, false /* cookie */, uri, mQueryCondition.getQueryParams());
		} catch (Exception e) {
			xListView.stopLoadMore();
		}
	}
}
