/*
 * Describes the opinion_sumbit call: its eight fields, filled through setters, are copied into a
 * text-parameter map, and the reply is parsed into OpinionResponse. It shares the req_serial and
 * req_type keys with FeedBackRequest, which queries opinion_resp. check does nothing and the
 * timestamp is always null, so every value goes out exactly as set, nulls included.
 */
package com.welravia.SmsHelper.widget.feedback.request;

import com.welravia.SmsHelper.widget.feedback.response.OpinionResponse;
import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;

import java.util.Map;

public class OpinionRequest implements FFCSRequest<OpinionResponse>{
	/**
	 * REQ_SERIAL is the one field without an inline note; it goes out under the same req_serial
	 * key that FeedBackRequest uses.
	 */
	private String REQ_SERIAL;
	private String OPINION_TITLE;	//标题
	private String OPINION_CONTENT; //意见反馈内容
	private String OPINION_TYPE;	//意见类型 
	private String SUBMIT_TIME; //提交时间
	private String CLIENT_TYPE; //客户端类型
	private String REQ_TYPE; //请求类型
	private String EXT_FIELD; //扩展内容
	@Override
	public String getApiMethodName() {
		return "opinion_sumbit";
	}

	@Override
	public Map<String, String> getTextParams() {
		// Each key is its field name in lowercase, e.g. OPINION_TITLE goes out as opinion_title; a
		// mistyped key string still compiles and only changes what the server receives.
		FFCSHashMap txtParams = new FFCSHashMap();
		txtParams.put("req_serial", this.REQ_SERIAL);	
		txtParams.put("opinion_title", this.OPINION_TITLE);	
		txtParams.put("opinion_content", this.OPINION_CONTENT);	
		txtParams.put("opinion_type", this.OPINION_TYPE);	
		txtParams.put("submit_time", this.SUBMIT_TIME);	
		txtParams.put("client_type", this.CLIENT_TYPE);	
		txtParams.put("req_type", this.REQ_TYPE);	
		// A new map is built on every call, so a setter called after one getTextParams call shows
		// up in the next map.
		txtParams.put("ext_field", this.EXT_FIELD);	
		return txtParams;
	}

	@Override
	public Class<OpinionResponse> getResponseClass() {
		return OpinionResponse.class;
	}

	@Override
	public void check() throws ApiRuleException {
	}
	@Override
	public Long getTimestamp() {
		return null;
	}

	@Override
	public void setTimestamp(Long timestamp) {
	}
	public String getREQ_SERIAL() {
		return REQ_SERIAL;
	}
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
