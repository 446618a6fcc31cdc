/*
 * Shows two ShareFragment pages in a ViewPager and keeps the local app_info table in step with a
 * remote app list. On every resume checkAppInfos posts a list request, at most once per day by a
 * stored timestamp. BackgroundQueryHandler takes the reply, reads the current "_new" flags through
 * getShareNewMap, and replaces all app_info rows in one transaction. It then stamps the update
 * time and tells both fragments and a hosting MainActivity to refresh. A receiver registered in
 * onCreate and removed in onDestroy lets a broadcast trigger the same fragment reload.
 */
package com.welravia.SmsHelper.activity;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseFragmentActivity;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 精品推荐
 */
public class ShareFragmentActivity extends BaseFragmentActivity implements MainActivity.OnTabActivityResultListener {
	private static final int TOKEN_SHARE_SUMMARY = 2;
	/**
	 * Token sent with the list request; onPostComplete treats every reply the same way whatever
	 * its token.
	 */
	private static final int TOKEN_LIST_SHARE_APPS = 1;
	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in an int.
	 */
	private static final int DAY_1 = 24 * 3600 * 1000;

	private ViewPager mViewPager;
	private BackgroundQueryHandler mBackgroundQueryHandler;

	private ShareFragemntAdapter mAdapter;

	private ShareFragment mShareAppFragment;
	private ShareFragment mShareMsgFragment;

