package com.welravia.SmsHelper.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.List;

/**
 * Stand-in for Android's contacts provider (authority "com.android.contacts") and call log
 * (authority "call_log"), which Robolectric lacks. In-memory SQLite: contacts (a raw contact is
 * its contact), data rows (phone numbers, group memberships), groups and calls. Phone rows are a
 * view joining each phone data row with its contact's display_name, sort_key and in_visible_group.
 * Answers: contacts, raw_contacts, data, data/phones, phone_lookup/number, groups, calls.
 */
public class ContactsProviderStub extends ContentProvider {
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, sort_key TEXT,"
				+ " in_visible_group INTEGER DEFAULT 1, photo_id INTEGER, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, deleted INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT, date INTEGER,"
				+ " duration INTEGER DEFAULT 0, type INTEGER DEFAULT 1, new INTEGER DEFAULT 1)");
		db.execSQL("CREATE VIEW phones AS SELECT data._id AS _id, contact_id, raw_contact_id, mimetype, data1,"
				+ " data1 AS number, data2 AS type, display_name, sort_key, sort_key AS sort_key_alt, in_visible_group, photo_id"
				+ " FROM data JOIN contacts ON contacts._id = contact_id"
				+ " WHERE mimetype = 'vnd.android.cursor.item/phone_v2'");
		return true;
	}

	private String table(Uri uri) {
		if ("call_log".equals(uri.getAuthority())) return "calls";
		List<String> seg = uri.getPathSegments();
		String first = seg.get(0);
		if ("data".equals(first)) return seg.size() > 1 && "phones".equals(seg.get(1)) ? "phones" : "data";
		if ("raw_contacts".equals(first)) return "contacts";
		if ("contacts".equals(first) || "groups".equals(first)) return first;
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if ("phone_lookup".equals(uri.getPathSegments().get(0))) {
			String number = uri.getLastPathSegment();
			String[] cols = projection == null ? new String[] { "contact_id AS _id", "display_name", "number" } : projection;
			for (int i = 0; i < cols.length; i++) {
				if ("_id".equals(cols[i])) cols[i] = "contact_id AS _id";
			}
			android.database.MatrixCursor out = null;
			Cursor c = db.query("phones", cols, null, null, null, null, null);
			Cursor n = db.query("phones", new String[] { "number" }, null, null, null, null, null);
			out = new android.database.MatrixCursor(c.getColumnNames());
			while (c.moveToNext() && n.moveToNext()) {
				if (!PhoneNumberUtils.compare(number, n.getString(0))) continue;
				Object[] row = new Object[c.getColumnCount()];
				for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
				out.addRow(row);
			}
			c.close();
			n.close();
			return out;
		}
		String table = table(uri);
		String where = selection;
		if (uri.getPathSegments().size() > 1 && android.text.TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
			where = (where == null ? "" : "(" + where + ") AND ") + "_id=" + uri.getLastPathSegment();
		}
		if ("calls".equals(table) && sort == null) sort = "date DESC";
		return db.query(table, projection, where, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String table = table(uri);
		ContentValues v = new ContentValues(values);
		if ("data".equals(table) && !v.containsKey("contact_id")) v.put("contact_id", v.getAsLong("raw_contact_id"));
		if ("contacts".equals(table) && !v.containsKey("sort_key")) v.put("sort_key", v.getAsString("display_name"));
		long id = db.insert(table, null, v);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
