package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static com.welravia.SmsHelper.activity.AwardRecordActivityTest.ACCOUNT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareRecordActivityTest {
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
	public void listsTheAccountsShareRecordsAndRewards() throws Exception {
		server.share(ACCOUNT, String.valueOf(ShareContentListActivityTest.firstAppId(server)), "推荐", Arrays.asList("13300000001", "13300000002;小王"));
		Intent intent = new Intent().putExtra("account", ACCOUNT);
		final ShareRecordActivity activity = Robolectric.buildActivity(ShareRecordActivity.class, intent).setup().get();
		Waits.until(() -> activity.getListAdapter() != null);

		assertEquals(2, activity.getListAdapter().getCount());
		assertFalse(activity.findViewById(R.id.empty_tv).isShown());
		View row = activity.getListAdapter().getView(1, null, activity.getListView());
		assertEquals("13300000002", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("已分享给好友，未下载安装!", ((TextView) row.findViewById(R.id.sub_title)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.installMoney)).getText().toString());
		assertEquals("5", ((TextView) activity.findViewById(R.id.money)).getText().toString());
	}
}
