package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.ui.SendAudioTask;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.media.ExtAudioRecorder;

import java.io.File;

/**
 * 语音通知：给extra number录一段话，发送后由SendAudioTask关闭本界面
 */
public class AudioRecorderActivity extends Activity {

	private String mNumber;
	private File mAudioFile;
	private ExtAudioRecorder mRecorder;
	private boolean mRecording;
	private Button mRecordBtn;
	private Button mSendBtn;
	private TextView mDisplayTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_recorder);
		mNumber = getIntent().getStringExtra("number");
		mAudioFile = new File(getCacheDir(), "voice_notice.wav");
		mRecordBtn = (Button) findViewById(R.id.record_btn);
		mSendBtn = (Button) findViewById(R.id.send_btn);
		mDisplayTv = (TextView) findViewById(R.id.display);
		mDisplayTv.setText("语音通知：" + mNumber);
		mSendBtn.setEnabled(false);
		mRecordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mRecording) {
					stopRecord();
				} else {
					mRecorder = ExtAudioRecorder.getInstanse(false);
					mRecorder.setOutputFile(mAudioFile.getPath());
					if (!mRecorder.prepare()) {
						mDisplayTv.setText("录音失败");
						return;
					}
					mRecorder.start();
					mRecording = true;
					mRecordBtn.setText("停止录音");
					mSendBtn.setEnabled(false);
					mDisplayTv.setText("正在录音，请讲话…");
				}
			}
		});
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SendAudioTask.SendRequest request = new SendAudioTask.SendRequest();
				request.setAccount(AppPreference.getString("account", ""));
				request.setCallNum(mNumber);
				request.setImsi(TelecomUtil.getImsi(AudioRecorderActivity.this));
				request.setAudioFile(mAudioFile);
				new SendAudioTask(AudioRecorderActivity.this).execute(request);
			}
		});
	}

	private void stopRecord() {
		mRecorder.stop();
		mRecorder.release();
		mRecording = false;
		mRecordBtn.setText("重新录音");
		mSendBtn.setEnabled(mAudioFile.exists());
		mDisplayTv.setText("录音结束，可以发送");
	}

	@Override
	protected void onDestroy() {
		if (mRecording) {
			stopRecord();
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		Toast.makeText(this, "已取消语音通知", Toast.LENGTH_SHORT).show();
		super.onBackPressed();
	}
}
