/*
 * Edits the auto-reply text for the section named by the flag_page extra (holiday, normal or
 * uncatch-call), loading the stored text or the default into the editor. Two buttons open template
 * pickers, and the text a picker returns in its content extra replaces the editor's text. Save
 * stores the trimmed text under that section's key, returns RESULT_OK and closes.
 */
package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.UserAnalyzer;

/**
 * 设置自动回复内容
 */
public class AutoReplyContentConfigActivity extends BaseActivity {
	private static final int REQUEST_CODE_CONTENT = 1;
	/**
	 * Extra key read for the page tag; callers put TAG_HOLIDAY, TAG_NORMAL or TAG_UNCATCH_CALL
	 * under it.
	 */
	public static final String FLAG_PAGE = "flag_page";
	public static final int TAG_HOLIDAY = 1;
	public static final int TAG_NORMAL = 2;
	public static final int TAG_UNCATCH_CALL = 3;
	
	private int mPageTag;
	private EditText mContentEt;
	private Button mNormalBtn;
	private Button mClassicBtn;
	private Button mSaveBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A missing extra gives 0, which matches no tag, so no text is loaded and Save stores
		// nothing, though it still returns RESULT_OK.
		mPageTag = getIntent().getIntExtra(FLAG_PAGE,0);
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_reply_content_config);
		initViews();
	}
	
	private void initViews() {
		mContentEt = (EditText)findViewById(R.id.content);
		if(mPageTag == TAG_HOLIDAY){
			mContentEt.setText(AppPreference.getString("auto_reply.holiday_content", getString(R.string.default_reply_content)));
			UserAnalyzer.autoReply(this, UserAnalyzer.AutoReply.HOLIDAY_CFG_CONTENT);
		} else if(mPageTag == TAG_NORMAL){
			mContentEt.setText(AppPreference.getString("auto_reply.normal_content", getString(R.string.default_reply_content)));
			UserAnalyzer.autoReply(this, UserAnalyzer.AutoReply.NORMAL_CFG_CONTENT);
		} else if(mPageTag == TAG_UNCATCH_CALL){
			mContentEt.setText(AppPreference.getString("auto_reply.uncatch_call_content", getString(R.string.default_reply_content)));
			UserAnalyzer.autoReply(this, UserAnalyzer.AutoReply.UN_OPEN_CALL_CFG_CONTENT);
		}
		mNormalBtn = (Button)findViewById(R.id.normal);
		mClassicBtn = (Button)findViewById(R.id.classic);
		mSaveBtn = (Button)findViewById(R.id.save);
		
		mNormalBtn.setOnClickListener(new ForwardActivityListener(new Intent(this,NormalSmsActivity.class)));

		Intent classicIntent = new Intent(this,ClassicSmsTabActivity.class);
		classicIntent.putExtra("tag_page", 1);
		mClassicBtn.setOnClickListener(new ForwardActivityListener(classicIntent));
		
		mSaveBtn.setOnClickListener(new SaveListener());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both template buttons use REQUEST_CODE_CONTENT, so a text picked from either lands here;
		// a cancelled pick leaves the editor unchanged.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case REQUEST_CODE_CONTENT:
				String content = data.getStringExtra("content");
				mContentEt.setText(content);
				break;
			}
		}
		
	}
	
	

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_auto_reply);
	}
	
	private class ForwardActivityListener implements View.OnClickListener{
		Intent intent;
		public ForwardActivityListener(Intent intent) {
			this.intent = intent;
		}

		@Override
		public void onClick(View v) {
			AutoReplyContentConfigActivity.this.startActivityForResult(intent,REQUEST_CODE_CONTENT);
		}
	}
	
	private class SaveListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Surrounding whitespace is trimmed, and an empty or blank entry is replaced by the
			// default reply, so the stored text is never empty.
			String content = mContentEt.getText().toString().trim();
			if(TextUtils.isEmpty(content)){
				content = getString(R.string.default_reply_content);
			}
			if(mPageTag == TAG_HOLIDAY){
				AppPreference.putString("auto_reply.holiday_content", content);
			} else if(mPageTag == TAG_NORMAL){
				AppPreference.putString("auto_reply.normal_content", content);
			} else if(mPageTag == TAG_UNCATCH_CALL){
				AppPreference.putString("auto_reply.uncatch_call_content", content);
			}
			// The caller rebuilds its rows on return, so its subtitle then shows the saved text.
			AutoReplyContentConfigActivity.this.setResult(RESULT_OK);
			AutoReplyContentConfigActivity.this.finish();
		}
	}
}
