package com.welravia.SmsHelper.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;

/**
 * 应用通用工具
 */
public class Util {

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 大写16进制MD5 */
	public static String md5(String s) {
		return StringUtil.getMd5(s);
	}

	/** 去掉空格、横线和+86前缀 */
	public static String filterPhone(String phone) {
		String p = phone.replace(" ", "").replace("-", "");
		if (p.startsWith("+86")) {
			p = p.substring(3);
		}
		return p;
	}

	/** 通讯录中号码对应的名字，找不到时返回号码本身 */
	public static String getDisplayNameByNumber(Context context, String number) {
		String name = number;
		Cursor c = context.getContentResolver().query(
				Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number)),
				new String[] { PhoneLookup.DISPLAY_NAME }, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				name = c.getString(0);
			}
			c.close();
		}
		return name;
	}

	/** 是否双卡双待 */
	public static boolean isDualMode(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getPhoneCount() > 1;
	}
}
