package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.AppConfig;
import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改当前帐号的密码：原密码(md5)验证后设置新密码
 */
public class AccountAlterPwdActivity extends BaseActivity {

	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ProgressDialog mProgressDialog;
	private EditText mOldPwdEt;
	private EditText mPasswordEt;
	private EditText mConfirmPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_alter_pwd);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);

		mOldPwdEt = (EditText) findViewById(R.id.old_password);
		mPasswordEt = (EditText) findViewById(R.id.password);
		mConfirmPwdEt = (EditText) findViewById(R.id.confirm_password);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String oldPwd = mOldPwdEt.getText().toString();
				String password = mPasswordEt.getText().toString();
				if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(password)) {
					Toast.makeText(AccountAlterPwdActivity.this, R.string.warn_password_not_empty, Toast.LENGTH_LONG).show();
				} else if (!password.equals(mConfirmPwdEt.getText().toString())) {
					Toast.makeText(AccountAlterPwdActivity.this, R.string.warn_different_two_password, Toast.LENGTH_LONG).show();
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", AppPreference.getString("account", ""));
					params.put("encryptPwd", Util.md5(oldPwd));
					params.put("password", password);
					mProgressDialog.show();
					mBackgroundQueryHandler.startPost(0, null, URI.create(AppConfig.NetWork.URI_ACCOUNT_ALTER_PASSWORD), params);
				}
			}
		});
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
			if (jsonObject.optBoolean("success")) {
				finish();
			}
		}
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_alter_pwd);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}
}
