package com.welravia.SmsHelper.activity;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.MmsData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.standin.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClassicMmsCategoryActivityTest {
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
	public void refreshesTheCategoryFromTheServerAndReturnsThePickedPicture() throws Exception {
		Intent intent = new Intent().putExtra("item", 0)
				.putExtra(ClassicMmsCategoryActivity.TAG_REQUEST_CONTENT, ClassicMmsCategoryActivity.FLAG_REQUEST_CONTENT);
		final ClassicMmsCategoryActivity activity = Robolectric.buildActivity(ClassicMmsCategoryActivity.class, intent).setup().get();
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		Waits.until(() -> grid.getCount() == 2);
		assertEquals("节日祝福彩信", ((MmsData) grid.getAdapter().getItem(0)).getTitle());
		assertFalse(activity.findViewById(R.id.empty_tv).isShown());

		final View thumb = grid.getAdapter().getView(0, null, grid);
		Waits.until(() -> Boolean.TRUE.equals(thumb.findViewById(R.id.mms_thumb).getTag()));
		grid.performItemClick(thumb, 0, 0);
		Intent browse = shadowOf(activity).getNextStartedActivity();
		assertEquals(ClassicMmsBrowseActivity.class.getName(), browse.getComponent().getClassName());

		ClassicMmsBrowseActivity browser = Robolectric.buildActivity(ClassicMmsBrowseActivity.class, browse).setup().get();
		browser.findViewById(R.id.btn_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		File picked = new File(shadowOf(browser).getResultIntent().getData().getPath());
		assertEquals("GIF", new String(Files.readAllBytes(picked.toPath()), 0, 3, "ISO-8859-1"));
	}

	@Test
	public void withNoNetworkAndNoCacheTheEmptyGridSaysLoadingFailed() throws Exception {
		System.setProperty("smshelper.server", "127.0.0.1:" + AwardRecordActivityTest.closedPort());
		RuntimeEnvironment.getApplication().getContentResolver().delete(AppDatas.CONTENT_MMS_CONTENT_URI, null, null); // no cached pictures
		ClassicMmsCategoryActivity activity = Robolectric.buildActivity(ClassicMmsCategoryActivity.class).setup().get();
		final TextView empty = activity.findViewById(R.id.empty_tv);
		Waits.until(() -> empty.getText().toString().equals(activity.getString(R.string.fail_loading_content)));
		assertTrue(empty.isShown());
	}

	@Test
	public void aLocalPictureOpensTheComposeScreen() throws Exception {
		MmsData mms = new MmsData();
		mms.setIconUrl("mms_1.jpg");
		mms.setIcon(new byte[] { 1, 2, 3 });
		ClassicMmsBrowseActivity browser = Robolectric.buildActivity(ClassicMmsBrowseActivity.class,
				new Intent().putExtra("mms", mms)).setup().get();
		browser.findViewById(R.id.btn_ok).performClick();
		Intent compose = shadowOf(browser).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), compose.getComponent().getClassName());
		Uri uri = compose.getParcelableExtra("mms_uri");
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(uri.getPath()).toPath()));
	}

	@Test
	public void tabScreenHeaderNamesClassicMms() {
		ClassicMmsTabActivity tabs = Robolectric.buildActivity(ClassicMmsTabActivity.class).setup().get();
		assertEquals("经典彩信", ((TextView) tabs.findViewById(R.id.tv_head_title)).getText().toString());
	}
}
