package com.welravia.SmsHelper.data;

import android.app.ActivityThread;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 联系人列表，号码以";"连接。
 */
public class ContactList extends ArrayList<Contact> {
	private static final Uri CANONICAL_ADDRESS_URI = Uri.parse("content://mms-sms/canonical-address");

	/** numbers为以";"分隔的号码，空的略去，重复的只留一个。 */
	public static ContactList getByNumbers(String numbers, boolean canBlock, boolean replaceNumber) {
		ContactList list = new ContactList();
		if (numbers != null) {
			for (String number : numbers.split(";")) {
				if (!TextUtils.isEmpty(number)) {
					Contact c = Contact.get(number, canBlock);
					if (!list.contains(c)) {
						list.add(c);
					}
				}
			}
		}
		return list;
	}

	/** recipientIds为会话的recipient_ids：以空格分隔的canonical address id。 */
	public static ContactList getByIds(String recipientIds, boolean canBlock) {
		StringBuilder numbers = new StringBuilder();
		if (recipientIds != null) {
			for (String id : recipientIds.split(" ")) {
				if (!TextUtils.isDigitsOnly(id) || id.length() == 0) {
					continue;
				}
				Cursor c = ActivityThread.currentApplication().getContentResolver().query(
						Uri.withAppendedPath(CANONICAL_ADDRESS_URI, id), new String[] { "address" }, null, null, null);
				if (c != null) {
					if (c.moveToFirst()) {
						numbers.append(c.getString(0)).append(";");
					}
					c.close();
				}
			}
		}
		return getByNumbers(numbers.toString(), canBlock, false);
	}

	public String[] getNumbers() {
		String[] numbers = new String[size()];
		for (int i = 0; i < size(); i++) {
			numbers[i] = get(i).getNumber();
		}
		return numbers;
	}

	public String serialize() {
		return TextUtils.join(";", getNumbers());
	}

	public String formatNames(String separator) {
		String[] names = new String[size()];
		for (int i = 0; i < size(); i++) {
			names[i] = get(i).getName();
		}
		return TextUtils.join(separator, names);
	}

	public String formatNamesAndNumbers(String separator) {
		String[] names = new String[size()];
		for (int i = 0; i < size(); i++) {
			names[i] = get(i).getNameAndNumber();
		}
		return TextUtils.join(separator, names);
	}
}
