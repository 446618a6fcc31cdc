package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static com.welravia.SmsHelper.activity.AwardRecordActivityTest.ACCOUNT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeShareActivityTest {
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
	public void listsTheServersShareAppsAndOpensTheRecords() throws Exception {
		AppPreference.putString("account", ACCOUNT);
		HomeShareActivity activity = Robolectric.buildActivity(HomeShareActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.list)).getRefreshableView();
		Waits.until(() -> list.getCount() == 3);
		assertFalse(activity.findViewById(R.id.empty_tv).isShown());

		View row = list.getAdapter().getView(1, null, list);
		assertEquals("短信助手", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("￥5", ((TextView) row.findViewById(R.id.money)).getText().toString());

		activity.findViewById(R.id.record).performClick();
		Intent records = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareRecordActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(ACCOUNT, records.getStringExtra("account"));
	}

	@Test
	public void theActivityInfoLoadingDialogClosesWhenTheRequestFails() throws Exception {
		System.setProperty("smshelper.server", "127.0.0.1:" + AwardRecordActivityTest.closedPort());
		HomeShareActivity activity = Robolectric.buildActivity(HomeShareActivity.class).setup().get();
		activity.findViewById(R.id.activity_info).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		Waits.until(() -> ShadowToast.shownToastCount() == 2); // the list's failure and the info's
		assertFalse(loading.isShowing());
	}
}
