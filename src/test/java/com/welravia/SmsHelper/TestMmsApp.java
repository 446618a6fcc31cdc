package com.welravia.SmsHelper;

import org.robolectric.util.ReflectionHelpers;

import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;

/**
 * Robolectric's test application for MmsApp (found by its name): every test starts on a fresh
 * database, as a newly installed app does, though the helper singleton outlives the test.
 */
public class TestMmsApp extends MmsApp {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "mInstance", null);
		super.onCreate();
	}
}
