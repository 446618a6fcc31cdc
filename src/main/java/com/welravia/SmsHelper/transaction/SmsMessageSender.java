package com.welravia.SmsHelper.transaction;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.google.android.mms.MmsException;
import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.IpSmsSendTimeoutService;
import com.welravia.SmsHelper.udp.MsgPushService;

import java.util.ArrayList;

/**
 * 发送普通短信：每个收件人在发件箱写一条记录，再交给SmsManager发送；
 * 发送结果由MessageStatusReceiver把记录移到已发送或发送失败；要求送达报告时，报告也由它记入记录的状态。
 * 只有一个收件人且推送通道已登录时改经IP发送。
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
			long date = System.currentTimeMillis();
			ContentValues values = new ContentValues();
			values.put(Sms.ADDRESS, dest);
			values.put(Sms.BODY, mMessageText);
			values.put(Sms.DATE, date);
			values.put(Sms.READ, 1);
			values.put(Sms.THREAD_ID, mThreadId);
			if (mRequestDeliveryReport) {
				values.put(Sms.STATUS, Sms.STATUS_PENDING);
			}
			Uri uri = mContext.getContentResolver().insert(Sms.Outbox.CONTENT_URI, values);
			if (mDests.length > 1 || !MsgPushService.getInstance(mContext.getApplicationContext()).isConnected()) {
				send(dest, uri);
			} else {
				sendInBackground(dest, date, uri);
			}
		}
		return false;
	}

	/** 在后台线程尝试经IP发送，未发出时改由运营商发送。 */
	private void sendInBackground(final String dest, final long date, final Uri uri) {
		new Thread() {
			public void run() {
				if (!sendByIp(dest, date)) {
					send(dest, uri);
				}
			}
		}.start();
	}

	/**
	 * 推送通道已登录时经IP发送（同MainActivity.registIPUserByIp）：ip_sms记下收件人、内容和发件箱记录的时间，
	 * 以其id为序号发送；未发出则删掉记录，返回false。应答由IpSmsReceiver/IpSmsService处理，无应答的由
	 * IpSmsSendTimeoutService超时后改由运营商补发。
	 */
	private boolean sendByIp(String dest, long date) {
		ContentValues values = new ContentValues();
		values.put("dest_address", dest);
		values.put("body", mMessageText);
		values.put("send_date", date);
		Uri ipSmsUri = mContext.getContentResolver().insert(AppDatas.CONTENT_IP_SMS_URI, values);
		int id = (int) ContentUris.parseId(ipSmsUri);
		// 只在sendInBackground的后台线程上调用，网络操作不在主线程进行
		if (!MsgPushService.getInstance(mContext.getApplicationContext())
				.send(id, AppPreference.getString("account", ""), dest, mMessageText)) {
			mContext.getContentResolver().delete(ipSmsUri, null, null);
			return false;
		}
		PendingIntent timeout = PendingIntent.getService(mContext, 0,
				new Intent(mContext, IpSmsSendTimeoutService.class), 0);
		((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + IpSmsSendTimeoutService.TIME_OUT_SPAN + 1000L, timeout);
		return true;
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
