package com.welravia.android.api.internal.util;

/**
 * 字符串工具
 */
public class StringUtils {

	/**
	 * @return 为null、空串或只有空白时为true
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
