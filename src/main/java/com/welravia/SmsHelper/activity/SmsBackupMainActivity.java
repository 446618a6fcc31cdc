/*
 * Shows when the last SMS backup happened and opens the backup or restore screen. The time comes
 * from the stored preference "last_backup_time". A stored value of 0 means nothing has been
 * recorded yet. In that case the label shows the fixed text "未知" instead of a formatted date. The
 * label is set in initViews and set again in onResume, so a backup finished on the child screen
 * shows up as soon as the user returns here.
 */
package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.DateUtil;

import java.util.Date;

public class SmsBackupMainActivity extends BaseActivity {

	/**
	 * Request codes that tell the two child screens apart when they are started for a result.
	 */
	private static final int REQUEST_CODE_BACKUP = 1;
	private static final int REQUEST_CODE_RESTORE = 2;

	private View mBackupView;
	private View mRestoreView;
	private TextView mLastBackupTimeTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_main);
		initViews();
	}

	@Override
	protected boolean onBackable(){
		return true;
	}
	
	private void initViews() {
		mLastBackupTimeTv = (TextView) this.findViewById(R.id.last_backup_time);
		// The default of 0 covers a key that was never written. Without the check below, new
		// Date(0) would be formatted as the 1970 epoch.
		long time = AppPreference.getLong("last_backup_time", 0);
		
		Date date = new Date(time);
		
		// The date is formatted as "yyyy-MM-dd HH:mm:ss" and inserted into the last_backup_date
		// string resource.
		mLastBackupTimeTv.setText(this.getString(R.string.last_backup_date, (time == 0 ? "未知" : DateUtil.getDateStr(date, "yyyy-MM-dd HH:mm:ss"))));
		
		mBackupView = this.findViewById(R.id.backup);
		mRestoreView = this.findViewById(R.id.restore);

		mBackupView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmsBackupMainActivity.this,
						SmsBackupActivity.class);
				SmsBackupMainActivity.this.startActivityForResult(intent,
						REQUEST_CODE_BACKUP);

			}
		});

		mRestoreView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SmsBackupMainActivity.this,
						SmsRestoreActivity.class);
				SmsBackupMainActivity.this.startActivityForResult(intent,
						REQUEST_CODE_RESTORE);

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// onResume also runs right after onCreate, so on first launch the label is written twice
		// with the same value.
		long time = AppPreference.getLong("last_backup_time", 0);
		
		Date date = new Date(time);
		
		mLastBackupTimeTv.setText(this.getString(R.string.last_backup_date, (time == 0 ? "未知" : DateUtil.getDateStr(date, "yyyy-MM-dd HH:mm:ss"))));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
