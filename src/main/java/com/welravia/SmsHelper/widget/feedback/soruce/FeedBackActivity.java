/*
 * Confirmation screen shown after feedback is submitted successfully; it sets a title and only
 * offers a back button that closes it.
 */
package com.welravia.SmsHelper.widget.feedback.soruce;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.feedback.utils.AndroidUtil;

/**
 * 功能描述： 反馈界面
 */
public class FeedBackActivity extends AppActivity{
	
	private Button back_btn;

	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.success_fk);
		
		// findViews must run before setListeners, since setListeners uses back_btn assigned there.
		findViews();
		setViews();
		setListeners();
		
	}
	public void findViews() {
		AndroidUtil.setTextView2(this, "提示");
		
		// The same layout ID is used as the back button on every feedback screen.
		back_btn = (Button)findViewById(R.id.btn_top_index);
	}
	public void setListeners() {
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	public void setViews() {
		
	}
	
	
}
