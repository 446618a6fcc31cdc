package com.welravia.SmsHelper.ui;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony.Mms;

/**
 * 短信界面用到的工具方法。
 */
public class MessageUtils {

	/** 彩信地址：电话号码或邮件地址。 */
	public static boolean isValidMmsAddress(String address) {
		return address != null && (Mms.isPhoneNumber(address) || Mms.isEmailAddress(address));
	}

	/** 别名：字母开头，由字母、数字、点或下划线组成，2到48个字符。 */
	public static boolean isAlias(String string) {
		return string != null && string.matches("[A-Za-z][A-Za-z0-9._]{1,47}");
	}

	/** 打开图片选择，结果以requestCode返回给activity。 */
	public static void selectImage(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(intent, requestCode);
	}
}
