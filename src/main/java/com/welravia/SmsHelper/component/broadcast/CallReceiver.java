/*
 * Sends an automatic SMS reply to a caller whose call went unanswered. It listens for the in-app
 * call broadcasts that PhoneStateReceiver sends with a "number" extra. For the missed-call action
 * it reads the on/off switch, the reply range and the reply text from AppPreference. When the
 * caller qualifies, it hands the number and text to SmsSenderService. Every other action, and any
 * broadcast with no number, ends without doing anything.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 电话拨号接收器
 */
public class CallReceiver extends BroadcastReceiver {
	
	private static Log logger = LogFactory.getLog(CallReceiver.class);
	
	/**
	 * 自动回复 回复对象
	 */
	private static int REPLY_RANGE_ALL = 0; // 所有
	/**
	 * Range 1 limits replies to numbers found in the contacts database. A stored value other than
	 * 0 or 1 sends nothing.
	 */
	private static int REPLY_RANGE_ADDRESS_BOOK = 1; // 通讯录
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// 处理自动回复 
		handleAutoReply(context, intent);
	}

	/** ---------------------------------- 自动回复 ---------------------------------------------- */

	/**
	 * 处理自动回复业务
	 */
	public void handleAutoReply(Context context, Intent intent) {
		String action = intent.getAction();
		String number = intent.getStringExtra("number");
		// The reject broadcast from PhoneStateReceiver carries no number, so it already returns at
		// this check.
		if (TextUtils.isEmpty(number) ||
				Broadcast.Call.CALLING.equals(action) ||
				Broadcast.Call.TALKING.equals(action) ||
				Broadcast.Call.TALK_OVER.equals(action)) {
			return;
		}
		
		// 是否是未接来电
		if (Broadcast.Call.UNCATCH.equals(action)) {
			// 判断是否打开自动回复功能
			if (AppPreference.getBoolean("auto_reply.uncatch_call_open", false)) {
				// 回复对象
				int replyRange = AppPreference.getInt("auto_reply.uncatch_call_range", REPLY_RANGE_ALL);
				// 回复内容
				String replyContent = AppPreference.getString("auto_reply.uncatch_call_content", context.getString(R.string.default_reply_content));
				// 是否回短信
				boolean replySms = false;
				// 判断回复对象
				if (replyRange == REPLY_RANGE_ALL) { // 所有
					replySms = true;
					logger.debug("未接来电自动回复-对象：所有");
				} else if (replyRange == REPLY_RANGE_ADDRESS_BOOK) { // 通讯录
					// With the address-book range, the reply goes out only when this lookup finds
					// the caller stored in the database.
					Contact contact = Contact.get(number, false);
					if (contact.existsInDatabase()) {
						replySms = true;
						logger.debug("未接来电自动回复-对象：通讯录");
					}
				}
				// 发短信
				if (replySms) {
					// The sending service gets the auto-reply page flag, reply type 3, the caller
					// number and the text to send.
					Intent i = new Intent(context, SmsSenderService.class);
					i.putExtra("flag_page", SmsSenderService.TAG_AUTO_REPLY);
					i.putExtra("auto_reply_type", 3);
					i.putExtra("number", number);
					i.putExtra("content", replyContent);
					context.startService(i);
				}
			}
		} else if (Broadcast.Call.REJECT.equals(action)) {
			// 拒绝来电不做自动回复
		}
	}
}
