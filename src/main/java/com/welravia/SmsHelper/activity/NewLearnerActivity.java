/*
 * Reuses the feature pager, supplying its own image list through getFeatureImages.
 */
package com.welravia.SmsHelper.activity;

public class NewLearnerActivity extends NewFeatureActivity {

    private int[] FEATURE_IMAGES = new int[]{
    };

    @Override
    protected int[] getFeatureImages() {
        return FEATURE_IMAGES;
    }
}
