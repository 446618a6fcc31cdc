package com.welravia.android.api;

/**
 * 请求参数不符合接口规则时抛出
 */
public class ApiRuleException extends Exception {

	private static final long serialVersionUID = 1L;

	public ApiRuleException(String message) {
		super(message);
	}
}
