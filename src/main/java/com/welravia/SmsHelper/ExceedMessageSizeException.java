/*
 * Narrower content-restriction exception for oversized message content, so handlers that catch the
 * parent also catch it.
 */
package com.welravia.SmsHelper;

/**
 * 短信内容超出大小异常。
 */
public final class ExceedMessageSizeException extends
		ContentRestrictionException {

	/**
	 * Its own serial id, separate from the parent's.
	 */
	private static final long serialVersionUID = 6647713416796190850L;

	public ExceedMessageSizeException() {
		super();
	}

	public ExceedMessageSizeException(String message) {
		super(message);
	}
}
