/*
 * Logs in again in the background with the stored account and password, and reports the outcome to
 * its caller through the activity result. onCreate posts the credentials, and the same map is what
 * the callback later receives as its cookie. On a reply with resultCode 0 and a session, the
 * callback saves the new session and profile through AccountInfo.saveAccountInfo and sets
 * RESULT_OK. On a server refusal it clears the stored account. It finishes after handling the
 * reply, and pressing back cancels the request and returns RESULT_CANCELED.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 志愿用户自动登录
 */
public class AutoLoginBackgroundActivity extends Activity {
    
    public Log logger = LogFactory.getLog(getClass());
    /**
     * Tags the login request; onPostComplete checks it and onBackPressed cancels by it.
     */
    private static final int TOKEN_ACCOUNT_AUTO_LOGIN = 1;
    private BackgroundQueryHandler mBackgroundQueryHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        AccountInfo info = AccountInfo.getAccountInfo();
        try {
            URI uri = new URI("http://volunteer.example/android/volunteerinfo/login.shtml");
            Map<String, Object> params = new HashMap<String, Object>();
            // These come from the stored AccountInfo; they are null when no account has been
            // saved.
            params.put("username", info.getAccount());
            params.put("password", info.getPassword());
            // The params map is passed twice: as post data and as the cookie that onPostComplete
            // casts back to read the username and password.
            mBackgroundQueryHandler.startPost(TOKEN_ACCOUNT_AUTO_LOGIN,
                    params, uri, params);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onBackPressed() {
        // Cancels the pending login by its token; the caller treats RESULT_CANCELED as a quiet
        // abort.
        mBackgroundQueryHandler.cancelOperation(TOKEN_ACCOUNT_AUTO_LOGIN);
        setResult(RESULT_CANCELED);
        finish();
    }
    
    /**
     * 网络请求Handler
     */
    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

        private Context mContext;

        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie,
                HttpJsonResult result) {
            logger.debug(result);
            if (!result.success()) {
                // A result code of 1 selects the no-network message and any other failure gets the
                // generic one; no result is set, so the caller receives the default
                // RESULT_CANCELED.
                if (result.getResultCode() == 1) {
                    Toast.makeText(mContext, R.string.alert_no_network,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,
                            R.string.alert_fail_network, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                if (token == TOKEN_ACCOUNT_AUTO_LOGIN) {
                    JSONObject jsonObject = result.getJsonResult();
                    try {
                        // 与登录页相同：resultCode 为 0 且带 session 才算登录成功
                        Boolean success = jsonObject.optInt("resultCode", 0) == 0 && jsonObject.has("session");
                        if (success) {
                                // 登录成功
                            JSONObject jsonVolunteerInfo;
                            String sessionId;
                            String account;
                            String password;
                            jsonVolunteerInfo = jsonObject.getJSONObject("volunteerInfo");
                            sessionId = jsonObject.getString("session");
                            @SuppressWarnings("unchecked")
                            Map<String, Object> params = (Map<String, Object>) cookie;
                            account = params.get("username").toString();
                            password = params.get("password").toString();
                            
                            try {
                                // RESULT_OK is set only if saving succeeds; a missing profile
                                // field leaves the result canceled.
                                AccountInfo.saveAccountInfo(sessionId, account, password, jsonVolunteerInfo);
                                setResult(RESULT_OK);
                            } catch (Exception e) {
                                e.printStackTrace();
                                logger.error("爱志愿用户信息解析出错！");
                            }
                        } else {
                            // The server refused the stored credentials; clearing them makes later
                            // reads return a blank account, and the caller sees RESULT_CANCELED.
                            AccountInfo.clearAccontInfo();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Also reached when the reply lacks volunteerInfo or session despite
                        // passing the check above.
                        Toast.makeText(mContext,
                                R.string.fail_alter_account_info, Toast.LENGTH_LONG)
                                .show();
                    }
                }
            }
            
            // Finishes after handling the reply, delivering whatever result code was set above.
            finish();
        }
    }
}
