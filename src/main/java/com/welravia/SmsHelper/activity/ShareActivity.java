package com.welravia.SmsHelper.activity;

import android.app.ProgressDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.SmsSenderService;
import com.welravia.SmsHelper.util.TelecomUtil;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.SmsHelper.util.net.AsyncHttpQueryHandle;
import com.welravia.SmsHelper.util.net.HttpJsonResult;
import com.welravia.SmsHelper.widget.recipient.MultiRecipientsEditor;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 处理应用分享
 *
 */
@Deprecated
public class ShareActivity extends BaseActivity {
	private static final int TOKEN_SHARE_FRIENDS = 101;

	public static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 1;

	private Button mAddRecipientBtn;
	private MultiRecipientsEditor mMultiRecipientsEditor;
	private EditText mShareContentEt;

	private Button mSendBtn;
	private ProgressDialog mShareProgressDialog;

	private BackgroundQueryHandler mBackgroundQueryHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 处理应用分享时，先确认那个应用、是分享应用还是分享信息，再做分别处理
		// 接收到Intent后，必须的参数包括其出栈对应的分享应用或分享信息数据uri
		mUri = getIntent().getData();
		// Without a data URI, the row whose app_id is 0 is used. If that row is missing too, the
		// activity closes before any layout is set.
		if (mUri == null) {
			// 无有效appId的分享总是使用默认主分享应用（appId为0的分享应用）
			mUri = getDefaultUri();
			if (mUri == null) {
				finish();
				return;
			}
		}

