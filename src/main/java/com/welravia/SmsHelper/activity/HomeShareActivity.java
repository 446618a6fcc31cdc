/*
 * Shows a pull-to-refresh list of shareable apps. The list is first filled from the local app-info
 * content provider, then replaced with a fresh list posted from the share service. refresh() sends
 * the request, and BackgroundQueryHandler.onPostComplete routes each response by its token. For
 * the list, processResult rewrites the app_info table in one transaction, and reLoadListInfo then
 * rereads the provider into shareList, which backs the adapter. onCreate must run findView, then
 * setUI, then setEvent: setUI needs the list view, and the activity-info click relies on the
 * handler that refresh() creates inside setUI.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.AppInfo;
import com.welravia.SmsHelper.data.ShareInfoItem;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.JsonUtil;
import com.welravia.SmsHelper.util.StringUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.dailog.CustomDialog;
import com.welravia.SmsHelper.widget.dailog.ShareDetailDialog;
import com.welravia.SmsHelper.widget.dailog.XDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the tab-result listener so results delivered to the hosting tab activity reach the
 * open share detail dialog.
 */
public class HomeShareActivity extends BaseActivity implements MainActivity.OnTabActivityResultListener{

	private Context mContext = this;
	private PullToRefreshListView list;
	/**
	 * Backing store for ShareListAdapter; reLoadListInfo clears and refills it, and the item click
	 * indexes into it.
	 */
	private List<ShareInfoItem> shareList = new ArrayList<ShareInfoItem>();
	private ShareListAdapter adapter;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private Button record;
	private Button award_record;
	private Button activity_info;

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	private DisplayImageOptions mDisplayImageOptions;
	private ProgressDialog mLoadDetailProgressDialog;
	
	private TextView empty_tv;

	// 任务TOKEN
	private final static int TOKEN_GETLIST = 0x1 << 12;
	private final static int TOKEN_SHARE_FRIENDS = 0x3 << 12;
	/**
	 * Responses carrying this token (8192) take the activity-info branch in onPostComplete; any
	 * other successful token goes through processResult.
	 */
	private final static int TOKEN_QUERY_ACTIVITY_IFNO = 0x1 << 13;

	/**
	 * Columns read by reLoadListInfo; each name here must match a getColumnIndex lookup there, or
	 * the row read fails and ends the load.
	 */
	private final static String[] PROJECTION = new String[] { "_id",
			"name", "iconUrl", "info", "content",
			"type", "url", "awardActivityId", "sort" };
	private XDialog mDialog;
	private TextView mDialogContentTv;
	
	private ShareDetailDialog shareDialog;
	
	private static final int REQUEST_CODE_OPEN_ADDRESSBOOK=2;
	
