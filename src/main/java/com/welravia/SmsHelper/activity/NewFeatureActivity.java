/*
 * Shows a swipeable sequence of full-screen images with a row of indicator dots and an exit
 * button, and closes itself when there are no images. onCreate builds every page view up front
 * through buildPagerItemView, which also creates one dot per image. It then hands the page list to
 * NewFeaturePagerAdapter and listens for page changes to move the highlighted dot. Subclasses
 * choose the images by overriding getFeatureImages.
 */
package com.welravia.SmsHelper.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welravia.SmsHelper.R;

import java.util.ArrayList;
import java.util.List;

public class NewFeatureActivity extends Activity {


    private int[] FEATURE_IMAGES = new int[]{
    };
   //子类可以覆盖此函数，返回需要引导的图片，以提供不同形式的引导页
    protected int[] getFeatureImages(){
        return FEATURE_IMAGES;
    }

    private ViewPager mViewPager;
    private LinearLayout mDots;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_feature);

        mViewPager=(ViewPager) findViewById(R.id.view_pager);
        mDots=(LinearLayout) findViewById(R.id.dots);

        List<View>mItems=buildPagerItemView();

        // An empty page list means there is nothing to show, so the activity finishes at once
        // without setting an adapter.
        if (mItems.size()==0){
            finish();
        }else {
            mViewPager.setAdapter(new NewFeaturePagerAdapter(mItems));
            mViewPager.setOnPageChangeListener(new NewFeatureOnPageChangeListener());
        }

    }

    /**
     * Inflates one page per image id, each with its exit button wired to finish. For three ids it
     * yields three pages and three dots with the first highlighted, and the exit button is made
     * visible on the third page.
     */
    private List<View> buildPagerItemView() {
        List<View> mItems=new ArrayList<View>();

        for (int i=0;i<getFeatureImages().length;i++){
            View page=getLayoutInflater().inflate(R.layout.item_new_feature,null);
            ImageView imageview=(ImageView) page.findViewById(R.id.feature_img);
            imageview.setImageResource(getFeatureImages()[i]);
            ImageButton exit=(ImageButton) page.findViewById(R.id.exit);
            exit.setOnClickListener(new NewFeatureActivity.ExitListener());
            mItems.add(page);
        }
            if (getFeatureImages().length>=1){
                LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                // A single params object is shared by every dot, with margins of 8 pixels on the
                // left and right.
                params.setMargins(8,0,8,0);
                for (int i=0;i<getFeatureImages().length;i++){
                    ImageView dot=new ImageView(this);
                    dot.setLayoutParams(params);
                    if (i==0){
                        dot.setBackgroundResource(R.drawable.feature_dot_hover);
                    }
                    else{
                        dot.setBackgroundResource(R.drawable.feature_dot);
                    }
                    mDots.addView(dot);
                }
                // Only the last page's exit button is set visible here; the other pages keep the
                // visibility from the layout.
                ImageButton last=(ImageButton) mItems.get(getFeatureImages().length-1).findViewById(R.id.exit);
                last.setVisibility(View.VISIBLE);
                return mItems;
            }
        return mItems;
    }
    private class ExitListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            NewFeatureActivity.this.finish();
        }
    }


    private class NewFeatureOnPageChangeListener implements ViewPager.OnPageChangeListener{
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            for (int k=0;k<mDots.getChildCount();k++){
                mDots.getChildAt(k).setBackgroundResource(R.drawable.feature_dot);
            }
            mDots.getChildAt(i).setBackgroundResource(R.drawable.feature_dot_hover);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    }
    /**
     * Serves the prebuilt pages. instantiateItem returns the page view itself as its key, which is
     * why isViewFromObject compares by identity. destroyItem only detaches the view, so the same
     * view is reattached when the page is revisited.
     */
    private class NewFeaturePagerAdapter extends PagerAdapter{
        private List<View> mItems;
        public NewFeaturePagerAdapter(List<View> mItems){
            this.mItems=mItems;
        }
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view==o;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mItems.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mItems.get(position));
            return mItems.get(position);
        }
    }
}
