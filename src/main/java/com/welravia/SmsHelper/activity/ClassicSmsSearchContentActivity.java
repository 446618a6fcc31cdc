/*
 * Shows classic SMS texts whose body contains a search term, first from the local message provider
 * and then from a paged HTTP search. onCreate reads the term and a picker flag from the intent,
 * loads category icons and local matches, and starts a remote refresh only when no local row
 * matches. onRefresh and onLoadMore post to the same URL through BackgroundQueryHandler. Its
 * onPostComplete either replaces the adapter or appends to it, and moves the start offset that
 * onLoadMore sends next. Each row either returns its text to the caller in picker mode or offers
 * forward and keep-to-favorites buttons.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.util.net.ImageDownloader;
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
 * 搜索经典短信下内容
 */
public class ClassicSmsSearchContentActivity extends BaseListActivity implements XListView.IXListViewListener{
	
	/**
	 * Extra key and value that a caller sets to put this screen in picker mode, where tapping a
	 * text returns it instead of showing the forward and keep buttons.
	 */
	public static final String TAG_REQUEST_CONTENT = "tag_request_content";
	public static final int FLAG_REQUEST_CONTENT = 1;
	
	/**搜索内容数据请求编号*/
	private static final int TOKEN_SEARCH_CONTENT = 1;
	/**请求参数-搜索词*/
	private static final String PARMA_CONTENT = "content";
	/**请求参数-从第几条数据开始请求*/
	private static final String PARAM_START = "start";
	/**请求参数-请求数据的条数*/
	private static final String PARAM_LIMIT = "limit";
	/**请求包含内容（搜索词）数据的URL*/
	private static final String TABLE_CONTENT_URL = "http://sms.example/shs/app/classicSms!listContent.action";
	
	/**
	 * Column order must match the column indexes below, which getContentFromLocal reads by
	 * position.
	 */
	private static final String[] PROJECTION = new String[]{
		"_id",
		"category_id",
		"body",
		"hot"
	};
	
