/*
 * Shows a paged list of share records fetched from a server by HTTP POST, with the share type and
 * account taken from the launching intent. Before the first request it reads every app id and icon
 * URL from the app-info content provider into mAppInfoCache, which the adapter later uses to draw
 * each row's icon. Pull-down calls onRefresh, which resets the offset to 0, and pull-up calls
 * onLoadMore, which keeps the current offset. Both post through BackgroundQueryHandler and pass
 * true or false as the cookie. When the reply arrives, processResult either replaces the adapter
 * (refresh) or appends to it (load more), and moves start forward by the number of rows received.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.ShareInfoItem;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareRecordActivity extends BaseListActivity {
	private static final String PARAM_START = "start";
	private static final String PARAM_LIMIT = "limit";

	public static final String FLAG_SHARE_TYPE = "type";

	public static final int TYPE_APP = 0;
	public static final int TYPE_MSG = 1;

	private static final int TOKEN_LIST_SHARE_RECORD = 1;

	/**
	 * Positions of the two columns in PROJECTION.
	 */
	private static final int APP_ID_COLUMN = 0;
	private static final int ICON_COLUMN = 1;

	private static final String[] PROJECTION = new String[] { "_id", "iconUrl" };

	private int mShareType = TYPE_APP;

	// 查询的handle
	private BackgroundQueryHandler mBackgroundQueryHandler;

	private PullToRefreshListView mPullRefreshListView;
	private ShareRecordAdapter mAdapter;
	private TextView mEmptyTv;

	private TextView mSummaryMoneyTv;
	private TextView installMoney;

	// app图片加载
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;
	/**
	 * Offset sent as the start parameter for the next page. initViews calls onRefresh at once,
	 * which sets it to 0 before the first request, so the initial 20 is not what the first load
	 * sends.
	 */
	private int start = 20;
	/**
	 * Page size sent as the limit parameter on every request.
	 */
	private int limit = 20;

	/**
	 * Maps app id to icon info and is filled once by loadAppInfoCache; rows whose app id has no
	 * entry get the default icon.
	 */
	private Map<Long, ShareInfoItem> mAppInfoCache = new HashMap<Long, ShareInfoItem>();

	private String mAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = null;
		// Defaults to TYPE_APP when the intent carries no type; the type is sent as the request
		// filter and decides whether rows show an install status.
		mShareType = getIntent().getIntExtra(FLAG_SHARE_TYPE, TYPE_APP);
		mAccount = getIntent().getStringExtra("account");
		// Rounded corners of radius 20, with app_default shown while loading, for an empty URL and
		// on failure.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_default)
				.showImageForEmptyUri(R.drawable.app_default)
				.showImageOnFail(R.drawable.app_default)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		setContentView(R.layout.activity_share_record);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		initViews();
	}

	@Override
	protected String getHeaderTitle() {
		return "分享记录";
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	private void initViews() {
		loadAppInfoCache();
		mSummaryMoneyTv = (TextView) this.findViewById(R.id.money);
		installMoney = (TextView) this.findViewById(R.id.installMoney);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mEmptyTv = (TextView) this.findViewById(R.id.empty_tv);
		mPullRefreshListView.setOnRefreshListener(new LoadDatasListener());
		mAdapter = new ShareRecordAdapter();
		mPullRefreshListView.setAdapter(mAdapter);
		// The adapter was just created empty, so this always starts the first load.
		if (mAdapter.getCount() == 0) {
			onRefresh();
		}
	}

	/**
	 * 预加载app对应的图片url
	 */
	private void loadAppInfoCache() {
		Uri appInfoUri = AppDatas.CONTENT_APP_INFO_URI;
		// loadInBackground is called directly, so the query runs synchronously on the calling
		// thread before the list is set up.
		CursorLoader appInfoLoader = new CursorLoader(this, appInfoUri, PROJECTION, null, null, null);
		Cursor cursor = appInfoLoader.loadInBackground();
		while (cursor.moveToNext()) {
			ShareInfoItem item = new ShareInfoItem();
			item.setId(cursor.getString(cursor.getColumnIndex("_id")));
			item.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
			// Keys are parsed as long so they match the long mAppId looked up in getView; a
			// non-numeric _id would throw NumberFormatException here.
			mAppInfoCache.put(Long.parseLong(item.getId()), item);
		}
		cursor.close();
	}

	/**
	 * Maps pull-down to a full reload from offset 0 and pull-up to the next page.
	 */
	private class LoadDatasListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Do work to refresh the list here.
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Do work to refresh the list here.
			onLoadMore();
		}
	}

	/**
	 * 刷新
	 */

	public void onRefresh() {
		// The true passed to startPost comes back as the cookie and tells processResult to replace
		// the list rather than append to it.
		logger.debug("onRefresh刷新...");
		try {
			// Drops any listing request still pending under the same token before starting a new
			// one.
			mBackgroundQueryHandler.cancelOperation(TOKEN_LIST_SHARE_RECORD);
			mEmptyTv.setText(R.string.loading_and_waiting);
			URI uri = new URI("http://sms.example/shs/app/shareRecord!listRecord.action");
			Map<String, Object> map = new HashMap<String, Object>();
			start = 0;
			map.put(PARAM_START, start + "");
			map.put(PARAM_LIMIT, limit + "");
			// The type goes in as an Integer, while start and limit are sent as strings.
			map.put(FLAG_SHARE_TYPE, mShareType);
			map.put("selfNumber", mAccount);
			mBackgroundQueryHandler.startPost(TOKEN_LIST_SHARE_RECORD, true, uri, map);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Ends the pull animation here, since no request was started that could end it.
			mPullRefreshListView.onRefreshComplete();
		}

	}

	/**
	 * 更多
	 */

	public void onLoadMore() {
		// Requests the page that begins at the current offset; false as the cookie makes
		// processResult append to the existing adapter.
		System.out.println("onLoadMore开始更多....");
		try {
			mBackgroundQueryHandler.cancelOperation(TOKEN_LIST_SHARE_RECORD);
			mEmptyTv.setText(R.string.loading_and_waiting);
			URI uri = new URI("http://sms.example/shs/app/shareRecord!listRecord.action");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(PARAM_START, start + "");
			map.put(PARAM_LIMIT, limit + "");
			map.put(FLAG_SHARE_TYPE, mShareType);
			map.put("selfNumber", mAccount);
			mBackgroundQueryHandler.startPost(TOKEN_LIST_SHARE_RECORD, false, uri, map);
		} catch (Exception e) {
			e.printStackTrace();
			mPullRefreshListView.onRefreshComplete();
		}
	}

	/**
	 * Receives POST replies for the activity and updates its views and paging state.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			// A missing cookie is treated as load-more.
			boolean isRefresh = cookie == null ? false : (Boolean) cookie;
			logger.debug("jsonresult=" + result.toString());
			if (result.success()) {
				processResult(result, isRefresh);
			} else {
				// Result code 1 is reported as no network, and any other failure as a network
				// failure. The list is left unchanged and the pull ends.
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
					mEmptyTv.setText(R.string.alert_no_network);
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
					mEmptyTv.setText(R.string.alert_fail_network);
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}

		/**
		 * Example: a refresh returning 20 rows sets start to 20, and a following load-more
		 * returning 15 rows appends them and sets start to 35. When total is 0 or less, or
		 * missing, the list and start are left as they were, but the pull still ends.
		 */
		private synchronized void processResult(HttpJsonResult result, boolean isRefresh) {
			System.out.println("--->分享记录： " + result );
			JSONObject jsonObj = result.getJsonResult();
			try {
				int total = jsonObj.getInt("total");
				if (total > 0) {
				try {
					JSONArray array = jsonObj.getJSONArray("extras");
					// extras[0] fills installMoney and extras[1] fills the summary money view; a
					// missing or short extras array leaves them unchanged.
					if(array.length()>1){
						mSummaryMoneyTv.setText(array.getString(1));
					}
					if(array.length()>0){
						installMoney.setText(array.getString(0));
					}
				} catch (Exception e) {
				}
					// A missing rows array throws JSONException to the outer catch, which skips
					// the list update.
					JSONArray jsonArray=jsonObj.getJSONArray("rows");
					try {
						List<ShareRecord> apps = new ArrayList<ShareRecord>();
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobj = (JSONObject) jsonArray.get(i);
							int pInfoId = jobj.getInt("opId");
							String phoneNum = jobj.getString("friendNumber");
							String date = jobj.getString("time");
							// Times must follow yyyy-MM-dd HH:mm:ss; any exception while reading a
							// row discards the whole batch, and start is not advanced.
							Date d = DateUtil.parseDate(date,"yyyy-MM-dd HH:mm:ss");
							long dateBefore = d.getTime();
							int packageId = jobj.getInt("appId");
							String result1 = jobj.getString("status");

							ShareRecord ar = new ShareRecord();
							ar.mAppId = packageId;
							ar.mId = pInfoId;
							ar.mNumber = phoneNum;
							ar.mTime = dateBefore;
							ar.mResult = result1;
							apps.add(ar);
						}
						// Refresh builds a new adapter from this page alone; load-more appends to
						// the current adapter and notifies it.
						if (isRefresh) {
							start = jsonArray.length();
							mAdapter = new ShareRecordAdapter(apps);
							setListAdapter(mAdapter);
						} else {
							start = start + jsonArray.length();
							mAdapter.addItems(apps);
							mAdapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						logger.error("解析操作数据失败" + e.getMessage());

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mPullRefreshListView.onRefreshComplete();
			// Shows the no-data text only when the adapter still holds no rows after the update
			// above.
			if (mAdapter.getCount() == 0) {
				mEmptyTv.setText(R.string.load_no_datas);
			}
		}
	}

	/**
	 * One parsed row: operation id, app id, friend's number, share time in epoch milliseconds and
	 * the raw status string.
	 */
	private class ShareRecord {
		private long mId;
		private long mAppId;
		private String mNumber;
		/**
		 * NEW and DOWNLOAD map to the not-downloaded and not-installed texts; any other status,
		 * null included, maps to the installed-and-registered text.
		 */
		public String getResult() {
			if (("NEW").equals(mResult))
				return "未下载安装!";
			else if (("DOWNLOAD").equals(mResult))
				return "未安装或注册!";
			else
				return "成功安装并注册!";
		}

		private String mResult;
		private long mTime;
	}

	/**
	 * Keeps its own list, so lists given to the constructor or to addItems are copied in rather
	 * than held.
	 */
	private class ShareRecordAdapter extends BaseAdapter {
		private List<ShareRecord> records = new ArrayList<ShareRecord>();

		public ShareRecordAdapter() {
		}

		public ShareRecordAdapter(List<ShareRecord> records) {
			this.records.addAll(records);
		}

		public void addItems(List<ShareRecord> items) {
			records.addAll(items);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public ShareRecord getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the operation id from the server.
			return records.get(position).mId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given and otherwise inflates item_share_record.
			View view = convertView;
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_share_record, parent, false);
			}
			ShareRecord item = getItem(position);
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon);
			// mAppId is autoboxed to Long to match the cache keys.
			ShareInfoItem appInfo = mAppInfoCache.get(item.mAppId);
			if (appInfo != null && appInfo.getIconUrl() != null) {
				mImageLoader.displayImage(appInfo.getIconUrl(), iconIv,
						mDisplayImageOptions, null);
			} else {
				iconIv.setImageResource(R.drawable.app_default);
			}
			TextView titleTv = (TextView) view.findViewById(R.id.title);
			titleTv.setText(item.mNumber);
			TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title);
			// Only app shares show the install status; other types show a fixed shared text.
			if(mShareType==TYPE_APP){
				subTitleTv.setText("已分享给好友，" + item.getResult());
			}else {
				subTitleTv.setText("已分享给好友。");
			}
			TextView timeTv = (TextView) view.findViewById(R.id.time);
			timeTv.setText(DateUtil.getDateText(item.mTime));
			return view;
		}

	}

}
