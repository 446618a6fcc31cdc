/*
 * Shares text typed by the user through the Yixin SDK, either to one friend or to the friends
 * feed, as the "type" extra selects. onCreate registers the app with the SDK before the send
 * button can be used. Each press wraps the text in a message request and hands it to the API;
 * empty input only shows a toast.
 */
package com.welravia.SmsHelper.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;

import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXTextMessageData;

public class DispatchShareEsinActivity extends BaseActivity {

	public static final String FLAG_TYPE = "type";
	public static final int TYPE_FRIEND = 0;//好友
	public static final int TYPE_FRIENDS = 1;//朋友圈
	private EditText mShareContentEt;
	private Button mSendBtn;
	private IYXAPI api;
	private static String APP_ID = "YIXIN_APP_ID_PLACEHOLDER";
	private int type = TYPE_FRIEND;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Callers pick TYPE_FRIEND or TYPE_FRIENDS through this extra; when it is missing, the
		// text goes to a single friend.
		type = getIntent().getIntExtra(FLAG_TYPE, TYPE_FRIEND); 
		setContentView(R.layout.activity_dispatch_share_esin);
		
		api = YXAPIFactory.createYXAPI(this, APP_ID);
		api.registerApp();
		
		mShareContentEt = (EditText)findViewById(R.id.share_content);
		
		mSendBtn = (Button)findViewById(R.id.send);
		mSendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			   String content = mShareContentEt.getText().toString();
			   if(!TextUtils.isEmpty(content)){
				   YXTextMessageData textObj = new YXTextMessageData();
				   textObj.text = content;
				   
				   YXMessage msg = new YXMessage();
				   msg.messageData = textObj;
				   // The same text serves as both the message body and its description.
				   msg.description = content;
				   
				   SendMessageToYX.Req req = new SendMessageToYX.Req();
				   req.transaction = buildTransaction("text");
				   req.message = msg;
				   // TYPE_FRIEND maps to scene 0; any other type, including TYPE_FRIENDS, maps to
				   // scene 1.
				   req.scene = (type==TYPE_FRIEND?0:1);
				   
				   api.sendRequest(req);
				   
			   }else{
				   Toast.makeText(DispatchShareEsinActivity.this, "请输入分享内容", Toast.LENGTH_SHORT).show();
			   }
			}
			
		});
	}

	/**
	 * Appends the current time in milliseconds to the type, so "text" becomes "text" followed by
	 * the millisecond count and two sends at different times get different ids. A null type gives
	 * the bare count.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type
				+ System.currentTimeMillis();
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}
	
	@Override
	protected String getHeaderTitle() {
		return "分享易信朋友圈";
	}

}
