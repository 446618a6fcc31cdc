package com.welravia.SmsHelper.component.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;

import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TimgSmsReceiverTest {

	private Context context;
	private AlarmManager am;

	@Before
	public void setUp() {
		StandIns.installProviders();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // kept across tests
		context = RuntimeEnvironment.getApplication();
		am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	}

	private Intent timer(int frequency, long date, int index) {
		ContentValues v = new ContentValues();
		v.put("numbers", "13800000001");
		v.put("content", "生日快乐");
		v.put("frequency", frequency);
		v.put("timing_date", date);
		v.put("is_open", 1);
		v.put("timer_index", index);
		long id = Long.parseLong(context.getContentResolver().insert(AppDatas.CONTENT_TIMING_SMS_URI, v)
				.getLastPathSegment());
		return new Intent(context, TimgSmsReceiver.class).putExtra("id", id).putExtra("numbers", "13800000001")
				.putExtra("content", "生日快乐").putExtra("timing_date", date).putExtra("frequency", frequency)
				.putExtra("is_open", 1).putExtra("timer_index", index);
	}

	private int rows() {
		Cursor c = context.getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void dueOneShotTimerIsSentAndItsRowDeleted() {
		new TimgSmsReceiver().onReceive(context, timer(0, System.currentTimeMillis(), 7));

		assertEquals("13800000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("生日快乐", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(0, rows());
		assertNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void closedTimerSendsNothingAndKeepsItsRow() {
		new TimgSmsReceiver().onReceive(context, timer(0, System.currentTimeMillis(), 6).putExtra("is_open", 0));
		Cursor sms = context.getContentResolver().query(android.provider.Telephony.Sms.CONTENT_URI, null, null, null, null);
		assertEquals(0, sms.getCount());
		sms.close();
		assertEquals(1, rows());
	}

	@Test
	public void monthlyTimerIsReArmedForNextMonthAndFiresAgain() throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.DECEMBER, 16, 9, 0, 0);
		new TimgSmsReceiver().onReceive(context, timer(2, c.getTimeInMillis(), 8));

		assertEquals(1, rows());
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		c.set(2027, Calendar.JANUARY, 16, 9, 0, 0);
		assertEquals(c.getTimeInMillis(), alarm.getTriggerAtMs());
		// the next firing still carries the timer, so it is sent and re-armed again
		Intent next = shadowOf(alarm.operation).getSavedIntent();
		assertEquals("生日快乐", next.getStringExtra("content"));
		assertEquals(c.getTimeInMillis(), next.getLongExtra("timing_date", 0));
	}

	@Test
	public void monthlyTimerOnThe31stFiresOnTheLastDayOfAShortMonthAndKeepsItsDay() {
		Calendar c = Calendar.getInstance();
		c.set(2027, Calendar.JANUARY, 31, 9, 0, 0);
		new TimgSmsReceiver().onReceive(context, timer(2, c.getTimeInMillis(), 10));

		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		c.set(2027, Calendar.FEBRUARY, 28, 9, 0, 0);
		assertEquals(c.getTimeInMillis(), alarm.getTriggerAtMs());
		new TimgSmsReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
		c.set(2027, Calendar.MARCH, 31, 9, 0, 0);
		assertEquals(c.getTimeInMillis(), shadowOf(am).getNextScheduledAlarm().getTriggerAtMs());
	}

	@Test
	public void openTimersAreReArmedAtBootAndClosedOnesAreNot() {
		long future = System.currentTimeMillis() + 3600000;
		timer(3, future, 9);
		ContentValues closed = new ContentValues();
		closed.put("is_open", 0);
		context.getContentResolver().insert(AppDatas.CONTENT_TIMING_SMS_URI, closed);

		new RecoverTimingSmsReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		ScheduledAlarm alarm = shadowOf(am).getNextScheduledAlarm();
		assertEquals(future, alarm.getTriggerAtMs());
		assertEquals(9, shadowOf(alarm.operation).getSavedIntent().getIntExtra("timer_index", 0));
	}

	@Test
	public void timersLongPastAreReArmedAtBootForTheirNextDueTime() {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -3);
		timer(1, now - 5 * AlarmManager.INTERVAL_DAY, 4);
		timer(2, c.getTimeInMillis(), 5);

		new RecoverTimingSmsReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));

		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			assertTrue(alarm.getTriggerAtMs() >= now);
		}
	}
}
