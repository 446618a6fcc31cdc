package com.welravia.SmsHelper.activity.volunteer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 志愿用户登录：成功后保存账户信息并返回RESULT_OK
 */
public class LoginActivity extends Activity {

	private static final int TOKEN_LOGIN = 1;
	private EditText mUsernameEt;
	private EditText mPasswordEt;
	private LoginQueryHandler mQueryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_volunteer_login);
		mQueryHandler = new LoginQueryHandler();
		mUsernameEt = (EditText) findViewById(R.id.username_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		AccountInfo info = AccountInfo.getAccountInfo();
		if (info != null && info.getAccount() != null) {
			mUsernameEt.setText(info.getAccount());
		}
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String username = mUsernameEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString();
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("username", username);
		params.put("password", password);
		mQueryHandler.startPost(TOKEN_LOGIN, params,
				URI.create("http://volunteer.example/android/volunteerinfo/login.shtml"), params);
	}

	private class LoginQueryHandler extends AsyncHttpQueryHandle {

		public LoginQueryHandler() {
			super(LoginActivity.this);
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			if (!result.success()) {
				Toast.makeText(LoginActivity.this, result.getResultCode() == HttpJsonResult.NO_NETWORK
						? R.string.alert_no_network : R.string.alert_fail_network, Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject json = result.getJsonResult();
			if (json.optInt("resultCode", 0) != 0 || !json.has("session")) {
				Toast.makeText(LoginActivity.this, json.optString("message", "登录失败"), Toast.LENGTH_LONG).show();
				return;
			}
			@SuppressWarnings("unchecked")
			Map<String, Object> params = (Map<String, Object>) cookie;
			try {
				AccountInfo.saveAccountInfo(json.getString("session"), params.get("username").toString(),
						params.get("password").toString(), json.getJSONObject("volunteerInfo"));
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(LoginActivity.this, R.string.fail_alter_account_info, Toast.LENGTH_LONG).show();
				return;
			}
			setResult(RESULT_OK);
			finish();
		}
	}
}
