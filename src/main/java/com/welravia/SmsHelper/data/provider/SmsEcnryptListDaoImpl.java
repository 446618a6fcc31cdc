package com.welravia.SmsHelper.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.data.SmsEncryptListData;

import java.util.ArrayList;
import java.util.List;

/**
 * 加密短信名单表 smsEncrypt_list 的读写（在 AppDatabaseHelper 的数据库中）
 */
public class SmsEcnryptListDaoImpl {

	private static final String TABLE = "smsEncrypt_list";

	private static SmsEcnryptListDaoImpl sInstance;

	// 调用方可能在Activity/Fragment的字段初始化时传入null或尚未就绪的Context，使用时才取应用Context
	private Context mContext;

	private SmsEcnryptListDaoImpl() {
	}

	public synchronized static SmsEcnryptListDaoImpl getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SmsEcnryptListDaoImpl();
		}
		if (sInstance.mContext == null && context != null) {
			sInstance.mContext = context;
		}
		return sInstance;
	}

	private SQLiteDatabase getDb() {
		// 用时才取应用Context，不长期持有Activity
		Context context = mContext != null ? (mContext = mContext.getApplicationContext()) : MmsApp.getApplication();
		return AppDatabaseHelper.getInstance(context).getWritableDatabase();
	}

	public List<SmsEncryptListData> findAll() {
		List<SmsEncryptListData> list = new ArrayList<SmsEncryptListData>();
		Cursor c = getDb().query(TABLE, new String[] { "name", "phone", "remarks" }, null, null, null, null, "_id asc");
		while (c.moveToNext()) {
			list.add(new SmsEncryptListData(c.getString(0), c.getString(1), c.getString(2)));
		}
		c.close();
		return list;
	}

	public void insert(List<SmsEncryptListData> list) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			for (SmsEncryptListData data : list) {
				ContentValues values = new ContentValues();
				values.put("name", data.getName() == null ? "" : data.getName());
				values.put("phone", data.getPhone() == null ? "" : data.getPhone());
				values.put("remarks", data.getRemarks() == null ? "" : data.getRemarks());
				db.insert(TABLE, null, values);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void delete(List<SmsEncryptListData> list) {
		for (SmsEncryptListData data : list) {
			delete(data);
		}
	}

	// 按号码删除
	public void delete(SmsEncryptListData data) {
		getDb().delete(TABLE, "phone=?", new String[] { data.getPhone() });
	}

	public void deleteAll() {
		getDb().delete(TABLE, null, null);
	}
}
