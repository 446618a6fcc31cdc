package com.welravia.SmsHelper.data;

/**
 * 提示铃声：名称和raw资源id
 */
public class NotifyRing {

	private String title;
	private int resId;

	public NotifyRing() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getResId() {
		return resId;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}
}
