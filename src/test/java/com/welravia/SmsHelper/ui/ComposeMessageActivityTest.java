package com.welravia.SmsHelper.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.AudioRecorderActivity;
import com.welravia.SmsHelper.activity.ClassicSmsTabActivity;
import com.welravia.SmsHelper.activity.NormalSmsActivity;
import com.welravia.SmsHelper.activity.SmsTimerAddActivity;
import com.welravia.SmsHelper.stub.StandIns;
import com.welravia.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComposeMessageActivityTest {
	@Before
	public void setUp() {
		StandIns.installProviders();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/** Taps the attach button and the popup's item at position; returns what the item started. */
	private static IntentForResult clickAttachment(ComposeMessageActivity activity, int position) {
		activity.findViewById(R.id.attach_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = (GridView) popup.getContentView().findViewById(R.id.grid);
		grid.performItemClick(null, position, grid.getAdapter().getItemId(position));
		popup.dismiss();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		if (started != null && started.intent.getComponent() != null) {
			assertNotNull(activity.getPackageManager().resolveActivity(started.intent, 0));
		}
		return started;
	}

	private static ComposeMessageActivity newMessageTo(String number) {
		ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
		EditText to = (EditText) activity.findViewById(R.id.recipients_editor);
		to.setText(number);
		to.onEditorAction(EditorInfo.IME_ACTION_DONE);
		return activity;
	}

	@Test
	public void attachPopupItemsOpenTimerClassicVoiceAndPicture() {
		ComposeMessageActivity activity = newMessageTo("13300000001");
		assertEquals(SmsTimerAddActivity.class.getName(), clickAttachment(activity, 0).intent.getComponent().getClassName());
		IntentForResult classic = clickAttachment(activity, 1);
		assertEquals(ClassicSmsTabActivity.class.getName(), classic.intent.getComponent().getClassName());
		assertEquals(1, classic.intent.getIntExtra("tag_page", 0));
		assertEquals(21, classic.requestCode);

		assertNull(clickAttachment(activity, 2));
		assertEquals("该功能需要用户注册登录才能使用！", ShadowToast.getTextOfLatestToast());
		AppPreference.putString("account", "13300000000");
		Intent voice = clickAttachment(activity, 2).intent;
		assertEquals(AudioRecorderActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals("13300000001", voice.getStringExtra("number"));

		IntentForResult picture = clickAttachment(activity, 3);
		assertEquals(Intent.ACTION_GET_CONTENT, picture.intent.getAction());
		assertEquals(10, picture.requestCode);
	}

	/** Puts a received SMS into the provider and opens its thread as the conversation list does. */
	private static ComposeMessageActivity openThreadReceived(String address, String body) {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Sms.ADDRESS, address);
		v.put(Sms.BODY, body);
		Cursor c = resolver.query(resolver.insert(Sms.Inbox.CONTENT_URI, v), new String[] { Sms.THREAD_ID }, null, null, null);
		c.moveToFirst();
		long threadId = c.getLong(0);
		c.close();
		return Robolectric.buildActivity(ComposeMessageActivity.class,
				ComposeMessageActivity.createIntent(RuntimeEnvironment.getApplication(), threadId)).setup().get();
	}

	@Test
	public void openingAThreadMarksItsReceivedMessagesRead() {
		openThreadReceived("13300000002", "明天开会");
		Cursor unread = RuntimeEnvironment.getApplication().getContentResolver().query(Sms.Inbox.CONTENT_URI,
				null, Sms.READ + "=0", null, null);
		assertEquals(0, unread.getCount());
		unread.close();
	}

	@Test
	public void messagesShowInTheSavedFontSize() {
		AppPreference.putInt("font_size", 24);
		ListView history = (ListView) openThreadReceived("13300000002", "明天开会").findViewById(R.id.history);
		TextView body = (TextView) history.getAdapter().getView(0, null, history).findViewById(R.id.text_view);
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24,
				body.getResources().getDisplayMetrics()), body.getTextSize(), 0.01f);
	}

	@Test
	public void signatureEndsTheSentMessageWhileSwitchedOn() {
		AppPreference.putBoolean("more_sign_switch", true);
		AppPreference.putString("more_sign_content", "——小王");
		ComposeMessageActivity activity = newMessageTo("13300000001");
		((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("晚上见");
		activity.findViewById(R.id.send_button).performClick();
		assertEquals("晚上见——小王", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}

	@Test
	public void cameraPhotoIsAttachedAndSent() throws Exception {
		ComposeMessageActivity activity = newMessageTo("13300000001");
		IntentForResult camera = clickAttachment(activity, 4);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		assertEquals(11, camera.requestCode);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.attachment).getVisibility());

		activity.findViewById(R.id.send_button).performClick();
		Intent send = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("13300000001", send.getStringExtra("address"));
		Uri photo = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(8, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(photo)).getWidth());
	}

	@Test
	public void secureSmsAccountTurnsDecipheringOfTheThreadOnAndOff() {
		String cipher = StandInServer.encipherSms("今晚八点见", "13300000001");
		ComposeMessageActivity activity = openThreadReceived("13300000001", cipher);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_right_header).getVisibility());

		AppPreference.putString("account", "13300000000");
		AppPreference.putString("isRegisteredSmsEncrypt13300000000", "1,0,0");
		activity = Robolectric.buildActivity(ComposeMessageActivity.class, activity.getIntent()).setup().get();
		ListView history = (ListView) activity.findViewById(R.id.history);
		assertEquals(cipher, rowText(history, 0, R.id.text_view));
		activity.findViewById(R.id.btn_right_header).performClick();
		assertEquals("今晚八点见", rowText(history, 0, R.id.text_view));
		activity.findViewById(R.id.btn_right_header).performClick();
		assertEquals(cipher, rowText(history, 0, R.id.text_view));
	}

	@Test
	public void sendsToTypedRecipientsAndShowsTheMessageInTheThread() {
		ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class).setup().get();
		EditText to = (EditText) activity.findViewById(R.id.recipients_editor);
		to.setText("13300000001");
		to.onEditorAction(EditorInfo.IME_ACTION_DONE);
		((EditText) activity.findViewById(R.id.embedded_text_editor)).setText("晚上见");
		activity.findViewById(R.id.send_button).performClick();

		assertEquals("13300000001", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("晚上见", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		ListView history = (ListView) activity.findViewById(R.id.history);
		assertEquals(1, history.getAdapter().getCount());
		assertEquals("晚上见", rowText(history, 0, R.id.text_view));
		assertEquals(1, activity.getRecipients().size());
	}

	@Test
	public void conversationListShowsThreadsFiltersAndOpensCompose() {
		ContentValues v = new ContentValues();
		v.put(Sms.ADDRESS, "13300000002");
		v.put(Sms.BODY, "明天开会");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Sms.Inbox.CONTENT_URI, v);
		v.put(Sms.ADDRESS, "13300000003");
		v.put(Sms.BODY, "生日快乐");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Sms.Inbox.CONTENT_URI, v);

		ConversationList list = Robolectric.buildActivity(ConversationList.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.conversation_list);
		assertEquals(2, lv.getAdapter().getCount());
		list.searchSms("开会");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("13300000002", rowText(lv, 0, R.id.from));

		lv.performItemClick(null, 0, lv.getAdapter().getItemId(0));
		Intent open = shadowOf(list).getNextStartedActivity();
		ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class, open).setup().get();
		assertEquals(false, compose.isMultiRecipientsEditorVisible());
		assertEquals("13300000002", compose.getRecipients().get(0).getNumber());
		assertEquals("明天开会", rowText((ListView) compose.findViewById(R.id.history), 0, R.id.text_view));
	}

	@Test
	public void takesTextFromExtrasAndPickedSmsAndRecipientsFromTheAddressBook() {
		Intent intent = new Intent().putExtra("sms_body", "你好");
		ComposeMessageActivity activity = Robolectric.buildActivity(ComposeMessageActivity.class, intent).setup().get();
		EditText text = (EditText) activity.findViewById(R.id.embedded_text_editor);
		assertEquals("你好", text.getText().toString());

		IntentForResult pick = clickAttachment(activity, 5);
		assertEquals(NormalSmsActivity.class.getName(), pick.intent.getComponent().getClassName());
		assertEquals(20, pick.requestCode);
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("content", "祝福"));
		assertEquals("祝福你好", text.getText().toString());

		activity.findViewById(R.id.add_recipient).performClick();
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("Contact", "13300000004;13300000005"));
		assertEquals(2, activity.recipientCount());
	}
}
