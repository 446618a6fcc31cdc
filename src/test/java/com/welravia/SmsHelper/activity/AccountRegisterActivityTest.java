package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountRegisterActivityTest {
	private static final String PHONE = "13300000009";
	private StandInServer server;
	private AccountRegisterActivity activity;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		activity = Robolectric.buildActivity(AccountRegisterActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	private void type(int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Asks the server for a code, then registers with it (or with the code given). */
	private void register(String code) throws InterruptedException {
		type(R.id.account, PHONE);
		activity.findViewById(R.id.get_validate_code).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		type(R.id.password, "pw1234");
		type(R.id.confirm_password, "pw1234");
		type(R.id.validate_code, code != null ? code : server.validateCode(PHONE));
		ShadowToast.reset();
		activity.findViewById(R.id.register).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void registersWithTheCodeTheServerSent() throws Exception {
		register(null);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(PHONE, AppPreference.getString("account", null));
	}

	@Test
	public void wrongCodeIsRefusedAndOneRegistrationPerPhone() throws Exception {
		register("000000x");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		AppPreference.putString("last_register_date", "2026-01-01");
		activity.findViewById(R.id.register).performClick();
		assertEquals("您已在这台手机注册过！", ShadowToast.getTextOfLatestToast());
	}
}
