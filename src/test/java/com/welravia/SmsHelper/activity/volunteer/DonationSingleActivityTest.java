package com.welravia.SmsHelper.activity.volunteer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class DonationSingleActivityTest {

	@Test
	public void donateSendsTheCommandSms() {
		StandIns.installProviders();
		DonationSingleActivity activity = Robolectric.buildActivity(DonationSingleActivity.class).setup().get();
		activity.findViewById(R.id.donate).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("106359000858", sms.getDestinationAddress());
		assertEquals("YM", sms.getText());
	}
}
