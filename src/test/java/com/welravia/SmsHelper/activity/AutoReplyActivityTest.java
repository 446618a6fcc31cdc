package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.Groups;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.welravia.SmsHelper.AppPreference;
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
public class AutoReplyActivityTest {
	@Test
	public void turnsNormalReplyOnAndSavesItsPickedText() {
		AutoReplyActivity activity = Robolectric.buildActivity(AutoReplyActivity.class).setup().get();
		android.view.View normal = activity.findViewById(R.id.auto_reply_normal);
		((CheckBox) normal.findViewById(R.id.checker)).performClick();
		assertTrue(AppPreference.getBoolean("auto_reply.normal_open", false));

		normal.findViewById(R.id.auto_reply_normal_config).findViewById(R.id.item_reply_content).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		AutoReplyContentConfigActivity config = Robolectric.buildActivity(AutoReplyContentConfigActivity.class, open)
				.setup().get();
		config.findViewById(R.id.classic).performClick();
		shadowOf(config).receiveResult(shadowOf(config).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("content", "我在开会，稍后回复"));
		config.findViewById(R.id.save).performClick();
		assertEquals("我在开会，稍后回复", AppPreference.getString("auto_reply.normal_content", null));
	}

	@Test
	public void savesTheEditedReplyOfAContactGroup() {
		StandIns.installProviders();
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "同事");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Groups.CONTENT_URI, group);
		AutoReplyGroupContentConfigActivity activity = Robolectric.buildActivity(AutoReplyGroupContentConfigActivity.class,
				new Intent().putExtra("flag_page", 1)).setup().get();
		ExpandableListView list = activity.getExpandableListView();
		list.getExpandableListAdapter().getGroupView(0, true, null, list);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.content).performClick();

		Intent open = shadowOf(activity).getNextStartedActivity();
		GroupContentEditActivity edit = Robolectric.buildActivity(GroupContentEditActivity.class, open).setup().get();
		((EditText) edit.findViewById(R.id.content)).setText("下班后回复");
		edit.findViewById(R.id.save).performClick();
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, new String[] { "content" }, null, null, null);
		c.moveToFirst();
		assertEquals("下班后回复", c.getString(0));
		c.close();
	}

	@Test
	public void savesTheEditedGroupReplyWhenTheScreenIsRecreatedDuringTheEdit() {
		StandIns.installProviders();
		ContentValues group = new ContentValues();
		group.put(Groups.TITLE, "同事");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Groups.CONTENT_URI, group);
		ActivityController<AutoReplyGroupContentConfigActivity> controller = Robolectric.buildActivity(
				AutoReplyGroupContentConfigActivity.class, new Intent().putExtra("flag_page", 1)).setup();
		ExpandableListView list = controller.get().getExpandableListView();
		list.getExpandableListAdapter().getGroupView(0, true, null, list);
		list.getExpandableListAdapter().getChildView(0, 0, true, null, list).findViewById(R.id.content).performClick();
		Intent open = shadowOf(controller.get()).getNextStartedActivity();

		// the device rotates while the edit screen is open
		AutoReplyGroupContentConfigActivity recreated = controller.recreate().get();
		shadowOf(recreated).receiveResult(open, Activity.RESULT_OK, new Intent().putExtra("content", "下班后回复"));
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
				AppDatas.CONTENT_AUTO_REPLY_BY_GROUP_CONTENT_URI, new String[] { "content" }, null, null, null);
		c.moveToFirst();
		assertEquals("下班后回复", c.getString(0));
		c.close();
	}
}
