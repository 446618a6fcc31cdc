/*
 * Handles responses for IpSms records: each start intent carries a content URI of one IpSms row
 * and a flag saying whether the row answers a send request or a status report. The row is read
 * into an IpSms, and its result (0 success, 1 failure) decides the work. That work is either
 * updating the matching system SMS, resending it through SmsSingleRecipientSender, or moving it to
 * the failed folder with a notification. The matching message is found by destination address,
 * exact send date and body. After every handled case except a successful send response, the IpSms
 * row is deleted.
 */
package com.welravia.SmsHelper.services;

import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Telephony.Sms;

import com.welravia.SmsHelper.data.IpSms;
import com.welravia.SmsHelper.transaction.MessagingNotification;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.transaction.SmsSingleRecipientSender;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.google.android.mms.MmsException;
import com.google.android.mms.util.SqliteWrapper;

public class IpSmsService extends Service {
	
	private static final Log logger = LogFactory.getLog(IpSmsService.class);
	/**
	 * Intent extra key whose value picks the handler; a missing extra reads as 0, which matches
	 * neither flag, so the row is read but nothing else happens.
	 */
	public static final String TAG_FLAG = "flag";
	public static final int FLAG_SEND = 1;
	public static final int FLAG_SENT = 2;
	
	/**
	 * Columns read from outbox and sent rows; the order must stay in step with the SEND_COLUMN_*
	 * indexes below.
	 */
	private static final String[] SEND_PROJECTION = new String[] {
	        Sms._ID,            //  0
	        Sms.THREAD_ID,      //  1
	        Sms.ADDRESS,        //  2
            Sms.BODY,           //  3
	        Sms.STATUS,         //  4
	    };  

	/**
	 * Indexes into the projection array built in readIpSms; reordering either side silently reads
	 * the wrong columns.
	 */
	private static final int COLUMN_ID = 0;
	private static final int COLUMN_MSG_ID = 1;
	private static final int COLUMN_SEND_DATE = 2;
	private static final int COLUMN_CREATED_DATE = 3;
	private static final int COLUMN_DEST_ADDRESS = 4;
	private static final int COLUMN_RESULT = 5;
	private static final int COLUMN_BODY = 6;

	private static final int SEND_COLUMN_ID         = 0;
	private static final int SEND_COLUMN_THREAD_ID  = 1;
	private static final int SEND_COLUMN_ADDRESS    = 2;
	private static final int SEND_COLUMN_BODY       = 3;
	private static final int SEND_COLUMN_STATUS     = 4;

