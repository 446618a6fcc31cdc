/*
 * Maps phone numbers to service-number entries (name, icon, default flag) loaded from the company
 * content provider. init creates one static CompanyCache. The cache registers an observer, reloads
 * every row on a background thread on each provider change, then broadcasts
 * BROADCAST.UI.CONVERSATION_LIST_REFRESH. Lookups go through the static get, which needs init
 * first and returns null whenever the global mOpen switch is off.
 */
package com.welravia.SmsHelper.data;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.HashMap;
import java.util.Map;

public class Company {
	private Long mId;
	private String mNumber;
	private String mName;
	private Drawable mIcon;
	private boolean mDefault;
	/**
	 * Reread from the company_switch preference, default true, on each cache reload; while it is
	 * false every lookup returns null.
	 */
	public static boolean mOpen = true; // 全局变量：是否开启公众号显示

	private static CompanyCache sCompanyCache;

	public static void init(Context context) {
		if (sCompanyCache == null) {
			sCompanyCache = new CompanyCache(context);
		}
	}

	private Company() {
		super();
	}

	/**
	 * get company by number
	 * 
	 * @param number
	 * @return
	 */
	public static Company get(String number) {
		return sCompanyCache.get(number);
	}

	/**
	 * @return the mId
	 */
	public Long getId() {
		return mId;
	}

	/**
	 * @return the mNumber
	 */
	public String getNumber() {
		return mNumber;
	}

	/**
	 * @return the mName
	 */
	public String getName() {
		return mName;
	}

	/**
	 * @return the mIcon
	 */
	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * @return the mDefault
	 */
	public boolean isDefault() {
		return mDefault;
	}

	/**
	 * company cache
	 */
	static class CompanyCache {
		// table Company's columns
		private static final String[] COMPANY_PROJECTION = new String[] {
				"_id", "number",
				"name", "icon",
				"type" };
		private static final int ID_COLUMN = 0;
		private static final int NUMBER_COLUMN = 1;
		private static final int NAME_COLUMN = 2;
		private static final int ICON_COLUMN = 3;
		private static final int TYPE_COLUMN = 4;

		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				System.out.println("handleMessage......");
				super.handleMessage(msg);
			}
		};

		private final Map<String, Company> mCache = new HashMap<String, Company>();
		final Context mContext;

		// constructor
		CompanyCache(Context context) {
			mContext = context;

			mContext.getContentResolver().registerContentObserver(
					AppDatas.CONTENT_COMPANY_URI, true,
					new CompanyContentObserver(mHandler));
			init();
		}

		public synchronized Company get(String number) {
			if (!Company.mOpen)
				return null;

			// Any exception during the scan, such as one from a null number, is swallowed and
			// yields null.
			try {
				// Keys are visited in HashMap order and the first qualifying entry is returned.
				for (String key : mCache.keySet()) {
					// A key that is a prefix of the queried number matches only if its entry is a
					// default (type 0); otherwise the number must equal the key. Example: default
					// key 1234 matches 12345, while a non-default key 1234 matches only 1234.
					if (number.startsWith(key)) {
						Company company = mCache.get(key);
						if (company.isDefault() || number.equals(key)) {
							return company;
						}
					}
				}
			} catch (Exception e) {
			}
			return null;
		}

		private void init() {
			System.out.println("init.....");
			// Refreshing the switch here makes preference changes take effect on the next reload.
			Company.mOpen = AppPreference.getBoolean("company_switch", true);
			new Thread(new Runnable() {
				public void run() {
					fill();
					Intent intent = new Intent(
							"BROADCAST.UI.CONVERSATION_LIST_REFRESH");
					// The broadcast is sent after fill, so receivers see the reloaded cache.
					mContext.sendBroadcast(intent);
				}
			}).start();
		}

		@SuppressWarnings("deprecation")
		final synchronized void fill() {
			Cursor c = mContext.getContentResolver().query(
					AppDatas.CONTENT_COMPANY_URI, COMPANY_PROJECTION, null,
					null, null);

			mCache.clear();
			while (c.moveToNext()) {
				Company company = new Company();
				company.mId = c.getLong(ID_COLUMN);
				company.mNumber = c.getString(NUMBER_COLUMN);
				company.mName = c.getString(NAME_COLUMN);

				byte[] iconbyte = c.getBlob(ICON_COLUMN);
				// Rows without an icon blob fall back to the ic_company drawable.
				if (iconbyte != null) {
					Bitmap bitmap = //
					BitmapFactory.decodeByteArray(
							iconbyte, 0, iconbyte.length);
					company.mIcon = new BitmapDrawable(bitmap);
				} else {
					company.mIcon = mContext.getResources().getDrawable(
							R.drawable.ic_company);
				}

				// Entries are keyed by number, so a later row with the same number replaces an
				// earlier one.
				mCache.put(company.mNumber, company);
				// Type 0 marks a default entry, which enables prefix matching in get; setting it
				// after put still works because the map holds this same object.
				company.mDefault = c.getInt(TYPE_COLUMN) == 0;
			}
			c.close();
		}

		private class CompanyContentObserver extends ContentObserver {

			public CompanyContentObserver(Handler handler) {
				super(handler);
			}

			@Override
			public void onChange(boolean selfChange) {
				init();
			}

		}

	}
}
