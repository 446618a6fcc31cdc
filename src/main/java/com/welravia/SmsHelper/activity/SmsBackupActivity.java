/*
 * Lets the user tick SMS conversation threads and uploads them as one backup. An AsyncQueryHandler
 * loads the thread list into a CursorAdapter, and tapping a row adds or removes its thread id in a
 * shared checked set. The backup button asks for confirmation and then starts the auth activity
 * for a result. Only an OK result shows the progress dialog, whose show listener starts the
 * AsyncTask. The task writes each checked thread's messages to a zipped cache file, posts all of
 * them in one multipart request, and reports 0–20 for zipping and 20–100 for uploading.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.data.SmsData;
import com.welravia.SmsHelper.util.ZipUtils;
import com.welravia.SmsHelper.util.net.CustomMultipartEntity;
import com.welravia.SmsHelper.widget.dailog.XDialog;
import com.welravia.SmsHelper.util.net.ServerAddress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SmsBackupActivity extends BaseListActivity {
	/**
	 * Subfolder of the app cache directory that holds the temporary .dat and .zip files.
	 */
	private static String CACHE_DAT_DIR = "sms_backup_cache";
	/**
	 * Indices into ALL_SIMPLE_THREADS_PROJECTION, so they must follow that array's order.
	 */
	private static final int ID_COLUMN = 0;
	private static final int COUNT_COLUMN = 1;
	private static final int RECIPIENT_IDS_COLUMN = 2;
	/**
	 * Passed to startQuery so that onQueryComplete can tell the thread-list result apart from
	 * other results.
	 */
	private static final int THREAD_LIST_QUERY_TOKEN = 1701;
	private static final Uri sAllSimpleThreadsUri = Threads.CONTENT_URI
			.buildUpon().appendQueryParameter("simple", "true").build();
	private static final int REQUEST_CODE_AUTH = 1;

	private static final String[] ALL_SIMPLE_THREADS_PROJECTION = new String[] {
			Threads._ID, Threads.MESSAGE_COUNT, Threads.RECIPIENT_IDS, };

	/**
	 * Ticked thread ids, shared by the row click handler, bindView (which restores check marks on
	 * reused rows) and the backup task, which iterates it. A second tap on the same row removes
	 * the id again.
	 */
	private Set<Long> checkedIds = new HashSet<Long>();
	private ThreadListQueryHandler mQueryHandler;
	private ThreadAdapter mThreadAdapter;
	private Button mBackupBtn;
	private Button mCancelBtn;
	private SmsBackupTask mTask;
	private TextView mDetailTv;
	private ProgressBar mProgresser;
	private XDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backup);
		mQueryHandler = new ThreadListQueryHandler(getContentResolver());
		// The adapter starts with no cursor and gets the thread cursor later in onQueryComplete.
		mThreadAdapter = new ThreadAdapter(this, null);
		initViews();
		// Threads are listed newest first, sorted by date descending.
		mQueryHandler.startQuery(THREAD_LIST_QUERY_TOKEN, null,
				sAllSimpleThreadsUri, ALL_SIMPLE_THREADS_PROJECTION, null,
				null, Threads.DATE + " DESC");
	}

	@Override
	protected String getHeaderTitle() {
		return getString(R.string.sms_backup);
	}

	private void initViews() {
		setListAdapter(mThreadAdapter);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id argument is the CursorAdapter row id from the _id column, which here is
				// the thread id.
				CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
				if (checkedIds.contains(id)) {
					checkedIds.remove(id);
					checker.setChecked(false);
				} else {
					checkedIds.add(id);
					checker.setChecked(true);
				}
			}
		});
		mBackupBtn = (Button) findViewById(R.id.backup);
		mBackupBtn.setOnClickListener(new BackupListener(this));
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SmsBackupActivity.this.finish();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mProgressDialog was built when initViews created the BackupListener, so it exists here.
		// Showing it starts the backup through its OnShowListener.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_AUTH) {
			mProgressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// changeCursor closes the previous cursor, so the thread cursor is released with the
		// activity.
		mThreadAdapter.changeCursor(null);
		super.onDestroy();
	}

	private class BackupListener implements View.OnClickListener {
		private Context mContext;
		private BackupActionListener mBackupActionListener;
		private LayoutInflater mLayoutInflater;

		public BackupListener(Context context) {
			mContext = context;
			mBackupActionListener = new BackupActionListener();
			// Building the dialog sets the activity fields mProgressDialog, mProgresser and
			// mDetailTv, which onActivityResult and the task rely on.
			buildProgressDialog();
		}

		private void buildProgressDialog() {
			mProgressDialog = new XDialog(mContext);
			mLayoutInflater = LayoutInflater.from(mContext);
			View content = mLayoutInflater.inflate(R.layout.item_dialog_progress,
					null);
			mProgresser = (ProgressBar) content.findViewById(R.id.progresser);
			mDetailTv = (TextView) content.findViewById(R.id.detail);
			mProgressDialog.setTitle("备份进度");
			mProgressDialog.setContentView(content);
			mProgressDialog.setNegativeTitle(getString(R.string.confirm));
			// The confirm button stays disabled until onPostExecute enables it, so this button
			// cannot close the dialog while the backup is running.
			mProgressDialog.setNegativeEnable(false);
			mProgressDialog
					.setOnNegativeClickListener(new XDialog.OnNegativeClickListener() {
						@Override
						public void onClick(XDialog dialog) {
							dialog.cancel();
						}
					});
			// The backup starts as soon as the progress dialog is shown
			mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					mProgresser.setProgress(0);
					// A new task is created on each show because an AsyncTask instance can execute
					// only once.
					mTask = new SmsBackupTask(mContext, mProgresser);
					mTask.execute((Void) null);
				}
			});
		}

		@Override
		public void onClick(View v) {
			// With nothing ticked, a toast is shown and no confirmation follows.
			if (checkedIds.size() == 0) {
				Toast.makeText(mContext, R.string.warn_choose_backup_item,
						Toast.LENGTH_SHORT).show();
			} else {
				confirmBackupDialog(mBackupActionListener);
			}
		}

		private class BackupActionListener implements DialogInterface.OnClickListener {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming only opens the auth screen. The upload waits for onActivityResult.
				Intent intent = new Intent(SmsBackupActivity.this, SmsBackupAuthActivity.class);
				startActivityForResult(intent, REQUEST_CODE_AUTH);
			}
		}
	}

	private void confirmBackupDialog(DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setMessage(R.string.confirm_backup);
		builder.setPositiveButton(R.string.confirm, listener);
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	private static File getCacheDir(Context context) {
		File dir = new File(context.getCacheDir(), CACHE_DAT_DIR);

		if (!dir.exists()) {
			// mkdir creates only this one level. The parent is the context cache directory.
			dir.mkdir();
		}
		return dir;
	}

	/**
	 * Writes the recipients string and then the message list as two Java-serialized objects to a
	 * random-UUID .dat file, then zips it next to itself (for example x.dat becomes x.dat.zip).
	 * Returns the zip, or null if any step throws. The caller must delete the zip.
	 */
	private File saveAndZip(String recipientsStr, List<SmsData> datas) {
		File datFile;
		File zipDatFile;
		File cacheDir = getCacheDir(SmsBackupActivity.this);
		File file = new File(cacheDir, UUID.randomUUID() + ".dat");

		try {
			if (file.createNewFile()) {
				logger.debug("创建文件成功");
			}
			logger.debug("file=" + file);
			ObjectOutputStream oos = new ObjectOutputStream(
					new FileOutputStream(file));
			oos.writeObject(recipientsStr);
			oos.writeObject(datas);
			oos.close();
			datFile = file;
			List<File> files = new ArrayList<File>();
			files.add(datFile);
			zipDatFile = new File(datFile.toString() + ".zip");
			ZipUtils.zipFiles(files, zipDatFile);
		} catch (Exception e) {
			logger.debug(e.toString());
			zipDatFile = null;
		}
		// The raw .dat is deleted on success and on failure, so at most the zip is left behind.
		file.delete();
		return zipDatFile;
	}

	private final class ThreadListQueryHandler extends AsyncQueryHandler {
		public ThreadListQueryHandler(ContentResolver contentResolver) {
			super(contentResolver);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			switch (token) {
			case THREAD_LIST_QUERY_TOKEN:
				// The new cursor replaces the old one, and the old one is closed.
				mThreadAdapter.changeCursor(cursor);
				break;
			default:
				break;
			}
		}
	}

	private class ThreadAdapter extends CursorAdapter {
		private LayoutInflater mLayoutInflater;

		public ThreadAdapter(Context context, Cursor c) {
			super(context, c);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mLayoutInflater.inflate(R.layout.item_backup_thread,
					parent, false);
			return view;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			TextView nameTv = (TextView) view.findViewById(R.id.name_number);
			String recipientIds = cursor.getString(RECIPIENT_IDS_COLUMN);
			// The row label is the recipients' names followed by the message count, for example
			// "Ann Bob(12)".
			ContactList recipients = ContactList.getByIds(recipientIds, false);
			int count = cursor.getInt(COUNT_COLUMN);
			nameTv.setText(recipients.formatNames(" ") + "(" + count + ")");
			long threadId = cursor.getLong(ID_COLUMN);
			CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
			// The check state comes from checkedIds on every bind because list rows are reused.
			checker.setChecked(checkedIds.contains(threadId));
		}
	}

	/**
	 * Result handed to onPostExecute: success flag and the text shown in the dialog.
	 */
	private class BackupResult {
		private boolean success;
		private String text;

		@Override
		public String toString() {
			return "BackupResult [success=" + success + ", text=" + text + "]";
		}

	}

	/**
	 * Progress text and bar value from 0 to 100. One instance is reused and published again on
	 * each update.
	 */
	private class UpdateResult {
		private String text;
		private int value;
	}

	private class SmsBackupTask extends AsyncTask<Void, UpdateResult, BackupResult> {
		private Context mContext;
		private ProgressBar mProgresser;
		/**
		 * Multipart content length. It is set before the request runs so the transfer listener can
		 * compute a fraction.
		 */
		private long totalSize = 0;

		public SmsBackupTask(Context context, ProgressBar progresser) {
			mContext = context;
			mProgresser = progresser;
		}

		@Override
		protected BackupResult doInBackground(Void... params) {
			logger.debug("开始进行短信备份");
			BackupResult resultInfo = new BackupResult();
			UpdateResult updater = new UpdateResult();
			updater.text = getString(R.string.progress_zip_sms) + "(" + 0
					+ "/" + checkedIds.size() + ")";
			updater.value = 0;
			publishProgress(updater);

			List<BackupRecord> records = new ArrayList<SmsBackupActivity.SmsBackupTask.BackupRecord>();
			for (Long id : checkedIds) {
				BackupRecord record = zipData(id);
				// If one thread fails to zip, the zips already made are deleted and the task
				// returns failure without uploading.
				if (record.zipDat == null) {
					for (BackupRecord done : records) {
						done.zipDat.delete();
					}
					resultInfo.success = false;
					resultInfo.text = "压缩文件失败！";
					return resultInfo;
				}
				records.add(record);
				updater.text = getString(R.string.progress_zip_sms) + "("
						+ records.size() + "/" + checkedIds.size() + ")";
				// Zipping fills 0–20. For example, 3 of 4 threads done gives (int)(20*0.75)=15.
				updater.value = (int) (20 * (records.size() * 1d / checkedIds
						.size()));
				publishProgress(updater);
			}
			updater.text = getString(R.string.progress_upload_data);
			updater.value = (int) (records.size() * 20f / checkedIds
					.size());
			HttpClient httpclient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();
			HttpPost httpPost = new HttpPost(
					ServerAddress.resolve("http://sms-backup.example/shs/app/backup!backup.action"));
			// The session id saved by SmsBackupAuthActivity is sent as the JSESSIONID cookie when
			// one is stored.
			String sessionId = AppPreference.getString("session_id", "");
			if (!TextUtils.isEmpty(sessionId))
				httpPost.setHeader("Cookie", "JSESSIONID=" + sessionId);
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// Upload fills 20–100. For example, 500 of 1000 bytes sent gives
							// (int)(0.5*80)+20=60.
							updater.value = (int) (num / (float) getTotalSize() * 80) + 20;
							publishProgress(updater);
						}
					});
			try {
				// Each record adds three parts: its zip under "data", plus indexed fields such as
				// records[0].recipient and records[0].count.
				for (int i = 0; i < records.size(); i++) {
					multipartContent.addPart("data", new FileBody(
							records.get(i).zipDat));
					multipartContent.addPart("records[" + i + "].recipient",
							new StringBody(records.get(i).recipients));
					multipartContent.addPart("records[" + i + "].count",
							new StringBody(records.get(i).count + ""));
				}
				totalSize = multipartContent.getContentLength();
				httpPost.setEntity(multipartContent);
				HttpResponse httpResponse = httpclient.execute(httpPost,
						localContext);
				// Only a JSON response is parsed, and its boolean "success" decides the result.
				// Any exception, including a missing header or key, counts as failure.
				String contentType = httpResponse.getFirstHeader("Content-Type")
						.getValue().toLowerCase();
				if (contentType.contains("json")) {
					String json = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject = new JSONObject(json);
					resultInfo.success = jsonObject.getBoolean("success");
					if (resultInfo.success) {
						resultInfo.text = "上传备份成功！";
					} else {
						resultInfo.text = "上传备份失败！";
					}
				} else {
					resultInfo.text = "上传备份失败！";
					resultInfo.success = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				resultInfo.success = false;
				resultInfo.text = "上传备份失败！";
			} finally {
				// Every zip is deleted whatever the upload outcome.
				for (BackupRecord record : records) {
					record.zipDat.delete();
				}
			}
			return resultInfo;
		}

		private long getTotalSize() {
			return totalSize;
		}

		/**
		 * Loads the conversation, serializes its recipients and queries its URI with PROJECTION,
		 * then keeps the non-mms rows as SmsData and zips them. zipDat is null when saveAndZip
		 * failed, and count is the number of SMS rows kept.
		 */
		private BackupRecord zipData(Long threadId) {
			BackupRecord record = new BackupRecord();
			Conversation conversation = Conversation.get(mContext, threadId,
					false);
			ContactList recipients = conversation.getRecipients();
			String recipientsStr = recipients.serialize();
			Cursor cursor = getContentResolver().query(conversation.getUri(),
					PROJECTION, null, null, null);

			List<SmsData> smsDatas = new ArrayList<SmsData>();
			while (cursor.moveToNext()) {
				// Only SMS messages are backed up
				String type = cursor.getString(0);
				if ("mms".equals(type))
					continue;
				SmsData data = new SmsData();
				// Column indices refer to positions in PROJECTION.
				data.setAddress(cursor.getString(ADDRESS_COLUMN));
				data.setBody(cursor.getString(BODY_COLUMN));
				data.setDate(cursor.getLong(DATE_COLUMN));
				data.setRead(cursor.getInt(READ_COLUMN));
				data.setType(cursor.getInt(TYPE_COLUMN));
				data.setErrorCode(cursor.getInt(ERROR_CODE_COLUMN));
				smsDatas.add(data);
			}
			cursor.close();

			File zipDat = saveAndZip(recipientsStr, smsDatas);
			record.zipDat = zipDat;
			record.recipients = recipientsStr;
			record.count = smsDatas.size();
			return record;
		}

		@Override
		protected void onProgressUpdate(UpdateResult... values) {
			// Runs on the UI thread, so it is safe to update the bar and text view from here.
			mProgresser.setProgress(values[0].value);
			logger.debug(values[0].text);
			mDetailTv.setText(values[0].text);
		}

		/**
		 * Data for one thread's upload: its zip file, serialized recipients and message count.
		 */
		private class BackupRecord {
			private File zipDat;
			private String recipients;
			private Integer count;
		}

		@Override
		protected void onPostExecute(final BackupResult result) {
			logger.debug("result=" + result);
			mDetailTv.setText(result.text);
			mProgressDialog.setNegativeEnable(true);
			if (result.success) {
				AppPreference.putLong("last_backup_time",
						System.currentTimeMillis());
			}
		}

	}

	/**
	 * Index 0 is transport_type, which zipData reads to skip mms rows. The *_COLUMN fields below
	 * index into this array, for example BODY at 3.
	 */
	private static final String[] PROJECTION = new String[] {
			"transport_type", Sms._ID, Sms.ADDRESS,
			Sms.BODY, Sms.DATE, Sms.READ, Sms.TYPE, Sms.STATUS, Sms.ERROR_CODE };

	private int ADDRESS_COLUMN = 2;
	private int BODY_COLUMN = 3;
	private int DATE_COLUMN = 4;
	private int READ_COLUMN = 5;
	private int TYPE_COLUMN = 6;
	private int STATUS_COLUMN = 7;
	private int ERROR_CODE_COLUMN = 8;

}