	private static final int ID_COLUMN = 0;
	private static final int CATEGORY_ID_COLUMN = 1;
	private static final int BODY_COLUMN = 2;
	private static final int HOT_COLUMN = 3;
	
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ContentPaginationAdapter mAdapter;
	/**
	 * True in picker mode; getView checks it when inflating each row to choose which click
	 * handlers to attach.
	 */
	private boolean mIsReuqestContent;
	private XListView xListView;
	private String mContent;
	/**
	 * Category id to icon: the stored image bytes when present, otherwise the icon URL string,
	 * which getView tells apart with instanceof.
	 */
	private Map<Long, Object> mCategoryIcons;
	/**
	 * Offset sent with the next load-more request; processResult sets it after a refresh and
	 * advances it after each load-more.
	 */
	private int start = 0;
	private int limit = 20 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classic_sms_content);
		mIsReuqestContent = getIntent().getIntExtra(TAG_REQUEST_CONTENT, 0) == FLAG_REQUEST_CONTENT;
		mContent = getIntent().getStringExtra(PARMA_CONTENT);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		mCategoryIcons = getCategoryIcons();
		xListView = (XListView) getListView();
		xListView.setXListViewListener(this);
		xListView.setPullLoadEnable(true);
		// loadInBackground runs the local query synchronously here, so the adapter starts with
		// local matches, and the remote search is started only when there are none.
		mAdapter = new ContentPaginationAdapter(this, getContentFromLocal());
		xListView.setAdapter(mAdapter);
		if(mAdapter.getCount() == 0){
			onRefresh();
		}
	}

	/**
	 * Reads every category row once so getView can look icons up by id without querying per row. A
	 * row with a null blob stores its URL string, and a row with neither stores null, which
	 * getView shows as the default icon.
	 */
	private Map<Long, Object> getCategoryIcons(){
		CursorLoader loader = new CursorLoader(this, AppDatas.CONTENT_CATEGORY_URI, 
				new String[] {"_id", "icon", "icon_url"}, 
				null, null, null);
		Cursor c = loader.loadInBackground();
		Map<Long, Object> icons = new HashMap<Long, Object>();
		while(c.moveToNext()){
			Long categoryId = c.getLong(0);
			byte[] icon = c.getBlob(1);
			Object value = c.getString(2);
			if(icon != null){
				value = icon;
			}
			icons.put(categoryId, value);
		}
		c.close();
		return icons;
	}
	
	/**
	 * Matches bodies that contain mContent anywhere through a LIKE pattern; for example the term
	 * abc gives %abc%, and an empty term gives %%, which matches every body.
	 */
	private List<Content> getContentFromLocal(){
		List<Content> datas = new ArrayList<Content>();
		Uri uri = AppDatas.CONTENT_MESSAGE_URI;
		String selection = "body like ?";
		String[] selectionArgs = new String[]{"%" + mContent + "%"};
		
		CursorLoader loader = new CursorLoader(this, uri, PROJECTION, selection, selectionArgs, null);
		Cursor cursor = loader.loadInBackground();
		while(cursor.moveToNext()){
			Content c = new Content();
			c.mId = cursor.getLong(ID_COLUMN);
			c.mCategoryId = cursor.getLong(CATEGORY_ID_COLUMN);
			c.mBody = cursor.getString(BODY_COLUMN);
			c.mHot = cursor.getInt(HOT_COLUMN);
			
			datas.add(c);
		}
		cursor.close();
		return datas;
	}

	/**
	 * Sends only the search term, without start or limit, and passes true so the result replaces
	 * the adapter; if building the request throws, the refresh spinner is stopped.
	 */
	@Override
	public void onRefresh() {
		System.out.println("onRefresh开始刷新....");
		URI uri;
		try {
			uri = new URI(TABLE_CONTENT_URL);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(PARMA_CONTENT, mContent);
			mBackgroundQueryHandler.startPost(TOKEN_SEARCH_CONTENT, true, uri, params);
		} catch (Exception e) {
			xListView.stopRefresh();
		}
	}

	@Override
	public void onLoadMore() {
		System.out.println("onLoadMore开始更多....");
		URI uri;
		try {
			uri = new URI(TABLE_CONTENT_URL);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(PARMA_CONTENT, mContent);
			// start counts the rows already received through refresh and load-more, and limit asks
			// for 20 more.
			params.put(PARAM_START, start + "");
			params.put(PARAM_LIMIT, limit + "");
			// false marks this as load-more, so processResult appends instead of replacing the
			// adapter.
			mBackgroundQueryHandler.startPost(TOKEN_SEARCH_CONTENT, false, uri, params);
		} catch (Exception e) {
			xListView.stopLoadMore();
		}
		
	}
	
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;
		
		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		/**
		 * Runs for both request kinds and stops both spinners at the end, whatever the outcome.
		 */
		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			// A null cookie counts as load-more.
			boolean isRefresh = cookie == null ? false : (Boolean) cookie;
			logger.debug("jsonresult=" + result.toString());
			// result.getResultCode()=1网络连接异常
			if (result.success()) {
				xListView.setRefreshTime(DateUtil.getDateText(System.currentTimeMillis()));
				processResult(result, isRefresh);
			} else{
				// Result code 1 gets the no-network message; every other failure gets the generic
				// failure message.
				if(result.getResultCode() == 1){
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
				}
				// The list wraps the adapter in a HeaderViewListAdapter, so it is unwrapped to
				// count only data rows; the failure text replaces the empty view only when no rows
				// are shown.
				if(((ContentPaginationAdapter) ((HeaderViewListAdapter) xListView.getAdapter())
						.getWrappedAdapter()).getCount() == 0){
					TextView emptyTv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
					emptyTv.setText(R.string.fail_loading_content);
				}
			}
			xListView.stopRefresh();
			xListView.stopLoadMore();
		}
		
		/**
		 * Load-more appends to the current adapter and advances start by the number of rows
		 * received. For example, two pages of 20 give start 40. A refresh builds a new adapter and
		 * sets start to the number of rows it received.
		 */
		private synchronized void processResult(HttpJsonResult result, boolean isRefresh){
			JSONObject jsonObj = result.getJsonResult();
			try {
				// 获取总记录数total
				int total = jsonObj.getInt("total");

				// 如果数据源有数据
				if (total > 0) {
					// 判断是更多操作还是刷新操作(更多操作就添加adapter,刷新操作就换adapter)
					/* 以下是更多操作 */
					if (!isRefresh) {
						// Each appended row takes id, body, hot and category id from its JSON
						// object. A missing key throws JSONException, caught at the end, which
						// skips the notify and start update, though rows added before the failure
						// stay in the list.
						JSONArray jsonArray = jsonObj.getJSONArray("rows");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject category = (JSONObject) jsonArray.get(i);
							Content c = new Content();
							c.mId = category.getLong("id");
							c.mBody = category.getString("body");
							c.mHot = category.getInt("hot");
							c.mCategoryId = category.getLong("categoryId");
							/* 以下方法只是将数据放到adapter当中 */
							mAdapter.addItem(c);
						}

						mAdapter.notifyDataSetChanged();
						start = start + jsonArray.length();
					} else {
						/* 以下是刷新操作 */
						JSONArray jsonArray = jsonObj.getJSONArray("rows");
						// Rows go into a fresh list. The finally block installs it as the new
						// adapter even if parsing stops partway, and in that case start keeps its
						// old value because the assignment below is skipped.
						List<Content> datas = new ArrayList<Content>();
						try {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject category = (JSONObject) jsonArray.get(i);
								int categoryId = category.getInt("categoryId");
								String body = category.getString("body");
								int hot = category.getInt("hot");
								
								Content content = new Content();
								content.mBody = body;
								content.mCategoryId = categoryId;
								content.mHot = hot;
								
								datas.add(content);
							}
							start = datas.size();
						} catch (Exception e) {
							logger.error("解析操作数据失败" + e.getMessage());
						} finally {
							System.out.println("这是刷新操作");
							mAdapter = new ContentPaginationAdapter(mContext,datas);
							xListView.setAdapter(mAdapter);
						}
					}
				} else {
					// A total of zero or less leaves the current adapter in place and only changes
					// the empty view text.
					TextView emptyTv = (TextView) xListView.getEmptyView().findViewById(R.id.empty_tv);
					emptyTv.setText(R.string.no_records);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * One row's data, filled either from the local cursor or from a JSON row.
	 */
	private class Content {
		private long mId;
		private long mCategoryId;
		private String mBody;
		private int mHot;
	}
	
	/**
	 * Binds Content rows to item_classic_content views. Click listeners are attached once per
	 * inflated view and read the row text from the view tag at click time, so recycled views act
	 * on whatever row they currently show.
	 */
	private class ContentPaginationAdapter extends BaseAdapter {
		
		private List<Content> mItems;
		private Context mContext;
		private final ImageDownloader mImageDownloader;
		
		public ContentPaginationAdapter(Context context, List<Content> items){
			mItems = items;
			mContext = context;
			mImageDownloader = new ImageDownloader(context, context.getResources().getDrawable(R.drawable.ic_default_classic));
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
			return mItems.get(position).mId;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if(view == null){
				view = getLayoutInflater().inflate(R.layout.item_classic_content, parent, false);
				if(mIsReuqestContent){
					view.findViewById(R.id.buttons).setVisibility(View.INVISIBLE);
					TextView btn = (TextView) view.findViewById(R.id.content);
					btn.setOnClickListener(new SelectContentListener(view));
				}
				else{
					Button btn = (Button) view.findViewById(R.id.btn_forward);
					btn.setOnClickListener(new ForwardListener(view));
					
					btn = (Button) view.findViewById(R.id.btn_keep);
					btn.setOnClickListener(new KeepListener(view));
				}
			}
			Content content = mItems.get(position);
			// Icon lookup: null shows the default drawable, a byte array is decoded to a bitmap,
			// and a string is fetched through ImageDownloader.
			Object iconData = mCategoryIcons.get(content.mCategoryId);
			if(iconData == null){
				((ImageView) view.findViewById(R.id.catetory_icon)).setImageResource(R.drawable.ic_default_classic);
			}
			else if(iconData instanceof byte[]){
				byte[] icon = (byte[]) iconData;
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(icon, 0, icon.length);
				((ImageView) view.findViewById(R.id.catetory_icon)).setImageBitmap(iconBitmap);
			}
			else{
				String iconUrl = (String) iconData;
				mImageDownloader.download(iconUrl, (ImageView) view.findViewById(R.id.catetory_icon));
			}
			
			int hot = content.mHot;
			// Caps hot at 4. Star i is highlighted when i <= hot, so hot 0 lights one of the five
			// stars, hot 2 lights three and hot 4 lights all five.
			hot = (hot < 0 ? 0 : hot) > 4 ? 4 : hot;
			
			LinearLayout starts = (LinearLayout) view.findViewById(R.id.starts);
			// Old stars are removed first because a recycled view still holds the previous row's
			// five.
			starts.removeAllViews();
			for(int i = 0; i < 5; ++i){
				ImageView start = new ImageView(mContext);
				if(i <= hot){
					start.setImageResource(R.drawable.star_h);
				}
				else{
					start.setImageResource(R.drawable.star_n);
				}
				starts.addView(start);
			}
			
			((TextView) view.findViewById(R.id.content)).setText(content.mBody);
			// The tag carries the body to the click listeners, which read it when clicked.
			view.setTag(content.mBody);
			
			return view;
		}
		
		public void addItem(Content c){
			mItems.add(c);
		}
		
		private class ForwardListener implements View.OnClickListener{
			
			private View view;
			
			public ForwardListener(View view){
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				String content = (String) view.getTag();
				// Empty text opens nothing; otherwise the compose screen receives the body as the
				// sms_body extra.
				if(!TextUtils.isEmpty(content)){
					Intent intent = new Intent(ClassicSmsSearchContentActivity.this, ComposeMessageActivity.class);
					intent.putExtra("sms_body", content);
					startActivity(intent);
				}
			}
			
		}
		
		private class KeepListener implements View.OnClickListener{
			
			private View view;
			
			public KeepListener(View view){
				this.view = view;
			}

			@Override
			public void onClick(View v) {
				String content = (String) view.getTag();
				if(!TextUtils.isEmpty(content)){
					String selection = "content=?";
					// A favorites row with the same content counts as already kept, so the same
					// text is stored only once.
					Cursor c = getContentResolver().query(AppDatas.CONTENT_FAVORITES_URI, null, selection, new String[]{content}, null);
					if(c.getCount() > 0){
						Toast.makeText(ClassicSmsSearchContentActivity.this, 
								getString(R.string.alert_has_keeped), Toast.LENGTH_SHORT).show();
					}
					else{
						ContentValues values = new ContentValues();
						values.put("source", getString(R.string.title_classic_sms));
						values.put("content", content);
						getContentResolver().insert(AppDatas.CONTENT_FAVORITES_URI, values);
						Toast.makeText(ClassicSmsSearchContentActivity.this, 
								getString(R.string.keep_success), Toast.LENGTH_SHORT).show();
						UserAnalyzer.collect(ClassicSmsSearchContentActivity.this, UserAnalyzer.Collect.Collect);
					}
					c.close();
				}
			}
			
		}
		
		private class SelectContentListener implements View.OnClickListener{

			private View view;
			
			public SelectContentListener(View view){
				this.view = view;
			}
			
			@Override
			public void onClick(View v) {
				// Returns the body under the content extra with RESULT_OK and closes, and the
				// launching screen receives it in onActivityResult.
				String content = (String) view.getTag();
				Intent data = new Intent();
				data.putExtra("content", content);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
			
		}
		
	}

}
