/*
 * Shows the message categories of one group, read from the local "category" table in ascending
 * "sort" order, and refreshes them from a server. onCreate clamps the group number, binds the
 * local cursor to a CursorAdapter and posts a request when the list is empty or this group was
 * last updated on another day. BackgroundQueryHandler receives the JSON reply, replaces the
 * group's rows in one transaction and swaps a new cursor into the adapter. Icons come from the
 * stored blob or are fetched by URL, and a freshly fetched icon is written back as a PNG blob.
 * Tapping a row opens the content screen for a result, and an OK result is forwarded to the parent
 * activity.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.xlistview.XListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 经典短信分类Activity
 */
public class ClassicSmsCategoryActivity extends BaseListActivity implements XListView.IXListViewListener, XListView.OnXScrollListener {
	
	/** 日志组件*/
	private static Log logger = LogFactory.getLog(ClassicSmsCategoryActivity.class);
	
	/** 请求码，用来附加短信内容*/
	private static final int REQUEST_CODE_ATTACH_CLASSIC_SMS_CONTENT = 1;
	
	/** 从服务器获取经典短信分类数据请求码要用到这个，其他就不用了*/
	private static final int TOKEN_QUERY_CATEGORY = 1;
	
	/** 上次更新的日期*/
	private long mLastUpdateTimestamp;
	
	/** 异步查询工具*/
	private BackgroundQueryHandler mBackgroundQueryHandler;
	
	/** 自定义的下拉刷新ListView*/
	private XListView xListView;

	/** 经典短信分组*/
	private int mItem = 0;
	
	/**图片加载工具 **/
	private ImageLoader mImageLoader = ImageLoader.getInstance();

	/** 加载图片用的属性类*/
	private DisplayImageOptions mDisplayImageOptions;
	
	/**
	 * Indexes follow the order of the projection in getCategoryFromLocal, so reordering that array
	 * means renumbering these; index 4 is msg_count.
	 */
	private static final int ID_COLUMN=0,NAME_COLUMN=1,ICON_COLUMN=2,ICON_URL_COLUMN=3,MSG_COLUMN_COLUMN=4;

	/**
	 *  复写方法
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classic_sms_category);
		// With no stored value this defaults to now, so the refresh label shows the current time
		// until the first successful fetch.
		mLastUpdateTimestamp = AppPreference.getLong("last_update_time_classic_category",
				System.currentTimeMillis());

		// The handler must exist before any onRefresh call below, since onRefresh posts through
		// it.
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_default_classic)
				.showImageForEmptyUri(R.drawable.ic_default_classic)
				.showImageOnFail(R.drawable.ic_default_classic)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();

		// Must run before the local query and any refresh, both of which put mItem into their
		// selection or parameters.
		initItem();
		// 获取界面控件
		xListView = (XListView) getListView();
		// 禁止上拉加载更多
		xListView.setPullLoadEnable(false);
		// 监听事件
		xListView.setXListViewListener(this);
		xListView.setOnScrollListener(this);
		xListView.setOnItemClickListener(new CategoryItemClickListener());

		// 从本地读取分类数据
		Cursor categroyCursor = getCategoryFromLocal();
		CategoryAdapter adapter = new CategoryAdapter(this, categroyCursor);

		// 设置adapter
		setListAdapter(adapter);
		
		// A fetch starts when the local list is empty or the per-group stamp is not from today; a
		// missing stamp reads as 0, which is never today.
		if(adapter.getCount() == 0){
			// 查询网络数据
			onRefresh();
		} else {
			// 判断下今天有没有更新过
			long lastUpdate = AppPreference.getLong("sms_category_last_update_index_" + mItem, 0);
			if (!DateUtil.isTheSameDay(lastUpdate, System.currentTimeMillis())) {
				// 查询网络数据
				onRefresh();
			}
		}
	}

	/**
	 * 经典短信分组，取值0到2，越界时取0
	 */
	private void initItem(){
		mItem = getIntent().getIntExtra("item", 0);
		// Any value outside 0..2 falls back to 0; an extra of 5 gives group 0.
		if(mItem<0 || mItem>2){
			mItem = 0;
		}
	}
	
	/**
	 * 从本地数据库中取到分类数据
	 */
	private Cursor getCategoryFromLocal(){
		Uri uri = AppDatas.CONTENT_CATEGORY_URI;
		String[] projection = new String[]{
				"_id",
				"name",
				"icon",
				"icon_url",
				"msg_count"};
		// mItem is a clamped int, so the selection reads like "group_id=1".
		String selestion = "group_id" + "=" + mItem;
		String sortOrder = "sort" + " asc";
		CursorLoader loader = new CursorLoader(this, uri, projection, selestion, null, sortOrder);
		// loadInBackground is called directly, so the query runs on the calling thread and no
		// loader manages the cursor; the adapter holds it until onDestroy releases it.
		Cursor categroyCursor = loader.loadInBackground();
		return categroyCursor;
	}
	
