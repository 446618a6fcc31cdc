package com.welravia.SmsHelper.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * 提供 IVDatas.CONTENT_PUBLIC_SERVICE_URI：public_service 表。
 * sortOrder 可带 "limit N offset M"，原样拼进SQL。
 */
public class IVProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		Cursor c = IVDatabaseHelper.getInstance(getContext()).getReadableDatabase().query(
				IVDatas.TABLE_PUBLIC_SERVICE, projection, selection, selectionArgs, null, null, sortOrder);
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public String getType(Uri uri) {
		return "vnd.android.cursor.dir/public_service";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = IVDatabaseHelper.getInstance(getContext()).getWritableDatabase().insert(
				IVDatas.TABLE_PUBLIC_SERVICE, null, values);
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = IVDatabaseHelper.getInstance(getContext()).getWritableDatabase().delete(
				IVDatas.TABLE_PUBLIC_SERVICE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = IVDatabaseHelper.getInstance(getContext()).getWritableDatabase().update(
				IVDatas.TABLE_PUBLIC_SERVICE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