	@Override
	public IBinder onBind(Intent intent) {
		
		// Binding is not supported; work arrives only through start intents.
		return null;
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, as on a restart with no pending intent, only logs and does no work.
		if (intent != null) {
			logger.debug("IpSmsService........");
			Uri uri = intent.getData();
			int flag = intent.getIntExtra(TAG_FLAG, 0);
			if (uri != null) {
				// readIpSms returns null when the URI matches no row, and then the intent is
				// ignored.
				IpSms ipSms = readIpSms(uri);
				if (ipSms != null) {
					if (FLAG_SEND == flag) {//发送请求应答
						processSendIpSms(uri, ipSms);
					} else if (FLAG_SENT == flag) {//状态报告应答
						processReceiptIpSms(uri, ipSms);
					}
				}
			}
		} else {
			logger.debug("IpSmsService.2222.......");
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void processSendIpSms(Uri uri, IpSms ipSms) {
		// Any result other than 0 or 1 does nothing and leaves the IpSms row in place.
		if (ipSms.getResult() == 0) {//成功
			logger.debug("IpSmsService:处理请求发送成功应答");
			// On success the IpSms row is kept; only the system message is marked as sent.
			updateSmsResultOK(ipSms);
		} else if (ipSms.getResult() == 1) {//失败
			logger.debug("IpSmsService:处理请求发送失败应答");
			//通过传统通道补发
			sendFailIpSms(ipSms);
			// Deletion follows the resend attempt whether or not it threw, since a failed resend
			// has already moved the message to the failed folder.
			SqliteWrapper.delete(this, getContentResolver(), uri, null, null);
		}
	}
	
	private void processReceiptIpSms(Uri uri, IpSms ipSms) {
		if (ipSms.getResult() == 0) {//成功
			logger.debug("IpSmsService:处理状态报告成功应答");
			// A confirmed receipt both marks the message as sent and sets its status to complete
			// before the IpSms row is dropped.
			updateSmsResult(ipSms, Sms.STATUS_COMPLETE);
			SqliteWrapper.delete(this, getContentResolver(), uri, null, null);
		} else if (ipSms.getResult() == 1) {//失败
			logger.debug("IpSmsService:处理状态报告失败应答，不进行失败重发");
			// No resend here; a message already in the sent folder is moved to failed with error
			// code 1.
			moveMessageToFail(ipSms, 1);
			SqliteWrapper.delete(this, getContentResolver(), uri, null, null);
		}
	}
	
	private IpSms readIpSms(Uri uri) {
		Cursor c = getContentResolver().query(
				uri, 
				new String[] {
					"_id", 
					"msg_id", 
					"send_date", 
					"created_date", 
					"dest_address", 
					"result", 
					"body"
				}, 
				null, 
				null, 
				null
		);
		
		IpSms data = null;
		// Only the first row is used; any further rows under the same URI are ignored.
		if (c.moveToNext()) {
			data = new IpSms();
			data.setId(c.getLong(COLUMN_ID));
			data.setMsgId(c.getString(COLUMN_MSG_ID));
			data.setSendDate(c.getLong(COLUMN_SEND_DATE));
			data.setCreateDate(c.getLong(COLUMN_CREATED_DATE));
			data.setDestAddress(c.getString(COLUMN_DEST_ADDRESS));
			data.setResult(c.getInt(COLUMN_RESULT));
			data.setBody(c.getString(COLUMN_BODY));
		}
		
		c.close();
		return data;
	}
	
	
	/**
	 * Matches system SMS rows by address, exact date and body, sets the type to sent, and sets
	 * status only when one is given. A null address or body becomes the text "null" through
	 * String.valueOf. The logged flag is true only when exactly one row changed.
	 */
	private void updateSmsResult(IpSms ipsms, Integer status) {
		String where = "address=? and date="
				+ ipsms.getSendDate() + " and body=?";
		String[] whereArgs = new String[] {
				String.valueOf(ipsms.getDestAddress()),
				String.valueOf(ipsms.getBody())
		};
		
		ContentValues values = new ContentValues();
		values.put(Sms.TYPE, Sms.MESSAGE_TYPE_SENT);
		if (status != null) {
			values.put(Sms.STATUS, status);
		}
		
		int count = SqliteWrapper.update(this, getContentResolver(),
				Sms.CONTENT_URI, 
				values, 
				where,
				whereArgs
		);
		
		logger.debug("更新IP短信状态:" + (count == 1));
	}
	
	
	private void updateSmsResultOK(IpSms ipsms) {
		// Passing null leaves the STATUS column as it was.
		updateSmsResult(ipsms, null);
	}
	
	
	/**
	 * Looks up the outbox copy of the failed message, oldest first, and resends only the first
	 * match over the ordinary SMS path, reusing its thread id and message URI.
	 */
	private void sendFailIpSms(IpSms ipsms) {
		Uri uri = Uri.parse("content://sms/outbox");
		ContentResolver resolver = getContentResolver();
		String where = "address=? and date="
				+ ipsms.getSendDate() + " and body=?";
		String[] whereArgs = new String[] {
				String.valueOf(ipsms.getDestAddress()),
				String.valueOf(ipsms.getBody())
		};

		Cursor cursor = SqliteWrapper.query(this, resolver, uri,
				SEND_PROJECTION, where, whereArgs, "date ASC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					String msgText = cursor.getString(SEND_COLUMN_BODY);
					String address = cursor.getString(SEND_COLUMN_ADDRESS);
					int threadId = cursor.getInt(SEND_COLUMN_THREAD_ID);
					int status = cursor.getInt(SEND_COLUMN_STATUS);

					int msgId = cursor.getInt(SEND_COLUMN_ID);
					Uri msgUri = ContentUris.withAppendedId(Sms.CONTENT_URI, msgId);

					SmsMessageSender sender = new SmsSingleRecipientSender(
							this,
							address, 
							msgText, 
							threadId, 
							status == Sms.STATUS_PENDING, 
							msgUri
					);
					try {
						logger.debug("向号码：" + address + ",通过传统通道，补发短信");
						sender.sendMessage(-1L);
					} catch (MmsException e) {
						logger.error("sendFirstQueuedMessage: failed to send message "
										+ msgUri);
						// A resend that throws is moved to the failed folder under error code 1
						// and the user is notified.
						messageFailedToSend(msgUri, 1);
					}
				}
			} finally {
				cursor.close();
			}
		}
	}

	// Move the message to the failed folder and notify the user
	private void messageFailedToSend(Uri msgUri, int error) {
		// Moves the message to the failed type with the given error, then posts the send-failed
		// notification.
		Sms.moveMessageToFolder(this, msgUri, Sms.MESSAGE_TYPE_FAILED, error);
		MessagingNotification.notifySendFailed(getApplicationContext(), true);
	}
	
	/**
	 * Same address, date and body match as sendFailIpSms, but searches the sent folder and only
	 * marks the first match failed.
	 */
	private void moveMessageToFail(IpSms ipsms, int error) {
		Uri uri = Uri.parse("content://sms/sent");
		ContentResolver resolver = getContentResolver();
		String where = "address=? and date="
				+ ipsms.getSendDate() + " and body=?";
		String[] whereArgs = new String[] {
				String.valueOf(ipsms.getDestAddress()),
				String.valueOf(ipsms.getBody())
		};

		Cursor cursor = SqliteWrapper.query(this, resolver, uri,
				SEND_PROJECTION, where, whereArgs, "date ASC");

		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					int msgId = cursor.getInt(SEND_COLUMN_ID);
					Uri msgUri = ContentUris.withAppendedId(Sms.CONTENT_URI, msgId);
					messageFailedToSend(msgUri, 1);
				}
			} finally {
				cursor.close();
			}
		}
	}
}
