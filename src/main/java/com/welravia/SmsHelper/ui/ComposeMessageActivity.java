package com.welravia.SmsHelper.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Telephony.Sms;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.mms.MmsException;
import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.base.BaseActivity;
import com.welravia.SmsHelper.component.broadcast.Broadcast;
import com.welravia.SmsHelper.component.broadcast.RefreshComposeMessageReceiver;
import com.welravia.SmsHelper.data.ContactList;
import com.welravia.SmsHelper.data.Conversation;
import com.welravia.SmsHelper.data.Decrypt;
import com.welravia.SmsHelper.transaction.SmsMessageSender;
import com.welravia.SmsHelper.util.StringUtil;
import com.welravia.SmsHelper.widget.recipient.MultiRecipientsEditor;
import com.welravia.SmsHelper.widget.recipient.RecipientsTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 短信编辑界面：新信息时显示收件人编辑框，已有会话时显示收件人和会话中的消息。
 */
public class ComposeMessageActivity extends BaseActivity {
	public static final String THREAD_ID = "thread_id";

	private static final int REQUEST_CODE_NORMAL_SMS = 20;
	private static final int REQUEST_CODE_CLASSIC_SMS = 21;
	private static final int REQUEST_CODE_PICTURE = 10;
	private static final int REQUEST_CODE_CAMERA = 11;
	private static final int REQUEST_CODE_OPEN_ADDRESSBOOK = 30;

	private Conversation mConversation;
	private MultiRecipientsEditor mMultiRecipientsEditor;
	private RecipientsTitleView mRecipientsTitleView;
	private EditText mTextEditor;
	private ImageView mAttachmentView;
	private MessageListAdapter mMessageListAdapter;
	private RefreshComposeMessageReceiver mRefreshReceiver;
	/** 图片附件（选图、拍照或经典彩信），发送时交给系统的彩信程序。 */
	private Uri mAttachmentUri;

