package com.welravia.SmsHelper.stub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Registers the stand-in providers that Robolectric lacks: the SMS/MMS provider and the contacts
 * provider with the call log, each one instance under both of its authorities. Called by tests
 * and by the code that starts the app under Robolectric, before the app touches messages or
 * contacts.
 */
public class StandIns {
	public static void installProviders() {
		ShadowContentResolver.registerProviderInternal("mms-sms",
				Robolectric.setupContentProvider(TelephonyProviderStub.class, "sms"));
		ShadowContentResolver.registerProviderInternal("call_log",
				Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts"));
	}
}
