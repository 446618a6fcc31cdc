package com.welravia.SmsHelper.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;

import java.util.HashMap;
import java.util.Map;

/**
 * 长短信重组：推送来的长短信分段到齐后，作为一条收到的短信存入发件人会话的收件箱。
 * 每段内容以拼接短信的用户数据头开头（05 00 03 参考号 总段数 段号，按 UTF-16 解出为前三个字符）。
 */
public class CDMASmsMessage {

	private static final Map<String, String[]> sParts = new HashMap<String, String[]>();

	public static class DeliverPdu {
		int seq;
		String src;
		int ref;
		int total = 1;
		int index = 1;
		String body;

		public DeliverPdu(int seq, String src, String content) {
			this.seq = seq;
			this.src = src;
			this.body = content == null ? "" : content;
			if (body.length() >= 3 && body.charAt(0) == 0x0500 && (body.charAt(1) >> 8) == 3) {
				ref = body.charAt(1) & 0xff;
				total = body.charAt(2) >> 8;
				index = body.charAt(2) & 0xff;
				body = body.substring(3);
			}
		}
	}

	/**
	 * 保存一段；各段到齐时拼成整条存入收件箱
	 */
	public static void processMessagePart(Context context, DeliverPdu pdu) {
		String body;
		synchronized (sParts) {
			String key = pdu.src + "/" + pdu.ref;
			String[] parts = sParts.get(key);
			if (parts == null || parts.length != pdu.total) {
				parts = new String[pdu.total];
				sParts.put(key, parts);
			}
			if (pdu.index < 1 || pdu.index > parts.length) {
				return;
			}
			parts[pdu.index - 1] = pdu.body;
			StringBuilder sb = new StringBuilder();
			for (String part : parts) {
				if (part == null) {
					return;
				}
				sb.append(part);
			}
			sParts.remove(key);
			body = sb.toString();
		}
		ContentValues values = new ContentValues();
		values.put(Sms.ADDRESS, pdu.src);
		values.put(Sms.BODY, body);
		values.put(Sms.DATE, System.currentTimeMillis());
		values.put(Sms.READ, 0);
		values.put(Sms.SEEN, 0);
		values.put(Sms.THREAD_ID, Threads.getOrCreateThreadId(context, pdu.src));
		context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);
	}
}
