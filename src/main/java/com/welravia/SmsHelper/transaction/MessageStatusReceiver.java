package com.welravia.SmsHelper.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;

/**
 * 短信发送结果：成功移到已发送，失败移到发送失败并提示。
 */
public class MessageStatusReceiver extends BroadcastReceiver {
	public static final String MESSAGE_SENT_ACTION = "com.welravia.SmsHelper.transaction.MESSAGE_SENT";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean ok = getResultCode() == Activity.RESULT_OK;
		ContentValues values = new ContentValues();
		values.put(Sms.TYPE, ok ? Sms.MESSAGE_TYPE_SENT : Sms.MESSAGE_TYPE_FAILED);
		context.getContentResolver().update(intent.getData(), values, null, null);
		if (!ok) {
			MessagingNotification.notifySendFailed(context, true);
		}
	}
}
