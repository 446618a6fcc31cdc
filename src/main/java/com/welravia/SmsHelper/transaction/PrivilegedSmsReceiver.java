/*
 * Handles incoming SMS broadcasts while the notify_new_sms preference is on. It drops a message it
 * has already seen, records the new message's timestamp, and passes the intent to the parent's
 * privileged handling. It then aborts the broadcast unless the phone is dual-mode.
 */
package com.welravia.SmsHelper.transaction;

import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.util.Log;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.util.Util;

public class PrivilegedSmsReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("===============接收到短信广播================="
				+ intent.getAction());
		boolean value = AppPreference.getBoolean("notify_new_sms", true);
		if (!value) {
			Log.d("PrivilegedSmsReceiver", "smshelper not notice");
		} else {
			//判断是否已经处理过该短信
			try {
				SmsMessage msgs[] = Telephony.Sms.Intents.getMessagesFromIntent(intent);
				if (msgs != null && msgs.length > 0) {
					long nowSmsTime = msgs[0].getTimestampMillis();
					long lastSmsTime = AppPreference.getLong("last_sms_date", 0);
					// Duplicates are recognized only by an identical first-part timestamp against
					// the last stored one.
					if (nowSmsTime == lastSmsTime) {
						// 处理过该短信
						return;
					} else {
						// 放入该短信时间
						AppPreference.putLong("last_sms_date", nowSmsTime);
					}
				}
			} catch (Exception e) {

			}
			// Also reached when parsing throws, so the message is still handled without the
			// duplicate check.
			super.onReceiveWithPrivilege(context, intent, true);
			boolean dual = Util.isDualMode(context);
			/*
			 * 兼容双待手机，不能进行拦截广播，否则另一个模块收不到广播
			 * 不能在进行拦截，由多个短信接受模块的重复交给ActivityManagerService
			 * 进行管理。阻止重复。
			 */
			if (dual) {
				Log.d("PrivilegedSmsReceiver", "this phone isDualMode");
			} else {
				abortBroadcast();
			}

		}
	}

}
