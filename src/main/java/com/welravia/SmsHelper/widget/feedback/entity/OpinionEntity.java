/*
 * Pairs a submitted opinion with its reply in one bean: fields prefixed ask_ describe what was
 * sent, fields prefixed reply_ describe the answer, and statu and reply_author sit beside them.
 * All values are strings with plain getters and setters and no validation. No other class here
 * refers to it, and unlike JsonEntity, which stores the submission in unprefixed fields, it keeps
 * the asked and replied parts side by side.
 */
package com.welravia.SmsHelper.widget.feedback.entity;

public class OpinionEntity {
	
	/**
	 * The ask_ group covers the submission's serial, date, title, content and request type,
	 * mirroring the fields OpinionRequest sends under unprefixed names.
	 */
	private String	ask_req_serial;
	private String	ask_opinion_date;
	private String	ask_opinion_title;
	private String	ask_opinion_content;
	private String	ask_req_type;
	/**
	 * The reply_ group holds the answer's date, title and content; like every field here they stay
	 * null until their setters run.
	 */
	private String	reply_opinion_date;
	private String	reply_opinion_title;
	private String	reply_opinion_content;
	/**
	 * statu uses the same spelling as in JsonEntity, and reply_author has no ask_ counterpart.
	 */
	private String	statu;
	private String	reply_author;
	
	public String getAsk_req_serial() {
		return ask_req_serial;
	}
	public void setAsk_req_serial(String ask_req_serial) {
		this.ask_req_serial = ask_req_serial;
	}
	public String getAsk_opinion_date() {
		return ask_opinion_date;
	}
	public void setAsk_opinion_date(String ask_opinion_date) {
		this.ask_opinion_date = ask_opinion_date;
	}
	public String getAsk_opinion_title() {
		return ask_opinion_title;
	}
	public void setAsk_opinion_title(String ask_opinion_title) {
		this.ask_opinion_title = ask_opinion_title;
	}
	public String getAsk_opinion_content() {
		return ask_opinion_content;
	}
	public void setAsk_opinion_content(String ask_opinion_content) {
		this.ask_opinion_content = ask_opinion_content;
	}
	public String getAsk_req_type() {
		return ask_req_type;
	}
	public void setAsk_req_type(String ask_req_type) {
		this.ask_req_type = ask_req_type;
	}
	public String getReply_opinion_date() {
		return reply_opinion_date;
	}
	public void setReply_opinion_date(String reply_opinion_date) {
		this.reply_opinion_date = reply_opinion_date;
	}
	public String getReply_opinion_title() {
		return reply_opinion_title;
	}
	public void setReply_opinion_title(String reply_opinion_title) {
		this.reply_opinion_title = reply_opinion_title;
	}
	public String getReply_opinion_content() {
		return reply_opinion_content;
	}
	public void setReply_opinion_content(String reply_opinion_content) {
		this.reply_opinion_content = reply_opinion_content;
	}
	public String getStatu() {
		return statu;
	}
	public void setStatu(String statu) {
		this.statu = statu;
	}
	public String getReply_author() {
		return reply_author;
	}
	public void setReply_author(String reply_author) {
		this.reply_author = reply_author;
	}
}
