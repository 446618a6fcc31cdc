/*
 * Lets the user choose who receives auto-replies for one of three pages (holiday, normal or
 * missed-call), chosen by the intent's flag_page. Every RadioButton under the group view is
 * collected in layout order, and a button's index in that list is what the page's preference key
 * stores. On start the stored index is checked and the page is reported to UserAnalyzer. The
 * missed-call page hides the group option and uses its own labels.
 */
package com.welravia.SmsHelper.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.util.UserAnalyzer;

import java.util.ArrayList;
import java.util.List;

public class AutoReplyRangeConfigActivity extends BaseActivity {

	public final static String FLAG_PAGE = "flag_page";
	public final static int TAG_HOLIDAY = 1;
	public final static int TAG_NORMAL = 2;
	public final static int TAG_UNCATCH_CALL = 3;
	private RadioButton mAddressBookRadioBtn;
	private RadioButton mAllPeopleRadioBtn;
	/**
	 * The position here is the number saved to preferences and read back by initRadioGroup.
	 */
	private List<RadioButton> mButtonGroup = new ArrayList<RadioButton>();
	private int mPageTag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPageTag = getIntent().getIntExtra(FLAG_PAGE, 0);
		setContentView(R.layout.activity_auto_reply_range_config);
		initViews();
	}

	private void initViews() {
		ViewGroup groupView = (ViewGroup) findViewById(R.id.group);
		mAllPeopleRadioBtn = (RadioButton) findViewById(R.id.reply_range_of_all_people);
		mAddressBookRadioBtn = (RadioButton) findViewById(R.id.reply_range_of_all_addressbook);
		// Must run before initRadioGroup, which indexes into the list this fills.
		setupRadioGroup(groupView);
		initRadioGroup();
		if (mPageTag == TAG_UNCATCH_CALL) {
			// The hidden option stays in mButtonGroup, so stored indexes keep the same meaning on
			// every page.
			groupView.findViewById(R.id.reply_range_of_group).setVisibility(
					View.GONE);
			mAllPeopleRadioBtn
					.setText(R.string.reply_range_of_all_uncatch_people);
			mAddressBookRadioBtn
					.setText(R.string.reply_range_of_all_uncatch_addressbook);
		} else {
			mAllPeopleRadioBtn.setText(R.string.reply_range_of_all_people);
			mAddressBookRadioBtn.setText(R.string.reply_range_of_all_addressbook);
		}

	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.reply_range);
	}

	private class RadioButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Exclusivity is done by hand: the tapped button is checked and every other collected
			// button unchecked, since they may sit in nested layouts rather than one RadioGroup.
			for (int i = 0; i < mButtonGroup.size(); i++) {
				RadioButton radio = mButtonGroup.get(i);
				if (radio == v) {
					radio.setChecked(true);
					if (mPageTag == TAG_HOLIDAY) {
						// For example, tapping the second collected button stores 1 under the
						// holiday key.
						AppPreference.putInt("auto_reply.holiday_range", i);
					} else if (mPageTag == TAG_NORMAL) {
						AppPreference.putInt("auto_reply.normal_range", i);
					} else if (mPageTag == TAG_UNCATCH_CALL) {
						AppPreference.putInt("auto_reply.uncatch_call_range", i);
					}
				} else {
					radio.setChecked(false);
				}
			}
		}

	}

	private void setupRadioGroup(ViewGroup view) {

		// Recurses depth-first, so buttons are added in the order they appear in the layout tree.
		for (int i = 0; i < view.getChildCount(); i++) {
			View v = view.getChildAt(i);
			if (v instanceof RadioButton) {
				mButtonGroup.add((RadioButton) v);
				((RadioButton) v)
						.setOnClickListener(new RadioButtonClickListener());
			} else if (v instanceof ViewGroup) {
				setupRadioGroup((ViewGroup) v);
			}
		}
	}

	private void initRadioGroup() {
		// An unrecognised page tag leaves range at 0 and checks the first button.
		int range = 0;
		if (mPageTag == TAG_HOLIDAY) {
			range = AppPreference.getInt("auto_reply.holiday_range", 0);
			UserAnalyzer.autoReply(this,
					UserAnalyzer.AutoReply.HOLIDAY_CFG_RANGE);
		} else if (mPageTag == TAG_NORMAL) {
			range = AppPreference.getInt("auto_reply.normal_range", 0);
			UserAnalyzer.autoReply(this, UserAnalyzer.AutoReply.NORMAL_CFG_RANGE);
		} else if (mPageTag == TAG_UNCATCH_CALL) {
			range = AppPreference.getInt("auto_reply.uncatch_call_range", 0);
			UserAnalyzer.autoReply(this,
					UserAnalyzer.AutoReply.UN_OPEN_CALL_CFG_RANGE);
		}
		// The stored value must be a valid index into mButtonGroup.
		mButtonGroup.get(range).setChecked(true);
	}

}
