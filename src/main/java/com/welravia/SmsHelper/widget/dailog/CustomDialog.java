package com.welravia.SmsHelper.widget.dailog;

import android.app.Dialog;
import android.content.Context;

/**
 * 用指定布局和主题的Dialog；布局在构造时就设置好，调用者可以马上findViewById
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context, int layout, int theme) {
		super(context, theme);
		setContentView(layout);
	}
}
