/*
 * Registers a new account. One button asks the server to send a validate code for the entered
 * account, and the other checks the form and posts the registration. Both requests go through
 * BackgroundQueryHandler under different tokens, and onPostComplete branches on the token to show
 * the server's message. A successful registration stores the account and the current date under
 * "last_register_date", then finishes with RESULT_OK. Once that date is stored, RegisterListener
 * refuses any further registration on this device, because it goes on only while the key is
 * absent.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.cryptsms.CryptSms;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRegisterActivity extends BaseActivity {

    /**
     * These tokens let onPostComplete tell a validate-code reply from a registration reply.
     */
    private static final int TOKEN_GET_VALIDATE_CODE = 1;
	private static final int TOKEN_ACCOUNT_REGISTER = 2;

	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ProgressDialog mProgressDialog;

	private EditText mAccountEt;
	private EditText mPasswordEt;
	private EditText mConfirmPwdEt;
	private EditText mValidateCodeEt;
	private Button mGetValidateCodeBtn;
	private Button mRegisterBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_register);

		this.mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(getString(R.string.logining));
		this.mProgressDialog.setCancelable(true);
		// Back cancels only a pending registration request; a pending validate-code request still
		// runs to completion.
		this.mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(keyCode) {
				case KeyEvent.KEYCODE_BACK: mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_REGISTER);break;
				}
				return false;
			}
		});

		mAccountEt = (EditText)findViewById(R.id.account);
		mPasswordEt = (EditText)findViewById(R.id.password);
		mConfirmPwdEt = (EditText)findViewById(R.id.confirm_password);
		mValidateCodeEt = (EditText)findViewById(R.id.validate_code);
		mGetValidateCodeBtn = (Button)findViewById(R.id.get_validate_code);
		mGetValidateCodeBtn.setOnClickListener(new GetValidateCodeListener());
		mRegisterBtn = (Button)findViewById(R.id.register);
		mRegisterBtn.setOnClickListener(new RegisterListener());
	}
	/**
	 * Shared by both listeners: focuses the field, shakes it and shows the reason in a toast.
	 */
	private void shakeAndToast(View view, String error) {
		Animation shake = AnimationUtils.loadAnimation(AccountRegisterActivity.this, R.anim.shake);
		view.requestFocus();
		view.startAnimation(shake);
		Toast.makeText(AccountRegisterActivity.this, error, Toast.LENGTH_LONG).show();
	}
	private class GetValidateCodeListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			String account = mAccountEt.getText().toString();
			if (TextUtils.isEmpty(account)) {
				shakeAndToast(mAccountEt, getString(R.string.warn_phone_number_not_empty));
			} else {
				// The one dialog is reused for both requests, so its message is overwritten here
				// and RegisterListener sets it back before showing it.
				mProgressDialog.setMessage("获取验证码中...");
				mProgressDialog.setCancelable(true);
				mProgressDialog.show();
				
				try {
					URI uri = new URI("http://api.example/shs/app/account!sendValidateCode.action");

					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", account);

					// No cookie is needed, because the validate-code reply only carries a message
					// to display.
					mBackgroundQueryHandler.startPost(TOKEN_GET_VALIDATE_CODE, null, uri, params);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class RegisterListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
            // This key must match the one written in onPostComplete, or the once-per-device check
            // would never see the saved date.
            final String KEY_LAST_REGISTER_DATE = "last_register_date";
            String lastDate  = AppPreference.getString(KEY_LAST_REGISTER_DATE, null);
            // Any stored value blocks registration, whatever date it holds; the check comes before
            // reading the form fields.
            if(lastDate==null){
			String account = mAccountEt.getText().toString();
			logger.debug("account=="+account);
			if (TextUtils.isEmpty(account)) {
				shakeAndToast(mAccountEt, getString(R.string.warn_phone_number_not_empty));
			} else {
				String password = mPasswordEt.getText().toString();
				if (TextUtils.isEmpty(password)) {
					shakeAndToast(mPasswordEt, getString(R.string.warn_password_not_empty));
				} else {
					String confirmPwd = mConfirmPwdEt.getText().toString();
					// Emptiness is tested before equality, so an empty confirmation gets the "not
					// empty" warning rather than the mismatch warning.
					if (TextUtils.isEmpty(confirmPwd)) {
						shakeAndToast(mConfirmPwdEt, getString(R.string.warn_password_not_empty));
					} else if (!password.equals(confirmPwd)) {
						shakeAndToast(mConfirmPwdEt, getString(R.string.warn_different_two_password));
					} else {
						// The validate code is not checked for emptiness and is sent exactly as
						// entered.
						String validateCode = mValidateCodeEt.getText().toString();
						String imei = TelecomUtil.getImei(AccountRegisterActivity.this);
						try {
							mProgressDialog.setMessage(getString(R.string.logining));
							mProgressDialog.show();
							URI uri = new URI("http://api.example/shs/app/account!register.action");

							Map<String, Object> params = new HashMap<String, Object>();
							params.put("account", account);
							params.put("password", password);
							params.put("validateCode", validateCode);
							params.put("imsi", TelecomUtil.getImsi(AccountRegisterActivity.this));
							params.put("imei", imei);
							params.put("channelId", MmsApp.getChannelId());
							CryptSms cryptSms=new CryptSms();
							// The 14-digit year-to-second timestamp is computed once, sent as
							// clientTimeStamp and also passed to the auth call, so the server
							// receives the same value in both places.
							String clientTimeStamp = DateUtil.getDateStr(new Date(), "yyyyMMddHHmmss");
							params.put("clientTimeStamp", clientTimeStamp);
							// auth is added when a telecom network type is known (not -1) or the
							// IMEI is non-empty; only when both are missing does the request go
							// out without it.
							if(TelecomUtil.getTelcomNetType(AccountRegisterActivity.this)!=-1||!TelecomUtil.getImei(AccountRegisterActivity.this).equals("")){
							params.put("auth", cryptSms.JNICryptEverything(AccountRegisterActivity.this, account,clientTimeStamp , ""));
							}
							String ip=TelecomUtil.getIpAddress(AccountRegisterActivity.this);
							params.put("clientIp", ip);
							params.put("androidId", TelecomUtil.getAndroidId(AccountRegisterActivity.this));
							// The account rides along as the cookie so onPostComplete can store it
							// when the server accepts the registration.
							mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_REGISTER, account, uri, params);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}
			}
            }else{
                Toast.makeText(AccountRegisterActivity.this, "您已在这台手机注册过！", Toast.LENGTH_LONG).show();
            }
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
				if (token == TOKEN_ACCOUNT_REGISTER) {
					JSONObject jsonObject = result.getJsonResult();
					try {
						Boolean success = jsonObject.getBoolean("success");
						String msg = (String) jsonObject.get("msg");
						if (success) {
							String account = (String) cookie;
							AppPreference.putString("account", account);
							final String KEY_LAST_REGISTER_DATE = "last_register_date";
							// This stored date is what RegisterListener later finds, blocking
							// another registration from this device.
							AppPreference.putString(KEY_LAST_REGISTER_DATE, DateUtil.getCurrDate());
							setResult(RESULT_OK);
							// AccountLoginActivity treats RESULT_OK from this screen as a signal
							// to finish as well.
							finish();
						}
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.fail_login, Toast.LENGTH_LONG).show();
					}
				} else if (token == TOKEN_GET_VALIDATE_CODE) {
				    if (mProgressDialog != null) {
				        mProgressDialog.dismiss();
                    }
					JSONObject jsonResult = result.getJsonResult();
					try {
						String msg = (String) jsonResult.get("msg");
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, R.string.fail_get_validate_code, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Covers both tokens, including transport failures that skip the branches above, so
			// the shared dialog is closed after every reply.
			if (token == TOKEN_ACCOUNT_REGISTER || token == TOKEN_GET_VALIDATE_CODE) {
				mProgressDialog.dismiss();
			}
		}
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_register);
	}


}
