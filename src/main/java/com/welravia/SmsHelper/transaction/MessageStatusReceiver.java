package com.welravia.SmsHelper.transaction;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;
import android.telephony.SmsMessage;

/**
 * 短信发送结果：成功移到已发送，失败移到发送失败并提示。送达报告记入短信的状态。
 */
public class MessageStatusReceiver extends BroadcastReceiver {
	public static final String MESSAGE_SENT_ACTION = "com.welravia.SmsHelper.transaction.MESSAGE_SENT";
	public static final String MESSAGE_STATUS_RECEIVED_ACTION = "com.welravia.SmsHelper.transaction.MESSAGE_STATUS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MESSAGE_STATUS_RECEIVED_ACTION.equals(intent.getAction())) {
			String format = intent.getStringExtra("format");
			int status = SmsMessage.createFromPdu(intent.getByteArrayExtra("pdu"), format).getStatus();
			if ("3gpp2".equals(format)) {
				// CDMA gives the error class in bits 24-25: 0 none, 2 temporary, 3 permanent.
				int errorClass = (status >> 24) & 0x03;
				status = errorClass == 3 ? Sms.STATUS_FAILED : errorClass == 2 ? Sms.STATUS_PENDING : Sms.STATUS_COMPLETE;
			}
			// GSM TP-Status: below 0x20 done, below 0x40 still trying, else failed.
			ContentValues values = new ContentValues();
			values.put(Sms.STATUS, status >= Sms.STATUS_FAILED ? Sms.STATUS_FAILED
					: status >= Sms.STATUS_PENDING ? Sms.STATUS_PENDING : Sms.STATUS_COMPLETE);
			context.getContentResolver().update(intent.getData(), values, null, null);
			return;
		}
		boolean ok = getResultCode() == Activity.RESULT_OK;
		ContentValues values = new ContentValues();
		values.put(Sms.TYPE, ok ? Sms.MESSAGE_TYPE_SENT : Sms.MESSAGE_TYPE_FAILED);
		context.getContentResolver().update(intent.getData(), values, null, null);
		if (!ok) {
			MessagingNotification.notifySendFailed(context, true);
		}
	}
}
