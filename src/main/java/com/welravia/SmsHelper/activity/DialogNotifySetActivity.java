/*
 * Lets the user turn four notification and ad settings on or off, each checkbox mirroring one
 * boolean in AppPreference. Every box is loaded from its key with true as the default. Each click
 * writes the box's new state straight back, so there is no separate save step.
 */
package com.welravia.SmsHelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;

public class DialogNotifySetActivity extends BaseActivity {

	private CheckBox mNotifyNewSmsChecker;
	private CheckBox mNotifyTimingSmsChecker;
	private CheckBox mNotifyAutoReplyChecker;
	private CheckBox mAcceptChinaTelcomAdChecker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dialog_notify_set);
		
		initViews();
	}

	private void initViews() {
		mNotifyNewSmsChecker = (CheckBox) findViewById(R.id.notify_new_sms_checker);
		mNotifyTimingSmsChecker = (CheckBox) findViewById(R.id.notify_timing_sms_checker);
		mNotifyAutoReplyChecker = (CheckBox) findViewById(R.id.notify_auto_reply_checker);
		mAcceptChinaTelcomAdChecker = (CheckBox)findViewById(R.id.accept_ad_checker);

		// These listeners fire on user clicks only, so the setChecked call that loads the saved
		// state does not write it back.
		mNotifyNewSmsChecker.setChecked(AppPreference.getBoolean("notify_new_sms", true));
		mNotifyNewSmsChecker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppPreference.putBoolean("notify_new_sms", ((CheckBox) v).isChecked());
			}
		});
		mNotifyTimingSmsChecker
				.setChecked(AppPreference.getBoolean("notify_timing_sms", true));
		mNotifyTimingSmsChecker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppPreference.putBoolean("notify_timing_sms", ((CheckBox) v).isChecked());
			}
		});
		
		mNotifyAutoReplyChecker.setChecked(AppPreference.getBoolean("notify_auto_reply", true));
		mNotifyAutoReplyChecker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                AppPreference.putBoolean("notify_auto_reply", ((CheckBox) v).isChecked());
			}
		});
		
		// The ad setting shares the load-and-write pattern of the boxes above.
		mAcceptChinaTelcomAdChecker.setChecked(AppPreference.getBoolean("accept_ad", true));
		mAcceptChinaTelcomAdChecker.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPreference.putBoolean("accept_ad", ((CheckBox) v).isChecked());
				// Every change to the ad setting also resets "ad_upload" to false, whichever way
				// the box was switched.
				AppPreference.putBoolean("ad_upload", false);
			}
		});
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_dialog_notify);
	}

}
