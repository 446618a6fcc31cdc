package com.welravia.SmsHelper.widget.feedback.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地保存的反馈意见及其回复，按ask_req_serial对应
 */
public class OpinionDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "opinion.db";
	private static final String TABLE = "opinion";
	private static final String[] COLUMNS = { "ask_req_serial", "ask_opinion_date", "ask_opinion_title",
			"ask_opinion_content", "ask_req_type", "reply_opinion_date", "reply_opinion_title",
			"reply_opinion_content", "statu", "reply_author" };

	public OpinionDb(Context context) {
		super(context, DB_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, ask_req_serial TEXT UNIQUE,"
				+ " ask_opinion_date TEXT, ask_opinion_title TEXT, ask_opinion_content TEXT, ask_req_type TEXT,"
				+ " reply_opinion_date TEXT, reply_opinion_title TEXT, reply_opinion_content TEXT, statu TEXT,"
				+ " reply_author TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** 全部意见，新提交的在前 */
	public List<OpinionEntity> queryAllOpinion() {
		List<OpinionEntity> list = new ArrayList<OpinionEntity>();
		Cursor c = getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, "_id DESC");
		try {
			while (c.moveToNext()) {
				OpinionEntity e = new OpinionEntity();
				e.setAsk_req_serial(c.getString(0));
				e.setAsk_opinion_date(c.getString(1));
				e.setAsk_opinion_title(c.getString(2));
				e.setAsk_opinion_content(c.getString(3));
				e.setAsk_req_type(c.getString(4));
				e.setReply_opinion_date(c.getString(5));
				e.setReply_opinion_title(c.getString(6));
				e.setReply_opinion_content(c.getString(7));
				e.setStatu(c.getString(8));
				e.setReply_author(c.getString(9));
				list.add(e);
			}
		} finally {
			c.close();
		}
		return list;
	}

	public void insertFullOpinion(OpinionEntity e) {
		getWritableDatabase().insert(TABLE, null, values(e));
	}

	public void updateFullOpinion(OpinionEntity e) {
		getWritableDatabase().update(TABLE, values(e), "ask_req_serial = ?", new String[] { e.getAsk_req_serial() });
	}

	public void closeDB() {
		close();
	}

	private static ContentValues values(OpinionEntity e) {
		ContentValues v = new ContentValues();
		v.put(COLUMNS[0], e.getAsk_req_serial());
		v.put(COLUMNS[1], e.getAsk_opinion_date());
		v.put(COLUMNS[2], e.getAsk_opinion_title());
		v.put(COLUMNS[3], e.getAsk_opinion_content());
		v.put(COLUMNS[4], e.getAsk_req_type());
		v.put(COLUMNS[5], e.getReply_opinion_date());
		v.put(COLUMNS[6], e.getReply_opinion_title());
		v.put(COLUMNS[7], e.getReply_opinion_content());
		v.put(COLUMNS[8], e.getStatu());
		v.put(COLUMNS[9], e.getReply_author());
		return v;
	}
}
