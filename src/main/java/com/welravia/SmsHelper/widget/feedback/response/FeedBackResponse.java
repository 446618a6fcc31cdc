/*
 * Receives the result of the opinion_resp call made by FeedBackRequest: a response code and
 * description, a req_serial, a status and a list of JsonEntity records. It extends FFCSResponse
 * without overriding anything, adding only these bean properties.
 */
package com.welravia.SmsHelper.widget.feedback.response;

import com.welravia.SmsHelper.widget.feedback.entity.JsonEntity;
import com.welravia.android.api.FFCSResponse;

import java.util.List;

public class FeedBackResponse extends FFCSResponse{
    private String resp_code;
    private String resp_desc;
    private String req_serial;
    private String status;
    /**
     * getDatas returns the stored list itself, not a copy, so changes a caller makes to it show up
     * in this response; it stays null until setDatas runs.
     */
    private List<JsonEntity> datas;
	public String getResp_code() {
		return resp_code;
	}
	public void setResp_code(String resp_code) {
		this.resp_code = resp_code;
	}
	public String getResp_desc() {
		return resp_desc;
	}
	public void setResp_desc(String resp_desc) {
		this.resp_desc = resp_desc;
	}
	public String getReq_serial() {
		return req_serial;
	}
	public void setReq_serial(String req_serial) {
		this.req_serial = req_serial;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public List<JsonEntity> getDatas() {
		return datas;
	}
	public void setDatas(List<JsonEntity> datas) {
		this.datas = datas;
	}
    
}
