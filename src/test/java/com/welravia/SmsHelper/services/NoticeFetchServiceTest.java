package com.welravia.SmsHelper.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.standin.StandInServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NoticeFetchServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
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

	/** The notice table as "type:content" rows. */
	private List<String> notices() {
		Cursor c = app.getContentResolver().query(AppDatas.CONTENT_NOTICE_URI, new String[] { "type", "content" }, null, null, "_id");
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			rows.add(c.getInt(0) + ":" + c.getString(1));
		}
		c.close();
		return rows;
	}

	/** Runs one fetch and returns the notice table once the reply has filled it with rowsExpected rows. */
	private String fetch(int rowsExpected) throws Exception {
		Robolectric.buildService(NoticeFetchService.class).create().startCommand(0, 1);
		Waits.until(() -> notices().size() >= rowsExpected);
		return String.join(" ", notices());
	}

	@Test
	public void fetchesNoticesIntoTheNoticeTable() throws Exception {
		server.addNotice("0", "公告");
		server.addNotice("3", "推荐短信");
		server.addNotice("4", "广告");
		server.addNotice("5", "有奖活动");
		server.addNotice("2", "公钥");
		// server types 0 notice, 3 recommended SMS, 4 ad, 5 award become local types 0, 1, 2, 3;
		// type 2 is not a notice
		assertEquals("0:公告 1:推荐短信 2:广告 3:有奖活动", fetch(4));
		int index = AppPreference.getInt("notice_index", 0);

		// the next fetch asks only for notices after the last one seen
		server.addNotice("0", "新公告");
		assertEquals("0:公告 1:推荐短信 2:广告 3:有奖活动 0:新公告", fetch(5));
		assertEquals(index + 1, AppPreference.getInt("notice_index", 0));
	}

	@Test
	public void shareTextCommandUpdatesThisAppsShareText() throws Exception {
		ContentValues values = new ContentValues();
		values.put("app_id", 0);
		values.put("content", "旧分享语");
		android.net.Uri row = app.getContentResolver().insert(AppDatas.CONTENT_APP_INFO_URI, values);
		server.addNotice("1", "新分享语");
		server.addNotice("0", "公告");
		assertEquals("0:公告", fetch(1));
		Cursor c = app.getContentResolver().query(row, new String[] { "content" }, null, null, null);
		c.moveToFirst();
		assertEquals("新分享语", c.getString(0));
		c.close();
		assertEquals(true, AppPreference.getInt("notice_index", 0) > 0);
	}

	@Test
	public void bootArmsTheSixHourFetchAlarm() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class))
				.getNextScheduledAlarm();
		assertEquals(6 * 60 * 60 * 1000L, alarm.getIntervalMs());
		assertEquals(NoticeFetchService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}
}
