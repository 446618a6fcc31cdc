package com.welravia.SmsHelper.telephony;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import org.robolectric.RuntimeEnvironment;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.standin.StandInServer;
import com.welravia.standin.UdpPushServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CDMASmsMessageTest {
	private static final String ACCOUNT = "13300000000";
	private StandInServer http;
	private UdpPushServer push;
	private Context context;

	@Before
	public void setUp() throws Exception {
		StandIns.installProviders();
		context = RuntimeEnvironment.getApplication();
		http = new StandInServer(0).start();
		push = new UdpPushServer(http.getPort(), "CHANGEME").start();
		push.addUser(ACCOUNT, "PASSWORD");
		System.setProperty("smshelper.server", "127.0.0.1:" + http.getPort());
		AppPreference.putString("account", ACCOUNT);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // IpSmsReceiver connects
		assertTrue(Waits.until(() -> push.isBound(ACCOUNT)));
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
	public void longPushIsDeliveredOnceComplete() throws Exception {
		// each part starts with the concatenation header 05 00 03 ref total index
		push.push("13300000002", ACCOUNT, "\u0500\u0307\u0201第一段，", true);
		assertTrue(Waits.until(() -> push.answers().size() == 1));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, column(Sms.Inbox.CONTENT_URI, Sms.BODY));
		push.push("13300000002", ACCOUNT, "\u0500\u0307\u0202第二段", true);
		assertTrue(Waits.until(() -> column(Sms.Inbox.CONTENT_URI, Sms.BODY) != null));
		assertEquals("第一段，第二段", column(Sms.Inbox.CONTENT_URI, Sms.BODY));
		assertEquals("13300000002", column(Sms.Inbox.CONTENT_URI, Sms.ADDRESS));
	}

	@Test
	public void shortPushIsStoredInTheSendersThread() throws Exception {
		Intent udpSms = new Intent("udp_sms").setPackage(context.getPackageName());
		assertEquals(1, context.getPackageManager().queryBroadcastReceivers(udpSms, 0).size());
		push.push("13300000002", ACCOUNT, "你好", false);
		assertTrue(Waits.until(() -> column(Sms.Inbox.CONTENT_URI, Sms.BODY) != null));
		assertEquals("你好", column(Sms.Inbox.CONTENT_URI, Sms.BODY));
		assertEquals(String.valueOf(Threads.getOrCreateThreadId(context, "13300000002")),
				column(Sms.Inbox.CONTENT_URI, Sms.THREAD_ID));
	}
}
