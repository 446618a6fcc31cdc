package com.welravia.SmsHelper;

/**
 * 短信/彩信配置
 */
public class MmsConfig {

	/** 短信发邮件的网关号码；未配置时为null */
	private static String mEmailGateway = null;

	public static String getEmailGateway() {
		return mEmailGateway;
	}
}
