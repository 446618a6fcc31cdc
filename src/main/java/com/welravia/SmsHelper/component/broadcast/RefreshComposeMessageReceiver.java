/*
 * Passes the compose-message refresh broadcast to the activity given at construction by calling
 * its onNotifyMessageSent. Other actions are ignored.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravia.SmsHelper.ui.ComposeMessageActivity;

/**
 * 刷新短信发件箱数据
 */
public class RefreshComposeMessageReceiver extends BroadcastReceiver {

	/**
	 * Holds a strong reference to the activity for as long as the receiver exists.
	 */
	private ComposeMessageActivity mComposeMessageActivity;
	
	public RefreshComposeMessageReceiver(ComposeMessageActivity composeMessageActivity) {
		mComposeMessageActivity = composeMessageActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Broadcast.UI.COMPOSE_MESSAGE_REFRESH.equals(action)) {
			mComposeMessageActivity.onNotifyMessageSent();
		}
	}

}
