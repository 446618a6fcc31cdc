package com.welravia.SmsHelper.util;

import org.json.JSONObject;

import java.lang.reflect.Field;

/**
 * JSON工具
 */
public class JsonUtil {

	/**
	 * 按字段名从JSON对象填充一个新的bean；String字段取值的文本，其他字段直接赋值
	 */
	public static <T> T parseJson(JSONObject json, Class<T> clazz) throws Exception {
		T bean = clazz.newInstance();
		for (Field field : clazz.getDeclaredFields()) {
			Object value = json.opt(field.getName());
			if (value == null || value == JSONObject.NULL) {
				continue;
			}
			field.setAccessible(true);
			field.set(bean, field.getType() == String.class ? String.valueOf(value) : value);
		}
		return bean;
	}
}
