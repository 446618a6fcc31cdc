package com.welravia.SmsHelper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	private long threadOf(String numbers) {
		Context context = RuntimeEnvironment.getApplication();
		ContactList contacts = ContactList.getByNumbers(numbers, false, true);
		Conversation conv = Conversation.get(context, contacts, false);
		if (conv.getThreadId() <= 0) {
			conv.setRecipients(contacts);
			conv.ensureThreadId();
		}
		return conv.getThreadId();
	}

	@Test
	public void sameRecipientsReuseTheirThreadOthersGetANewOne() {
		StandIns.installProviders();
		long group = threadOf("10086;10010");
		assertEquals(group, threadOf("10010;10086"));
		assertEquals(group, Conversation.get(RuntimeEnvironment.getApplication(), ContactList.getByNumbers("10086;10010", false, false), false).getThreadId());
		assertNotEquals(group, threadOf("10086"));
		assertEquals("10086;10010", Conversation.get(RuntimeEnvironment.getApplication(), group, false).getRecipients().serialize());
	}
}
