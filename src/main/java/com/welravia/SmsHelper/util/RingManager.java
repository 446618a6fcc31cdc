package com.welravia.SmsHelper.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NotifyRing;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RingManager {
	private Context context = null;
	public static MediaPlayer mediaPlayer;
	
	public RingManager(Context context) {
		this.context = context;
	}

	/**
	 * Fixed list of five raw rings. Each title equals its resource name.
	 */
	public List<NotifyRing> getResNotifRing() {
		List<NotifyRing> data = new ArrayList<NotifyRing>();
		
		NotifyRing notification = new NotifyRing();
		notification.setTitle("ring_01");
		notification.setResId(R.raw.ring_01);
		data.add(notification);
		
		NotifyRing notification1 = new NotifyRing();
		notification1.setTitle("ring_02");
		notification1.setResId(R.raw.ring_02);
		data.add(notification1);
		
		NotifyRing notification2 = new NotifyRing();
		notification2.setTitle("ring_03");
		notification2.setResId(R.raw.ring_03);
		data.add(notification2);
		
		NotifyRing notification3 = new NotifyRing();
		notification3.setTitle("ring_04");
		notification3.setResId(R.raw.ring_04);
		data.add(notification3);
		
		NotifyRing notification4 = new NotifyRing();
		notification4.setTitle("ring_05");
		notification4.setResId(R.raw.ring_05);
		data.add(notification4);
		
		return data;
	}

	private boolean check() {
		boolean playSound = false;
		AudioManager audio = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// 2 is AudioManager.RINGER_MODE_NORMAL. Silent and vibrate modes play nothing.
		switch (audio.getRingerMode()) {
		case 2:
			playSound = true;
			break;
		default:
			break;
		}
		return playSound;

	}
	
	public void play(int ringUri){
		if(check()){
			// Each call starts a new thread. The static mediaPlayer is shared by all instances and
			// threads.
			Thread task=new Thread(new PlayThread(ringUri));
			task.start();
		}
	}
	
	class PlayThread implements Runnable{
		private int ringUri=-1;
		
		public PlayThread(int ringId){
			ringUri=ringId;
		}
		
		@Override
		public void run() {
			synchronized (RingManager.class) {
			// Stops and releases any earlier ring, so only the latest one plays.
			if(mediaPlayer!=null){
				mediaPlayer.stop();
				mediaPlayer.release();
				mediaPlayer=null;
			}
			
			mediaPlayer = MediaPlayer.create(context, ringUri);
			mediaPlayer.setLooping(false);
			try {
				// Prepare errors are only logged, and start still runs.
				mediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}		
			mediaPlayer.start();
			}
		}
	}
	
}
