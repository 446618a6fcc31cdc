package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.widget.addressbook.MainActivity;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing an app from its stored app_info row: ShareDialogActivity and the older ShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private long appId;
	private Uri row;

	@Before
	public void setUp() throws Exception {
		StandIns.installProviders();
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		AppPreference.putString("account", "13300000000");
		appId = ShareContentListActivityTest.firstAppId(server);
		ContentValues values = new ContentValues();
		values.put("app_id", appId);
		values.put("title", "短信助手");
		values.put("content", "推荐短信助手");
		values.put("_count", 5);
		row = app.getContentResolver().insert(AppDatas.CONTENT_APP_INFO_URI, values);
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** Answers the address-book pick the screen started, then waits for the first invite SMS. */
	private Intent pickFriendAndWaitForInvite(Activity activity) throws InterruptedException {
		Intent pick = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Contact", "13300000001"));
		Waits.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent sms = shadowOf(app).getNextStartedService();
		assertEquals(SmsSenderService.class.getName(), sms.getComponent().getClassName());
		assertEquals("13300000001", sms.getStringExtra("number"));
		return sms;
	}

	private long count() {
		Cursor c = app.getContentResolver().query(row, new String[] { "_count" }, null, null, null);
		c.moveToFirst();
		long n = c.getLong(0);
		c.close();
		return n;
	}

	@Test
	public void sharesToPickedFriendsAndSendsEachAnInvite() throws Exception {
		ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, new Intent().setData(row)).setup().get();
		((TextView) activity.findViewById(R.id.say)).setText("快来试试");
		activity.findViewById(R.id.btn_share).performClick();
		String content = pickFriendAndWaitForInvite(activity).getStringExtra("content");
		assertTrue(content, content.startsWith("推荐短信助手快来试试http://"));
		assertEquals(6, count());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pickedShareTextIsKept() {
		ShareDialogActivity activity = Robolectric.buildActivity(ShareDialogActivity.class, new Intent().setData(row)).setup().get();
		activity.findViewById(R.id.editor).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(appId, list.getLongExtra("appId", 0));
		shadowOf(activity).receiveResult(list, Activity.RESULT_OK, new Intent().putExtra("content", "新的分享语"));
		assertEquals("新的分享语", ((TextView) activity.findViewById(R.id.content)).getText().toString());
		Cursor c = app.getContentResolver().query(row, new String[] { "content" }, null, null, null);
		c.moveToFirst();
		assertEquals("新的分享语", c.getString(0));
		c.close();
	}

	@Test
	public void shareActivitySharesTheEditedText() throws Exception {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, new Intent().setData(row)).setup().get();
		activity.findViewById(R.id.add_recipient).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Contact", "13300000001"));
		((TextView) activity.findViewById(R.id.share_content)).setText("一起用短信助手");
		activity.findViewById(R.id.send).performClick();
		Waits.until(() -> shadowOf(app).peekNextStartedService() != null);
		Intent sms = shadowOf(app).getNextStartedService();
		assertEquals("13300000001", sms.getStringExtra("number"));
		assertTrue(sms.getStringExtra("content").startsWith("一起用短信助手http://"));
		assertEquals(6, count());
	}
}
