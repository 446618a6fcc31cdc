package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

@RunWith(RobolectricTestRunner.class)
public class ShareDetailActivityTest {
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
	public void sharesToThePickedFriendWithoutCaptcha() throws Exception {
		Intent intent = new Intent().putExtra("account", "13300000000")
				.putExtra("appId", String.valueOf(ShareContentListActivityTest.firstAppId(server)));
		ShareDetailActivity activity = Robolectric.buildActivity(ShareDetailActivity.class, intent).setup().get();
		final TextView name = (TextView) activity.findViewById(R.id.tv_name);
		Waits.until(() -> name.length() > 0);

		View record = activity.findViewById(R.id.record);
		((ViewGroup) record.getParent()).getChildAt(1).performClick();
		Intent pick = shadowOf(activity).getNextStartedActivity();
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("Contact", "13300000001"));
		final TextView shared = (TextView) activity.findViewById(R.id.tv_shareCount);
		Waits.until(() -> shared.getText().toString().startsWith("分享成功\t1"));

		Intent sms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals("13300000001", sms.getStringExtra("number"));
		assertTrue(sms.getStringExtra("content").startsWith("推荐短信助手http://"));
	}
}
