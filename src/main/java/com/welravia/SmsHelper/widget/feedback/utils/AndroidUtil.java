/*
 * Sets the text of the top bar title view (R.id.top_title) in the given activity's current layout.
 */
package com.welravia.SmsHelper.widget.feedback.utils;

import android.app.Activity;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

public class AndroidUtil {

	/**
	 * 给 topbar 加文字
	 *
	 * @param activity
	 * @param text
	 */
	public static void setTextView2(Activity activity, String text) {
		TextView title_tv = (TextView) activity.findViewById(R.id.top_title);
		title_tv.setText(text);
	}
}
