package com.welravia.SmsHelper.widget.recipient;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiRecipientsEditorTest {

	@Test
	public void typingANameSuggestsTheContactAndChipsComeAndGo() throws Exception {
		StandIns.installProviders();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver cr = activity.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, "张三");
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "13800000001");
		cr.insert(ContactsContract.Data.CONTENT_URI, v);

		activity.setContentView(R.layout.multi_recipients_editor);
		MultiRecipientsEditor editor = (MultiRecipientsEditor) activity.findViewById(R.id.multi_recipients_editor);
		EditText input = (EditText) activity.findViewById(R.id.recipients_editor);
		ListView suggest = (ListView) activity.findViewById(R.id.recipient_suggest);
		RowLayout rows = (RowLayout) activity.findViewById(R.id.recipient_rows);

		input.setText("张");
		Waits.until(() -> suggest.getAdapter().getCount() != 0);
		assertEquals(1, suggest.getAdapter().getCount());
		suggest.performItemClick(suggest.getAdapter().getView(0, null, suggest), 0, 0);
		input.setText("10086");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);
		input.setText("13800000001");
		input.onEditorAction(EditorInfo.IME_ACTION_DONE);

		assertEquals("[13800000001, 10086]", editor.getNumbers().toString());
		assertEquals(3, rows.getChildCount());
		assertEquals("张三", ((Button) rows.getChildAt(0)).getText().toString());
		assertEquals(input, rows.getChildAt(2));

		rows.getChildAt(0).performClick();
		assertEquals("[10086]", editor.getNumbers().toString());
		assertEquals(2, rows.getChildCount());
		assertEquals("10086", ((Button) rows.getChildAt(0)).getText().toString());
	}
}
