package com.welravia.SmsHelper.activity.base;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.provider.Telephony.Sms;
import android.widget.EditText;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void insertsATestMessageIntoTheNumbersConversation() {
		StandIns.installProviders();
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		((EditText) a.findViewById(R.id.num)).setText("13800000001");
		a.findViewById(R.id.get_session).performClick();
		String thread = ((EditText) a.findViewById(R.id.session)).getText().toString();
		assertEquals(true, Long.parseLong(thread) > 0);
		a.findViewById(R.id.insert).performClick();

		Cursor c = a.getContentResolver().query(Sms.Inbox.CONTENT_URI, new String[] { Sms.ADDRESS, Sms.THREAD_ID },
				null, null, null);
		c.moveToFirst();
		assertEquals("13800000001", c.getString(0));
		assertEquals(thread, c.getString(1));
		c.close();
	}

	@Test
	public void threadIdWithSpacesAroundIsTakenAsItsNumber() {
		StandIns.installProviders();
		TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
		((EditText) a.findViewById(R.id.num)).setText("13800000001");
		((EditText) a.findViewById(R.id.session)).setText(" 7 ");
		a.findViewById(R.id.insert).performClick();

		Cursor c = a.getContentResolver().query(Sms.Inbox.CONTENT_URI, new String[] { Sms.THREAD_ID }, null, null, null);
		c.moveToFirst();
		assertEquals(7, c.getLong(0));
		c.close();
	}
}
