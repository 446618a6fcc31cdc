/*
 * Shared feedback constants: two async task type codes, a preferences file name and a counter key.
 */
package com.welravia.SmsHelper.widget.feedback.utils;

public class Constant {

	/** 异步任务提交意见 */
    public static final int TASK_OPINION  = 12;

	/** 异步任务获取反馈任务 */
	public static final int TASK_GET_FEEDBACK  = 13;
	/**
	 * 保存在应用内容中的变量名称
	 */
	public static final String PREFS_NAME_KEY = "com.welravia.source.set";

	//自增ID
	public static final String FEED_BACK_COUNT_KEY = "FEED_BACK_COUNT_KEY";

}