	/**
	 * Checkbox inside notifyDialog; its state is saved per account and checked before the dialog
	 * is shown again.
	 */
	private CheckBox dontNotify;
	private CustomDialog notifyDialog;
	private TextView tv_extra;
	private TextView btn_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home_share);
		findView();
		setUI();
		setEvent();
	}

	private void setEvent() {
		// 列表项
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Checks the network first so the detail dialog only opens when it can query.
				boolean isConnected = ServiceOperat.isNetworkConnected(mContext);
				if (isConnected) {
					String account = AppPreference.getString("account","");
					if ("".equals(account)) {
						Toast.makeText(mContext, R.string.need_login, Toast.LENGTH_SHORT).show();
					}else {
						Map<String, String> params = new HashMap<String, String>();
						// The pull-to-refresh list reports positions one higher than shareList
						// indices, so position 1 maps to shareList.get(0).
						params.put("appId", shareList.get(position - 1).getId());
						params.put("account", account);
						params.put("type", shareList.get(position - 1).getType());
						// Built on the parent activity (the tab host) rather than this embedded
						// activity, and kept in shareDialog so tab results can be forwarded to it.
						shareDialog = new ShareDetailDialog(getParent(),R.style.customDialogStyle,params);
						shareDialog.show();
					}
				}else {
					Toast.makeText(mContext, "当前网络未连接，请重新连接后重试！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		// 打开共享记录
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = AppPreference.getString("account","");
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(mContext, R.string.need_login, Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(mContext,ShareRecordActivity.class);
					intent.putExtra("account", account);
					startActivity(intent);
				}
			}
		});
		// 奖励记录
		award_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = AppPreference.getString("account","");
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(mContext, R.string.need_login, Toast.LENGTH_SHORT).show();
				}else {
					Intent intent = new Intent(mContext,AwardRecordActivity.class);
					intent.putExtra("account", account);
					startActivity(intent);
				}
			}
		});
		// 查询活动信息
		activity_info.setOnClickListener(new ActivityDetailListener());
		dontNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// The opt-out key is the current account plus "_shareNotify", e.g. account "abc"
				// gives "abc_shareNotify", so each account keeps its own choice.
				AppPreference.putBoolean(AppPreference.getString("account","")+"_shareNotify", isChecked);
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				notifyDialog.dismiss();
			}
		});
	}

	private void findView() {
		list = (PullToRefreshListView) findViewById(R.id.list);
		// Both pull directions call the same full refresh(); there is no paging.
		list.setMode(PullToRefreshBase.Mode.BOTH);
		list.setOnRefreshListener(new LoadDatasListener());
		empty_tv = (TextView) findViewById(R.id.empty_tv);
		// empty_tv is shown whenever the adapter reports zero rows.
		list.getRefreshableView().setEmptyView(empty_tv);
		record = (Button) findViewById(R.id.record);
		award_record = (Button) findViewById(R.id.award_record);
		activity_info = (Button) findViewById(R.id.activity_info);
		// 常规对话框
		mDialog = new XDialog(mContext);
		mDialog.setClosable(true);
		View contentView = getLayoutInflater().inflate(
				R.layout.xdialog_content, null);
		mDialogContentTv = (TextView) contentView.findViewById(R.id.content_tv);
		mDialog.setContentView(contentView);
		mDialog.setOnPositiveClickListener(new XDialog.OnPositiveClickListener() {
			@Override
			public void onClick(XDialog dialog) {
				mDialog.dismiss();
			}
		});
		// The notice dialog and its views are created once here and dismissed, so it stays hidden
		// until processResult shows it for a response containing "extra".
		notifyDialog = new CustomDialog(mContext, R.layout.dialog_share_notify, R.style.customDialogStyle);
		tv_extra = (TextView) notifyDialog.findViewById(R.id.extra);
		dontNotify = (CheckBox) notifyDialog.findViewById(R.id.dontNotify);
		btn_ok = (TextView) notifyDialog.findViewById(R.id.btn_ok);
		notifyDialog.dismiss();
	}

	private void setUI() {
		// Stub, empty-URI and failure cases all show the default app icon, and loaded icons get
		// rounded corners of radius 20.
		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_default)
				.showImageForEmptyUri(R.drawable.app_default)
				.showImageOnFail(R.drawable.app_default)
				.displayer(new RoundedBitmapDisplayer(20))
				.build();
		adapter = new ShareListAdapter();
		list.setAdapter(adapter);
		// Cached rows are shown at once; refresh() then fetches the server list, which replaces
		// them when it arrives.
		reLoadListInfo();
		refresh();
	}
	
	/**
	 * 刷新应用列表
	 */
	private void refresh() {
		// Creates a new handler on every refresh; the activity-info click and the back-key cancel
		// both use whichever handler is current at that moment.
		mBackgroundQueryHandler = new BackgroundQueryHandler(mContext);
		try {
			URI uri = new URI("http://share-service.example/shs/app/appAction!listAppInfos.action");
			Map<String, Object> params = new HashMap<String, Object>();
			String account = AppPreference.getString("account", "");
			// The account is sent only when logged in; otherwise the request goes out with no
			// parameters.
			if (!TextUtils.isEmpty(account)) {
				params.put("account", account);
			}
			mBackgroundQueryHandler.startPost(TOKEN_GETLIST, null, uri, params);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重新加载列表
	 */
	private void reLoadListInfo() {
		// Reads every row of the app_info provider into shareList and redraws the list.
		Cursor cursor = null;
		try {
			// Cleared first so a reload never duplicates rows.
			shareList.clear();
			Uri uri = AppDatas.CONTENT_APP_INFO_URI;
			CursorLoader loader = new CursorLoader(mContext, uri, PROJECTION,
					null, null, "cast(sort as int)");
			// Called directly, loadInBackground runs the query synchronously on the calling
			// thread.
			cursor = loader.loadInBackground();
			while (cursor.moveToNext()) {
				ShareInfoItem c = new ShareInfoItem();
				c.setId(cursor.getString(cursor.getColumnIndex("_id")));
				c.setName(cursor.getString(cursor.getColumnIndex("name")));
				c.setIconUrl(cursor.getString(cursor
						.getColumnIndex("iconUrl")));
				c.setInfo(cursor.getString(cursor.getColumnIndex("info")));
				c.setContent(cursor.getString(cursor
						.getColumnIndex("content")));
				c.setType(cursor
						.getString(cursor.getColumnIndex("type")));
				c.setUrl(cursor.getString(cursor.getColumnIndex("url")));
				c.setAwardActivityId(cursor.getString(cursor
						.getColumnIndex("awardActivityId")));
				c.setSort(cursor
						.getString(cursor.getColumnIndex("sort")));
				shareList.add(c);
			}
			cursor.close();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	

	/**
	 * tips对话框
	 * 
	 * @param title
	 * @param text
	 */
	private void showDialog(String title, String text) {
		mDialog.setPositiveBtnText("我知道了", false);
		mDialog.setTitle(title);
		mDialogContentTv.setText(text);
		// Already-visible dialogs are only updated, not shown again.
		if (!mDialog.isShowing()) {
			mDialog.show();
		}
	}

	// ListView 刷新监听
	private class LoadDatasListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			refresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			refresh();
		}

	}

	/**
	 * Listview adapter
	 * 
	 */
	private class ShareListAdapter extends BaseAdapter {

		/**
		 * One listener is shared by all rows, so its record of already-faded URIs covers the whole
		 * list.
		 */
		private AnimateFirstDisplayListener mAnimateFirstDisplayListener = new AnimateFirstDisplayListener();

		class ViewHolder {
			ImageView icon;
			TextView title;
			TextView sub_title;
			TextView money;
		}

		@Override
		public int getCount() {
			return shareList.size();
		}

		@Override
		public Object getItem(int position) {
			return shareList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Inflates and caches the child views once per recycled row; reused rows fetch the
			// holder from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.item_share_list, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.sub_title = (TextView) convertView
						.findViewById(R.id.sub_title);
				holder.money = (TextView) convertView.findViewById(R.id.money);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 设置item内容
			ShareInfoItem content = shareList.get(position);
			holder.title.setText(content.getName());
			holder.sub_title.setText(content.getInfo());
			// 设置奖励金额
			String money = StringUtil.getAwardMoney(content.getAwardActivityId());
			// A null, empty or "0" award hides the amount; INVISIBLE keeps its layout space so
			// rows stay aligned. The text is set in every case.
			if (money == null || "".equals(money) || "0".equals(money)) {
				holder.money.setVisibility(View.INVISIBLE);
			} else {
				holder.money.setVisibility(View.VISIBLE);
			}
			holder.money.setText("￥"
					+ StringUtil.getAwardMoney(content.getAwardActivityId()));
			// 添加下载图标失败后的默认图标功能
			holder.icon.setImageResource(R.drawable.app_default);
			String iconUrl = content.getIconUrl();
			// The tag carries this row's item so the load listener can attach the downloaded bytes
			// to it.
			holder.icon.setTag(content);
			mImageLoader.displayImage(iconUrl, holder.icon,
					mDisplayImageOptions, mAnimateFirstDisplayListener);
			return convertView;
		}

	}

	// 首次显示图标时渐显，并把图标存入数据库
	private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Synchronized because completion callbacks may add to it while other loads check it.
		 */
		private List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		/**
		 * Fades in an image only the first time its URI completes, and caches that first bitmap as
		 * PNG bytes in the provider.
		 */
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
					try {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality value of 100 has no effect.
						loadedImage.compress(Bitmap.CompressFormat.PNG, 100, baos);
						ContentValues values = new ContentValues();
						byte[] imgBytes = baos.toByteArray();
						values.put("icon", imgBytes);
						baos.close();
						// Matches rows on the icon_url column, which processResult fills with the
						// same value as iconUrl.
						mContext.getContentResolver().update(
								AppDatas.CONTENT_APP_INFO_URI, values,
								"icon_url=?", new String[] { imageUri });
						// Stores the bytes on the tagged item only if its icon URL still equals
						// the loaded URI; the tag is then cleared so later loads leave that item
						// alone.
						AppInfo content = (AppInfo) view.getTag();
						if (content != null && content.getIconUrl().equals(imageUri)) {
							content.setIcon(imgBytes);
							view.setTag(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 应用列表返回消息
	 * 
	 *
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			// Stops the refresh indicator on every response, whether it succeeded or failed.
			if (list.isRefreshing()){
				list.onRefreshComplete();
			}
			if (result.success()) {
				if (token==TOKEN_QUERY_ACTIVITY_IFNO) {
					try {
						// The dialog opens with the stored detail text and title, but the content
						// is at once replaced by the server's "info" string; a response without
						// "info" shows nothing.
						if (result.getJsonResult().has("info")) {
							String info = result.getJsonResult().getString("info");
							if(mLoadDetailProgressDialog != null && mLoadDetailProgressDialog.isShowing())
								mLoadDetailProgressDialog.dismiss();
							showDialog(getString(R.string.share_msg_activity_info),
									AppPreference.getString("activity_msg_detail",
											getString(R.string.default_activity_detail)));
							mDialogContentTv.setText(info);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Dismissed again whether or not "info" was present, so the spinner never
					// stays up after a success.
					mLoadDetailProgressDialog.dismiss();
				}else{
					processResult(result,token);
				}
			} else {
				if (token == TOKEN_QUERY_ACTIVITY_IFNO && mLoadDetailProgressDialog != null
						&& mLoadDetailProgressDialog.isShowing()) {
					mLoadDetailProgressDialog.dismiss();
				}
				// Result code 1 gets the no-network message; every other failure gets the generic
				// network-failure message.
				if (result.getResultCode() == 1) {
					Toast.makeText(
							mContext,
							R.string.alert_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext,
							R.string.alert_fail_network,
							Toast.LENGTH_LONG).show();
				}
			}
		}
		
		/**
		 * Maps every _id in the app_info provider to true.
		 */
		private Map<Integer, Boolean> getShareNewMap() {
			Map<Integer, Boolean> shareNewMap = new HashMap<Integer, Boolean>();
			Cursor c = getContentResolver().query(AppDatas.CONTENT_APP_INFO_URI, new String[]{"_id"}, 
					null, null, null);
			int appId = -1;
			while(c.moveToNext()){
				appId = c.getInt(0);
				shareNewMap.put(appId, true);
			}
			c.close();
			return shareNewMap;
		}

		
		/**
		 * Handles the list response. A missing "total" or "rows" throws JSONException, which is
		 * caught at the end and leaves the local table unchanged. A total of zero or less also
		 * leaves the cached list as it is.
		 */
		private  synchronized void  processResult(HttpJsonResult result,int token){
			Map<Integer, Long> shareStatMap = null;
			JSONArray jsonArray = null;
			JSONObject jsonObj = result.getJsonResult();
			try {
				// The notice is shown only if this account has not ticked the opt-out checkbox.
				if (jsonObj.has("extra")) {
					boolean dontNotify = AppPreference.getBoolean(AppPreference.getString("account","")+"_shareNotify", false);
					if (!dontNotify) {
						String extra = jsonObj.getString("extra");
						tv_extra.setText(extra);
						notifyDialog.show();
					}
				}
				int total = jsonObj.getInt("total");

				if (total > 0) {
					shareStatMap = new HashMap<Integer, Long>();
					getShareNewMap();
					try {
						// Per-app share counts are optional. A parse failure stops reading the
						// remaining entries but does not stop the list update.
						JSONArray extrasArray = jsonObj.getJSONArray("extras");
						for (int j = 0; j < extrasArray.length(); j++) {
							JSONObject appStat = (JSONObject) extrasArray
									.get(j);
							shareStatMap.put(appStat.getInt("appId"),
									appStat.getLong("count"));
						}
					} catch (Exception e) {
						// 异常不处理
					}

					jsonArray = jsonObj.getJSONArray("rows");
					AppDatabaseHelper helper = AppDatabaseHelper
							.getInstance(mContext);
					SQLiteDatabase db = helper.getWritableDatabase();
					// Deletes and reinserts inside one transaction. If any row fails to parse or
					// insert, setTransactionSuccessful is skipped and endTransaction rolls back,
					// so the old rows survive.
					db.beginTransaction();
					try {
						db.delete("app_info", null, null);
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject appInfo = (JSONObject) jsonArray.get(i);
							ShareInfoItem item = JsonUtil.parseJson(appInfo,
									ShareInfoItem.class);
							ContentValues values = new ContentValues();
							values.put("area", item.getArea());
							values.put("awardActivityId",
									item.getAwardActivityId());
							values.put("content", item.getContent());
							values.put("iconUrl", item.getIconUrl());
							values.put("_id", item.getId());
							values.put("info", item.getInfo());
							values.put("name", item.getName());
							values.put("notifyAwardResultUrl",
									item.getNotifyAwardResultUrl());
							values.put("notifyUrl", item.getNotifyUrl());
							values.put("open", item.getOpen());
							values.put("queryShareSuccUrl",
									item.getQueryShareSuccUrl());
							values.put("sort", item.getSort());
							values.put("type", item.getType());
							values.put("url", item.getUrl());
							values.put("urlType", item.getUrlType());
							// Each value is written under both its camelCase and snake_case column
							// names. reLoadListInfo reads the camelCase ones, and the icon
							// listener matches on icon_url.
							values.put("app_id", item.getId());
							values.put("title", item.getName());
							values.put("sub_title", item.getInfo());
							values.put("icon_url", item.getIconUrl());
							values.put("url_type", item.getUrlType());
							db.insert("app_info", null,
									values);
						}
						db.setTransactionSuccessful();
						// Records when the last successful list replacement happened.
						AppPreference.putLong(
								"last_update_share_apps",
								System.currentTimeMillis());
						// When hosted in MainActivity, asks it to refresh its share tip.
						if (getParent() instanceof MainActivity) {
							MainActivity mainActivity = (MainActivity) getParent();
							mainActivity.refreshShareTip();
						}
						// Reloads shareList from the provider so the adapter shows the new rows.
						reLoadListInfo();
						logger.debug("更新应用列表结束");
					}catch (Exception e) {
						logger.error("解析操作数据失败" + e.getMessage());
					}finally {
						db.endTransaction();
					}
		
				} 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	
	/**
	 * 查询活动信息
	 *
	 */
	private class ActivityDetailListener implements View.OnClickListener {
		/**
		 * Creates the progress dialog shared with onPostComplete. Since setEvent runs in onCreate,
		 * the dialog exists before any activity-info response can arrive.
		 */
		public ActivityDetailListener() {
			mLoadDetailProgressDialog = new ProgressDialog(mContext);
			mLoadDetailProgressDialog
					.setMessage(getString(R.string.loading_activity_info));
			mLoadDetailProgressDialog.setCancelable(true);
			mLoadDetailProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Back cancels the pending activity-info request on the current handler.
					// Returning false lets the normal back handling still close the cancelable
					// dialog.
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
					/* 按返回键取消查询动作 */
						mBackgroundQueryHandler.cancelOperation(TOKEN_QUERY_ACTIVITY_IFNO);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		@Override
		public void onClick(final View v) {
			// The spinner shows before posting and is dismissed in onPostComplete on success or
			// failure.
			mLoadDetailProgressDialog.show();
			try {
				URI uri = new URI("http://share-service.example/shs/app/share!info.action");
				Map<String, Object> params = new HashMap<String, Object>();
				mBackgroundQueryHandler.startPost(TOKEN_QUERY_ACTIVITY_IFNO, null, uri, params);
			} catch (Exception e) {
				// uri生成异常，不可能出现
			}

		}
	}
	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards to the detail dialog created by the most recent item tap.
		shareDialog.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the server list each time the user returns to this screen.
		refresh();
	}
}
