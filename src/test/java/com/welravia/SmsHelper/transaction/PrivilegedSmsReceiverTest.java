package com.welravia.SmsHelper.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.AutoReplyService;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PrivilegedSmsReceiverTest {

	/** A GSM SMS-DELIVER PDU from +8613800000001 with a UCS-2 body, sent at 2024-01-02 03:04:<second>. */
	private static byte[] pdu(String body, int second) throws Exception {
		byte[] text = body.getBytes("UTF-16BE");
		String hex = "00" + "04" + "0D91" + "683108000000F1" + "00" + "08"
				+ "42102030400" + second + "00" + String.format("%02X", text.length);
		byte[] head = new byte[hex.length() / 2];
		for (int i = 0; i < head.length; i++) {
			head[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		byte[] pdu = new byte[head.length + text.length];
		System.arraycopy(head, 0, pdu, 0, head.length);
		System.arraycopy(text, 0, pdu, head.length, text.length);
		return pdu;
	}

	private void receive(Context context, byte[] pdu) {
		Intent intent = new Intent(Sms.Intents.SMS_RECEIVED_ACTION)
				.putExtra("pdus", new Object[] { pdu }).putExtra("format", "3gpp");
		context.sendOrderedBroadcast(intent, null);
		ShadowLooper.idleMainLooper();
	}

	private int inboxCount(Context context) {
		long thread = Threads.getOrCreateThreadId(context, "+8613800000001");
		Cursor c = context.getContentResolver().query(Sms.Inbox.CONTENT_URI, new String[] { "body" },
				"thread_id=? AND address=?", new String[] { String.valueOf(thread), "+8613800000001" }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void storesTheSmsInItsSendersThreadOnce() throws Exception {
		StandIns.installProviders();
		Context context = RuntimeEnvironment.getApplication();
		AppPreference.init(context);
		receive(context, pdu("你好", 5));
		assertEquals(1, inboxCount(context));
		receive(context, pdu("你好", 5));
		assertEquals(1, inboxCount(context));
		receive(context, pdu("再见", 6));
		assertEquals(2, inboxCount(context));
	}

	@Test
	public void blacklistedSenderGoesToHistoryOthersAreHandedToAutoReply() throws Exception {
		StandIns.installProviders();
		Context context = RuntimeEnvironment.getApplication();
		receive(context, pdu("你好", 5));
		Intent autoReply = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(AutoReplyService.class.getName(), autoReply.getComponent().getClassName());
		assertEquals("你好", autoReply.getStringExtra(AutoReplyService.PARAMETER_CONTENT));

		ContentValues rule = new ContentValues();
		rule.put("type", 1);
		rule.put("target", "+8613800000001");
		context.getContentResolver().insert(AppDatas.CONTENT_ANTI_HARASS_URI, rule);
		// the rules' cache reloads on a thread of its own
		Waits.until(() -> AntiHarassData.getCheck(1, "+8613800000001"));
		receive(context, pdu("广告", 7));
		assertEquals(1, inboxCount(context));
		Cursor c = context.getContentResolver().query(AppDatas.CONTENT_ANTI_HISTORY_URI,
				new String[] { "content" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("广告", c.getString(0));
		c.close();
	}
}
