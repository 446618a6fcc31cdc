package com.welravia.SmsHelper.data.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 志愿服务数据库，缓存服务器返回的公益活动列表
 */
public class IVDatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "iv.db";

	private static final int DB_VERSION = 1;

	private static IVDatabaseHelper mInstance = null;

	private static final String CREATE_PUBLIC_SERVICE_TABLE_SQL = "CREATE TABLE public_service("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "key TEXT NOT NULL DEFAULT '',"
			+ "title TEXT NOT NULL DEFAULT '',"
			+ "place TEXT NOT NULL DEFAULT '',"
			+ "category TEXT NOT NULL DEFAULT '',"
			+ "start_date TEXT NOT NULL DEFAULT '',"
			+ "end_date TEXT NOT NULL DEFAULT '',"
			+ "join_num INTEGER NOT NULL DEFAULT 0,"
			+ "icon_url TEXT NOT NULL DEFAULT '',"
			+ "icon BLOB,"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "contacts TEXT NOT NULL DEFAULT '',"
			+ "state TEXT NOT NULL DEFAULT '',"
			+ "need_num INTEGER NOT NULL DEFAULT 0" + ")";

	private IVDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	public synchronized static IVDatabaseHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IVDatabaseHelper(context.getApplicationContext());
		}
		return mInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_PUBLIC_SERVICE_TABLE_SQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
