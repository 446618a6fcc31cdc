package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Collections;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AwardRecordActivityTest {
	static final String ACCOUNT = "13300000000";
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


	/** A finger pull on the view: dy > 0 pulls down, dy < 0 pulls up. */
	static void pull(View view, float dy) {
		long t = SystemClock.uptimeMillis();
		float x = 10, y = dy > 0 ? 10 : 10 - dy;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + dy, 0));
	}

	/** A local port nothing listens on. */
	static int closedPort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	private int serverCardCount() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/shs/app/awardCardRecord!listRechargeCard.action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("account=" + ACCOUNT + "&start=0&limit=100").getBytes("UTF-8"));
		}
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("total");
	}

	private AwardRecordActivity open() {
		Intent intent = new Intent().putExtra("account", ACCOUNT);
		return Robolectric.buildActivity(AwardRecordActivity.class, intent).setup().get();
	}

	@Test
	public void listsCardsPagesOnPullUpAndHidesOne() throws Exception {
		for (int i = 0; i < 25; i++) {
			server.share(ACCOUNT, "1", "推荐", Collections.singletonList("139000000" + (10 + i)));
		}
		final AwardRecordActivity activity = open();
		Waits.until(() -> activity.getListAdapter() != null);
		assertEquals(20, activity.getListAdapter().getCount());
		assertFalse(activity.findViewById(R.id.empty_iv).isShown() || activity.findViewById(R.id.empty_tv).isShown());

		activity.getListView().setSelection(20); // scrolled to the bottom
		shadowOf(Looper.getMainLooper()).idle();
		pull(activity.findViewById(R.id.pull_refresh_list), -300);
		Waits.until(() -> activity.getListAdapter().getCount() == 25);
		assertEquals(25, activity.getListAdapter().getCount());

		View row = activity.getListAdapter().getView(0, null, activity.getListView());
		assertEquals("面值：5元", ((TextView) row.findViewById(R.id.face_value)).getText().toString());
		row.findViewById(R.id.del).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Waits.until(() -> activity.getListAdapter().getCount() == 24);
		assertEquals(24, activity.getListAdapter().getCount());
		assertEquals(24, serverCardCount());
	}

	@Test
	public void aFailedPullEndsSoTheListCanBePulledAgain() throws Exception {
		System.setProperty("smshelper.server", "127.0.0.1:" + closedPort());
		final AwardRecordActivity activity = open();
		final PullToRefreshListView pullView = (PullToRefreshListView) activity.findViewById(R.id.pull_refresh_list);
		final TextView empty = (TextView) activity.findViewById(R.id.empty_tv);
		final String loading = activity.getString(R.string.loading_and_waiting);
		Waits.until(() -> !empty.getText().toString().equals(loading));

		pull(pullView, 300);
		Waits.until(() -> !empty.getText().toString().equals(loading));
		assertEquals(activity.getString(R.string.alert_fail_network), empty.getText().toString());
		assertTrue(empty.isShown());
		assertFalse(pullView.isRefreshing());
	}
}
