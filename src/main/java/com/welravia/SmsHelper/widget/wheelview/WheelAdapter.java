package com.welravia.SmsHelper.widget.wheelview;

/**
 *  WHeel view adapter
 */
public interface WheelAdapter {
	
	/**
	 * 获取item数量
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * 获取具体item的object
	 * @param index the item index
	 * @return the wheel item text or null
	 */
	public String getItem(int index);
	
    /**
     * 获取最大的显示的字符数量
     * @return the maximum length of item text. 
     * Return negative value to disable item texts lengths correction
     */
	public int getMaximumLength();
}
