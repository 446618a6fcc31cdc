package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.widget.wheelview.WheelView;

import com.welravia.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The holiday settings screens leave what AutoReplyService reads. */
@RunWith(RobolectricTestRunner.class)
public class AutoReplySettingsTest {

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

	private static Intent page(Class<?> cls, int tag) {
		return new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("flag_page", tag);
	}

	@Test
	public void keywordTypedInDialogIsStoredOnceAndDeletedFromItsRow() {
		AutoReplyKeywordsActivity a = Robolectric.buildActivity(AutoReplyKeywordsActivity.class).setup().get();
		for (int i = 0; i < 2; i++) {
			a.findViewById(R.id.add_keywords).performClick();
			AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) org.robolectric.Shadows.shadowOf(dialog).getView()).setText("请假");
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			ShadowLooper.idleMainLooper();
		}
		assertEquals(a.getString(R.string.warn_keywords_has_existed), ShadowToast.getTextOfLatestToast());

		Cursor c = a.getContentResolver().query(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI,
				new String[] { "keywords" }, "type=0", null, null);
		assertEquals(1, c.getCount());
		c.close();
		assertEquals(1, a.getListView().getCount());

		a.getListView().getAdapter().getView(0, null, a.getListView()).findViewById(R.id.delete).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(0, a.getListView().getCount());
	}

	@Test
	public void pickedRangeIsSavedByPosition() {
		AutoReplyRangeConfigActivity a = Robolectric.buildActivity(AutoReplyRangeConfigActivity.class,
				page(AutoReplyRangeConfigActivity.class, AutoReplyRangeConfigActivity.TAG_HOLIDAY)).setup().get();
		a.findViewById(R.id.reply_range_of_group).performClick();
		assertEquals(2, AppPreference.getInt("auto_reply.holiday_range", 0));
	}

	@Test
	public void validTimeRangeIsSavedAndAnEndBeforeStartIsRefused() {
		AutoReplyTimeConfigActivity a = Robolectric.buildActivity(AutoReplyTimeConfigActivity.class,
				page(AutoReplyTimeConfigActivity.class, AutoReplyTimeConfigActivity.TAG_NORMAL)).setup().get();
		WheelView startYear = (WheelView) a.findViewById(R.id.start_date).findViewById(R.id.year);
		WheelView endYear = (WheelView) a.findViewById(R.id.end_date).findViewById(R.id.year);

		startYear.setCurrentItem(startYear.getCurrentItem() + 2);
		a.findViewById(R.id.save).performClick();
		assertEquals(0L, AppPreference.getLong("auto_reply.normal_end_date", 0L));

		startYear.setCurrentItem(startYear.getCurrentItem() - 2);
		endYear.setCurrentItem(endYear.getCurrentItem() + 1);
		a.findViewById(R.id.save).performClick();
		long start = AppPreference.getLong("auto_reply.normal_start_date", 0L);
		long end = AppPreference.getLong("auto_reply.normal_end_date", 0L);
		assertTrue(start <= System.currentTimeMillis() && end - start > 360L * 24 * 3600 * 1000);
		assertTrue(a.isFinishing());
	}
}
