package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welravia.SmsHelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutMeActivityTest {

	@Test
	public void showsTheAppVersion() {
		AboutMeActivity activity = Robolectric.buildActivity(AboutMeActivity.class).setup().get();
		assertEquals("短信助手 1.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
	}
}
