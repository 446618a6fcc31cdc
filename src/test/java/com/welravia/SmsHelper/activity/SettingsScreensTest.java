package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signature, canned text, notify and share settings screens. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	@Test
	public void signatureIsSavedAndSwitchedOn() {
		SignSetActivity a = Robolectric.buildActivity(SignSetActivity.class).setup().get();
		((EditText) a.findViewById(R.id.tvsigncontent)).setText("——小王");
		a.findViewById(R.id.btn_save).performClick();
		a.findViewById(R.id.imgsignswitch).performClick();

		assertEquals("——小王", AppPreference.getString("more_sign_content", ""));
		assertTrue(AppPreference.getBoolean("more_sign_switch", false));
	}

	@Test
	public void pickedCannedTextIsReturnedAsContent() {
		NormalSmsActivity a = Robolectric.buildActivity(NormalSmsActivity.class).setup().get();
		ListView list = a.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));

		ShadowActivity shadow = shadowOf(a);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		android.database.Cursor row = (android.database.Cursor) list.getAdapter().getItem(1);
		assertEquals(row.getString(1), shadow.getResultIntent().getStringExtra("content"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void friendsCircleEntrySharesThroughYixinToTheCircle() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		a.findViewById(R.id.ll_share_friend).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		((ListView) choice.findViewById(R.id.SlectorList)).performItemClick(null, 1, 1);
		choice.findViewById(R.id.btn_dialog_commit).performClick();

		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(DispatchShareEsinActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(DispatchShareEsinActivity.TYPE_FRIENDS, started.getIntExtra(DispatchShareEsinActivity.FLAG_TYPE, -1));
	}

	@Test
	public void autoReplyNotifyOffSendsTheReplyWithoutNotification() {
		DialogNotifySetActivity a = Robolectric.buildActivity(DialogNotifySetActivity.class).setup().get();
		a.findViewById(R.id.notify_auto_reply_checker).performClick();
		assertFalse(AppPreference.getBoolean("notify_auto_reply", true));

		StandIns.installProviders();
		shadowOf(android.telephony.SmsManager.getDefault()).clearLastSentTextMessageParams();
		Intent send = new Intent(a, SmsSenderService.class).putExtra("flag_page", SmsSenderService.TAG_AUTO_REPLY)
				.putExtra("auto_reply_type", 1).putExtra("number", "13800000001").putExtra("content", "我在休假");
		Robolectric.buildService(SmsSenderService.class, send).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
		assertEquals("我在休假", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
