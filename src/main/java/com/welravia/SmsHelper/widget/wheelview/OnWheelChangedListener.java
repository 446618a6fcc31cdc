package com.welravia.SmsHelper.widget.wheelview;

/**
 * OnWheelChangedListener
 * 滑轮改变时，被触发
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 * @param wheel 滑轮
	 * @param oldValue 老的item值
	 * @param newValue 新的item值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
