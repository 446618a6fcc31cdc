/*
 * Callback contract for background tasks: three result codes plus hooks to refresh views and
 * reload data.
 */
package com.welravia.SmsHelper.widget.feedback.task;

/**
 * 异步任务接口
 */
public interface AsyncUpdate {
	public static final int FAIL = 0;
	public static final int SUCCESS = 1;
	public static final int CANCEL = 2;
	public abstract void updateViews(int taskType,int taskNum);
	public abstract void reData();
}
