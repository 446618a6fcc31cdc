/*
 * Sends a scheduled SMS when its alarm broadcast arrives, then either removes a one-time schedule
 * or arms the next alarm. onReceive reads the schedule from intent extras, resolves the recipients
 * to a conversation thread and sends through SmsMessageSender. For frequency 2 (monthly) or 3
 * (yearly) it rebuilds the same extras with a timing_date taken from getNextAlarmTime. Alarms use
 * timer_index as the PendingIntent request code, so cancelTiming, the delete and the rescheduling
 * all address the same per-schedule slot.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.Calendar;

public class TimgSmsReceiver extends BroadcastReceiver {

	private static Log logger = LogFactory.getLog(RecoverTimingSmsReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts without a numbers extra are ignored, so nothing is sent, deleted or
		// rescheduled.
		if (intent != null && intent.getStringExtra("numbers") != null) {

			long id = intent.getLongExtra("id", -1l);
			String numbers = intent.getStringExtra("numbers");
			String content = intent.getStringExtra("content");
			long timingDate = intent.getLongExtra("timing_date", -1l);// 当前启动闹钟时间
			int frequency = intent.getIntExtra("frequency", 0);// 闹钟频率
			int isOpen = intent.getIntExtra("is_open", 0);
			int timerIndex = intent.getIntExtra("timer_index", 0);

			// Only schedules with is_open equal to 1 are acted on; a closed schedule is neither
			// sent nor deleted, and its alarm is not rearmed here.
			if (isOpen == 1) {
				// Stored numbers may be comma-separated; converting them to semicolons lets one
				// string feed both the contact lookup and TextUtils.split below.
				numbers = numbers.replace(",", ";");
				logger.debug("numbers:" + numbers);

				ContactList contacts = ContactList.getByNumbers(numbers, false, true);
				Conversation conv = Conversation.get(context, contacts, false);

				MessageSender sender = new SmsMessageSender(context, TextUtils
						.split(numbers, ";"), content, conv.getThreadId());
				try {
					sender.sendMessage(conv.getThreadId());
				} catch (Exception e) {
					logger.debug("id:" + id + "发送失败：" + e);
					// A failed one-time send returns before the delete, so the database row is
					// kept; for repeating schedules the failure is only logged and the next alarm
					// is still set.
					if (frequency == 0) {
						return;// 发送失败时保留记录
					}
				}

				// 如果频率为零，发送完短信则删除信息
				if (frequency == 0) {
					// Rows are matched by timer_index, the same value used as the alarm request
					// code, so the row and its alarm are removed together.
					String where = "timer_index=" + timerIndex;
					int result = context.getContentResolver().delete(
							AppDatas.CONTENT_TIMING_SMS_URI, where, null);
					logger.debug("id:" + id + "删除结果：" + result);
					cancelTiming(context, timerIndex);
					logger.debug("停止广播");
				} else if (frequency == 2 || frequency == 3) {// 重置下一次闹钟
					// The current alarm for this request code is cancelled before a replacement is
					// set on the same code.
					cancelTiming(context, timerIndex);

					Intent intent_new = new Intent(context.getApplicationContext(),
							TimgSmsReceiver.class);
					intent_new.putExtra("id", id);
					intent_new.putExtra("numbers", numbers);
					intent_new.putExtra("content", content);

					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(timingDate);
					// The original day of month travels in the day extra so that a monthly
					// schedule clamped in a short month can return to its intended day; on the
					// first firing it is absent and the day of timingDate is used. Example: day 31
					// gives Jan 31, then Feb 28 or 29, then Mar 31.
					int day = intent.getIntExtra("day", c.get(Calendar.DAY_OF_MONTH));// 每月定时的原定日期
					logger.debug("目前时间为：" + c.get(Calendar.YEAR) + "年" + c.get(Calendar.MONTH) + "月"
							+ c.get(Calendar.MONTH) + "日" + c.get(Calendar.DAY_OF_MONTH));
					c.setTimeInMillis(getNextAlarmTime(timingDate, frequency, day));
					logger.debug("获取下一次时间为：" + c.get(Calendar.YEAR) + "年" + c.get(Calendar.MONTH) + "月"
							+ c.get(Calendar.MONTH) + "日" + c.get(Calendar.DAY_OF_MONTH));
					// The next firing time becomes timing_date, so the following broadcast
					// computes its successor from it.
					intent_new.putExtra("timing_date", getNextAlarmTime(timingDate, frequency, day));
					intent_new.putExtra("frequency", frequency);
					intent_new.putExtra("day", day);
					intent_new.putExtra("is_open", isOpen);
					intent_new.putExtra("timer_index", timerIndex);

					// With timerIndex as the request code and FLAG_UPDATE_CURRENT, each schedule
					// keeps one PendingIntent whose extras are replaced.
					PendingIntent pendingIntent = //
					PendingIntent.getBroadcast(context, timerIndex, intent_new, PendingIntent.FLAG_UPDATE_CURRENT);
					AlarmManager alarmManager = (AlarmManager) context
							.getSystemService(Context.ALARM_SERVICE);
					// RTC_WAKEUP fires at wall-clock time and wakes the device.
					alarmManager.set(AlarmManager.RTC_WAKEUP, getNextAlarmTime(timingDate, frequency, day), pendingIntent);
				}
			}
		}
	}

	/**
	 * 获取下一次启动的时间
	 * */
	public long getNextAlarmTime(long nowTime, int frequency, int day) {

		// Frequency 2 moves to the next calendar month, keeping the time of day and clamping the
		// day to that month's length; frequency 3 adds one year; any other value returns nowTime
		// unchanged.
		Calendar c = Calendar.getInstance();

		c.setTimeInMillis(nowTime);

		if (frequency == 2) {
			// The day is set to 1 before the month changes, so a date such as Jan 31 cannot roll
			// into March when the month becomes February.
			c.set(Calendar.DAY_OF_MONTH, 1);
			// December is handled explicitly: the month wraps to 0 and the year goes up by one.
			if ((c.get(Calendar.MONTH)) == 11) {
				c.set(Calendar.MONTH, 0);// 如果是12月，置为1月
				c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);// 年加1
			} else {
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) + 1);// 若果不是12月，将月加1
			}
			// Example: with day 31 and April as the new month, min(31, 30) gives April 30.
			c.set(Calendar.DAY_OF_MONTH, Math.min(day, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
		} else if (frequency == 3) {
			c.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);// 年加1
		}

		return c.getTimeInMillis();
	}

	/**
	 * 取消广播
	 * */
	public void cancelTiming(Context context, int content_index) {
		// This intent has no extras because a PendingIntent is matched by its intent's component
		// and action plus the request code, not by extras, so this finds the alarm set in
		// onReceive.
		Intent intent = new Intent(context.getApplicationContext(), TimgSmsReceiver.class);
		PendingIntent sender = PendingIntent.getBroadcast(context.getApplicationContext(),
				content_index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 取消掉定时任务
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(sender);
	}
}