	@Override
	public void onRefresh() {
		System.out.println("onRefresh开始刷新....");
		try {
			URI uri = new URI("http://service.example/shs/app/classicSms!getCategory.action");
			Map<String, Object> params = new HashMap<String, Object>();
			// The group number is sent in its string form, such as "2".
			params.put("groupId", mItem + "");
			mBackgroundQueryHandler.startPost(TOKEN_QUERY_CATEGORY,
					null, uri, params);
		} catch (Exception e) {
			// If building the URI or starting the post throws, the header indicator is stopped
			// here, since no completion callback will arrive to stop it.
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		System.out.println("onLoadMore开始刷新....");
	}

	/**
	 * 复写方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The empty view text is reset to the loading message whenever the screen comes back.
		TextView tv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
		tv.setText(R.string.loading_and_waiting);
		if (mAdapter.getCount() == 0) {
			// 查询网络数据
			onRefresh();
		}
	}

	@Override
	protected void onDestroy() {
		((CursorAdapter) mAdapter).changeCursor(null);
		super.onDestroy();
	}
	
	/**
	 * 请求网络结果的监听事件处理
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		/** 请求数据的结果
		 * token=1	经典短信分类数据
		 */
		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			logger.debug("jsonresult=" + result.toString());
			if (result.success()) {
				// 保存最近一次更新的时间戳
				mLastUpdateTimestamp = System.currentTimeMillis();
				// Both stamps get the same value: the shared one drives the refresh label, the
				// per-group one drives the same-day check in onCreate.
				AppPreference.putLong("last_update_time_classic_category", mLastUpdateTimestamp);
				xListView.setRefreshTime(DateUtil.getDateText(ClassicSmsCategoryActivity.this, mLastUpdateTimestamp));
				AppPreference.putLong("sms_category_last_update_index_" + mItem, mLastUpdateTimestamp);
				processResult(result);
			} else {
				// 结果码1表示网络不可用
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network,
							Toast.LENGTH_SHORT).show();
				}
				// The cast assumes the list's adapter is a HeaderViewListAdapter wrapping the
				// CursorAdapter, which it unwraps.
				CursorAdapter cAdapter = (CursorAdapter)((HeaderViewListAdapter)xListView.getAdapter()).getWrappedAdapter();
				int count = cAdapter.getCount();
				// The failure text replaces the loading text only when nothing is shown; existing
				// rows stay visible.
				if(count == 0){
					TextView tv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
					tv.setText(R.string.fail_loading_content);
				}
				
			}
			// Reached on both success and failure, so the header indicator always stops once a
			// reply arrives.
			xListView.stopRefresh();
		}
		
		/**
		 * 解析json数据
		 */
		private synchronized void processResult(HttpJsonResult result){
			JSONObject jsonObj = result.getJsonResult();
			try{
				int total = jsonObj.getInt("total");
				// A total of 0 or less leaves the local rows and the current cursor untouched.
				if(total > 0){
					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					AppDatabaseHelper helper = AppDatabaseHelper.getInstance(mContext);
					SQLiteDatabase db = helper.getWritableDatabase();
					db.beginTransaction(); // 开始事务
					try {
						// 插入以前先删除，因为可能有更改删除
						String where = "group_id" + "=" +mItem;
						// The whole group is deleted first so categories removed on the server
						// disappear; inside the transaction, an exception ends it without success
						// and the old rows stay.
						db.delete("category", where, null);
						final int len = jsonArray.length();
						for(int i=0; i<len; i++){
							JSONObject category = (JSONObject)jsonArray.get(i);
							int categoryId = category.getInt("id");
							int group = category.getInt("group");
							int msgCount = category.getInt("msgCount");
							String name = category.getString("name");
							String imgUrl = category.getString("iconUrl");
							int sort = category.getInt("sort");
							
							// 插入新的记录数据
							ContentValues values = new ContentValues();
							// The server's id becomes the row _id, which later reaches the click
							// listener as the row id.
							values.put("_id", categoryId);
							values.put("group_id",group);
							values.put("msg_count", msgCount);
							values.put("name",name);
							values.put("icon_url", imgUrl);
							values.put("sort", sort);
							// The icon column is not filled, so every inserted row starts without
							// a blob and its icon is fetched again by URL.
							db.insert("category", null, values);
						}
						db.setTransactionSuccessful(); // 设定事务标志为successful
					} catch (Exception e) {
						logger.error("解析操作数据失败" + e.getMessage());
					} finally {
						db.endTransaction(); // 结束事务
						// The requery sits in finally so the list shows whatever the database
						// holds after either commit or rollback.
						Cursor categroyCursor = getCategoryFromLocal();
						CursorAdapter cAdapter = (CursorAdapter)((HeaderViewListAdapter)xListView.getAdapter()).getWrappedAdapter();
						cAdapter.changeCursor(categroyCursor);
					}
				}
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * 显示滚动监听器
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Each scroll state change refreshes the header's last-update label from the stored
		// timestamp.
		xListView.setRefreshTime(DateUtil.getDateText(this, mLastUpdateTimestamp));
	}

	/**
	 * 显示滚动监听器
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onXScrolling(View view) {
	}
	
	/**
	 * 实现ListView的adapter
	 */
	private class CategoryAdapter extends CursorAdapter {

		/** android 属性**/
		private LayoutInflater mInflater;
		private AnimateFirstDisplayListener mAnimateFirstDisplayListener;
	
		/**
		 * 构造方法
		 */
		public CategoryAdapter(Context context, Cursor c) {
			super(context, c);
			mInflater = (LayoutInflater) (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();
		}

		/**
		 * 绑定列表视图
		 */
		@Override
		public void bindView(View view, Context context, Cursor cursor) {

			// The blob is null until an icon fetched by URL has been saved by the loading
			// listener.
			byte[] icon = cursor.getBlob(ICON_COLUMN);
			ImageView iconIv = (ImageView)view.findViewById(R.id.catetory_icon);
			if (icon!=null) {
				Bitmap bmp = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				iconIv.setImageBitmap(bmp);
			} else {
				String iconUrl = cursor.getString(ICON_URL_COLUMN);
				// The listener passed here saves the loaded image, so later binds take the blob
				// branch.
				mImageLoader.displayImage(iconUrl, iconIv, mDisplayImageOptions, mAnimateFirstDisplayListener);
			}
			
			TextView nameTv = (TextView)view.findViewById(R.id.category_name);
			nameTv.setText(cursor.getString(NAME_COLUMN));
			TextView countTv = (TextView)view.findViewById(R.id.msg_cunt);
			// The count is wrapped in parentheses, e.g. 12 shows as "(12)".
			countTv.setText("("+cursor.getString(MSG_COLUMN_COLUMN)+")");
		}
		

		/**
		 * 产生视图
		 */
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return mInflater.inflate(R.layout.item_classic_category, parent, false);
		}
	}
	
	/**
	 *  图片加载监听
	 */
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/** 显示的图片的网址*/
		private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The synchronized list ties the fade-in and the database save to the first load
				// of each URI for the life of this listener.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					//本地保存
					try{
						//把网络加载到的图片保存到对应分类的icon字段,下次直接从本地显示
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect.
						loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
						ContentValues values = new ContentValues();
						values.put("icon", baos.toByteArray());
						baos.close();
						//更新到数据库中
						getContentResolver().update(AppDatas.CONTENT_CATEGORY_URI, values, "icon_url" + "=?", new String[]{imageUri});
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 *  分类条目的监听事件实现类
	 */
	private class CategoryItemClickListener implements AdapterView.OnItemClickListener
     { 
		 
        /**
         * 监听分类条目
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	// getItemAtPosition accounts for the list header, so the raw position is used; the
        	// item is the adapter's cursor, moved to that row.
        	CursorWrapper cursor = (CursorWrapper)xListView.getItemAtPosition(position);
        	Intent intent = new Intent(ClassicSmsCategoryActivity.this, ClassicSmsContentActivity.class);
        	// The id is the row _id, which holds the server category id.
        	intent.putExtra("category_id", id);
        	intent.putExtra("category_title", cursor.getString(NAME_COLUMN));
			//添加用户分析统计
        	UserAnalyzer.classicSms(ClassicSmsCategoryActivity.this, cursor.getString(NAME_COLUMN));
        	//添加回传标识参数
        	intent.putExtra("tag_request_content", getIntent().getIntExtra("tag_request_content", 0));
 			startActivityForResult(intent, REQUEST_CODE_ATTACH_CLASSIC_SMS_CONTENT);
		}  
     }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the content screen is handled; it is handed to the parent
		// activity and this screen closes, so the choice reaches the message editor.
		if(REQUEST_CODE_ATTACH_CLASSIC_SMS_CONTENT==requestCode && Activity.RESULT_OK==resultCode){
			//延续返回代码到写短信页面
			getParent().setResult(resultCode, data);
			finish();
		}
	}
}
