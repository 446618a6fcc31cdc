/*
 * Tracks a call as three flags fed by TelephonyManager states and derives call phases from their
 * combinations. notifyStateChange resets to ringing-only on CALL_STATE_RINGING and otherwise only
 * sets idle or offhook, so flags accumulate until the next ring. For example, RINGING, OFFHOOK,
 * IDLE leaves all three true, and isTalkOver returns true.
 */
package com.welravia.SmsHelper.data;

import android.telephony.TelephonyManager;

public class CallState {
	public boolean ringing = true;// 响铃中

	public boolean idle = false;// 空闲（通话结束）

	public boolean offhook = false;// 接听中

	public CallState() {

	}

	// 重置状态为振铃
	public void resetState() {
		ringing = true;
		idle = false;
		offhook = false;
	}

	/**
	 * 
	 * @param state
	 *            TelephonyManager.CALL_STATE_RINGING
	 */
	public void notifyStateChange(int state) {
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			idle = true;
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			resetState();
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			offhook = true;
			break;
		}
	}

	/**
	 * 电话呼入中
	 * 
	 * @return
	 */
	public boolean isCalling() {
		return ringing && !offhook && !idle;
	}

	/**
	 * 接通拨出
	 * 
	 * @return
	 */
	public boolean isTalking() {
		return ringing && offhook && !idle;
	}

	/**
	 * 已经接听，并且（拨出）对方挂断
	 * 
	 * @return
	 */
	public boolean isTalkOver() {
		return ringing && offhook && idle;
	}

	/**
	 * 对方挂断
	 * 
	 * @return
	 */
	public boolean isUncatch() {
		return ringing && !offhook && idle;
	}

	/**
	 * 用户挂断的判断：暂无，设定为永远false
	 * 
	 * @return
	 */
	public boolean isReject() {
		return false;
	}
}
