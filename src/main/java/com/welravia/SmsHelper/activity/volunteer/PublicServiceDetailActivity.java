/*
 * Shows one PublicService, passed as the serializable extra "ps", and lets the user apply to join
 * it. The join button posts the service's key along with the stored session id. When the server
 * answers resultCode 1, the screen launches AutoLoginBackgroundActivity for a result. On RESULT_OK
 * it clicks join again so the request is re-sent with the fresh session. requestAutoLogined allows
 * one auto-login per screen, so a repeated auth failure shows a login-failure toast instead of
 * looping.
 */
package com.welravia.SmsHelper.activity.volunteer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
 * 公益活动详情
 */
public class PublicServiceDetailActivity extends BaseActivity {
    
    private static final int TOKEN_JOIN = 1;
    /**
     * Matched in onActivityResult to recognise the auto-login result.
     */
    private static final int REQUEST_CODE_AUTO_LOGIN = 1;
    
    private TextView mTitleTv;
    private TextView mDateTv;
    private TextView mCategoryTv;
    private TextView mJoinTv;
    private TextView mPlaceTv;
    private TextView mDetailTv;
    private TextView mContactsTv;
    private Button mJoinBtn;
    
    private PublicService mPublicService;
    private BackgroundQueryHandler mBackgroundQueryHandler;
    private ProgressDialog mProgressDialog;
    /** 是否已经请求过自动登录 */
    private boolean requestAutoLogined = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulibc_service_detail);
        
        // initViews dereferences this at once, so the launching intent must supply "ps".
        mPublicService = (PublicService) getIntent().getSerializableExtra("ps");
        mBackgroundQueryHandler = new BackgroundQueryHandler(this);
        
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.processing));
        mProgressDialog.setCancelable(true);
        // The back key cancels the join request while the dialog shows; returning false lets the
        // cancelable dialog still close on the same key.
        mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    mBackgroundQueryHandler.cancelOperation(TOKEN_JOIN);
                    break;
                default:
                    break;
                }
                
                return false;
            }
        });
        
        initViews();
    }
    
    private void initViews() {
        
        mTitleTv = (TextView) findViewById(R.id.title);
        mDateTv = (TextView) findViewById(R.id.date);
        mCategoryTv = (TextView) findViewById(R.id.category);
        mPlaceTv = (TextView) findViewById(R.id.place);
        mJoinTv = (TextView) findViewById(R.id.join_num);
        mDetailTv = (TextView) findViewById(R.id.detail);
        mDetailTv.setMovementMethod(ScrollingMovementMethod.getInstance()); // 滚动查看
        mContactsTv = (TextView) findViewById(R.id.contacts);
        mJoinBtn = (Button) findViewById(R.id.join);
        
        mTitleTv.setText(mPublicService.getTitle());
        // Shows a single date when start equals end, otherwise "start ~ end".
        mDateTv.setText(getString(R.string.time_at,
                (mPublicService.getStartDate().equals(mPublicService.getEndDate()) ? 
                        mPublicService.getStartDate() : mPublicService.getStartDate() + " ~ " + mPublicService.getEndDate())));
        mCategoryTv.setText(getString(R.string.category_at, mPublicService.getCategory()));
        mPlaceTv.setText(getString(R.string.place_at, mPublicService.getPlace()));
        // A need count of 0 displays "不限"; any other count is suffixed with 人, e.g. 20 gives
        // "20人".
        mJoinTv.setText(getString(R.string.join_and_need_number, mPublicService.getJoinNum(),
                (mPublicService.getNeedNum() == 0 ? "不限" : (mPublicService.getNeedNum() + "人"))));
        // Content is rendered as HTML, and null content shows "暂无".
        mDetailTv.setText(Html.fromHtml(mPublicService.getContent() == null ? "暂无" : mPublicService.getContent()));
        mContactsTv.setText(getString(R.string.contacts_of, mPublicService.getContacts()));
        mJoinBtn.setOnClickListener(new JoinListener());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case REQUEST_CODE_AUTO_LOGIN:
            // Set for every result, so a later auth failure on this screen shows an error instead
            // of starting another auto-login.
            requestAutoLogined = true;
            if (resultCode == RESULT_OK) {
                // The new session has been saved, so re-clicking re-sends the join request with it
                // and shows the progress dialog again.
                mJoinBtn.performClick();
            } else if (resultCode == RESULT_CANCELED) {
                // The dialog was already dismissed after the auth-failure reply, so this normally
                // finds nothing to close.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            } else {
                // Other result codes show the account-info error only while the dialog is still
                // up.
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                    Toast.makeText(this, R.string.fail_alter_account_info,
                            Toast.LENGTH_LONG).show();
                }
            }
            break;
        }
    }
    
    @Override
    protected boolean onBackable() {
        return true;
    }
    
    private class JoinListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The service key identifies which activity to join.
            String activeid = mPublicService.getKey();
            try {
                mProgressDialog.show();
                URI uri = new URI("http://volunteer.example/android/activity/applyForJoin.shtml");
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("activeid", activeid);
                AccountInfo info = AccountInfo.getAccountInfo();
                // Null when no account is stored; the server's no-auth reply then triggers
                // auto-login.
                String sessionId = info.getSessionId();
                // The session id goes as the extra fifth argument so the request carries the
                // login.
                mBackgroundQueryHandler.startPost(TOKEN_JOIN, params, uri, params, sessionId);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * 后台服务请求处理类
     */
    private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

        /**
         * Server resultCode meaning the session is missing or expired; this is the JSON field,
         * distinct from HttpJsonResult's own result code 1 checked below.
         */
        private static final int RESULT_CODE_NO_AUTH = 1;
        private Context mContext;

        @SuppressLint("HandlerLeak")
        public BackgroundQueryHandler(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        protected void onPostComplete(int token, Object cookie,
                HttpJsonResult result) {
            logger.debug(result);
            if (!result.success()) {
                // HttpJsonResult code 1 means no network; any other transport failure gets the
                // generic network message.
                if (result.getResultCode() == 1) {
                    Toast.makeText(mContext, R.string.alert_no_network,
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(mContext,
                            R.string.alert_fail_network, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                if (token == TOKEN_JOIN) {
                    JSONObject jsonObject = result.getJsonResult();
                    try {
                        int resultCode = jsonObject.getInt("resultCode");
                        if (RESULT_CODE_NO_AUTH == resultCode) { // session 过期
                            if (!requestAutoLogined) { // 当前页面未请求过自动登录
                                // The first auth failure starts a background re-login; what
                                // follows depends on onActivityResult.
                                Intent intent = new Intent(PublicServiceDetailActivity.this,
                                        AutoLoginBackgroundActivity.class);
                                startActivityForResult(intent, REQUEST_CODE_AUTO_LOGIN);
                            } else {
                                Toast.makeText(mContext, R.string.fail_login,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Any other code, including success, shows the server's message; if
                            // "message" is absent, get throws and the login-failure toast below
                            // appears.
                            String msg = (String) jsonObject.get("message");
                            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, R.string.fail_login,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
            
            // Dismissed after every reply, including when auto-login was just launched.
            mProgressDialog.dismiss();
        }
    }
}
