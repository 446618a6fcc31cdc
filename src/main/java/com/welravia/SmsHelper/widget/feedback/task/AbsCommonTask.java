package com.welravia.SmsHelper.widget.feedback.task;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welravia.android.api.FFCSClient;
import com.welravia.android.api.PhpClient;

/**
 * 反馈的异步任务基类：可显示进度框，完成后把结果交给AsyncUpdate.updateViews
 */
public abstract class AbsCommonTask extends AsyncTask<Object, Void, Integer> {

	/** 意见提交地址 */
	public static final String OPINION_URL = "http://203.0.113.10:8088/jforum/opinion_sumbit";

	protected Context mContext;
	protected FFCSClient client;
	private AsyncUpdate asyncUpdate;
	private int taskType;
	private boolean showProgressDialog;
	private int progressMessage;
	private ProgressDialog progressDialog;

	public AbsCommonTask(AsyncUpdate asyncUpdate, Context mContext, int taskType) {
		this.asyncUpdate = asyncUpdate;
		this.mContext = mContext;
		this.taskType = taskType;
		client = new PhpClient(OPINION_URL, "YOUR_APP_KEY", "YOUR_APP_SECRET", mContext);
	}

	public void setShowProgressDialog(boolean showProgressDialog) {
		this.showProgressDialog = showProgressDialog;
	}

	public void setProgressMessage(int progressMessage) {
		this.progressMessage = progressMessage;
	}

	@Override
	protected void onPreExecute() {
		if (showProgressDialog) {
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(progressMessage != 0 ? mContext.getString(progressMessage) : "请稍候...");
			progressDialog.show();
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		asyncUpdate.updateViews(taskType, result == null ? AsyncUpdate.FAIL : result);
	}
}
