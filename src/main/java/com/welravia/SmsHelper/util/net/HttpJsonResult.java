package com.welravia.SmsHelper.util.net;

import org.json.JSONObject;

/**
 * 表单请求的结果。结果码：0 成功，1 无网络，-1 连接失败或应答不是JSON，其它为HTTP状态码。
 */
public class HttpJsonResult {
	public static final int SUCCESS = 0;
	public static final int NO_NETWORK = 1;
	public static final int FAILURE = -1;

	private final int resultCode;
	private final JSONObject jsonResult;
	private final String sessionId;

	public HttpJsonResult(int resultCode, JSONObject jsonResult, String sessionId) {
		this.resultCode = resultCode;
		this.jsonResult = jsonResult;
		this.sessionId = sessionId;
	}

	public boolean success() {
		return resultCode == SUCCESS;
	}

	public int getResultCode() {
		return resultCode;
	}

	public JSONObject getJsonResult() {
		return jsonResult;
	}

	/**
	 * @return 服务器在应答中设置的 JSESSIONID，没有时为 null
	 */
	public String getSessionId() {
		return sessionId;
	}

	@Override
	public String toString() {
		return "HttpJsonResult [resultCode=" + resultCode + ", sessionId=" + sessionId
				+ ", jsonResult=" + jsonResult + "]";
	}
}
