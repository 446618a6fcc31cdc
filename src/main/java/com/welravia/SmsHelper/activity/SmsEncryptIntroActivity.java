/*
 * Labels the encryption sign-up button from a cached registration status, then asks a server for
 * the current status and caches the answer. initData reads the stored account into phone and
 * builds the dialog and handlers. It then reads the cached "registered,switch,mode" string under
 * "isRegisteredSmsEncrypt" plus the account to pick the button text. refrashState posts the
 * account, and BackgroundQueryHandler.onPostComplete passes a successful JSON reply to mHandler.
 * mHandler stores the reply through saveStatus and calls initData again to relabel. initData must
 * run before refrashState because it creates pd and mBackgroundQueryHandler and sets phone.
 */
package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * sms encrypt introduction
 * 
 */
public class SmsEncryptIntroActivity extends BaseActivity {

	/**
	 * MSG_REFRASH_FAIL works out to 2306. TOKEN_REFRASH tags the status request, and
	 * onPostComplete handles a reply only while currentToken holds this value.
	 */
	private static final int MSG_REFRASH_OK = 2305;
	private static final int MSG_REFRASH_FAIL = MSG_REFRASH_OK + 1;
	private static final int TOKEN_REFRASH  = 2304;
	private int currentToken;
	private Button mDonateBtn;
	private Handler mHandler;
	private ProgressDialog pd;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	/**
	 * Empty means no account is stored. Then the button keeps its sign-up label and refrashState
	 * sends no request.
	 */
	String phone = "";
	private String checkRegisterBaseUri = "http://api.example/shs/app/secureSms!checkUser.action";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_encrypt_intro);
		initViews();
		initData();
		refrashState();
	}

	private void initViews() {
		mDonateBtn = (Button) findViewById(R.id.donate);
		mDonateBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SmsEncryptIntroActivity.this, SmsEncryptSettingActivity.class));
			}
		});
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		initData();
		refrashState();
	}

	private void initData() {
		// The three objects are only created together on the first call. When onRestart calls
		// initData again, the existing dialog and handlers are kept and only the label is
		// refreshed.
		if(pd==null && mBackgroundQueryHandler==null && mHandler==null){
			pd = new ProgressDialog(this);
			pd.setCancelable(true);
			pd.setCanceledOnTouchOutside(false);
			pd.dismiss();
			mBackgroundQueryHandler = new BackgroundQueryHandler(SmsEncryptIntroActivity.this);
			initHandler();
		}
		
		phone = AppPreference.getString("account", "");
		
		if("".equals(phone)){
			mDonateBtn.setText("我要开通");
		}else{
			// With no cached entry, the default "0,0,0" parses as not registered.
			String isRegister = AppPreference.getString("isRegisteredSmsEncrypt" + phone, "0,0,0");
			boolean isReg = parseIsRegister(isRegister);
			if(isReg){
				mDonateBtn.setText("马上使用");
			}else{
				mDonateBtn.setText("我要开通");
			}
		}
	}

	private void refrashState() {
		try {
			// The progress dialog is shown here and dismissed when onPostComplete runs.
			if (!"".equals(phone)) {
				pd.setMessage("正在刷新状态，请稍候！");
				pd.show();
				currentToken = TOKEN_REFRASH;
				URI uri = new URI(checkRegisterBaseUri);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account",phone);
				// The cookie is null. The request body is just the account under the key
				// "account".
				mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
				System.out.println("===============1");
			}
		} catch (URISyntaxException e) {
			System.out.println("============"+e.toString());
			e.printStackTrace();
		}
	}
	
	private void initHandler(){
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				JSONObject obj;
				switch (msg.what) {
				case MSG_REFRASH_OK:
					try {
						obj = (JSONObject)msg.obj;
						String isRegist = obj.getString("isRegist");
						String saveType = obj.getString("saveType");
						String status = obj.getString("status");
						// Server strings become flags: isRegist "1" means registered, status "0"
						// means switched on, and saveType "0" sets the third flag. saveStatus
						// turns these back into the cached string, so isRegist "1", status "0",
						// saveType "1" is stored as "1,0,1".
						saveStatus("1".equals(isRegist), "0".equals(status), "0".equals(saveType));
						// pd and the handlers already exist at this point, so this call only
						// re-reads the cache and relabels the button.
						initData();
					} catch (JSONException e) {
						System.out.println("==========="+e.toString());
						e.printStackTrace();
					}
					break;
				case MSG_REFRASH_FAIL:
					break;

				default:
					break;
				}
			}
		};
	}
	
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;
		
		public BackgroundQueryHandler(Context context) {
			super(context);
			this.mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			System.out.println("--->JsonResult  " + currentToken + " = " + result.toString());
			if(pd.isShowing())pd.dismiss();
			//Handle Request
			JSONObject json = result.getJsonResult();
			Message msg;
			try {
				if(null != json){
					if(currentToken == TOKEN_REFRASH){
						try {
							// There are three outcomes. success true sends the whole JSON to
							// mHandler. Otherwise a result code of 1 shows the no-network toast,
							// and any other code shows the server's "msg" text. mHandler does
							// nothing with MSG_REFRASH_FAIL.
							boolean isSuccess = json.getBoolean("success");
							if(isSuccess){
								msg = mHandler.obtainMessage();
								msg.obj = json;
								msg.what = MSG_REFRASH_OK;
								mHandler.sendMessage(msg);
							}else if(result.getResultCode() == 1) {
								mHandler.sendEmptyMessage(MSG_REFRASH_FAIL);
								Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
							}else{
								String toastStr = json.getString("msg");
								mHandler.sendEmptyMessage(MSG_REFRASH_FAIL);
								Toast.makeText(mContext, toastStr, Toast.LENGTH_SHORT).show();
							}
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception e) {
				System.out.println("============"+e.toString());
			}
		}
	}
	
	private void saveStatus(boolean isRegister, boolean switchStatus, boolean saveType){
		System.out.println("--->SmsEncryptSettingActivity saveStatus: "+isRegister+", "+switchStatus+", "+saveType);
		// Only the first field is written directly. The second and third are stored inverted, as
		// "0" when the flag is true. For example, (true, true, false) is stored as "1,0,1".
		String parmas1 = isRegister?"1":"0";
		String parmas2 = switchStatus?"0":"1";
		String parmas3 = saveType?"0":"1";
		String putStr = parmas1+","+parmas2+","+parmas3;
		AppPreference.putString("isRegisteredSmsEncrypt"+phone,putStr);
	}
	
	private boolean parseIsRegister(String isRegister){
		// Only strings with exactly three fields and "1" in the first field count as registered.
		// "1,0,1" gives true, while "1,1" or "0,0,0" give false.
		String[] str = isRegister.split(",");
		if(null!=str && str.length==3){
			if("1".equals(str[0])){
				return true;
			}
		}
		return false;
	}
}
