package com.welravia.SmsHelper.activity.base;

import android.app.ActionBar;
import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * 带侧滑菜单的FragmentActivity，同时像ActivityGroup一样管理内嵌的Activity(TabHost的各个Tab)：
 * 内容和菜单都放在SlidingMenu里，LocalActivityManager随本Activity的生命周期分发。
 */
public class SlidingFragmentActivityGroup extends FragmentActivity {
	private static final String STATES_KEY = "android:states";

	private LocalActivityManager mLocalActivityManager;
	private SlidingMenu mSlidingMenu;
	private final SupportActionBar mSupportActionBar = new SupportActionBar();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		super.setContentView(mSlidingMenu);
		mLocalActivityManager = new LocalActivityManager(this, true);
		mLocalActivityManager.dispatchCreate(savedInstanceState != null ? savedInstanceState.getBundle(STATES_KEY) : null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLocalActivityManager.dispatchResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Bundle state = mLocalActivityManager.saveInstanceState();
		if (state != null) {
			outState.putBundle(STATES_KEY, state);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mLocalActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onStop() {
		super.onStop();
		mLocalActivityManager.dispatchStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLocalActivityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	/**
	 * 侧滑菜单(在内容下面)的布局
	 */
	public void setBehindContentView(int layoutResID) {
		mSlidingMenu.setMenu(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public LocalActivityManager getLocalActivityManager() {
		return mLocalActivityManager;
	}

	public SupportActionBar getSupportActionBar() {
		return mSupportActionBar;
	}

	/**
	 * 窗口的标题栏(主题没有标题栏时什么也不做)
	 */
	public class SupportActionBar {
		public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
			ActionBar bar = getActionBar();
			if (bar != null) bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}

		public void hide() {
			ActionBar bar = getActionBar();
			if (bar != null) bar.hide();
		}
	}
}
