/*
 * Contract for a slide view that reports size changes to a listener and takes separate image, text
 * and video regions as left, top, right, bottom bounds.
 */
package com.welravia.SmsHelper.ui;

public interface AdaptableSlideViewInterface extends SlideViewInterface {
    public interface OnSizeChangedListener {
        public abstract void onSizeChanged(int width, int height);
    }

    public void setOnSizeChangedListener(OnSizeChangedListener l);
    public void setImageRegion(int left, int top, int right, int bottom);
    public void setTextRegion(int left, int top, int right, int bottom);
    public void setVideoRegion(int left, int top, int right, int bottom);
}
