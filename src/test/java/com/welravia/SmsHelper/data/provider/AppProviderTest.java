package com.welravia.SmsHelper.data.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppProviderTest {

	private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

	@Test
	public void bundledDatabaseIsImportedAtStart() {
		Cursor c = resolver.query(AppDatas.CONTENT_CATEGORY_URI, new String[] { "name", "sort" },
				"name=?", new String[] { "圣诞节" }, null);
		c.moveToFirst();
		assertEquals(1, c.getInt(1));
		c.close();
		c = resolver.query(AppDatas.CONTENT_MESSAGE_URI, null, null, null, null);
		assertEquals(5, c.getCount());
		c.close();
		c = resolver.query(AppDatas.CONTENT_COMPANY_URI, null, null, null, null);
		assertEquals(4, c.getCount());
		c.close();
	}

	@Test
	public void rowStoredThroughResolverIsReadBack() {
		ContentValues values = new ContentValues();
		values.put("number", "13800000000");
		Uri uri = resolver.insert(AppDatas.CONTENT_VIPS_URI, values);

		Cursor c = resolver.query(uri, new String[] { "number" }, null, null, null);
		c.moveToFirst();
		assertEquals("13800000000", c.getString(0));
		c.close();
		assertEquals(1, resolver.delete(uri, null, null));
	}

	@Test
	public void versionSixDatabaseUpgradesWithItsMoreGrid() {
		Context context = RuntimeEnvironment.getApplication();
		AppDatabaseHelper.getInstance(context).close();
		context.deleteDatabase("mms_helper.db");
		SQLiteDatabase old = context.openOrCreateDatabase("mms_helper.db", 0, null);
		old.execSQL("CREATE TABLE category(_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, sort INTEGER)");
		old.execSQL("CREATE TABLE more_config(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT)");
		old.setVersion(6);
		old.close();

		Cursor c = resolver.query(AppDatas.CONTENT_MORE_CONFIG_URI, new String[] { "title" }, null, null, null);
		assertEquals(14, c.getCount());
		c.close();
	}
}
