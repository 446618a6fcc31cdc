/*
 * Hosts a two-page pager with VagueFragment first and ExactFragment second. Under the two tab
 * labels sits a slider bar half the screen wide. Tapping a label and swiping a page both go
 * through changeTabView, which animates the slider, stores curIndex and recolours both labels. The
 * header title comes from the cached encryption mode. onCreate must call findView before initData,
 * which uses the views, and before setEvent.
 */
package com.welravia.SmsHelper.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.fragment.ExactFragment;
import com.welravia.SmsHelper.fragment.VagueFragment;

import java.util.ArrayList;
import java.util.List;

public class SmsEncryptListActivity extends FragmentActivity {
  	private ImageButton btn_left_header;
	private TextView tv_vague;
	private TextView tv_exact;
	private ImageView sliderBlock;
	
	private TextView tv_head_title;
	private String title = "白名单";
	/**
	 * curIndex is 0 for the vague tab and 1 for the exact tab, matching the positions in
	 * fragments. sliderWidth is filled in by initData.
	 */
	private int curIndex = 0;
	private int sliderWidth = 0;
	private ViewPager viewPager;
	private FragmentViewPagerAdapter adapter;
	private FragmentManager fm;
	/**
	 * The adapter serves pages from this list by position. initView fills it once, with the vague
	 * page at index 0 and the exact page at index 1.
	 */
	public List<Fragment> fragments = new ArrayList<Fragment>();

  	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_encrypt_list);
		findView();
		initData();
		setEvent();
	}

    private void findView() {
    	sliderBlock = (ImageView) findViewById(R.id.sliderBlock);
    	tv_exact = (TextView) findViewById(R.id.tv_exact);
    	tv_vague = (TextView) findViewById(R.id.tv_vague);
    	tv_head_title = (TextView)findViewById(R.id.tv_head_title);
        btn_left_header = (ImageButton) findViewById(R.id.btn_left_header);
        viewPager = (ViewPager)findViewById(R.id.viewPager);
    }
    
    private void setEvent(){
    	btn_left_header.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
		tv_vague.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// setCurrentItem triggers onPageSelected, which calls changeTabView again.
				// curIndex is already updated by then, so the second call does nothing.
				changeTabView(0);
				viewPager.setCurrentItem(0);
			}
		});
		tv_exact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTabView(1);
				viewPager.setCurrentItem(1);
			}
		});
    }
    
	/**
	 * index is the tab being left. Leaving tab 0 moves the bar from 0 to sliderWidth, and leaving
	 * tab 1 moves it from sliderWidth back to 0. setFillAfter keeps the bar drawn at its end
	 * position once the animation stops.
	 */
	private void playSliderAnim(int index) {
		float fromX = 0;
		if (index == 0) fromX = 0;
		else fromX = sliderWidth;
		
		float toX = 0;
		if (index == 1) toX = 0;
		else toX = sliderWidth;
		TranslateAnimation animtion = new TranslateAnimation(fromX, toX, 0, 0);
		animtion.setFillAfter(true);
		animtion.setDuration(250);
		sliderBlock.startAnimation(animtion);
	}	
	
    private void initData() {
    	// The division is integer, so a 1080-pixel-wide display gives 540 and a 1081-pixel display
    	// also gives 540.
    	sliderWidth = getWindowManager().getDefaultDisplay().getWidth() / 2;
    	initView();
    	updateView();
    }
    
    private void initView() {
    	boolean smsEncryptMode = AppPreference.getString("isRegisteredSmsEncrypt" + AppPreference.getString("account", ""), "").endsWith(",0");
    	// The mode SmsEncryptSettingActivity stores ("registered,open,mode", mode 0 white) chooses the title; unset, 黑名单.
    	title = (smsEncryptMode?"白名单":"黑名单");
    	
		tv_head_title.setText(title);
        btn_left_header.setVisibility(View.VISIBLE);
		
		// Sizing the bar to half the screen makes it cover exactly one of the two tab labels.
		ViewGroup.LayoutParams params = sliderBlock.getLayoutParams();
		params.width = sliderWidth;
		sliderBlock.setLayoutParams(params);
		
        fm = getSupportFragmentManager();
    	fragments.add(new VagueFragment());
    	fragments.add(new ExactFragment());
    	
        adapter = new FragmentViewPagerAdapter(fm);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(adapter);
    }
    
    private void updateView(){
    	// The selected tab gets the plain background and blue text. The other tab gets the hover
    	// background and black text.
    	tv_vague.setBackgroundResource(curIndex == 0 ? R.drawable.bg_item_setting_mid : R.drawable.bg_item_setting_mid_hover);
    	tv_vague.setTextColor(curIndex == 0 ? getResources().getColor(R.color.slider_BlueColor) : getResources().getColor(R.color.BlackColor));
    	tv_exact.setBackgroundResource(curIndex == 1 ? R.drawable.bg_item_setting_mid : R.drawable.bg_item_setting_mid_hover);
    	tv_exact.setTextColor(curIndex == 1 ? getResources().getColor(R.color.slider_BlueColor) : getResources().getColor(R.color.BlackColor));
    }
    
    private void changeTabView(int index){
		if (curIndex != index) {
			// The animation gets the old index, so it must run before curIndex is overwritten.
			// Selecting the tab that is already current does nothing.
			playSliderAnim(curIndex);
			curIndex = index;
			updateView();
		}
    }
    
    /**
     * The adapter also acts as the page-change listener, so a swipe updates the labels and the
     * slider the same way a tap does.
     */
    class FragmentViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener{
		public FragmentViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			changeTabView(position);
		}
	}
}
