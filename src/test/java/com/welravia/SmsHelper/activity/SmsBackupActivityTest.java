package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.widget.EditText;
import android.widget.ListView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SmsBackupActivityTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		server.addAccount("13300000000", "123456");
		AppPreference.putString("account", "13300000000");
		StandIns.installProviders();
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	private void sms(String address, long date, String body) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("date", date);
		v.put("body", body);
		v.put("type", Sms.MESSAGE_TYPE_INBOX);
		cr.insert(Sms.CONTENT_URI, v);
	}

	private String bodies(String address) {
		Cursor c = cr.query(Sms.CONTENT_URI, new String[] { "body" }, "address=?", new String[] { address }, "date");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(';');
		}
		c.close();
		return s.toString();
	}

	private static void tick(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Logs in on the screen the given one started for a result, and hands the result back. */
	private void logIn(Activity from) throws InterruptedException {
		Intent authIntent = shadowOf(from).getNextStartedActivityForResult().intent;
		SmsBackupAuthActivity auth = Robolectric.buildActivity(SmsBackupAuthActivity.class, authIntent).setup().get();
		((EditText) auth.findViewById(R.id.password)).setText("123456");
		auth.findViewById(R.id.submit).performClick();
		assertTrue(Waits.until(auth::isFinishing));
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		shadowOf(from).receiveResult(authIntent, Activity.RESULT_OK, null);
	}

	@Test
	public void backsUpAThreadAndRestoresOnlyTheMissingMessagesThenDeletes() throws Exception {
		sms("13900000001", 1000, "第一条");
		sms("13900000001", 2000, "第二条");
		sms("13900000002", 3000, "别的");

		// back up the thread of 13900000001 (the list is newest first)
		SmsBackupActivity backup = Robolectric.buildActivity(SmsBackupActivity.class).setup().get();
		ListView threads = backup.getListView();
		assertTrue(Waits.until(() -> threads.getAdapter().getCount() == 2));
		tick(threads, 1);
		backup.findViewById(R.id.backup).performClick();
		confirm();
		logIn(backup);
		assertTrue(Waits.until(() -> AppPreference.getLong("last_backup_time", 0) != 0));

		// one message is lost, then the backup is restored: only it comes back
		cr.delete(Sms.CONTENT_URI, "body=?", new String[] { "第一条" });
		SmsRestoreActivity restore = Robolectric.buildActivity(SmsRestoreActivity.class).setup().get();
		logIn(restore);
		ListView records = restore.getListView();
		assertTrue(Waits.until(() -> records.getAdapter() != null && records.getAdapter().getCount() == 1));
		tick(records, 0);
		restore.findViewById(R.id.restore).performClick();
		confirm();
		assertTrue(Waits.until(() -> bodies("13900000001").equals("第一条;第二条;")));
		assertEquals("别的;", bodies("13900000002"));

		// the record is still ticked
		restore.findViewById(R.id.delete).performClick();
		confirm();
		assertTrue(Waits.until(() -> records.getAdapter() == null));
	}
}
