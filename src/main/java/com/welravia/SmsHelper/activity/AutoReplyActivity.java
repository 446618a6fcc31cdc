/*
 * Shows the auto-reply settings screen with three sections: holiday, normal and uncatch-call. Each
 * section has a checkbox that saves an on/off flag to AppPreference and enables or greys out that
 * section's block of setting rows. initViews looks up every row, gives it a listener that opens a
 * config activity for result, and fills its subtitle from stored preferences. Any return from
 * those activities runs initViews again, so subtitles and the target of each content row follow
 * what was just saved. The holiday and normal checkboxes exclude each other: checking one unchecks
 * the other, whose listener then stores false for it.
 */
package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.UserAnalyzer;

import java.util.Date;

public class AutoReplyActivity extends BaseActivity{
	/**
	 * Subtitle labels indexed by the stored holiday or normal range value, so that value must be
	 * 0, 1 or 2; index 2 is the group range, matching RANGE_GROUP.
	 */
	private static final int[] REPLY_RANGE = {R.string.reply_range_of_all_people,R.string.reply_range_of_all_addressbook,R.string.reply_range_of_group};
	/**
	 * Labels for the uncatch-call range, indexed by its stored value, which therefore must be 0 or
	 * 1.
	 */
	private static final int[] UNCATCH_REPLY_RANGE = {R.string.reply_range_of_all_uncatch_people,R.string.reply_range_of_all_uncatch_addressbook};
	private static final int RANGE_GROUP = 2;
	/**
	 * Sent with every forwarded activity; onActivityResult refreshes the screen only for this
	 * code.
	 */
	private static final int REQUEST_CODE_FORWARD_ACTIVITY = 1;
	
	private View mHolidayView;
	private CheckBox mHolidayChecker;
	private LinearLayout mHolidayConfigView;
	
	private View mNormalView;
	private CheckBox mNormalChecker;
	private LinearLayout mNormalConfigView;
	
