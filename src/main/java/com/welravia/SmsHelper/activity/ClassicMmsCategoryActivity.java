/*
 * Shows one category of ready-made MMS items as a pull-to-refresh grid of thumbnails, first from
 * the local mms_content table and then from an HTTP list endpoint. The "item" extra picks the
 * category (0 to 2), which is used in the SQL filter, the request parameters and the preference
 * key for the last update time. Pulling down fetches the first page and replaces the category's
 * stored rows, then rebuilds the adapter from the database. Pulling up fetches the next page
 * starting at `start` and appends it to the adapter only. Tapping a loaded thumbnail opens
 * ClassicMmsBrowseActivity, and an OK result from it is passed up to the parent activity.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.MmsData;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * @note：经典彩信分类列表页
 */
public class ClassicMmsCategoryActivity extends BaseActivity {
	private static final int TOKEN_QUERY_MMS = 1;
	private static Log logger = LogFactory.getLog(ClassicMmsCategoryActivity.class);
	private static final String PARAM_START = "start";
	private static final String PARAM_LIMIT = "limit";
	/**
	 * Column indexes into PROJECTION; they must stay in step with its order.
	 */
	private static final int ID_COLUMN = 0;
	private static final int CATEGORY_ID_COLUMN = 1;
	private static final int TYPE_COLUMN = 2;
	private static final int TITLE_COLUMN = 3;
	private static final int CONTENT_COLUMN = 4;
	private static final int ICON_COLUMN = 5;
	private static final int ICON_URL_COLUMN = 6;

	private static final String[] PROJECTION = { "_id", "category_id", "type", "title",
			"content", "icon", "icon_url" };

	private BackgroundQueryHandler mBackgroundQueryHandler;

