package com.welravia.SmsHelper.activity.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * 带标题栏的FragmentActivity：子类的onCreate执行完后(onPostCreate)才初始化标题栏，所以getHeaderTitle可以用onCreate里设置的字段。
 */
public class BaseFragmentActivity extends FragmentActivity {
	protected Log logger = LogFactory.getLog(getClass());

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		reInitHeader();
	}

	/**
	 * 重新设置标题栏(标题、返回按钮，再调用initHeader)
	 */
	protected void reInitHeader() {
		View actionbar = BaseHeader.find(this);
		if (actionbar != null) {
			BaseHeader.bind(this, actionbar, getHeaderTitle(), onBackable());
			initHeader(actionbar);
		}
	}

	/**
	 * 标题栏的标题，默认为界面的label
	 */
	protected String getHeaderTitle() {
		return getTitle() == null ? null : getTitle().toString();
	}

	/**
	 * 是否显示返回按钮
	 */
	protected boolean onBackable() {
		return false;
	}

	/**
	 * 子类在这里设置标题栏的其它控件(如btn_right_header)
	 */
	protected void initHeader(View actionbar) {
	}
}
