package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountActivitiesTest {
	private static final String PHONE = "13300000005", OTHER = "13300000006";
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		server.addAccount(PHONE, "pw1234");
		server.addAccount(OTHER, "other1");
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		AppPreference.putBoolean("auto_login", false);
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** Clicks the view and waits for the toast that the server's answer brings. */
	private static String click(Activity activity, int id) throws InterruptedException {
		ShadowToast.reset();
		activity.findViewById(id).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}


	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	@Test
	public void personalCenterLogsInAndOut() throws Exception {
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		type(activity, R.id.account, PHONE);
		type(activity, R.id.password, "wrong");
		assertEquals("帐号或密码错误", click(activity, R.id.login));
		assertEquals("", AppPreference.getString("account", ""));

		type(activity, R.id.password, "pw1234");
		assertEquals("登录成功", click(activity, R.id.login));
		assertEquals(PHONE, AppPreference.getString("account", ""));
		assertEquals("当前帐号：" + PHONE, ((TextView) activity.findViewById(R.id.my_account)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_with_account).getVisibility());

		activity.findViewById(R.id.logout).performClick();
		assertEquals("", AppPreference.getString("account", ""));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.account_area).getVisibility());
	}

	@Test
	public void personalCenterStartsRegisterSwitchForgetAndAlter() {
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		activity.findViewById(R.id.forget_pwd).performClick();
		assertEquals(AccountForgetPwdActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.register).performClick();
		Intent register = shadowOf(activity).getNextStartedActivity();
		assertEquals(AccountRegisterActivity.class.getName(), register.getComponent().getClassName());

		// the register screen stores the new account and answers OK
		AppPreference.putString("account", PHONE);
		shadowOf(activity).receiveResult(register, Activity.RESULT_OK, null);
		assertEquals("当前帐号：" + PHONE, ((TextView) activity.findViewById(R.id.my_account)).getText().toString());
		activity.findViewById(R.id.btn_switch).performClick();
		assertEquals(AccountSwitchActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.alter_password).performClick();
		assertEquals(AccountAlterPwdActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void croppedPhotoIsSavedAsMyPhoto() {
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		activity.findViewById(R.id.my_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		assertTrue(new File(AppPreference.getString("my_photo", "")).isFile());
	}

	@Test
	public void cameraPhotoIsCroppedAndACancelledCaptureIsNot() {
		PersonalCenterActivity activity = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
		activity.findViewById(R.id.my_photo).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent capture = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(activity).getNextStartedActivity());

		Bitmap thumbnail = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
		assertEquals("com.android.camera.action.CROP", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void loginScreenLogsInAndAnswersOk() throws Exception {
		AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(activity, R.id.account, PHONE);
		type(activity, R.id.password, "pw1234");
		assertEquals("登录成功", click(activity, R.id.login));
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(PHONE, AppPreference.getString("account", ""));
	}

	@Test
	public void loginScreenKeepsTheSavedAccountOnAWrongPassword() throws Exception {
		AppPreference.putString("account", PHONE);
		AccountLoginActivity activity = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(activity, R.id.account, OTHER);
		type(activity, R.id.password, "wrong");
		assertEquals("帐号或密码错误", click(activity, R.id.login));
		assertEquals(PHONE, AppPreference.getString("account", ""));
	}

	@Test
	public void switchChecksThePasswordThenLogsInTheOtherAccount() throws Exception {
		AppPreference.putString("account", PHONE);
		AccountSwitchActivity activity = Robolectric.buildActivity(AccountSwitchActivity.class).setup().get();
		type(activity, R.id.password, "wrong");
		assertEquals("帐号或密码错误", click(activity, R.id.next));
		type(activity, R.id.password, "pw1234");
		click(activity, R.id.next);

		type(activity, R.id.account, OTHER);
		type(activity, R.id.password, "other1");
		click(activity, R.id.login);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(OTHER, AppPreference.getString("account", ""));
	}

	@Test
	public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
		AccountForgetPwdActivity activity = Robolectric.buildActivity(AccountForgetPwdActivity.class).setup().get();
		type(activity, R.id.account, PHONE);
		click(activity, R.id.get_validate_code);
		type(activity, R.id.password, "new123");
		type(activity, R.id.confirm_password, "new123");
		type(activity, R.id.validate_code, "0");
		assertEquals("验证码错误", click(activity, R.id.submit));
		assertFalse(activity.isFinishing());

		type(activity, R.id.validate_code, server.validateCode(PHONE));
		assertEquals("密码已重置", click(activity, R.id.submit));
		assertTrue(activity.isFinishing());
		assertLogin(PHONE, "new123");
	}

	@Test
	public void passwordIsAlteredWithTheOldOne() throws Exception {
		AppPreference.putString("account", PHONE);
		AccountAlterPwdActivity activity = Robolectric.buildActivity(AccountAlterPwdActivity.class).setup().get();
		type(activity, R.id.old_password, "wrong");
		type(activity, R.id.password, "new456");
		type(activity, R.id.confirm_password, "new456");
		assertEquals("原密码错误", click(activity, R.id.submit));
		type(activity, R.id.old_password, "pw1234");
		assertEquals("密码修改成功", click(activity, R.id.submit));
		assertTrue(activity.isFinishing());
		assertLogin(PHONE, "new456");
	}

	private static void assertLogin(String account, String password) throws Exception {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
		type(login, R.id.account, account);
		type(login, R.id.password, password);
		assertEquals("登录成功", click(login, R.id.login));
	}
}
