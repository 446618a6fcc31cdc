/*
 * Checks a server for a newer build of the app, offers it in a dialog, downloads the package and
 * hands it to the system installer only when its package name and signatures match the installed
 * app. run shows a progress dialog and reports errors by toast, while runInBackground posts the
 * same request without the dialog; the shared isBackgound flag tells the inner handler which mode
 * it is in. onPostComplete parses the reply and calls checkVerion, whose dialog leads to
 * updateVersion; onDownloadByteSizes writes progress into mProcessTv until onDownloadComplete
 * verifies the file and starts the installer.
 */
package com.welravia.SmsHelper.util.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.Util;
import com.welravia.SmsHelper.widget.dailog.XDialog;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionUpater {
	/**
	 * Tokens tag each request so the handler's callbacks and cancelOperation can tell the version
	 * query from the package download.
	 */
	private static final int TOKEN_APK_DOWNLOAD = 0x02;
	private static final int TOKEN_APK_VERSION = 0x01;
	private ProgressDialog mProgressDialog;
	private BackgroundQueryHandler mBackgroundQueryHandler;
	private static Log logger = LogFactory.getLog(VersionUpater.class);
	/**
	 * Set by run and runInBackground before each request and read later by the callbacks; when
	 * true, the failure and already-newest toasts of the version check are skipped, but the update
	 * dialog still appears.
	 */
	boolean isBackgound = false;

	public VersionUpater(Context context) {
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(context.getString(R.string.checking_new_version));
		mProgressDialog.setCancelable(true);
		// Back cancels the pending version request; returning false leaves the key to the dialog,
		// which then closes because it is cancelable.
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_BACK:
					mBackgroundQueryHandler.cancelOperation(TOKEN_APK_VERSION);
					break;
				default:
					break;
				}
				return false;
			}
		});
		mBackgroundQueryHandler = new BackgroundQueryHandler(context);
	}

	/**
	 * Silent check: no progress dialog is shown, and if a newer version exists only the update
	 * dialog reaches the user.
	 */
	public void runInBackground() {
		isBackgound = true;
		try {
			 URI uri = new URI("http://z.update-server.example/shs/app/d!version.action");
			Map<String, Object> params = new HashMap<>();
			String chnnel = MmsApp.getChannelId();
			params.put("channelId", chnnel);
			mBackgroundQueryHandler.startPost(TOKEN_APK_VERSION, null, uri, params);
		} catch (Exception e) {
		}
	}

	public void run() {
		isBackgound = false;
		if (!mProgressDialog.isShowing()) {
			try {
				 mProgressDialog.show();
				 URI uri = new URI("http://z.update-server.example/shs/app/d!version.action");
				Map<String, Object> params = new HashMap<String, Object>();
				String chnnel = MmsApp.getChannelId();
				params.put("channelId", chnnel);
				mBackgroundQueryHandler.startPost(TOKEN_APK_VERSION, null, uri, params);
			} catch (URISyntaxException e) {
				e.printStackTrace();
				mProgressDialog.cancel();
			}
		}

	}
	
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;
		private LayoutInflater mLayoutInflater;
		/**
		 * Stays null until updateVersion builds the download dialog, so progress callbacks before
		 * that do nothing; its tag holds the version name used in the progress text.
		 */
		private TextView mProcessTv;

		/**
		 * Locale.US keeps a dot as the decimal separator, so Double.parseDouble can read the
		 * formatted value back in onDownloadByteSizes.
		 */
		private DecimalFormat df = new DecimalFormat("#.00", DecimalFormatSymbols.getInstance(Locale.US));
		private String PROGRESS;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
			mLayoutInflater = LayoutInflater.from(context);
			PROGRESS = mContext.getString(R.string.downloading_process);
		}

		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			logger.debug(result);
			// Result code 1 is reported as no network and any other failure as a check error, both
			// only for a foreground check.
			if (!result.success()) {
				if(!isBackgound){
					if (result.getResultCode() == 1) {
						Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(mContext, R.string.alert_fail_check_error, Toast.LENGTH_LONG).show();
					}
				}
				
			} else {
				if (token == TOKEN_APK_VERSION) {
					JSONObject jsonObject = result.getJsonResult();
					try {
						// The check time is stored before parsing, so it is recorded even when a
						// field is missing from the reply.
						AppPreference.putLong("apk_version_detect", System.currentTimeMillis());
						int versionCode = jsonObject.getInt("versionCode");
						String verionName = jsonObject.getString("versionName");
						String info = jsonObject.getString("info");
						long size = jsonObject.getLong("size");
						checkVerion(versionCode, verionName, info, size);
					} catch (JSONException e) {
						e.printStackTrace();
						if(!isBackgound){
							Toast.makeText(mContext, R.string.alert_fail_check_error, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			mProgressDialog.cancel();
		}

		@Override
		protected void onDownloadComplete(int token, Object cookie,
				HttpFileResult result) {
			if (!result.success()) {
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(mContext, R.string.alert_download_error,
							Toast.LENGTH_LONG).show();
				}
			} else {
				if (result.getFile() == null)
					return;
				// A file whose package name or signatures differ from the installed app is
				// reported as a download error and the installer is not started.
				if (!hasSameSigner(result.getFile())) {
					Toast.makeText(mContext, R.string.alert_download_error,
							Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				Uri apkUri = Uri.fromFile(result.getFile());
				intent.setDataAndType(apkUri,
						"application/vnd.android.package-archive");
				 mContext.startActivity(intent);
			}
		}

		/**
		 * True only when the archive parses, carries signatures, names this app's package and has
		 * a signature array equal element by element, in the same order, to the installed one.
		 */
		private boolean hasSameSigner(File apk) {
			PackageManager pm = mContext.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| !mContext.getPackageName().equals(archive.packageName)) {
				return false;
			}
			try {
				PackageInfo installed = pm.getPackageInfo(
						mContext.getPackageName(), PackageManager.GET_SIGNATURES);
				return installed.signatures != null
						&& Arrays.equals(archive.signatures, installed.signatures);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
		}

		/**
		 * The fraction is capped at 1.0 once size reaches totalLength, which also avoids dividing
		 * when totalLength is 0; 512 of 2048 bytes gives 0.25, formatted ".25", parsed back and
		 * passed as 25.0 percent.
		 */
		@Override
		protected void onDownloadByteSizes(Object cookie, long totalLength,
				long size) {
			if (mProcessTv != null) {
				double currentProcess = 1.0;
				if (size < totalLength) {
					currentProcess = size * 1.0 / totalLength;
				}
				mProcessTv
						.setText(MessageFormat.format(PROGRESS, mProcessTv
								.getTag().toString(), Double.parseDouble(df
								.format(currentProcess)) * 100));
			}
		}

		/**
		 * Only a strictly higher remote versionCode brings up the update dialog; an equal or lower
		 * one gives the newest-version toast in a foreground check.
		 */
		private void checkVerion(final int versionCode, final String versionName,
				String info, long size) {
			if (versionCode > Util.getAppVersionCode(mContext)) {
				// 5,242,880 bytes gives 5.0 and the text "5.00"; below 1 MB the pattern drops the
				// leading zero, so 524,288 bytes shows ".50". This formatter uses the device
				// locale, unlike the field.
				double mbSize = size / 1024f / 1024f;
				// 保留两位小数
				DecimalFormat df = new DecimalFormat("#.00");
				String sizeStr = df.format(mbSize);
				View contentView = mLayoutInflater.inflate(
						R.layout.xdialog_content_apk_version, null);
				TextView contentTv = (TextView) contentView
						.findViewById(R.id.content_tv);
				TextView versionSizeTv = (TextView) contentView
						.findViewById(R.id.version_size);
				contentTv.setText(info);
				versionSizeTv.setText(mContext.getString(R.string.apk_size,
						sizeStr));
				XDialog versonDialog = new XDialog(mContext);
				versonDialog.setTitle(mContext.getString(R.string.app_label));
				versonDialog.setClosable(true);
				versonDialog.setContentView(contentView);
				versonDialog
						.setPositiveTitle(mContext.getString(R.string.update_right_now));
				versonDialog.setNegativeTitle(mContext.getString(R.string.later_say));
				versonDialog
						.setOnPositiveClickListener(new XDialog.OnPositiveClickListener() {
							@Override
							public void onClick(XDialog dialog) {
								dialog.cancel();
								updateVersion(versionName);
							}

						});
				versonDialog
						.setOnNegativeClickListener(new XDialog.OnNegativeClickListener() {
							@Override
							public void onClick(XDialog dialog) {
								dialog.cancel();
							}
						});
				 versonDialog.show();
			} else {
				if(!isBackgound){
					Toast.makeText(mContext, R.string.current_version_is_newest,
							Toast.LENGTH_SHORT).show();
				}
				
			}
		}

		/**
		 * Shows the download dialog at 0 percent, then starts the download whose progress and
		 * result come back through onDownloadByteSizes and onDownloadComplete.
		 */
		private void updateVersion(String versionName) {
			View contentView = mLayoutInflater.inflate(
					R.layout.xdialog_content_apk_download, null);
			mProcessTv = (TextView) contentView.findViewById(R.id.process);
			mProcessTv.setTag(versionName);
			mProcessTv.setText(MessageFormat.format(PROGRESS, mProcessTv.getTag()
					.toString(), 0));
			XDialog downloadDialog = new XDialog(mContext);
			downloadDialog.setContentView(contentView);
			downloadDialog.setTitle(new StringBuilder(mContext.getString(
					R.string.app_label)).append(" ").append(versionName)
					.toString());
			downloadDialog
					.setPositiveTitle(mContext.getString(R.string.cancel));
			downloadDialog
					.setOnPositiveClickListener(new XDialog.OnPositiveClickListener() {
						@Override
						public void onClick(XDialog dialog) {
							// Both the queued operation and a file transfer already running are
							// stopped before the dialog closes.
							mBackgroundQueryHandler
									.cancelOperation(TOKEN_APK_DOWNLOAD);
							mBackgroundQueryHandler.interruptFileDownload();
							dialog.cancel();
						}

					});
			downloadDialog.show();

			try {
				String chnnel = MmsApp.getChannelId();
				URI uri;
				// A channel id of "32" selects a different download address; every other channel
				// uses the default one.
				if ("32".equals(chnnel)) {
					uri = new URI("http://z.update-server.example/a");
				} else {
					uri = new URI("http://z.update-server.example/shs/app/d.action");
				}
				startDownload(TOKEN_APK_DOWNLOAD, null, uri);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}
	}
}
