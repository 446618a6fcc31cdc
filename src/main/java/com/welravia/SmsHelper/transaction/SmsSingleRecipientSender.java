package com.welravia.SmsHelper.transaction;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony.Sms;

import com.google.android.mms.MmsException;

/**
 * 向一个收件人发送短信；给出已有短信的uri时把它移回发件箱重发，不另写记录。
 */
public class SmsSingleRecipientSender extends SmsMessageSender {
	private final String mDest;
	private final Uri mUri;

	public SmsSingleRecipientSender(Context context, String dest, String msgText, long threadId,
			boolean requestDeliveryReport, Uri uri) {
		super(context, new String[] { dest }, msgText, threadId);
		mDest = dest;
		mRequestDeliveryReport = requestDeliveryReport;
		mUri = uri;
	}

	@Override
	public boolean sendMessage(long token) throws MmsException {
		if (mUri == null) {
			return super.sendMessage(token);
		}
		ContentValues values = new ContentValues();
		values.put(Sms.TYPE, Sms.MESSAGE_TYPE_OUTBOX);
		mContext.getContentResolver().update(mUri, values, null, null);
		send(mDest, mUri);
		return false;
	}
}
