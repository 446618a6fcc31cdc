package com.welravia.SmsHelper.activity.base;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

/**
 * 各Base*Activity共用的标题栏：标题栏的控件(tv_head_title、btn_left_header、btn_right_header)在各界面自己的布局里。
 */
class BaseHeader {

	/**
	 * 界面布局的根View，作为actionbar交给initHeader；没有布局时返回null
	 */
	static View find(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
	}

	/**
	 * 写入标题；可返回时显示左边按钮并点击关闭界面，不可返回时左边按钮由布局自己决定
	 */
	static void bind(final Activity activity, View actionbar, String title, boolean backable) {
		TextView titleView = (TextView) actionbar.findViewById(R.id.tv_head_title);
		if (titleView != null && title != null) {
			titleView.setText(title);
		}
		View backBtn = actionbar.findViewById(R.id.btn_left_header);
		if (backBtn != null && backable) {
			backBtn.setVisibility(View.VISIBLE);
			backBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.finish();
				}
			});
		}
	}
}
