package com.welravia.android.api.internal.util;

import java.util.HashMap;

/**
 * 请求参数表：值为null的参数不放入
 */
public class FFCSHashMap extends HashMap<String, String> {

	private static final long serialVersionUID = 1L;

	@Override
	public String put(String key, String value) {
		if (key == null || value == null) {
			return null;
		}
		return super.put(key, value);
	}
}
