package com.welravia.SmsHelper.data;

import android.app.ActivityThread;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 联系人：一个号码对应一个实例（缓存），姓名和联系人id每次get时从通讯录读取。
 * Two instances are equal when their numbers are.
 */
public class Contact {
	private static final Map<String, Contact> sCache = new HashMap<String, Contact>();

	private final String mNumber;
	private String mName;
	private long mPersonId;

	private Contact(String number) {
		mNumber = number;
	}

	public static Contact get(String number, boolean canBlock) {
		Contact c;
		synchronized (sCache) {
			c = sCache.get(number);
			if (c == null) {
				c = new Contact(number);
				sCache.put(number, c);
			}
		}
		c.load();
		return c;
	}

	/** 从通讯录按号码查找姓名和联系人id。 */
	private void load() {
		Context context = ActivityThread.currentApplication();
		String name = null;
		long personId = 0;
		if (context != null && mNumber != null && mNumber.length() > 0) {
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(mNumber));
			Cursor c = context.getContentResolver().query(uri,
					new String[] { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					personId = c.getLong(0);
					name = c.getString(1);
				}
				c.close();
			}
		}
		mName = name;
		mPersonId = personId;
	}

	public String getNumber() {
		return mNumber;
	}

	/** 通讯录中的姓名，没有则为号码。 */
	public String getName() {
		return mName == null ? mNumber : mName;
	}

	public String getNameAndNumber() {
		return mName == null ? mNumber : mName + " <" + mNumber + ">";
	}

	public long getPersonId() {
		return mPersonId;
	}

	public boolean existsInDatabase() {
		return mPersonId > 0;
	}

	/** 联系人的uri，未保存的号码为null。 */
	public Uri getUri() {
		return existsInDatabase() ? ContentUris.withAppendedId(Contacts.CONTENT_URI, mPersonId) : null;
	}

	public Drawable getAvatar(Context context, Drawable defaultValue) {
		if (existsInDatabase()) {
			try {
				InputStream in = Contacts.openContactPhotoInputStream(context.getContentResolver(), getUri());
				if (in != null) {
					try {
						return new BitmapDrawable(context.getResources(), in);
					} finally {
						in.close();
					}
				}
			} catch (Exception e) {
			}
		}
		return defaultValue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Contact && String.valueOf(mNumber).equals(((Contact) o).mNumber);
	}

	@Override
	public int hashCode() {
		return String.valueOf(mNumber).hashCode();
	}

	@Override
	public String toString() {
		return getNameAndNumber();
	}
}
