package com.welravia.SmsHelper.widget.feedback.soruce;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * 没有网络时的提示框
 */
public class NotNetDialog {

	private Activity activity;

	public NotNetDialog(Activity activity) {
		this.activity = activity;
	}

	public void show() {
		new AlertDialog.Builder(activity).setTitle("提醒").setMessage("网络不可用，请检查网络设置！")
				.setPositiveButton("确定", null).show();
	}
}
