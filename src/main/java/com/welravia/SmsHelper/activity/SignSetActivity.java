/*
 * Lets the user turn an SMS signature on or off and edit its text, both kept in AppPreference
 * under more_sign_switch and more_sign_content. initData copies the stored values into the
 * checkbox and the text field. The checkbox listener flips the stored flag, reading the stored
 * value rather than the checkbox state, and the save button writes the text. Both actions show a
 * toast and report a sign event through UserAnalyzer.
 */
package com.welravia.SmsHelper.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.UserAnalyzer;

public class SignSetActivity extends BaseActivity {
	private CheckBox imgSignSwitch;
	private EditText tvSignContent;
	private Button btnSave;

	private static Log logger = LogFactory.getLog(SignSetActivity.class);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_signset);
		findView();
		initData();
		setEvent();
	}

	private void findView() {
		imgSignSwitch = (CheckBox) findViewById(R.id.imgsignswitch);
		tvSignContent = (EditText) findViewById(R.id.tvsigncontent);
		btnSave = (Button) findViewById(R.id.btn_save);
	}

	private void initData() {
		// With nothing saved, the signature is off and the text is empty.
		boolean signSwitch = AppPreference.getBoolean("more_sign_switch", false);
		String signContent = AppPreference.getString("more_sign_content", "");
		if (signSwitch) {
			imgSignSwitch.setChecked(true);
		} else {
			imgSignSwitch.setChecked(false);
		}
		tvSignContent.setText(signContent);
	}

	private void setEvent() {
		imgSignSwitch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The new value is the inverse of the stored one, so the preference and the
				// checkbox stay in step only while nothing else changes the preference.
				boolean signSwitch = AppPreference.getBoolean(
						"more_sign_switch", false);
				if (signSwitch == true) {
					AppPreference.putBoolean("more_sign_switch", false);
					logger.debug("close sign");
					Toast.makeText(getBaseContext(), "关闭短信签名",
							Toast.LENGTH_SHORT).show();
				} else {
					AppPreference.putBoolean("more_sign_switch", true);
					logger.debug("open sign");
					Toast.makeText(getBaseContext(), "开启短信签名",
							Toast.LENGTH_SHORT).show();
				}
				UserAnalyzer
						.sign(SignSetActivity.this, UserAnalyzer.Sign.Sign);
			}
		});

		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String signContent = (tvSignContent.getText()).toString();
				// Empty text is saved as well; it is not checked.
				AppPreference.putString("more_sign_content", signContent);
				logger.debug("set sign content：" + signContent);
				tvSignContent.setText(signContent);
				Toast.makeText(SignSetActivity.this, "保存成功!", Toast.LENGTH_SHORT)
						.show();
				UserAnalyzer
						.sign(SignSetActivity.this, UserAnalyzer.Sign.Sign);
			}
		});
	}

	protected String getHeaderTitle() {
		return getString(R.string.title_sign_set);
	}

	protected boolean onBackable() {
		return true;
	}
}
