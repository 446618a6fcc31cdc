package com.welravia.SmsHelper.transaction;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.google.android.mms.MmsException;

import java.util.ArrayList;

/**
 * 发送普通短信：每个收件人在发件箱写一条记录，再交给SmsManager发送；
 * 发送结果由MessageStatusReceiver把记录移到已发送或发送失败；要求送达报告时，报告也由它记入记录的状态。
 */
public class SmsMessageSender implements MessageSender {
	protected final Context mContext;
	protected final String[] mDests;
	protected final String mMessageText;
	protected final long mThreadId;
	protected boolean mRequestDeliveryReport;

	public SmsMessageSender(Context context, String[] dests, String msgText, long threadId) {
		mContext = context;
		mDests = dests;
		mMessageText = msgText;
		mThreadId = threadId;
	}

	@Override
	public boolean sendMessage(long token) throws MmsException {
		if (mMessageText == null || mDests == null || mDests.length == 0) {
			throw new MmsException("Null message body or dest.");
		}
		for (String dest : mDests) {
			ContentValues values = new ContentValues();
			values.put(Sms.ADDRESS, dest);
			values.put(Sms.BODY, mMessageText);
			values.put(Sms.READ, 1);
			values.put(Sms.THREAD_ID, mThreadId);
			if (mRequestDeliveryReport) {
				values.put(Sms.STATUS, Sms.STATUS_PENDING);
			}
			Uri uri = mContext.getContentResolver().insert(Sms.Outbox.CONTENT_URI, values);
			send(dest, uri);
		}
		return false;
	}

	/** 发送一条已在发件箱中的短信，长短信分条发送，只在最后一条的结果时移动记录。 */
	protected void send(String dest, Uri uri) {
		SmsManager smsManager = SmsManager.getDefault();
		Intent intent = new Intent(MessageStatusReceiver.MESSAGE_SENT_ACTION, uri, mContext, MessageStatusReceiver.class);
		PendingIntent sentIntent = PendingIntent.getBroadcast(mContext, 0, intent, 0);
		PendingIntent deliveryIntent = mRequestDeliveryReport ? PendingIntent.getBroadcast(mContext, 0, new Intent(
				MessageStatusReceiver.MESSAGE_STATUS_RECEIVED_ACTION, uri, mContext, MessageStatusReceiver.class), 0) : null;
		if (SmsMessage.calculateLength(mMessageText, false)[0] > 1) {
			ArrayList<String> parts = smsManager.divideMessage(mMessageText);
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			ArrayList<PendingIntent> deliveryIntents = new ArrayList<PendingIntent>();
			for (int i = 0; i < parts.size(); i++) {
				sentIntents.add(i == parts.size() - 1 ? sentIntent : null);
				deliveryIntents.add(i == parts.size() - 1 ? deliveryIntent : null);
			}
			smsManager.sendMultipartTextMessage(dest, null, parts, sentIntents, deliveryIntents);
		} else {
			smsManager.sendTextMessage(dest, null, mMessageText, sentIntent, deliveryIntent);
		}
	}
}
