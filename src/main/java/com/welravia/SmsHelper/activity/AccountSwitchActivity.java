/*
 * A two-page account switch: the first page re-checks the stored account by posting its MD5-hashed
 * password, and on success the layout is swapped for a second page that posts a new account and
 * password to the same login URL. Both requests go through one BackgroundQueryHandler and are told
 * apart by token. Its onPostComplete picks the branch, shows toasts and dismisses the matching
 * progress dialog. A successful second login saves the new account, sets RESULT_OK, calls
 * ServiceOperat.disConnectServer and finishes. isAPage records which page is showing so the header
 * title can follow it.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSwitchActivity extends BaseActivity{
	
	/**
	 * Tokens tag each request, so the completion knows which page sent it, which dialog to dismiss
	 * and which operation the back key cancels.
	 */
	private static final int TOKEN_ACCOUNT_AUTH  = 1;
	private static final int TOKEN_ACCOUNT_LOGIN = 2;
	
	/**
	 * True while the verify page is shown; getHeaderTitle reads it to pick the title.
	 */
	private boolean isAPage = true;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	
	//第一步
	private TextView 	mAAccountTv;
	private EditText 	mAPasswordEt;
	private Button 	 	mANextBtn;
	private ProgressDialog mAuthProgressDialog;
	
	//第二步
	private EditText 	mBAccountEt;
	private EditText 	mBPasswordEt;
	private Button 	 	mBLoginBtn;
	private ProgressDialog mLoginProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before either page is built, because the buttons and dialog key listeners of
		// both pages call into it.
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		initSwitchAccountAuth();
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return isAPage ?  getString(R.string.title_switch_account): getString(R.string.title_other_account_login);
	}
	
	/**
	 * 验证登录信息
	 */
	private void initSwitchAccountAuth(){
		isAPage = true;
		setContentView(R.layout.activity_account_switch_auth);
		mAAccountTv = (TextView)findViewById(R.id.account);
		// The account comes from the "account" preference, or is empty if none is stored, and is
		// shown read-only, so only the password is typed on this page.
		mAAccountTv.setText(AppPreference.getString("account",""));
		mAPasswordEt= (EditText) findViewById(R.id.password);
		mANextBtn   = (Button)findViewById(R.id.next);
		
		mANextBtn.setOnClickListener(new AuthListener());
		mAuthProgressDialog = new ProgressDialog(this);
		mAuthProgressDialog.setMessage(getString(R.string.validating));
		mAuthProgressDialog.setCancelable(true);
		// Back while validating cancels the pending auth request; returning false lets the
		// cancelable dialog still close itself.
		mAuthProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_AUTH);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	/**
	 * 登录
	 */
	private void initSwitchAccountLogin(){
		isAPage = false;
		setContentView(R.layout.activity_account_switch_login);
		// Called after isAPage is cleared, so the header now reads the other-account login title.
		reInitHeader();
		mBAccountEt = (EditText)findViewById(R.id.account);
		mBPasswordEt= (EditText) findViewById(R.id.password);
		mBLoginBtn   = (Button)findViewById(R.id.login);
		
		mBLoginBtn.setOnClickListener(new LoginListener());
		mLoginProgressDialog = new ProgressDialog(this);
		mLoginProgressDialog.setMessage(getString(R.string.logining));
		mLoginProgressDialog.setCancelable(true);
		// Same pattern as the auth dialog, but it cancels the login token.
		mLoginProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_LOGIN);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	/**
	 * Focuses the field, shakes it with R.anim.shake and shows the warning as a long toast.
	 */
	private void shakeAndToast(View v,String warn){
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		v.requestFocus();
		v.startAnimation(shake);
		Toast.makeText(this, warn, Toast.LENGTH_LONG).show();
	}
	/**
	 * 第一页，进行身份验证
	 */
	private class AuthListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String account = mAAccountTv.getText().toString();
			String password = mAPasswordEt.getText().toString();
			// Only the password is checked here; the account is posted as read from the
			// preference, even if empty.
			if(TextUtils.isEmpty(password)){
				shakeAndToast(mAPasswordEt, getString(R.string.warn_password_not_empty));
				return ;
			}
			try {
				mAuthProgressDialog.show();
				URI uri = new URI("http://sms-helper.example/shs/app/account!login.action");
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("account", account);
				// The password is sent as its Util.md5 hash under the key "encryptPwd"; both pages
				// use this same form.
				params.put("encryptPwd", Util.md5(password));
				// The cookie is null because the auth result needs no extra data.
				mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_AUTH, null, uri,params);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 第二页 登录
	 */
	private class LoginListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			String account = mBAccountEt.getText().toString();
			// Account is checked before password, so with both empty only the phone-number warning
			// appears.
			if(TextUtils.isEmpty(account)){
				shakeAndToast(mBAccountEt, getString(R.string.warn_phone_number_not_empty));
				return ;
			}
			String password = mBPasswordEt.getText().toString();
			if(TextUtils.isEmpty(password)){
				shakeAndToast(mBPasswordEt, getString(R.string.warn_password_not_empty));
				return ;
			}
			try {
				mLoginProgressDialog.show();
				URI uri = new URI("http://sms-helper.example/shs/app/account!login.action");
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("account", account);
				params.put("encryptPwd", Util.md5(password));
				// The typed account is passed as the cookie so the completion can store exactly
				// what was submitted.
				mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_LOGIN,account, uri,params);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 异步处理任务
	 *
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle{
		private Context mContext;
		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}
		@Override
		protected void onPostComplete(int token, Object cookie,HttpJsonResult result) {
			logger.debug(result);
			// The HTTP request itself failed: result code 1 shows the no-network message, and any
			// other code shows a generic network failure.
			if(!result.success()){
				if(result.getResultCode() == 1){
					Toast.makeText(mContext,R.string.alert_no_network, Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext,R.string.alert_fail_network, Toast.LENGTH_LONG).show();
				}
			}else{
				// The server answered; its JSON "success" flag decides the outcome, and on false
				// its "msg" text is shown as is.
				if(token == TOKEN_ACCOUNT_AUTH){
					JSONObject jsonObject = result.getJsonResult();
					try {
						boolean success = jsonObject.getBoolean("success");
						if(success){
							Toast.makeText(mContext,R.string.auth_success, Toast.LENGTH_LONG).show();
							// Verification passed, so the screen moves to the second page.
							initSwitchAccountLogin();
						}else{
							String msg = jsonObject.getString("msg");
							Toast.makeText(mContext,msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A missing or mistyped "success" or "msg" key lands here and shows the
						// auth-failed message.
						Toast.makeText(mContext,R.string.auth_fail, Toast.LENGTH_LONG).show();
					}
				}else if(token == TOKEN_ACCOUNT_LOGIN){
					JSONObject jsonObject = result.getJsonResult();
					try {
						boolean success = jsonObject.getBoolean("success");
						if(success){
							Toast.makeText(mContext,R.string.success_login, Toast.LENGTH_LONG).show();
							// Order on success: store the new account, set the result for the
							// caller, disconnect, then close the screen.
							String account = (String) cookie;
							AppPreference.putString("account",account);
							AccountSwitchActivity.this.setResult(RESULT_OK);
							//断开连接
							ServiceOperat.disConnectServer(AccountSwitchActivity.this);
							
							AccountSwitchActivity.this.finish();
						}else{
							String msg = jsonObject.getString("msg");
							Toast.makeText(mContext,msg, Toast.LENGTH_LONG).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext,R.string.auth_fail, Toast.LENGTH_LONG).show();
					}
				}
			}
			// Runs in every branch, failures included, so the dialog for the request's page is
			// always dismissed.
			if(token == TOKEN_ACCOUNT_AUTH){
				mAuthProgressDialog.dismiss();
			}else if(token == TOKEN_ACCOUNT_LOGIN){
				mLoginProgressDialog.dismiss();
			}
		}
	}
}
