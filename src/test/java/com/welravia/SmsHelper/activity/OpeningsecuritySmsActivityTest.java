package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpeningsecuritySmsActivityTest {
	private static final String PHONE = "13300000007";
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
	public void opensTheServiceForTheLoggedInAccount() throws Exception {
		AppPreference.putString("account", PHONE);
		OpeningsecuritySmsActivity activity = Robolectric.buildActivity(OpeningsecuritySmsActivity.class).setup().get();
		Waits.until(() -> AppPreference.getString("isRegisteredSmsEncrypt" + PHONE, null) != null);
		assertEquals("0,1,0", AppPreference.getString("isRegisteredSmsEncrypt" + PHONE, null));

		((ViewGroup) activity.findViewById(R.id.ll_bottom)).getChildAt(0).performClick();
		Waits.until(() -> activity.isFinishing());
		assertEquals("1,0,1", AppPreference.getString("isRegisteredSmsEncrypt" + PHONE, null));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(SmsEncryptSettingActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(PHONE, next.getStringExtra("phone"));
	}

	@Test
	public void withoutAccountOnlyAsksToLogIn() {
		OpeningsecuritySmsActivity activity = Robolectric.buildActivity(OpeningsecuritySmsActivity.class).setup().get();
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.ll_bottom).getVisibility());
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}
}
