package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.volunteer.DonationSingleActivity;

import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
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
	public void eachTileOpensItsScreen() throws Exception {
		Class<?>[] screens = { VipActivity.class, AntiHarassmentActivity.class, SmsBackupMainActivity.class,
				AutoReplyActivity.class, SmsFavoritesActivity.class, CompanyActivity.class, ShareListActivity.class,
				PersonalCenterActivity.class, SignSetActivity.class, SettingActivity.class, DonationSingleActivity.class,
				ClassicSmsTabActivity.class, ClassicMmsTabActivity.class, SmsTimerActivity.class };
		MoreActivity a = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.moregrid);
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			grid.getAdapter().getView(i, null, grid).findViewById(R.id.item_image).performClick();
			Intent started = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			assertNotNull(screens[i].getName(), a.getPackageManager().resolveActivity(started, 0)); // declared in the manifest
		}
		Waits.until(() -> server.analytics("motionpulse").size() == screens.length); // each tap is reported on its own thread
		assertEquals(screens.length, server.analytics("motionpulse").size());
	}
}
