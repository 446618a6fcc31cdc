/*
 * Restores scheduled SMS alarms after boot, since AlarmManager alarms do not survive a restart. It
 * reads every timing-SMS row and re-registers an alarm for each open one. Each alarm fires a
 * broadcast to TimgSmsReceiver that carries the row's data. When a stored time has already passed,
 * getNextAlarmTime moves it forward according to the frequency. Daily rows get a repeating alarm,
 * and the other frequencies get a single alarm.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.welravia.SmsHelper.data.SmsTimerData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;

/**
 * 开机重启定时短信广播
 */
public class RecoverTimingSmsReceiver extends BroadcastReceiver {

	private static Log logger = LogFactory.getLog(RecoverTimingSmsReceiver.class);

	/**
	 * The column order here must match the index constants below, because rows are read by
	 * position.
	 */
	private static final String[] TIMING_SMS_PROJECTION = new String[] { "_id", "numbers", "frequency",
			"timing_date", "content", "is_open", "timer_index" };
	private final int ID_COLUMN = 0;
	private final int NUMBER_COLUMN = 1;
	private final int FREQUENCY_COLUMN = 2;
	private final int TIMING_DATE_COLUMN = 3;
	private final int CONTENT_COLUMN = 4;
	private final int IS_OPEN_COLUMN = 5;
	private final int TIMER_INDEX_COLOUMN = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {// 开机启动
			logger.debug("开机重设定时短信");
			// Errors are caught and logged, so a bad row or query does not break boot handling.
			try {
				recoverTimgingSms(context);
			} catch (Exception e) {
				logger.error(e.toString());
			}

		}
	}

	/**
	 * 重新开启定时短信
	 */
	public void recoverTimgingSms(Context context) {
		Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI, TIMING_SMS_PROJECTION,
				null, null, null);
		while (cursor.moveToNext()) {
			SmsTimerData smsTimerData = new SmsTimerData();
			smsTimerData.setId(cursor.getLong(ID_COLUMN));
			smsTimerData.setNumbers(cursor.getString(NUMBER_COLUMN));
			smsTimerData.setFrequency(cursor.getInt(FREQUENCY_COLUMN));
			smsTimerData.setTimingDate(cursor.getLong(TIMING_DATE_COLUMN));
			smsTimerData.setContent(cursor.getString(CONTENT_COLUMN));
			smsTimerData.setIsOpen(cursor.getInt(IS_OPEN_COLUMN));
			smsTimerData.setTimerIndex(cursor.getInt(TIMER_INDEX_COLOUMN));

			// Only rows with is_open equal to 1 are rescheduled; all other values are skipped.
			if (smsTimerData.getIsOpen() == 1) { // 如果是开启的，重新设置定时
				setTimging(smsTimerData, context);
			}
		}

		// 关闭资源
		cursor.close();
	}

	/**
	 * 设置定时短信
	 * 
	 * @param smsTimerData
	 *            定时短信数据，包含发送时间和频率（0不重复，1每天，2每月，3每年）
	 * @param context
	 */
	public void setTimging(SmsTimerData smsTimerData, Context context) {
		// 设置闹铃
		Intent intent = new Intent(context.getApplicationContext(), TimgSmsReceiver.class);
		intent.putExtra("id", smsTimerData.getId()); // 记录id
		intent.putExtra("numbers", smsTimerData.getNumbers());
		intent.putExtra("content", smsTimerData.getContent());
		long timingDate = smsTimerData.getTimingDate(); // 下次闹钟日期
		// For frequency 0, getNextAlarmTime returns the past time unchanged. AlarmManager then
		// delivers such a one-off alarm right away.
		if (timingDate < System.currentTimeMillis()) { // 如果当前时间已过，重新计算
			timingDate = getNextAlarmTime(timingDate, smsTimerData.getFrequency());
		}
		intent.putExtra("timing_date", timingDate);
		intent.putExtra("frequency", smsTimerData.getFrequency());
		intent.putExtra("is_open", smsTimerData.getIsOpen());
		intent.putExtra("timer_index", smsTimerData.getTimerIndex());
		// timer_index is the request code that keeps each row's PendingIntent separate from the
		// others.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(),
				smsTimerData.getTimerIndex(), intent, 0);

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 定时功能
		switch (smsTimerData.getFrequency()) {
		case 0:
			// 不重复
			logger.debug("不重复：" + getDateStr(timingDate));
			am.set(AlarmManager.RTC_WAKEUP, timingDate, pendingIntent);
			break;
		case 1:
			// 每天
			logger.debug("每天：" + getDateStr(timingDate));
			// A daily repeat uses a fixed interval of 86400000 ms.
			am.setRepeating(AlarmManager.RTC_WAKEUP, timingDate, 24 * 60 * 60 * 1000, pendingIntent);
			break;
		case 2:
			// 每月
			logger.debug("每月：" + getDateStr(timingDate));
			// Monthly and yearly rows register only one firing at timingDate, because their gaps
			// vary in length.
			am.set(AlarmManager.RTC_WAKEUP, timingDate, pendingIntent);
			break;
		case 3:
			// 每年
			logger.debug("每年：" + getDateStr(timingDate));
			am.set(AlarmManager.RTC_WAKEUP, timingDate, pendingIntent);
			break;
		}
	}

	/**
	 * 根据闹钟重复规则，获取下次闹钟日期
	 */
	public long getNextAlarmTime(long nowTime, int frequency) {
		// A frequency other than 1, 2 or 3 returns the given time unchanged.
		long nextTime = 0;
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(nowTime);
		if (frequency == 1) { // 每天
			// Adds whole days until the time is not before now. For example, 08:00 three days ago
			// with the current time 10:00 becomes 08:00 tomorrow.
			while (calendar.getTimeInMillis() < System.currentTimeMillis()) { // 如果当前时间已过，重新计算
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
		} else if (frequency == 2) { // 每月
			// The original day is captured once, so clamping in short months does not drift. For
			// example, day 31 goes to the last day of February and then back to 31 in March.
			int day = calendar.get(Calendar.DAY_OF_MONTH); // 每月定时的原定日期
			do {
				// December wraps to January of the next year by hand. Other months advance with
				// add.
				if (calendar.get(Calendar.MONTH) == 11) { // 判断是否为12月
					calendar.set(Calendar.MONTH, 0); // 如果是12月，将月份设置为第1个月
					calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1); // 将年份增加1年
				} else {
					calendar.add(Calendar.MONTH, 1);
				}
				calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
			} while (calendar.getTimeInMillis() < System.currentTimeMillis()); // 直到不早于当前时间
		} else if (frequency == 3) { // 每年
			// Adds a year at least once, then keeps adding until the time is not before now.
			do { // 该年份增加1年，直到不早于当前时间
				calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 1);
			} while (calendar.getTimeInMillis() < System.currentTimeMillis());
		}

		nextTime = calendar.getTimeInMillis();

		return nextTime;
	}

	/**
	 * 时间转换输出格式：年月日星期，时分秒 上午/下午
	 */
	private static String getDateStr(long time) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		Formatter ft = new Formatter(Locale.CHINA);
		// Formats the time in the Chinese locale as year, month, day, weekday, HH:mm:ss and an
		// am/pm marker, for log output only.
		return ft.format("%1$tY年%1$tm月%1$td日%1$tA，%1$tT %1$tp", cal).toString();
	}
}
