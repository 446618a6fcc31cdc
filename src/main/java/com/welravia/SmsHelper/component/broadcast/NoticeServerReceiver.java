/*
 * Schedules NoticeFetchService to run repeatedly after the device boots. A repeating AlarmManager
 * alarm first fires five minutes after boot, then again every INTERVAL milliseconds.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.welravia.SmsHelper.services.NoticeFetchService;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 定时从公告服务器按照特定频率获取公告数据
 */
public class NoticeServerReceiver extends BroadcastReceiver {

	private static Log logger = LogFactory.getLog(NoticeServerReceiver.class);

	// 同步时间控制
	public static int INTERVAL = 1000 * 60 * 60 * 6; // 6个小时，毫秒单位

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {// 开机启动
			logger.debug("开机定时任务启动");
			startService(context);
		}
	}

	/**
	 * 启动服务
	 */
	private void startService(Context context) {
		Intent i = new Intent(context, NoticeFetchService.class);
		// Request code 0 with the same service intent gives an equal PendingIntent each time. That
		// lets cancel remove an earlier alarm, so a second boot broadcast replaces the schedule
		// instead of adding another one.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, i, 0);

		// Boot-relative time with ELAPSED_REALTIME_WAKEUP means wall-clock changes do not move the
		// alarm. The first run is at now + 300000 ms, and the next runs follow every 21600000 ms.
		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// 先取消之前设置的定时，然后重新开始定时启动被监控的Service 服务
		am.cancel(pendingIntent);

		// 5分钟后开始，每隔一段时间（INTERVAL）去启动一个Service
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime + 5 * 60 * 1000, INTERVAL, pendingIntent);
	}
}
