package com.welravia.SmsHelper.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.welravia.SmsHelper.R;

public class NotificationUtil{
	/**
	 * Always uses id 1, so each call replaces the previous notification.
	 */
	public static void showNotification(Context context, String moneyString) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(
				R.drawable.ic_launcher, moneyString,
				System.currentTimeMillis());
		// Removed when tapped. The content intent names no target.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = context.getString(R.string.app_label);
		CharSequence contentText = moneyString;
		Intent notificationIntent = new Intent();
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);

		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle)
				.setContentText(contentText).setContentIntent(contentIntent).build();

		mNotificationManager.notify(1, notification);
	}
}
