package com.welravia.SmsHelper.data.provider;

import android.net.Uri;

/**
 * 志愿服务缓存（IVDatabaseHelper 的 public_service 表）的 URI，由 IVProvider 提供
 */
public class IVDatas {

	public static final String AUTHORITY = "com.welravia.SmsHelper.iv";

	public static final String TABLE_PUBLIC_SERVICE = "public_service";

	public static final Uri CONTENT_PUBLIC_SERVICE_URI = Uri.parse("content://" + AUTHORITY + "/"
			+ TABLE_PUBLIC_SERVICE);
}
