/*
 * Exposes the app's SQLite tables through a ContentProvider, so other components reach them by
 * content URI instead of opening the database directly. A static UriMatcher maps each path under
 * the "com.welravia.SmsHelper" authority to an integer code. Each entry point (query, insert,
 * delete, update, getType) switches on that code to pick the table and, for paths ending in a
 * numeric id, to limit the statement to the row with that _id. onCreate stores the database helper
 * that every later call uses, and each successful write calls notifyChange so that cursors
 * returned by query can reload. Unknown URIs throw IllegalArgumentException in the four data
 * methods but give null from getType.
 */
package com.welravia.SmsHelper.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

/**
 * Each of the nineteen tables has two URI shapes: "table" for the whole table and "table/#" for
 * one row, which gives the thirty-eight codes below.
 */
public class AppProvider extends ContentProvider {
	
	/**
	 * Used only for debug lines after a successful insert, delete or update; reads are not logged.
	 */
	private static final Log logger = LogFactory.getLog(AppProvider.class);

	/**
	 * Codes come in pairs: the odd value selects a whole table and the following even value
	 * selects one row of the same table by _id. The values only need to be distinct from each
	 * other and from -1, which mMatcher returns for no match.
	 */
	private static final int URI_NORMAL_SMS = 1;

	private static final int URI_NORMAL_SMS_ITEM = 2;

	private static final int URI_VIPS = 3;

	private static final int URI_VIPS_ITEM = 4;

	private static final int URI_ANTI_HARASS = 5;

	private static final int URI_ANTI_HARASS_ITEM = 6;

	private static final int URI_ANTI_HISTORY = 7;

	private static final int URI_ANTI_HISTORY_ITEM = 8;

	private static final int URI_FAVORITES = 9;

	private static final int URI_FAVORITES_ITEM = 10;

	private static final int URI_TIMING_SMS = 11;

	private static final int URI_TIMING_SMS_ITEM = 12;

	private static final int URI_MORE_CONFIG = 13;

	private static final int URI_MORE_CONFIG_ITEM = 14;

	private static final int URI_CATEGORY = 15;

	private static final int URI_CATEGORY_ITEM = 16;

	private static final int URI_MESSAGE = 17;

	private static final int URI_MESSAGE_ITEM = 18;

	private static final int URI_COMPANY = 19;

	private static final int URI_COMPANY_ITEM = 20;

	private static final int URI_AUTO_REPLY_KEYWORDS = 21;

	private static final int URI_AUTO_REPLY_KEYWORDS_ITEM = 22;

	private static final int URI_AUTO_REPLY_BY_GROUP_CONTENT = 23;

	private static final int URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM = 24;

	private static final int URI_AUTO_REPLY_RECORDS = 25;

	private static final int URI_AUTO_REPLY_RECORDS_ITEM = 26;

	private static final int URI_BATCH_GROUP_REPLY = 27;

	private static final int URI_BATCH_GROUP_REPLY_ITEM = 28;

	private static final int URI_NOTICE = 29;

	private static final int URI_NOTICE_ITEM = 30;

	private static final int URI_IP_SMS = 31;

	private static final int URI_IP_SMS_ITEM = 32;

	private static final int URI_MMS_CONTENT = 33;

	private static final int URI_MMS_CONTENT_ITEM = 34;

	private static final int URI_APP_INFO = 35;

	private static final int URI_APP_INFO_ITEM = 36;

	private static final int URI_DECRYPT = 37;

	private static final int URI_DECRYPT_ITEM = 38;

	/**
	 * Built with -1 (UriMatcher.NO_MATCH) as the root code, so match() returns -1 for any URI not
	 * registered in the static block, and each switch sends that value to its default branch.
	 */
	private static final UriMatcher mMatcher = new UriMatcher(-1);

	/**
	 * Set in onCreate; every data method asks this helper for a SQLiteDatabase on each call rather
	 * than keeping a database object in a field.
	 */
	private AppDatabaseHelper mHelper;

