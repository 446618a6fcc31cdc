package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {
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
	public void listsTheLocalAppsAndOpensTheSharePage() {
		ContentValues values = new ContentValues();
		values.put("title", "短信助手");
		values.put("sub_title", "分享给好友");
		values.put("_new", 1);
		Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(AppDatas.CONTENT_APP_INFO_URI, values);
		ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class).setup().get();
		ListView list = activity.getListView();

		View item = list.getAdapter().getView(0, null, list);
		assertEquals("短信助手", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_new).getVisibility());
		item.performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(row.getLastPathSegment(), share.getData().getLastPathSegment());
	}

	@Test
	public void showsTheAppsTheShareTabLoadedAndSharesOneOnTheServer() throws Exception {
		AppPreference.putString("account", "13300000000");
		HomeShareActivity home = Robolectric.buildActivity(HomeShareActivity.class).setup().get();
		ListView homeList = ((PullToRefreshListView) home.findViewById(R.id.list)).getRefreshableView();
		Waits.until(() -> homeList.getCount() == 3);
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		GridView grid = more.findViewById(R.id.moregrid);
		grid.getAdapter().getView(6, null, grid).findViewById(R.id.item_image).performClick();
		ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class,
				shadowOf(more).getNextStartedActivity()).setup().get();

		ListView list = activity.getListView();
		View item = list.getAdapter().getView(0, null, list);
		assertEquals("短信助手", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertEquals("短信助手，分享给好友得话费", ((TextView) item.findViewById(R.id.sub_title)).getText().toString());
		item.performClick();
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		share.findViewById(R.id.add_recipient).performClick();
		shadowOf(share).receiveResult(shadowOf(share).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Contact", "13300000001"));
		share.findViewById(R.id.send).performClick();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}
}
