package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 附件菜单选择 滑屏
 * 
 */
public class AttachmentsPagerView extends FrameLayout {

	private static Log logger = LogFactory.getLog(AttachmentsPagerView.class);

	/**
	 * These values are the action ids passed to OnAttachmentItemClickListener.onClick, so they
	 * must stay distinct.
	 */
	public static final int ITEM_NORMAL_MSG = 0; // 一般短信息
	public static final int ITEM_CLASSIC_MSG = 1; // 格言信息
	public static final int ITEM_FAVORITE_MSG = 2; // 常用信息
	public static final int ITEM_SMILEY = 3; // 表情
	public static final int ITEM_PICTURE = 4; // 图片
	public static final int ITEM_SUBJECT = 5;// 主题
	public static final int ITEM_SLIDESHOW = 6; // 相册
	public static final int ITEM_VIDEO = 7; // 视频
	public static final int ITEM_AUDIO = 8; // 音频
	public static final int ITEM_VOICE = 9; // 语音
	public static final int ITEM_CAMERA = 10; // 拍照
	public static final int ITEM_SERCICES = 11; // 服务
	public static final int ITEM_TIMING_ACTIVITY = 12;// 定时短信

	/**
	 * MENU_ICONS, MENU_TITLES and MENU_ITEM_IDS are parallel: index i in all three forms one menu
	 * item, so they must keep equal length and order.
	 */
	private int[] MENU_ICONS = { R.drawable.menu_normal_sms, R.drawable.menu_classic, R.drawable.menu_voice,
			R.drawable.menu_picture, R.drawable.menu_camera, R.drawable.ic_clocker };
	private int[] MENU_TITLES = { R.string.item_normal_msg, R.string.item_classic_msg, R.string.item_voice,
			R.string.item_picture, R.string.item_camera, R.string.item_timing_sms };
	private int[] MENU_ITEM_IDS = { ITEM_NORMAL_MSG, ITEM_CLASSIC_MSG, ITEM_VOICE, ITEM_PICTURE, ITEM_CAMERA,
			ITEM_TIMING_ACTIVITY };

	/**
	 * Maximum menu items shown on one grid page.
	 */
	private static final int ITEM_SIZE = 6;

	private LayoutInflater mLayoutInflater;
	private OnAttachmentItemClickListener mOnAttachmentItemClickListener;

	private ViewPager mViewPager;

	public AttachmentsPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AttachmentsPagerView(Context context) {
		super(context);
	}

	/**
	 * Child views exist only after inflation, so a view built in code without a layout never sets
	 * up its pager.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		initResourceRefs(getContext());
	}

	private void initResourceRefs(Context context) {
		mLayoutInflater = LayoutInflater.from(context);

		mViewPager = (ViewPager) findViewById(R.id.attachments_pager);

		List<View> items = buildPagerItemView();
		mViewPager.setAdapter(new AttachmentsPagerAdapter(items));
		// Page 0 is a blank edge page; index 1 is the first menu page.
		mViewPager.setCurrentItem(1);

		mViewPager.setOnPageChangeListener(new AttachmentsPageChangeListener());

		// 创建 page index dots
		buildPagerDots(items.size() - 2); // 2 means null pager
	}

	/**
	 * The result is a blank page, then one grid page per adapter, then another blank page. The
	 * blank pages let the user drag past either end before onPageSelected snaps back.
	 */
	private List<View> buildPagerItemView() {
		List<View> views = new ArrayList<View>();

		// 创建 前置空 View
		views.add(mLayoutInflater.inflate(R.layout.item_attachments_pager_null, null));

		// 创建 视图
		buildAttachItems(views);

		// 创建 后置空 View
		views.add(mLayoutInflater.inflate(R.layout.item_attachments_pager_null, null));

		return views;
	}

