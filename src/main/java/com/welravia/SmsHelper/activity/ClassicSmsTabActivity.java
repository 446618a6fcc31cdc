/*
 * Hosts three tabs of classic SMS categories (festival, humor, recommended) and a search box that
 * opens ClassicSmsSearchContentActivity for the typed term. onCreate reads the forward flag before
 * buildTabSpec because both the tab intents and the search button use it to put their screens in
 * picker mode. A text returned with RESULT_OK from the search screen is passed straight back to
 * this screen's caller, and this screen then closes.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 经典短信列表页(展示节日、幽默、推荐三个不同的分类页面)
 */
public class ClassicSmsTabActivity extends BaseTabActivity {
	
	/**
	 * A caller sets TAG_PAGE to FLAG_FORWARD to open the tabs in picker mode.
	 */
	public static final String TAG_PAGE = "tag_page";
	public static final int FLAG_FORWARD = 1;
	
	private Button mSearchBtn;
	
	private EditText mSearchEt;
	
	/**
	 * Trimmed search text, kept in step with the edit box and sent under the content key, which
	 * the search screen reads.
	 */
	private String mContent = "";
	
	private static final int REQUEST_CODE_SEARCH = 1;
	
	private boolean mIsForward;
	
	private static final int ITEM_FESTIVAL = 0;
	private static final int ITEM_HUMOR = 1;
	private static final int ITEM_RECOMMEND = 2;
	
	class TabItem{
		
		private String title;
		
		private Intent intent;
		
		public TabItem(String title, Intent intent){
			this.title = title;
			this.intent = intent;
		}

		public Intent getIntent() {
			return intent;
		}

		public String getTitle() {
			return title;
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mIsForward = getIntent().getIntExtra(TAG_PAGE, 0) == FLAG_FORWARD;
		setContentView(R.layout.activity_classic_sms_main);
		buildTabSpec();
		mSearchBtn = (Button) findViewById(R.id.ok_btn);
		mSearchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ClassicSmsTabActivity.this, ClassicSmsSearchContentActivity.class);
				intent.putExtra("content", mContent);
				// In forward mode the search screen opens in picker mode, so a tapped text comes
				// back to onActivityResult.
				if(mIsForward){
					intent.putExtra(ClassicSmsSearchContentActivity.TAG_REQUEST_CONTENT, ClassicSmsSearchContentActivity.FLAG_REQUEST_CONTENT);
				}
				startActivityForResult(intent, REQUEST_CODE_SEARCH);
			}
		});
		
		mSearchEt = (EditText) findViewById(R.id.search_et);
		mSearchEt.setHint(R.string.hint_need_content);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The search button is shown only while the trimmed text is non-empty, so
				// whitespace alone cannot start a search.
				mSearchBtn.setVisibility(s.toString().trim().length() > 0 ? View.VISIBLE : View.GONE);
				mContent = s.toString().trim();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_classic_sms);
	}
	
	@Override
	protected boolean onBackable() {
		return true;
	}
	
	private void buildTabSpec(){
		List<TabItem> tabItems = getTabItems();
		for(TabItem tabItem : tabItems){
			//Tab
			View tabItemView = getLayoutInflater().inflate(R.layout.item_tab_nav_category, null);
			TextView tvTabItem = (TextView) tabItemView.findViewById(R.id.tab_item_tv);
			tvTabItem.setText(tabItem.getTitle());
			
			// Each tab is tagged with its title, and its content is the category screen started by
			// that tab's intent.
			TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabItem.getTitle());
			tabSpec.setIndicator(tabItemView);
			tabSpec.setContent(tabItem.getIntent());
			getTabHost().addTab(tabSpec);
		}
	}
	
	private List<TabItem> getTabItems(){
		List<TabItem> tabs = new ArrayList<TabItem>();
		
		Intent festivalIntent = new Intent(this, ClassicSmsCategoryActivity.class);
		festivalIntent.putExtra("item", ITEM_FESTIVAL);
		if(mIsForward){
			// tag_request_content with value 1 uses the same key and value as the search screen's
			// picker-mode constants.
			festivalIntent.putExtra("tag_request_content", 1);
		}
		TabItem festivalItem = new TabItem(getString(R.string.tab_festival), festivalIntent);
		
		Intent humorIntent = new Intent(this, ClassicSmsCategoryActivity.class);
		humorIntent.putExtra("item", ITEM_HUMOR);
		if(mIsForward){
			humorIntent.putExtra("tag_request_content", 1);
		}
		TabItem humorItem = new TabItem(getString(R.string.tab_humor), humorIntent);
		
		Intent recomendIntent = new Intent(this, ClassicSmsCategoryActivity.class);
		recomendIntent.putExtra("item", ITEM_RECOMMEND);
		if(mIsForward){
			recomendIntent.putExtra("tag_request_content", 1);
		}
		TabItem recomendItem = new TabItem(getString(R.string.tab_recomand), recomendIntent);
		
		tabs.add(festivalItem);
		tabs.add(humorItem);
		tabs.add(recomendItem);
		
		return tabs;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful search result is relayed, with its data; a cancelled search leaves
		// this screen open.
		if(requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK){
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}
	
}
