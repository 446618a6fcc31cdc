package com.welravia.SmsHelper.services;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;

import org.robolectric.RuntimeEnvironment;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsSenderServiceTest.RecordingSmsManager.class)
public class SmsSenderServiceTest {

	/** Keeps every text sent, where Robolectric's shadow keeps only the last. */
	@Implements(SmsManager.class)
	public static class RecordingSmsManager extends ShadowSmsManager {
		static final List<String> sDests = new ArrayList<String>();
		static final List<PendingIntent> sSentIntents = new ArrayList<PendingIntent>();

		@Implementation
		protected void sendTextMessage(String dest, String sc, String text, PendingIntent sent, PendingIntent delivery) {
			sDests.add(dest);
			sSentIntents.add(sent);
			super.sendTextMessage(dest, sc, text, sent, delivery);
		}
	}

	@Test
	public void sendsOneSmsToEachNumberAndMovesThemToSent() throws Exception {
		StandIns.installProviders();
		Context context = RuntimeEnvironment.getApplication();
		AppPreference.init(context);
		Intent intent = new Intent(context, SmsSenderService.class)
				.putExtra(SmsSenderService.PARAMTER_NUMBER, "13800000001;13800000002")
				.putExtra(SmsSenderService.PARAMTER_CONTENT, "你好");
		Robolectric.buildService(SmsSenderService.class, intent).create().startCommand(0, 1);

		assertEquals("[13800000001, 13800000002]", RecordingSmsManager.sDests.toString());
		for (PendingIntent sent : RecordingSmsManager.sSentIntents) {
			sent.send(context, Activity.RESULT_OK, null);
		}
		ShadowLooper.idleMainLooper();

		long thread = Conversation.get(context, ContactList.getByNumbers("13800000002;13800000001", false, false), false).getThreadId();
		Cursor c = context.getContentResolver().query(Sms.Sent.CONTENT_URI, new String[] { "address", "body" },
				"thread_id=?", new String[] { String.valueOf(thread) }, "address");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("13800000001", c.getString(0));
		assertEquals("你好", c.getString(1));
		c.moveToNext();
		assertEquals("13800000002", c.getString(0));
		c.close();
	}
}
