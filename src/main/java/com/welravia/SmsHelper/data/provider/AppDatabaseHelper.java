/*
 * Builds and maintains the app's single SQLite database. onCreate runs a fixed sequence of CREATE
 * TABLE helpers, and some of them seed rows from drawable resources. onUpgrade walks a stored
 * older version forward one step at a time up to DB_VERSION. A separate static init path, guarded
 * by a preference flag, copies a bundled database from raw resources into the private files
 * directory, copies its category, message and company rows into this helper's database, and then
 * deletes the copy. Upgrade steps that touch app_info check for existing tables and columns first
 * (tableIsExist, columnIsExist), so they tolerate installs whose schemas differ.
 */
package com.welravia.SmsHelper.data.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AppDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Static so that both the instance seeding helpers and the static init/copy path can log
	 * through it.
	 */
	private static Log logger = LogFactory.getLog(AppDatabaseHelper.class);

	// 当前版本号
	private static final int DB_VERSION = 13;

	// 数据库名称
	private static final String DB_NAME = "mms_helper.db";

	// 应用实例
	private static AppDatabaseHelper mInstance = null;

	// 创建数据表的语句
	private static final String CREATE_AUTO_REPLY_KEYWORDS_TABLE_SQL = "CREATE TABLE auto_reply_keywords("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "keywords TEXT NOT NULL DEFAULT '',"
			+ "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000) " + ")";

	private static final String CREATE_AUTO_REPLY_BY_GROUP_CONTENT_TABLE_SQL = "CREATE TABLE auto_reply_by_group_content("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "group_id INTEGER NOT NULL DEFAULT 0,"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "open INTEGER NOT NULL DEFAULT 1" + ")";

	/**
	 * Every column here is TEXT, including type and sort. Because type and sort already exist,
	 * alterTableAppInfo later finds them present and skips its INTEGER definitions for them.
	 */
	private static final String CREATE_APP_INFO_TABLE_TABLE_SQL = "CREATE TABLE app_info("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "area TEXT NOT NULL DEFAULT '',"
			+ "awardActivityId TEXT NOT NULL DEFAULT '',"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "iconUrl TEXT NOT NULL DEFAULT '',"
			+ "info TEXT NOT NULL DEFAULT '',"
			+ "name TEXT NOT NULL DEFAULT '',"
			+ "notifyAwardResultUrl TEXT NOT NULL DEFAULT '',"
			+ "notifyUrl TEXT NOT NULL DEFAULT '',"
			+ "open TEXT NOT NULL DEFAULT '',"
			+ "queryShareSuccUrl TEXT NOT NULL DEFAULT '',"
			+ "sort TEXT NOT NULL DEFAULT '',"
			+ "type TEXT NOT NULL DEFAULT '',"
			+ "url TEXT NOT NULL DEFAULT '',"
			+ "urlType TEXT NOT NULL DEFAULT '')";

	/**
	 * Each entry is a complete column definition that createAppInfoTable appends verbatim after
	 * ALTER TABLE app_info ADD COLUMN. None of these names repeats a column of the base CREATE:
	 * iconUrl and urlType there differ from icon_url and url_type here. Adding an entry whose name
	 * duplicates a base column would make the ALTER throw.
	 */
	private static final String[] APP_INFO_COLUMNS = { "app_id INTEGER NOT NULL DEFAULT 0",
			"title TEXT NOT NULL DEFAULT ''", "sub_title TEXT NOT NULL DEFAULT ''", "icon BLOB",
			"icon_url TEXT NOT NULL DEFAULT ''", "url_type INTEGER NOT NULL DEFAULT 0",
			"_new INTEGER NOT NULL DEFAULT 0", "_count INTEGER NOT NULL DEFAULT 0" };

	/**
	 * strftime('%s','now') yields whole seconds since the epoch, so multiplying by 1000 stores
	 * milliseconds with the last three digits zero. This is the same unit as
	 * System.currentTimeMillis. Rows inserted without this column get the insert time this way.
	 */
	private static final String CREATE_AUTO_REPLY_RECORDS_TABLE_SQL = "CREATE TABLE auto_reply_records("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT NOT NULL DEFAULT '',"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000) "
			+ ")";

	private static final String CREATE_BATCH_GROUP_REPLY_TABLE_SQL = "CREATE TABLE batch_group_reply("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "group_id INTEGER NOT NULL DEFAULT 0,"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "contact_ids TEXT NOT NULL DEFAULT '',"
			+ "open INTEGER NOT NULL DEFAULT 1" + ")";

	private static final String CREATE_CATEGORY_TABLE_SQL = "CREATE TABLE category("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "group_id INTEGER NOT NULL DEFAULT 0,"
			+ "name TEXT NOT NULL DEFAULT '',"
			+ "icon BLOB,"
			+ "icon_url TEXT NOT NULL DEFAULT '',"
			+ "msg_count INTEGER NOT NULL DEFAULT 0,"
			+ "sort INTEGER NOT NULL DEFAULT 0" + ")";

	private static final String CREATE_COMPANY_TABLE_SQL = "CREATE TABLE company("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT NOT NULL DEFAULT '',"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "name TEXT NOT NULL DEFAULT '',"
			+ "icon BLOB" + ")";

	private static final String CREATE_DECRYPT_TABLE_SQL = "CREATE TABLE decrypt("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT NOT NULL DEFAULT '',"
			+ "state INTEGER NOT NULL DEFAULT 0" + ")";

	/**
	 * This table's timestamp column is named create_date, not created_date as in several other
	 * tables. initFavoritesData writes that exact name.
	 */
	private static final String CREATE_FAVORITES_TABLE_SQL = "CREATE TABLE favorites("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "source TEXT NOT NULL DEFAULT '经典短信',"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "create_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000) "
			+ ")";

	private static final String CREATE_IP_SMS_TABLE_SQL = "CREATE TABLE ip_sms("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "msg_id TEXT NOT NULL DEFAULT '',"
			+ "send_date INTEGER NOT NULL DEFAULT 0,"
			+ "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), "
			+ "dest_address TEXT NOT NULL DEFAULT '',"
			+ "result INTEGER NOT NULL DEFAULT -1, "
			+ "body TEXT NOT NULL DEFAULT ''" + ")";

	private static final String CREATE_MESSAGE_TABLE_SQL = "CREATE TABLE message("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "category_id INTEGER NOT NULL DEFAULT 0,"
			+ "body TEXT NOT NULL DEFAULT '',"
			+ "hot INTEGER NOT NULL DEFAULT 0" + ")";

	private static final String CREATE_MMS_CONTENT_TABLE_SQL = "CREATE TABLE mms_content("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "category_id INTEGER NOT NULL DEFAULT 0,"
			+ "title TEXT NOT NULL DEFAULT '',"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "icon BLOB,"
			+ "icon_url TEXT NOT NULL DEFAULT ''" + ")";

	private static final String CREATE_MULTI_THREAD_DOWMLOAD_TABLE_SQL = "CREATE TABLE multi_thread_download("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "thread_id INTEGER NOT NULL DEFAULT 0,"
			+ "file_url TEXT NOT NULL DEFAULT '',"
			+ "total_size INTEGER NOT NULL DEFAULT 0,"
			+ "size INTEGER NOT NULL DEFAULT 0,"
			+ "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000) "
			+ ")";

	private static final String CREATE_NORMAL_SMS_TABLE_SQL = "CREATE TABLE normal_sms("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "content TEXT NOT NULL DEFAULT ''" + ")";

	private static final String CREATE_NOTICE_TABLE_SQL = "CREATE TABLE notice("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "publish_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000), "
			+ "created_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000) "
			+ ")";

	private static final String CREATE_VIPS_TABLE_SQL = "CREATE TABLE vips("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT NOT NULL DEFAULT ''" + ")";

	private static final String CREATE_SMSENCRYPT_BWL_TABLE_SQL = "CREATE TABLE smsEncrypt_list("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "name TEXT NOT NULL DEFAULT '',"
			+ "phone TEXT NOT NULL DEFAULT '',"
			+ "remarks TEXT NOT NULL DEFAULT ''" + ")";

	private static final String CREATE_ANTI_HARASS_TABLE_SQL = "CREATE TABLE anti_harass("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "type INTEGER NOT NULL DEFAULT 0,"
			+ "target TEXT NOT NULL DEFAULT ''" + ")";

	/**
	 * create_date has INTEGER affinity but no type check. Any string value written here, as
	 * initAntiHistoryData does, is kept as TEXT beside the numeric defaults.
	 */
	private static final String CREATE_ANTI_HISTORY_TABLE_SQL = "CREATE TABLE anti_history("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "number TEXT NOT NULL DEFAULT '',"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "create_date INTEGER NOT NULL DEFAULT (strftime('%s','now') * 1000)"
			+ ")";

	/**
	 * The numbers column holds one or more recipients. initTimingSmsData writes a comma-joined
	 * pair into it for one row.
	 */
	private static final String CREATE_TIMING_SMS_TABLE_SQL = "CREATE TABLE timing_sms("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "frequency INTEGER NOT NULL DEFAULT 0,"
			+ "timing_date INTEGER NOT NULL DEFAULT 0,"
			+ "numbers TEXT NOT NULL DEFAULT '',"
			+ "content TEXT NOT NULL DEFAULT '',"
			+ "is_open INTEGER NOT NULL DEFAULT 0,"
			+ "timer_index INTEGER NOT NULL DEFAULT 0" + ")";

	/**
	 * Despite the _url names, icon_normal_url and icon_pressed_url are INTEGER columns defaulting
	 * to -1. createMoreConfigTable fills them with drawable resource ids and leaves the BLOB icon
	 * columns NULL.
	 */
	private static final String CREATE_MORE_CONFIG_TABLE_SQL = "CREATE TABLE more_config("
			+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ "title TEXT NOT NULL DEFAULT '',"
			+ "action TEXT NOT NULL DEFAULT '',"
			+ "icon_normal BLOB,"
			+ "icon_normal_url INTEGER NOT NULL DEFAULT -1,"
			+ "icon_pressed BLOB,"
			+ "icon_pressed_url INTEGER NOT NULL DEFAULT -1,"
			+ "open INTEGER NOT NULL DEFAULT 1,"
			+ "sort INTEGER NOT NULL DEFAULT 0" + ")";

	/**
	 * Kept for resource lookups while seeding. Since the helper is a singleton, this is the
	 * context passed on the first getInstance call.
	 */
	private Context mContext;

	// 构造函数私有化，单例模式
	private AppDatabaseHelper(Context context) {
		// Passes a null cursor factory. The framework does not open the file here: onCreate or
		// onUpgrade runs lazily on the first getWritableDatabase or getReadableDatabase call.
		super(context, DB_NAME, null, DB_VERSION);
		this.mContext = context;
	}

	// 获取应用数据库实例
	public synchronized static AppDatabaseHelper getInstance(Context context) {
		// The method is synchronized, so concurrent first calls build only one helper. Every later
		// call ignores its context argument and returns the existing instance.
		if (mInstance == null) {
			mInstance = new AppDatabaseHelper(context);
		}
		return mInstance;
	}
	
	
	private void createDecryptTable(SQLiteDatabase db) {
		System.out.println("createDecryptTable...");
		// Called both from onCreate and from updateToV13. Either path creates the decrypt table
		// exactly once per install.
		db.execSQL(CREATE_DECRYPT_TABLE_SQL);
		logger.debug("decrypt table created.");
	}
	
	
	private void createAppInfoTable(SQLiteDatabase db) {
		// The CREATE has no IF NOT EXISTS, so this throws when app_info already exists. Both
		// updateToV12 (which drops first) and updateToV8 (which checks tableIsExist) guard against
		// that. updateToV7 calls it directly.
		db.execSQL(CREATE_APP_INFO_TABLE_TABLE_SQL);
		// ShareActivity、ShareDialogActivity、ShareListActivity、ShareFragment和NoticeFetchService仍按AppInfoColumn的列读写
		for (String column : APP_INFO_COLUMNS) {
			// Columns are added one ALTER at a time. SQLite's ALTER TABLE ADD COLUMN accepts a
			// single column per statement.
			db.execSQL("ALTER TABLE app_info ADD COLUMN " + column);
		}
		logger.debug("app_info table created.");
		// Runs after all ALTERs, so any seeding can rely on the full column set.
		createTestAppInfoData(db);
	}

	private void createTestAppInfoData(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void createMmsContentTable(SQLiteDatabase db) {
		db.execSQL(CREATE_MMS_CONTENT_TABLE_SQL);
		logger.debug("mms_content table created.");
		createTestMmsContentData(db);
	}

	private void createTestMmsContentData(SQLiteDatabase db) {
		// Three rows of twelve drawable ids. The outer index becomes category_id, so the loops
		// insert 36 rows. For example, ICONS[1][3] becomes a row with category_id 1.
		int[][] ICONS = {
				{ R.drawable.mms_0000, R.drawable.mms_0001, R.drawable.mms_0002,
						R.drawable.mms_0003, R.drawable.mms_0004,
						R.drawable.mms_0005, R.drawable.mms_0006,
						R.drawable.mms_0007, R.drawable.mms_0008,
						R.drawable.mms_0009, R.drawable.mms_0010,
						R.drawable.mms_0011 },
				{ R.drawable.mms_1000, R.drawable.mms_1001, R.drawable.mms_1002,
						R.drawable.mms_1003, R.drawable.mms_1004,
						R.drawable.mms_1005, R.drawable.mms_1006,
						R.drawable.mms_1007, R.drawable.mms_1008,
						R.drawable.mms_1009, R.drawable.mms_1010,
						R.drawable.mms_1011 },
				{ R.drawable.mms_2000, R.drawable.mms_2001, R.drawable.mms_2002,
						R.drawable.mms_2003, R.drawable.mms_2004,
						R.drawable.mms_2005, R.drawable.mms_2006,
						R.drawable.mms_2007, R.drawable.mms_2008,
						R.drawable.mms_2009, R.drawable.mms_2010,
						R.drawable.mms_2011 } };

		// One transaction covers all 36 inserts. When called from onCreate or onUpgrade, it nests
		// inside the framework's own transaction, so a failure here also fails the enclosing
		// create or upgrade.
		db.beginTransaction();
		try {
			for (int i = 0; i < ICONS.length; i++) {
				for (int j = 0; j < ICONS[i].length; j++) {
					ContentValues values = new ContentValues();
					values.put("category_id", i);
					byte[] imgBytes;

					// openRawResource returns the resource file's stored bytes without decoding.
					// Unlike getByteArrByResId, the icon is saved exactly as packaged.
					InputStream is = mContext.getResources().openRawResource(
							ICONS[i][j]);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					try {
						int ch;
						// Copies one byte per read call until read returns -1 at end of stream.
						while ((ch = is.read()) != -1) {
							baos.write(ch);
						}
						imgBytes = baos.toByteArray();
						values.put("icon", imgBytes);
						baos.close();
					} catch (IOException e) {
						// On an IOException, icon was never put. The row below is still inserted,
						// with a NULL icon and default title, type and content.
						e.printStackTrace();
					} finally {
						try {
							// Closed in finally so the resource stream is released whether or not
							// the copy succeeded.
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					// Runs for every icon, inside the same transaction as the other 35 inserts.
					db.insert("mms_content", null, values);
				}
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 更多：功能格子。没有图标数据时，icon_normal_url/icon_pressed_url 存图标的资源id(MoreActivity按资源id取图)
	 */
	private void createMoreConfigTable(SQLiteDatabase db) {
		db.execSQL(CREATE_MORE_CONFIG_TABLE_SQL);
		// titles, actions and icons are parallel arrays indexed together by the loop below. All
		// three must keep the same length, or the loop throws ArrayIndexOutOfBoundsException
		// partway through.
		String[] titles = { "VIP联系人", "防骚扰", "短信备份", "自动回复", "短信收藏", "企业名片", "分享",
				"个人中心", "短信签名", "设置", "圆梦行动", "经典短信", "经典彩信", "定时短信" };
		String[] actions = { "VIP", "Noharass", "SmsBackUp", "AutoReplay", "Faverite", "Company", "Share",
				"PersonalCenter", "SignSet", "Set", "Voluntary", "ClassicSms", "ClassicMms", "TimerSms" };
		// Each pair holds the normal and pressed drawable ids for the entry at the same index.
		// Some pairs use the same id twice.
		int[][] icons = { { R.drawable.btn_vip_set, R.drawable.btn_vip_set },
				{ R.drawable.bg_blacklist, R.drawable.bg_whitelist }, { R.drawable.ic_download, R.drawable.ic_download },
				{ R.drawable.ic_attach_normal_sms, R.drawable.menu_normal_sms }, { R.drawable.star_n, R.drawable.star_h },
				{ R.drawable.ic_company, R.drawable.ic_company }, { R.drawable.app_default, R.drawable.app_default },
				{ R.drawable.ic_contact, R.drawable.ic_contact_big }, { R.drawable.ic_attach_classic_sms, R.drawable.menu_classic },
				{ R.drawable.bg_item_setting_mid, R.drawable.bg_item_setting_mid_hover }, { R.drawable.ic_cat, R.drawable.ic_cat },
				{ R.drawable.ic_default_classic, R.drawable.menu_classic }, { R.drawable.ic_menu_picture, R.drawable.menu_picture },
				{ R.drawable.ic_clock_n, R.drawable.ic_clock_p } };
		// sort takes the array index, so "VIP" gets sort 0 and "TimerSms" gets sort 13. Reordering
		// the arrays reorders the grid. open is left at its default of 1.
		for (int i = 0; i < actions.length; i++) {
			ContentValues values = new ContentValues();
			values.put("title", titles[i]);
			values.put("action", actions[i]);
			values.put("icon_normal_url", icons[i][0]);
			values.put("icon_pressed_url", icons[i][1]);
			values.put("sort", i);
			db.insert("more_config", null, values);
		}
		logger.debug("more_config table created.");
	}

	private void createNormalSmsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_NORMAL_SMS_TABLE_SQL);
		logger.debug("normal_sms table created.");
		createTestNormalSmsData(db);
	}

	private void createTestNormalSmsData(SQLiteDatabase db) {
		db.beginTransaction();
		try {
			// Clearing first means a run leaves exactly the eight replies below, whatever the
			// table held before.
			db.delete("normal_sms", null, null);

			// A fresh ContentValues per row keeps each insert to the content column only. _id
			// comes from AUTOINCREMENT.
			ContentValues values = new ContentValues();
			values.put("content", "谢谢，已收到！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "我现在有事情，稍后再联系你！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "我在开车，稍后在联系你！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "祝节日快乐！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "身体健康！万事如意！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "新年快乐！阖家欢乐！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "财源广进！恭喜发财！");
			db.insert("normal_sms", null, values);

			values = new ContentValues();
			values.put("content", "福星高照！步步高升！");
			db.insert("normal_sms", null, values);

			// Marked successful only after all eight inserts, so the delete and the inserts commit
			// together.
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}

		logger.debug("insert normal_sms table test records");
	}

	private void createVipsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_VIPS_TABLE_SQL);
		logger.debug("vips table created.");
	}

	private void createSmsEncryptListTable(SQLiteDatabase db) {
		db.execSQL(CREATE_SMSENCRYPT_BWL_TABLE_SQL);
		logger.debug("vips table created.");
	}

	private void createAntiHarassTable(SQLiteDatabase db) {
		db.execSQL(CREATE_ANTI_HARASS_TABLE_SQL);
		logger.debug("anti_harass table created.");
	}

	private void initAntiHarassData(SQLiteDatabase db) {
		// Deletes the table, then inserts three rows for the same target with type 1, 2 and 3.
		db.beginTransaction();

		try {
			logger.info("favorite data init.");
			db.delete("anti_harass", null, null);
			ContentValues values = new ContentValues();
			values.put("target", "139000000001");
			values.put("type", 1);
			db.insert("anti_harass", null, values);

			ContentValues values1 = new ContentValues();
			values1.put("target", "139000000001");
			values1.put("type", 2);
			db.insert("anti_harass", null, values1);

			ContentValues values2 = new ContentValues();
			values2.put("target", "139000000001");
			values2.put("type", 3);
			db.insert("anti_harass", null, values2);
			logger.info("favorite data init success.");

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			logger.error(ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	private void createAntiHistoryTable(SQLiteDatabase db) {
		db.execSQL(CREATE_ANTI_HISTORY_TABLE_SQL);
		logger.debug("anti_history table created.");
	}

	private void initAntiHistoryData(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			logger.info("AntiHistory data init.");
			// SimpleDateFormat uses the device's default locale and time zone. The result is a
			// bracketed string in the yy/MM/dd HH:mm pattern, not milliseconds.
			SimpleDateFormat sdf = new SimpleDateFormat("[yy/MM/dd HH:mm]");
			db.delete("anti_history", null, null);
			ContentValues values = new ContentValues();
			values.put("number", "13900000002");
			values.put("content", "经典短信测试内容");
			// Stores that formatted string in the INTEGER-affinity create_date column. SQLite
			// keeps it as TEXT because it is not numeric, so these rows sort and compare
			// differently from rows that use the column default.
			values.put("create_date", sdf.format(new Date()));
			db.insert("anti_history", null, values);

			ContentValues values1 = new ContentValues();
			values1.put("number", "13900000003");
			values1.put("content", "经典短信测试内容");
			values1.put("create_date", sdf.format(new Date()));
			db.insert("anti_history", null, values1);

			logger.info("ANTI_HISTORY data init success.");

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			logger.error(ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	private void createFavoritesTable(SQLiteDatabase db) {
		db.execSQL(CREATE_FAVORITES_TABLE_SQL);
		logger.debug("favorites table created.");
	}

	private void initFavoritesData(SQLiteDatabase db) {
		db.beginTransaction();

		try {
			logger.info("favorite data init.");
			db.delete("favorites", null, null);
			ContentValues values = new ContentValues();
			values.put("source", "经典短信");
			values.put("content", "经典短信测试内容");
			// Uses epoch milliseconds, the same unit the column default produces.
			values.put("create_date", System.currentTimeMillis());
			db.insert("favorites", null, values);
			logger.info("favorite data init success.");

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			logger.error(ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	private void createTimingSmsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_TIMING_SMS_TABLE_SQL);
		logger.debug("timing_sms table created.");
	}

	private void initTimingSmsData(SQLiteDatabase db) {
		// Unlike the other init helpers, this one deletes nothing first. Each call therefore adds
		// four more timing_sms rows.
		db.beginTransaction();

		try {
			logger.info("timer sms data init.");
			ContentValues values = new ContentValues();
			values.put("numbers", "13900000004");
			values.put("frequency", 0);
			// All four rows get the current time in milliseconds. timer_index is left at its
			// default of 0.
			values.put("timing_date", System.currentTimeMillis());
			values.put("content", "测试定时短信发送");
			values.put("is_open", 1);
			db.insert("timing_sms", null, values);

			ContentValues values1 = new ContentValues();
			// Two recipients stored in one comma-separated string.
			values1.put("numbers", "13900000005,13900000003");
			values1.put("frequency", 1);
			values1.put("timing_date", System.currentTimeMillis());
			values1.put("content", "测试定sfsdfsdfsdfd时短信发送");
			values1.put("is_open", 0);
			db.insert("timing_sms", null, values1);

			ContentValues values2 = new ContentValues();
			values2.put("numbers", "13900000006");
			values2.put("frequency", 2);
			values2.put("timing_date", System.currentTimeMillis());
			values2.put("content", "测试定sfsdfsdfsdfd时短信发送");
			values2.put("is_open", 0);
			db.insert("timing_sms", null, values2);

			ContentValues values3 = new ContentValues();
			values3.put("numbers", "13900000007");
			values3.put("frequency", 3);
			values3.put("timing_date", System.currentTimeMillis());
			values3.put("content", "测试定sfsdfsdfsdfd时短信发送");
			values3.put("is_open", 0);
			db.insert("timing_sms", null, values3);
			logger.info("timer sms data data init sucess.");

			db.setTransactionSuccessful();
		} catch (Exception ex) {
			logger.error(ex.toString());
		} finally {
			db.endTransaction();
		}
	}

	private byte[] getByteArrByResId(int resId) {
		/* 将图片装入一个BitMap 字节数组输入输出流 */
		Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), resId);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);
		return baos.toByteArray();
	}

	private void createCategoryTable(SQLiteDatabase db) {
		db.execSQL(CREATE_CATEGORY_TABLE_SQL);
		logger.debug("categorys table has been created");
	}

	private void createTestCategory(SQLiteDatabase db) {
		// cagetorys, counts and res are parallel arrays. For example, index 1 inserts the second
		// name with msg_count 102, its drawable as the icon, and sort left at 0;
		// updateSmsCategorySort later matches that name and sets its sort to 1.
		String[] cagetorys = { "元旦", "圣诞节", "清明节", "周末祝福", "日常祝福" };
		int[] counts = { 101, 102, 103, 104, 105 };
		int[] res = { R.drawable.category_yd, R.drawable.category_sdj,
				R.drawable.cagetory_qmj, R.drawable.cagegory_zmzf,
				R.drawable.cagetory_rczf };
		for (int i = 0; i < cagetorys.length; i++) {
			ContentValues values = new ContentValues();
			values.put("name", cagetorys[i]);
			values.put("msg_count", counts[i]);
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
					res[i]);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Re-encodes the decoded bitmap to PNG, so the stored bytes may differ from the
			// packaged file.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
			values.put("icon", baos.toByteArray());
			db.insert("category", null, values);
		}
		logger.debug("insert categorys table test records");
	}

	private void createCompanyTable(SQLiteDatabase db) {
		System.out.println("createCompanyTable...");
		db.execSQL(CREATE_COMPANY_TABLE_SQL);
		logger.debug("company table created.");
	}

	private void createTestCompany(SQLiteDatabase db) {
		// numbers, names and res are parallel arrays read by the same index. Some numbers appear
		// more than once, and company has no unique constraint, so each occurrence becomes its own
		// row.
		String[] numbers = { "114", "10000", "10001", "12315", "12366", "118100",
				"118114", "10659000", "10659009", "10659100", "10659101",
				"10659114", "10659159", "10659189", "10659201", "10659207",
				"10659221", "10659233", "10659240", "10659241", "10659249",
				"10659250", "10659260", "10659271", "10659276", "10659277",
				"10659283", "10659284", "10659431", "10659645", "10659659",
				"10659821", "10659825", "10659859", "106596326", "1065961301",
				"10659695591", "10659695599", "106359000139", "106359096880",
				"10659601", "106980096319", "106980096336", "95508", "95511",
				"95512", "95515", "95516", "95519", "95521", "95522", "95529",
				"95533", "95539", "95555", "95556", "95557", "95558", "95559",
				"95561", "95565", "95566", "95567", "95568", "95577", "95579",
				"95588", "95589", "95595", "95596", "95598", "95599", "10659825",
				"10659825", "10659701", "10659471", "10659470", "10659469",
				"10659468", "10659466", "10659463", "10659461", "10659460",
				"10659459", "10659458", "10659451", "10659442", "10659441",
				"10659439", "10659438", "10659210", "10659212", "10659607",
				"10659223", "10659290", "10659219", "10086", "12580", "10010",
				"12306", "11185" };

		String[] names = { "号码百事通", "中国电信客户服务", "中国电信客户服务", "工商局", "福建地税",
				"爱音乐", "号码百事通", "手机报", "天翼阅读", "爱音乐", "爱音乐", "号码百事通",
				"中国电信爱动漫", "189邮箱", "天翼助理", "爱音乐会员", "平安e家", "杭州迅博达数字传媒技术有限公司",
				"WIFI密码", "漏话通", "健康管家", "企业邮箱", "全球眼", "电脑医生",
				"海西游戏", "海西动漫", "GPS定位业务", "漫游气象", "天翼物流", "省海洋渔业",
				"中国电信动漫", "彩信中心", "天翼晨讯", "天翼空间", "广发华福", "宁德公安",
				"嘉禾人寿", "农行福建分行", "农村信用社", "福州商业银行", "福建省公安网",
				"厦门银行", "福建省农村信用社联合社", "广东发展银行", "平安保险", "平安财产保险",
				"合众人寿", "中国银联", "中国人寿", "国泰君安", "泰康人寿", "太平保险",
				"建设银行", "南方航空", "招商银行", "华安财产保险", "厦门航空", "中信集团",
				"交通银行", "兴业银行", "招商证券", "中国银行", "新华人寿", "民生银行",
				"华夏银行", "长江证券", "工商银行", "太平人寿", "光大银行", "民生人寿",
				"国家电力", "农业银行", "股票秘书", "福建省通信信息报", "漫游短信",
				"云密保", "览潮", "非急勿扰", "翼分享", "空中充", "平安联防", "改号通知", "Wifi提醒",
				"海峡翼通", "车翼行", "绿网遥控器", "小区短信", "旺铺助手", "关爱随行",
				"福建电信办公系统", "气象时报", "话费周周报", "移动办公NMA", "福建手机邮箱", "ITV",
				"电信MIS系统", "中国移动", "移动12580信息服务", "中国联通", "铁路客户服务中心",
				"中国邮政" };
		// A -1 entry means the company at that index gets no icon.
		int[] res = { R.drawable.com_114, R.drawable.com_10000, R.drawable.com_10001,
				R.drawable.com_12315, R.drawable.com_12366, R.drawable.com_118100,
				R.drawable.com_118114, -1, R.drawable.com_10659009,
				R.drawable.com_10659100, R.drawable.com_10659101,
				R.drawable.com_10659114, R.drawable.com_10659159,
				R.drawable.com_10659189, -1, R.drawable.com_10659207,
				R.drawable.com_10659221, -1, R.drawable.com_10659240, -1,
				R.drawable.com_10659249, -1, R.drawable.com_10659260,
				R.drawable.com_10659271, -1, R.drawable.com_10659277, -1, -1,
				R.drawable.com_10659431, R.drawable.com_10659645,
				R.drawable.com_10659659, -1, R.drawable.com_10659825,
				R.drawable.com_10659859, R.drawable.com_106596326,
				R.drawable.com_1065961301, R.drawable.com_10659695591,
				R.drawable.com_10659695599, R.drawable.com_106359000139,
				R.drawable.com_106359096880, R.drawable.com_10659601,
				R.drawable.com_106980096319, R.drawable.com_106980096336,
				R.drawable.com_95508, R.drawable.com_95511, R.drawable.com_95512,
				R.drawable.com_95515, R.drawable.com_95516, R.drawable.com_95519,
				R.drawable.com_95521, R.drawable.com_95522, R.drawable.com_95529,
				R.drawable.com_95533, R.drawable.com_95539, R.drawable.com_95555,
				R.drawable.com_95556, R.drawable.com_95557, R.drawable.com_95558,
				R.drawable.com_95559, R.drawable.com_95561, R.drawable.com_95565,
				R.drawable.com_95566, R.drawable.com_95567, R.drawable.com_95568,
				R.drawable.com_95577, R.drawable.com_95579, R.drawable.com_95588,
				R.drawable.com_95589, R.drawable.com_95595, R.drawable.com_95596,
				R.drawable.com_95598, R.drawable.com_95599, R.drawable.com_10659825,
				R.drawable.com_10659825, -1, R.drawable.com_10659471,
				R.drawable.com_10659470, R.drawable.com_10659469, -1, -1, -1, -1,
				-1, R.drawable.com_10659459, R.drawable.com_10659458, -1, -1,
				R.drawable.com_10659441, -1, -1, -1, -1,
				R.drawable.com_10659607, -1, R.drawable.com_10659290,
				R.drawable.com_10659219, R.drawable.com_10086, R.drawable.com_12580,
				R.drawable.com_10010, R.drawable.com_12306, R.drawable.com_11185 };
		for (int i = 0; i < numbers.length; i++) {
			ContentValues values = new ContentValues();
			values.put("name", names[i]);
			values.put("number", numbers[i]);
			// Skips decoding for -1, leaving the row's icon column NULL.
			if (res[i] != -1) {
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
						res[i]);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				values.put("icon", baos.toByteArray());
			}
			// SQLiteDatabase.insert returns the new row id, or -1 when the insert failed. That
			// value is what gets logged.
			long id = db.insert("company", null, values);
			logger.debug("insert id:" + id);
		}
		logger.debug("insert company table test records");
	}

	private void createCompanyPatch(SQLiteDatabase db) {
		// The same five numbers, names and icons as the tail of createTestCompany's lists.
		// updateToV4 adds them to installs that reach version 4.
		String[] numbers = { "10086", "12580", "10010", "12306", "11185" };
		String[] names = { "中国移动", "移动12580信息服务", "中国联通", "铁路客户服务中心", "中国邮政" };
		int[] res = { R.drawable.com_10086, R.drawable.com_12580,
				R.drawable.com_10010, R.drawable.com_12306, R.drawable.com_11185 };
		for (int i = 0; i < numbers.length; i++) {
			ContentValues values = new ContentValues();
			values.put("name", names[i]);
			values.put("number", numbers[i]);
			// Every res entry here is a real drawable id, so this check never skips in this list.
			if (res[i] != -1) {
				Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
						res[i]);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
				values.put("icon", baos.toByteArray());
			}
			// No duplicate check. If these numbers are already present, a second row is added for
			// each.
			long id = db.insert("company", null, values);
			logger.debug("insert id:" + id);
		}
		logger.debug("insert company table patch records");
	}

	private void createMessageTable(SQLiteDatabase db) {
		db.execSQL(CREATE_MESSAGE_TABLE_SQL);
		logger.debug("message table has been created");
	}

	private void createTestMessage(SQLiteDatabase db) {
		// A single ContentValues is reused, and all three keys are overwritten before each insert.
		// 20 x 5 produces 100 rows. For example, i=3, j=2 inserts category_id 2, a body ending in
		// 3, and hot 3.
		for (int i = 0; i < 20; i++) {
			ContentValues values = new ContentValues();
			for (int j = 0; j < 5; j++) {
				values.put("category_id", j);
				values.put("body", "短信内容" + i);
				values.put("hot", i);
				db.insert("message", null, values);
			}
		}
		logger.debug("insert message table test records");
	}

	private void createMultiThreadDownloadTable(SQLiteDatabase db) {
		db.execSQL(CREATE_MULTI_THREAD_DOWMLOAD_TABLE_SQL);
		logger.debug("multi_thread_download table has been created");
	}

	private void createAutoReplyHolidayKeywordsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_AUTO_REPLY_KEYWORDS_TABLE_SQL);
		logger.debug("auto_reply_keywords table has been created");
	}

	private void createAutoReplyByGroupContentTable(SQLiteDatabase db) {
		db.execSQL(CREATE_AUTO_REPLY_BY_GROUP_CONTENT_TABLE_SQL);
		logger.debug("auto_reply_by_group_content table has been created");
	}

	private void createAutoReplyRecordsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_AUTO_REPLY_RECORDS_TABLE_SQL);
		logger.debug("auto_reply_records table has been created");
	}

	private void createBatchGroupReplyTable(SQLiteDatabase db) {
		db.execSQL(CREATE_BATCH_GROUP_REPLY_TABLE_SQL);
		logger.debug("batch_group_reply table has been crerated");
	}

	private void createNoticeTable(SQLiteDatabase db) {
		db.execSQL(CREATE_NOTICE_TABLE_SQL);
		logger.debug("notice table has been create");
	}

	private void createTestNotice(SQLiteDatabase db) {
		for (int i = 0; i < 25; i++) {
			ContentValues values = new ContentValues();
			// Sets _id explicitly to 0..24 instead of letting AUTOINCREMENT pick. If a row with
			// that id already exists, insert returns -1 and that notice is not stored.
			values.put("_id", i);
			values.put(
					"content",
					"\u6d4b\u8bd5\u5185\u5bb9\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11http://www.baidu.com\u7b11\u563b\u563b\u7b11\u563b http://www.baidu.com \u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7cfb\u54cd\u5f53\u5f53\u7684\u7684\u70b9\u70b9\u6ef4\u6ef4\u70b9\u70b9\u6ef4\u6ef4\u70b9\u70b9\u6ef4\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6d4b\u8bd5\u5185\u5bb9\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7b11\u563b\u563b\u7cfb\u54cd\u5f53\u5f53\u7684\u7684\u70b9\u70b9\u6ef4\u6ef4\u70b9\u70b9\u6ef4\u6ef4\u70b9\u70b9\u6ef4\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54\u6ef4\u7b54"
							+ i);
			// Math.random() lies in [0,1), so the cast yields 0 to 3. For example, 0.99 gives
			// 3.96, which truncates to 3.
			values.put("type", (int) (Math.random() * 4));
			db.insert("notice", null, values);
		}

		logger.debug("insert notice table test records");
	}

	private void createIpSmsTable(SQLiteDatabase db) {
		db.execSQL(CREATE_IP_SMS_TABLE_SQL);
		logger.debug("ip_sms table has been crerated");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The framework runs onCreate inside one transaction. If any step throws, every table
		// created here is rolled back, no version is stored, and the next open calls onCreate
		// again. category, message and company start empty here; init fills them from the bundled
		// copy.
		createNormalSmsTable(db);
		createVipsTable(db);
		createAntiHarassTable(db);
		createAntiHistoryTable(db);
		createFavoritesTable(db);
		createTimingSmsTable(db);
		createCategoryTable(db);
		createMessageTable(db);
		createCompanyTable(db);
		createMultiThreadDownloadTable(db);
		createAutoReplyHolidayKeywordsTable(db);
		createAutoReplyByGroupContentTable(db);
		createAutoReplyRecordsTable(db);
		createBatchGroupReplyTable(db);
		createNoticeTable(db);
		createSmsEncryptListTable(db);
		createIpSmsTable(db);
		// mms_content is seeded with its 36 icon rows as part of creation.
		createMmsContentTable(db);
		createAppInfoTable(db);
		createDecryptTable(db);
		// more_config is created and seeded with its 14 grid entries in one step.
		createMoreConfigTable(db);
	}

	public static void init(Context context) {
		// 首次启动初始数据库
		if (!AppPreference.getBoolean("app_init_appdb", false)) {
			logger.debug("初始化应用数据库");
			// 拷贝临时文件
			copyTempDbFile(context);
			// 拷贝数据
			copyDbRecord(context);
			// 清理文件
			clearTempFile(context);

			// Set after the steps return, even if copyTempDbFile caught an error or copyDbRecord
			// found no file. Once set, later calls skip the import.
			AppPreference.putBoolean("app_init_appdb", true);
		}
	}

	private static void copyTempDbFile(Context context) {
		// The bundled database ships as a raw resource and must first be written to a real file
		// before SQLite can open it.
		InputStream is = context.getResources().openRawResource(R.raw.mms_helper);
		FileOutputStream fos;
		try {
			// Writes to the files directory under the same name as the helper's database.
			// SQLiteOpenHelper keeps its own file in the databases directory, so the two do not
			// collide.
			fos = context.openFileOutput(DB_NAME, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks. Only the first length bytes of the buffer are written,
			// because the last read may fill it partially.
			while ((length = is.read(buffer)) != -1) {
				fos.write(buffer, 0, length);
			}
			fos.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static void copyDbRecord(Context context) {
		String dbPath = context.getFilesDir().getAbsolutePath() + File.separator
				+ DB_NAME;
		File dbFile = new File(dbPath);
		// Without the copied file, the whole import is skipped quietly.
		if (dbFile.exists()) {
			SQLiteDatabase tempDb = context.openOrCreateDatabase(dbPath, 0, null);
			// getWritableDatabase may trigger onCreate on first use. That guarantees the
			// destination category, message and company tables exist before the inserts below.
			SQLiteDatabase destDb = AppDatabaseHelper.getInstance(context)
					.getWritableDatabase();
			// 查询分类
			String[] catColumns = { "_id", "name", "icon", "icon_url", "msg_count",
					"group_id", "sort" };
			// All three queries use ascending _id. Messages and companies are therefore inserted
			// in source order, and their new AUTOINCREMENT ids follow that order.
			String order = "_id asc";
			// These column indexes must match the positions in catColumns. Reordering that array
			// without updating the indexes would copy values into the wrong columns.
			final int CAT_ID_COLUMN = 0;
			final int CAT_NAME_COLUMN = 1;
			final int CAT_ICON_COLUMN = 2;
			final int CAT_ICON_URL_COLUMN = 3;
			final int CAT_MSG_COUNT_COLUMN = 4;
			final int CAT_GROUP_ID_COLUMN = 5;
			final int CAT_SORT_COLUMN = 6;
			Cursor catCursor = tempDb.query("category", catColumns, null, null, null,
					null, order);

			// 查询短信
			String[] msgColumns = { "_id", "category_id", "body", "hot" };
			final int MSG_CATEGORY_ID_COLUMN = 1;
			final int MSG_BODY = 2;
			final int MSG_HOT = 3;
			Cursor msgCursor = tempDb.query("message", msgColumns, null, null, null,
					null, order);

			// 查询单位
			String[] companyColumns = { "_id", "number", "name", "icon" };
			final int NUMBER_COLUMN = 1;
			final int NAME_COLUMN = 2;
			final int ICON_COLUMN = 3;
			Cursor companyCursor = tempDb.query("company", companyColumns, null,
					null, null, null, order);

			// One transaction covers all three copy loops, so the import commits together or not
			// at all.
			destDb.beginTransaction();
			try {
				while (catCursor.moveToNext()) {
					ContentValues values = new ContentValues();
					// Category ids are kept as they are, so the category_id values copied with
					// each message still point at the same categories. If an id already exists,
					// insert returns -1 and that category is skipped.
					values.put("_id", catCursor.getLong(CAT_ID_COLUMN));
					values.put("name", catCursor.getString(CAT_NAME_COLUMN));
					values.put("icon", catCursor.getBlob(CAT_ICON_COLUMN));
					values.put("icon_url", catCursor.getString(CAT_ICON_URL_COLUMN));
					values.put("msg_count", catCursor.getInt(CAT_MSG_COUNT_COLUMN));
					values.put("group_id", catCursor.getInt(CAT_GROUP_ID_COLUMN));
					values.put("sort", catCursor.getInt(CAT_SORT_COLUMN));
					destDb.insert("category", null, values);
				}

				while (msgCursor.moveToNext()) {
					ContentValues values = new ContentValues();
					// The message's own _id is not copied; the destination assigns a new one.
					values.put("category_id",
							msgCursor.getInt(MSG_CATEGORY_ID_COLUMN));
					values.put("body", msgCursor.getString(MSG_BODY));
					values.put("hot", msgCursor.getInt(MSG_HOT));
					destDb.insert("message", null, values);
				}

				while (companyCursor.moveToNext()) {
					ContentValues values = new ContentValues();
					values.put("number", companyCursor.getString(NUMBER_COLUMN));
					values.put("name", companyCursor.getString(NAME_COLUMN));
					values.put("icon", companyCursor.getBlob(ICON_COLUMN));
					destDb.insert("company", null, values);
				}
				destDb.setTransactionSuccessful();
			} finally {
				destDb.endTransaction();
			}

			// 更新排序
			updateSmsCategorySort(destDb);

			// 清理资源
			catCursor.close();
			msgCursor.close();
			companyCursor.close();
			// Closing destDb closes the singleton helper's connection. A later getWritableDatabase
			// on the helper reopens it.
			destDb.close();
			tempDb.close();
		}
	}

	private static void clearTempFile(Context context) {
		String dbPath = context.getFilesDir().getAbsolutePath() + File.separator
				+ DB_NAME;
		File dbFile = new File(dbPath);
		// The result is ignored. Only the temporary copy in the files directory is removed, not
		// the helper's database.
		dbFile.delete();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The ifs cascade: each step increments oldVersion, so the next check matches. For
		// example, a stored version of 10 runs updateToV11, updateToV12 and updateToV13 in that
		// order. newVersion is not consulted.
		if (oldVersion == 1) {
			updateToV2(db);
			oldVersion++;
		}
		if (oldVersion == 2) {
			updateToV3(db);
			oldVersion++;
		}
		if (oldVersion == 3) {
			updateToV4(db);
			oldVersion++;
		}

		if (oldVersion == 4) {
			updateToV5(db);
			oldVersion++;
		}

		if (oldVersion == 5) {
			updateToV6(db);
			oldVersion++;
		}

		if (oldVersion == 6) {
			updateToV7(db);
			oldVersion++;
		}

		if (oldVersion == 7) {
			updateToV8(db);
			oldVersion++;
		}

		if (oldVersion == 8) {
			updateToV9(db);
			oldVersion++;
		}

		if (oldVersion == 9) {
			updateToV10(db);
			oldVersion++;
		}

		if (oldVersion == 10) {
			updateToV11(db);
			oldVersion++;
		}
		
		if (oldVersion == 11) {
			updateToV12(db);
			oldVersion++;
		}
		
		if (oldVersion == 12) {
			updateToV13(db);
			oldVersion++;
		}
	}
	
	private void updateToV13(SQLiteDatabase db) {
		// Brings a version-12 install up to 13 by creating the decrypt table.
		createDecryptTable(db);
	}
	
	private void updateToV12(SQLiteDatabase db){
		// When app_info exists, it is dropped and rebuilt with the current columns, and its rows
		// are discarded. When it is absent, this step leaves it absent.
		if(tableIsExist(db, "app_info")){
			logger.debug("存在表：app_info");
			db.execSQL("drop table app_info");
			System.out.println("--->删除原app_info表");
			createAppInfoTable(db);
			System.out.println("--->创建新app_info表");
		}
	}
	
	private void updateToV11(SQLiteDatabase db){
		// Creates the smsEncrypt_list table that onCreate also builds.
		createSmsEncryptListTable(db);
	}

	private void updateToV2(SQLiteDatabase db) {
	}

	private void updateToV3(SQLiteDatabase db) {
	}

	private void updateToV4(SQLiteDatabase db) {
		// Adds the five company rows from createCompanyPatch.
		createCompanyPatch(db);
	}

	private void updateToV5(SQLiteDatabase db) {
	}

	private void updateToV6(SQLiteDatabase db) {
		// Creates mms_content and seeds its 36 icon rows.
		createMmsContentTable(db);
	}

	private void updateToV7(SQLiteDatabase db) {
		// Creates app_info unconditionally. Reaching this step with app_info already present
		// throws.
		createAppInfoTable(db);
	}

	private void updateToV8(SQLiteDatabase db) {
		createIpSmsTable(db);
		// updateToV8 creates ip_sms, then checks for app_info and rebuilds it through updateToV7
		// only when it is missing.
		boolean isExist = tableIsExist(db, "app_info");

		if (isExist) {
			logger.debug("存在表：app_info");
		} else {
			logger.debug("不存在表：app_info,重新创建");
			updateToV7(db);
		}

	}

	private boolean tableIsExist(SQLiteDatabase db, String tableName) {
		// A null name short-circuits to false before any query runs.
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		boolean result = false;
		try {
			// The name is bound as a parameter rather than concatenated. Trimming means " app_info
			// " also matches.
			String sql = "select count(*) as c from sqlite_master  where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		}
		return result;
	}

	private void updateToV9(SQLiteDatabase db) {
		// 清除更多配置表：more_config
		clearMoreConfig(db);
		// 修改应用表：app_info
		alterTableAppInfo(db);
		// Sets sort for the two named categories.
		updateSmsCategorySort(db);
	}

	private void updateToV10(SQLiteDatabase db) {
		// Each ALTER runs only if the column is absent, so the step works whether or not app_info
		// already has it.
		if (!columnIsExist(db, "app_info", "url")) {
			db.execSQL("ALTER TABLE app_info ADD COLUMN url TEXT NOT NULL DEFAULT ''");
		}
		if (!columnIsExist(db, "app_info", "url_type")) {
			db.execSQL("ALTER TABLE app_info ADD COLUMN url_type INTEGER NOT NULL DEFAULT 0");
		}
	}

	private boolean columnIsExist(SQLiteDatabase db, String tableName, String columnName) {
		Cursor cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
		try {
			while (cursor.moveToNext()) {
				// Column 1 of table_info is the column name. Java equals is case-sensitive, so
				// "URL" would not match a column named url.
				if (columnName.equals(cursor.getString(1))) {
					return true;
				}
			}
		} finally {
			cursor.close();
		}
		return false;
	}

	private void clearMoreConfig(SQLiteDatabase db) {
		// DROP TABLE without IF EXISTS throws when more_config is absent. Inside onUpgrade, that
		// aborts the whole upgrade.
		db.execSQL("drop table more_config");
		createMoreConfigTable(db);
	}

	private void alterTableAppInfo(SQLiteDatabase db) {
		logger.debug("alter table app_info");
		// 修改应用表
		String alterSql_1 = "ALTER TABLE app_info ADD COLUMN sub_title TEXT NOT NULL DEFAULT ''";
		String alterSql_2 = "ALTER TABLE app_info ADD COLUMN type INTEGER NOT NULL DEFAULT 0";
		String alterSql_3 = "ALTER TABLE app_info ADD COLUMN _count INTEGER NOT NULL DEFAULT 0";
		String alterSql_4 = "ALTER TABLE app_info ADD COLUMN sort INTEGER NOT NULL DEFAULT 0";
		// Each column is added only when missing. On a table built by createAppInfoTable, type and
		// sort already exist as TEXT, so only sub_title and _count can be added.
		if (!columnIsExist(db, "app_info", "sub_title")) {
			db.execSQL(alterSql_1);
		}
		if (!columnIsExist(db, "app_info", "type")) {
			db.execSQL(alterSql_2);
		}
		if (!columnIsExist(db, "app_info", "_count")) {
			db.execSQL(alterSql_3);
		}
		if (!columnIsExist(db, "app_info", "sort")) {
			db.execSQL(alterSql_4);
		}
		// 添加配置
		final int APPID_ESIN = 1;
		final int APPID_MMS_HELPER = 0;
		String updateSql_1 = "UPDATE app_info SET sub_title='免费短信软件', type=0"
				+ ", sort=0 " + " WHERE app_id="
				+ APPID_MMS_HELPER;
		String updateSql_2 = "UPDATE app_info SET sub_title='最新最热的聊天软件', type=1"
				+ ", sort=1 " + " WHERE app_id=" + APPID_ESIN;
		// Each UPDATE changes only rows with a matching app_id. When none exist, nothing changes
		// and no error is raised.
		db.execSQL(updateSql_1);
		db.execSQL(updateSql_2);
	}

	/**
	 * 更新短信分类排序
	 */
	private static void updateSmsCategorySort(SQLiteDatabase db) {
		// 修改圣诞节排序
		ContentValues values = new ContentValues();
		// Matches categories by name. A name not present in the table updates zero rows without
		// error. The method is static so the static copyDbRecord can call it as well as
		// updateToV9.
		values.put("sort", 1);
		db.update("category", values, "name='圣诞节'", null);
		ContentValues values1 = new ContentValues();
		values1.put("sort", 19);
		db.update("category", values1, "name='七夕节'", null);
	}
}
