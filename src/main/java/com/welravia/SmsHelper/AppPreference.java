package com.welravia.SmsHelper;

import java.util.Map;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one preference file. BellPlayer reads the same file by its name,
 * so the name stays SMS_MORE_SETTING_CONFIG. MmsApp hands in the Context at start-up.
 */
public class AppPreference {

	public static final String PREFS_NAME = "SMS_MORE_SETTING_CONFIG";

	private static final String NEW_TIP_PREFIX = "new_tip_home_index_";

	private static SharedPreferences sPrefs;

	public static void init(Context context) {
		sPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sPrefs.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		sPrefs.edit().putString(key, value).commit();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sPrefs.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sPrefs.edit().putBoolean(key, value).commit();
	}

	public static int getInt(String key, int defValue) {
		return sPrefs.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		sPrefs.edit().putInt(key, value).commit();
	}

	public static long getLong(String key, long defValue) {
		return sPrefs.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		sPrefs.edit().putLong(key, value).commit();
	}

	/** Shows the "new" marks of the home menu again, as after an upgrade. */
	public static void resetNewFeaturePrefs() {
		SharedPreferences.Editor editor = sPrefs.edit();
		for (Map.Entry<String, ?> entry : sPrefs.getAll().entrySet()) {
			if (entry.getKey().startsWith(NEW_TIP_PREFIX)) {
				editor.remove(entry.getKey());
			}
		}
		editor.commit();
	}
}
