package com.welravia.SmsHelper.data;

/**
 * 加密短信名单的一行（表 smsEncrypt_list），remarks 存服务器上的id
 */
public class SmsEncryptListData {

	private String name;
	private String phone;
	private String remarks;

	public SmsEncryptListData(String name, String phone, String remarks) {
		this.name = name;
		this.phone = phone;
		this.remarks = remarks;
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

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
}
