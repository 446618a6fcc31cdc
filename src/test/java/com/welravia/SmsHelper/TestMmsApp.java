package com.welravia.SmsHelper;

import org.robolectric.util.ReflectionHelpers;

import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.Decrypt;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.udp.MsgPushService;
import com.welravia.SmsHelper.udp.ServiceOperat;

/**
 * Robolectric's test application for MmsApp (found by its name): every test starts on a fresh
 * database and fresh caches, as a newly installed app does, though the singletons outlive the test.
 */
public class TestMmsApp extends MmsApp {

	@Override
	public void onCreate() {
		ReflectionHelpers.setStaticField(AppDatabaseHelper.class, "mInstance", null);
		ReflectionHelpers.setStaticField(AntiHarassData.class, "sAntiHarassCache", null);
		ReflectionHelpers.setStaticField(VipData.class, "sVipCache", null);
		ReflectionHelpers.setStaticField(Decrypt.class, "sDecryptCache", null);
		ReflectionHelpers.setStaticField(Decrypt.class, "tempDecrypt", null);
		ReflectionHelpers.setStaticField(Company.class, "sCompanyCache", null);
		ReflectionHelpers.setStaticField(MsgPushService.class, "mInstance", null);
		ReflectionHelpers.setStaticField(ServiceOperat.class, "isConnected", false);
		super.onCreate();
	}
}
