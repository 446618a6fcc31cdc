/*
 * Asks for the password of the stored account and logs in before a backup. Submit requires a
 * stored account and a non-empty password. It then shows a cancellable progress dialog and posts
 * the account and the password's MD5 through an AsyncHttpQueryHandle subclass. On a successful
 * JSON reply it saves the returned session id, sets RESULT_OK and finishes, which lets
 * SmsBackupActivity start the upload. Otherwise it shows a toast and stays open.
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
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsBackupAuthActivity extends BaseActivity {
	/**
	 * Identifies the login post, both when it is started and when it is cancelled.
	 */
	private static final int TOKEN_BACKUP_AUTH = 1;

	private TextView mAccountTv;
	private EditText mPasswordEt;
	private Button mSubmitBtn;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup_auth);
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		initViews();
	}

	private void initViews() {
		mAccountTv = (TextView) findViewById(R.id.account);
		mPasswordEt = (EditText) findViewById(R.id.password);
		mSubmitBtn = (Button) findViewById(R.id.submit);
		// The account comes from preferences and is only displayed, never typed by the user.
		String account = AppPreference.getString("account", "");
		if (TextUtils.isEmpty(account)) {
			Toast.makeText(this, R.string.warn_no_account, Toast.LENGTH_SHORT)
					.show();
		} else {
			mAccountTv.setText(account);
		}
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing));
		mProgressDialog.setCancelable(true);
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					// Back cancels the pending post. Returning false lets the dialog still handle
					// back and close.
					mBackgroundQueryHandler.cancelOperation(TOKEN_BACKUP_AUTH);
					break;
				}
				return false;
			}
		});
		mSubmitBtn.setOnClickListener(new AuthListener());
	}

	private class AuthListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The account is read again at click time rather than taken from the text view.
			String account = AppPreference.getString("account", "");
			String password = mPasswordEt.getText().toString();
			if (TextUtils.isEmpty(account)) {
				Toast.makeText(SmsBackupAuthActivity.this,
						R.string.warn_no_account, Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(password)) {
				shakeAndToast(mPasswordEt,
						getString(R.string.warn_password_not_empty));
			} else {
				try {
					mProgressDialog.show();
					URI url = new URI(
							"http://sms-backup.example/shs/app/account!login.action");
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("account", account);
					// The password is sent only as its MD5 hash, under "encryptPwd".
					params.put("encryptPwd", Util.md5(password));
					mBackgroundQueryHandler.startPost(TOKEN_BACKUP_AUTH, null,
							url, params);
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			SmsBackupAuthActivity.this.logger.debug(result);
			// A request-level failure shows the no-network toast for result code 1 and the generic
			// network-failure toast for any other code.
			if (!result.success()) {
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network,
							Toast.LENGTH_LONG).show();
				}
			} else {
				JSONObject jsonObject = result.getJsonResult();
				try {
					// A missing "success" or "msg" key throws JSONException and leads to the
					// fail_login toast.
					Boolean success = jsonObject.getBoolean("success");
					String msg = (String) jsonObject.get("msg");
					if (success) {
						// RESULT_OK is set before finish so that SmsBackupActivity's
						// onActivityResult shows its progress dialog. The session id is stored
						// under "session_id", which the backup task sends as a cookie.
						setResult(RESULT_OK);
						SmsBackupAuthActivity.this.logger.debug("sessionId received");
						AppPreference.putString("session_id",
								result.getSessionId());
						finish();
                        Toast.makeText(mContext, "认证成功！", Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(mContext, R.string.fail_login,
							Toast.LENGTH_LONG).show();
				}
			}
			// The dialog is dismissed on every path through this handler.
			mProgressDialog.dismiss();

		}
	}

	/**
	 * Focuses the field, plays the shake animation and shows the message as a long toast.
	 */
	private void shakeAndToast(View view, String msg) {
		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		view.requestFocus();
		view.startAnimation(shake);
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_security_auth);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

}
