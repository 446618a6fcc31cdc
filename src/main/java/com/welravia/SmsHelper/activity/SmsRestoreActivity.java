/*
 * Lets the user pick SMS backup records stored on a remote server, then downloads them, unpacks
 * them and writes their messages back into the phone's SMS store. Opening the screen first
 * launches an authorization activity, and only a successful result triggers the list query, whose
 * JSON reply fills a checkable ThreadAdapter. A single BackgroundQueryHandler handles the list,
 * delete and download requests and tells them apart by token. A restore downloads the checked
 * records one at a time, each download callback starting the next. When the last download ends,
 * RestoreSmsTask unzips and imports the files off the UI thread and reports progress through the
 * restore dialog.
 */
package com.welravia.SmsHelper.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SqliteWrapper;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseListActivity;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.data.SmsData;
import com.welravia.SmsHelper.util.DateUtil;
import com.welravia.SmsHelper.util.ZipUtils;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpFileResult;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.dailog.XDialog;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmsRestoreActivity extends BaseListActivity{
	/**
	 * Request code for the authorization activity; onActivityResult looks only at the result code,
	 * not at this value.
	 */
	private static final int REQUEST_CODE_AUTH = 1; //请求码
	
    /**
     * Tokens passed with each request so the shared handler callbacks can tell a list query, a
     * delete and a backup download apart.
     */
    private static final int TOKEN_QUERY_RECORD = 1;
    private static final int TOKEN_DELETE_RECORD = 2;
    private static final int TOKEN_RESTORE_RECORD = 3;
    
    /**
     * Subdirectory of the app's cache dir used for downloaded and unpacked backup data;
     * getCacheDir empties it on every call.
     */
    private static  String CACHE_RESTORE_DAT_DIR  = "sms_backup_restore_cache";
    
    private BackgroundQueryHandler mBackgroundQueryHandler;
    
    private Button mDeleteBtn;
    private Button mRestoreBtn;
    private Button mCancelBtn;
    
    // 常规进度提示框
 	private ProgressDialog mProgressDialog;
 	
 	private ProgressBar mProgresser;
 	private TextView mDetailTv;
 	private XDialog mRestoreProgressDialog;
 	
 	/**
 	 * Number of records checked when the restore dialog opened; it is the denominator for the
 	 * download counter and the 0 to 50 part of the progress bar.
 	 */
 	private int totalDownloadFileSize = 0;
 	/**
 	 * Downloaded archives collected in completion order; the same list object is handed to
 	 * RestoreSmsTask once the last download finishes, and the dialog's show listener clears it
 	 * first.
 	 */
 	private List<File> mDownloadBackupFileDat = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_backup_restore);
		
		mBackgroundQueryHandler = new BackgroundQueryHandler(this);
		
		// 授权登陆
		Intent intent = new Intent(this,SmsBackupAuthActivity.class);
		
		//进程对话框
		initViews();
		
		// The backup list is not queried here; the request is sent from onActivityResult only
		// after authorization returns RESULT_OK.
		startActivityForResult(intent,REQUEST_CODE_AUTH);
		
		Conversation.init(this);
	}
	
	//授权回调结果处理
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 授权成功后，取回备份列表
		if (resultCode == RESULT_OK) {
			try {
				String sessionId = AppPreference.getString("session_id", "");
				URI uri = new URI("http://backup-server.example/shs/app/backup!listBackRecords.action");
				Map<String, Object> params = new HashMap<String, Object>();
				// Lists the backup records with the session id saved by authorization; the reply
				// is handled in onPostComplete under TOKEN_QUERY_RECORD.
				mBackgroundQueryHandler.startPost(TOKEN_QUERY_RECORD, null, uri, params, sessionId);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else {
			// Cancelling or failing authorization closes the screen, since nothing can be listed
			// without a session.
			finish();
		}

	}
	
	
	/**
	 * 初始化阶段
	 */
	private void initViews() {
		//确认操作进度显示
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(R.string.processing));
		mProgressDialog.setCancelable(true);
		
		//还原操作进度显示
		View view_progresDialog = this.getLayoutInflater().inflate(R.layout.item_dialog_progress, null);
		mProgresser = (ProgressBar) view_progresDialog.findViewById(R.id.progresser);
		mDetailTv = (TextView) view_progresDialog.findViewById(R.id.detail);
		mRestoreProgressDialog = new XDialog(this);
		mRestoreProgressDialog.setTitle("还原进度");
		mRestoreProgressDialog.setContentView(view_progresDialog);
		mRestoreProgressDialog.setNegativeTitle(getString(R.string.confirm));
		mRestoreProgressDialog.setOnNegativeClickListener(new XDialog.OnNegativeClickListener(){

			@Override
			public void onClick(XDialog dialog) {
				dialog.cancel();
			}
		});
		// The confirm button stays disabled while work is running; it is re-enabled when nothing
		// is selected, when a download fails, or when RestoreSmsTask ends.
		mRestoreProgressDialog.setNegativeEnable(false);
		// Showing the restore dialog is what starts the restore, so RestoreActionListener only has
		// to show it.
		mRestoreProgressDialog.setOnShowListener(new DialogInterface.OnShowListener(){

			@Override
			public void onShow(DialogInterface dialog) {
				mProgresser.setProgress(0);
				
				//获取下载的备份文件数量
				ThreadAdapter threadAdapter = (ThreadAdapter) getListAdapter();
				final Set<Long> cookie =  threadAdapter.getCheckIds();
				// Taken from the adapter's live checked set, which the download chain below does
				// not change.
				totalDownloadFileSize = cookie.size();
				mDetailTv.setText("下载备份文件(0/"+ totalDownloadFileSize +")");
				mDownloadBackupFileDat.clear();
				
				//开始下载备份文件
				try {
					String sessionId = AppPreference.getString("session_id", "");
					
					// Works on a copy, because each download removes one id from this set and the
					// user's checkmarks must survive.
					Set<Long> mCookie = new HashSet<Long>();
					mCookie.addAll(cookie);
					Iterator<Long> it = mCookie.iterator();
					if(it.hasNext()){
						Long id = it.next();
						logger.debug("开始还原：id="+id);
						//删除第一个，以便回调之后执行下一个
						it.remove();
						logger.debug("size="+mCookie.size());
						URI uri = new URI("http://backup-server.example/shs/app/backup!restore.action?id="+id);
						// The remaining ids travel as the cookie; onDownloadComplete reads them to
						// compute progress and to pick the next id.
						mBackgroundQueryHandler.startDownload(TOKEN_RESTORE_RECORD, mCookie, uri, sessionId);
					}else{
						// No ids remain, so no download runs and the user can close the dialog.
						mRestoreProgressDialog.setNegativeEnable(true);
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
				
			}});
		
		mDeleteBtn = (Button) findViewById(R.id.delete);
		mDeleteBtn.setOnClickListener(new DeleteRecordListener());
		
		mRestoreBtn = (Button) findViewById(R.id.restore);
		mRestoreBtn.setOnClickListener(new RestoreRecordListener());
		mCancelBtn = (Button) findViewById(R.id.cancel);
		mCancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// The id passed in is the record's server id from getItemId, so tapping a row toggles that
		// id in the adapter's checked set and mirrors it on the row's checkbox.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox checker = (CheckBox) view.findViewById(R.id.checker);
				ThreadAdapter threadAdapter = (ThreadAdapter) getListAdapter();
				if(threadAdapter != null){
					Set<Long> ids = threadAdapter.getCheckIds();
					if(ids.contains(id)){
						ids.remove(id);
						checker.setChecked(false);
					}else{
						ids.add(id);
						checker.setChecked(true);
					}
				}
			}});
	}
	
	/**
	 * 删除确认
	 */
	private void confirmDeleteDialog(
			DialogInterface.OnClickListener confirmListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.confirm_dialog_title);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setMessage(R.string.confirm_delete_message);
		builder.setPositiveButton(R.string.delete, confirmListener);
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
	
	/**
	 * 还原确认
	 */
	private void confirmRestoreDialog(
			DialogInterface.OnClickListener confirmListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.restore);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setCancelable(true);
		builder.setMessage(R.string.confirm_restore_backup);
		builder.setPositiveButton(R.string.restore, confirmListener);
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}
	
	@Override
	protected String getHeaderTitle() {
		return getString(R.string.sms_restore);
	}
	
	/**
	 * 从服务器加载数据的类
	 */
	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {

		private Context mContext;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(int token, Object cookie,
				HttpJsonResult result) {
			logger.debug("jsonresult=" + result.toString());
			// Only a successful result is parsed; every failure falls through to the toasts below.
			if (result.success()) {
				if (token == TOKEN_QUERY_RECORD) {
					try {
						JSONObject jsonObj = result.getJsonResult();
						
						//记录总数
						int total = jsonObj.getInt("total");
						// A positive total builds one BackupRecord per element of "rows"; zero
						// clears the adapter and shows the no-records text in the empty view.
						if (total > 0) {
							JSONArray jsonArray = jsonObj.getJSONArray("rows");
							
							List<BackupRecord> records = new ArrayList<BackupRecord>();
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonRecord = (JSONObject) jsonArray
										.get(i);
								BackupRecord record = new BackupRecord();
								record.id = jsonRecord.getLong("opId");
								record.address = jsonRecord.getString("recipient");
								record.count = jsonRecord.getInt("count");
								
								// 日期
								Date date = DateUtil.parseDate(
										jsonRecord.getString("createdTime"),
										"yyyy-MM-dd HH:mm:ss");
								// An unparsable createdTime leaves date at 0, which getView shows
								// as an empty date.
								if (date != null) {
									record.date = date.getTime();
								}
								
								records.add(record);
							}
							
							ThreadAdapter adapter = new ThreadAdapter(mContext,
									records);
							// A new adapter is built on every query, so any previous checkmarks
							// are dropped after a reload or a delete.
							setListAdapter(adapter);
						} else {
							setListAdapter(null);
							((TextView) getListView().getEmptyView()
									.findViewById(R.id.empty_tv))
									.setText(R.string.no_records);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					//取消进度窗口
					if (mProgressDialog.isShowing()) {
						// Closes the dialog that DeleteActionListener shows, once the list
						// reloaded after a delete has arrived.
						mProgressDialog.cancel();
					}
				} else if(token == TOKEN_DELETE_RECORD){
					//删除记录之后重新查询列表
					try {
						// After a successful delete the list is queried again; the progress dialog
						// stays up until that query returns.
						String sessionId = AppPreference.getString("session_id", "");
						//开始调用服务器接口发起查询
						URI uri = new URI("http://backup-server.example/shs/app/backup!listBackRecords.action");
						Map<String,Object> params = new HashMap<String,Object>();
						
						mBackgroundQueryHandler.startPost(TOKEN_QUERY_RECORD, null, uri, params, sessionId);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
				}
				
			} else {
				// 网络错误
				if (result.getResultCode() == 1) {
					// Result code 1 shows the no-network message and any other failure the generic
					// one; for a list query with no rows shown, the empty view also gets the
					// load-failed text.
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network,
							Toast.LENGTH_SHORT).show();
				}

				// 网络错误的列表提示
				if (token == TOKEN_QUERY_RECORD && (getListAdapter() == null
						|| getListAdapter().getCount() == 0)) {
					((TextView) getListView().getEmptyView()
							.findViewById(R.id.empty_tv))
							.setText(R.string.fail_loading_content);
				}

				//取消进度窗口
				if (mProgressDialog.isShowing()) {
					// Every failed post closes the progress dialog, whatever its token.
					mProgressDialog.cancel();
				}
			}
		}

		@Override
		protected void onDownloadComplete(int token, Object cookie,
				HttpFileResult result) {
			
			if (result.success()) {
				if(token == TOKEN_RESTORE_RECORD){
					// Each successful download adds one archive file; the list order is the order
					// in which downloads finished.
					mDownloadBackupFileDat.add(result.getFile());
					
					logger.debug("下载文件："+result.getFile());
					//更新进度
					
					Set<Long> mCookie = (Set<Long>) cookie;
					// The ids left in the cookie give the count done: with 4 checked and 3 left,
					// the text reads 1/4 and the bar gets (int)(50.0*1/4) = 12, so downloads fill
					// at most half the bar.
					mDetailTv.setText("下载备份文件("+(totalDownloadFileSize - mCookie.size())+"/"+totalDownloadFileSize+")");
					mProgresser.setProgress((int)(50.0 * (totalDownloadFileSize - mCookie.size()) / totalDownloadFileSize));
					
					try {
						//开始下载下一个
						Iterator<Long> it = mCookie.iterator();
						String sessionId = AppPreference.getString("session_id", "");
						// Takes and removes one more id and starts its download with the same set,
						// so the chain ends once the set is empty.
						if(it.hasNext()){
							Long id = it.next();
							it.remove();
							URI uri = new URI("http://backup-server.example/shs/app/backup!restore.action?id="+id);
							logger.debug("size="+mCookie.size());
							mBackgroundQueryHandler.startDownload(TOKEN_RESTORE_RECORD, mCookie, uri, sessionId);
						}else{//已经下载完成
							// The set is empty, so every checked record has downloaded and
							// importing starts from the collected files.
							Toast.makeText(SmsRestoreActivity.this, "还原结束！", Toast.LENGTH_SHORT).show();
							//结束后开始恢复短信
							new RestoreSmsTask(mDownloadBackupFileDat).execute();
						}
						
					} catch (URISyntaxException e) {
						e.printStackTrace();
					}
					
				}
			}else{
				// 网络错误
				if (result.getResultCode() == 1) {
					Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(mContext, R.string.alert_fail_network,
							Toast.LENGTH_SHORT).show();
				}
				// A failed download stops the chain: the remaining ids are not requested,
				// RestoreSmsTask never starts and the user may close the dialog.
				if (token == TOKEN_RESTORE_RECORD) {
					mDetailTv.setText("备份还原失败！");
					mRestoreProgressDialog.setNegativeEnable(true);
				}
			}
		}
		
		// 还原结果
		private class RestoreResult {
			/**
			 * Outcome of one import run: success turns false if any archive fails to unzip, and
			 * the counters split messages into inserted and skipped as duplicates.
			 */
			private boolean success = false;
			private int restoreCount = 0;//恢复数量
			private int igonreCount = 0;//忽略数量

		}
		
		// 异步恢复短信
		private class RestoreSmsTask extends AsyncTask<Void, UpdateResult, RestoreResult> {
			private List<File> mBackupFiles;

			// 构造函数
			public RestoreSmsTask(List<File> backupFiles) {
				mBackupFiles = backupFiles;
			}

			@Override
			protected RestoreResult doInBackground(Void... params) {
				
				logger.debug("开始解压还原。。。");
				
				// getCacheDir below empties the shared cache directory, so only the files unpacked
				// in this run are imported.
				RestoreResult result = new RestoreResult();
				
				//获取文件缓存目录
				File restoreCacheFloder = getCacheDir(SmsRestoreActivity.this);

				// 解压缩
				UpdateResult _updateResult = new UpdateResult();
				_updateResult.text = "解压备份文件";
				_updateResult.value = 50;
				publishProgress(_updateResult);
				// Each archive is unpacked into the cache directory and then deleted; the first
				// exception ends the task with success false, before any message is imported.
				for (File backupFile: mBackupFiles) {
					try {
						// 解压在临时文件目录
						ZipUtils.upZipFile(backupFile,
								restoreCacheFloder.toString());
						
						//删除压缩文件
						backupFile.delete();
					} catch (Exception e) {
						logger.debug(e.toString());
						result.success = false;
						return result;
					}

				}
				// Success here means only that every archive unpacked; the import below cannot set
				// it back to false.
				result.success = true;

				// 还原信息
				File[] restoreFiles = restoreCacheFloder.listFiles();
				
				int progress = 0;
				// The import fills the bar from 60 to 100, with integer math: with 5 files, the
				// third pass (progress 2) shows 2/5 and 60 + 40*2/5 = 76.
				for (File restoreFile : restoreFiles) {
					_updateResult.text = "恢复短信内容"+"("+progress+"/"+restoreFiles.length+")";
					_updateResult.value = 60 +(int) (40 * progress / restoreFiles.length);
					progress++;
					publishProgress(_updateResult);

					// 加载缓存数据
					SmsThread thread = load(restoreFile);
					// Each unpacked file is deleted once read, whether or not it loaded, so
					// nothing is left behind for the next run.
					restoreFile.delete();
					if (thread == null) {
						continue;
					}

					// Called with the contacts parsed from the thread's recipients string before
					// that thread's messages are inserted.
					Conversation.get(SmsRestoreActivity.this,
							ContactList.getByNumbers(thread.recipients, false, true), false);

					// 所有短信内容
					List<SmsData> smsDatas = thread.datas;
					for (SmsData smsData : smsDatas) {
						// 防止重复恢复
						String where = "address=? and date=" + smsData.getDate()
								+ " and body=?";
						// A message counts as already present when a row has the same address, the
						// same date and the same body; address and body go in as bound arguments,
						// the date as a literal number.
						Cursor c = getContentResolver().query(Telephony.Sms.CONTENT_URI,
								null, where, new String[] {
										String.valueOf(smsData.getAddress()),
										String.valueOf(smsData.getBody()) }, null);

						// 防止重复恢复
						if (c.getCount() == 0) {
							logger.debug("短信类型：" + smsData.getType());
							// Only the fields listed here are copied from the backup into the new
							// row, and protocol is always set to "sms".
							ContentValues cv = new ContentValues();
							cv.put("error_code", smsData.getErrorCode());
							cv.put("body", smsData.getBody());
							cv.put("address", smsData.getAddress());
							cv.put("protocol", "sms");
							cv.put("read", smsData.getRead());
							cv.put("type", smsData.getType());
							cv.put("date", smsData.getDate());

							SqliteWrapper
									.insert(SmsRestoreActivity.this,
											getContentResolver(), Telephony.Sms.CONTENT_URI,
											cv);

							result.restoreCount++;
						} else {
							// Existing matches are counted, not inserted, so restoring the same
							// backup twice adds no duplicates.
							result.igonreCount++;
						}

						c.close();
					}
				}

				return result;
			}

			@Override
			protected void onProgressUpdate(UpdateResult... values) {
				mProgresser.setProgress(values[0].value);
				logger.debug(values[0].text);
				mDetailTv.setText(values[0].text);
			}

			@Override
			protected void onPostExecute(RestoreResult result) {
				// Runs on the UI thread after the import; it enables the confirm button and fills
				// the bar, on success and on failure alike.
				mRestoreProgressDialog.setNegativeEnable(true);
				mProgresser.setProgress(100);
				if (!result.success) {
					mDetailTv.setText("备份还原失败！");
				} else {
					mDetailTv.setText("任务结束！恢复短信共计："
							+ result.restoreCount + "条");
				}
			}
			
			//加载缓存数据
			private SmsThread load(File file) {
				if (file.exists()) {
					ObjectInputStream ois = null;
					String recipients;
					List<SmsData> datas;
					// 加载报告
					try {
						// The stream's resolveClass rejects any class descriptor named other than
						// ArrayList or SmsData with InvalidClassException, which the catch below
						// logs, and load then returns null.
						ois = new ObjectInputStream(new FileInputStream(file)) {
							// 备份文件只有收件人字符串和短信列表，其他类一概不读
							@Override
							protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
								if (!desc.getName().equals(ArrayList.class.getName()) && !desc.getName().equals(SmsData.class.getName())) {
									throw new InvalidClassException(desc.getName(), "not in an SMS backup");
								}
								return super.resolveClass(desc);
							}
						};
						StringBuilder allSmsDatas = new StringBuilder();
						// The file must hold the recipients string first and the message list
						// second; reading them in another order raises a ClassCastException that
						// is logged and yields null.
						recipients = (String) ois.readObject();
						datas = (List<SmsData>) ois.readObject();

						SmsThread smsThread = new SmsThread();
						smsThread.recipients = recipients;
						smsThread.datas = datas;
						return smsThread;
					} catch (EOFException e) {
					} catch (Exception e) {
						// A truncated file (EOFException) yields null silently; any other failure
						// is logged first, and either way the caller skips the file.
						logger.debug(e.toString());
					} finally {
						// 释放
						if (ois != null) {
							try {
								ois.close();
							} catch (Exception e) {
							}
						}
					}
				}

				// Returned for a missing file or any read failure; the import loop treats null as
				// skip.
				return null;
			}
			
			// 邦定线程对象
			private class SmsThread {
				private String recipients;
				private List<SmsData> datas;
			}

		}
		
		// 显示数据
		private class UpdateResult {
			private String text;
			private int value;
		}
	}

	/**
	 * 删除备份记录
	 */
	private class DeleteRecordListener implements View.OnClickListener {
		/**
		 * One confirm listener is built per button listener and reused for every click.
		 */
		private DeleteActionListener mDeleteActionListener;
		public DeleteRecordListener() {
			mDeleteActionListener = new DeleteActionListener();
		}

		@Override
		public void onClick(View v) {
			confirmDeleteDialog(mDeleteActionListener);
		}
		
		private class DeleteActionListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThreadAdapter threadAdapter = (ThreadAdapter) getListAdapter();
				
				//获取要删除的记录
				if(threadAdapter != null){
					Set<Long> ids = threadAdapter.getCheckIds();
					if(ids.size() > 0){
						// Stays up until the reloaded list arrives; if no rows are checked,
						// nothing is sent and no dialog appears.
						mProgressDialog.show();
						//开始调用服务器接口发起删除，参数 keys 为逗号分隔的记录 id
						Map<String,Object> params = new HashMap<String,Object>();
						// The checked ids are joined with commas, e.g. {3, 7} becomes "3,7";
						// HashSet iteration order decides their order.
						String keys = TextUtils.join(",", ids.toArray());
						logger.debug("keys="+keys);
						params.put("keys", keys);
						try {
							String sessionId = AppPreference.getString("session_id", "");
							URI uri = new URI("http://backup-server.example/shs/app/backup!delete.action");

							// On success onPostComplete issues a fresh list query instead of
							// removing the rows locally.
							mBackgroundQueryHandler.startPost(TOKEN_DELETE_RECORD, null, uri, params, sessionId);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
					
				}
				
			}
		}
	
	}
	
	/**
	 * 还原备份记录
	 */
	private class RestoreRecordListener implements View.OnClickListener {
		private RestoreActionListener mRestoreActionListener;
		public RestoreRecordListener() {
			mRestoreActionListener = new RestoreActionListener();
		}

		@Override
		public void onClick(View v) {
			confirmRestoreDialog(mRestoreActionListener);
		}
		
		private class RestoreActionListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ThreadAdapter threadAdapter = (ThreadAdapter) getListAdapter();
				
				//获取要还原的记录
				if(threadAdapter != null){
					Set<Long> ids = threadAdapter.getCheckIds();
					// A restore needs at least one checked row; otherwise only a toast is shown.
					if(ids.size() > 0){
						//弹出进度框
						mRestoreProgressDialog.show();
					}else{
						Toast.makeText(SmsRestoreActivity.this, R.string.warn_choose_restore_item, Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
	}
	
	
    /*适配器类*/
	private class ThreadAdapter extends BaseAdapter {
		private List<BackupRecord> records;
		/**
		 * Ids of checked records; it is shared by reference with the item click handler, the
		 * delete and restore listeners and the dialog's show listener.
		 */
		private Set<Long> checkIds;
		private LayoutInflater mLayoutInflater;

		public ThreadAdapter(Context context) {
			checkIds = new HashSet<Long>();
			records = new ArrayList<BackupRecord>();
			mLayoutInflater = LayoutInflater.from(context);
		}

		public ThreadAdapter(Context context, List<BackupRecord> records) {
			checkIds = new HashSet<Long>();
			this.records = new ArrayList<BackupRecord>();
			this.records.addAll(records);
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Returns the server record id, so the list's item click id and the entries of
			// checkIds use the same key.
			return records.get(position).id;
		}
		
		public Set<Long> getCheckIds(){
			return checkIds;
		}
		
		public void clearCheckIds(){
			checkIds.clear();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.item_backup_resotre, parent, false);
			}
			ImageView photoIv = (ImageView) convertView
					.findViewById(R.id.photo);
			TextView nameTv = (TextView) convertView
					.findViewById(R.id.name_number);
			CheckBox checker = (CheckBox) convertView
					.findViewById(R.id.checker);
			TextView dateTv = (TextView) convertView.findViewById(R.id.date);

			// 绑定数据
			BackupRecord record = records.get(position);
			ContactList contacts = ContactList.getByNumbers(record.address,
					false, false);

			// The recipient string may resolve to several contacts; more than one shows the group
			// icon, and the name line appends the message count in brackets.
			photoIv.setImageResource(contacts.size() > 1 ? R.drawable.ic_multi_contact
					: R.drawable.ic_contact);
			nameTv.setText(new StringBuilder(String.valueOf(contacts.formatNames(" ")))
					.append("(").append(record.count).append(")").toString());

			dateTv.setText(record.date != 0 ? DateUtil
					.getDateText(record.date) : "");

			// The checkbox is set from checkIds every time, so a recycled row never keeps another
			// record's check state.
			checker.setChecked(checkIds.contains(record.id));

			return convertView;
		}

	}
	
	/**
	 * 获取缓存目录
	 */
	private static File getCacheDir(Context mContext) {
		// 存在应用私有缓存目录
		File cacheDir = new File(mContext.getCacheDir(), CACHE_RESTORE_DAT_DIR);

		// Creates the directory on first use, then deletes the files left in it, so each caller
		// gets an empty folder.
		if (!cacheDir.exists()) {
			cacheDir.mkdir();
		}

		// 删除之前的数据
		for (File oldFile : cacheDir.listFiles()) {
			oldFile.delete();
		}

		return cacheDir;
	}
	
	
	 // 备份与恢复对象
	private class BackupRecord {
		/**
		 * Server id (opId), creation time in milliseconds or 0 if unparsed, recipient string and
		 * message count, all filled from one JSON row.
		 */
		private long id;
		private long date;
		private String address;
		private int count;
	}
	
}