	static {
		// Registration runs once, when the class loads, before any instance exists. The "#"
		// wildcard matches only a segment of digits, so "vips/12" gets the item code while
		// "vips/abc" or "vips/12/x" stays unmatched. Path segment 1 of a matched item URI is
		// therefore the digit string after the table name.
		mMatcher.addURI("com.welravia.SmsHelper", "normal_sms", URI_NORMAL_SMS);
		mMatcher.addURI("com.welravia.SmsHelper", "normal_sms/#", URI_NORMAL_SMS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "vips", URI_VIPS);
		mMatcher.addURI("com.welravia.SmsHelper", "vips/#", URI_VIPS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "anti_harass", URI_ANTI_HARASS);
		mMatcher.addURI("com.welravia.SmsHelper", "anti_harass/#",
				URI_ANTI_HARASS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "anti_history", URI_ANTI_HISTORY);
		mMatcher.addURI("com.welravia.SmsHelper", "anti_history/#",
				URI_ANTI_HISTORY_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "favorites", URI_FAVORITES);
		mMatcher.addURI("com.welravia.SmsHelper", "favorites/#", URI_FAVORITES_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "timing_sms", URI_TIMING_SMS);
		mMatcher
				.addURI("com.welravia.SmsHelper", "timing_sms/#", URI_TIMING_SMS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "more_config", URI_MORE_CONFIG);
		mMatcher.addURI("com.welravia.SmsHelper", "more_config/#",
				URI_MORE_CONFIG_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "category", URI_CATEGORY);
		mMatcher.addURI("com.welravia.SmsHelper", "category/#", URI_CATEGORY_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "message", URI_MESSAGE);
		mMatcher.addURI("com.welravia.SmsHelper", "message/#", URI_MESSAGE_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "company", URI_COMPANY);
		mMatcher.addURI("com.welravia.SmsHelper", "company/#", URI_COMPANY_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "auto_reply_keywords",
				URI_AUTO_REPLY_KEYWORDS);
		mMatcher.addURI("com.welravia.SmsHelper", "auto_reply_keywords/#",
				URI_AUTO_REPLY_KEYWORDS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "auto_reply_by_group_content",
				URI_AUTO_REPLY_BY_GROUP_CONTENT);
		mMatcher.addURI("com.welravia.SmsHelper",
				"auto_reply_by_group_content/#",
				URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "auto_reply_records",
				URI_AUTO_REPLY_RECORDS);
		mMatcher.addURI("com.welravia.SmsHelper", "auto_reply_records/#",
				URI_AUTO_REPLY_RECORDS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "batch_group_reply",
				URI_BATCH_GROUP_REPLY);
		mMatcher.addURI("com.welravia.SmsHelper", "batch_group_reply/#",
				URI_BATCH_GROUP_REPLY_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "notice", URI_NOTICE);
		mMatcher.addURI("com.welravia.SmsHelper", "notice/#", URI_NOTICE_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "ip_sms", URI_IP_SMS);
		mMatcher.addURI("com.welravia.SmsHelper", "ip_sms/#", URI_IP_SMS_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "mms_content", URI_MMS_CONTENT);
		mMatcher.addURI("com.welravia.SmsHelper", "mms_content/#", URI_MMS_CONTENT_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "app_info", URI_APP_INFO);
		mMatcher.addURI("com.welravia.SmsHelper", "app_info/#", URI_APP_INFO_ITEM);
		mMatcher.addURI("com.welravia.SmsHelper", "decrypt", URI_DECRYPT);
		mMatcher.addURI("com.welravia.SmsHelper", "decrypt/#", URI_DECRYPT_ITEM);
	}

	@Override
	public boolean onCreate() {
		// The platform calls onCreate before query, insert, delete, update or getType, so mHelper
		// is set by the time those run. Returning true tells the platform that the provider
		// loaded.
		mHelper = AppDatabaseHelper.getInstance(getContext());
		return true;
	}

	/**
	 * Turns an optional caller selection into a suffix for an "_id=<id>" clause. For selection
	 * "x=1" the result is " AND (x=1)", so the where clause becomes "_id=5 AND (x=1)"; the
	 * parentheses keep an OR inside the caller's text from widening the match beyond row 5. A null
	 * or empty selection gives "", which leaves just "_id=5". Any "?" placeholders in the
	 * selection still bind to selectionArgs in order, because the id part adds none.
	 */
	private String parseSelection(String selection) {
		String result = "";
		if (!TextUtils.isEmpty(selection)) {
			result = " AND (" + selection + ")";
		}
		return result;
	}

