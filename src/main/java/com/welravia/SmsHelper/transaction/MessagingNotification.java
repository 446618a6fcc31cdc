package com.welravia.SmsHelper.transaction;

import android.content.Context;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.NotificationUtil;

/**
 * 短信相关的通知。
 */
public class MessagingNotification {

	public static void notifySendFailed(Context context, boolean noisy) {
		NotificationUtil.showNotification(context, context.getString(R.string.msg_send_failed));
	}
}
