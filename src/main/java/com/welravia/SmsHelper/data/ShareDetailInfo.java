package com.welravia.SmsHelper.data;

/**
 * 分享详情：分享应用的各项，加上分享规则和计数，字段名与服务器JSON的键相同
 */
public class ShareDetailInfo extends ShareInfoItem {

	private String shareRule;
	private String shareCount;
	private String setupCount;
	private String accumateAwardCount;

	public String getShareRule() {
		return shareRule;
	}

	public void setShareRule(String shareRule) {
		this.shareRule = shareRule;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}

	public String getSetupCount() {
		return setupCount;
	}

	public void setSetupCount(String setupCount) {
		this.setupCount = setupCount;
	}

	public String getAccumateAwardCount() {
		return accumateAwardCount;
	}

	public void setAccumateAwardCount(String accumateAwardCount) {
		this.accumateAwardCount = accumateAwardCount;
	}
}
