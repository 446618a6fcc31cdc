/*
 * Checks whether the logged-in account is registered for the encrypted SMS service and lets the
 * user open it. initData reads the stored account and, if it is not empty, posts a check request;
 * if it is empty, a login notice is shown instead. Replies come back in
 * BackgroundQueryHandler.onPostComplete, which passes them to mHandler as MSG_* codes. mHandler
 * closes the progress dialog, saves a status string in AppPreference, and, once the account is
 * registered or newly opened, goes on to SmsEncryptSettingActivity.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OpeningsecuritySmsActivity extends BaseActivity{
	
	/**
	 * Request tokens are passed to startPost and come back in onPostComplete, so the reply can be
	 * matched to the request that produced it.
	 */
	private static final int TOKEN_CHECK_REGISTER = 0x100;//校验是否已经加密服务注册
	private static final int TOKEN_REGISTER = 0x200;//开通短信加密服务
	
	private String baseUri="http://sms.example/shs";
	
	/**
	 * Both endpoints are built from baseUri when the field is initialised, so changing baseUri
	 * later does not change them.
	 */
	private String checkRegisterBaseUri=baseUri+"/app/secureSms!checkUser.action";
	
	private String registerBaseUri=baseUri+"/app/secureSms!open.action";
	
	private TextView tv_text;
	private TextView tv_phoneNum;
	private LinearLayout ll_bottom;
	private RelativeLayout rl_phone;
	/**
	 * This is the stored "account" value, and it is also the suffix of the preference key in
	 * saveStatus.
	 */
	private String phone="";
	private  Context mContext = this;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private TextView tv_getvalidate;
	private Handler mHandler;
	
	private  ProgressDialog pd; 
	private int currentToken;
	/**
	 * Check results use codes 0x100 to 0x102 and registration results use 0x200 to 0x202, so one
	 * switch in mHandler handles both.
	 */
	private final int MSG_CHECK_OK=0x100;
	private final int MSG_CHECK_FAIL=0x101;
	private final int MSG_CHECK_CANCEL=0x102;
	private final int MSG_RIGST_OK=0x200;
	private final int MSG_RIGST_FAIL=0x201;
	private final int MSG_RIGST_CANCEL=0x202;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opening_securitysms2);
		findView();
		initData();
		setEvent();
		
	}
	
	 /** 保存当前短信加密服务的状态.
	   *
	   * @param isRegister 当前用户是否已注册加密服务，1注册，0未注册
	   * @param isOpen  当前用户是否已开通加密服务，true开通，false未开通
	   * @param isWhite 当前短信是否需要白名单，true不加密，false加密
	   * */
	private void saveStatus(String isRegister, boolean isOpen , boolean isWhite){
		System.out.println("--->OpeningsecuritySmsActivity saveStatus: " 
				+isRegister +", " +isOpen +", " + isWhite);
		
		// The flags are stored with "0" meaning true, which matches the server's status and
		// saveType encoding. For example, saveStatus("1", true, false) stores "1,0,1" under
		// "isRegisteredSmsEncrypt" plus the phone.
		String parmas2 = (isOpen ? "0": "1");
		String parmas3 = (isWhite ? "0" : "1");
		
		String value = isRegister + "," + parmas2 + "," +parmas3;
		
		AppPreference.putString("isRegisteredSmsEncrypt" + phone, value);
	}
	
	private void setEvent() {
		// The Handler is created on the thread that runs onCreate, so handleMessage runs there and
		// can touch the dialog and the views.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_CHECK_OK:
					JSONObject jsonObject;
					try {
						if(pd.isShowing()){
							pd.dismiss();
						}
						jsonObject = (JSONObject) msg.obj;
						String isRegist = jsonObject.getString("isRegist");
						String saveType = jsonObject.getString("saveType");//是否加密的状态
						String status = jsonObject.getString("status");//开通状态	0 已开通  1 未开通
						// Only "0" counts as open or whitelisted, and any other value maps to
						// false. A missing field throws JSONException after the dialog has already
						// been dismissed.
						saveStatus(isRegist, "0".equals(status) ? true :false, "0".equals(saveType) ? true :false);
						//只有为已注册状态时，才跳到设置页面
						if("1".equals(isRegist)){
							gotoSettingActivity();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				// A failed or cancelled check closes the screen, because without a check result
				// there is nothing to offer.
				case MSG_CHECK_FAIL:
				case MSG_CHECK_CANCEL:
					if(pd.isShowing()){
						pd.dismiss();
					}
					finish();
					break;
				case MSG_RIGST_OK:
					if(pd.isShowing()){
						pd.dismiss();
					}
					// A successful opening is recorded as registered, open and encrypted, which is
					// stored as "1,0,1".
					saveStatus("1", true, false);
					gotoSettingActivity();
					break;
				// A failed registration only closes the dialog and leaves the screen in place so
				// the user can try again.
				case MSG_RIGST_FAIL:
				case MSG_RIGST_CANCEL:
					if(pd.isShowing()){
						pd.dismiss();
					}
					break;

				default:
					break;
				}
			}

		};
	}
	/**
	 * The phone number is passed as an extra and also saved under "smsEncryptPhone". This activity
	 * then finishes, so pressing Back does not return to it.
	 */
	private void gotoSettingActivity() {
		Intent intent = new Intent(mContext, SmsEncryptSettingActivity.class);
		intent.putExtra("phone", tv_phoneNum.getText().toString().trim());
		AppPreference.putString("smsEncryptPhone", tv_phoneNum.getText().toString().trim());
		startActivity(intent);
		OpeningsecuritySmsActivity.this.finish();
	}
	
	private void initData() {
		// The dialog can be cancelled with Back but not by touching outside it.
		pd = new ProgressDialog(mContext);
		pd.setCancelable(true);
		pd.setCanceledOnTouchOutside(false);
		pd.dismiss();
		
		mBackgroundQueryHandler = new  BackgroundQueryHandler(this);
		//取保存在preference 的手机号
		phone = AppPreference.getString("account", "");
		tv_phoneNum.setText(phone);
		// With no account there is nothing to check, so no request is sent. The bottom buttons and
		// the phone row are hidden and only the notice remains.
		if ("".equals(phone)) {
			tv_text.setText("\t\t先到个人中心登录后才能使用安全短信业务(注：本业务仅支持福建天翼用户)");
			ll_bottom.setVisibility(View.INVISIBLE);
			rl_phone.setVisibility(View.GONE);
		} else {
			checkIsRegister();//检查是否已注册短信加密服务
		}
	}
	
	private void checkIsRegister() {
		// This guard also catches an account made only of whitespace, because the text is trimmed
		// before the check.
		if("".equals(tv_phoneNum.getText().toString().trim())){
			Toast.makeText(mContext, "号码不能为空", Toast.LENGTH_SHORT).show();
		}else{
			try {
				pd.setMessage("正在校验号码，请稍候！");
				pd.show();
				currentToken=TOKEN_CHECK_REGISTER;
				URI uri = new URI(checkRegisterBaseUri);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("account", tv_phoneNum.getText().toString().trim());
				mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	
		
	}
	private void findView() {
		tv_text = (TextView) findViewById(R.id.tv_text);
		tv_phoneNum = (TextView) findViewById(R.id.tv_phoneNum);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		rl_phone = (RelativeLayout) findViewById(R.id.rl_phone);
	}


	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_securitysms_opening);
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}

	/**
	 * It takes a View so it can serve as a click handler. It sends the registration request only
	 * if ServiceOperat reports a network connection.
	 */
	public void commit(View v){
		boolean isConnected = ServiceOperat.isNetworkConnected(mContext);
		if (isConnected) {
			regist();
		}else {
			Toast.makeText(mContext, "网络异常，请检查网络连接后重试！", Toast.LENGTH_SHORT).show();
		}
		
	}
	private void regist() {
		try{
			pd.setMessage("正在为你开通，请稍候！");
			pd.show();
			currentToken=TOKEN_REGISTER;
			URI uri = new URI(registerBaseUri);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("account", tv_phoneNum.getText().toString().trim());
			mBackgroundQueryHandler.startPost(currentToken, null, uri, params);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	public void cancle(View v){
		this.finish();
	}
	
	/**
	 * This subclass turns AsyncHttpQueryHandle completions into mHandler messages. It keeps its
	 * own Context for the toasts.
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {  
        private Context mContext;  
  
        public BackgroundQueryHandler(Context context) {  
            super(context);  
            mContext = context;  
        }
		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			System.out.println("--->JsonResult=" + result.toString());
			JSONObject jsonObject = result.getJsonResult();
			// When the body parsed, "success" decides the result. If it is true, the whole object
			// is forwarded. If it is false, result code 1 shows the no-network toast and any other
			// code shows the server's "msg". A missing field throws JSONException, which is
			// reported as a failure.
			if(jsonObject!= null){//返回数据不为空，数据处理
				boolean isSuccess = true;
				if (token == TOKEN_CHECK_REGISTER) {
					try {
						isSuccess = jsonObject.getBoolean("success");
						if (isSuccess) {
							Message msg = mHandler.obtainMessage();
							msg.obj = jsonObject;
							msg.what = MSG_CHECK_OK;
							mHandler.sendMessage(msg);
						} else {
							if (result.getResultCode() == 1) {//网络异常
								mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
								Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();
							} else {
								String msg = jsonObject.getString("msg");//返回信息
								mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
								Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
							}
						}
					} catch (Resources.NotFoundException e1) {
						e1.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(MSG_CHECK_FAIL);
						Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
					}
				}else{
					// Tokens other than the two request tokens are ignored.
					if(token == TOKEN_REGISTER){
						try {
							isSuccess = jsonObject.getBoolean("success");
							if (isSuccess) {
								Message msg = mHandler.obtainMessage();
								msg.obj = jsonObject;
								msg.what = MSG_RIGST_OK;
								mHandler.sendMessage(msg);
							} else {
								if (result.getResultCode() == 1) {//网络异常
									mHandler.sendEmptyMessage(MSG_RIGST_FAIL);
									Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT).show();//网络异常
								} else {
									String msg = jsonObject.getString("msg");//返回信息
									mHandler.sendEmptyMessage(MSG_RIGST_FAIL);
									Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(MSG_RIGST_FAIL);
							Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else{//返回数据为空
				// When the response has no JSON body, the dialog is closed directly here rather
				// than through mHandler. The screen is closed whichever request was running.
				if(pd.isShowing()){
					pd.dismiss();
				}
				Toast.makeText(mContext, "网络连接异常", Toast.LENGTH_SHORT).show();
				finish();
			}
		}
		
	}
}
