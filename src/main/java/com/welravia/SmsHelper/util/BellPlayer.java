package com.welravia.SmsHelper.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;

import com.welravia.SmsHelper.component.broadcast.VIPBellReceiver;

import java.io.IOException;

/**
 * Plays one shared bell through static state, so there is at most one player app-wide. It also
 * schedules VIPBellReceiver alarms.
 */
public class BellPlayer {

	public static MediaPlayer mPlayer = null;

	public static final int PLAY_STYLE1 = 0;
	public static final int PLAY_STYLE2 = 1;
	public static final int PLAY_STYLE3 = 2;

	public static void play(Context mContext, int mRid, int style) {
		// Every branch ends with a fresh player. An old one is stopped or released first.
		if (mPlayer == null) {
			mPlayer = MediaPlayer.create(mContext, mRid);
		} else if (mPlayer.isPlaying()) {
			stop();
			mPlayer = MediaPlayer.create(mContext, mRid);
		} else {
			mPlayer.release();
			mPlayer = MediaPlayer.create(mContext, mRid);
		}
		// On completion the player is released and the field cleared, so the next play creates a
		// new one. A looping player never completes.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				mPlayer.release();
				mPlayer = null;
				
			}
		});

		try {
			// Prepare errors are only logged, and start still runs.
			mPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only PLAY_STYLE1 loops.
		if (style == PLAY_STYLE1)
			mPlayer.setLooping(true);
		mPlayer.start();
	}

	public static void stop() {

		// Acts only while playing. A non-null player that is not playing is left as it is.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer = null;
		}

	}

	public static void startBell(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"SMS_MORE_SETTING_CONFIG", Context.MODE_PRIVATE);
		// Defaults to 0, which is PLAY_STYLE1.
		final int style = settings.getInt("RING_FRIQUENCY", 0);

		Intent intent = new Intent(context.getApplicationContext(), VIPBellReceiver.class);
		intent.putExtra("style", style);
		// Intents that differ only in extras match, so each set() on this PendingIntent replaces
		// the alarm set before it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
		final AlarmManager alarm1 = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarm1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);

		switch (style) {
		case PLAY_STYLE1:
			alarm1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()-1, pendingIntent);
			Intent intent3 = new Intent(
					context.getApplicationContext(), VIPBellReceiver.class); // 创建Intent对象
			intent3.putExtra("style", style);
			intent3.putExtra("IsClose", "true");
			PendingIntent pendingIntent3 = PendingIntent.getBroadcast(
					context.getApplicationContext(), 1, intent3,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Fires 60000 ms (one minute) from now and carries IsClose. Its own request code
			// keeps it apart from the alarm that starts the bell.
			alarm1.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 60000, pendingIntent3);
			break;
		case PLAY_STYLE2:
			// Repeats every 1000 * 60 = 60000 ms.
			alarm1.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()-1, 1000 * 60, pendingIntent);
			break;
		case PLAY_STYLE3:
			alarm1.setRepeating(AlarmManager.RTC_WAKEUP,
					System.currentTimeMillis()-1, 1000 * 60 * 5, pendingIntent);
			break;

		}
	}

	/**
	 * cancel() matches the startBell PendingIntent regardless of extras, so any pending or
	 * repeating bell alarm is dropped. The switch does nothing.
	 */
	public static void endBell(Context context) {

		SharedPreferences settings = context.getSharedPreferences(
				"SMS_MORE_SETTING_CONFIG", Context.MODE_PRIVATE);
		final int style = settings.getInt("RING_FRIQUENCY", 0);
		Intent intent = new Intent(
				context.getApplicationContext(), VIPBellReceiver.class); // 创建Intent对象
		PendingIntent pendingIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(pendingIntent);
		BellPlayer.stop();
		switch (style) {
		case PLAY_STYLE1:

			break;
		case PLAY_STYLE2:
			break;
		case PLAY_STYLE3:
			break;

		}
	}
}
