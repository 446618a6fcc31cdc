package com.welravia.SmsHelper.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class AutoReplyServiceTest {

	private Context context;
	private ContentResolver cr;
	private AlarmManager am;

	@Before
	public void setUp() {
		StandIns.installProviders();
		context = RuntimeEnvironment.getApplication();
		cr = context.getContentResolver();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		long now = System.currentTimeMillis();
		for (String mode : new String[] { "holiday", "normal" }) {
			AppPreference.putLong("auto_reply." + mode + "_start_date", now - 60000);
			AppPreference.putLong("auto_reply." + mode + "_end_date", now + 60000);
		}
	}

	private void receive(String number, String body) {
		Intent in = new Intent(context, AutoReplyService.class).putExtra("number", number).putExtra("content", body);
		Robolectric.buildService(AutoReplyService.class, in).create().startCommand(0, 1);
	}

	private Intent scheduled() {
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		return alarm == null ? null : shadowOf(alarm.operation).getSavedIntent();
	}

	@Test
	public void holidayKeywordMessageGetsHolidayReplyFromSmsSenderIn20sOnlyOnce() {
		AppPreference.putBoolean("auto_reply.holiday_open", true);
		AppPreference.putString("auto_reply.holiday_content", "我在休假");
		ContentValues v = new ContentValues();
		v.put("type", 0);
		v.put("keywords", "开会");
		cr.insert(AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, v);

		long before = System.currentTimeMillis();
		receive("13800000001", "明天开会吗");
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() - before >= 20000 && alarm.getTriggerAtMs() - before < 22000);
		Intent send = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(SmsSenderService.class.getName(), send.getComponent().getClassName());
		assertEquals("13800000001", send.getStringExtra("number"));
		assertEquals("我在休假", send.getStringExtra("content"));
		assertEquals(1, send.getIntExtra("auto_reply_type", 0));

		am.cancel(alarm.operation);
		receive("13800000001", "明天开会吗");
		assertNull(scheduled());
	}

	@Test
	public void repliesToTwoSendersWaitSideBySide() {
		AppPreference.putBoolean("auto_reply.normal_open", true);
		receive("13800000001", "在吗");
		receive("13800000002", "在吗");
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
	}

	@Test
	public void aReplyRecordOlderThanADayNoLongerBlocks() {
		AppPreference.putBoolean("auto_reply.normal_open", true);
		ContentValues v = new ContentValues();
		v.put("number", "13800000001");
		v.put("content", "在吗");
		v.put("created_date", System.currentTimeMillis() - 25 * 3600000L);
		cr.insert(AppDatas.CONTENT_AUTO_REPLY_RECORDS_URI, v);
		receive("13800000001", "在吗");
		assertEquals("13800000001", scheduled().getStringExtra("number"));
	}

	@Test
	public void holidayWithoutKeywordFallsBackToNormalReply() {
		AppPreference.putBoolean("auto_reply.holiday_open", true);
		AppPreference.putBoolean("auto_reply.normal_open", true);
		AppPreference.putString("auto_reply.normal_content", "下班了");
		receive("13800000001", "在吗");
		assertEquals("下班了", scheduled().getStringExtra("content"));
	}

	@Test
	public void addressBookRangeSkipsStrangersAndGroupRangeUsesTheGroupText() {
		AppPreference.putBoolean("auto_reply.normal_open", true);
		AppPreference.putInt("auto_reply.normal_range", 1);
		receive("13900000009", "在吗");
		assertNull(scheduled());

		ContentValues v = new ContentValues();
		v.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "张三");
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "13800000001");
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		v.put(GroupMembership.GROUP_ROW_ID, 5);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put("type", 1);
		v.put("group_id", 5);
		v.put("content", "同事你好");
		v.put("open", 1);
		cr.insert(AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, v);

		AppPreference.putInt("auto_reply.normal_range", 2);
		receive("13800000001", "在吗");
		assertEquals("同事你好", scheduled().getStringExtra("content"));
	}
}
