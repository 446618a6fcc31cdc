package com.welravia.SmsHelper.data;

/**
 * 分享详情，字段名与服务器JSON的键相同
 */
public class ShareDetailInfo {

	private String id;
	private String name;
	private String iconUrl;
	private String info;
	private String content;
	private String type;
	private String url;
	private String awardActivityId;
	private String sort;
	private String area;
	private String notifyAwardResultUrl;
	private String notifyUrl;
	private String open;
	private String queryShareSuccUrl;
	private String urlType;
	private String shareRule;
	private String shareCount;
	private String setupCount;
	private String accumateAwardCount;

	public ShareDetailInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAwardActivityId() {
		return awardActivityId;
	}

	public void setAwardActivityId(String awardActivityId) {
		this.awardActivityId = awardActivityId;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getNotifyAwardResultUrl() {
		return notifyAwardResultUrl;
	}

	public void setNotifyAwardResultUrl(String notifyAwardResultUrl) {
		this.notifyAwardResultUrl = notifyAwardResultUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getOpen() {
		return open;
	}

	public void setOpen(String open) {
		this.open = open;
	}

	public String getQueryShareSuccUrl() {
		return queryShareSuccUrl;
	}

	public void setQueryShareSuccUrl(String queryShareSuccUrl) {
		this.queryShareSuccUrl = queryShareSuccUrl;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}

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
