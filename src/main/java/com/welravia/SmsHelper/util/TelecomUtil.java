package com.welravia.SmsHelper.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 手机卡、运营商与号码工具（取不到的值返回""）
 */
public class TelecomUtil {

	/** 运营商：中国移动 */
	public static final int NET_TYPE_CHINA_MOBILE = 0;
	/** 运营商：中国联通 */
	public static final int NET_TYPE_CHINA_UNICOM = 1;
	/** 运营商：中国电信 */
	public static final int NET_TYPE_CHINA_TELCOM = 2;
	/** 运营商未知 */
	public static final int NET_TYPE_UNKNOWN = -1;

	/** 电信号段 */
	private static final String[] TELCOM_PREFIXES = { "133", "149", "153", "173", "177", "180", "181", "189", "199" };

	private static TelephonyManager getTm(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	public static String getImei(Context context) {
		try {
			return nonNull(getTm(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi(Context context) {
		try {
			return nonNull(getTm(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getAndroidId(Context context) {
		return nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	/** 本机IPv4地址：优先WiFi，其次其他网络接口 */
	public static String getIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (wm != null && wm.isWifiEnabled() && wm.getConnectionInfo() != null) {
			int ip = wm.getConnectionInfo().getIpAddress();
			if (ip != 0) {
				return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
			}
		}
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * 按SIM卡运营商（IMSI前5位，取不到时用SIM运营商代码）判断：0 移动，1 联通，2 电信，-1 未知
	 */
	public static int getTelcomNetType(Context context) {
		String op = getImsi(context);
		if (op.length() < 5) {
			op = nonNull(getTm(context).getSimOperator());
		}
		if (op.startsWith("46000") || op.startsWith("46002") || op.startsWith("46004") || op.startsWith("46007")) {
			return NET_TYPE_CHINA_MOBILE;
		}
		if (op.startsWith("46001") || op.startsWith("46006") || op.startsWith("46009")) {
			return NET_TYPE_CHINA_UNICOM;
		}
		if (op.startsWith("46003") || op.startsWith("46005") || op.startsWith("46011")) {
			return NET_TYPE_CHINA_TELCOM;
		}
		return NET_TYPE_UNKNOWN;
	}

	/** 是否电信号码 */
	public static boolean isChinaTelcom(String number) {
		String n = trimToDigitAnd86(number);
		for (String prefix : TELCOM_PREFIXES) {
			if (n.startsWith(prefix)) {
				return n.length() == 11;
			}
		}
		return false;
	}

	/** 是否手机号：去掉86前缀后为1开头的11位数字 */
	public static boolean isValidCellPhoneNumer(String number) {
		return trimToDigitAnd86(number).matches("1\\d{10}");
	}

	/** 只留数字，并去掉国家码86 */
	public static String trimToDigitAnd86(String number) {
		String n = number == null ? "" : number.replaceAll("\\D", "");
		if (n.startsWith("86") && n.length() > 11) {
			n = n.substring(2);
		}
		return n;
	}
}
