package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
