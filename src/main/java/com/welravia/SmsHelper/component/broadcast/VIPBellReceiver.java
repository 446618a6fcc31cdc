/*
 * Plays or stops the stored VIP ringtone, selected by the style extra. Style 0 stops playback only
 * when IsClose is "true" and otherwise plays; styles 1 and 2 pass their value to BellPlayer.play;
 * any other value does nothing.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.BellPlayer;

/**
 * 广播接受者 自定义铃声
 */
public class VIPBellReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// A missing style extra gives -1, which matches no case.
		int style = intent.getIntExtra("style", -1);
		// 获取存储的铃声ID
		int bell_src = Integer.parseInt(AppPreference.getString("VIP_RING_RID",
				String.valueOf(R.raw.ring_01)));

		switch (style) {
		// 停止
		case 0:
			String IsClose = intent.getStringExtra("IsClose");
			System.out.println("IsClose : " + IsClose);
			if (IsClose != null && (IsClose.equals("true")||IsClose == "true")) {
				BellPlayer.stop();
				System.out.println("BellPlayer.stop()");

			} else {
				System.out.println("BellPlayer.stop() false");
				// When stopping is not confirmed, play is called with style 0, and BellPlayer
				// decides what that value means.
				BellPlayer.play(context, bell_src, style);
			}
			break;
		// 循环铃声
		case 1:
			BellPlayer.play(context, bell_src, style);
			break;
		// 播放一次
		case 2:
			BellPlayer.play(context, bell_src, style);
			break;
		}

	}
}
