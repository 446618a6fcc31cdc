package com.welravia.SmsHelper.activity.base;

import static org.junit.Assert.assertEquals;

import android.media.MediaPlayer;

import com.welravia.SmsHelper.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioRecorderTestActivityTest {

	@Test
	public void playbackErrorReleasesThePlayerWithoutCrashing() {
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.scheduleErrorAtOffset(500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			return info;
		});
		// ASSERT throws on a call the player's state does not allow, as a device does.
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		AudioRecorderTestActivity a = Robolectric.buildActivity(AudioRecorderTestActivity.class).setup().get();
		a.findViewById(R.id.record).performClick();
		a.findViewById(R.id.stop).performClick();
		a.findViewById(R.id.play).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}
}
