/*
 * Shows one incoming message from a single number as a titleless dialog, and alerts with vibration
 * until the user acts or a timer stops it. initData reads the number, text, time, thread id and
 * message URI from the intent and fills the views. It then starts the vibration and a Timer whose
 * first tick, after 10 seconds, posts what=1 to handler, which cancels both the vibration and the
 * timer. Each button calls closeNotify to stop the bell and vibration: close and wait-for-later
 * just finish, delete removes the message at the intent's URI, open goes to the thread in
 * ComposeMessageActivity, and send replies by SMS to the same number. A static flag, set in
 * onCreate and cleared in onStop, lets other code ask through vipActivityIsAlive whether an
 * instance is running.
 */
package com.welravia.SmsHelper.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.transaction.MessageSender;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.BellPlayer;
import com.google.android.mms.MmsException;

import java.util.Calendar;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ShowVipDialogActivity extends BaseActivity {
	private TextView tvTitle, tvContent, tvDate;
	private EditText etSendContent;
	private LinearLayout llClose, llDelete, llOpen, llWiteDeal;
	private Button btnSend;
    /**
     * Runs the task that stops the vibration; handler cancels it on its first tick.
     */
    private Timer timer = new Timer();
    private Vibrator vibrator;
    private long threadId;
    private Uri uri;
	/**
	 * Static, so the sender of the latest dialog is shared by all instances and is what the send
	 * button replies to.
	 */
	private static String number = "";
	private static Boolean activityIsAlive = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityIsAlive = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_vip_dialog);
		findView();
		initData();
		setEvent();
	}

	@Override
	protected void onStop() {
		activityIsAlive = false;
		super.onStop();
	}

	public static Boolean vipActivityIsAlive() {
		return activityIsAlive;
	}

	private void findView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvContent = (TextView) findViewById(R.id.tv_content);
		tvDate = (TextView) findViewById(R.id.tv_date);
		etSendContent = (EditText) findViewById(R.id.et_send_content);
		btnSend = (Button) findViewById(R.id.btn_send);
		llClose = (LinearLayout) findViewById(R.id.ll_close);
		llDelete = (LinearLayout) findViewById(R.id.ll_delete);
		llWiteDeal = (LinearLayout) findViewById(R.id.ll_wite_deal);
		llOpen = (LinearLayout) findViewById(R.id.ll_open);
	}

	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			number = intent.getStringExtra("Number");
			String content = intent.getStringExtra("Content");
			long date = intent.getLongExtra("Date", 0);
			threadId = intent.getLongExtra("ThreadId", 0);
			uri = intent.getParcelableExtra("Uri");
			// The title shows name and number only when the contact has a stored contact URI;
			// otherwise it shows just the number.
			Contact contact = Contact.get(number, true);
			if (contact != null && contact.getUri() != null) {
				tvTitle.setText(contact.getName() + "\n" + number);
			} else {
				tvTitle.setText(number);
			}
			tvContent.setText(content);
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(date);
			// %1$tT formats the time of day as HH:MM:SS in 24-hour form; a missing Date extra
			// gives epoch time 0 in the local zone.
			Formatter ft = new Formatter(Locale.CHINA);
			String timingDate = ft.format("%1$tT", cal).toString();
			tvDate.setText(timingDate);

			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates in one-second pulses and repeats from index 1 until cancelled.
			vibrator.vibrate(new long[] { 0, 1000, 1000, 1000 }, 1);
			TimerTask task = new TimerTask() {
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			// First run after 10000 ms, then every 5000 ms, but the handler cancels the timer on
			// the first run, so if no button is pressed the vibration lasts about 10 seconds.
			timer.schedule(task, 10000, 5000);
		}

	}

	private void setEvent() {
		llClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeNotify();
				finish();
			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeNotify();
				// The alert has already stopped even when the text is empty and the dialog stays
				// open.
				if (!etSendContent.getText().toString().equals("")) {
					String content = etSendContent.getText().toString(); 
					// The conversation for number supplies both the recipients and the thread id
					// for the send; the intent's thread id is not used here.
					Conversation conversation = Conversation.get(ShowVipDialogActivity.this, ContactList.getByNumbers(number, false, true), false);
		            MessageSender sender = new SmsMessageSender(ShowVipDialogActivity.this, TextUtils.split(conversation.getRecipients().serialize(), ";"),
		            		content,  conversation.getThreadId());
		            // On MmsException the dialog stays open so the user can try again.
		            try {
						sender.sendMessage(conversation.getThreadId());
						Toast.makeText(ShowVipDialogActivity.this, "短信发送中，请切换至会话列表查看...", Toast.LENGTH_SHORT).show();
		          		finish();
					} catch (MmsException e) {
						Toast.makeText(ShowVipDialogActivity.this, "发送失败，请重试！", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(ShowVipDialogActivity.this, "发送内容不能为空！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		llDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Deletes the message at the intent's URI before closing.
				getContentResolver().delete(uri, null, null);
				closeNotify();
				finish();
			}
		});
		llWiteDeal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeNotify();
				finish();
			}
		});
		llOpen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				closeNotify();
				startActivity(ComposeMessageActivity.createIntent(
						ShowVipDialogActivity.this, threadId));
				finish();
			}
		});
	}

	/**
	 * Stops both alerts; vibrator is set only in initData, and only when an intent is present.
	 */
	private void closeNotify() {
		BellPlayer.endBell(this);
		vibrator.cancel();
	}

	/**
	 * Created on the activity's thread, so the what=1 message from the timer thread cancels the
	 * vibration and the timer there.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				vibrator.cancel();
				timer.cancel();
				break;
			}
			super.handleMessage(msg);
		}
	};
}
