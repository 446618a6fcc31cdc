package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.provider.Telephony;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		StandIns.installProviders();
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	@Test
	public void recordedVoiceNoticeIsSentAndLogged() throws Exception {
		AppPreference.putString("account", "13300000000");
		AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class,
				new Intent().putExtra("number", "13300000002")).setup().get();
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.send_btn).performClick();
		Waits.until(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals("语音通知已提交", ShadowToast.getTextOfLatestToast());
		try (Cursor c = activity.getContentResolver().query(Telephony.Sms.CONTENT_URI,
				new String[] { "address", "type" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals("13300000002", c.getString(0));
			assertEquals(Telephony.Sms.MESSAGE_TYPE_SENT, c.getInt(1));
		}
	}

	@Test
	public void unreachableServerToastsANetworkFailure() throws Exception {
		AppPreference.putString("account", "13300000000");
		AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class,
				new Intent().putExtra("number", "13300000002")).setup().get();
		activity.findViewById(R.id.record_btn).performClick();
		activity.findViewById(R.id.record_btn).performClick();
		System.setProperty("smshelper.server", "127.0.0.1:1"); // nothing listens there
		activity.findViewById(R.id.send_btn).performClick();
		String failure = activity.getString(R.string.alert_fail_network);
		assertTrue(Waits.until(() -> failure.equals(ShadowToast.getTextOfLatestToast())));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void manifestAsksToRecordAudio() throws Exception {
		AudioRecorderActivity activity = Robolectric.buildActivity(AudioRecorderActivity.class).setup().get();
		String[] asked = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		assertTrue(Arrays.asList(asked).contains(Manifest.permission.RECORD_AUDIO));
	}
}
