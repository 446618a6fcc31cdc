package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.ui.ConversationList;
import com.welravia.SmsHelper.widget.dailog.NoticeDialog;
import com.welravia.standin.StandInServer;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** The launcher screen as the app starts it; `mvn -B test -Dtest=MainActivityStartTest` also draws it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = { MainActivityStartTest.RealTabHost.class, MainActivityStartTest.RealTabSpec.class,
		MainActivityStartTest.TabActivities.class })
public class MainActivityStartTest {
	private StandInServer server;

	/** Robolectric's own TabHost shadow keeps tabs out of the TabWidget and starts no tab activity: run the real one. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Android's LocalActivityManager needs a running ActivityThread: start the tab activities through Robolectric. */
	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		private final Map<String, Activity> started = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws Exception {
			current = started.get(id);
			if (current == null) {
				Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				started.put(id, current = Robolectric.buildActivity(c, intent).create().start().resume().get());
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.get(id);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}
	}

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
	public void startsWithTabsAndTogglesTheMenu() throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TabHost tabs = (TabHost) a.findViewById(android.R.id.tabhost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		assertEquals(a.getString(R.string.nav_title_sms), ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(a.getLocalActivityManager().getActivity(a.getString(R.string.nav_title_sms)) instanceof ConversationList);
		assertEquals(NewLearnerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		View menu = a.findViewById(R.id.frame_menu);
		assertEquals(View.GONE, menu.getVisibility());
		a.findViewById(R.id.btn_home).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		a.findViewById(R.id.btn_home).performClick();
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream("target/main-activity.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(View.GONE, menu.getVisibility());

		a.findViewById(R.id.menu_more).performClick();
		assertEquals(MoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aStoredNoticeShowsItsDialogOrBanner() {
		int[] banners = { 0, R.id.recomand_sms_view, R.id.china_telecom_ad_view, R.id.award_activity_view };
		for (int type = 0; type < 4; type++) {
			RuntimeEnvironment.getApplication().getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI, null, null);
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("content", "公告" + type);
			RuntimeEnvironment.getApplication().getContentResolver().insert(AppDatas.CONTENT_NOTICE_URI, values);
			MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
			if (type == 0) {
				assertTrue(ShadowDialog.getLatestDialog() instanceof NoticeDialog);
			} else {
				assertNotNull(a.findViewById(banners[type]));
			}
		}
	}
}
