/*
 * Test screen that records a WAV clip through ExtAudioRecorder and plays it back with MediaPlayer
 * from the activity's cache directory. The record, stop and play buttons act as a small state
 * machine: their enabled flags decide which step comes next. mPlayer is released and set to null
 * after playback completes, fails or is stopped, and the play handler creates a new one when it is
 * null. The stop button ends playback when the player is playing and otherwise stops and releases
 * the recorder.
 */
package com.welravia.SmsHelper.activity.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.media.ExtAudioRecorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class AudioRecorderTestActivity extends Activity {
	
	 /**
	  * Folder name under which getCacheDir(Context) creates its directory.
	  */
	 private static String CACHE_DAT_DIR = "sms_audio_cache"; 
	
	private Button recordBtn, stopBtn, playBtn;
	private TextView mDisplayTv;
		/**
		 * Created once up front; after it is released the field is null until the next play click
		 * builds a new player.
		 */
		private MediaPlayer mPlayer = new MediaPlayer();
	
	private ExtAudioRecorder mExtAudioRecorder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_recorder_test);
		initViews();
	}

	@Override
	protected void onDestroy() {
		// The completion, error or stop handlers may already have released the player, hence the
		// null check.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mExtAudioRecorder.release();
		super.onDestroy();
	}

	/**
	 * Restores the buttons so the user can try playing again or record anew after playback fails
	 * to start.
	 */
	private void releaseFailedPlayer() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		playBtn.setEnabled(true);
		stopBtn.setEnabled(false);
		recordBtn.setEnabled(true);
	}

	/**
	 * 初始化界面
	 */
	private void initViews() {
		recordBtn = (Button) findViewById(R.id.record);
		stopBtn = (Button) findViewById(R.id.stop);
		stopBtn.setEnabled(false);
		playBtn = (Button) findViewById(R.id.play);
		playBtn.setEnabled(false);
		mDisplayTv = (TextView) findViewById(R.id.display);
		mDisplayTv.setText("点击开始录制wav音频格式");
		// One recorder instance is kept for the life of the screen; the record and stop handlers
		// both use it.
		mExtAudioRecorder = ExtAudioRecorder.getInstanse(false); // 实例化ExtAudioRecorder类
		recordBtn.setOnClickListener(new RecordWAVAudio());	//录制wav音频
		stopBtn.setOnClickListener(new StopRecordAudio());		//停止录制
		playBtn.setOnClickListener(new PlayWAVAudio());  //播放音频
	}
	
	/**
	 * 录音播放
	 */
	private class PlayWAVAudio implements View.OnClickListener ,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener{
	

		@Override
		public void onClick(View v) {
			// During playback only stop stays enabled, so a new recording cannot overwrite the
			// file being played.
			playBtn.setEnabled(false);
			stopBtn.setEnabled(true);
			recordBtn.setEnabled(false);
			try {
				// the player is released after completion or error
				if (mPlayer == null) {
					mPlayer = new MediaPlayer();
				}
				System.out.println(new File(getCacheDir()+"/audio_test3.wav").exists());
				// getCacheDir() with no argument resolves to the activity's own
				// Context.getCacheDir(), not to the static helper below. This is the same path
				// RecordWAVAudio writes.
				FileInputStream s = new FileInputStream(getCacheDir()+"/audio_test3.wav");
				try {
					// MediaPlayer takes what it needs from the descriptor during setDataSource, so
					// closing the stream in finally right after the call is fine.
					mPlayer.setDataSource(s.getFD());
				} finally {
					s.close();
				}
				mPlayer.setOnCompletionListener(this);
				mPlayer.setOnErrorListener(this);
				// A synchronous prepare must finish before seekTo and start are valid.
				mPlayer.prepare();
				mPlayer.seekTo(0);				
				mPlayer.start();
				mDisplayTv.setText("正在播放录音");
				
			} catch (IllegalArgumentException e) {
				// Each failure path prints a distinct marker (11, 22, 33) and resets through
				// releaseFailedPlayer.
				e.printStackTrace();
				System.out.println(11);
				releaseFailedPlayer();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				System.out.println(22);
				releaseFailedPlayer();
			} catch (IOException e) {
				e.printStackTrace();
				System.out.println(33);
				releaseFailedPlayer();
			}
		}


	   
		@Override
		public void onCompletion(MediaPlayer mp) {
			 // Completion only frees the player and does not reset the buttons.
			 System.out.println("onCompletion");
	            if (mPlayer != null) {
	            	mPlayer.stop();
	            	mPlayer.release();
	                mPlayer = null;
	            }
			
		}



		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			System.out.println("onError");
            if (mPlayer != null) {
            	mPlayer.release();
                mPlayer = null;
            }
			// Returning true marks the error as handled, so MediaPlayer does not also call
			// onCompletion.
			return true;
		}
		
	}

	/**
	 * Uses a folder on external storage when it is mounted, otherwise one inside the app's
	 * internal cache. The folder is created when absent, and the result of mkdir is not checked.
	 */
	private static File getCacheDir(Context context) {  
        File file = null;  
        if(Environment.getExternalStorageState() //  
                .equals(Environment.MEDIA_MOUNTED)){      
            file = new File(Environment.getExternalStorageDirectory(), CACHE_DAT_DIR);  
        }else {  
            file = new File(context.getCacheDir(), CACHE_DAT_DIR);  
        }  
        if(!file.exists()){  
            file.mkdir();  
        }  
        return file;  
    } 
	
	/**
	 * 停止录音 
	 */
	private class StopRecordAudio implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			recordBtn.setEnabled(true);
			stopBtn.setEnabled(false);
			playBtn.setEnabled(true);
			// One stop button serves both modes: a playing player is stopped and released;
			// otherwise the click is taken as the end of a recording.
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
				mPlayer.release();
				mPlayer = null;
			} else {
				mExtAudioRecorder.stop();
				mExtAudioRecorder.release();
			}
			mDisplayTv.setText("录音结束");
		}
	}
	
	/**
	 * 使用ExtAudioRecorder.java ，录制wav音频格式
	 */
	private class RecordWAVAudio implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			recordBtn.setEnabled(false);
			stopBtn.setEnabled(true);
			mDisplayTv.setText("正在录制wav音频格式，请讲话。。。");
			// This path must match the one PlayWAVAudio opens.
			mExtAudioRecorder.setOutputFile(getCacheDir()+"/audio_test3.wav"); //设置录制结束时文件的保存路径
			// When prepare fails, the buttons go back to the idle state and start is never called.
			if (!mExtAudioRecorder.prepare()) {
				recordBtn.setEnabled(true);
				stopBtn.setEnabled(false);
				mDisplayTv.setText("录音失败");
				return;
			}
			mExtAudioRecorder.start();
		}
		
	}

}