	public static Intent createIntent(Context context, long threadId) {
		Intent intent = new Intent(context, ComposeMessageActivity.class);
		if (threadId > 0) {
			intent.putExtra(THREAD_ID, threadId);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_message);
		mMultiRecipientsEditor = (MultiRecipientsEditor) findViewById(R.id.multi_recipients_editor);
		mRecipientsTitleView = (RecipientsTitleView) findViewById(R.id.recipients_title);
		mTextEditor = (EditText) findViewById(R.id.embedded_text_editor);
		mAttachmentView = (ImageView) findViewById(R.id.attachment);
		mMessageListAdapter = new MessageListAdapter();
		((ListView) findViewById(R.id.history)).setAdapter(mMessageListAdapter);

		Intent intent = getIntent();
		long threadId = intent.getLongExtra(THREAD_ID, 0);
		mConversation = threadId > 0 ? Conversation.get(this, threadId, false)
				: Conversation.get(this, new ContactList(), false);
		boolean newMessage = mConversation.getThreadId() <= 0;
		mMultiRecipientsEditor.setVisibility(newMessage ? View.VISIBLE : View.GONE);
		mRecipientsTitleView.setVisibility(newMessage ? View.GONE : View.VISIBLE);
		if (!newMessage) {
			mRecipientsTitleView.populate(mConversation.getRecipients());
		}
		String body = intent.getStringExtra("sms_body");
		if (body == null) {
			body = intent.getStringExtra("content");
		}
		if (body != null) {
			mTextEditor.setText(body);
		}
		setAttachment((Uri) intent.getParcelableExtra("mms_uri"));

		mMultiRecipientsEditor.setOnOpenAddressBookListener(new MultiRecipientsEditor.OnOpenAddressBookListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ComposeMessageActivity.this,
						com.welravia.SmsHelper.widget.addressbook.MainActivity.class), REQUEST_CODE_OPEN_ADDRESSBOOK);
			}
		});
		findViewById(R.id.send_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMessage();
			}
		});
		findViewById(R.id.attach_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AttachmentsPopupWindow(ComposeMessageActivity.this).showAsDropDown(v);
			}
		});

		mRefreshReceiver = new RefreshComposeMessageReceiver(this);
		registerReceiver(mRefreshReceiver, new IntentFilter(Broadcast.UI.COMPOSE_MESSAGE_REFRESH));
		loadMessages();
	}

	/** 开通了加密短信的账号在单个联系人的会话里，用标题栏右边的按钮临时打开或关闭解密。 */
	@Override
	protected void initHeader(View actionbar) {
		String account = AppPreference.getString("account", "");
		if (account.length() == 0 || mConversation.getRecipients().size() != 1
				|| !AppPreference.getString("isRegisteredSmsEncrypt" + account, "0,0,0").startsWith("1,0,")) {
			return;
		}
		final String number = mConversation.getRecipients().get(0).getNumber();
		View decrypt = actionbar.findViewById(R.id.btn_right_header);
		decrypt.setVisibility(View.VISIBLE);
		decrypt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Decrypt.tempDecrypt.put(number, Decrypt.checkTempDecry(number) ? 0 : 1);
				loadMessages();
			}
		});
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mRefreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_NORMAL_SMS:
		case REQUEST_CODE_CLASSIC_SMS:
			String content = data.getStringExtra("content");
			if (content != null) {
				mTextEditor.getText().insert(mTextEditor.getSelectionStart() < 0 ? 0
						: mTextEditor.getSelectionStart(), content);
			}
			break;
		case REQUEST_CODE_OPEN_ADDRESSBOOK:
			mMultiRecipientsEditor.populate(ContactList.getByNumbers(data.getStringExtra("Contact"), false, false));
			break;
		case REQUEST_CODE_CAMERA:
			// 拍照没有给输出uri，照片以Bitmap放在"data"里：存入图库，附上它的uri，预览就用这张Bitmap。
			Bitmap photo = (Bitmap) data.getParcelableExtra("data");
			String path = MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null);
			mAttachmentUri = path == null ? null : Uri.parse(path);
			mAttachmentView.setImageBitmap(photo);
			mAttachmentView.setVisibility(mAttachmentUri == null ? View.GONE : View.VISIBLE);
			break;
		default:
			// 选图和经典彩信返回图片的uri。
			setAttachment(data.getData());
			break;
		}
	}

	private void setAttachment(Uri uri) {
		mAttachmentUri = uri;
		mAttachmentView.setVisibility(uri == null ? View.GONE : View.VISIBLE);
		if (uri != null) {
			mAttachmentView.setImageURI(uri);
		}
	}

	public int recipientCount() {
		return isMultiRecipientsEditorVisible() ? mMultiRecipientsEditor.getRecipientCount()
				: mConversation.getRecipients().size();
	}

	public boolean isMultiRecipientsEditorVisible() {
		return mMultiRecipientsEditor.getVisibility() == View.VISIBLE;
	}

	public MultiRecipientsEditor getMultiRecipientsEditor() {
		return mMultiRecipientsEditor;
	}

	public ContactList getRecipients() {
		return isMultiRecipientsEditorVisible() ? mMultiRecipientsEditor.constructContactsFromInput()
				: mConversation.getRecipients();
	}

	/** 消息发出或收到后重新读取会话中的消息。 */
	public void onNotifyMessageSent() {
		loadMessages();
	}

	private void sendMessage() {
		mMultiRecipientsEditor.clearFocus();
		String text = mTextEditor.getText().toString();
		ContactList recipients = getRecipients();
		if (recipients.size() == 0) {
			Toast.makeText(this, R.string.warn_need_recipient, Toast.LENGTH_SHORT).show();
			return;
		}
		if (mAttachmentUri != null) {
			// 本程序不发彩信：带附件的信息交给系统的彩信程序。
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("image/*");
			send.putExtra(Intent.EXTRA_STREAM, mAttachmentUri);
			send.putExtra("address", recipients.serialize());
			send.putExtra("sms_body", text);
			startActivity(send);
		} else {
			if (TextUtils.isEmpty(text)) {
				Toast.makeText(this, R.string.warn_need_content, Toast.LENGTH_SHORT).show();
				return;
			}
			if (isMultiRecipientsEditorVisible()) {
				mConversation.setRecipients(recipients);
			}
			if (AppPreference.getBoolean("more_sign_switch", false)) {
				text += AppPreference.getString("more_sign_content", "");
			}
			long threadId = mConversation.ensureThreadId();
			try {
				new SmsMessageSender(this, recipients.getNumbers(), text, threadId).sendMessage(threadId);
			} catch (MmsException e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
				return;
			}
			if (isMultiRecipientsEditorVisible()) {
				mMultiRecipientsEditor.setVisibility(View.GONE);
				mRecipientsTitleView.setVisibility(View.VISIBLE);
				mRecipientsTitleView.populate(recipients);
			}
		}
		mTextEditor.setText("");
		setAttachment(null);
		loadMessages();
	}

	private void loadMessages() {
		List<String[]> messages = new ArrayList<String[]>();
		if (mConversation.getThreadId() > 0) {
			Cursor c = getContentResolver().query(mConversation.getUri(),
					new String[] { Sms.BODY, Sms.DATE, Sms.TYPE, Sms.ADDRESS }, null, null, Sms.DATE + " ASC");
			if (c != null) {
				while (c.moveToNext()) {
					// 加密短信：号码要解密时显示解密后的内容(解不出的原样显示)。
					String body = c.getString(0);
					String plain = Decrypt.checkDbDecry(c.getString(3)) ? StringUtil.getDecryptSms(body, c.getString(3)) : "";
					messages.add(new String[] { plain.length() > 0 ? plain : body, c.getString(1), c.getString(2) });
				}
				c.close();
			}
			// 显示出来的收到的信息即为已读。
			ContentValues read = new ContentValues();
			read.put(Sms.READ, 1);
			getContentResolver().update(Sms.Inbox.CONTENT_URI, read, Sms.THREAD_ID + "=? AND " + Sms.READ + "=0",
					new String[] { String.valueOf(mConversation.getThreadId()) });
		}
		mMessageListAdapter.setMessages(messages);
	}

	/** 会话中的消息：内容、时间；收到的靠左，发出的靠右。 */
	private class MessageListAdapter extends BaseAdapter {
		private List<String[]> mMessages = new ArrayList<String[]>();

		void setMessages(List<String[]> messages) {
			mMessages = messages;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_message, parent, false);
			}
			String[] m = mMessages.get(position);
			TextView body = (TextView) convertView.findViewById(R.id.text_view);
			body.setText(m[0]);
			body.setTextSize(AppPreference.getInt("font_size", 18));
			((TextView) convertView.findViewById(R.id.date_view)).setText(DateUtils.formatSameDayTime(
					Long.parseLong(m[1]), System.currentTimeMillis(), java.text.DateFormat.SHORT, java.text.DateFormat.SHORT));
			boolean inbox = String.valueOf(Sms.MESSAGE_TYPE_INBOX).equals(m[2]);
			((android.widget.LinearLayout) convertView).setGravity(inbox ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
			return convertView;
		}
	}
}