	/**
	 * Builds the SELECT with SQLiteQueryBuilder. The matched code picks the table, an item code
	 * also appends an "_id=<id>" condition, and the caller's projection, selection, arguments and
	 * sort order pass through. For an item URI the builder joins the appended _id condition and
	 * the caller's selection with AND, so a selection can only narrow the single row, never reach
	 * other rows.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// A new builder is created on every call, because setTables and appendWhere build up state
		// on the instance they are called on.
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
			qb.setTables("normal_sms");
			break;
		case URI_NORMAL_SMS_ITEM:
			qb.setTables("normal_sms");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_ANTI_HARASS:
			qb.setTables("anti_harass");
			break;
		case URI_ANTI_HARASS_ITEM:
			qb.setTables("anti_harass");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_ANTI_HISTORY:
			qb.setTables("anti_history");
			break;
		case URI_ANTI_HISTORY_ITEM:
			qb.setTables("anti_history");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_AUTO_REPLY_KEYWORDS:
			qb.setTables("auto_reply_keywords");
			break;
		case URI_AUTO_REPLY_KEYWORDS_ITEM:
			qb.setTables("auto_reply_keywords");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_AUTO_REPLY_RECORDS:
			qb.setTables("auto_reply_records");
			break;
		case URI_AUTO_REPLY_RECORDS_ITEM:
			qb.setTables("auto_reply_records");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_BATCH_GROUP_REPLY:
			qb.setTables("batch_group_reply");
			break;
		case URI_BATCH_GROUP_REPLY_ITEM:
			qb.setTables("batch_group_reply");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_NOTICE:
			qb.setTables("notice");
			break;
		case URI_NOTICE_ITEM:
			qb.setTables("notice");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_IP_SMS:
			qb.setTables("ip_sms");
			break;
		case URI_IP_SMS_ITEM:
			qb.setTables("ip_sms");
			qb.appendWhere("_id="+uri.getPathSegments().get(1));
			break;
		case URI_FAVORITES:
			qb.setTables("favorites");
			break;
		case URI_FAVORITES_ITEM:
			qb.setTables("favorites");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
			qb.setTables("auto_reply_by_group_content");
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM:
			qb.setTables("auto_reply_by_group_content");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_VIPS:
			qb.setTables("vips");
			break;
		case URI_VIPS_ITEM:
			qb.setTables("vips");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_TIMING_SMS:
			qb.setTables("timing_sms");
			break;
		case URI_TIMING_SMS_ITEM:
			qb.setTables("timing_sms");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_MORE_CONFIG:
			qb.setTables("more_config");
			break;
		case URI_MORE_CONFIG_ITEM:
			qb.setTables("more_config");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_CATEGORY:
			qb.setTables("category");
			break;
		case URI_CATEGORY_ITEM:
			qb.setTables("category");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_MESSAGE:
			qb.setTables("message");
			break;
		case URI_MESSAGE_ITEM:
			qb.setTables("message");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_COMPANY:
			qb.setTables("company");
			break;
		case URI_COMPANY_ITEM:
			qb.setTables("company");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_MMS_CONTENT:
			qb.setTables("mms_content");
			break;
		case URI_MMS_CONTENT_ITEM:
			qb.setTables("mms_content");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_APP_INFO:
			qb.setTables("app_info");
			break;
			
		case URI_APP_INFO_ITEM:
			qb.setTables("app_info");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		case URI_DECRYPT:
			qb.setTables("decrypt");
			break;
		case URI_DECRYPT_ITEM:
			qb.setTables("decrypt");
			qb.appendWhere("_id=" + uri.getPathSegments().get(1));
			break;
		default:
			// Reached for the bare authority URI, for unregistered paths and for ids that are not
			// all digits. It throws before any database is opened.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		String orderBy;
		// An empty or null sortOrder falls back to ascending _id, so callers get a fixed order
		// without naming one.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = "_id asc";
		} else {
			orderBy = sortOrder;
		}
		// Reads use getReadableDatabase. The two null arguments in the query below are GROUP BY
		// and HAVING, which this method always leaves empty.
		SQLiteDatabase db = mHelper.getReadableDatabase();
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);
		// The cursor watches the request URI. A later notifyChange on that URI from delete or
		// update, or on a row URI beneath it from insert, marks the cursor's content as changed.
		if (c != null) {
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return c;
	}

	/**
	 * Accepts only whole-table URIs: item codes are not in the first switch, so inserting at
	 * "vips/3" throws IllegalArgumentException just as an unknown path does. The new row's id is
	 * appended to the table's AppDatas content URI, and that row URI is notified, logged and
	 * returned to the caller.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		long rowId;
		// The values go to SQLiteDatabase.insert with a null nullColumnHack. With an empty
		// ContentValues there is then no column to fill with NULL, so the row is rejected and
		// insert returns -1.
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
			rowId = db.insert("normal_sms", null, values);
			break;
		case URI_ANTI_HARASS:
			rowId = db.insert("anti_harass", null, values);
			break;
		case URI_ANTI_HISTORY:
			rowId = db.insert("anti_history", null, values);
			break;
		case URI_AUTO_REPLY_KEYWORDS:
			rowId = db.insert("auto_reply_keywords", null, values);
			break;
		case URI_AUTO_REPLY_RECORDS:
			rowId = db.insert("auto_reply_records", null, values);
			break;
		case URI_BATCH_GROUP_REPLY:
			rowId = db.insert("batch_group_reply", null, values);
			break;
		case URI_NOTICE:
			rowId = db.insert("notice", null, values);
			break;
		case URI_IP_SMS:
			rowId = db.insert("ip_sms", null, values);
			break;
		case URI_FAVORITES:
			rowId = db.insert("favorites", null, values);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
			rowId = db.insert("auto_reply_by_group_content", null,
					values);
			break;
		case URI_VIPS:
			rowId = db.insert("vips", null, values);
			break;
		case URI_TIMING_SMS:
			rowId = db.insert("timing_sms", null, values);
			break;
		case URI_MORE_CONFIG:
			rowId = db.insert("more_config", null, values);
			break;
		case URI_CATEGORY:
			rowId = db.insert("category", null, values);
			break;
		case URI_MESSAGE:
			rowId = db.insert("message", null, values);
			break;
		case URI_COMPANY:
			rowId = db.insert("company", null, values);
			break;
		case URI_MMS_CONTENT:
			rowId = db.insert("mms_content", null, values);
			break;
		case URI_APP_INFO:
			rowId = db.insert("app_info", null, values);
			break;
		case URI_DECRYPT:
			rowId = db.insert("decrypt", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLiteDatabase.insert returns -1 when the row could not be written, so a non-positive id
		// becomes an SQLException that names the request URI. Nothing is notified or logged in
		// that case.
		if (rowId <= 0) {
			throw new SQLException("Fail to insert row into " + uri);
		}
		Uri insertedUri = null;
		// A second match on the same URI picks the table's base URI from AppDatas rather than
		// reusing the request URI. For example, rowId 42 on "normal_sms" gives
		// AppDatas.CONTENT_NORMAL_SMS_URI with 42 appended as its last segment.
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_NORMAL_SMS_URI, rowId);
			break;
		case URI_ANTI_HARASS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_ANTI_HARASS_URI, rowId);
			break;
		case URI_ANTI_HISTORY:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_ANTI_HISTORY_URI, rowId);
			break;
		case URI_AUTO_REPLY_KEYWORDS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_AUTO_REPLY_KEYWORDS_URI, rowId);
			break;
		case URI_AUTO_REPLY_RECORDS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_AUTO_REPLY_RECORDS_URI, rowId);
			break;
		case URI_BATCH_GROUP_REPLY:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, rowId);
			break;
		case URI_NOTICE:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_NOTICE_URI, rowId);
			break;
		case URI_IP_SMS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_IP_SMS_URI, rowId);
			break;
		case URI_FAVORITES:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_FAVORITES_URI, rowId);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, rowId);
			break;
		case URI_VIPS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_VIPS_URI, rowId);
			break;
		case URI_TIMING_SMS:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_TIMING_SMS_URI, rowId);
			break;
		case URI_MORE_CONFIG:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_MORE_CONFIG_URI, rowId);
			break;
		case URI_CATEGORY:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_CATEGORY_URI, rowId);
			break;
		case URI_MESSAGE:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_MESSAGE_URI, rowId);
			break;
		case URI_COMPANY:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_COMPANY_URI, rowId);
			break;
		case URI_MMS_CONTENT:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_MMS_CONTENT_URI, rowId);
			break;
		case URI_APP_INFO:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_APP_INFO_URI, rowId);
			break;
		case URI_DECRYPT:
			insertedUri = ContentUris.withAppendedId(
					AppDatas.CONTENT_DECRYPT_URI, rowId);
			break;
		default:
			break;
		}
		// Notifies the new row's URI rather than the table URI. Cursors opened on the table URI
		// still receive it, because the registration made by setNotificationUri covers descendant
		// URIs.
		getContext().getContentResolver().notifyChange(insertedUri, null);
		logger.debug("Insert record success uri:" + insertedUri);
		return insertedUri;
	}

	/**
	 * Deletes through either URI shape. A whole-table URI passes the caller's selection straight
	 * to SQLiteDatabase.delete, where a null selection removes every row. An item URI builds
	 * "_id=<id>" plus the suffix from parseSelection. The return value is the number of rows
	 * removed.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count;
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
			count = db.delete("normal_sms", selection, selectionArgs);
			break;
		case URI_NORMAL_SMS_ITEM:
			// rowId and id are declared in this first item case and reused by the later item
			// cases, since all cases share the scope of one switch block.
			String rowId = uri.getPathSegments().get(1);
			// The segment is all digits, but a value too large for a long makes parseLong throw
			// NumberFormatException, which reaches the caller before any row is touched. For
			// example, "normal_sms/12" deletes with the where clause "_id=12" when the selection
			// is empty, or "_id=12 AND (x=1)" when the selection is "x=1".
			long id = Long.parseLong(rowId);
			count = db.delete("normal_sms", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_ANTI_HARASS:
			count = db.delete("anti_harass", selection, selectionArgs);
			break;
		case URI_ANTI_HARASS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("anti_harass", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_ANTI_HISTORY:
			count = db.delete("anti_history", selection, selectionArgs);
			break;
		case URI_ANTI_HISTORY_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("anti_history", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_KEYWORDS:
			count = db.delete("auto_reply_keywords", selection, selectionArgs);
			break;
		case URI_AUTO_REPLY_KEYWORDS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("auto_reply_keywords", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_RECORDS:
			count = db.delete("auto_reply_records", selection, selectionArgs);
			break;
		case URI_AUTO_REPLY_RECORDS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("auto_reply_records", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_BATCH_GROUP_REPLY:
			count = db.delete("batch_group_reply", selection, selectionArgs);
			break;
		case URI_BATCH_GROUP_REPLY_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("batch_group_reply", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_NOTICE:
			count = db.delete("notice", selection, selectionArgs);
			break;
		case URI_NOTICE_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("notice", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_IP_SMS:
			count = db.delete("ip_sms", selection, selectionArgs);
			break;
		case URI_IP_SMS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("ip_sms", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_FAVORITES:
			count = db.delete("favorites", selection, selectionArgs);
			break;
		case URI_FAVORITES_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("favorites", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
			count = db.delete(
					"auto_reply_by_group_content",
					selection, selectionArgs);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete(
					"auto_reply_by_group_content",
					"_id" + "=" + id
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_VIPS:
			count = db.delete("vips", selection, selectionArgs);
			break;
		case URI_VIPS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("vips", "_id" + "=" + id
					+ parseSelection(selection), selectionArgs);
			break;
		case URI_TIMING_SMS:
			count = db
					.delete("timing_sms", selection, selectionArgs);
			break;
		case URI_TIMING_SMS_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("timing_sms", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_MORE_CONFIG:
			count = db
					.delete("more_config", selection, selectionArgs);
			break;
		case URI_MORE_CONFIG_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("more_config", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_CATEGORY:
			count = db.delete("category", selection, selectionArgs);
			break;
		case URI_CATEGORY_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("category", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_MESSAGE:
			count = db.delete("message", selection, selectionArgs);
			break;
		case URI_MESSAGE_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("message", "_id" + "="
					+ id + parseSelection(selection), selectionArgs);
			break;
		case URI_COMPANY:
			count = db.delete("company", selection, selectionArgs);
			break;
		case URI_COMPANY_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("company", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_MMS_CONTENT:
			count = db.delete("mms_content", selection, selectionArgs);
			break;
		case URI_MMS_CONTENT_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("mms_content", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_APP_INFO:
			count = db.delete("app_info", selection, selectionArgs);
			break;
		case URI_APP_INFO_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("app_info", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		case URI_DECRYPT:
			count = db.delete("decrypt", selection, selectionArgs);
			break;
		case URI_DECRYPT_ITEM:
			rowId = uri.getPathSegments().get(1);
			id = Long.parseLong(rowId);
			count = db.delete("decrypt", "_id"
					+ "=" + id + parseSelection(selection), selectionArgs);
			break;
		default:
			// Rejects unregistered URIs before any row is removed.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// A delete that matched no rows sends no notification and writes no log line, so observers
		// are not woken by calls that changed nothing.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			logger.debug("Delete record success uri:" + uri + ",count:" + count);
		}
		return count;
	}

	/**
	 * Mirrors delete: a whole-table URI hands the caller's selection to SQLiteDatabase.update,
	 * where null updates every row, and an item URI puts "_id=<id>" in front of it. The number of
	 * changed rows is returned, and only a positive count triggers notifyChange on the request URI
	 * and a debug log line.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mHelper.getWritableDatabase();
		int count;
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
			count = db.update("normal_sms", values, selection,selectionArgs);
			break;
		case URI_NORMAL_SMS_ITEM:
			// Unlike delete, the id segment is joined into the clause as the raw digit string
			// without parsing it to a long, so no NumberFormatException can come from this step.
			// The "#" in the matcher already limits the segment to digits.
			String rowId = uri.getPathSegments().get(1);
			count = db.update("normal_sms", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_ANTI_HARASS:
			count = db.update("anti_harass", values, selection,selectionArgs);
			break;
		case URI_ANTI_HARASS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("anti_harass", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_ANTI_HISTORY:
			count = db.update("anti_history", values, selection,selectionArgs);
			break;
		case URI_ANTI_HISTORY_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("anti_history", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_KEYWORDS:
			count = db.update("auto_reply_keywords", values, selection,selectionArgs);
			break;
		case URI_AUTO_REPLY_KEYWORDS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("auto_reply_keywords", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_RECORDS:
			count = db.update("auto_reply_records", values, selection,selectionArgs);
			break;
		case URI_AUTO_REPLY_RECORDS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("auto_reply_records", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_BATCH_GROUP_REPLY:
			count = db.update("batch_group_reply", values, selection,selectionArgs);
			break;
		case URI_BATCH_GROUP_REPLY_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("batch_group_reply", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_NOTICE:
			count = db.update("notice", values, selection,selectionArgs);
			break;
		case URI_NOTICE_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("notice", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_IP_SMS:
			count = db.update("ip_sms", values, selection,selectionArgs);
			break;
		case URI_IP_SMS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("ip_sms", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_FAVORITES:
			count = db.update("favorites", values, selection,selectionArgs);
			break;
		case URI_FAVORITES_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("favorites", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
			count = db.update("auto_reply_by_group_content", values, selection,selectionArgs);
			break;
		case URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("auto_reply_by_group_content", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_VIPS:
			count = db.update("vips", values, selection,selectionArgs);
			break;
		case URI_VIPS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("vips", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_TIMING_SMS:
			count = db.update("timing_sms", values, selection,selectionArgs);
			break;
		case URI_TIMING_SMS_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("timing_sms", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_MORE_CONFIG:
			count = db.update("more_config", values, selection,selectionArgs);
			break;
		case URI_MORE_CONFIG_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("more_config", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_CATEGORY:
			count = db.update("category", values, selection,selectionArgs);
			break;
		case URI_CATEGORY_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("category", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_MESSAGE:
			count = db.update("message", values, selection,selectionArgs);
			break;
		case URI_MESSAGE_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("message", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_COMPANY:
			count = db.update("company", values, selection,selectionArgs);
			break;
		case URI_COMPANY_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("company", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_MMS_CONTENT:
			count = db.update("mms_content", values, selection,selectionArgs);
			break;
		case URI_MMS_CONTENT_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("mms_content", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_APP_INFO:
			count = db.update("app_info", values, selection,selectionArgs);
			break;
		case URI_APP_INFO_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("app_info", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		case URI_DECRYPT:
			count = db.update("decrypt", values, selection,selectionArgs);
			break;
		case URI_DECRYPT_ITEM:
			rowId = uri.getPathSegments().get(1);
			count = db.update("decrypt", values,
					"_id" + "=" + rowId
							+ parseSelection(selection), selectionArgs);
			break;
		default:
			// Rejects unknown paths before any row is changed.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// SQLite counts a row as updated when the where clause matches it, even if the new values
		// equal the stored ones. For "company/4" with unchanged values the count is still 1, so
		// the notification fires.
		if (count > 0) {
			getContext().getContentResolver().notifyChange(uri, null);
			logger.debug("Update record success uri:" + uri + ",count=" + count);
		}
		return count;
	}
	
	/**
	 * Reports a MIME type for each code. Every whole-table URI gets the same directory type and
	 * every row URI the same item type, whichever table it names. A URI the matcher does not know
	 * gives null instead of an exception.
	 */
	@Override
	public String getType(Uri uri) {
		String type = null;
		switch (mMatcher.match(uri)) {
		case URI_NORMAL_SMS:
		case URI_VIPS:
		case URI_ANTI_HARASS:
		case URI_ANTI_HISTORY:
		case URI_FAVORITES:
		case URI_TIMING_SMS:
		case URI_MORE_CONFIG:
		case URI_CATEGORY:
		case URI_MESSAGE:
		case URI_COMPANY:
		case URI_AUTO_REPLY_KEYWORDS:
		case URI_AUTO_REPLY_BY_GROUP_CONTENT:
		case URI_AUTO_REPLY_RECORDS:
		case URI_BATCH_GROUP_REPLY:
		case URI_NOTICE:
		case URI_IP_SMS:
		case URI_MMS_CONTENT:
		case URI_APP_INFO:
		case URI_DECRYPT:
			// The subtype after the slash is "mms" for all nineteen tables, so the type tells a
			// caller only whether the result is a list or a single row, not which table it comes
			// from.
			type = "vnd.android.cursor.dir/mms";
			break;
		case URI_NORMAL_SMS_ITEM:
		case URI_VIPS_ITEM:
		case URI_ANTI_HARASS_ITEM:
		case URI_ANTI_HISTORY_ITEM:
		case URI_FAVORITES_ITEM:
		case URI_TIMING_SMS_ITEM:
		case URI_MORE_CONFIG_ITEM:
		case URI_CATEGORY_ITEM:
		case URI_MESSAGE_ITEM:
		case URI_COMPANY_ITEM:
		case URI_AUTO_REPLY_KEYWORDS_ITEM:
		case URI_AUTO_REPLY_BY_GROUP_CONTENT_ITEM:
		case URI_AUTO_REPLY_RECORDS_ITEM:
		case URI_BATCH_GROUP_REPLY_ITEM:
		case URI_NOTICE_ITEM:
		case URI_IP_SMS_ITEM:
		case URI_MMS_CONTENT_ITEM:
		case URI_APP_INFO_ITEM:
		case URI_DECRYPT_ITEM:
			// "vnd.android.cursor.item" is Android's prefix for a single-row result, paired with
			// the "vnd.android.cursor.dir" list prefix used above.
			type = "vnd.android.cursor.item/mms";
			break;
		}
		// The switch has no default branch, so the -1 from an unmatched URI leaves type at its
		// initial null.
		return type;
	}
	
	

}
