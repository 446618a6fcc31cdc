package com.welravia.SmsHelper.stub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's SMS/MMS provider (authorities "sms" and "mms-sms"), which Robolectric
 * lacks. Keeps messages, threads and canonical addresses in an in-memory SQLite database and does
 * the thread bookkeeping: a message gets the thread of its address, and each change recounts the
 * thread's message_count, date, snippet and read. Answers only the uris the app uses:
 * content://sms[/inbox|sent|outbox|failed|queued|draft][/id], content://mms-sms/conversations
 * (?simple=true: the threads), conversations/id (the thread's messages with transport_type),
 * threadID?recipient=.. (what Telephony.Threads.getOrCreateThreadId asks), canonical-addresses.
 */
public class TelephonyProviderStub extends ContentProvider {
	private static final String[] FOLDERS = { "all", "inbox", "sent", "draft", "outbox", "failed", "queued" };
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
				+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER, read INTEGER DEFAULT 0,"
				+ " seen INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, subject TEXT, body TEXT,"
				+ " service_center TEXT, error_code INTEGER DEFAULT 0, locked INTEGER DEFAULT 0, reply_path_present INTEGER, sub_id INTEGER DEFAULT -1, creator TEXT)");
		db.execSQL("CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
				+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, snippet TEXT, snippet_cs INTEGER DEFAULT 0,"
				+ " read INTEGER DEFAULT 1, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0, has_attachment INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE canonical_addresses (_id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT)");
		return true;
	}

	private String authority(Uri uri) {
		return uri.getAuthority();
	}

	/** Type of the folder a content://sms uri names, 0 for all, -1 when the uri names no folder. */
	private int folder(Uri uri) {
		List<String> seg = uri.getPathSegments();
		if (seg.isEmpty()) return 0;
		for (int i = 0; i < FOLDERS.length; i++) {
			if (FOLDERS[i].equals(seg.get(0))) return i;
		}
		return -1;
	}

	private static String and(String a, String b) {
		if (TextUtils.isEmpty(a)) return b;
		if (TextUtils.isEmpty(b)) return a;
		return "(" + a + ") AND (" + b + ")";
	}

	/** The row selection a content://sms uri stands for, joined with the caller's. */
	private String smsWhere(Uri uri, String selection) {
		List<String> seg = uri.getPathSegments();
		int type = folder(uri);
		String where = selection;
		if (type > 0) where = and(where, "type=" + type);
		String last = seg.isEmpty() ? null : seg.get(seg.size() - 1);
		if (last != null && TextUtils.isDigitsOnly(last)) where = and(where, "_id=" + last);
		return where;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		List<String> seg = uri.getPathSegments();
		if ("sms".equals(authority(uri))) {
			if (!seg.isEmpty() && "conversations".equals(seg.get(0))) {
				return db.query("threads", projection, selection, args, null, null, sort == null ? "date DESC" : sort);
			}
			return db.query("sms", projection, smsWhere(uri, selection), args, null, null, sort == null ? "date DESC" : sort);
		}
		String first = seg.isEmpty() ? "" : seg.get(0);
		if ("threadID".equals(first)) {
			long id = threadFor(uri.getQueryParameters("recipient"));
			android.database.MatrixCursor c = new android.database.MatrixCursor(new String[] { "_id" });
			c.addRow(new Object[] { id });
			return c;
		}
		if ("canonical-addresses".equals(first)) {
			return db.query("canonical_addresses", projection, selection, args, null, null, sort);
		}
		if ("canonical-address".equals(first)) {
			return db.query("canonical_addresses", projection, and(selection, "_id=" + seg.get(1)), args, null, null, sort);
		}
		if ("conversations".equals(first) && seg.size() > 1) {
			String sql = "SELECT * FROM (SELECT 'sms' AS transport_type, * FROM sms WHERE thread_id=" + Long.parseLong(seg.get(1)) + ")";
			String cols = projection == null ? "*" : TextUtils.join(",", projection);
			sql = "SELECT " + cols + " FROM (" + sql + ")" + (selection == null ? "" : " WHERE " + selection)
					+ " ORDER BY " + (sort == null ? "date ASC" : sort);
			return db.rawQuery(sql, args);
		}
		if ("conversations".equals(first)) {
			return db.query("threads", projection, selection, args, null, null, sort == null ? "date DESC" : sort);
		}
		throw new IllegalArgumentException("Unknown uri " + uri);
	}

	/** Thread of exactly these recipients, made when there is none (like getOrCreateThreadId). */
	private long threadFor(List<String> recipients) {
		List<Long> ids = new ArrayList<Long>();
		for (String address : recipients) {
			Cursor c = db.query("canonical_addresses", new String[] { "_id" }, "address=?", new String[] { address }, null, null, null);
			long id = c.moveToFirst() ? c.getLong(0) : -1;
			c.close();
			if (id < 0) {
				ContentValues v = new ContentValues();
				v.put("address", address);
				id = db.insert("canonical_addresses", null, v);
			}
			if (!ids.contains(id)) ids.add(id);
		}
		java.util.Collections.sort(ids);
		String recipientIds = TextUtils.join(" ", ids);
		Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { recipientIds }, null, null, null);
		long thread = c.moveToFirst() ? c.getLong(0) : -1;
		c.close();
		if (thread < 0) {
			ContentValues v = new ContentValues();
			v.put("recipient_ids", recipientIds);
			v.put("date", System.currentTimeMillis());
			thread = db.insert("threads", null, v);
		}
		return thread;
	}

	/** Recounts a thread from its messages. */
	private void updateThread(long thread) {
		db.execSQL("UPDATE threads SET message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1),"
				+ " read=(SELECT COUNT(*)=0 FROM sms WHERE thread_id=?1 AND read=0),"
				+ " date=COALESCE((SELECT MAX(date) FROM sms WHERE thread_id=?1), date),"
				+ " snippet=(SELECT body FROM sms WHERE thread_id=?1 ORDER BY date DESC LIMIT 1) WHERE _id=?1",
				new Object[] { thread });
	}

	private void updateAllThreads() {
		Cursor c = db.query("threads", new String[] { "_id" }, null, null, null, null, null);
		while (c.moveToNext()) updateThread(c.getLong(0));
		c.close();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (!"sms".equals(authority(uri))) throw new IllegalArgumentException("Unknown uri " + uri);
		ContentValues v = new ContentValues(values);
		int type = folder(uri);
		if (type > 0) v.put("type", type);
		if (!v.containsKey("date")) v.put("date", System.currentTimeMillis());
		Long thread = v.getAsLong("thread_id");
		if (thread == null || thread <= 0) {
			List<String> one = new ArrayList<String>();
			one.add(v.getAsString("address"));
			thread = threadFor(one);
			v.put("thread_id", thread);
		}
		long id = db.insert("sms", null, v);
		updateThread(thread);
		notifyChange(uri);
		return ContentUris.withAppendedId(Uri.parse("content://sms"), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		int n;
		if ("sms".equals(authority(uri))) {
			n = db.update("sms", values, smsWhere(uri, selection), args);
		} else {
			n = db.update("threads", values, and(selection, "_id=" + uri.getLastPathSegment()), args);
		}
		updateAllThreads();
		notifyChange(uri);
		return n;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		List<String> seg = uri.getPathSegments();
		int n;
		if ("sms".equals(authority(uri))) {
			n = db.delete("sms", smsWhere(uri, selection), args);
		} else if (seg.size() > 1 && "conversations".equals(seg.get(0))) {
			n = db.delete("sms", and(selection, "thread_id=" + Long.parseLong(seg.get(1))), args);
		} else {
			n = db.delete("sms", selection, args);
		}
		updateAllThreads();
		db.execSQL("DELETE FROM threads WHERE message_count=0");
		notifyChange(uri);
		return n;
	}

	private void notifyChange(Uri uri) {
		getContext().getContentResolver().notifyChange(uri, null);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
