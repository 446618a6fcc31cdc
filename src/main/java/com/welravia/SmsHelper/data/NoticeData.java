package com.welravia.SmsHelper.data;

/**
 * 通知（类型：0 公告，1 推荐短信，2 广告，3 有奖活动）
 */
public class NoticeData {

	private int id;
	private String content;
	private int type;

	public NoticeData() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
