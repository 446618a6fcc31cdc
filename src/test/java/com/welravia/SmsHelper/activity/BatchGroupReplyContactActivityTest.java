package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BatchGroupReplyContactActivityTest {

	private static long member(ContentResolver cr, String name, String number, long group) {
		ContentValues v = new ContentValues();
		v.put(ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY, name);
		long id = ContentUris.parseId(cr.insert(ContactsContract.RawContacts.CONTENT_URI, v));
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, number);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		v = new ContentValues();
		v.put(ContactsContract.Data.RAW_CONTACT_ID, id);
		v.put(ContactsContract.Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
		v.put(GroupMembership.GROUP_ROW_ID, group);
		cr.insert(ContactsContract.Data.CONTENT_URI, v);
		return id;
	}

	@Test
	public void tickedMembersOfTheGroupAreSavedAsItsContactIds() {
		StandIns.installProviders();
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(ContactsContract.Groups.TITLE, "Friends");
		long group = ContentUris.parseId(cr.insert(ContactsContract.Groups.CONTENT_URI, v));
		long zhang = member(cr, "Amy", "13800000001", group);
		long li = member(cr, "Bob", "13800000002", group);
		v = new ContentValues();
		v.put("group_id", group);
		v.put("content", "收到");
		v.put("contact_ids", zhang + ";");
		cr.insert(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, v);

		ActivityController<BatchGroupReplyContactActivity> ctl = Robolectric.buildActivity(
				BatchGroupReplyContactActivity.class,
				new Intent().putExtra("group_id", group)).setup();
		ExpandableListView list = ctl.get().getExpandableListView();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertTrue(list.isGroupExpanded(0));
		assertTrue(((CheckBox) adapter.getChildView(0, 0, false, null, list).findViewById(R.id.checker)).isChecked());
		for (int child = 0; child < 2; child++) { // untick Amy, tick Bob
			list.performItemClick(adapter.getChildView(0, child, false, null, list), 1 + child,
					adapter.getChildId(0, child));
		}
		ctl.pause().stop().destroy();

		Cursor c = cr.query(AppDatas.CONTENT_BATCH_GROUP_REPLY_URI, new String[] { "contact_ids" }, null, null, null);
		c.moveToFirst();
		assertEquals(li + ";", c.getString(0));
		c.close();
	}
}
