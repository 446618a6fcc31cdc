package com.welravia.android.api;

import java.io.IOException;

/**
 * 接口客户端
 */
public interface FFCSClient {

	/** 以POST提交请求的参数 */
	public <T extends FFCSResponse> T execute(FFCSRequest<T> request) throws ApiRuleException, IOException;

	/** 以GET访问客户端的地址 */
	public <T extends FFCSResponse> T executeGet(FFCSRequest<T> request) throws ApiRuleException, IOException;
}
