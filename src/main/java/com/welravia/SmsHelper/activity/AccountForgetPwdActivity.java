package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.AppConfig;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 找回密码：短信验证码验证手机号后设置新密码
 */
public class AccountForgetPwdActivity extends BaseActivity {

	private static final int TOKEN_GET_VALIDATE_CODE = 1;
	private static final int TOKEN_RESET_PASSWORD = 2;

	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ProgressDialog mProgressDialog;
	private EditText mAccountEt;
	private EditText mPasswordEt;
	private EditText mConfirmPwdEt;
	private EditText mValidateCodeEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_forget_pwd);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);

		mAccountEt = (EditText) findViewById(R.id.account);
		mPasswordEt = (EditText) findViewById(R.id.password);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirm_password);
		mValidateCodeEt = (EditText) findViewById(R.id.validate_code);
		findViewById(R.id.get_validate_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccountEt.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(AccountForgetPwdActivity.this, R.string.warn_phone_number_not_empty, Toast.LENGTH_LONG).show();
					return;
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", account);
				post(TOKEN_GET_VALIDATE_CODE, AppConfig.NetWork.URI_ACCOUNT_GET_VALIDATE_CODE, params);
			}
		});
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String account = mAccountEt.getText().toString();
				String password = mPasswordEt.getText().toString();
				if (TextUtils.isEmpty(account)) {
					Toast.makeText(AccountForgetPwdActivity.this, R.string.warn_phone_number_not_empty, Toast.LENGTH_LONG).show();
				} else if (TextUtils.isEmpty(password)) {
					Toast.makeText(AccountForgetPwdActivity.this, R.string.warn_password_not_empty, Toast.LENGTH_LONG).show();
				} else if (!password.equals(mConfirmPwdEt.getText().toString())) {
					Toast.makeText(AccountForgetPwdActivity.this, R.string.warn_different_two_password, Toast.LENGTH_LONG).show();
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", account);
					params.put("validateCode", mValidateCodeEt.getText().toString());
					params.put("password", password);
					post(TOKEN_RESET_PASSWORD, AppConfig.NetWork.URI_ACCOUNT_GET_PASSWORD, params);
				}
			}
		});
	}

	private void post(int token, String url, Map<String, Object> params) {
		mProgressDialog.show();
		mBackgroundQueryHandler.startPost(token, null, URI.create(url), params);
	}

	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			mProgressDialog.dismiss();
			if (!result.success()) {
				Toast.makeText(mContext, result.getResultCode() == 1 ? R.string.alert_no_network
						: R.string.alert_fail_network, Toast.LENGTH_LONG).show();
				return;
			}
			JSONObject jsonObject = result.getJsonResult();
			Toast.makeText(mContext, jsonObject.optString("msg"), Toast.LENGTH_LONG).show();
			if (token == TOKEN_RESET_PASSWORD && jsonObject.optBoolean("success")) {
				finish();
			}
		}
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_forget_pwd);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}
}
