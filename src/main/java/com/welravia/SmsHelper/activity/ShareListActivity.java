/*
 * Lists the app_info rows as a plain list screen. In onCreate, getAppInfoFromLocal reads every row
 * once into AppInfo objects, and AppInfoAdapter binds them. A stored icon blob is decoded
 * directly; without one, the icon is downloaded from icon_url, and the download callback writes
 * the image bytes back to the table. Tapping a row clears its "_new" flag in memory and in the
 * provider, refreshes a hosting MainActivity's tip, and opens ShareActivity with the row's URI.
 */
package com.welravia.SmsHelper.activity;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.util.net.ImageDownloader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 精品推荐
 */
@Deprecated
public class ShareListActivity extends BaseListActivity {
	private static final int APP_ID_MMS_HELPER = 0;
	private static final int APP_ID_ESIN = 1;

	/**
	 * Column indexes must match the order of PROJECTION below.
	 */
	private static final int ID_COLUMN = 0;
	private static final int TITLE_COLUMN = 1;
	private static final int NEW_COLUMN = 2;
	private static final int ICON_COLUMN = 3;
	private static final int ICON_URL_COLUMN = 4;
	private static final int SUB_TITLE_COLUMN = 5;

	private static final String[] PROJECTION = new String[] { "_id", "title", "_new", "icon", "icon_url",
			"sub_title", };

	private AppInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_list);
		initViews();
	}

	private void initViews() {
		adapter = new AppInfoAdapter(this, getAppInfoFromLocal());
		setListAdapter(adapter);
	}

	private List<AppInfo> getAppInfoFromLocal() {
		List<AppInfo> datas = new ArrayList<AppInfo>();

		Uri uri = AppDatas.CONTENT_APP_INFO_URI;
		CursorLoader loader = new CursorLoader(this, uri, PROJECTION, null, null, null);
		// loadInBackground is called directly, so the query runs synchronously on the thread that
		// called onCreate.
		Cursor c = loader.loadInBackground();

		while (c.moveToNext()) {
			AppInfo c1 = new AppInfo();
			c1.mId = c.getLong(ID_COLUMN);
			c1.mTitle = c.getString(TITLE_COLUMN);
			c1.mSutTitle = c.getString(SUB_TITLE_COLUMN);
			// "_new" is stored as an integer, and any value above 0 counts as new.
			c1.mNew = (c.getInt(NEW_COLUMN) > 0);
			c1.mIcon = c.getBlob(ICON_COLUMN);
			c1.mIconUrl = c.getString(ICON_URL_COLUMN);

			datas.add(c1);
		}
		c.close();

		return datas;
	}

	private class AppInfoAdapter extends BaseAdapter {
		private Context mContext;
		public List<AppInfo> mItems;

		private final ImageDownloader mImageDownloader;

		public AppInfoAdapter(Context context, List<AppInfo> items) {
			mImageDownloader = new ImageDownloader(context, context.getResources().getDrawable(R.drawable.ic_menu_picture));
			mImageDownloader.setOnDownloadComplete(new ImageDownloader.OnDownloadComplete() {
				@Override
				public void execute(String url, ImageView imageIv, Bitmap mBitmap) {
					ContentValues values = new ContentValues();
					try {
						// When the downloader has no file for the URL, nothing is written.
						File file = mImageDownloader.getImageFile(url);
						if (file != null) {
							InputStream is = new FileInputStream(file);
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Copies the file one byte at a time until read returns -1 at end of
							// stream.
							while (true) {
								int ch = is.read();
								if (ch == -1) {
									break;
								}
								baos.write(ch);
							}

							byte[] imgBytes = baos.toByteArray();
							values.put("icon", imgBytes);
							baos.close();

							// Matches on icon_url, so every row sharing that URL gets the blob.
							// The in-memory AppInfo keeps mIcon null until the list is loaded
							// again.
							getContentResolver().update(AppDatas.CONTENT_APP_INFO_URI, values, "icon_url=?", new String[] { url });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			mContext = context;
			mItems = items;

		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return mItems.get(position).mId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_app_list, parent, false);
				convertView.setOnClickListener(new GoShareListener());
			}
			AppInfo info = mItems.get(position);
			// Rows are recycled, so the current position is stored on the view for GoShareListener
			// to read back.
			convertView.setTag(position);
			((TextView) convertView.findViewById(R.id.title)).setText(info.mTitle);
			((TextView) convertView.findViewById(R.id.sub_title)).setText(info.mSutTitle);
			convertView.findViewById(R.id.iv_new).setVisibility(info.mNew ? View.VISIBLE : View.GONE);
			ImageView iconIv = (ImageView) convertView.findViewById(R.id.icon);
			// A stored blob avoids a network request; only rows without one go through the
			// downloader.
			if (info.mIcon != null) {
				iconIv.setImageBitmap(BitmapFactory.decodeByteArray(info.mIcon, 0, info.mIcon.length));
			} else {
				mImageDownloader.download(info.mIconUrl, iconIv);
			}
			return convertView;
		}

		private class GoShareListener implements View.OnClickListener {
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				AppInfo content = (AppInfo) getListAdapter().getItem(position);

				Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_APP_INFO_URI, content.mId);
				// Only the first tap on a new item writes to the provider; later taps just open
				// the share screen.
				if (content.mNew) {
					content.mNew = false;
					ContentValues values = new ContentValues();
					values.put("_new", 0);
					getContentResolver().update(uri, values, null, null);

					if (getParent() instanceof MainActivity) {
						MainActivity parent = (MainActivity) getParent();
						parent.refreshShareTip();
					}
					// Redraws the list so the cleared flag hides the iv_new badge.
					adapter.notifyDataSetChanged();
				}

				Intent intent = new Intent(ShareListActivity.this, ShareActivity.class);
				// ShareActivity receives the row's content URI, built from _id, rather than the
				// app data itself.
				intent.setData(uri);
				startActivity(intent);
			}
		}
	}

	private class AppInfo {
		private long mId;
		private String mTitle;
		private String mSutTitle;
		private boolean mNew;
		private byte[] mIcon;
		private String mIconUrl;
	}
}
