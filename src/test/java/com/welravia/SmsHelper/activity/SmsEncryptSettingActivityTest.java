package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.SmsEcnryptListDaoImpl;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class SmsEncryptSettingActivityTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		StandIns.installProviders();
		AppPreference.putString("account", "13300000000");
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** Lets each reply reach the screen, and the requests it starts in turn. */
	private static void settle() {
		for (int i = 0; i < 10; i++) {
			Looper worker = ReflectionHelpers.getStaticField(AsyncHttpQueryHandle.class, "sLooper");
			shadowOf(worker).idle();
			ShadowLooper.idleMainLooper();
		}
	}

	private static String phones() {
		StringBuilder s = new StringBuilder();
		for (Object data : SmsEcnryptListDaoImpl.getInstance(null).findAll()) {
			s.append(ReflectionHelpers.<String>callInstanceMethod(data, "getPhone")).append(';');
		}
		return s.toString();
	}

	private SmsEncryptSettingActivity open() {
		SmsEncryptSettingActivity activity = Robolectric.buildActivity(SmsEncryptSettingActivity.class).setup().get();
		settle();
		return activity;
	}

	@Test
	public void opensAddsListsDeletesAndCancelsAgainstTheServer() throws Exception {
		SmsEncryptSettingActivity activity = open();
		CheckBox toggle = activity.findViewById(R.id.cb_smsEncrypt_setting);
		TextView state = activity.findViewById(R.id.tv_setting);
		assertFalse(toggle.isChecked());

		toggle.performClick();
		settle();
		assertEquals("短信加密功能已开启", state.getText().toString());
		assertEquals("1,0,0", AppPreference.getString("isRegisteredSmsEncrypt13300000000", null)); // the server's status 0: open

		// add a number by hand: the server keeps it and the local list mirrors the server's
		activity.findViewById(R.id.btn_add).performClick();
		Dialog choice = ShadowDialog.getLatestDialog();
		ListView items = choice.findViewById(R.id.SlectorList);
		items.performItemClick(null, 1, 1);
		choice.findViewById(R.id.btn_dialog_commit).performClick();
		Dialog input = ShadowDialog.getLatestDialog();
		((EditText) input.findViewById(R.id.et_dialog_input)).setText("13900000005");
		input.findViewById(R.id.btn_dialog_commit).performClick();
		settle();
		assertEquals("13900000005;", phones());
		ListView list = activity.findViewById(R.id.vagueList);
		assertEquals(1, list.getAdapter().getCount());

		// the list screen shows the local list
		activity.gotoList(null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		SmsEncryptListActivity lists = Robolectric.buildActivity(SmsEncryptListActivity.class, started).setup().get();
		ShadowLooper.idleMainLooper();
		Fragment exact = lists.fragments.get(1);
		ListView exactList = exact.getView().findViewById(R.id.exactList);
		assertEquals(1, exactList.getAdapter().getCount());
		assertTrue(((TextView) exactList.getAdapter().getView(0, null, exactList)
				.findViewById(R.id.item_content)).getText().toString().endsWith("13900000005"));

		// delete it
		activity.findViewById(R.id.btn_delete).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		activity.findViewById(R.id.btn_delete_commit).performClick();
		settle();
		assertEquals("", phones());

		// cancel, once 30 s have passed since opening
		AppPreference.putLong("smsEncryptTime", System.currentTimeMillis() - 31 * 1000);
		toggle.performClick();
		settle();
		assertEquals("短信加密功能未开通", state.getText().toString());
		assertFalse(((CheckBox) open().findViewById(R.id.cb_smsEncrypt_setting)).isChecked());
	}

	@Test
	public void overlappingRequestsAreEachHandledAsWhatTheyWere() throws Exception {
		SmsEncryptSettingActivity activity = open();
		CheckBox toggle = activity.findViewById(R.id.cb_smsEncrypt_setting);
		toggle.performClick();
		ShadowDialog.getLatestDialog().cancel();
		activity.findViewById(R.id.ll_black).performClick();
		settle();
		// the open's reply counts as an open, so the 30-second limit holds
		toggle.performClick();
		assertEquals("操作太频繁，请等待30秒", ShadowToast.getTextOfLatestToast());
		assertTrue(toggle.isChecked());
	}

	@Test
	public void theListIsTitledByTheMode() throws Exception {
		SmsEncryptSettingActivity activity = open();
		activity.findViewById(R.id.cb_smsEncrypt_setting).performClick();
		settle();
		activity.gotoList(null);
		SmsEncryptListActivity lists = Robolectric.buildActivity(SmsEncryptListActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("白名单", ((TextView) lists.findViewById(R.id.tv_head_title)).getText().toString());

		activity.findViewById(R.id.ll_black).performClick();
		settle();
		activity.gotoList(null);
		lists = Robolectric.buildActivity(SmsEncryptListActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("黑名单", ((TextView) lists.findViewById(R.id.tv_head_title)).getText().toString());
	}
}
