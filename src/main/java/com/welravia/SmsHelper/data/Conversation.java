package com.welravia.SmsHelper.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Threads;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 会话：一个线程id及其收件人。
 */
public class Conversation {
	private static final Uri ALL_THREADS_URI = Threads.CONTENT_URI.buildUpon()
			.appendQueryParameter("simple", "true").build();
	private static final String[] THREAD_PROJECTION = { Threads._ID, Threads.RECIPIENT_IDS };

	private final Context mContext;
	private long mThreadId;
	private ContactList mRecipients = new ContactList();

	private Conversation(Context context) {
		mContext = context.getApplicationContext();
	}

	public static void init(Context context) {
		// 收件人每次从通讯录读取，无需预先加载。
	}

	/** 按线程id取会话，读出它的收件人。 */
	public static Conversation get(Context context, long threadId, boolean allowQuery) {
		Conversation conv = new Conversation(context);
		Cursor c = context.getContentResolver().query(ALL_THREADS_URI, THREAD_PROJECTION,
				Threads._ID + "=?", new String[] { String.valueOf(threadId) }, null);
		if (c != null) {
			if (c.moveToFirst()) {
				conv.mThreadId = threadId;
				conv.mRecipients = ContactList.getByIds(c.getString(1), allowQuery);
			}
			c.close();
		}
		return conv;
	}

	/** 按收件人取会话；已有同样收件人的线程则用它，否则线程id为0。 */
	public static Conversation get(Context context, ContactList recipients, boolean allowQuery) {
		Conversation conv = new Conversation(context);
		conv.mRecipients = recipients;
		Set<String> numbers = new HashSet<String>(Arrays.asList(recipients.getNumbers()));
		Cursor c = context.getContentResolver().query(ALL_THREADS_URI, THREAD_PROJECTION, null, null, null);
		if (c != null) {
			while (c.moveToNext()) {
				ContactList list = ContactList.getByIds(c.getString(1), allowQuery);
				if (numbers.equals(new HashSet<String>(Arrays.asList(list.getNumbers())))) {
					conv.mThreadId = c.getLong(0);
					break;
				}
			}
			c.close();
		}
		return conv;
	}

	public long getThreadId() {
		return mThreadId;
	}

	/** 没有线程id时按收件人取得或新建线程。 */
	public long ensureThreadId() {
		if (mThreadId <= 0) {
			mThreadId = Threads.getOrCreateThreadId(mContext,
					new HashSet<String>(Arrays.asList(mRecipients.getNumbers())));
		}
		return mThreadId;
	}

	public void setRecipients(ContactList recipients) {
		mRecipients = recipients;
		mThreadId = 0;
	}

	public ContactList getRecipients() {
		return mRecipients;
	}

	/** 会话中消息的uri，查询结果含transport_type列。 */
	public Uri getUri() {
		return ContentUris.withAppendedId(Threads.CONTENT_URI, mThreadId);
	}
}
