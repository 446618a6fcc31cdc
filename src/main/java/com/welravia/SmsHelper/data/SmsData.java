package com.welravia.SmsHelper.data;

import java.io.Serializable;

/**
 * 备份/恢复用的一条短信
 */
public class SmsData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String address;
	private String body;
	private long date;
	private int read;
	private int type;
	private int errorCode;

	public SmsData() {
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getRead() {
		return read;
	}

	public void setRead(int read) {
		this.read = read;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
}
