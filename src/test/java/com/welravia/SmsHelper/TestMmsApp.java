package com.welravia.SmsHelper;

import java.util.Set;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.Company;
import com.welravia.SmsHelper.data.Decrypt;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatabaseHelper;
import com.welravia.SmsHelper.data.provider.AppDatas;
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
		// a query that a thread of the previous test made late may have set up this test's
		// AppProvider over the previous test's database helper: point it at this test's
		ReflectionHelpers.setField(ShadowContentResolver.getProvider(AppDatas.CONTENT_COMPANY_URI), "mHelper",
				AppDatabaseHelper.getInstance(this));
		Set<Thread> running = Thread.getAllStackTraces().keySet();
		super.onCreate();
		// the caches fill on unnamed threads of their own: a late fill of the empty tables would wipe
		// what a test's first insert loaded (on a phone no one changes them that fast after start)
		for (Thread fill : Thread.getAllStackTraces().keySet()) {
			if (!running.contains(fill) && fill.getName().startsWith("Thread-")) {
				try {
					fill.join(10_000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
