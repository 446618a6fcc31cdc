package com.welravia.SmsHelper.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BellPlayerTest {

	@Test
	public void oneMinuteStyleRingsNowAndStopsAfterAMinute() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		Context app = RuntimeEnvironment.getApplication();
		AppPreference.putInt("RING_FRIQUENCY", BellPlayer.PLAY_STYLE1);
		AppPreference.putString("VIP_RING_RID", String.valueOf(R.raw.ring_02));
		BellPlayer.startBell(app);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm start = alarms.getNextScheduledAlarm();
		ShadowAlarmManager.ScheduledAlarm close = alarms.getNextScheduledAlarm();
		assertNull(alarms.getNextScheduledAlarm());
		assertTrue(close.triggerAtTime - start.triggerAtTime >= 60000);

		start.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals(R.raw.ring_02, shadowOf(BellPlayer.mPlayer).getSourceResId());
		assertTrue(BellPlayer.mPlayer.isLooping());
		assertTrue(BellPlayer.mPlayer.isPlaying());

		close.operation.send();
		ShadowLooper.idleMainLooper();
		assertNull(BellPlayer.mPlayer);
	}
}
