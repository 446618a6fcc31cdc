/*
 * Unchecked exception signalling that message content breaks a restriction; its constructors take
 * nothing, a message or a wrapped cause.
 */
package com.welravia.SmsHelper;

/**
 * 短信内容限制异常。
 */
public class ContentRestrictionException extends RuntimeException {

	/**
	 * Fixed serial id, so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = 516136015813043499L;

	public ContentRestrictionException() {
		super();
	}

	public ContentRestrictionException(String message) {
		super(message);
	}

	/**
	 * Wraps a cause; RuntimeException(Throwable) uses the cause's toString as the message.
	 */
	public ContentRestrictionException(Exception ex) {
		super(ex);
	}
}
