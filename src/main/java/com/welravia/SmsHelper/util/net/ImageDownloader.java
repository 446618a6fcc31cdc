package com.welravia.SmsHelper.util.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载网络图片显示到 ImageView，图片文件缓存在应用缓存目录下，同一地址只下载一次。
 * 下载期间显示默认图片；ImageView 被复用到别的地址时，旧的结果不再显示。
 */
public class ImageDownloader {
	private final Context mContext;
	private final Drawable mDefaultDrawable;
	private OnDownloadComplete mOnDownloadComplete;

	public interface OnDownloadComplete {
		void execute(String url, ImageView imageView, Bitmap bitmap);
	}

	public ImageDownloader(Context context, Drawable defaultDrawable) {
		mContext = context;
		mDefaultDrawable = defaultDrawable;
	}

	public void setOnDownloadComplete(OnDownloadComplete onDownloadComplete) {
		mOnDownloadComplete = onDownloadComplete;
	}

	/**
	 * @return 已下载的图片文件，尚未下载时为 null
	 */
	public File getImageFile(String url) {
		File file = cacheFile(url);
		return file.exists() ? file : null;
	}

	private File cacheFile(String url) {
		File dir = new File(mContext.getCacheDir(), "images");
		dir.mkdirs();
		return new File(dir, Integer.toHexString(url.hashCode()));
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void download(final String url, final ImageView imageView) {
		imageView.setTag(url);
		imageView.setImageDrawable(mDefaultDrawable);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				File file = cacheFile(url);
				if (!file.exists()) {
					HttpURLConnection conn = null;
					InputStream in = null;
					OutputStream out = null;
					try {
						conn = (HttpURLConnection) new URL(
								ServerAddress.resolve(url)).openConnection();
						conn.setConnectTimeout(10000);
						conn.setReadTimeout(30000);
						if (conn.getResponseCode() != 200) {
							return null;
						}
						File part = new File(file.getPath() + ".part");
						in = conn.getInputStream();
						out = new FileOutputStream(part);
						byte[] buffer = new byte[8192];
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
						}
						out.close();
						in.close();
						part.renameTo(file);
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					} finally {
						closeQuietly(out);
						closeQuietly(in);
						if (conn != null) {
							conn.disconnect();
						}
					}
				}
				return BitmapFactory.decodeFile(file.getPath());
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap == null) {
					return;
				}
				if (url.equals(imageView.getTag())) {
					imageView.setImageBitmap(bitmap);
				}
				if (mOnDownloadComplete != null) {
					mOnDownloadComplete.execute(url, imageView, bitmap);
				}
			}
		}.execute();
	}
}
