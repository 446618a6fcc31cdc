package com.welravia.SmsHelper.ui;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SqliteWrapper;
import android.os.AsyncTask;
import android.provider.Telephony;
import android.view.KeyEvent;
import android.widget.Toast;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.AudioRecorderActivity;
import com.welravia.SmsHelper.util.net.HttpHelper;
import com.welravia.SmsHelper.util.net.ServerAddress;

import java.io.File;
import java.nio.charset.Charset;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a voice notice as one multipart request. On success it records an SMS row, broadcasts a
 * refresh and closes the recorder screen.
 */
public class SendAudioTask extends AsyncTask<SendAudioTask.SendRequest, Void, SendAudioTask.SendResult> {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	private SendRequest request;
	
	public static class SendResult{
		private boolean mResult;
		private String mDesc;
	}
	
	public static class SendRequest {
		private String account;
		private String callNum;
		private String content;
		private String imsi;
		private File audioFile;

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getCallNum() {
			return callNum;
		}

		public void setCallNum(String callNum) {
			this.callNum = callNum;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}
		
		public File getAudioFile() {
			return audioFile;
		}
		public void setAudioFile(File audioFile) {
			this.audioFile = audioFile;
		}

		@Override
		public String toString() {
			return "SendRequest [account=" + account + ", callNum=" + callNum
					+ ", content=" + content + ", imsi=" + imsi + ", audioFile="
					+ audioFile + "]";
		}		
	}
	
	public SendAudioTask(Context ctx){
		mContext = ctx;
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getString(R.string.processing));
		mProgressDialog.setCancelable(true);		
		// Returning false leaves the key to the dialog as well, so Back both cancels the task and
		// dismisses the cancelable dialog.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch(keyCode){
				case KeyEvent.KEYCODE_BACK:
					// After cancel, AsyncTask runs onCancelled instead of onPostExecute.
					SendAudioTask.this.cancel(true);
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	protected void onPreExecute() {
		mProgressDialog.show();
	}

	@Override
	protected SendResult doInBackground(SendRequest ...params) {
		SendResult result = new SendResult();
		if (!HttpHelper.netWorkAvaiable(mContext)) {
			result.mResult = false;
			result.mDesc = mContext.getString(R.string.alert_no_network);
		} else {
			// The request field is set only on this branch. onPostExecute reads it only when
			// mResult is true, which only this branch can set.
			request = params[0];
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(
					ServerAddress.resolve("https://api.example/shs/app/voiceNotice!notice.action"));
			
			try {
				StringBody account = new StringBody(request.account);
				StringBody callNum = new StringBody(request.callNum);
				StringBody imsi = new StringBody(request.imsi);
				// Only content gets explicit UTF-8. The other text parts use StringBody's default
				// charset.
				StringBody content = null;
				if (request.content != null) {
					Charset charset = Charset.forName("UTF-8");
					content = new StringBody(request.content, charset);
				}

				// Content and audio parts are optional and are left out when null. Account,
				// callNum and imsi are always sent.
				FileBody filebody = null;
				if (request.audioFile != null) {
					filebody = new FileBody(request.audioFile);
				}

				MultipartEntity reqEntity = new MultipartEntity();
				reqEntity.addPart("notice.account", account);
				reqEntity.addPart("notice.callNum", callNum);
				reqEntity.addPart("notice.imsi", imsi);
				if (content != null) {
					reqEntity.addPart("notice.content", content);
				}

				if (filebody != null) {
					reqEntity.addPart("data", filebody);
				}

				httppost.setEntity(reqEntity);

				HttpResponse response = httpclient.execute(httppost);
				// A status other than 200, or a non-JSON content type, is reported as a network
				// failure.
				if (response.getStatusLine().getStatusCode() == 200) {
					String contentType = response.getFirstHeader("Content-Type")
							.getValue();
					if (contentType.toLowerCase().contains("json")) {
						HttpEntity resEntity = response.getEntity();
						String resStr = EntityUtils.toString(resEntity);
						JSONObject jsonRoot = new JSONObject(resStr);
						// A missing "success" or "msg" key throws into the catch below. The result
						// then keeps mResult false and reports a network failure.
						boolean success = jsonRoot.getBoolean("success");
						String msg = jsonRoot.getString("msg");
						result.mResult = success;
						result.mDesc = msg;
					} else {
						result.mResult = false;
						result.mDesc = mContext.getString(R.string.alert_fail_network);
					}

				} else {
					result.mResult = false;
					result.mDesc = mContext.getString(R.string.alert_fail_network);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result.mResult = false;
				result.mDesc = mContext.getString(R.string.alert_fail_network);
			} finally {
				try {
					// Shutting down the connection manager releases this one-off client's
					// connections.
					httpclient.getConnectionManager().shutdown();
				} catch (Exception ignore) {
					// NOTE: okay to ignore.
				}
			}
		}
		return result;
	}
	
	@Override
	protected void onPostExecute(SendResult result){
		Toast.makeText(mContext, result.mDesc, Toast.LENGTH_SHORT).show();
		if(result.mResult){
			// add to db.
			ContentValues values = new ContentValues();
			// The row is stored as read, with the current time, addressed to the number that was
			// called.
			values.put("body", "您成功发送了一条语音电话信息！");
			values.put("address", request.callNum);
			values.put("protocol", "sms");
			values.put("read", 1);
			values.put("type", Telephony.Sms.MESSAGE_TYPE_SENT);
			values.put("date", System.currentTimeMillis());
			SqliteWrapper.insert(mContext, mContext.getContentResolver(), Telephony.Sms.CONTENT_URI, values);
			
			// Lets the compose screen reload so the new row shows.
			Intent intent = new Intent("BROADCAST.UI.COMPOSE_MESSAGE_REFRESH");
            mContext.sendBroadcast(intent);
			
			// Only closes the screen when the task was started from the recorder activity.
			if(mContext instanceof AudioRecorderActivity){
				AudioRecorderActivity recorder = (AudioRecorderActivity) mContext;
				recorder.finish();
			}
		}
		mProgressDialog.dismiss();
	}
}
