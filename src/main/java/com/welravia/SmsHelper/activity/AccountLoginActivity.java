/*
 * Lets the user log in with an account and password, or open the registration or
 * forgotten-password screens. The login button checks both fields, shows a cancellable progress
 * dialog and posts the account, an MD5 hash of the password and the client IP through
 * BackgroundQueryHandler. Its onPostComplete reads the JSON reply; on success it stores the
 * account, resets the shared-apps timestamp, reconnects the server service and finishes with
 * RESULT_OK. A successful registration reported through onActivityResult also finishes this screen
 * with RESULT_OK, so the caller gets the same result from either path.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity {

	/**
	 * Passed to startPost and cancelOperation so the handler can tell which request finished; the
	 * login request is the only one started here.
	 */
	private static final int TOKEN_ACCOUNT_LOGIN = 1;
	/**
	 * Matched in onActivityResult to recognise the reply from the registration screen.
	 */
	private static final int REQUEST_CODE_REGISTER = 1710;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ProgressDialog mProgressDialog;
	private EditText mAccountTv;
	private EditText mPasswordTv;
	private Button mRegisterBtn;
	private Button mForgetPwdBtn;
	private Button mLoginBtn;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);
		
		this.mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(getString(R.string.logining));
		this.mProgressDialog.setCancelable(true);
		// Back while the dialog is showing cancels the pending login request; returning false
		// leaves the key unconsumed, so the cancelable dialog still closes itself.
		this.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(keyCode) {
				case KeyEvent.KEYCODE_BACK: mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_LOGIN);break;
				}
				return false;
			}
		});

		initViews();
	}
    
    private void initViews() {
    	mAccountTv = (EditText) findViewById(R.id.account);
		mPasswordTv = (EditText) findViewById(R.id.password);
		mRegisterBtn = (Button) findViewById(R.id.register);
		mRegisterBtn.setOnClickListener(new RegisterListener());
        mForgetPwdBtn = (Button) findViewById(R.id.forget_pwd);
        mForgetPwdBtn.setOnClickListener(new ForwardPwdListener());
		mLoginBtn = (Button) findViewById(R.id.login);
		mLoginBtn.setOnClickListener(new LoginListener());
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful registration closes this screen; a cancelled registration returns the
		// user here to log in.
		if (requestCode == REQUEST_CODE_REGISTER && resultCode == RESULT_OK) {
		    setResult(RESULT_OK);
		    finish();
		}
	}
	
	private class RegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(AccountLoginActivity.this, AccountRegisterActivity.class);
			startActivityForResult(intent, REQUEST_CODE_REGISTER);
		}
	}
	
    private class ForwardPwdListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(AccountLoginActivity.this, AccountForgetPwdActivity.class);
            startActivity(intent);
        }    
    }

	/**
	 * Checks the account first, then the password; an empty field is focused, shaken and explained
	 * in a toast, and nothing is sent.
	 */
	private class LoginListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String account = mAccountTv.getText().toString();
			if (TextUtils.isEmpty(account)) {
				shakeAndToast(mAccountTv, getString(R.string.warn_phone_number_not_empty));
			} else {
				String password = mPasswordTv.getText().toString();
				if (TextUtils.isEmpty(password)) {
					shakeAndToast(mPasswordTv, getString(R.string.warn_password_not_empty));
				} else {
					try {
						mProgressDialog.show();
						URI uri = new URI("http://api.example/shs/app/account!login.action");

						Map<String, Object> params = new HashMap<String, Object>();
						params.put("account", account);
						// 注意此处是用的md5之后的密码
						params.put("encryptPwd", Util.md5(password));
						// The device IP from TelecomUtil travels with the credentials as clientIp.
						String ip=TelecomUtil.getIpAddress(AccountLoginActivity.this);
						params.put("clientIp", ip);
						// The account is passed as the cookie so onPostComplete can compare it
						// with the stored account after a successful reply.
						mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_LOGIN, account, uri, params);
					} catch (Exception e) {
					}
				}
			}
		}
		/**
		 * Focuses the field before starting the shake so the user lands on the field that needs
		 * input.
		 */
		private void shakeAndToast(View view, String error) {
			Animation shake = AnimationUtils.loadAnimation(AccountLoginActivity.this, R.anim.shake);
			view.requestFocus();
			view.startAnimation(shake);
			Toast.makeText(AccountLoginActivity.this, error, Toast.LENGTH_LONG).show();
		}
	}
	
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			logger.debug(result);
			if (!result.success()) {
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_LONG).show();
				}
			} else {
				if (token == TOKEN_ACCOUNT_LOGIN) {
					JSONObject jsonObject = result.getJsonResult();
					try {
						Boolean success = jsonObject.getBoolean("success");
						String msg = (String) jsonObject.get("msg");
						if (success) {
							String account = (String) cookie;
							String previousAccount = AppPreference.getString("account", "");
							// The comparison ignores surrounding spaces, so a stored "abc " and a
							// new "abc" count as the same account and the connection is kept; a
							// different account disconnects before the new one is saved.
							if(!previousAccount.trim().equals(account.trim())){
								ServiceOperat.disConnectServer(AccountLoginActivity.this);
							}
							AppPreference.putString("account", account);
							logger.debug("登录成功");
							// 重置共享应用的上次更新时间
							AppPreference.putLong("last_update_share_apps", 0L);
							setResult(RESULT_OK);
							// Runs after the new account has been stored and the timestamp reset.
							ServiceOperat.connectServer(AccountLoginActivity.this);
							finish();
						}
						// The server message is shown on both success and server-side refusal.
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply without a usable "success" or "msg" field makes org.json throw
						// and lands here with a generic login failure.
						Toast.makeText(mContext, R.string.fail_login, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Reached on every path, including transport failures, so the dialog never stays open
			// after a reply.
			mProgressDialog.dismiss();
		}
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_login);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	
}
