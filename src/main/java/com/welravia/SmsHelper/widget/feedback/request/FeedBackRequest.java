/*
 * Describes the opinion_resp call for the FFCSRequest API: it names the method, sends req_serial
 * and req_type as text parameters, and tells the caller to parse the reply into FeedBackResponse.
 * Both fields should be set before getTextParams runs, because the map is built from their values
 * at that moment.
 */
package com.welravia.SmsHelper.widget.feedback.request;

import com.welravia.SmsHelper.widget.feedback.response.FeedBackResponse;
import com.welravia.android.api.ApiRuleException;
import com.welravia.android.api.FFCSRequest;
import com.welravia.android.api.internal.util.FFCSHashMap;

import java.util.Map;

public class FeedBackRequest implements FFCSRequest<FeedBackResponse>{
	private String REQ_SERIAL;
	private String REQ_TYPE;
	@Override
	public String getApiMethodName() {
		return "opinion_resp";
	}

	@Override
	public Map<String, String> getTextParams() {
		FFCSHashMap txtParams = new FFCSHashMap();
		// An unset field is put as null; this class does not check it first.
		txtParams.put("req_serial", this.REQ_SERIAL);	
		txtParams.put("req_type", this.REQ_TYPE);	
		return txtParams;
	}

	@Override
	public Class<FeedBackResponse> getResponseClass() {
		return FeedBackResponse.class;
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
	public String getREQ_TYPE() {
		return REQ_TYPE;
	}
	public void setREQ_TYPE(String rEQTYPE) {
		REQ_TYPE = rEQTYPE;
	}

}
