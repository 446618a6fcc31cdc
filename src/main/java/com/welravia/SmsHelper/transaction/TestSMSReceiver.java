/*
 * Variant receiver with no duplicate check. When notify_new_sms is on and the phone is not
 * dual-mode, it passes the intent to the parent's privileged handling and aborts the broadcast.
 */
package com.welravia.SmsHelper.transaction;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.util.Util;

public class TestSMSReceiver extends SmsReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("===============接收到短信广播=================");
		boolean value = AppPreference.getBoolean("notify_new_sms", true);
		if (!value) {
			Log.d("PrivilegedSmsReceiver", "smshelper not notice");
		} else {
			// On dual-mode phones nothing is handled here, leaving the broadcast to other
			// receivers.
			boolean dual = Util.isDualMode(context);
			/*
			 * 兼容双待手机，不能进行拦截广播，否则另一个模块收不到广播
			 * 不能在进行拦截，由多个短信接受模块的重复交给ActivityManagerService
			 * 进行管理。阻止重复。
			 */
			if (!dual) {
				Log.d("PrivilegedSmsReceiver", "this phone isDualMode");
				super.onReceiveWithPrivilege(context, intent, true);
				abortBroadcast();
			}

		}
	}

}
