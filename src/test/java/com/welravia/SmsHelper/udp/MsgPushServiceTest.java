package com.welravia.SmsHelper.udp;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.IpSmsSendTimeoutService;
import com.welravia.SmsHelper.services.IpSmsService;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.standin.StandInServer;
import com.welravia.standin.UdpPushServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgPushServiceTest {
	private static final String ACCOUNT = "13300000000";
	private StandInServer http;
	private UdpPushServer push;
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandIns.installProviders();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // kept across tests
		context = RuntimeEnvironment.getApplication();
		http = new StandInServer(0).start();
		push = new UdpPushServer(http.getPort(), "CHANGEME").start();
		push.addUser(ACCOUNT, "PASSWORD");
		System.setProperty("smshelper.server", "127.0.0.1:" + http.getPort());
		AppPreference.putString("account", ACCOUNT);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // NetWorkStateReceiver connects
		assertTrue(Waits.until(() -> push.isBound(ACCOUNT)));
		// and the client has its login answer (the server binds the user just before it answers)
		assertTrue(Waits.until(() -> ReflectionHelpers.<Boolean>getField(MsgPushService.getInstance(context), "connected")));
	}

	@After
	public void tearDown() {
		ServiceOperat.disConnectServer(context);
		System.clearProperty("smshelper.server");
		push.stop();
		http.stop();
	}


	private String column(Uri uri, String column) {
		try (Cursor c = context.getContentResolver().query(uri, new String[] { column }, null, null, null)) {
			return c.moveToFirst() ? c.getString(0) : null;
		}
	}

	@Test
	public void logsInAndTheSendResponseAndReceiptReachIpSms() throws Exception {
		ContentValues values = new ContentValues();
		values.put("dest_address", "13300000001");
		values.put("body", "你好");
		Uri uri = context.getContentResolver().insert(AppDatas.CONTENT_IP_SMS_URI, values);
		int id = (int) ContentUris.parseId(uri);
		MsgPushService service = MsgPushService.getInstance(context);
		assertTrue(service.send(id, ACCOUNT, "13300000001", "你好"));
		assertTrue(Waits.until(() -> !column(uri, "msg_id").isEmpty()));
		assertEquals("0", column(uri, "result"));
		assertEquals("你好", push.sent().get(0).getContent());

		push.receipt(ACCOUNT, column(uri, "msg_id"), 1); // not delivered
		assertTrue(Waits.until(() -> "1".equals(column(uri, "result"))));
	}

	/** Writes an SMS to one number in compose and sends it. */
	private void compose(String to, String text) {
		ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
		EditText recipients = (EditText) activity.findViewById(R.id.recipients_editor);
		recipients.setText(to);
		recipients.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((EditText) activity.findViewById(R.id.embedded_text_editor)).setText(text);
		activity.findViewById(R.id.send_button).performClick();
	}

	/** Runs the IpSmsService starts that IpSmsReceiver made, as the system would. */
	private void runIpSmsService() {
		for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			if (IpSmsService.class.getName().equals(started.getComponent().getClassName())) {
				Robolectric.buildService(IpSmsService.class, started).create().startCommand(0, 1);
			}
		}
	}

	private boolean restartPush() {
		try {
			push = new UdpPushServer(http.getPort(), "CHANGEME").start();
			return true;
		} catch (java.io.IOException e) { // the old socket is not yet closed
			return false;
		}
	}

	@Test
	public void composedSmsGoesOverUdpAndTheAnswersUpdateItsRow() throws Exception {
		compose("13300000001", "晚上见");
		assertTrue(Waits.until(() -> !push.sent().isEmpty()));
		assertEquals("晚上见", push.sent().get(0).getContent());
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		Uri ip = AppDatas.CONTENT_IP_SMS_URI;
		assertTrue(Waits.until(() -> !column(ip, "msg_id").isEmpty()));
		runIpSmsService();
		assertEquals(String.valueOf(Sms.MESSAGE_TYPE_SENT), column(Sms.CONTENT_URI, Sms.TYPE));
		push.receipt(ACCOUNT, column(ip, "msg_id"), 0);
		assertTrue(Waits.until(() -> {
			runIpSmsService();
			return String.valueOf(Sms.STATUS_COMPLETE).equals(column(Sms.CONTENT_URI, Sms.STATUS));
		}));
	}

	@Test
	public void refusedIpSmsIsSentByTheCarrier() throws Exception {
		UdpPushServer old = push;
		old.stop(); // the push server restarts and knows the session no more
		assertTrue(Waits.until(() -> push != old || restartPush()));
		compose("13300000001", "晚上见");
		assertTrue(Waits.until(() -> {
			runIpSmsService();
			return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams() != null;
		}));
		assertEquals("晚上见", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertNull(column(AppDatas.CONTENT_IP_SMS_URI, "_id"));
	}

	@Test
	public void unansweredIpSmsIsSentByTheCarrierAfterTheTimeout() throws Exception {
		push.stop(); // no answer comes
		compose("13300000001", "晚上见");
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		assertTrue(Waits.until(() -> shadowOf(am).peekNextScheduledAlarm() != null)); // the IP send runs off the main thread
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + IpSmsSendTimeoutService.TIME_OUT_SPAN - 1000);
		Intent timeout = shadowOf(alarm.operation).getSavedIntent();
		assertNotNull(context.getPackageManager().resolveService(timeout, 0));
		ContentValues later = new ContentValues(); // the alarm goes off after 30 s
		later.put("created_date", System.currentTimeMillis() - IpSmsSendTimeoutService.TIME_OUT_SPAN - 1000);
		context.getContentResolver().update(AppDatas.CONTENT_IP_SMS_URI, later, null, null);
		Robolectric.buildService(IpSmsSendTimeoutService.class, timeout).create().startCommand(0, 1);
		assertEquals("晚上见", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
