package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.component.broadcast.TimgSmsReceiver;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.standin.StandInServer;

import java.util.Calendar;
import java.util.function.IntSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassicSmsAndTimerTest {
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
	public void forwardedClassicSmsOpensComposeWithTheText() {
		ClassicSmsContentActivity activity = Robolectric.buildActivity(ClassicSmsContentActivity.class,
				new Intent().putExtra("category_id", 1L)).setup().get();
		ListView list = activity.getListView();
		int first = list.getHeaderViewsCount();
		android.view.View row = list.getAdapter().getView(first, null, list);
		row.findViewById(R.id.btn_forward).performClick();

		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(ComposeMessageActivity.class.getName(), open.getComponent().getClassName());
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
		assertEquals(row.getTag(), ((android.widget.EditText) compose.findViewById(R.id.embedded_text_editor)).getText().toString());
	}

	@Test
	public void searchLoadMoreAfterARefreshShowsNoRowTwice() throws Exception {
		ClassicSmsSearchContentActivity activity = Robolectric.buildActivity(ClassicSmsSearchContentActivity.class,
				new Intent().putExtra("content", "祝福短信")).setup().get(); // no local row has it: the screen asks the server
		final ListView list = activity.getListView();
		final IntSupplier rows = () -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
		Waits.until(() -> rows.getAsInt() == 6);

		final TextView more = (TextView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		more.performClick();
		Waits.until(() -> more.getText().toString().equals("查看更多"));
		assertEquals(6, rows.getAsInt());
	}

	/** Adds a daily timer "早安" to 13300000001 on the add screen. */
	private SmsTimerAddActivity addDailyTimer() {
		SmsTimerAddActivity activity = Robolectric.buildActivity(SmsTimerAddActivity.class).setup().get();
		activity.findViewById(R.id.add_recipient).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Contact", "13300000001"));
		activity.findViewById(R.id.btn_class_sms).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("content", "早安"));
		activity.findViewById(R.id.tv_frequency).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(1);
		activity.findViewById(R.id.btn_save).performClick();
		return activity;
	}

	@Test
	public void timerAddSavesTheTimerAndSetsItsAlarm() {
		SmsTimerAddActivity activity = addDailyTimer();

		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI,
				new String[] { "numbers", "content", "frequency" }, null, null, null);
		c.moveToFirst();
		assertEquals("13300000001", c.getString(0));
		assertEquals("早安", c.getString(1));
		assertEquals(1, c.getInt(2));
		c.close();
		AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		assertNotNull(shadowOf(am).getNextScheduledAlarm());
	}

	@Test
	public void timerWithNoRecipientIsRefused() {
		SmsTimerAddActivity activity = Robolectric.buildActivity(SmsTimerAddActivity.class).setup().get();
		activity.findViewById(R.id.btn_class_sms).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("content", "早安"));
		activity.findViewById(R.id.tv_frequency).performClick();
		shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
		activity.findViewById(R.id.btn_save).performClick();

		assertEquals("您还未选择联系人！", ShadowToast.getTextOfLatestToast());
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI,
				null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		assertFalse(activity.isFinishing());
	}

	/** Opens the first timer of the timer list on the edit screen, as a tap on its row does. */
	private SmsTimerAddActivity editFirstTimer() {
		SmsTimerActivity timers = Robolectric.buildActivity(SmsTimerActivity.class).setup().get();
		ListView list = timers.getListView();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
		return Robolectric.buildActivity(SmsTimerAddActivity.class, shadowOf(timers).getNextStartedActivity()).setup().get();
	}

	@Test
	public void editedTimerFiresWithItsNewTextOnly() {
		AppPreference.putInt("notify_timing_sms_index", 4); // timers were made before: row id and index differ
		addDailyTimer();
		SmsTimerAddActivity edit = editFirstTimer();
		edit.findViewById(R.id.btn_class_sms).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("content", "，晚安"));
		edit.findViewById(R.id.btn_save).performClick();

		AlarmManager am = (AlarmManager) edit.getSystemService(Activity.ALARM_SERVICE);
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		Intent fired = shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI,
				new String[] { "timer_index" }, null, null, null);
		c.moveToFirst();
		assertEquals(c.getInt(0), fired.getIntExtra("timer_index", 0));
		c.close();
		new TimgSmsReceiver().onReceive(RuntimeEnvironment.getApplication(), fired);
		assertEquals("早安，晚安", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void switchedOffTimerIsArmedOpenOnceEditedAndANewTimerAfterItCarriesItsOwnRow() {
		addDailyTimer();
		ContentValues off = new ContentValues();
		off.put("is_open", 0);
		RuntimeEnvironment.getApplication().getContentResolver().update(AppDatas.CONTENT_TIMING_SMS_URI, off, null, null);
		SmsTimerAddActivity edit = editFirstTimer();
		edit.findViewById(R.id.btn_save).performClick();
		AlarmManager am = (AlarmManager) edit.getSystemService(Activity.ALARM_SERVICE);
		assertEquals(1, shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent().getIntExtra("is_open", 0));

		addDailyTimer();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(AppDatas.CONTENT_TIMING_SMS_URI,
				new String[] { "_id", "timer_index" }, null, null, "_id DESC");
		c.moveToFirst();
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			if (fired.getIntExtra("timer_index", 0) == c.getInt(1)) {
				assertEquals(c.getLong(0), fired.getLongExtra("id", 0));
				assertEquals(1, fired.getIntExtra("is_open", 0));
			}
		}
		assertEquals(2, shadowOf(am).getScheduledAlarms().size());
		c.close();
	}

	@Test
	public void timerSwitchedOffAndOnAgainFromTheListIsArmedAgain() {
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		SmsTimerAddActivity activity = addDailyTimer();
		AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		clickFirstTimerClock();
		assertEquals(0, shadowOf(am).getScheduledAlarms().size());
		clickFirstTimerClock();
		assertEquals(1, shadowOf(am).getScheduledAlarms().size());
		new TimgSmsReceiver().onReceive(RuntimeEnvironment.getApplication(),
				shadowOf(shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent());
		assertEquals("早安", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	/** Taps the clock icon of the first timer on a newly opened timer list. */
	private void clickFirstTimerClock() {
		ListView list = Robolectric.buildActivity(SmsTimerActivity.class).setup().get().getListView();
		list.getAdapter().getView(0, null, list).findViewById(R.id.iv_clock).performClick();
	}

	@Test
	public void timersSavedUnchangedLongAfterTheirDateAreArmedForTheirNextDueTime() {
		long now = System.currentTimeMillis();
		Calendar months = Calendar.getInstance();
		months.add(Calendar.MONTH, -3);
		Calendar years = Calendar.getInstance();
		years.add(Calendar.YEAR, -2);
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ALARM_SERVICE);
		saveUnchanged(1, now - 5 * AlarmManager.INTERVAL_DAY);
		saveUnchanged(2, months.getTimeInMillis());
		saveUnchanged(3, years.getTimeInMillis());

		assertEquals(3, shadowOf(am).getScheduledAlarms().size());
		for (ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			assertTrue(alarm.getTriggerAtMs() >= now);
		}
	}

	/** Opens a stored timer on the edit screen, as the timer list does, and saves it unchanged. */
	private void saveUnchanged(int frequency, long date) {
		Intent edit = new Intent(RuntimeEnvironment.getApplication(), SmsTimerAddActivity.class).putExtra("ID", (long) frequency)
				.putExtra("Numbers", "13300000001").putExtra("Content", "早安").putExtra("Frequency", frequency)
				.putExtra("TimingDate", date).putExtra("IsOpen", 1).putExtra("TimerIndex", 10 + frequency);
		Robolectric.buildActivity(SmsTimerAddActivity.class, edit).setup().get().findViewById(R.id.btn_save).performClick();
	}
}
