package com.welravia.SmsHelper.activity.volunteer;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.welravia.SmsHelper.R;
import com.welravia.standin.StandInServer;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicServiceActivityTest {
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


	private static LoginActivity login(String password) throws Exception {
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText("volunteer");
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		Waits.until(() -> login.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return login;
	}

	@Test
	public void loggedInVolunteerJoinsAListedService() throws Exception {
		LoginActivity login = login("123456");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals("volunteer", AccountInfo.getAccountInfo().getAccount());

		final PublicServiceActivity list = Robolectric.buildActivity(PublicServiceActivity.class).setup().get();
		final ListView lv = list.findViewById(android.R.id.list);
		Waits.until(() -> lv.getAdapter().getCount() > 2);
		lv.performItemClick(null, 1, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		PublicService ps = (PublicService) detail.getSerializableExtra("ps");
		assertEquals("社区环保活动", ps.getTitle());

		PublicServiceDetailActivity screen = Robolectric.buildActivity(PublicServiceDetailActivity.class, detail).setup().get();
		screen.findViewById(R.id.join).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wrongPasswordKeepsTheLoginOpen() throws Exception {
		LoginActivity login = login("wrong");
		assertTrue(!login.isFinishing());
		assertNotNull(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void filterButtonsOfferOneEntryPerFilter() throws Exception {
		PublicServiceActivity list = Robolectric.buildActivity(PublicServiceActivity.class).setup().get();
		int[] buttons = { R.id.range_btn, R.id.time_btn, R.id.area_btn };
		String[] lasts = { "我发起的", "最近一周", "南平" };
		int[] counts = { 3, 4, 10 };
		for (int i = 0; i < buttons.length; i++) {
			Button button = list.findViewById(buttons[i]);
			assertEquals("全部", button.getText().toString());
			button.performClick();
			ListView menus = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menus);
			assertEquals(counts[i], menus.getAdapter().getCount());
			menus.performItemClick(null, counts[i] - 1, 0);
			assertEquals(lasts[i], button.getText().toString());
		}
	}

	@Test
	public void loadMoreShowsTheRowsAfterTheFirstPage() throws Exception {
		for (int i = 2; i <= 25; i++) {
			server.addActivity("活动" + i, "13300000001");
		}
		PublicServiceActivity list = Robolectric.buildActivity(PublicServiceActivity.class).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		Waits.until(() -> rows(lv) == 20);
		assertEquals(20, rows(lv));
		lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).performClick();
		Waits.until(() -> rows(lv) > 20);
		assertEquals(25, rows(lv));
	}

	private static int rows(ListView lv) {
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void myActivitiesGoThroughTheVolunteerLogin() throws Exception {
		for (int i = 2; i <= 5; i++) {
			server.addActivity("活动" + i, i == 5 ? "volunteer" : "13300000001");
		}
		login("123456");
		PublicServiceActivity list = Robolectric.buildActivity(PublicServiceActivity.class).setup().get();
		ListView lv = list.findViewById(android.R.id.list);
		Waits.until(() -> rows(lv) == 5);
		for (int position = 3; position <= 4; position++) {
			int toasts = ShadowToast.shownToastCount();
			lv.performItemClick(null, position, 0);
			Intent detail = shadowOf(list).getNextStartedActivity();
			Robolectric.buildActivity(PublicServiceDetailActivity.class, detail).setup().get().findViewById(R.id.join).performClick();
			Waits.until(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		}
		List<String> joined = Arrays.asList("活动3", "活动4");
		assertEquals(joined, pick(list, R.id.range_btn, 1));
		assertEquals(Arrays.asList("活动5"), pick(list, R.id.range_btn, 2));

		// the site forgets the login: 我参加的 opens the login screen once, then lists the joined rows
		server.expireVolunteerSessions();
		pick(list, R.id.range_btn, 1);
		Intent forLogin = shadowOf(list).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), forLogin.getComponent().getClassName());
		login("123456");
		shadowOf(list).receiveResult(forLogin, Activity.RESULT_OK, null);
		Waits.until(() -> joined.equals(titles(lv)));
		assertEquals(joined, titles(lv));
		assertNull(shadowOf(list).getNextStartedActivity());
	}

	@Test
	public void areaAndTimeFiltersAddUp() throws Exception {
		server.addActivity("福州明天", "13300000001", "0591", 1, 1);
		server.addActivity("厦门今天", "13300000001", "0592", 0, 1);
		server.addActivity("南平下周", "13300000001", "0599", 8, 2);
		PublicServiceActivity list = Robolectric.buildActivity(PublicServiceActivity.class).setup().get();
		Waits.until(() -> rows(list.findViewById(android.R.id.list)) == 4);
		assertEquals(Arrays.asList("社区环保活动", "福州明天"), pick(list, R.id.area_btn, 1));
		assertEquals(Arrays.asList("社区环保活动"), pick(list, R.id.time_btn, 1));
		assertEquals(Arrays.asList("社区环保活动", "厦门今天"), pick(list, R.id.area_btn, 0));
	}

	/** Picks a filter menu entry and returns the titles listed once the reply has changed the list or opened a screen. */
	private static List<String> pick(PublicServiceActivity list, int button, int entry) throws Exception {
		ListView lv = list.findViewById(android.R.id.list);
		List<String> before = titles(lv);
		list.findViewById(button).performClick();
		ListView menus = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.menus);
		menus.performItemClick(null, entry, 0);
		Waits.until(() -> !before.equals(titles(lv)) || shadowOf(list).peekNextStartedActivity() != null);
		return titles(lv);
	}

	private static List<String> titles(ListView lv) {
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows(lv); i++) {
			titles.add(((PublicService) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getItem(i)).getTitle());
		}
		return titles;
	}
}
