package com.welravia.SmsHelper.activity.volunteer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.welravia.SmsHelper.Waits;
import com.welravia.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutoLoginBackgroundActivityTest {
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		server.addVolunteer("volunteer", "123456");
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** A stored login of this volunteer, as the login screen leaves it; then the auto login runs. */
	private AutoLoginBackgroundActivity autoLogin(String password) throws Exception {
		AccountInfo.saveAccountInfo("old-session", "volunteer", password, new JSONObject().put("PHONE", "/p.png")
				.put("LEVEL_TITLE", "志愿者").put("CH_SURE", "志愿者").put("STAFF_TIMES", 0).put("STAFF_SCORE", 0).put("MOBILE", "1"));
		AutoLoginBackgroundActivity activity = Robolectric.buildActivity(AutoLoginBackgroundActivity.class).setup().get();
		Waits.until(activity::isFinishing);
		return activity;
	}

	@Test
	public void logsInAgainWithTheStoredAccount() throws Exception {
		AutoLoginBackgroundActivity activity = autoLogin("123456");
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		AccountInfo info = AccountInfo.getAccountInfo();
		assertNotEquals("old-session", info.getSessionId());
		assertFalse(info.expired());
	}

	@Test
	public void refusedLoginGivesNoResultOkAndClearsTheStoredAccount() throws Exception {
		AutoLoginBackgroundActivity activity = autoLogin("wrong");
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertNull(AccountInfo.getAccountInfo().getAccount());
	}
}