	private void buildAttachItems(List<View> views) {
		List<AttachmentAdapter> adapters = getAttachmentAdapter();

		if (adapters.size() == 0) {
			return;
		}

		for (int i = 0; i < adapters.size(); i++) {
			View attachPage = mLayoutInflater.inflate(R.layout.item_attachments_pager, null);
			GridView gridMenu = (GridView) attachPage.findViewById(R.id.grid);
			gridMenu.setAdapter(adapters.get(i));
			gridMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mOnAttachmentItemClickListener != null) {
						// The id is the item's ITEM_* value from getItemId, not its grid position.
						mOnAttachmentItemClickListener.onClick(id);
					}
				}
			});

			views.add(attachPage);
		}
	}

	public void setOnAttachmentItemClickListener(OnAttachmentItemClickListener listener) {
		this.mOnAttachmentItemClickListener = listener;
	}

	/**
	 * 针对 MENU_ICONS MENU_TITLES. 创建 对应 AttachmentAdapter
	 */
	private List<AttachmentAdapter> getAttachmentAdapter() {

		List<AttachmentAdapter> adapters = new ArrayList<AttachmentAdapter>();

		// If the arrays differ in length, no menu pages are built and only the two blank pages
		// remain.
		if (MENU_ICONS.length != MENU_TITLES.length || MENU_ICONS.length != MENU_ITEM_IDS.length) {
			logger.error("MENU_ICONS' length not equal with MENU_TITLES' or ITEM_IDS' length!");
			return adapters;
		}

		// 计数得到 所有 页面数
		final int pageCount = (MENU_ICONS.length - 1) / ITEM_SIZE + 1;
		for (int i = 0; i < pageCount; i++) {
			List<AttachmentItem> items = new ArrayList<AttachmentItem>();
			AttachmentItem item = null;

			for (int j = 0; j < ITEM_SIZE; j++) {
				int index = i * ITEM_SIZE + j;
				if (index >= MENU_ICONS.length) {
					break;
				}
				item = new AttachmentItem();
				item.mIcon = MENU_ICONS[index];
				item.mTitle = MENU_TITLES[index];
				item.mItemId = MENU_ITEM_IDS[index];

				items.add(item);

			}

			AttachmentAdapter adapter = new AttachmentAdapter(items);
			adapters.add(adapter);
		}

		return adapters;
	}

	/**
	 * The size is the number of menu pages, excluding the two blank ones. With fewer than two
	 * pages no dots are needed.
	 */
	private void buildPagerDots(int size) {
		if (size < 2) {
			return;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
		lp.setMargins(10, 0, 10, 0);

		ImageView imageView = null;

		for (int i = 0; i < size; i++) {
			imageView = new ImageView(getContext());
			imageView.setLayoutParams(lp);
			if (i == 0) {
				imageView.setBackgroundResource(R.drawable.shape_circle_dot_hover);
			} else {
				imageView.setBackgroundResource(R.drawable.shape_circle_dot);
			}

		}

	}

	private class AttachmentsPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// 滑到首尾空页时 退回相邻的菜单页
			if (position == 0) {
				mViewPager.setCurrentItem(position + 1);
			} else if (position == mViewPager.getAdapter().getCount() - 1) {
				mViewPager.setCurrentItem(position - 1);
			}
		}

	}

	private class AttachmentsPagerAdapter extends PagerAdapter {

		private List<View> mItems;

		public AttachmentsPagerAdapter(List<View> items) {
			this.mItems = items;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mItems.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mItems.get(position));
			// The page View itself is the key object, which is why isViewFromObject compares
			// identity.
			return mItems.get(position);
		}
	}

	private class AttachmentAdapter extends BaseAdapter {

		private List<AttachmentItem> mItems;
		private LayoutInflater mLayoutInflater;

		public AttachmentAdapter(List<AttachmentItem> items) {
			this.mItems = items;

			mLayoutInflater = LayoutInflater.from(getContext());
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		/**
		 * 返回每个item 代表的action id
		 */
		@Override
		public long getItemId(int position) {
			return mItems.get(position).mItemId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled views are reused, but icon and title are set on every call, so no stale
			// content shows.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.item_attachments_menu, parent, false);
			}

			ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
			icon.setImageResource(mItems.get(position).mIcon);

			TextView title = (TextView) convertView.findViewById(R.id.title);
			title.setText(mItems.get(position).mTitle);

			return convertView;
		}

	}

	private class AttachmentItem {
		private int mIcon;
		private int mTitle;

		private long mItemId;
	}

	/**
	 * 菜单 点击监听
	 * 
	 */
	public interface OnAttachmentItemClickListener {
		public void onClick(long itemId);
	}

}
