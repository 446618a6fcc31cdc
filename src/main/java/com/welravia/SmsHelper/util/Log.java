package com.welravia.SmsHelper.util;

/**
 * The app's logger: a thin wrapper over android.util.Log tagged with the simple class name.
 * Obtained through LogFactory.getLog.
 */
public class Log {

	private final String tag;

	public Log(Class<?> cls) {
		tag = cls.getSimpleName();
	}

	public void debug(Object msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public void info(String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public void error(String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}
}
