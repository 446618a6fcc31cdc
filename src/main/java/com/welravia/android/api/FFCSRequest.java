package com.welravia.android.api;

import java.util.Map;

/**
 * 接口请求：方法名、文本参数和应答类型
 */
public interface FFCSRequest<T extends FFCSResponse> {

	public String getApiMethodName();

	public Map<String, String> getTextParams();

	public Class<T> getResponseClass();

	/** 发送前检查参数 */
	public void check() throws ApiRuleException;

	public Long getTimestamp();

	public void setTimestamp(Long timestamp);
}
