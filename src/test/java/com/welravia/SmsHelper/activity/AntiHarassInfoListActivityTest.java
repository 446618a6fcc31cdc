package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AntiHarassInfoListActivityTest {

	private ContentResolver cr;
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		StandIns.installProviders();
		cr = RuntimeEnvironment.getApplication().getContentResolver();
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	/** Opens a list from its entry on the anti-harassment menu. */
	private AntiHarassInfoListActivity open(int entry) {
		AntiHarassmentActivity menu = Robolectric.buildActivity(AntiHarassmentActivity.class).setup().get();
		menu.findViewById(entry).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(AntiHarassInfoListActivity.class, intent).setup().get();
	}

	/** Taps the add button and types text into the dialog (for numbers: "手动输入号码" first). */
	private void add(AntiHarassInfoListActivity activity, String text) {
		activity.findViewById(R.id.add_info).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (activity.getIntent().getIntExtra("type", 0) != 3) {
			shadowOf(dialog).clickOnItem(1);
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private String targets(int type) {
		Cursor c = cr.query(AppDatas.CONTENT_ANTI_HARASS_URI, new String[] { "target" }, "type=?",
				new String[] { String.valueOf(type) }, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(';');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void addsAndDeletesRulesAndKeepsANumberOffBothLists() throws Exception {
		AntiHarassInfoListActivity black = open(R.id.sms_black_list);
		add(black, "13900000001");
		assertEquals("13900000001;", targets(1));
		assertTrue(Waits.until(() -> AntiHarassData.getCheck(1, "13900000001")));

		AntiHarassInfoListActivity white = open(R.id.sms_whrite_list);
		add(white, "13900000001");
		assertEquals("黑名单已存在，无须重复添加！", ShadowToast.getTextOfLatestToast());
		add(white, "13900000002");
		assertEquals("", targets(1).replace("13900000001;", ""));
		assertEquals("13900000002;", targets(2));

		AntiHarassInfoListActivity keywords = open(R.id.sms_key_list);
		add(keywords, "中奖");
		assertEquals("中奖;", targets(3));
		assertTrue(Waits.until(() -> AntiHarassData.getCheck(3, "恭喜你中奖了")));

		ListView list = black.getListView();
		ShadowLooper.idleMainLooper();
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_oprate).performClick();
		assertEquals("", targets(1));
		assertTrue(Waits.until(() -> !AntiHarassData.getCheck(1, "13900000001")));
	}

	@Test
	public void aKeywordRuleOfSeveralWordsCatchesAMessageWithAnyOfThem() throws Exception {
		add(open(R.id.sms_key_list), "发票 代开");
		assertEquals("发票 代开;", targets(3));
		assertTrue(Waits.until(() -> AntiHarassData.getCheck(3, "本公司可代开，请联系")));
		assertFalse(AntiHarassData.getCheck(3, "你好"));
	}

	@Test
	public void historyShowsAndDeletesInterceptedMessages() {
		ContentValues v = new ContentValues();
		v.put("number", "13900000003");
		v.put("content", "代开发票");
		v.put("create_date", new GregorianCalendar(2024, Calendar.DECEMBER, 16, 10, 0).getTimeInMillis());
		cr.insert(AppDatas.CONTENT_ANTI_HISTORY_URI, v);
		AntiHarassmentActivity menu = Robolectric.buildActivity(AntiHarassmentActivity.class).setup().get();
		menu.findViewById(R.id.sms_intercept_list).performClick();
		AntiHarassHistoryActivity history = Robolectric.buildActivity(AntiHarassHistoryActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();

		ListView list = history.getListView();
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("代开发票", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("2024-12-16 10:00", ((TextView) row.findViewById(R.id.tv_date)).getText().toString());
		row.findViewById(R.id.iv_delete).performClick();
		Cursor c = cr.query(AppDatas.CONTENT_ANTI_HISTORY_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