	private View mUncatchCallView;
	private CheckBox mUncatchCallChecker;
	private LinearLayout mUncatchCallConfigView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_auto_reply);
		initViews();
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_auto_reply);
	}
	
	/**
	 * Runs on create and again after each forwarded activity returns, so each call re-finds the
	 * views and replaces the click and check listeners set by the previous call.
	 */
	private void initViews() {
		mHolidayView = findViewById(R.id.auto_reply_holiday);
		mHolidayConfigView = (LinearLayout)mHolidayView.findViewById(R.id.auto_reply_holiday_config);
		mHolidayChecker = (CheckBox) mHolidayView.findViewById(R.id.checker);
		mHolidayChecker.setOnCheckedChangeListener(new HolidayConfigListener());
		
		//假日配置
		View holidayReplyTimeItemView = mHolidayConfigView.findViewById(R.id.item_reply_time);
		Intent holidayAutoReplyTimeConfigIntent = new Intent(this,AutoReplyTimeConfigActivity.class);
		// Page flag 1 marks the holiday section; the normal section sends 2 and the uncatch-call
		// section 3, the same values AutoReplyContentConfigActivity uses as TAG_HOLIDAY,
		// TAG_NORMAL and TAG_UNCATCH_CALL.
		holidayAutoReplyTimeConfigIntent.putExtra("flag_page", 1);
		holidayReplyTimeItemView.setOnClickListener(new ForwardActivityListener(holidayAutoReplyTimeConfigIntent));
		TextView holidayReplyTimeSubTitle = (TextView)holidayReplyTimeItemView.findViewById(R.id.sub_title);
		long holidayReplyStartDate = AppPreference.getLong("auto_reply.holiday_start_date", 0L);
		logger.debug("holidayReplyTimeSubTitle="+holidayReplyTimeSubTitle);
		logger.debug("holidayReplyStartDate="+holidayReplyStartDate);
		// A stored start date of 0 means none has been set, so the subtitle stays empty rather
		// than showing the epoch.
		holidayReplyTimeSubTitle.setText(holidayReplyStartDate == 0 ? "" : DateUtil.getDateStr(new Date(holidayReplyStartDate), "yyyy-MM-dd HH:mm:ss"));
		
		View holidayReplyRangeItemView = mHolidayConfigView.findViewById(R.id.item_reply_range);
		Intent holidayAutoReplyRangeConfigIntent = new Intent(this,AutoReplyRangeConfigActivity.class);
		holidayAutoReplyRangeConfigIntent.putExtra("flag_page", 1);
		holidayReplyRangeItemView.setOnClickListener(new ForwardActivityListener(holidayAutoReplyRangeConfigIntent));
		TextView holidayReplyRangeSubTitle =  (TextView) holidayReplyRangeItemView.findViewById(R.id.sub_title);
		holidayReplyRangeSubTitle.setText(REPLY_RANGE[AppPreference.getInt("auto_reply.holiday_range", 0)]);
		
		View holidayReplyConentItemView = mHolidayConfigView.findViewById(R.id.item_reply_content);
		Intent holidayAutoReplyContentConfigIntent;
		// With the group range (2), replies are set per group, so the content row opens the group
		// content page; ranges 0 and 1 open the single-text editor with the holiday tag. The
		// target is fixed when the row is built, which is why initViews reruns after the range
		// page returns.
		if(AppPreference.getInt("auto_reply.holiday_range", 0) == RANGE_GROUP){
			holidayAutoReplyContentConfigIntent = new Intent(this,AutoReplyGroupContentConfigActivity.class);
			holidayAutoReplyContentConfigIntent.putExtra("flag_page", 1);
		} else {
			holidayAutoReplyContentConfigIntent = new  Intent(this,AutoReplyContentConfigActivity.class);
			holidayAutoReplyContentConfigIntent.putExtra(AutoReplyContentConfigActivity.FLAG_PAGE,AutoReplyContentConfigActivity.TAG_HOLIDAY);
		}
		holidayReplyConentItemView.setOnClickListener(new ForwardActivityListener(holidayAutoReplyContentConfigIntent));
		TextView holidayReplyContentSubTitle = (TextView)holidayReplyConentItemView.findViewById(R.id.sub_title);
		holidayReplyContentSubTitle.setText(getHolidayReplyContent());
		
		View holidayReplyKeyworsItemView = mHolidayConfigView.findViewById(R.id.item_reply_keywords);
		Intent holidayReplyKeywordsIntent = new Intent(this,AutoReplyKeywordsActivity.class);
		// This row's intent carries no page flag.
		holidayReplyKeyworsItemView.setOnClickListener(new ForwardActivityListener(holidayReplyKeywordsIntent));
		
		//日常配置
		mNormalView = findViewById(R.id.auto_reply_normal);
		mNormalConfigView  = (LinearLayout)mNormalView.findViewById(R.id.auto_reply_normal_config);
		mNormalChecker = (CheckBox)mNormalView.findViewById(R.id.checker);
		mNormalChecker.setOnCheckedChangeListener(new NormalConfigListener());
		View normalReplyTimeItemView = mNormalConfigView.findViewById(R.id.item_reply_time);
		Intent normalAutoReplyTimeConfigIntent = new Intent(this,AutoReplyTimeConfigActivity.class);
		normalAutoReplyTimeConfigIntent.putExtra("flag_page", 2);
		normalReplyTimeItemView.setOnClickListener(new ForwardActivityListener(normalAutoReplyTimeConfigIntent));
		TextView normalReplyTimeSubTitle = (TextView)normalReplyTimeItemView.findViewById(R.id.sub_title);
		long normalReplyStartDate = AppPreference.getLong("auto_reply.normal_start_date", 0L);
		normalReplyTimeSubTitle.setText(normalReplyStartDate == 0 ? "" : DateUtil.getDateStr(new Date(normalReplyStartDate), "yyyy-MM-dd HH:mm:ss"));
		
		View normalReplyRangeItemView = mNormalConfigView.findViewById(R.id.item_reply_range);
		Intent normalAutoReplyRangeConfigIntent = new Intent(this,AutoReplyRangeConfigActivity.class);
		normalAutoReplyRangeConfigIntent.putExtra("flag_page", 2);
		normalReplyRangeItemView.setOnClickListener(new ForwardActivityListener(normalAutoReplyRangeConfigIntent));
		TextView normalReplyRangeSubTitle =  (TextView) normalReplyRangeItemView.findViewById(R.id.sub_title);
		normalReplyRangeSubTitle.setText(REPLY_RANGE[AppPreference.getInt("auto_reply.normal_range", 0)]);
		
		View normalReplyConentItemView = mNormalConfigView.findViewById(R.id.item_reply_content);
		Intent normalAutoReplyContentConfigIntent;
		// Same choice as the holiday section, driven by the normal range and sending page flag 2.
		if(AppPreference.getInt("auto_reply.normal_range", 0) == RANGE_GROUP){
			normalAutoReplyContentConfigIntent = new Intent(this,AutoReplyGroupContentConfigActivity.class);
			normalAutoReplyContentConfigIntent.putExtra("flag_page", 2);
		} else {
			normalAutoReplyContentConfigIntent = new  Intent(this,AutoReplyContentConfigActivity.class);
			normalAutoReplyContentConfigIntent.putExtra(AutoReplyContentConfigActivity.FLAG_PAGE,AutoReplyContentConfigActivity.TAG_NORMAL);
		}
		
		normalReplyConentItemView.setOnClickListener(new ForwardActivityListener(normalAutoReplyContentConfigIntent));
		TextView normalReplyContentSubTitle = (TextView)normalReplyConentItemView.findViewById(R.id.sub_title);
		normalReplyContentSubTitle.setText(getNormalReplyContent());
		
		//未接来电
		mUncatchCallView = findViewById(R.id.auto_reply_uncatch_call);
		mUncatchCallConfigView  = (LinearLayout)mUncatchCallView.findViewById(R.id.auto_reply_uncatch_call_config);
		mUncatchCallChecker = (CheckBox)mUncatchCallView.findViewById(R.id.checker);
		mUncatchCallChecker.setOnCheckedChangeListener(new UncatchCallListener());
		
		View uncatchCallReplyRangeItemView = mUncatchCallConfigView.findViewById(R.id.item_reply_range);
		Intent uncatchCallAutoReplyRangeConfigIntent = new Intent(this,AutoReplyRangeConfigActivity.class);
		uncatchCallAutoReplyRangeConfigIntent.putExtra("flag_page", 3);
		uncatchCallReplyRangeItemView.setOnClickListener(new ForwardActivityListener(uncatchCallAutoReplyRangeConfigIntent));
		TextView uncatchCallReplyRangeSubTitle =  (TextView) uncatchCallReplyRangeItemView.findViewById(R.id.sub_title);
		uncatchCallReplyRangeSubTitle.setText(UNCATCH_REPLY_RANGE[AppPreference.getInt("auto_reply.uncatch_call_range", 0)]);
			
		View uncatchCallReplyConentItemView = mUncatchCallConfigView.findViewById(R.id.item_reply_content);
		// The uncatch-call section has no group range, so its content row always opens the
		// single-text editor.
		Intent uncatchCallAutoReplyContentConfigIntent = new  Intent(this,AutoReplyContentConfigActivity.class);
		uncatchCallAutoReplyContentConfigIntent.putExtra(AutoReplyContentConfigActivity.FLAG_PAGE,AutoReplyContentConfigActivity.TAG_UNCATCH_CALL);
		
		uncatchCallReplyConentItemView.setOnClickListener(new ForwardActivityListener(uncatchCallAutoReplyContentConfigIntent));
		TextView uncatchCallReplyContentSubTitle = (TextView)uncatchCallReplyConentItemView.findViewById(R.id.sub_title);
		uncatchCallReplyContentSubTitle.setText(getUncatchCallContent());
		
		// Checkbox states are applied only after all listeners are attached. A setChecked that
		// changes the box's state runs its listener, which rewrites the same preference, may
		// uncheck the other of holiday and normal, and logs through UserAnalyzer. enableConfigView
		// is still called directly because setChecked with an unchanged state runs no listener.
		boolean holidayOpen = AppPreference.getBoolean("auto_reply.holiday_open", false);
		mHolidayChecker.setChecked(holidayOpen);
		enableConfigView(mHolidayConfigView, holidayOpen);
		boolean normalOpen = AppPreference.getBoolean("auto_reply.normal_open", false);
		mNormalChecker.setChecked(normalOpen);
		enableConfigView(mNormalConfigView, normalOpen);
		boolean uncatchCallOpen = AppPreference.getBoolean("auto_reply.uncatch_call_open", false);
		mUncatchCallChecker.setChecked(uncatchCallOpen);
		enableConfigView(mUncatchCallConfigView, uncatchCallOpen);
	}
	
	/**
	 * When the holiday range is the group range, the subtitle shows the group label instead of one
	 * text, since content then lives per group; otherwise it is the stored text or the default
	 * reply.
	 */
	private String getHolidayReplyContent(){
		return AppPreference.getInt("auto_reply.holiday_range", 0) == RANGE_GROUP ? getString(R.string.reply_range_of_group) : AppPreference.getString("auto_reply.holiday_content", getString(R.string.default_reply_content));
	}
	
	/**
	 * Same rule as getHolidayReplyContent, applied to the normal section's keys.
	 */
	private String getNormalReplyContent(){
		return AppPreference.getInt("auto_reply.normal_range", 0) == RANGE_GROUP ? getString(R.string.reply_range_of_group) : AppPreference.getString("auto_reply.normal_content", getString(R.string.default_reply_content));
	}
	
	private String getUncatchCallContent(){
		return AppPreference.getString("auto_reply.uncatch_call_content", this.getString(R.string.default_reply_content));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is ignored: any return, saved or cancelled, rebuilds every row so
		// subtitles and content targets match the current preferences, then the header is
		// re-initialised.
		if(REQUEST_CODE_FORWARD_ACTIVITY == requestCode){
			initViews();
			reInitHeader();
		}
	}

	private class ForwardActivityListener implements View.OnClickListener{
		public Intent intent;
		public ForwardActivityListener(Intent intent){
			this.intent = intent;
		}
		@Override
		public void onClick(View v) {
			AutoReplyActivity.this.startActivityForResult(intent, REQUEST_CODE_FORWARD_ACTIVITY);
		}
	}
	
	/**
	 * Stores the holiday flag first, then on checking unchecks the normal box if it is checked.
	 * That fires NormalConfigListener with false, which stores false for normal and greys its
	 * block, so checking one box leaves at most one of the two on.
	 */
	private class HolidayConfigListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppPreference.putBoolean("auto_reply.holiday_open", isChecked);
			if(isChecked){
				if(mNormalChecker.isChecked() == isChecked){
					mNormalChecker.setChecked(!isChecked);
				}
				UserAnalyzer.autoReply(AutoReplyActivity.this, UserAnalyzer.AutoReply.HOLIDAY);
			}
			
			enableConfigView(mHolidayConfigView, isChecked);
		}
	}
	
	/**
	 * Mirror of HolidayConfigListener: checking normal turns holiday off through the holiday
	 * listener.
	 */
	private class NormalConfigListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppPreference.putBoolean("auto_reply.normal_open", isChecked);
			if(isChecked){
				if(mHolidayChecker.isChecked() == isChecked){
					mHolidayChecker.setChecked(!isChecked);
				}
				UserAnalyzer.autoReply(AutoReplyActivity.this, UserAnalyzer.AutoReply.NORMAL);
			}
			enableConfigView(mNormalConfigView, isChecked);
		}
	}
	
	/**
	 * Independent of the other two sections; it only stores its flag, toggles its block and logs
	 * through UserAnalyzer when turned on.
	 */
	private class UncatchCallListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppPreference.putBoolean("auto_reply.uncatch_call_open", isChecked);
			enableConfigView(mUncatchCallConfigView, isChecked);
			if(isChecked){
				UserAnalyzer.autoReply(AutoReplyActivity.this, UserAnalyzer.AutoReply.UN_OPEN_CALL);
			}
		}
	}
	
	/**
	 * Walks the view tree depth-first. The group itself and every TextView child (which includes
	 * buttons and edit texts) take the new enabled state, nested groups are walked the same way,
	 * and other views are left unchanged. A null view fails the instanceof test and returns
	 * without change.
	 */
	private void enableConfigView(ViewGroup view,boolean enabled) {
		if(view instanceof ViewGroup){
			view.setEnabled(enabled);
			for(int i=0;i<view.getChildCount();i++){
				View v = view.getChildAt(i);
				if(v instanceof TextView){
					v.setEnabled(enabled);
				} else if(v instanceof ViewGroup){
					enableConfigView((ViewGroup) v, enabled);
				}
			}
		} else {
			return ;
		}
	}
}