		// 读出后续处理需要的关键信息
		mAppInfo = loadAppInfo(mUri);
		if (mAppInfo == null) {
			finish();
		} else {
			// 逻辑初始成功，启动activity
			setContentView(R.layout.activity_share);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			mBackgroundQueryHandler = new BackgroundQueryHandler(this);
			initViews();
		}
	}

	private Uri mUri = null;
	private AppInfo mAppInfo;
	/**
	 * The column order here must match the *_COLUMN indexes below (0..5). Reordering one without
	 * the other reads the wrong fields.
	 */
	private static final String[] PROJECTION = new String[] { "_id", "app_id", "title", "content", "type", "_count", };
	private static final int ID_COLUMN = 0;
	private static final int APP_ID_COLUMN = 1;
	private static final int APP_ID_DEFAULT = 0;
	private static final int TITLE_COLUMN = 2;
	private static final int CONTENT_COLUMN = 3;
	private static final int TYPE_COLUMN = 4;
	private static final int COUNT_COLUMN = 5;

	private Uri getDefaultUri() {
		Uri defaultUri = null;

		// The selection is built from a constant int, so no selection args are needed.
		String selection = "app_id=" + APP_ID_DEFAULT;
		CursorLoader loader = new CursorLoader(this, // DB context
				AppDatas.CONTENT_APP_INFO_URI, // URI
				new String[] { "_id" }, // Projection
				selection, // Selection
				null, // selectionArgs
				null); // Sort order

		// Called directly, loadInBackground runs the query on the calling thread. Only the first
		// matching row is used.
		Cursor c = loader.loadInBackground();
		if (c.moveToNext()) {
			long id = c.getLong(0);
			defaultUri = ContentUris.withAppendedId(AppDatas.CONTENT_APP_INFO_URI, id);
		}
		c.close();
		return defaultUri;
	}

	/**
	 * This returns null when the URI matches no row, and the caller then finishes the activity.
	 */
	private AppInfo loadAppInfo(Uri uri) {
		AppInfo mAppInfo = null;
		CursorLoader loader = new CursorLoader(this, // DB context
				uri, // URI
				PROJECTION, // Projection
				null, // Selection
				null, // selectionArgs
				null); // Sort order
		Cursor c = loader.loadInBackground();
		if (c.moveToNext()) {
			mAppInfo = new AppInfo();
			mAppInfo.mId = c.getLong(ID_COLUMN);
			mAppInfo.mAppId = c.getLong(APP_ID_COLUMN);
			mAppInfo.mTitle = c.getString(TITLE_COLUMN);
			mAppInfo.mContent = c.getString(CONTENT_COLUMN);
			mAppInfo.mType = c.getInt(TYPE_COLUMN);
			mAppInfo.mCount = c.getLong(COUNT_COLUMN);
		}
		c.close();
		return mAppInfo;
	}

	private class AppInfo {
		public static final int SHARE_TYPE_APP = 0;
		public static final int SHARE_TYPE_MSG = 1;
		private long mId;
		private long mAppId;
		private String mTitle;
		private String mContent;
		private int mType;
		private long mCount;
	}

	private void initViews() {
		mAddRecipientBtn = (Button) findViewById(R.id.add_recipient);
		mAddRecipientBtn.setOnClickListener(new OpenAddressListener());

		mMultiRecipientsEditor = (MultiRecipientsEditor) findViewById(R.id.multi_recipients_editor);
		// For message-type shares, recipients cannot be typed. They can only come from the address
		// book result.
		if (mAppInfo.mType == AppInfo.SHARE_TYPE_MSG) {
			mMultiRecipientsEditor.setInputEnabled(false);
		}

		mShareContentEt = (EditText) findViewById(R.id.share_content);
		mShareContentEt.setText(mAppInfo.mContent);

		mSendBtn = (Button) findViewById(R.id.send);
		mSendBtn.setOnClickListener(new ShareFriendListener(this));
	}

	private class OpenAddressListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(ShareActivity.this, com.welravia.SmsHelper.widget.addressbook.MainActivity.class);
			startActivityForResult(intent, REQUEST_CODE_OPEN_ADDRESSBOOK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_OPEN_ADDRESSBOOK) {
			// The "Contact" extra carries the picked numbers as one string, which is parsed into
			// contacts.
			String numbers = data.getStringExtra("Contact");
			mMultiRecipientsEditor.populate(ContactList.getByNumbers(numbers, false, false));
		}
	}

	private class ShareFriendListener implements View.OnClickListener {

		private Context mContext;

		public ShareFriendListener(Context context) {
			mContext = context;

			// The progress dialog is built once here and kept in an activity field so the query
			// handler can dismiss it.
			mShareProgressDialog = new ProgressDialog(ShareActivity.this);
			mShareProgressDialog.setMessage(getString(R.string.sending_share_info));
			mShareProgressDialog.setCancelable(true);
			mShareProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_BACK:
						// Back cancels the pending share post. Returning false still lets the
						// cancelable dialog close itself.
						mBackgroundQueryHandler.cancelOperation(TOKEN_SHARE_FRIENDS);
						break;
					default:
						break;
					}
					return false;
				}
			});
		}

		@Override
		public void onClick(View v) {
			mMultiRecipientsEditor.clearFocus();
			final String shareContent = mShareContentEt.getText().toString();
			if (TextUtils.isEmpty(shareContent)) {
				Toast.makeText(mContext, R.string.warn_need_share_content, Toast.LENGTH_SHORT).show();
				return;
			}

			// /////////////////////////////////////////////////////////////////////////////
			// 获取收件人，是否合理
			// /////////////////////////////////////////////////////////////////////////////

			final ContactList contacts = mMultiRecipientsEditor.constructContactsFromInput();
			if (contacts.size() == 0) {
				Toast.makeText(mContext, R.string.warn_need_share_friends, Toast.LENGTH_SHORT).show();
				return;
			}

			// All invalid numbers are gathered into one toast, and any single invalid number
			// blocks the whole send.
			StringBuilder sb = new StringBuilder();
			for (Contact contact : contacts) {
				if (!TelecomUtil.isValidCellPhoneNumer(contact.getNumber())) {
					sb.append(contact.getNameAndNumber() + ";");
				}
			}
			if (sb.length() > 0) {
				Toast.makeText(mContext, sb.append("号码无效!").toString(), Toast.LENGTH_SHORT).show();
				return;
			}

			// 构造好友列表
			List<String> receipts = new ArrayList<String>();
			for (Contact contact : contacts) {
				// Each entry is "number" when the name equals the number, otherwise "number;name".
				receipts.add(contact.getNumber().equals(contact.getName()) ? contact.getNumber() : contact.getNumber() + ";" + contact.getName());
			}

			// /////////////////////////////////////////////////////////////////////////////
			// 分享应用，执行与服务器的通信，
			// 详细分享人员信息，及分享次数，统一在服务器上处理，其后，根据服务器返回数据，执行实际发送
			// /////////////////////////////////////////////////////////////////////////////

			mShareProgressDialog.show();

			try {
				URI uri = new URI("https://share.example/shs/app/share!share.action");
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("imsi", TelecomUtil.getImsi(mContext));
				params.put("appId", mAppInfo.mAppId);
				params.put("account", AppPreference.getString("account", ""));
				params.put("content", shareContent);
				params.put("channelId", MmsApp.getChannelId());
				params.put("friendNumAndNames", receipts);
				mBackgroundQueryHandler.startPost(TOKEN_SHARE_FRIENDS, null, uri, params);
			} catch (Exception ignored) {
			}

			// 统计后台分享手机联系人
			UserAnalyzer.share(mContext, UserAnalyzer.Share.SHARE);
		}
	}

	private class BackgroundQueryHandler extends AsyncHttpQueryHandle {
		private Context mContext;

		private static final int NET_TYPE_CHINA_TELCOM = 2;

		public BackgroundQueryHandler(Context context) {
			super(context);
			mContext = context;
		}

		@Override
		protected void onPostComplete(final int token, final Object cookie, final HttpJsonResult result) {
			ShareActivity.this.logger.debug("JsonResult=" + result.toString());
			if (result.success()) {
				processResult(result, token);
			} else if (result.getResultCode() == 1) {
				Toast.makeText(mContext, R.string.alert_no_network, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(mContext, R.string.alert_fail_network, Toast.LENGTH_LONG).show();
			}

			// The dialog is dismissed for this token whatever the outcome.
			if (token == TOKEN_SHARE_FRIENDS) {
				mShareProgressDialog.dismiss();
			}
		}

		private synchronized void processResult(HttpJsonResult result, int token) {
			JSONObject json = result.getJsonResult();
			if (token == TOKEN_SHARE_FRIENDS) {
				try {
					// "msg" and "success" are required. If either is missing, a JSONException
					// skips the count update and all SMS sending.
					String msg = (String) json.get("msg");
					boolean success = json.getBoolean("success");
					if (success) {// 分享成功
						mMultiRecipientsEditor.clear();
					}
					// 更新UI
					Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

					// This has its own try so a missing or bad "count" does not stop the SMS step.
					// The server count is added to the count loaded at start, for example 5 loaded
					// plus 3 returned writes 8.
					try {// 更新分享次数
						int count = json.getInt("count");
						if (count > 0) {
							ContentValues values = new ContentValues();
							values.put("_count", mAppInfo.mCount + count);
							getContentResolver().update(mUri, values, null, null);

							// 发通知，刷新主分享应用列表
							Intent intent = new Intent("BROADCAST.UI.SHARE_APP_LIST_REFRESH");
							mContext.sendBroadcast(intent);
						}
					} catch (Exception ignored) {
					}

					// 发送短信
					String url = json.getString("url");

					JSONArray details = json.getJSONArray("details");
					for (int i = 0; i < details.length(); i++) {
						JSONObject detail = details.getJSONObject(i);
						String number = detail.getString("num");
						String code = detail.getString("code");
						// The body is the trimmed edit text followed by the server url and the
						// per-recipient code. One service start is made per detail entry.
						String content = mShareContentEt.getText().toString().trim() + url + code;

						Intent intent = new Intent(ShareActivity.this, SmsSenderService.class);
						intent.putExtra("content", content);
						intent.putExtra("number", number);
						ShareActivity.this.startService(intent);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected String getHeaderTitle() {
		// The header is the share title followed by the loaded row's title.
		return getString(R.string.title_share) + mAppInfo.mTitle;
	}

	@Override
	protected boolean onBackable() {
		return true;
	}
}
