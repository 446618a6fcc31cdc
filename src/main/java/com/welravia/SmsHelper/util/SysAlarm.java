/*
 * Sets how an incoming-message notification alerts the user, based on the phone's current ringer
 * mode. In most cases it adds the Notification's default sound, vibration and light flags. For VIP
 * messages it can instead clear the notification's own sound or vibration and drive the alert
 * directly through BellPlayer and VibratorManager. AppPreference values choose the VIP bell, the
 * VIP vibration, the ring resource and the repeat style. The notification is only modified here,
 * never posted.
 */
package com.welravia.SmsHelper.util;

import android.app.Notification;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;

public class SysAlarm {
	/**
	 * 设置通知扩展属性：声音、震动、灯
	 * 
	 * @param notification
	 * @param mAppContext
	 * @param isVip
	 * @param playOnce
	 */
	public static void setAlarmParams(Notification notification, Context mAppContext, boolean isVip, Boolean playOnce) {
		// playOnce is unboxed further down, so it must not be null; true picks a single bell and a
		// single shake instead of the repeating ones.
		AudioManager volMgr = (AudioManager) mAppContext.getSystemService(Context.AUDIO_SERVICE);
		// 静音、震动、响铃
		switch (volMgr.getRingerMode()) {
		// Silent mode: sound and the vibrate array are cleared so the notification itself stays
		// quiet.
		case AudioManager.RINGER_MODE_SILENT: // 静音
			notification.sound = null;
			notification.vibrate = null;
			break;
		case AudioManager.RINGER_MODE_VIBRATE: // 震动
			notification.sound = null;
			// The preference defaults to true, so a VIP message gets the custom vibration unless
			// the user switched it off.
			Boolean vipVibrator = AppPreference.getBoolean("vipVibrator", true);
			if (isVip && vipVibrator) {
				// The notification's own vibrate pattern is cleared so it does not overlap the one
				// VibratorManager runs.
				notification.vibrate = null;
				vibrate(mAppContext, playOnce);
			} else {
				notification.defaults |= Notification.DEFAULT_VIBRATE; // Vibrate
			}
			break;
		case AudioManager.RINGER_MODE_NORMAL: // 响铃
			Boolean vipBellNotified = AppPreference.getBoolean("vipbellNotified", true);
			vipVibrator = AppPreference.getBoolean("vipVibrator", true);
			System.out.println("vipBellNotified:" + vipBellNotified);
			// In normal mode the default vibration is added whether or not the message is VIP.
			notification.defaults |= Notification.DEFAULT_VIBRATE; // Vibrate
			// VIP bell preference defaults to true; when it applies, the notification's sound is
			// dropped and the bell is played directly.
			if (isVip && vipBellNotified) {
				notification.sound = null;
				if (playOnce) {
					System.out.println("响铃一次");
					// The ring resource id is kept as a string preference with R.raw.ring_01 as
					// fallback; a non-numeric stored value makes parseInt throw
					// NumberFormatException.
					int bell_src = Integer.parseInt(AppPreference.getString("VIP_RING_RID", String.valueOf(R.raw.ring_01)));
					BellPlayer.play(mAppContext, bell_src, -1);
				} else {
					BellPlayer.startBell(mAppContext);
					System.out.println("start bell");
				}
				if (vipVibrator) {
					vibrate(mAppContext, playOnce);
				}
			} else {
				notification.defaults |= Notification.DEFAULT_SOUND; // Sound
			}
			// Lights are requested only in normal ringer mode.
			notification.flags |= Notification.FLAG_SHOW_LIGHTS; // Light
			break;
		default:
			break;
		}

	}

	/**
	 * 是否只震动一次
	 * 
	 * @param context
	 * @param onlyOne
	 */
	private static void vibrate(Context context, boolean onlyOne) {
		// The vibration lasts as long as the chosen ring: the MediaPlayer is created only to read
		// the resource's length in milliseconds and is released right away.
		VibratorManager.VibrateParams vp = new VibratorManager.VibrateParams();
		int bell_src = Integer.parseInt(AppPreference.getString("VIP_RING_RID", String.valueOf(R.raw.ring_01)));

		MediaPlayer mp = MediaPlayer.create(context, bell_src);
		long duration = mp.getDuration();
		mp.release();
		vp.setDuration(duration);
		if (onlyOne) {
			vp.setFrequency(VibratorManager.VibrateParams.Frequency.ONE_TIME);
		} else {
			// Preference 0 maps to LAST_ONLY_1_MINUTE, 1 to PER_1_MINUTE and 2 to PER_5_MINUTE.
			// Any other value leaves frequency at its int default 0, which is ONE_TIME, so for
			// example 7 gives one shake of ring length.
			int style = AppPreference.getInt("RING_FRIQUENCY", 0);
			switch (style) {
			case 0:
				vp.setFrequency(VibratorManager.VibrateParams.Frequency.LAST_ONLY_1_MINUTE);
				break;
			case 1:
				vp.setFrequency(VibratorManager.VibrateParams.Frequency.PER_1_MINUTE);
				break;
			case 2:
				vp.setFrequency(VibratorManager.VibrateParams.Frequency.PER_5_MINUTE);
				break;

			default:
				break;
			}
		}
		VibratorManager vm = new VibratorManager(context, vp);
		vm.vibrate();
	}

	/**
	 * 设置通知扩展属性：声音、震动、灯
	 * 
	 * @param notification
	 * @param mAppContext
	 */
	public static void setAlarmParams(Notification notification, Context mAppContext) {
		// Non-VIP with playOnce false: only the notification's default flags are set, and no bell
		// or custom vibration starts.
		setAlarmParams(notification, mAppContext, false, false);
	}
}
