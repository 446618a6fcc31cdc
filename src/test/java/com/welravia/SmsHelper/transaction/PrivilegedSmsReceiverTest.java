package com.welravia.SmsHelper.transaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.activity.ShowVipDialogActivity;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.AutoReplyService;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.ui.ConversationList;
import com.welravia.SmsHelper.util.NotificationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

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

	@Test
	public void receivedSmsShowsInTheOpenListAndThread() throws Exception {
		StandIns.installProviders();
		Context context = RuntimeEnvironment.getApplication();
		receive(context, pdu("你好", 5));
		long thread = Threads.getOrCreateThreadId(context, "+8613800000001");
		ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(context, thread)).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.conversation_list);
		ListView history = (ListView) compose.findViewById(R.id.history);
		assertEquals(1, history.getAdapter().getCount());

		receive(context, pdu("再见", 6));
		assertEquals(2, history.getAdapter().getCount());
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("再见", ((TextView) row.findViewById(R.id.subject)).getText().toString());
	}

	@Test
	public void notificationOpensTheSendersThreadAndOutlivesOtherNotices() throws Exception {
		StandIns.installProviders();
		Context context = RuntimeEnvironment.getApplication();
		ShadowNotificationManager nm = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
		receive(context, pdu("你好", 5));
		Notification sms = nm.getAllNotifications().get(0);
		NotificationUtil.showNotification(context, "自动回复");
		assertEquals(2, nm.size());
		Intent open = shadowOf(sms.contentIntent).getSavedIntent();
		assertNotNull(context.getPackageManager().resolveActivity(open, 0));
		assertEquals(Threads.getOrCreateThreadId(context, "+8613800000001"),
				open.getLongExtra(ComposeMessageActivity.THREAD_ID, 0));
		assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void vipSenderGetsThePopupAndTheRingTheSettingAsks() throws Exception {
		StandIns.installProviders();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context context = RuntimeEnvironment.getApplication();
		ContentValues vip = new ContentValues();
		vip.put("number", "+8613800000001");
		context.getContentResolver().insert(AppDatas.CONTENT_VIPS_URI, vip);
		Waits.until(() -> VipData.get("+8613800000001") != null);
		AppPreference.putInt("RING_FRIQUENCY", 1); // 每一分钟提醒一次
		receive(context, pdu("你好", 5));

		Intent popup = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull(context.getPackageManager().resolveActivity(popup, 0));
		assertEquals(ShowVipDialogActivity.class.getName(), popup.getComponent().getClassName());
		assertEquals("+8613800000001", popup.getStringExtra("Number"));
		assertEquals("你好", popup.getStringExtra("Content"));
		assertEquals(Threads.getOrCreateThreadId(context, "+8613800000001"), popup.getLongExtra("ThreadId", 0));
		Cursor c = context.getContentResolver().query((Uri) popup.getParcelableExtra("Uri"), new String[] { "date" }, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals(c.getLong(0), popup.getLongExtra("Date", 0));
		c.close();
		ShadowAlarmManager.ScheduledAlarm bell = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(60000, bell.interval);

		AppPreference.putBoolean("vipContactsNotified", false);
		receive(context, pdu("再见", 6));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
