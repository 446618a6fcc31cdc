package com.welravia.SmsHelper.data;

/**
 * 加密短信名单列表项
 */
public class EncryptSmsListBean {

	private String id;
	private String name;
	private String phone;

	public EncryptSmsListBean(String id, String name, String phone) {
		this.id = id;
		this.name = name;
		this.phone = phone;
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

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
