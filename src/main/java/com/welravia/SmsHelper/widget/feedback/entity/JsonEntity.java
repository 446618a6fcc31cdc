/*
 * Holds one record of the list that FeedBackResponse carries in datas, as eight string fields with
 * plain getters and setters and no checks, so any field may be null. Its snake_case names follow
 * the same style as the keys FeedBackRequest sends, such as req_serial and req_type.
 */
package com.welravia.SmsHelper.widget.feedback.entity;

public class JsonEntity {
	private String seq_id;
	private String prod_manager;
	private String opinion_title;
	private String opinion_content;
	private String submit_time;
	private String req_serial;
	private String req_type;
	/**
	 * Spelled statu, while FeedBackResponse has a separate field named status; neither is filled
	 * from the other by any code here.
	 */
	private String statu;
	public String getSeq_id() {
		return seq_id;
	}
	public void setSeq_id(String seq_id) {
		this.seq_id = seq_id;
	}
	public String getProd_manager() {
		return prod_manager;
	}
	public void setProd_manager(String prod_manager) {
		this.prod_manager = prod_manager;
	}
	public String getOpinion_title() {
		return opinion_title;
	}
	public void setOpinion_title(String opinion_title) {
		this.opinion_title = opinion_title;
	}
	public String getOpinion_content() {
		return opinion_content;
	}
	public void setOpinion_content(String opinion_content) {
		this.opinion_content = opinion_content;
	}
	public String getSubmit_time() {
		return submit_time;
	}
	public void setSubmit_time(String submit_time) {
		this.submit_time = submit_time;
	}
	public String getReq_serial() {
		return req_serial;
	}
	public void setReq_serial(String req_serial) {
		this.req_serial = req_serial;
	}
	public String getReq_type() {
		return req_type;
	}
	public void setReq_type(String req_type) {
		this.req_type = req_type;
	}
	public String getStatu() {
		return statu;
	}
	public void setStatu(String statu) {
		this.statu = statu;
	}
}
