/*
 * A closable banner pages through notices in a ViewPager, one TextView per notice, above a row of
 * indicator dots. addDatas builds the pages and the dots, and the page-change listener moves the
 * highlighted dot to the selected page. The close button hides the banner and deletes every type 2
 * notice from the notice provider. View references are set in onFinishInflate, so addDatas must
 * run after inflation.
 */
package com.welravia.SmsHelper.ui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.ArrayList;
import java.util.List;

public class ChinaTelecomAdView extends RelativeLayout {

    private ImageButton mCloserBtn;
    private ViewPager mViewPager;
    private LinearLayout mDots;

    public ChinaTelecomAdView(Context context) {
        super(context);
    }

    public ChinaTelecomAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initResourceRefs() {
        mViewPager = (ViewPager)findViewById(R.id.china_telecom_ad_pager);
        mDots = (LinearLayout)findViewById(R.id.dots);

        mCloserBtn = (ImageButton) findViewById(R.id.closer);
        mCloserBtn.setOnClickListener(new CloseListener());
    }

    /**
     * Each notice becomes a black 16sp TextView with links detected by Linkify.ALL, and its tag
     * holds the notice content.
     */
    public void addDatas(List<NoticeData> datas) {
        List<View> items = new ArrayList<View>();
        for (NoticeData data : datas) {
            TextView contentTv = new TextView(getContext());
            contentTv.setTextSize(16);
            contentTv.setTextColor(Color.BLACK);
            contentTv.setAutoLinkMask(Linkify.ALL);
            contentTv.setText(data.getContent());
            contentTv.setTag(data.getContent());
            items.add(contentTv);
        }

        mViewPager.setAdapter(new AdPagerAdapter(items));
        mViewPager.setOnPageChangeListener(new AdPageChangeListener());

        // Dots appear only with two or more pages. For three notices, three 10 by 10 pixel dots
        // with 5 pixel side margins are added, and the first is highlighted.
        if (items.size() > 1) {

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
            lp.setMargins(5, 0, 5, 0);
            for (int i = 0; i < items.size(); i++) {
                ImageView dot = new ImageView(mContext);
                dot.setLayoutParams(lp);
                if (i == 0) {
                    dot.setBackgroundResource(R.drawable.feature_dot_hover);
                } else {
                    dot.setBackgroundResource(R.drawable.feature_dot);
                }
                mDots.addView(dot);
            }

        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initResourceRefs();
    }

    private class CloseListener implements View.OnClickListener {
        private Context mContext = ChinaTelecomAdView.this.getContext();

        public CloseListener() {

        }

        @Override
        public void onClick(View v) {
            ChinaTelecomAdView.this.setVisibility(View.GONE);
            // Only rows with type=2 are deleted; notices of other types stay.
            mContext.getContentResolver().delete(AppDatas.CONTENT_NOTICE_URI, "type=2", null);
        }

    }

    private class AdPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            AdPagerAdapter adapter = (AdPagerAdapter) mViewPager.getAdapter();
            for (int i = 0; i < mDots.getChildCount(); i++) {
                mDots.getChildAt(i).setBackgroundResource(R.drawable.feature_dot);
            }
            mDots.getChildAt(position).setBackgroundResource(R.drawable.feature_dot_hover);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Holds the page views built in addDatas. Each view is its own page key, so isViewFromObject
     * is an identity check.
     */
    private class AdPagerAdapter extends PagerAdapter {

        private List<View> mItems;

        public AdPagerAdapter(List<View> items) {
            mItems = items;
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
            ((ViewPager)container).addView(mItems.get(position));
            return mItems.get(position);
        }
    }
}
