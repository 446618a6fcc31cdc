package com.welravia.SmsHelper.util;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtil {

	public static String getDateStr(Date date, String format) {
		return new SimpleDateFormat(format).format(date);
	}

	public static String getDateStr(long time, String format) {
		return getDateStr(new Date(time), format);
	}

	/** 解析失败返回null */
	public static Date parseDate(String date, String format) {
		try {
			return new SimpleDateFormat(format).parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 当天日期 yyyy-MM-dd */
	public static String getCurrDate() {
		return getDateStr(new Date(), "yyyy-MM-dd");
	}

	public static boolean isTheSameDay(long time1, long time2) {
		Calendar c1 = Calendar.getInstance();
		c1.setTimeInMillis(time1);
		Calendar c2 = Calendar.getInstance();
		c2.setTimeInMillis(time2);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * 显示用的时间：今天 HH:mm，昨天 "昨天 HH:mm"，今年 MM-dd HH:mm，更早 yyyy-MM-dd HH:mm
	 */
	public static String getDateText(long time) {
		long now = System.currentTimeMillis();
		if (isTheSameDay(time, now)) {
			return getDateStr(time, "HH:mm");
		}
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_YEAR, -1);
		if (isTheSameDay(time, yesterday.getTimeInMillis())) {
			return "昨天 " + getDateStr(time, "HH:mm");
		}
		if (getDateStr(time, "yyyy").equals(getDateStr(now, "yyyy"))) {
			return getDateStr(time, "MM-dd HH:mm");
		}
		return getDateStr(time, "yyyy-MM-dd HH:mm");
	}

	public static String getDateText(Context context, long time) {
		return getDateText(time);
	}
}