	/**
	 * Created once with the activity so that unbindReceiver unregisters the same instance that
	 * bindReceiver registered.
	 */
	private RefreshShareAppListReceiver mRefreshShareAppListReceiver = new RefreshShareAppListReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_fragment);

		mBackgroundQueryHandler = new BackgroundQueryHandler(this);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);

		List<ShareFragment> items = new ArrayList<ShareFragment>();
		mShareAppFragment = new ShareFragment();
		Bundle appBundle = new Bundle();
		// The "type" argument, 0 here and 1 for the second page, is what tells the two otherwise
		// identical ShareFragment instances apart.
		appBundle.putInt("type", 0);
		mShareAppFragment.setArguments(appBundle);

		Bundle msgBundle = new Bundle();
		msgBundle.putInt("type", 1);
		mShareMsgFragment = new ShareFragment();
		mShareMsgFragment.setArguments(msgBundle);
		items.add(mShareAppFragment);
		items.add(mShareMsgFragment);

		mAdapter = new ShareFragemntAdapter(items);
		mViewPager.setAdapter(mAdapter);

		// With only two pages, a limit of 4 keeps both fragments alive, so reloads and tip changes
		// can reach the page that is not showing.
		mViewPager.setOffscreenPageLimit(4);
		mViewPager.setOnPageChangeListener(new SharePageChangeListener());

		bindReceiver();
	}

	private void bindReceiver() {
		IntentFilter refreshListfilter = new IntentFilter();
		refreshListfilter.addAction("BROADCAST.UI.SHARE_APP_LIST_REFRESH");
		registerReceiver(mRefreshShareAppListReceiver, refreshListfilter);
	}

	private void unbindReceiver() {
		unregisterReceiver(mRefreshShareAppListReceiver);
	}

	@Override
	protected void onDestroy() {
		unbindReceiver();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume; the once-a-day throttle lives inside checkAppInfos.
		checkAppInfos();
	}

	public void switchFragment() {
		int currentItem = mViewPager.getCurrentItem();
		// Toggles between the two pages: 0 goes to 1, and 1 wraps back to 0.
		currentItem = (currentItem + 1) >= 2 ? 0 : currentItem + 1;
		mViewPager.setCurrentItem(currentItem, true);
	}

	private void checkAppInfos() {
		logger.debug("checkAppInfos....1");
		long lastUpdate = AppPreference.getLong("last_update_share_apps", 0);
		long runTime = System.currentTimeMillis();
		// A missing timestamp reads as 0, so the first run always fetches; after a successful
		// update at time T, the next fetch happens only on a resume later than T + 86,400,000 ms.
		if ((lastUpdate + DAY_1) < runTime) {
			logger.debug("checkAppInfos....2");

			try {
				URI uri1 = new URI("https://share-apps.example/shs/app/appAction!listAppInfos.action");
				Map<String, Object> params = new HashMap<String, Object>();

				String account = AppPreference.getString("account", "");

				// The account parameter is sent only when one is stored; an empty account posts no
				// parameters.
				if (!TextUtils.isEmpty(account)) {
					params.put("account", account);
				}

				// The null cookie makes onPostComplete read isRefresh as false.
				mBackgroundQueryHandler.startPost(TOKEN_LIST_SHARE_APPS, null, uri1, params);

			} catch (URISyntaxException e) {
				e.printStackTrace();
			}

		}
	}

	private class RefreshShareAppListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("BROADCAST.UI.SHARE_APP_LIST_REFRESH".equals(action)) {
				mShareAppFragment.reloadAppInfos();
				mShareMsgFragment.reloadAppInfos();
			}
		}
	}

	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult jsonresult) {
			boolean isRefresh = cookie == null ? false : (Boolean) cookie;

			ShareFragmentActivity.this.logger.debug("jsonresult=" + jsonresult.toString());

			if (jsonresult.success()) {
				processResult(jsonresult, isRefresh);
			} else if (jsonresult.getResultCode() == 1) {
				Toast.makeText(mContext, R.string.alert_no_network_for_apps, Toast.LENGTH_SHORT).show();
			}
		}

		private synchronized void processResult(HttpJsonResult jsonresult, boolean isRefresh) {
			JSONObject jsonObj = jsonresult.getJsonResult();
			try {
				int total = jsonObj.getInt("total");
				// A total of 0 or less leaves the existing table and the timestamp untouched, so
				// the next resume fetches again.
				if (total > 0) {
					// 重新加载数据库和界面
					Map<Integer, Long> shareStatMap = new HashMap<Integer, Long>();
					// Read before the delete below so apps already known keep their "_new" flag;
					// an app id missing from this map is inserted as new.
					Map<Integer, Boolean> shareNewMap = getShareNewMap();

					// Per-app counts are optional: any parse error here is swallowed, and apps
					// without an entry get 0. For example, extras [{appId:5,count:12}] gives app 5
					// a _count of 12.
					try {
						JSONArray extrasArray = jsonObj.getJSONArray("extras");
						for (int j = 0; j < extrasArray.length(); j++) {
							JSONObject appStat = (JSONObject) extrasArray.get(j);
							shareStatMap.put(appStat.getInt("appId"), appStat.getLong("count"));
						}
					} catch (Exception e) {
					}

					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					AppDatabaseHelper helper = AppDatabaseHelper.getInstance(mContext);
					SQLiteDatabase db = helper.getWritableDatabase();
					// The delete and all inserts share one transaction, so a bad row makes
					// endTransaction roll back and the old rows stay in place.
					db.beginTransaction();

					try {
						// 删除应用信息表中所有数据
						db.delete("app_info", null, null);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject appInfo = (JSONObject) jsonArray.get(i);
							int appId = appInfo.getInt("id");
							String appName = appInfo.getString("name");
							String shareContent = appInfo.getString("content");

							int appType = appInfo.getInt("type");
							String iconUrl = appInfo.getString("iconUrl");
							String appSubTitle = appInfo.getString("info");

							int sort = appInfo.getInt("sort");
							String url = appInfo.getString("url");
							int urlType = appInfo.getInt("urlType");

							Long count = shareStatMap.get(appId);
							Boolean storedNew = shareNewMap.get(appId);
							boolean isNew = storedNew == null ? true : storedNew;

							ContentValues values = new ContentValues();
							values.put("app_id", appId);
							values.put("title", appName);
							values.put("content", shareContent);
							values.put("icon_url", iconUrl);
							values.put("sub_title", appSubTitle);

							values.put("type", appType);
							values.put("_count", count == null ? 0L : count);

							values.put("_new", isNew);
							values.put("sort", sort);

							values.put("url", url);
							values.put("url_type", urlType);

							db.insert("app_info", null, values);
						}

						db.setTransactionSuccessful();

						// Written only after every row parsed, so a failed update is retried on
						// the next resume.
						AppPreference.putLong("last_update_share_apps", System.currentTimeMillis());

						// getParent is a MainActivity only when this screen is hosted as its tab;
						// otherwise the tip refresh is skipped.
						if (getParent() instanceof MainActivity) {
							MainActivity mainActivity = (MainActivity) getParent();
							mainActivity.refreshShareTip();
						}

						mShareAppFragment.reloadAppInfos();
						mShareMsgFragment.reloadAppInfos();

						ShareFragmentActivity.this.logger.debug("更新应用列表结束");
					} catch (Exception e) {
						ShareFragmentActivity.this.logger.error("解析操作数据失败" + e.getMessage());
					} finally {
						db.endTransaction();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private Map<Integer, Boolean> getShareNewMap() {
		Map<Integer, Boolean> shareNewMap = new HashMap<Integer, Boolean>();
		// Reads through the content provider, while processResult writes straight to the database.
		Cursor c = getContentResolver().query(AppDatas.CONTENT_APP_INFO_URI, new String[] { "app_id", "_new" }, null, null, null);

		while (c.moveToNext()) {
			int appId = c.getInt(0);
			// "_new" is stored as an integer, and any value above 0 counts as new.
			boolean newFlag = c.getInt(1) > 0;
			shareNewMap.put(appId, newFlag);
		}

		c.close();

		return shareNewMap;
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards tab results to onActivityResult, which currently ignores them.
		onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	private class SharePageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Picks the page that is not selected: position 0 gives 1, and position 1 gives 0.
			int otherPosition = position - 1 < 0 ? 1 : position - 1;
			ShareFragment currentFragment = mAdapter.getItem(position);
			ShareFragment otherFragment = mAdapter.getItem(otherPosition);
			currentFragment.setSwitchTipVisibility(View.VISIBLE);
			otherFragment.setSwitchTipVisibility(View.GONE);
		}

	}

	private class ShareFragemntAdapter extends FragmentPagerAdapter {

		List<ShareFragment> items;

		public ShareFragemntAdapter(List<ShareFragment> items) {
			super(getSupportFragmentManager());
			this.items = items;
		}

		@Override
		public ShareFragment getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public int getCount() {
			return items.size();
		}

	}
}
