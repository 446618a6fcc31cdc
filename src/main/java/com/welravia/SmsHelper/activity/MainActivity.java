/*
 * Runs the app's main screen: a sliding side menu around a tab bar of four embedded activities,
 * plus the startup work done on each launch. onCreate installs the menu fragment, builds the menu
 * and the main layout, then initTask shows stored notices, reports the ad preference, handles
 * first install or upgrade, and runs the daily version check and heartbeat. Network posts go
 * through BackgroundQueryHandler, whose onPostComplete writes success flags into AppPreference so
 * later launches skip requests that have already succeeded. Tab changes call
 * playSlideBlockAnimate, which uses mTabItemMap to turn a tab title into an index, moves the
 * slider and shows the search box only on the first tab.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.welravia.android.usragent.UsrActionAgent;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.SlidingFragmentActivityGroup;
import com.welravia.SmsHelper.component.broadcast.NoticeServerReceiver;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.NoticeFetchService;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.transaction.TestSMSReceiver;
import com.welravia.SmsHelper.udp.MsgPushService;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.ui.AwardActivityView;
import com.welravia.SmsHelper.ui.ChinaTelecomAdView;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.ui.ConversationList;
import com.welravia.SmsHelper.ui.RecommandSmsView;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.StringUtil;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpHelper;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.util.net.VersionUpater;
import com.welravia.SmsHelper.widget.dailog.NoticeDialog;
import com.welravia.cryptsms.CryptSms;
import com.welravia.defaultsmscheck.DefaultCheck;
import com.google.android.mms.MmsException;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivityGroup {

	private static final Log logger = LogFactory.getLog(MainActivity.class);

	/**
	 * System broadcast action for incoming SMS, used as the filter in registerSmsReceiver.
	 */
	private static final String SMS_ACTION="android.provider.Telephony.SMS_RECEIVED";
	/**
	 * One day in milliseconds (86,400,000), used to throttle heart and checkVersion.
	 */
	private static final long DAY_1 = 1000*60*60*24;
	/**
	 * Destination number and message body of the registration SMS, shared by registIPUser and
	 * registIPUserByIp.
	 */
	private static final String REGIST_IP_SP = "10659710";
	private static final String REGIST_IP_COMMAND = "QYDXZS";
	
	/**
	 * Request tokens passed to startPost and matched again in onPostComplete, so each value must
	 * stay distinct.
	 */
	private static final int TOKEN_WELCOME = 1; 
	private static final int TOKEN_AD_UPLOAD = 3; 
	private static final int TOKEN_HEART = 4; 
	
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private Fragment mHomeMenuFrag;

	/**
	 * Set only by registerSmsReceiver; unRegisterSmsReceiver should be called only after that
	 * registration.
	 */
	private TestSMSReceiver smsReceiver = null;

	private ImageButton mHomeBtn;

	private ImageView mNewTipIv;
	/**
	 * Version codes that show the new-feature dot on the home button; each code has its own flag
	 * key "new_tip_home_index_<code>".
	 */
	private int[] NEW_TIP_VERSION_CODES = new int[]{334};
	private ImageButton mNewSmsBtn;
	private TextView mTitleTv;
	private EditText mSearchEt;
	// --tab --
	private ImageView mSlideBlockIv;
	/**
	 * oldTabIndex is where the slider currently sits, and currentTabIndex is the tab being
	 * switched to; playSlideBlockAnimate copies current into old when it finishes.
	 */
	private int oldTabIndex = 0;
	private int currentTabIndex = 0;
	/**
	 * Pixel gap between tabs, used both for the slider width and for the slider offsets.
	 */
	private int DIVIDER_NAV_WIDTH = 1; // px
	private TabHost mNavTh;
	private ScaleHeightAnimate mScaleHeightAnimate;
	/**
	 * Created while the activity is constructed, so it posts to the main thread;
	 * ScaleHeightAnimate reposts itself through it.
	 */
	private final Handler mHandler = new Handler();
	// -- tab --

	private int[] TAB_TITLE_RESES = { R.string.nav_title_sms,
			R.string.nav_title_sms_encrypt,
			R.string.nav_title_share,
			R.string.nav_title_service,
			};
	/**
	 * Parallel to TAB_TITLE_RESES: getTabItems walks this array's length and indexes the titles
	 * with the same i, so both arrays must stay the same length and order.
	 */
	private Class[] TAB_NAV_CLASSES = { ConversationList.class,
			SmsEncryptIntroActivity.class,
			HomeShareActivity.class,
			ConsumerServiceActivity.class, 
			};

	/**
	 * Maps a tab title (also used as the tab id) to its position; titles must be unique, or a
	 * later tab overwrites an earlier entry.
	 */
	private Map<String, Integer> mTabItemMap = new HashMap<String, Integer>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created first because sendAd, welcome and heart, all reached from initTask, post through
		// it.
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		setBehindContentView(R.layout.frame_menu);
		// On a fresh start the menu fragment is created and committed; after recreation the
		// fragment manager has already restored it, so it is looked up instead of being added a
		// second time.
		if (savedInstanceState == null) {
			FragmentTransaction t = this.getSupportFragmentManager()
					.beginTransaction();
			mHomeMenuFrag = new HomeMenuFragment();
			t.replace(R.id.frame_menu, mHomeMenuFrag);
			t.commit();
		} else {
			mHomeMenuFrag = (HomeMenuFragment) this.getSupportFragmentManager()
					.findFragmentById(R.id.frame_menu);
		}
		
		// Order matters: buildMainUI calls setContentView, and showNotices inside initTask looks
		// up ViewStubs that only exist in that layout.
		checkAndroidVersion();
		buildSlidingMeu();
		buildMainUI();
		initTask();
		ServiceOperat.connectServer(this);
		//使用该调用来标识设备的活动动启动。获取应用程序的启动该方法可以从主要活动的onCreate()方法中调用。
		UsrActionAgent.onAppStart(this);
	}
	
	@Override
	protected void onDestroy() {
		//使用该调用来标识应用程序的退出。从该活动的onDestroy()方法中调用该方法
		UsrActionAgent.onAppEnd(this);	
		//用户自定义上传数据的方式
		UsrActionAgent.onUploadData(this);
		
		// When auto login is off, the stored account is cleared on exit so the next launch starts
		// without one.
		boolean autoLogin = AppPreference.getBoolean("auto_login", true);
		if(!autoLogin){
			AppPreference.putString("account", "");
		}
		
		super.onDestroy();
	}

	private void registerSmsReceiver() {
		smsReceiver = new TestSMSReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(SMS_ACTION);
		registerReceiver(smsReceiver, filter);
	}

	private void unRegisterSmsReceiver() {
		unregisterReceiver(smsReceiver);
	}

	private void checkAndroidVersion() {
		DefaultCheck.startSetDefault(this, getPackageName());
	}

	/**
	 * A missing "app_first_install" flag counts as a first install; otherwise a stored version
	 * that differs from the running one counts as an upgrade.
	 */
	private void initTask() {
		showNotices();
		sendAd();
		
		if (AppPreference.getBoolean("app_first_install", true)) {
			String versionName = Util.getAppVersionName(this);
			// The version is stored now so the next launch does not treat this install as an
			// upgrade.
			AppPreference.putString("app_version", versionName);
			StringUtil.writeLicenseToFile(this);

			// 首次安装
			Intent intent = new Intent(MainActivity.this,
					NewLearnerActivity.class);
			startActivity(intent);
			AppPreference.putBoolean("app_first_install", false);
			startFetchNoticeTask();
			
			welcome();
		} else {
			String versionName = Util.getAppVersionName(this);
			StringUtil.writeLicenseToFile(this);
			
			// welcome is retried on every launch until onPostComplete sets
			// has_record_apk_install_info after a successful post.
			if (!AppPreference.getBoolean("has_record_apk_install_info", false)) {
				welcome();
			}
			// Defaults to "2.0.0" when nothing is stored; any mismatch, including a lower version,
			// opens the feature screen, resets feature prefs and re-registers the notice alarm.
			if (!AppPreference.getString("app_version", "2.0.0").equals(
					versionName)) {
				// 应用程序更新
				Intent intent = new Intent(MainActivity.this,
						NewFeatureActivity.class);
				startActivity(intent);
				AppPreference.putString("app_version", versionName);
				AppPreference.resetNewFeaturePrefs();
				startFetchNoticeTask();
			}
		}
		// Both calls throttle themselves to once a day, so running them on every launch is cheap.
		checkVersion();
		heart();
	}
	
	/**
	 * Only the first notice type with stored rows is shown, in priority order 0 (dialog), 3 (award
	 * view), 1 (recommendation list), 2 (ad view).
	 */
	private void showNotices(){
		logger.debug("检查公告信息....");
        List<NoticeData> notices = getNotices(0);
        
        if(notices.size() > 0){
        	logger.debug("NoticeDialog....");
        	NoticeDialog nd = new NoticeDialog(this, notices);
        	nd.show();
        }else{
        	notices = getNotices(3);
        	if(notices.size() > 0){
            	logger.debug("award_activity...");
            	// A ViewStub is replaced by its layout when inflated, so findViewById returns null
            	// afterwards; the null check stops a second inflate.
            	ViewStub stub = (ViewStub)findViewById(R.id.stub_award_activity);
            	if(stub != null){
            		AwardActivityView view = (AwardActivityView)stub.inflate().findViewById(R.id.award_activity_view);
                	// The award view shows only the oldest matching notice.
                	view.setData(notices.get(0));
            	}
        	}else{
        		notices = getNotices(1);
            	if(notices.size() > 0){
	            	logger.debug("recommand....");
	            	ViewStub stub = (ViewStub)findViewById(R.id.stub_recommand_sms);
	            	if(stub != null){
	            		RecommandSmsView view = (RecommandSmsView)stub.inflate().findViewById(R.id.recomand_sms_view);
	                	view.addDatas(notices);
	            	}
            	}else{
            		notices = getNotices(2);
               	 	if(notices.size() > 0){
               	 		logger.debug("ad....");
					   	ViewStub stub = (ViewStub)findViewById(R.id.stub_china_telecom_ad);
		            	if(stub != null){
		            		ChinaTelecomAdView view = (ChinaTelecomAdView)stub.inflate().findViewById(R.id.china_telecom_ad_view);
		            		view.addDatas(notices);
		            	}
				   }
            		
            	}
        	}
        }
	}
	
	/**
	 * 按 accept_ad 设置上报开启或关闭业务
	 */
	private void sendAd(){
		// While ad_upload is false, each launch posts the current accept_ad choice; the flag
		// becomes true only after a successful response.
		boolean hasUpload = AppPreference.getBoolean("ad_upload", false);
		try {
			if(!hasUpload){
				boolean open = AppPreference.getBoolean("accept_ad", true);
				// accept_ad picks the endpoint: true (the default) opens the business, false
				// closes it.
				URI uri = new URI(open?"http://server.example/shs/app/account!openBusiness.action":"http://server.example/shs/app/account!closeBusiness.action");
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("imsi", TelecomUtil.getImsi(this));
				String adBusinessFlag = "1";
				params.put("businessFlag", adBusinessFlag);
				// No cookie is needed because onPostComplete tells the responses apart by token
				// alone.
				mBackgroundQueryHandler.startPost(TOKEN_AD_UPLOAD, null, uri, params);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}
	
	private void welcome(){
		try {
			URI uri = new URI("http://server.example/shs/app/welcome!welcome.action");
			Map<String,Object> params = new HashMap<String,Object>();
			params.put("imsi", TelecomUtil.getImsi(this));
			String imei = TelecomUtil.getImei(this);
			params.put("imei", imei);
			params.put("clientIp", TelecomUtil.getIpAddress(this));
			CryptSms cryptSms = new CryptSms();
			// Timestamp of 14 digits, year down to second, sent in plain form and also fed into
			// the auth value.
			String clientTimeStamp = DateUtil.getDateStr(new Date(), "yyyyMMddHHmmss");
			params.put("clientTimeStamp", clientTimeStamp);
			// The auth parameter is added only when the network type is 2 or the IMEI is
			// non-empty; otherwise the key is left out entirely, while a null result still sends
			// an empty string.
			if((TelecomUtil.getTelcomNetType(this) == 2)||(!TelecomUtil.getImei(this).equals(""))) {
				String auth = cryptSms.JNICryptEverything(
						this,
						TelecomUtil.getImsi(this), 
						clientTimeStamp, "");
				if(auth != null){
					params.put("auth", auth);
				}else{
					params.put("auth", "");
				}
			}
			params.put("androidId", TelecomUtil.getAndroidId(this));
			// The install info fields are sent only until the server has confirmed a welcome,
			// after which onPostComplete sets this flag.
			boolean hasRecordApkInfo = AppPreference.getBoolean("has_record_apk_install_info", false);
			params.put("hasRecordApkInfo", hasRecordApkInfo);
			if(!hasRecordApkInfo){
				params.put("info.imsi", TelecomUtil.getImsi(this));
				params.put("info.imei", TelecomUtil.getImei(this));
				params.put("info.channelId", MmsApp.getChannelId());
				params.put("info.netType", TelecomUtil.getTelcomNetType(this));
				params.put("info.version", Util.getAppVersionCode(this));
			}
			
			mBackgroundQueryHandler.startPost(TOKEN_WELCOME, null, uri, params);
		} catch (URISyntaxException e) {
		}
	}

	/**
	 * 开启轮询服务, 10秒后启动
	 */
	private void startFetchNoticeTask() {
		// Request code 0 and flags 0 give the same PendingIntent on each call, so setRepeating
		// replaces any earlier alarm for this service instead of adding another.
		PendingIntent mAlarmSender = PendingIntent.getService(this, 0,
				new Intent(this, NoticeFetchService.class), 0);
		// Uses elapsed realtime with the wakeup type, so the first run fires 10,000 ms from now
		// even during sleep and then repeats every NoticeServerReceiver.INTERVAL.
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime
				+ 10000L,
				NoticeServerReceiver.INTERVAL, mAlarmSender);
	}
	
	/**
	 * Returns at most the five oldest notices of one type; the limit is appended to the sort order
	 * string and relies on the provider placing it in its SQL.
	 */
	private List<NoticeData> getNotices(int type){
		List<NoticeData> datas = new ArrayList<NoticeData>();
		Cursor c = this.getContentResolver().query(AppDatas.CONTENT_NOTICE_URI, 
				new String[]{
				"_id",
				"content",
				"created_date"
				}, 
				"type=" + type, null, "created_date asc limit 5");
		// Only _id and content are copied into NoticeData; created_date is used just for ordering.
		while (c.moveToNext()) {
			int index = c.getInt(0);
			String content = c.getString(1);
			
			NoticeData data = new NoticeData();
			data.setId(index);
			data.setContent(content);
			datas.add(data);
        }
		c.close();
		return datas;
	}

	/**
	 * Runs only for network type -1 or 2 and only until the "ip_user" flag is set.
	 */
	private void registIPUser() {
		int netType = TelecomUtil.getTelcomNetType(this);
		logger.debug("netType==" + netType);
		if ((netType == -1 || netType == 2)
				&& !AppPreference.getBoolean("ip_user", false)) {
			logger.debug("注册IP短信用户");
			// On a CDMA phone, the command is sent as an ordinary SMS inside the conversation with
			// REGIST_IP_SP, and the thread is created first if it does not exist yet.
			if (((MmsApp) getApplicationContext()).isCdmaPhoneType()) {
				logger.debug("默认电话类型CDMA");
				ContactList contactList = ContactList.getByNumbers(
						REGIST_IP_SP, false, true);
				Conversation conversation = Conversation.get(this, contactList,
						false);
				if (conversation.getThreadId() <= 0) {
					conversation.setRecipients(contactList);
					conversation.ensureThreadId();
				}
				MessageSender sender = new SmsMessageSender(this,
						TextUtils.split(conversation.getRecipients().serialize(),
								";"), REGIST_IP_COMMAND, conversation.getThreadId());
				try {
					sender.sendMessage(conversation.getThreadId());
					// The flag is set only when sendMessage returns without an MmsException, so a
					// failed send is tried again on the next call.
					AppPreference.putBoolean("ip_user", true);
					logger.debug("已发送IP签约短信");
				} catch (MmsException e) {
					logger.error("send command failed.");
				}
			} else {
				logger.debug("默认电话类型不是CDMA");
				// Non-CDMA phones are marked done so they are never asked again.
				AppPreference.putBoolean("ip_user", true);
			}
		}
	}

	/**
	 * 1、检查是天翼号码 2、检查是否已经注册IP签约短信
	 */
	private void registIPUserByIp() {
		// Same network-type gate as registIPUser: only -1 or 2 may continue.
		int netType = TelecomUtil.getTelcomNetType(this);
		if ((netType != -1) && (netType != 2)) {
			logger.error("不是天翼号码");
		} else {
			String sourceAddress = AppPreference.getString("account", "");
			// The stored account is the sending number and must have at least 11 characters.
			if(sourceAddress.length() < 11){
				logger.error("发送号码长度不正确");
			}else{
				// The flag is kept per account, so each account registers at most once.
				boolean hasRequest = AppPreference.getBoolean("has_regist_ip_user_" + sourceAddress, false);
				if(!hasRequest){
					if(!TelecomUtil.isChinaTelcom(sourceAddress)){
						logger.error("主叫必须是天翼号码");
						// Permanent failures (the number check or a non-CDMA phone) set the flag;
						// a missing network does not, so that case retries later.
						AppPreference.putBoolean("has_regist_ip_user_" + sourceAddress, true);
					}else if(!HttpHelper.netWorkAvaiable(this)) {
			            logger.error("网络不可用");
			        }else if (!((MmsApp) getApplicationContext()).isCdmaPhoneType()) {
						logger.error("默认电话类型不是CDMA");
						AppPreference.putBoolean("has_regist_ip_user_" + sourceAddress, true);
					}else{
						//注册
						MsgPushService ipSmsSender = MsgPushService.getInstance(this);
						ContentValues values = new ContentValues();
						values.put("dest_address", REGIST_IP_SP);
						values.put("body", REGIST_IP_COMMAND);
						values.put("send_date", System.currentTimeMillis());
						// The row is inserted first so its id can be passed to send; if sending
						// fails, the row is deleted again.
						Uri ipSmsUri = getContentResolver().insert(AppDatas.CONTENT_IP_SMS_URI, values);
						long id = ContentUris.parseId(ipSmsUri);
						boolean result = ipSmsSender.send((int)id, sourceAddress, REGIST_IP_SP, REGIST_IP_COMMAND);
						Toast.makeText(this, "IP短信注册结果：" + result, Toast.LENGTH_SHORT).show();
						if(result){
							AppPreference.putBoolean("has_regist_ip_user_" + sourceAddress, true);
						}else{
							getContentResolver().delete(ipSmsUri, null, null);
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for an activity started from inside a tab is delivered here, so it is forwarded
		// to the current tab activity when it implements OnTabActivityResultListener.
		Activity subActivity = getLocalActivityManager().getCurrentActivity();
		System.out.println("subActivity" + subActivity);
		if (subActivity instanceof OnTabActivityResultListener) {
			OnTabActivityResultListener listener = (OnTabActivityResultListener) subActivity;
			listener.onTabActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Implemented by tab activities that need results routed to them through onActivityResult.
	 */
	public static interface OnTabActivityResultListener {
		void onTabActivityResult(int requestCode, int resultCode, Intent data);
	}
	
	public void switchNavTab(boolean show){
		// GONE removes the tab strip from layout, so the content takes its space; VISIBLE brings
		// it back.
		mNavTh.getTabWidget().setVisibility(show?View.VISIBLE:View.GONE);
	}
	
	private void heart(){
		// heart_time is written only when a post succeeds, so a failed heartbeat is retried on the
		// next launch; the default of 0 makes the first launch always post.
		long lastHeartTime = AppPreference.getLong("heart_time", 0);
		if((System.currentTimeMillis() - lastHeartTime) > DAY_1){
			try {
				URI uri = new URI("http://server.example/shs/app/welcome!heart.action");
				Map<String,Object> params = new HashMap<String,Object>();
				params.put("imsi", TelecomUtil.getImsi(this));
				params.put("account", AppPreference.getString("account", ""));
				params.put("version", Util.getAppVersionCode(this));
				params.put("channelId", MmsApp.getChannelId());
				
				mBackgroundQueryHandler.startPost(TOKEN_HEART, null, uri, params);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void checkVersion(){
		long lastDetectTime = AppPreference.getLong("apk_version_detect", 0);
		long now = System.currentTimeMillis();
		// Unlike heart, the time is stored before the check runs, so a failed check still waits a
		// full day. For example, last = 1000 and now = 1000 + DAY_1 gives no check, because the
		// sum must be strictly less than now.
		if(lastDetectTime + DAY_1 < now){
			AppPreference.putLong("apk_version_detect", now);
			VersionUpater updater = new VersionUpater(this);
			updater.runInBackground();
		}
	}
	
	private void buildSlidingMeu() {
		SlidingMenu sm = getSlidingMenu();
		// 阴影宽度
		sm.setShadowWidthRes(R.dimen.shadow_width);
		// 阴影图片
		sm.setShadowDrawable(R.drawable.shadow_slidingmeu);
		// 区域从右边边框的偏移量
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		// 禁用时的颜色变化，范围从0-1
		// 0 - 无变化
		// 1 - 完全变黑
		sm.setFadeDegree(0.35f);

		// With TOUCHMODE_NONE, swiping cannot open the menu; only the home button's toggle can.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		// The action bar is hidden, and the screen title is shown in mTitleTv instead.
		getSupportActionBar().hide();
	}
	
	/**
	 * The dot is shown only when the running version is listed and its flag is still true (the
	 * default); for unlisted versions the layout's own visibility is left unchanged.
	 */
	private void checkHomeNewTip(){
		for(int code : NEW_TIP_VERSION_CODES){
			if(Util.getAppVersionCode(this) == code){
				boolean isNew = AppPreference.getBoolean("new_tip_home_index_" + code, true);
				if(isNew){
					mNewTipIv.setVisibility(View.VISIBLE);;
				}else{
					mNewTipIv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	/**
	 * Called on the first home tap for a listed version: it clears the flag and hides the dot for
	 * good.
	 */
	private void setOldHomeNewTip(){
		int currentVersionCode = Util.getAppVersionCode(this);
		for(int code : NEW_TIP_VERSION_CODES){
			if(currentVersionCode == code){
				boolean isNew = AppPreference.getBoolean("new_tip_home_index_" + code, true);
				if(isNew){
					AppPreference.putBoolean("new_tip_home_index_" + code, false);
					mNewTipIv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	private void buildMainUI() {
		setContentView(R.layout.activity_main);

		mHomeBtn = (ImageButton) findViewById(R.id.btn_home);
		mNewTipIv = (ImageView)findViewById(R.id.new_tip);
		// Must run after mNewTipIv is found, since it sets that view's visibility.
		checkHomeNewTip();
		mNewSmsBtn = (ImageButton) findViewById(R.id.btn_new_sms);
		mTitleTv = (TextView) findViewById(R.id.tv_title);
		mHomeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setOldHomeNewTip();
				MainActivity.this.getSlidingMenu().toggle();
			}
		});

		mNewSmsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this,
						ComposeMessageActivity.class);
				MainActivity.this.startActivity(intent);
				MainActivity.this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});

		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Search text is forwarded to the SMS tab, found by its title in the
				// LocalActivityManager; this relies on that tab being a ConversationList that has
				// already been created.
				ConversationList activity = (ConversationList) getLocalActivityManager()
						.getActivity(getString(R.string.nav_title_sms));
				activity.searchSms(s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mSearchEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The keyboard is hidden whenever the search box loses focus.
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

			}
		});
		// With touch-mode focus off, the first tap fires onClick instead of focusing; onClick then
		// enables focus, requests it and opens the keyboard, and onTouchEvent turns it back off.
		mSearchEt.setFocusableInTouchMode(false);
		mSearchEt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSearchEt.setFocusable(true);
				mSearchEt.setFocusableInTouchMode(true);
				mSearchEt.requestFocus();
				showInputMethod(MainActivity.this, v);
			}
		});
		// Built before buildTabSpec because the tab change listener, which calls into it, can fire
		// while tabs are added and selected.
		mScaleHeightAnimate = new ScaleHeightAnimate(mSearchEt);
		buildTabSpec();
	}

	public static void showInputMethod(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private void buildTabSpec() {
		mSlideBlockIv = (ImageView) findViewById(R.id.slide_block);
		mNavTh = (TabHost) findViewById(android.R.id.tabhost);

		// Setup with the LocalActivityManager is required before adding tabs whose content is an
		// activity Intent.
		mNavTh.setup(getLocalActivityManager());
		mNavTh.setAlwaysDrawnWithCacheEnabled(true);
		List<TabItem> tabItems = getTabItems();
		int index = 0;
		// The listener is registered before the tabs are added, so the first tab selection also
		// goes through playSlideBlockAnimate.
		mNavTh.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				playSlideBlockAnimate(tabId);
			}
		});
		for (TabItem tabItem : tabItems) {
			mTabItemMap.put(tabItem.title, index++);
			View tabItemView = getLayoutInflater().inflate(
					R.layout.item_tab_nav_main, null);
			TextView tvTabItem = (TextView) tabItemView
					.findViewById(R.id.tab_item_tv);
			tvTabItem.setText(tabItem.getTitle());
			// The tab id is the title, which is how playSlideBlockAnimate and the search lookup
			// find tabs.
			TabHost.TabSpec tabSpec = mNavTh.newTabSpec(tabItem.getTitle());
			tabSpec.setIndicator(tabItemView);
			tabSpec.setContent(tabItem.getIntent());
			mNavTh.addTab(tabSpec);
		}

		setSliderWidth(tabItems.size());
		mNavTh.setCurrentTab(0);
		// Runs after the tabs exist because it reads the tab view at index 2.
		refreshShareTip();
	}

	private void setSliderWidth(int size) {
		// Screen width minus all dividers, plus one, split evenly with integer division; for
		// example, 720 px and 4 tabs give (720 - 4 + 1) / 4 = 179.
		int silderWidth = ((getWindowManager().getDefaultDisplay().getWidth() - (DIVIDER_NAV_WIDTH * size))
				+ 1)
				/ size;
		ViewGroup.LayoutParams params = mSlideBlockIv.getLayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = silderWidth;
		mSlideBlockIv.setLayoutParams(params);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mSearchEt.clearFocus();
		mSearchEt.setFocusableInTouchMode(false);
		return super.onTouchEvent(event);
	}

	public void refreshShareTip(){
		logger.debug("refreshShareTip....");
		// Index 2 is the share tab, given the TAB_NAV_CLASSES order; its icon shows while the app
		// info table holds any rows.
		View tabItemView = mNavTh.getTabWidget().getChildTabViewAt(2);
		Cursor c = getContentResolver().query(AppDatas.CONTENT_APP_INFO_URI, null, null, null, null);
		int count = c.getCount();
		c.close();
		ImageView shareIv = (ImageView)tabItemView.findViewById(R.id.nav_share_iv);
		if(count > 0){
			shareIv.setVisibility(View.VISIBLE);
		}else{
			shareIv.setVisibility(View.GONE);
		}
	}

	/**
	 * playAnimate just switches visibility from the state; run shrinks the view step by step,
	 * reposting every 50 ms, or restores the original height in one go without reposting.
	 */
	private class ScaleHeightAnimate implements Runnable {
		private int mStept = 10;
		private View mView;
		private int mOriginHeight = 0;
		public static final int STATE_INCREACE = 1;
		public static final int STATE_DECREACE = 0;
		private int mState = STATE_DECREACE;

		private ScaleHeightAnimate(View view) {
			mView = view;
			mOriginHeight = mView.getHeight();
		}

		public void playAnimate() {
			if(mState == STATE_INCREACE){
				mView.setVisibility(View.VISIBLE);
			}else{
				mView.setVisibility(View.GONE);
			}
		}

		public void setState(int state) {
			// Any nonzero value means increase.
			mState = state == 0 ? STATE_DECREACE : STATE_INCREACE;
			System.out.println("set.mState=" + mState);
		}

		@Override
		public void run() {
			if (mView.getHeight() < mOriginHeight && mState == STATE_INCREACE) {
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				lp.height = mOriginHeight;
				mView.setLayoutParams(lp);
				mView.setVisibility(View.VISIBLE);
			} else if (mView.getHeight() > 0 && mState == STATE_DECREACE) {
				ViewGroup.LayoutParams lp = mView.getLayoutParams();
				// Each step is 10 px plus a tenth of the height. For example, a height of 100 goes
				// to 80, then 62, and so on down to 0, when the view is set to GONE.
				int step = mStept + (mView.getHeight() / 10);
				lp.height = (mView.getHeight() - step) >= 0 ? mView.getHeight()
						- step : 0;
				mView.setLayoutParams(lp);
				if (lp.height == 0) {
					mView.setVisibility(View.GONE);
				}
				mHandler.postDelayed(this, 50);
			}
		}

	}

	private void playSlideBlockAnimate(String tabId) {
		// Unboxing the lookup requires tabId to be a key in mTabItemMap, which buildTabSpec fills
		// for every tab.
		currentTabIndex = mTabItemMap.get(tabId);
		int tabItemWIdth = mNavTh.getTabWidget()
				.getChildTabViewAt(currentTabIndex).getWidth();
		// Each tab occupies divider plus tab width, so slot i starts at i times that step. For
		// example, a width of 179 moving from 0 to 2 runs from 0 to 360.
		int startX = (oldTabIndex * (DIVIDER_NAV_WIDTH + tabItemWIdth));
		int endX;
		if (currentTabIndex > oldTabIndex) {
			endX = startX
					+ (currentTabIndex - oldTabIndex)
					* (DIVIDER_NAV_WIDTH + tabItemWIdth);
		} else {
			endX = startX
					- (oldTabIndex - currentTabIndex)
					* (DIVIDER_NAV_WIDTH + tabItemWIdth);
		}

		System.out.println("startX=" + startX + ", tabItemWIdth: "
				+ tabItemWIdth);

		TranslateAnimation blockAnimation = new TranslateAnimation(startX,
				endX, 0, 0);
		blockAnimation.setDuration(500);
		// fillAfter keeps the slider drawn at endX, because its layout position never moves; the
		// next animation starts from oldTabIndex's slot, which matches that spot.
		blockAnimation.setFillAfter(true);
		blockAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Uses the state set further down this method, which is already in place when the
				// 500 ms animation ends.
				mScaleHeightAnimate.playAnimate();
			}
		});
		mSlideBlockIv.startAnimation(blockAnimation);

		if(getString(R.string.nav_title_share).equals(tabId)){
			// The share tab's title gets an extra suffix; other tabs show their id as is.
			mTitleTv.setText(tabId + "有奖");
		}else{
			mTitleTv.setText(tabId);
		}
		// The search box is shown only on the first tab (the SMS list).
		if(currentTabIndex == 0){
			mScaleHeightAnimate.setState(ScaleHeightAnimate.STATE_INCREACE);
		}else{
			mScaleHeightAnimate.setState(ScaleHeightAnimate.STATE_DECREACE);
		}
		
		oldTabIndex = currentTabIndex;
	}

	private List<TabItem> getTabItems() {
		List<TabItem> tabs = new ArrayList<TabItem>();
		for (int i = 0; i < TAB_NAV_CLASSES.length; i++) {
			TabItem tabItem = new TabItem(getString(TAB_TITLE_RESES[i]),
					new Intent(this, TAB_NAV_CLASSES[i]));
			tabs.add(tabItem);
		}

		return tabs;
	}

	private class TabItem {
		private String title;
		private Intent intent;

		public TabItem(String title, Intent intent) {
			this.title = title;
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}

		public String getTitle() {
			return title;
		}
	}
	
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		public BackgroundQueryHandler(Context context) {
			super(context);
		}

		/**
		 * Only successful results are acted on; on failure no flag changes, so the same request is
		 * sent again on the next launch.
		 */
		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			logger.debug("["+token+"]" + result);
			if (result.success()) {
				if(token == TOKEN_WELCOME){
					JSONObject jsonObject = result.getJsonResult();
					String account = null;
					try {
						// A missing key throws JSONException and leaves account null, so the
						// stored account stays as it was.
						account = (String)jsonObject.get("account");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(account != null){
						AppPreference.putString("account", account);
						AppPreference.putString("smsEncryptAccount", account);
					}
					logger.debug("account==" + account);
					// The install info counts as recorded after any successful welcome, even
					// without an account, which stops further welcome calls from initTask.
					AppPreference.putBoolean("has_record_apk_install_info", true);
					
					// Reconnects to the push server after the stored account may have changed.
					ServiceOperat.connectServer(MainActivity.this);
				}else if(token == TOKEN_AD_UPLOAD){
					AppPreference.putBoolean("ad_upload", true);
				}else if(token == TOKEN_HEART){
					AppPreference.putLong("heart_time", System.currentTimeMillis());
				}
			}
		}
	}
}
