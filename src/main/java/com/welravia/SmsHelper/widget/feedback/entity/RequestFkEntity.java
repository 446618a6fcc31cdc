/*
 * Holds the same eight fields that OpinionRequest sends, with the same upper-case names, as a
 * plain bean with getters and setters and no checks. No code here copies values between this class
 * and OpinionRequest, so a field added to one must be added to the other by hand.
 */
package com.welravia.SmsHelper.widget.feedback.entity;

public class RequestFkEntity {

	private String REQ_SERIAL; //申请流水
	private String OPINION_TITLE;	//标题
	private String OPINION_CONTENT; //意见反馈内容
	private String OPINION_TYPE;	//意见类型 
	private String SUBMIT_TIME; //提交时间
	private String CLIENT_TYPE; //客户端类型
	private String REQ_TYPE; //请求类型
	private String EXT_FIELD; //扩展内容
	public String getREQ_SERIAL() {
		return REQ_SERIAL;
	}
	/**
	 * Each setter's parameter drops the underscores and lowercases the first letter, so the
	 * assignment reaches the field without needing this.
	 */
	public void setREQ_SERIAL(String rEQSERIAL) {
		REQ_SERIAL = rEQSERIAL;
	}
	public String getOPINION_TITLE() {
		return OPINION_TITLE;
	}
	public void setOPINION_TITLE(String oPINIONTITLE) {
		OPINION_TITLE = oPINIONTITLE;
	}
	public String getOPINION_CONTENT() {
		return OPINION_CONTENT;
	}
	public void setOPINION_CONTENT(String oPINIONCONTENT) {
		OPINION_CONTENT = oPINIONCONTENT;
	}
	public String getOPINION_TYPE() {
		return OPINION_TYPE;
	}
	public void setOPINION_TYPE(String oPINIONTYPE) {
		OPINION_TYPE = oPINIONTYPE;
	}
	public String getSUBMIT_TIME() {
		return SUBMIT_TIME;
	}
	public void setSUBMIT_TIME(String sUBMITTIME) {
		SUBMIT_TIME = sUBMITTIME;
	}
	public String getCLIENT_TYPE() {
		return CLIENT_TYPE;
	}
	public void setCLIENT_TYPE(String cLIENTTYPE) {
		CLIENT_TYPE = cLIENTTYPE;
	}
	public String getREQ_TYPE() {
		return REQ_TYPE;
	}
	public void setREQ_TYPE(String rEQTYPE) {
		REQ_TYPE = rEQTYPE;
	}
	public String getEXT_FIELD() {
		return EXT_FIELD;
	}
	public void setEXT_FIELD(String eXTFIELD) {
		EXT_FIELD = eXTFIELD;
	}
}
