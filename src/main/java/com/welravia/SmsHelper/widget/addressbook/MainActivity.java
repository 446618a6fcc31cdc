/*
 * Runs a contact picker that hosts three tab screens (address book, groups and recent contacts),
 * each running its own child activity inside a TabHost. The child screens add and remove Contact
 * objects in the static mChooseContacts set and then call getInstance().notifyDataSetChanged() so
 * the OK button shows the current count. Pressing OK returns the selected numbers, joined with
 * ";", in the "Contact" extra together with the caller's data URI. Text typed into the search bar
 * is forwarded to the activity of the current tab, and a slide block under the tab bar animates to
 * the selected tab.
 */
package com.welravia.SmsHelper.widget.addressbook;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends TabActivity {
	/*/界面组件/*/
	private TextView mTitleTv;//标题栏
	private Button okBtn;
	private Button cancelBtn;
	
	/**
	 * Selection shared with the child tab activities, which modify it directly; it is cleared in
	 * onCreate and onDestroy so each launch of the picker starts empty, and membership relies on
	 * Contact equality.
	 */
	static Set<Contact> mChooseContacts = new HashSet<Contact>();
	
	/**
	 * Set in onCreate; onDestroy clears it only if it still points to this instance, so destroying
	 * an older instance never nulls a newer one.
	 */
	private static MainActivity mInstance = null;
	
	/**
	 * Maps a tab's title, which is also its tab tag, to its position, so the tab change listener
	 * can turn the tag back into an index.
	 */
	private Map<String, Integer> mTabItemMap = new HashMap<String, Integer>();//关联TabItem索引
	private TabHost mNavTh;//TabaHost 
	/**
	 * Parallel to TAB_NAV_CLASSES: entry i of each array forms one tab, so both arrays must keep
	 * the same length and order.
	 */
	private int[] TAB_TITLE_RESES = new int[] {R.string.address_book, R.string.group_contract, R.string.recent_contact};
	private Class[] TAB_NAV_CLASSES = new Class[] {AddressBookActivity.class, GroupActivity.class, RecentContactActivity.class};
	private int currentTabIndex = 0;;
	/**
	 * Index the slide block currently sits under; each animation starts from here.
	 */
	private int oldTabIndex = 0;;
	private ImageView mSlideBlockIv;
	/**
	 * Extra pixels added per tab step when moving the slide block.
	 */
	private int DIVIDER_NAV_WIDTH = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address_book_main);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		initView();
		buildTabSpec();
		setupSearchBar();
		
		/*
		 * 初始化每次启动数据
		 */
		clearData();
		mInstance = this;
		
		// Opens on index 2, the recent contacts tab; buildTabSpec had already selected tab 0, so
		// this switch fires the change listener and moves the slide block.
		this.setDefaultTab(2);
		mNavTh.setCurrentTab(2);
	}
	
	/**
	 * 初始化组件
	 */
	private void initView() {
		okBtn = (Button)findViewById(R.id.ok_btn);
		cancelBtn=(Button)findViewById(R.id.cancel_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Intent originIntent = getIntent();
				// Copies the caller's data URI so the result carries it back unchanged.
				intent.setData(originIntent.getData());
				// A set, so two selected contacts sharing a number yield one entry; the join order
				// is not defined, e.g. {123, 456} may give "456;123".
				Set<String> numbers = new HashSet<String>();
				for (Contact c : mChooseContacts) {
					numbers.add(c.getNumber());
					}
				intent.putExtra("Contact", TextUtils.join(";", numbers.toArray()));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setResult, so the caller receives the default RESULT_CANCELED.
				finish();
			}
		});
	}
	
	private void clearData() {
		mChooseContacts.clear();
	}

	/**
	 * 获取示例
	 * @return
	 */
	public static MainActivity getInstance() {
		return mInstance;
	}
	
	/**
	 * 更新ok/cancel 文本显示
	 */
	public void notifyDataSetChanged() {
		//更新ok cancel文本设置
		String title = mChooseContacts.size() == 0 ? "选择" : "选择("+mChooseContacts.size()+")";
		// Label is "选择" when nothing is chosen and, for three contacts, "选择(3)".
		okBtn.setText(title);
	}
	
	@Override
	protected void onDestroy() {
		/*
		 * 清除选中的数据信息
		 */
		clearData();
		if (mInstance == this) {
			mInstance = null;
		}
		super.onDestroy();
	}

	//创建标签
	private void  buildTabSpec() {
		//滑动条
		mSlideBlockIv = (ImageView)findViewById(R.id.slide_block);
		System.out.println("--mSlideBlockIv:"+mSlideBlockIv);
		// 标签导航
		mNavTh = (TabHost) findViewById(android.R.id.tabhost);
		// The local activity manager must be attached before adding tabs whose content is an
		// Intent.
		mNavTh.setup(getLocalActivityManager());
		mNavTh.setAlwaysDrawnWithCacheEnabled(true);
		System.out.println("--mNavTh:"+mNavTh);
		List<TabItem> tabItems = getTabItems();
		int index = 0;
		for (TabItem tabItem : tabItems) {
			// The title is both the map key and the tab tag, so two tabs with the same title would
			// leave the map pointing only at the later index.
			mTabItemMap.put(tabItem.getTitle(), index++);
			//添加自定义的TabItem布局
			View tabItemView = getLayoutInflater().inflate(
				R.layout.item_tab_nav_main, null);
			System.out.println("--tabItemView:"+tabItemView);
			//Tab Title
			TextView tvTabItem = (TextView) tabItemView.findViewById(R.id.tab_item_tv);
			tvTabItem.setText(tabItem.getTitle());
			
			TabHost.TabSpec spec = mNavTh.newTabSpec(tabItem.getTitle());
			spec.setIndicator(tabItemView);
			spec.setContent(tabItem.getIntent());
			
			mNavTh.addTab(spec);
			mNavTh.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					System.out.println("-----"+tabId);
					playSlideBlockAnimate(tabId);
				}
			});
		}
		// Ensures a defined current tab once all tabs exist; onCreate later switches to tab 2.
		mNavTh.setCurrentTab(0);
	}
	
	/**
	 * 获取所有的TabItem的Intent和标题
	 * @return
	 */
	private List<TabItem> getTabItems() {
		List<TabItem> tabs = new ArrayList<TabItem>();
		for(int i = 0; i < TAB_NAV_CLASSES.length; i++) {
			TabItem tabItem = new TabItem(getString(TAB_TITLE_RESES[i]), new Intent(this, TAB_NAV_CLASSES[i]));
			tabs.add(tabItem);
		}
		return tabs;
	}
	
	/**
	 * 重置滑动条的位置
	 * @param tabId
	 */
	private void playSlideBlockAnimate(final String tabId) {
		System.out.println("tabId="+tabId);
		currentTabIndex =  mTabItemMap.get(tabId);
		System.out.println("startX="+currentTabIndex);
		LinearLayout tabHost = mNavTh.getTabWidget();
		// Uses the target tab's width for every step, so it assumes all tabs are equally wide.
		final int tabItemWIdth = mNavTh.getTabWidget().getChildTabViewAt(currentTabIndex).getWidth();
		System.out.println("startX="+tabItemWIdth);
		
		// Both branches reduce to endX = currentTabIndex * step. Example with width 200 and
		// divider 1: moving from tab 0 to 2 gives startX 0 and endX 402, and moving back from 2 to
		// 1 gives 402 to 201.
		int startX = oldTabIndex * (tabItemWIdth + DIVIDER_NAV_WIDTH);
		int endX = 0;
		if(currentTabIndex > oldTabIndex) {
			endX = startX + (currentTabIndex - oldTabIndex) * (tabItemWIdth + DIVIDER_NAV_WIDTH);
		}else {
			endX = startX - (oldTabIndex - currentTabIndex) * (tabItemWIdth + DIVIDER_NAV_WIDTH);
		}
		System.out.println("startX="+startX);
		System.out.println("startX="+endX);
		// Updated before the animation starts, so the next tab change starts from this tab.
		oldTabIndex = currentTabIndex;
		System.out.println("startX=end");
		TranslateAnimation ta = new TranslateAnimation(startX, endX, 0, 0);
		ta.setDuration(500);
		// Fill-after keeps the block drawn at endX once the 500 ms animation ends, instead of
		// jumping back.
		ta.setFillAfter(true);
		mSlideBlockIv.setAnimation(ta);
	}
	
	private void setupSearchBar() {
		try {			
			// Only the row count is needed, for the hint text; the cursor is closed right away.
			Cursor cursor = getContactsByCursorLoader();
			int count = 0;
			if (cursor != null) {
				count = cursor.getCount();
				cursor.close();
			}
			
			final EditText searchEt = (EditText)this.findViewById(R.id.search_tx).findViewById(R.id.search_tx);
			searchEt.setHint(getString(R.string.hint_address_book_search, count));
			searchEt.addTextChangedListener(new TextWatcher() {
				 
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					System.out.println("getTabHost().getCurrentTab()="+getTabHost().getCurrentTab());
					// The child activity is found by the current tab tag on every keystroke, so
					// the text goes to whichever tab is showing.
					Activity activity = getLocalActivityManager().getActivity(mNavTh.getCurrentTabTag());
					System.out.println(activity instanceof AddressBookActivity);
					System.out.println(activity instanceof RecentContactActivity);
					if(activity instanceof AddressBookActivity) {
						AddressBookActivity addressBook = (AddressBookActivity) activity;
						addressBook.search(s);
					}else if(activity instanceof GroupActivity) {
						GroupActivity addressBook = (GroupActivity) activity;
					}else if(activity instanceof RecentContactActivity) {
						RecentContactActivity addressBook = (RecentContactActivity) activity;
						addressBook.search(s);
					}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					
				}
			});
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * 获取所有的联系人信息
	 */
	@SuppressWarnings("deprecation")
	private Cursor getContactsByCursorLoader() {
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		// 查询的字段
		String[] projection = { ContactsContract.CommonDataKinds.Phone._ID,
				ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER,
				"sort_key"};
		// Only phone rows of contacts in visible groups are counted.
		String selection ="in_visible_group = '1'";
		String[] selectionArgs = null;
		String sortOrder = " sort_key COLLATE LOCALIZED ASC";
		
		CursorLoader loader = new CursorLoader(
				this, uri, projection,
				selection, selectionArgs, sortOrder);
		// loadInBackground runs the query directly on the calling thread, here the UI thread
		// during onCreate.
		Cursor mCursor = loader.loadInBackground();
		
		return mCursor;
	}
	
	/**
	 * Pairs a tab title with the Intent that starts the tab's child activity.
	 */
	class TabItem {
		private String title;//显示标题
		private Intent intent;//内容视图
		
		/**
		 * 构造函数
		 */
		public TabItem(String title, Intent intent) {
			super();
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
