/*
 * Hosts three tabs, each running ClassicMmsCategoryActivity for one category, with "item" set to
 * 0, 1 and 2 in that order. TAG_PAGE decides forward mode, and it defaults to FLAG_FORWARD when
 * the extra is absent. In forward mode each child intent also carries TAG_REQUEST_CONTENT, so the
 * child passes the flag to its browse screen. When that screen returns OK, the child sets its
 * result on this activity and finishes.
 */
package com.welravia.SmsHelper.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseTabActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * @note：实现Tab效果，三个子tab才相当于目录
 */
public class ClassicMmsTabActivity extends BaseTabActivity {

	private static final int ITEM_FESTIVAL = 0;
	private static final int ITEM_HUMOR = 1;
	private static final int ITEM_RECOMEND = 2;
	private boolean mIsForward;
	public static final String TAG_PAGE = "tag_page";
	public static final int FLAG_NORMAL = 0;
	public static final int FLAG_FORWARD = 1;

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.title_classic_mms);
	}

	@Override
	protected boolean onBackable() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only an explicit value other than FLAG_FORWARD, such as FLAG_NORMAL, turns forward mode
		// off.
		mIsForward = this.getIntent().getIntExtra(TAG_PAGE, FLAG_FORWARD) == FLAG_FORWARD;
		// 加载布局
		setContentView(R.layout.activity_classic_mms_main);
		buildTabSpec();
	}

	/**
	 * 构造标签
	 */
	private void buildTabSpec() {
		List<TabItem> tabItems = getTabItems();

		// Tabs are added in list order, so the festival, humor and recommend tabs appear in that
		// order. Each indicator is a custom inflated view holding the title.
		for (TabItem tabItem : tabItems) {
			// 处理每一个tab的事情！
			View tabItemView = getLayoutInflater().inflate(R.layout.item_tab_nav_category, null);
			TextView tvTabItem = (TextView) tabItemView.findViewById(R.id.tab_item_tv);
			tvTabItem.setText(tabItem.getTitle());
			// 设置标签
			TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tabItem.getTitle());
			tabSpec.setIndicator(tabItemView);
			tabSpec.setContent(tabItem.getIntent());
			getTabHost().addTab(tabSpec);
		}
	}

	private List<TabItem> getTabItems() {
		List<TabItem> tabs = new ArrayList<TabItem>();
		// The "item" extra is read by ClassicMmsCategoryActivity.initItem to pick which category
		// the tab shows.
		Intent festivalIntent = new Intent(this, ClassicMmsCategoryActivity.class);
		festivalIntent.putExtra("item", ITEM_FESTIVAL);
		if (mIsForward) {
			festivalIntent.putExtra(ClassicMmsCategoryActivity.TAG_REQUEST_CONTENT, ClassicMmsCategoryActivity.FLAG_REQUEST_CONTENT);
		}
		TabItem festivalItem = new TabItem(getString(R.string.tab_festival), festivalIntent);

		Intent humorIntent = new Intent(this, ClassicMmsCategoryActivity.class);
		humorIntent.putExtra("item", ITEM_HUMOR);
		if (mIsForward) {
			humorIntent.putExtra(ClassicMmsCategoryActivity.TAG_REQUEST_CONTENT, ClassicMmsCategoryActivity.FLAG_REQUEST_CONTENT);
		}
		TabItem humorItem = new TabItem(getString(R.string.tab_humor), humorIntent);

		Intent recomendIntent = new Intent(this, ClassicMmsCategoryActivity.class);
		recomendIntent.putExtra("item", ITEM_RECOMEND);
		if (mIsForward) {
			recomendIntent.putExtra(ClassicMmsCategoryActivity.TAG_REQUEST_CONTENT, ClassicMmsCategoryActivity.FLAG_REQUEST_CONTENT);
		}
		TabItem recomendItem = new TabItem(getString(R.string.tab_recomand), recomendIntent);

		tabs.add(festivalItem);
		tabs.add(humorItem);
		tabs.add(recomendItem);
		return tabs;
	}

	/**
	 * 内部类：标签
	 * 
	 * 
	 */
	class TabItem {
		private String title;
		private Intent intent;

		public TabItem(String title, Intent intent) {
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

}
