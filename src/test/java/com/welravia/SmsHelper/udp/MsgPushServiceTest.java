package com.welravia.SmsHelper.udp;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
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
		context = RuntimeEnvironment.getApplication();
		http = new StandInServer(0).start();
		push = new UdpPushServer(http.getPort(), "CHANGEME").start();
		push.addUser(ACCOUNT, "PASSWORD");
		System.setProperty("smshelper.server", "127.0.0.1:" + http.getPort());
		AppPreference.putString("account", ACCOUNT);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // NetWorkStateReceiver connects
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
	public void logsInAndTheSendResponseAndReceiptReachIpSms() throws Exception {
		ContentValues values = new ContentValues();
		values.put("dest_address", "13300000001");
		values.put("body", "你好");
		Uri uri = context.getContentResolver().insert(AppDatas.CONTENT_IP_SMS_URI, values);
		int id = (int) ContentUris.parseId(uri);
		MsgPushService service = MsgPushService.getInstance(context);
		assertTrue(Waits.until(() -> service.send(id, ACCOUNT, "13300000001", "你好")));
		assertTrue(Waits.until(() -> !column(uri, "msg_id").isEmpty()));
		assertEquals("0", column(uri, "result"));
		assertEquals("你好", push.sent().get(0).getContent());

		push.receipt(ACCOUNT, column(uri, "msg_id"), 1); // not delivered
		assertTrue(Waits.until(() -> "1".equals(column(uri, "result"))));
	}
}
