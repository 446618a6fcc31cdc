/*
 * Turns system phone-state broadcasts into app-only call broadcasts. It feeds the TelephonyManager
 * call state into the shared CallState held by MmsApp. It then checks that object in a fixed order
 * (calling, talking, talk over, missed, rejected) and sends the action for the first state that
 * matches. The caller's number is cached in a static field and attached to the outgoing broadcast.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.data.CallState;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 电话状态监听广播
 */
public class PhoneStateReceiver extends BroadcastReceiver {
	
	private static Log logger = LogFactory.getLog(PhoneStateReceiver.class);

	// 只有振铃时的广播带来电号码，记下它给之后的状态用
	private static String sIncomingNumber;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		logger.debug("接收到电话状态广播......");
		logger.debug("action==" + intent.getAction());
		// 获取来电号码
		String number = intent.getStringExtra("incoming_number");
		// Caches the number when the broadcast carries one, and reuses the cached number when it
		// doesn't. For example, a ringing broadcast with a number fills the cache, and a later
		// idle broadcast without one reuses it. The static field lasts only as long as the
		// process.
		if (number != null) sIncomingNumber = number; else number = sIncomingNumber;
		logger.debug("来电号码：" + number);
		
		// 振铃或来电
		if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
			TelephonyManager tMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			
			// 更新通话状态
			int state = tMgr.getCallState();
			// 通话状态
			MmsApp mApp = (MmsApp)context.getApplicationContext();
			// CallState is read from a static accessor, so every broadcast updates the same
			// instance and it can compare each new state with the earlier ones.
			CallState callState = MmsApp.getCallState();
			// 更新通话状态
			callState.notifyStateChange(state);
			
			/** --------------------------- 状态检查 -------------------------------*/
			// 来电状态
			if (callState.isCalling()) {
				Intent i = new Intent(Broadcast.Call.CALLING);
				i.setPackage(context.getPackageName());
				i.putExtra("number", number);
				context.sendBroadcast(i);
				logger.debug("来电广播");
			}
			// 通话状态
			else if (callState.isTalking()) {
				Intent i = new Intent(Broadcast.Call.TALKING);
				i.setPackage(context.getPackageName());
				i.putExtra("number", number);
				context.sendBroadcast(i);
				logger.debug("通话广播");
			}
			// 通话结束状态
			else if (callState.isTalkOver()) {
				Intent i = new Intent(Broadcast.Call.TALK_OVER);
				i.setPackage(context.getPackageName());
				i.putExtra("number", number);
				context.sendBroadcast(i);
				logger.debug("通话结束广播");
			}
			//未接来电状态
			else if (callState.isUncatch()) {
				Intent i = new Intent(Broadcast.Call.UNCATCH);
				i.setPackage(context.getPackageName());
				i.putExtra("number", number);
				context.sendBroadcast(i);
				logger.debug("未接来电广播");
			}
			//拒绝来电状态
			else if (callState.isReject()) {
				// This broadcast carries no number extra, so CallReceiver returns on it at its
				// empty-number check.
				Intent i = new Intent(Broadcast.Call.REJECT);
				context.sendBroadcast(i);
				logger.debug("拒绝来电广播");
			}
		}
	}

}
