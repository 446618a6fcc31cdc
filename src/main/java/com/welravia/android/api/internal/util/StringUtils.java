package com.welravia.android.api.internal.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * 是否为空：null、空串或只含空白
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
