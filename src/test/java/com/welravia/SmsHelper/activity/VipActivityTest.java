package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.SmsHelper.util.SysAlarm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VipActivityTest {

	private final Context app = RuntimeEnvironment.getApplication();

	private void addByHand(VipActivity activity, String number) throws InterruptedException {
		activity.findViewById(R.id.add_vip).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(number);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the VIP cache reloads on a worker thread
		Waits.until(() -> VipData.get(number) != null);
	}

	private String numbers() {
		Cursor c = app.getContentResolver().query(AppDatas.CONTENT_VIPS_URI, new String[] { "number" }, null, null, "_id");
		StringBuilder s = new StringBuilder();
		while (c.moveToNext()) {
			s.append(c.getString(0)).append(';');
		}
		c.close();
		return s.toString();
	}

	@Test
	public void addsAndDeletesVipNumbers() throws Exception {
		StandIns.installProviders();
		VipActivity activity = Robolectric.buildActivity(VipActivity.class).setup().get();
		addByHand(activity, "13800000000");
		addByHand(activity, "138");
		addByHand(activity, "13800000000");
		assertEquals("已存在，无须重复添加!", ShadowToast.getTextOfLatestToast());
		assertEquals("13800000000;138;", numbers());

		ListView list = activity.getListView();
		ShadowLooper.idleMainLooper();
		list.getAdapter().getView(1, null, list).findViewById(R.id.delvipimg).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("13800000000;", numbers());
	}

	@Test
	public void settingsAreSavedWhereSysAlarmAndBellPlayerReadThem() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		VipSetActivity activity = Robolectric.buildActivity(VipSetActivity.class).setup().get();
		activity.findViewById(R.id.vibrator_prompt).performClick();
		activity.findViewById(R.id.bellsrc_layout).performClick();
		AlertDialog rings = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(rings).clickOnItem(2);
		rings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		activity.findViewById(R.id.bellfre_layout).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals(String.valueOf(R.raw.ring_03), AppPreference.getString("VIP_RING_RID", ""));

		// a VIP message rings every minute and does not vibrate
		Notification notification = new Notification();
		SysAlarm.setAlarmParams(notification, app, true, false);
		assertNull(notification.sound);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(60000, alarm.interval);
		assertNull(alarms.getNextScheduledAlarm());
	}

	@Test
	public void okWithoutAPickKeepsASavedRingThatNoRingMatches() {
		AppPreference.putString("VIP_RING_RID", "1"); // saved by a build whose ring ids differed
		VipSetActivity activity = Robolectric.buildActivity(VipSetActivity.class).setup().get();
		activity.findViewById(R.id.bellsrc_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("1", AppPreference.getString("VIP_RING_RID", ""));
	}
}
