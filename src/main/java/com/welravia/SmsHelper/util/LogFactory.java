package com.welravia.SmsHelper.util;

public class LogFactory {
	/**
	 * Returns a new Log on every call. Nothing is cached.
	 */
	public static Log getLog(Class<?> cls) {
		Log log = new Log(cls);
		return log;
	}
}
