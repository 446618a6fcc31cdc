package com.welravia.SmsHelper.widget.wheelview;

/**
 * OnWheelScrollListener
 * 滑轮滑动时，被触发
 */
public interface OnWheelScrollListener {
    /**
     * 滑轮开始滚动时，触发该函数
     * @param wheel
     */
	void onScrollingStarted(WheelView wheel);
	
	/**
     * 滑轮结束滚动时，触发该函数
	 * @param wheel
	 */
	void onScrollingFinished(WheelView wheel);
}
