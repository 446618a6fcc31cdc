package com.welravia.SmsHelper.transaction;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsMessage;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.util.NotificationUtil;

/**
 * 收到的短信存入发件人会话的收件箱，并通知。
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onReceiveWithPrivilege(context, intent, false);
	}

	protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
		SmsMessage[] msgs = Sms.Intents.getMessagesFromIntent(intent);
		if (msgs == null || msgs.length == 0 || msgs[0] == null) {
			return;
		}
		// 长短信的各部分拼成一条。
		StringBuilder body = new StringBuilder();
		for (SmsMessage part : msgs) {
			body.append(part.getDisplayMessageBody());
		}
		SmsMessage sms = msgs[0];
		String address = sms.getDisplayOriginatingAddress();
		ContentValues values = new ContentValues();
		values.put(Sms.ADDRESS, address);
		values.put(Sms.BODY, body.toString());
		values.put(Sms.DATE, System.currentTimeMillis());
		values.put(Sms.DATE_SENT, sms.getTimestampMillis());
		values.put(Sms.PROTOCOL, sms.getProtocolIdentifier());
		values.put(Sms.READ, 0);
		values.put(Sms.SEEN, 0);
		values.put(Sms.SERVICE_CENTER, sms.getServiceCenterAddress());
		values.put(Sms.THREAD_ID, Threads.getOrCreateThreadId(context, address));
		context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);

		NotificationUtil.showNotification(context, context.getString(R.string.msg_new_sms,
				Contact.get(address, true).getName(), body));
	}
}
