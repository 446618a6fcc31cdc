package com.welravia.SmsHelper.widget.dailog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.widget.addressbook.MainActivity;
import com.welravia.standin.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the captcha's pixels
public class ShareDetailDialogTest {
	private static final String ACCOUNT = "13300000000";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInServer server;
	private Activity host;
	private ShareDetailDialog dialog;

	@Before
	public void setUp() throws Exception {
		StandIns.installProviders();
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		host = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = open();
		assertEquals("短信助手", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
	}

	private ShareDetailDialog open() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", ACCOUNT);
		params.put("appId", String.valueOf(com.welravia.SmsHelper.activity.ShareContentListActivityTest.firstAppId(server)));
		params.put("type", "0");
		ShareDetailDialog shown = new ShareDetailDialog(host, R.style.customDialogStyle, params);
		shown.show();
		final TextView name = (TextView) shown.findViewById(R.id.tv_name);
		Waits.until(() -> name.length() > 0);
		return shown;
	}

	@After
	public void tearDown() {
		ReflectionHelpers.setStaticField(MmsApp.class, "sChannelId", null);
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** Picks a friend from the address book, then answers the captcha dialog with the text given. */
	private void shareTo(String number, String captcha) throws InterruptedException {
		dialog.findViewById(R.id.share).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		dialog.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("Contact", number));
		ShareCodeDialog codeDialog = (ShareCodeDialog) ShadowDialog.getLatestDialog();
		Waits.until(() -> server.captcha(ACCOUNT) != null);
		((TextView) codeDialog.findViewById(R.id.et_code_content)).setText(captcha != null ? captcha : server.captcha(ACCOUNT));
		ShadowToast.reset();
		codeDialog.findViewById(R.id.btn_ok).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null || ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void sharesWithTheCaptchaAndSendsEachFriendAnInvite() throws Exception {
		shareTo("13300000001", null);
		Intent sms = shadowOf(app).getNextStartedService();
		assertEquals(SmsSenderService.class.getName(), sms.getComponent().getClassName());
		assertEquals("13300000001", sms.getStringExtra("number"));
		assertTrue(sms.getStringExtra("content"), sms.getStringExtra("content").startsWith("推荐短信助手http://"));
		assertEquals("分享成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString());
	}

	@Test
	public void theFriendsInviteLinkIsServedAndCountsAsAnInstall() throws Exception {
		shareTo("13300000001", null);
		String sms = shadowOf(app).getNextStartedService().getStringExtra("content");
		HttpURLConnection link = (HttpURLConnection) new URL(sms.substring(sms.indexOf("http://"))).openConnection();
		assertEquals(200, link.getResponseCode());
		link.getInputStream().close();
		assertEquals("安装成功\t1", ((TextView) open().findViewById(R.id.tv_installCount)).getText().toString());
	}

	@Test
	public void theCaptchaPictureDrawsItsCode() throws Exception {
		dialog.findViewById(R.id.share).performClick();
		dialog.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("Contact", "13300000001"));
		ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.iv_code_img);
		// the loaded picture replaces the square placeholder
		Waits.until(() -> picture.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() > 2 * ((BitmapDrawable) picture.getDrawable()).getBitmap().getHeight());
		Bitmap shown = ((BitmapDrawable) picture.getDrawable()).getBitmap();
		int ink = 0;
		for (int x = 0; x < shown.getWidth(); x++) {
			for (int y = 0; y < shown.getHeight(); y++) {
				ink += Color.red(shown.getPixel(x, y)) < 0x80 && Color.alpha(shown.getPixel(x, y)) > 0 ? 1 : 0;
			}
		}
		assertTrue(ink > 0 && ink < shown.getWidth() * shown.getHeight() / 2);
	}

	@Test
	public void wrongCaptchaSendsNothing() throws Exception {
		shareTo("13300000001", "wrong");
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void channel32PicksHowToAddAndTakesATypedNumber() throws Exception {
		ReflectionHelpers.setStaticField(MmsApp.class, "sChannelId", "32");
		dialog.findViewById(R.id.share).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		shadowOf((ListView) choice.findViewById(R.id.SlectorList)).performItemClick(1);
		choice.findViewById(R.id.btn_dialog_commit).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		assertTrue(input.isShowing());

		((TextView) input.findViewById(R.id.et_dialog_input)).setText("12345");
		input.findViewById(R.id.btn_dialog_commit).performClick();
		assertEquals("分享号码不合法，请重新输入！", ShadowToast.getTextOfLatestToast());
		((TextView) input.findViewById(R.id.et_dialog_input)).setText("13300000002");
		input.findViewById(R.id.btn_dialog_commit).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ShareCodeDialog);
		Waits.until(() -> server.captcha(ACCOUNT) != null);
	}
}
