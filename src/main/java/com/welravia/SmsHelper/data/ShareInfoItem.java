package com.welravia.SmsHelper.data;

/**
 * 分享项，字段名与服务器JSON的键相同（JsonUtil.parseJson按字段名填充）
 */
public class ShareInfoItem {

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

	public ShareInfoItem() {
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
}
