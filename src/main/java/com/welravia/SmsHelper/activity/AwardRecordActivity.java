/*
 * Shows the signed-in account's recharge-card award records in a pull-to-refresh list, with a
 * button to dial a number and a button to delete each record. Pulling down requests the first
 * page, pulling up requests the next one, and a confirmed delete posts a hide request. All three
 * go through BackgroundQueryHandler, which tells them apart by token and cookie. processResult
 * then either replaces the adapter or appends to it and moves the shared `start` offset. Every row
 * is labelled from an app-info cache read once from a content provider before the list is first
 * filled.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.StringUtil;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.cryptsms.CryptSms;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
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

public class AwardRecordActivity extends BaseListActivity {
	private static final Log logger = LogFactory.getLog(AwardRecordActivity.class);

	private ImageLoader mImageLoader = ImageLoader.getInstance();
	/**
	 * These names must match the getColumnIndex lookups in loadAppInfoCache.
	 */
	private static final String[] PROJECTION = new String[] { "_id", "name", "iconUrl" };

	/**
	 * The tokens let onPostComplete route each response. They also let cancelOperation drop a
	 * pending list request without touching a pending hide request, and the reverse.
	 */
	private static final int TOKEN_LIST_AWARD_RECORD = 1;
	private static final int TOKEN_HIDE_AWARD_RECORD = 2;
	/**
	 * Offset of the next page. onRefresh sets it to 0 before any request is built, so the initial
	 * 20 is never sent. processResult then advances it by the number of rows returned.
	 */
	private int start = 20;
	private int limit = 20;

	private BackgroundQueryHandler mBackgroundQueryHandler;
	private PullToRefreshListView mPullRefreshListView;
	private String mAccount;

	private AwardRecordAdapter mAdapter;
	/**
	 * Maps an app id to its name and icon URL. It is filled once in loadAppInfoCache and only read
	 * afterwards, by getView.
	 */
	private Map<String, ShareInfoItem> mAppInfoCache= new HashMap<String, ShareInfoItem>();
	private DisplayImageOptions mDisplayImageOptions;
	
	private TextView mEmptyTv;
	private ImageView mEmptyIv;
	private ProgressDialog mProgressDialog;

	private static final String PARAM_START = "start";
	private static final String PARAM_LIMIT = "limit";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_award_record);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);

		// Sent with every request and used when building the auth value.
		mAccount = this.getIntent().getStringExtra("account");

		mDisplayImageOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.app_default) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.app_default) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.app_default) // 设置图片加载/解码过程中错误时候显示的图片
				.displayer(new RoundedBitmapDisplayer(20)) // 设置成圆角图片
				.build();

		initViews();
	}

	private void initViews() {
		// Runs before the adapter is set, so the first rows bound can already find their app
		// names.
		loadAppInfoCache();

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing));
		mProgressDialog.setCancelable(true);
		// Back cancels a pending hide request. Returning false leaves the key unconsumed, so the
		// cancelable dialog still closes.
		mProgressDialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mBackgroundQueryHandler.cancelOperation(TOKEN_HIDE_AWARD_RECORD);
					break;
				}
				return false;
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(Mode.BOTH);
		mEmptyTv = (TextView) findViewById(R.id.empty_tv);
		mEmptyIv = (ImageView) findViewById(R.id.empty_iv);
		mPullRefreshListView.setOnRefreshListener(new LoadDatasListener());
		
		mAdapter = new AwardRecordAdapter();
		mPullRefreshListView.setAdapter(mAdapter);
		// A newly built adapter is empty, so the first page is requested every time the screen
		// opens.
		if(mAdapter.getCount()==0){
			onRefresh();
		}
	}

	
	private void loadAppInfoCache() {
		Uri uri = AppDatas.CONTENT_APP_INFO_URI;
		CursorLoader loader = new CursorLoader(this, uri, PROJECTION, null, null, null);
		// loadInBackground runs the query on the calling thread, so the cache is complete when
		// this method returns.
		Cursor  cursor = loader.loadInBackground();
		while(cursor.moveToNext()){
			ShareInfoItem c = new ShareInfoItem();
			c.setId(cursor.getString(cursor.getColumnIndex("_id")));
			c.setName(cursor.getString(cursor.getColumnIndex("name")));
			c.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
			mAppInfoCache.put(c.getId(), c);
		}
		cursor.close();
	}
	

	/**
	 * Matches Mode.BOTH: pulling down reloads from the first record, and pulling up fetches the
	 * page after the records already shown.
	 */
	private class LoadDatasListener implements OnRefreshListener2<ListView> {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			onRefresh();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			onLoadMore();
		}
	}

	/**
	 * Requests the first page and marks the request with cookie true, so processResult replaces
	 * the whole list rather than appending.
	 */
	public void onRefresh() {
		logger.debug("onRefresh刷新...");
		try {
			// Drops any list request still in flight so a slower, older reply cannot overwrite
			// this one.
			mBackgroundQueryHandler.cancelOperation(TOKEN_LIST_AWARD_RECORD);
			mEmptyTv.setText(R.string.loading_and_waiting);
			mEmptyIv.setImageResource(R.drawable.bg_loading_empty);
			URI uri = new URI("https://api.service.example/shs/app/awardCardRecord!listRechargeCard.action");
			Map<String, Object> params = new HashMap<String, Object>();
			start = 0;
			params.put(PARAM_START, start + "");
			params.put(PARAM_LIMIT, limit + "");
			params.put("account", mAccount);
			params.put("imei", TelecomUtil.getImei(this));
			params.put("clientIp", TelecomUtil.getIpAddress(this));

			CryptSms cryptSms = new CryptSms();

			String clientTimeStamp = DateUtil.getDateStr(new Date(), "yyyyMMddHHmmss");
			params.put("clientTimeStamp", clientTimeStamp);

			// auth is added when getTelcomNetType isn't -1 or the IMEI is non-empty; otherwise the
			// request is sent without it.
			if (TelecomUtil.getTelcomNetType(this) != -1 || !TelecomUtil.getImei(this).equals("")) {
				params.put("auth", cryptSms.JNICryptEverything(this, mAccount, clientTimeStamp, ""));
			}
			params.put("androidId", TelecomUtil.getAndroidId(this));
			mBackgroundQueryHandler.startPost(TOKEN_LIST_AWARD_RECORD, true, uri, params);

		} catch (URISyntaxException e) {
			e.printStackTrace();
			mPullRefreshListView.onRefreshComplete();
			return;
		}
	}
	/**
	 * Same request as onRefresh except that the current offset is sent unchanged. For example,
	 * after 20 rows have loaded it asks for start=20, limit=20.
	 */
	public void onLoadMore() {
		logger.debug("onLoadMore开始更多....");
		try {
			mBackgroundQueryHandler.cancelOperation(TOKEN_LIST_AWARD_RECORD);
			mEmptyTv.setText(R.string.loading_and_waiting);
			mEmptyIv.setImageResource(R.drawable.bg_loading_empty);
			URI uri = new URI("https://api.service.example/shs/app/awardCardRecord!listRechargeCard.action");
			Map<String, Object> params = new HashMap<String, Object>();
			params.put(PARAM_START, start + "");
			params.put(PARAM_LIMIT, limit + "");
			params.put("account", mAccount);
			params.put("imei", TelecomUtil.getImei(this));
			params.put("clientIp", TelecomUtil.getIpAddress(this));

			CryptSms cryptSms = new CryptSms();

			String clientTimeStamp = DateUtil.getDateStr(new Date(), "yyyyMMddHHmmss");
			params.put("clientTimeStamp", clientTimeStamp);

			if (TelecomUtil.getTelcomNetType(this) != -1 || !TelecomUtil.getImei(this).equals("")) {
				params.put("auth", cryptSms.JNICryptEverything(this, mAccount, clientTimeStamp, ""));
			}
			params.put("androidId", TelecomUtil.getAndroidId(this));
			// Cookie false tells processResult to append the rows and add their count to start.
			mBackgroundQueryHandler.startPost(TOKEN_LIST_AWARD_RECORD, false, uri, params);

		} catch (Exception e) {
			e.printStackTrace();
			mPullRefreshListView.onRefreshComplete();
			return;
		}
	}


	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.award);
	}


	/**
	 * Holds the records currently shown. A refresh replaces the whole adapter, while load-more and
	 * delete modify this one's list in place.
	 */
	private class AwardRecordAdapter  extends BaseAdapter {
		private List<AwardRecord> records = new ArrayList<AwardRecord>();
		
		public AwardRecordAdapter(){
			
		}
		
		public AwardRecordAdapter(List<AwardRecord> records){
			this.records.addAll(records);
		}

		public void addItems(List<AwardRecord> records){
			this.records.addAll(records);
		}

		/**
		 * Removes the first record with a matching id. If none matches, delRecord stays null and
		 * remove(null) leaves the list as it is, because no null entries are ever added.
		 */
		public void delItem(long id){
			AwardRecord delRecord = null;
			for (AwardRecord record : records) {
				if(record.mId==id){
					delRecord = record;
					break;
				}
			}
			records.remove(delRecord);
			this.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return records.size();
		}
		
		@Override
		public AwardRecord getItem(int position) {
			return records.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return records.get(position).mId;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Listeners are attached only when a row is first inflated. Because of that, the
			// delete handler must read the id from the view's tag rather than capture a record.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.item_award_record,parent, false);

				View dialView = view.findViewById(R.id.dial);
				dialView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every row dials the same fixed number through ACTION_CALL, whatever
						// record it shows.
						Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ "11888"));
						startActivity(dialIntent);
					}
				});
				View delView = view.findViewById(R.id.del);
				delView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						long id = (Long) v.getTag();
						confirmDel(id);
					}
				});
			}

			AwardRecord record = getItem(position);
			
			View delView = view.findViewById(R.id.del);
			// The tag is reset on every bind because recycled rows would otherwise delete the
			// record they showed earlier.
			delView.setTag(record.mId);
			
			ImageView iconIv = (ImageView) view.findViewById(R.id.icon);
			TextView titleTv = (TextView) view.findViewById(R.id.title);
			TextView subTitleTv = (TextView) view.findViewById(R.id.sub_title);
			// extra is split on ";". For "abc;xyz", "abc" is looked up in mAppInfoCache for the
			// title and icon, and "xyz" fills the success_share_to subtitle. A null or empty extra
			// hides all three views.
			if(record.mExtra!=null && !record.mExtra.equals("")){
				String extra = record.mExtra;
				if (!"".equals(extra)) {
					iconIv.setVisibility(View.VISIBLE);
					titleTv.setVisibility(View.VISIBLE);
					subTitleTv.setVisibility(View.VISIBLE);
					String[] extras = record.mExtra.split(";");
					String appId = extras[0];
					ShareInfoItem appInfo = mAppInfoCache.get(appId);
					// An app missing from the cache, or one without an icon URL or name, gets the
					// default icon and a fixed placeholder title.
					if(appInfo==null || appInfo.getIconUrl()==null || TextUtils.isEmpty(appInfo.getName())){
						iconIv.setImageResource(R.drawable.app_default);
						titleTv.setText("未知应用");
					}else{
						mImageLoader.displayImage(appInfo.getIconUrl(), iconIv,mDisplayImageOptions,null);
						titleTv.setText(appInfo.getName());
					}
					// With no second field, for example "abc", only the subtitle is hidden.
					if(extras.length>1){
						subTitleTv.setText(getString(R.string.success_share_to,extras[1]));
					}else{
						subTitleTv.setVisibility(View.GONE);
					}
				}else{
					iconIv.setVisibility(View.GONE);
					titleTv.setVisibility(View.GONE);
					subTitleTv.setVisibility(View.GONE);
				}
			}else{
				iconIv.setVisibility(View.GONE);
				titleTv.setVisibility(View.GONE);
				subTitleTv.setVisibility(View.GONE);
			}

			TextView faceValueTv = (TextView) view.findViewById(R.id.face_value);
			faceValueTv.setText(getString(R.string.face_value, record.mFaceValue));

			TextView cardNumberTv = (TextView) view.findViewById(R.id.card_number);
			cardNumberTv.setText(getString(R.string.card_number,record.mCardNum));

			TextView cardPasswordTv = (TextView) view.findViewById(R.id.card_password);
			cardPasswordTv.setText(getString(R.string.card_password, record.mPassword));


			TextView awardTimeTv = (TextView) view.findViewById(R.id.award_time);
			// Award and expire times are stored as epoch milliseconds and shown here as dates
			// only.
			awardTimeTv.setText(getString(R.string.award_time,DateUtil.getDateStr(record.mAwardTime, "yyyy-MM-dd")));
			
			TextView expireTimeTv= (TextView) view.findViewById(R.id.expire_time);
			expireTimeTv.setText(getString(R.string.expire_time, DateUtil.getDateStr(record.mExpireTime, "yyyy-MM-dd")));

			return view;
		}
		
		/**
		 * The hide request starts only after the user confirms, and the record's id is carried to
		 * processDel as the cookie.
		 */
		private void confirmDel(long id) {
			new AlertDialog.Builder(AwardRecordActivity.this)
					.setTitle("删除充值卡")
					.setMessage("您是否删除该记录？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
									try {
										mProgressDialog.show();
										// Cancels any earlier hide request, so only the latest
										// confirmed delete is pending.
										mBackgroundQueryHandler.cancelOperation(TOKEN_HIDE_AWARD_RECORD);
										URI uri = new URI("https://api.service.example/shs/app/awardCardRecord!hideRechargeCard.action");
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("account", mAccount);
										params.put("keys", id + "");
										// The autoboxed id becomes the cookie, and onPostComplete
										// casts it back to Long.
										mBackgroundQueryHandler.startPost(TOKEN_HIDE_AWARD_RECORD, id, uri, params);
									} catch (URISyntaxException e) {
										e.printStackTrace();
									}
							}
						}).setNegativeButton("取消", null).show();
		}
	}
	
	/**
	 * Receives each response and dispatches it by token. Hide responses go to processDel; list
	 * responses go to processResult along with the refresh flag.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			logger.debug("jsonresult=" + result.toString());
			if (result.success()) {
				if(token==TOKEN_HIDE_AWARD_RECORD){
					// For hide requests the cookie is always the Long id passed by confirmDel.
					long id = (Long) cookie;
					processDel(result, id);
					mProgressDialog.dismiss();
					return;
				}
				// A null cookie is treated as load-more, so the rows are appended.
				processResult(result, cookie!=null?(Boolean) cookie:false);
			} else {
				// A result code of 1 is reported as no network; any other failure is reported as a
				// network failure.
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
					mEmptyTv.setText(R.string.alert_no_network);
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_SHORT).show();
					mEmptyTv.setText(R.string.alert_fail_network);
				}
				// The progress dialog is shown only for delete requests, so it is dismissed only
				// for them.
				if (token == TOKEN_HIDE_AWARD_RECORD) {
					mProgressDialog.dismiss();
				}
				mPullRefreshListView.onRefreshComplete();
			}
		}

		/**
		 * Removes the row only when the server's JSON success flag is true. If the flag is
		 * missing, the JSONException is printed and the list is left unchanged.
		 */
		private synchronized void processDel(HttpJsonResult result,long id) {
			JSONObject jsonResult = result.getJsonResult();
			try {
				boolean success = jsonResult.getBoolean("success");
				if(success){
					mAdapter.delItem(id);
				}else{
					Toast.makeText(AwardRecordActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Parses one page of rows and either replaces or extends the list depending on isRefresh.
		 * It then always ends the pull animation and sets the empty view to its no-data state.
		 */
		private synchronized void processResult(HttpJsonResult result,boolean isRefresh) {

			JSONObject jsonObj = result.getJsonResult();

			// 正式处理服务器返回的信息.
			try {
				int total = jsonObj.getInt("total");
				if (total > 0) {

					JSONArray jsonArray = jsonObj.getJSONArray("rows");
					try {
						List<AwardRecord> records = new ArrayList<AwardRecord>();
						// Each row is parsed inside its own try, so a bad row is skipped silently.
						// A missing field, a date that won't parse or a non-numeric face value all
						// drop just that row.
						for (int i = 0; i < jsonArray.length(); i++) {
							try {
								JSONObject cardInfo = (JSONObject) jsonArray.get(i);
								int id = cardInfo.getInt("opId");
								String number = cardInfo.getString("num");
								String password = cardInfo.getString("password");
								String expireTime = cardInfo.getString("expireTime");
								String awardTime = cardInfo.getString("time");//获奖日期时间
								String faceVaule = cardInfo.getString("faceVaule");
								String extra = cardInfo.getString("extra_01");  //以;分隔，第一个数据是appId

								AwardRecord record = new AwardRecord();
								record.mId = id;
								record.mCardNum = number;
								record.mPassword=password;
								// The time is stored as 0 when the string is null; otherwise the
								// value is parsed as yyyy-MM-dd HH:mm:ss.
								record.mExpireTime = expireTime==null?0:DateUtil.parseDate(expireTime, "yyyy-MM-dd HH:mm:ss").getTime();
								record.mAwardTime = awardTime==null?0:DateUtil.parseDate(awardTime, "yyyy-MM-dd HH:mm:ss").getTime();
								record.mExtra=extra;
								record.mFaceValue=Integer.parseInt(StringUtil.getAwardMoney(faceVaule)) ;

								records.add(record);
							} catch (Exception e) {
							}
						}
						// start counts rows received, including skipped ones. A refresh of 20 rows
						// sets it to 20, and a later page of 7 raises it to 27.
						if(isRefresh){
							start = jsonArray.length();
							mAdapter = new AwardRecordAdapter(records);
							setListAdapter(mAdapter);
						}else{
							start = start + jsonArray.length();
							mAdapter.addItems(records);
							mAdapter.notifyDataSetChanged();
						}
						
					} catch (Exception e) {
						logger.error("解析操作数据失败" + e.getMessage());
					}
				}else{
					// When total is 0 or less, a refresh empties the list, but a load-more leaves
					// the rows already shown untouched.
					if(isRefresh){
						mAdapter = new AwardRecordAdapter();
						setListAdapter(mAdapter);
					}
				}

				// This message is shown only when the server sends success=false, which can happen
				// alongside rows already applied above.
				if (jsonObj.has("success") && !jsonObj.getBoolean("success")) {
					if (jsonObj.has("msg")) {
						String errMsg = jsonObj.getString("msg");
						Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "加载数据失败！", Toast.LENGTH_SHORT).show();
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// These run even after a JSONException, so the pull indicator never stays stuck.
			mPullRefreshListView.onRefreshComplete();
			mEmptyTv.setText(R.string.load_no_datas);
			mEmptyIv.setImageResource(R.drawable.ic_cry);
		}
	}

	private static final String SP_11888 ="11888";
	
	/**
	 * One recharge card as shown in a row. mId is the server's opId and is also the key sent when
	 * deleting the card.
	 */
	private class AwardRecord{
		private long mId;
		private String mCardNum;
		private String mPassword;
		private long mExpireTime;
		private long mAwardTime;
		private String mExtra;
		/**
		 * Whole-number amount returned by StringUtil.getAwardMoney for the server's faceVaule
		 * string.
		 */
		private int mFaceValue=0;
	}
}