	private GridView mGridView;
	private PullToRefreshGridView mPullToRefreshGridView;
	private ContentPaginationAdapter mAdapter;
	private int mItem = 0;
	/**
	 * Offset for the next pull-up page. A successful refresh resets it to the number of rows
	 * received, and each pull-up adds the number of rows it got: a refresh returning 12 rows sets
	 * it to 12, and the next pull-up asks for start=12 and moves it to 24.
	 */
	private int start = 12;
	private int limit = 12;
	/**
	 * True when the intent carries TAG_REQUEST_CONTENT equal to FLAG_REQUEST_CONTENT; the flag is
	 * then passed on to the browse screen.
	 */
	private boolean mIsReuqestContent;
	public static final String TAG_REQUEST_CONTENT = "tag_request_content";
	private static final int REQUEST_CODE_MMS_CONTENT_BROWSER = 1;
	public static final int FLAG_REQUEST_CONTENT = 1;
	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsReuqestContent = getIntent().getIntExtra(TAG_REQUEST_CONTENT, 0) == FLAG_REQUEST_CONTENT;
		// Must be built before initViews, because the first adapter's getView already passes these
		// options to the image loader.
		mDisplayImageOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
		// 加载布局
		setContentView(R.layout.activity_classic_mms_category);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		// initItem has to run before initViews, since the local query and the last-update
		// preference key both read mItem.
		initItem();
		initViews();
	}

	private void initViews() {
		mPullToRefreshGridView = (PullToRefreshGridView) this.findViewById(R.id.pull_refresh_grid);
		// BOTH turns on pull-down (refresh from offset 0) and pull-up (next page) through
		// LoadMmsListener.
		mPullToRefreshGridView.setMode(PullToRefreshBase.Mode.BOTH);
		mGridView = (GridView) mPullToRefreshGridView.getRefreshableView();
		mGridView.setEmptyView(findViewById(R.id.empty_tv));
		mPullToRefreshGridView.setOnRefreshListener(new LoadMmsListener());

		mAdapter = new ContentPaginationAdapter(this, this.getMmsContentFromLocal());
		mGridView.setAdapter(mAdapter);
		// A transparent selector, so a tapped cell shows no highlight.
		mGridView.setSelector(new ColorDrawable(0));
		mGridView.setOnItemClickListener(new BrowseMmsListener());

		// With no stored rows it fetches at once; otherwise it fetches only when the last
		// successful fetch for this category was on another day, or never happened (stored value
		// 0).
		if (mAdapter.getCount() == 0) {
			this.doPullDownToRefresh();
		} else {
			long lastUpdateTime = AppPreference.getLong("mm_category_last_update_index_" + mItem, 0);
			if (!DateUtil.isTheSameDay(lastUpdateTime, System.currentTimeMillis())) {
				doPullDownToRefresh();
			}
		}
	}

	private void doPullDownToRefresh() {
		try {
			URI uri = new URI("http://content.example/shs/app/classicMms!listContent.action");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("categoryId", mItem + "");
			// A refresh always asks for the first page, whatever was paged in before.
			this.start = 0;
			params.put(PARAM_START, start + "");
			params.put(PARAM_LIMIT, limit + "");
			mBackgroundQueryHandler.startPost(TOKEN_QUERY_MMS, true, uri, params);
		} catch (Exception e) {
			mPullToRefreshGridView.onRefreshComplete();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a confirmed choice from the browse screen is forwarded. The hosting tab activity
		// gets the result data, and this child finishes.
		if (REQUEST_CODE_MMS_CONTENT_BROWSER == requestCode && RESULT_OK == resultCode) {
			this.getParent().setResult(resultCode, data);
			this.finish();
		}
	}

	/**
	 * 内部类：异步查询
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			// The cookie is read as the refresh flag; a null cookie counts as a pull-up.
			boolean isRefresh = null == cookie ? false : (Boolean) cookie;
			logger.debug("jsonresult=" + result.toString());
			if (result.success()) {
				// The timestamp is stored on any successful response, even when it holds no rows;
				// initViews reads it for its same-day check.
				AppPreference.putLong("mm_category_last_update_index_" + mItem, System.currentTimeMillis());
				processResult(result, isRefresh);
			} else {
				// Result code 1 gets the no-network message, and any other failure gets the
				// generic one.
				if (1 == result.getResultCode()) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
				}
				if (mGridView.getCount() == 0) {
					((TextView) mGridView.getEmptyView().findViewById(R.id.empty_tv)).setText(R.string.fail_loading_content);
				}
			}
			// Runs on both branches, so the pull indicator is always dismissed.
			mPullToRefreshGridView.onRefreshComplete();
		}

		private synchronized void processResult(HttpJsonResult result, boolean isRefresh) {
			JSONObject jsonObj = result.getJsonResult();
			try {
				int total = jsonObj.getInt("total");
				// With a total of 0 or less, neither the table nor the adapter changes.
				if (total > 0) {
					if (isRefresh) {// 下拉刷新
						JSONArray jsonArray = jsonObj.getJSONArray("rows");
						// 解析成 ContentValues 集合然后删除并插入
						List<ContentValues> datas = new ArrayList<ContentValues>();
						// Every row is parsed before the database is touched. If one row is
						// malformed, the method shows a toast and returns, so the stored rows stay
						// as they were.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject mms = (JSONObject) jsonArray.get(i);
								ContentValues values = new ContentValues();

								int categoryId = mms.getInt("categoryId");
								int type = mms.getInt("type");
								String title = mms.getString("title");
								String content = mms.getString("content");
								String iconUrl = mms.getString("iconUrl");

								values.put("category_id", categoryId);
								values.put("type", type);
								values.put("title", title);
								values.put("content", content);
								values.put("icon_url", iconUrl);
								datas.add(values);
							} catch (Exception e) {
								logger.error("解析操作数据失败" + e.getMessage());
								Toast.makeText(mContext, "获取数据失败!", Toast.LENGTH_SHORT).show();
								return;
							}
						}
						// 删除并插入
						AppDatabaseHelper helper = AppDatabaseHelper.getInstance(mContext);
						SQLiteDatabase db = helper.getWritableDatabase();
						// Deleting and inserting in one transaction means a failed insert rolls
						// back to the previous rows instead of leaving the category half empty.
						db.beginTransaction();
						try {

							db.delete("mms_content", "category_id=" + mItem, null);

							for (ContentValues values : datas) {
								db.insert("mms_content", null, values);
							}
							db.setTransactionSuccessful();
							// Set only when the transaction is marked successful.
							start = jsonArray.length();
						} catch (Exception e) {
							Toast.makeText(mContext, "获取数据失败!", Toast.LENGTH_SHORT).show();
						} finally {
							db.endTransaction();
							// Runs whether or not the write succeeded, so the grid always shows
							// what the table now holds. This is the new or the rolled-back rows.
							mAdapter = new ContentPaginationAdapter(mContext, getMmsContentFromLocal());
							mGridView.setAdapter(mAdapter);
						}
					} else {
						// On pull-up the rows go only into the adapter's list, not into
						// mms_content, so they are gone on the next refresh or launch.
						JSONArray jsonArray = jsonObj.getJSONArray("rows");
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject mms = (JSONObject) jsonArray.get(i);
								int categoryId = mms.getInt("categoryId");
								int type = mms.getInt("type");
								String title = mms.getString("title");
								String content = mms.getString("content");
								String iconUrl = mms.getString("iconUrl");
								MmsData data = new MmsData();
								data.setCategoryId(categoryId);
								data.setContent(content);
								data.setTitle(title);
								data.setIconUrl(iconUrl);
								data.setType(type);
								mAdapter.addItem(data);
							}
							mAdapter.notifyDataSetChanged();
							start += jsonArray.length();
						} catch (Exception e) {
							logger.error("解析操作数据失败" + e.getMessage());
							mAdapter.notifyDataSetChanged();
							start += jsonArray.length();
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class BrowseMmsListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			MmsData data = (MmsData) mGridView.getAdapter().getItem(position);
			Intent intent = new Intent(ClassicMmsCategoryActivity.this, ClassicMmsBrowseActivity.class);
			intent.putExtra("mms", data);
			GifImageView contentIv = (GifImageView) view.findViewById(R.id.mms_thumb);

			// The tag is false while the placeholder is shown. getView sets it to true for stored
			// bytes, and the loading listener sets it when a download finishes, so only loaded
			// thumbnails open the browse screen.
			Boolean existed = (Boolean) contentIv.getTag();
			if (existed) {
				if (mIsReuqestContent) {
					intent.putExtra(TAG_REQUEST_CONTENT, 1);
				}
				startActivityForResult(intent, REQUEST_CODE_MMS_CONTENT_BROWSER);
			} else {
				Toast.makeText(ClassicMmsCategoryActivity.this, "图片正在加载，请稍等!", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class LoadMmsListener implements PullToRefreshBase.OnRefreshListener2<GridView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
			doPullDownToRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			try {
				URI uri = new URI("http://content.example/shs/app/classicMms!listContent.action");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("categoryId", mItem + "");
				// Unlike a refresh, this sends the current offset unchanged; start only moves once
				// a response is processed.
				params.put(PARAM_START, start + "");
				params.put(PARAM_LIMIT, limit + "");
				mBackgroundQueryHandler.startPost(TOKEN_QUERY_MMS, false, uri, params);
			} catch (Exception e) {
				mPullToRefreshGridView.onRefreshComplete();
			}
		}
	}

	/**
	 * 内部类：内容adapter
	 */
	private class ContentPaginationAdapter extends BaseAdapter {
		private List<MmsData> mItems;
		private Context mContext;
		private AnimateFirstDisplayListener mAnimateFirstDisplayListener;

		// 接受数据
		public ContentPaginationAdapter(Context context, List<MmsData> items) {
			mItems = items;
			mContext = context;
			// Each adapter gets its own listener, so replacing the adapter on refresh also resets
			// the record of URIs already faded in.
			mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		}

		// 内容长度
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

		// 获取视图
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_mms_thumb, null);
			}
			MmsData content = mItems.get(position);
			byte[] iconBytes = content.getIcon();
			GifImageView contentIv = (GifImageView) view.findViewById(R.id.mms_thumb);
			// A recycled view is first reset to the placeholder and to "not loaded", so the
			// previous item's image and state do not carry over.
			contentIv.setTag(false);
			contentIv.setImageResource(R.drawable.ic_menu_picture);
			// 本地数据则直接显示
			if (null != iconBytes) {
				// 从本地读取数据设置
				try {
					// Stored bytes are tried as a GIF first. If GifDrawable throws IOException,
					// they are decoded as a still bitmap, and a failure there keeps the
					// placeholder.
					contentIv.setImageDrawable(new GifDrawable(iconBytes));
				} catch (IOException e) {
					try {
						Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
						contentIv.setImageBitmap(iconBitmap);
					} catch (Exception e1) {
					}
				}
				// Marked as loaded whenever bytes exist, even if both decodes failed.
				contentIv.setTag(true);
			} else {
				String iconUrl = content.getIconUrl();
				// Rows with no stored icon bytes are loaded from the URL and cached on disc. The
				// tag turns true in AnimateFirstDisplayListener.
				mImageLoader.displayImage(iconUrl, contentIv, mDisplayImageOptions, mAnimateFirstDisplayListener);
			}
			return view;
		}

		public void addItem(MmsData c) {
			mItems.add(c);
		}

	}

	/**
	 * 从本地数据库读取数据
	 * 
	 */
	private List<MmsData> getMmsContentFromLocal() {
		List<MmsData> datas = new ArrayList<MmsData>();
		Uri uri = AppDatas.CONTENT_MMS_CONTENT_URI;
		String selestion = "category_id=" + mItem;
		CursorLoader loader = new CursorLoader(this, uri, PROJECTION, selestion, null, null);
		// loadInBackground runs the query on the calling thread, which here is the UI thread.
		Cursor cursor = loader.loadInBackground();
		while (cursor.moveToNext()) {
			MmsData data = new MmsData();
			data.setId(cursor.getLong(ID_COLUMN));
			data.setCategoryId(cursor.getInt(CATEGORY_ID_COLUMN));
			data.setType(cursor.getInt(TYPE_COLUMN));
			data.setTitle(cursor.getString(TITLE_COLUMN));
			data.setContent(cursor.getString(CONTENT_COLUMN));
			data.setIcon(cursor.getBlob(ICON_COLUMN));
			data.setIconUrl(cursor.getString(ICON_URL_COLUMN));
			datas.add(data);
		}
		logger.debug("mms_content size=" + cursor.getCount());
		cursor.close();
		return datas;
	}

	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Holds the URIs already faded in for this listener, so a repeat display of the same URI
		 * shows without animation.
		 */
		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				if (null != view) {
					// Marks the thumbnail as loaded, which lets BrowseMmsListener open it.
					view.setTag(true);
				}
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					logger.debug("firstDisplay=" + imageUri);
					// 记录数据为已经展示过
					displayedImages.add(imageUri);
					FadeInBitmapDisplayer.animate(imageView, 500);
				} else {
					logger.debug("not firstDisplay=" + imageUri);
				}
			}
		}
	}

	private void initItem() {
		mItem = getIntent().getIntExtra("item", 0);
		// 只有3类
		if (mItem < 0 || mItem > 2) {
			mItem = 0;
		}
	}
}
