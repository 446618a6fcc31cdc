/*
 * Sends one SMS in the background from the "number" and "content" intent extras. It resolves the
 * contacts, finds or creates their conversation thread, and sends through SmsMessageSender. When
 * the page flag equals TAG_AUTO_REPLY and the notify_auto_reply preference allows it, a
 * notification follows. That notification shows the current time and the recipients, with its text
 * chosen by the auto-reply type extra.
 */
package com.welravia.SmsHelper.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.NotificationUtil;
import com.google.android.mms.MmsException;

import java.util.Date;

public class SmsSenderService extends Service {
	private static final Log logger = LogFactory.getLog(SmsSenderService.class);
	public static final String PARAMTER_NUMBER = "number";
	public static final String PARAMTER_CONTENT = "content";
	public static final String FLAG_PAGE = "flag_page";
	public static final String AUTO_REPLY_TYPE = "auto_reply_type";
	
	public static final int AUTO_REPLY_TYPE_HOLIDAY = 1;
	public static final int AUTO_REPLY_TYPE_NORMAL = 2;
	public static final int AUTO_REPLY_TYPE_UNCATCH = 3;
	
	/**
	 * Compared with the FLAG_PAGE extra to tell auto-reply sends from others; it is a mutable
	 * static, so any code can change what counts as auto-reply.
	 */
	public static int TAG_AUTO_REPLY = 1;
	/**
	 * Overwritten on every start, so it only reflects the most recent intent.
	 */
	private int mPage = 0;

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		logger.debug("SmsSenderService.intent=" + (intent == null));
		
		// A null intent sends nothing.
		if (intent != null) {
			mPage = intent.getIntExtra(FLAG_PAGE, 0);
			String number = intent.getStringExtra(PARAMTER_NUMBER);
			String content = intent.getStringExtra(PARAMTER_CONTENT);
			
			ContactList contactList = ContactList.getByNumbers(number, false, true);
			Conversation conv = Conversation.get(this, contactList, false);
			// A non-positive thread id means no thread exists yet; recipients are set first so
			// ensureThreadId can create one for them.
			if (conv.getThreadId() <= 0) {
				conv.setRecipients(contactList);
				conv.ensureThreadId();
			}
			
			MessageSender sender = new SmsMessageSender(this, contactList.getNumbers(), content, conv.getThreadId());
			try {
				// The notification is only reached when sendMessage returns without throwing.
				sender.sendMessage(conv.getThreadId());
				
				if (mPage == TAG_AUTO_REPLY) {
					// Defaults to true, so notifications show until the user turns them off.
					if (AppPreference.getBoolean("notify_auto_reply", true)) {
						// A missing extra reads as 0 and falls through to the generic
						// notify_auto_reply text.
						final int autoReplyType = intent.getIntExtra(AUTO_REPLY_TYPE, 0);
						if (autoReplyType == AUTO_REPLY_TYPE_HOLIDAY) {
							NotificationUtil.showNotification(this, 
									getString(R.string.notify_auto_reply_for_holiday, 
										DateUtil.getDateStr(new Date(), "HH:mm:ss"),
										conv.getRecipients().formatNamesAndNumbers(";")
							));
						} else if(autoReplyType == AUTO_REPLY_TYPE_NORMAL) {
							NotificationUtil.showNotification(this, 
									getString(R.string.notify_auto_reply_for_normal, 
										DateUtil.getDateStr(new Date(), "HH:mm:ss"),
										conv.getRecipients().formatNamesAndNumbers(";")
							));
						} else if(autoReplyType == AUTO_REPLY_TYPE_UNCATCH) {
							NotificationUtil.showNotification(this, 
									getString(R.string.notify_auto_reply_for_uncatch, 
										DateUtil.getDateStr(new Date(), "HH:mm:ss"),
										conv.getRecipients().formatNamesAndNumbers(";")
							));
						} else {
							NotificationUtil.showNotification(this, 
									getString(R.string.notify_auto_reply, 
										DateUtil.getDateStr(new Date(), "HH:mm:ss"),
										conv.getRecipients().formatNamesAndNumbers(";")
							));
						}
					}
					
					logger.debug("发送短信,请求来源：自动回复");
				}
				logger.debug("短信发送结束");
			} catch (MmsException e) {
				logger.error("send command failed."+e.toString());
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
}
