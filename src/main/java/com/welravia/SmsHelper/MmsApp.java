package com.welravia.SmsHelper;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.CallState;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.Decrypt;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.ServerAddress;

import java.io.IOException;
import java.io.InputStream;

import java.util.LinkedList;

/**
 * 应用入口：初始化设置、数据库、各数据缓存和图片加载器
 */
public class MmsApp extends Application {

	private static final Log logger = LogFactory.getLog(MmsApp.class);

	/** 界面设计宽度，文字大小按屏幕宽度与它的比例缩放 */
	private static final float DESIGN_WIDTH = 480f;

	private static MmsApp sApplication;

	private static CallState sCallState = new CallState();

	private static float sRate = 1f;

	private static String sChannelId;

	private Bitmap mMyPhotoBitmap;

	@Override
	public void onCreate() {
		super.onCreate();
		sApplication = this;
		AppPreference.init(this);
		AppDatabaseHelper.init(this);
		Decrypt.init(this);
		AntiHarassData.init(this);
		VipData.init(this);
		Company.init(this);
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
				.imageDownloader(new BaseImageDownloader(this) {
					@Override
					protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
						return super.getStreamFromNetwork(ServerAddress.resolve(imageUri), extra);
					}
				}).build());
		sRate = getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH;
		logger.debug("channel=" + getChannelId() + ",rate=" + sRate);
	}

	public static MmsApp getApplication() {
		return sApplication;
	}

	/** 渠道号：清单中 application 的 meta-data "channel_id" */
	public static String getChannelId() {
		if (sChannelId == null) {
			try {
				ApplicationInfo info = sApplication.getPackageManager().getApplicationInfo(
						sApplication.getPackageName(), PackageManager.GET_META_DATA);
				Object channel = info.metaData == null ? null : info.metaData.get("channel_id");
				sChannelId = channel == null ? "" : String.valueOf(channel);
			} catch (PackageManager.NameNotFoundException e) {
				sChannelId = "";
			}
		}
		return sChannelId;
	}

	public static CallState getCallState() {
		return sCallState;
	}

	public static float getsRate() {
		return sRate;
	}

	public boolean isCdmaPhoneType() {
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
	}

	public void setMyPhotoBitmap(Bitmap bitmap) {
		mMyPhotoBitmap = bitmap;
	}

	/**
	 * 最近选用的经典短信，最新的在前
	 */
	public static class SelectedClassicSmsCash {

		private static final int MAX_SIZE = 10;

		private static SelectedClassicSmsCash sCash;

		private final LinkedList<String> mMessages = new LinkedList<String>();

		public static synchronized SelectedClassicSmsCash getCash(Context context) {
			if (sCash == null) {
				sCash = new SelectedClassicSmsCash();
			}
			return sCash;
		}

		/** 放到最前面，已有的同一条先移除 */
		public synchronized void replace(String message) {
			mMessages.remove(message);
			mMessages.addFirst(message);
			if (mMessages.size() > MAX_SIZE) {
				mMessages.removeLast();
			}
		}
	}
}
