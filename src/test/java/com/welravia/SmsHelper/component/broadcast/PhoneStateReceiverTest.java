package com.welravia.SmsHelper.component.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PhoneStateReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** The system's PHONE_STATE broadcast: the number comes only while ringing. */
	private void phoneState(int state, String number) {
		shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setCallState(state);
		Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		if (number != null) {
			intent.putExtra("incoming_number", number);
		}
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** The caches the app starts send list refreshes from their own threads at any time: those are skipped. */
	private Intent lastCallBroadcast() {
		Intent last = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (sent.getAction().startsWith("BROADCAST.CALL.")) {
				last = sent;
			}
		}
		return last;
	}

	@Test
	public void missedCallIsAnsweredBySmsWhenTheSettingIsOn() {
		StandIns.installProviders();
		AppPreference.putBoolean("auto_reply.uncatch_call_open", true);
		AppPreference.putString("auto_reply.uncatch_call_content", "稍后回电"); // the missed-call reply screen's text
		AppPreference.putString("auto_reply.holiday_content", "节日快乐");

		phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
		assertEquals(Broadcast.Call.CALLING, lastCallBroadcast().getAction());
		assertEquals("13900000009", lastCallBroadcast().getStringExtra("number"));
		assertNull(shadowOf(app).getNextStartedService());

		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(Broadcast.Call.UNCATCH, lastCallBroadcast().getAction());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(SmsSenderService.class.getName(), service.getComponent().getClassName());

		Robolectric.buildService(SmsSenderService.class, service).create().startCommand(0, 1);
		assertEquals("13900000009", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("稍后回电", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void answeredCallEndsAsTalkOverWithoutReply() {
		AppPreference.putBoolean("auto_reply.uncatch_call_open", true);
		phoneState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
		phoneState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals(Broadcast.Call.TALKING, lastCallBroadcast().getAction());
		phoneState(TelephonyManager.CALL_STATE_IDLE, null);
		assertEquals(Broadcast.Call.TALK_OVER, lastCallBroadcast().getAction());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
