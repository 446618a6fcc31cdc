package com.welravia.SmsHelper.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the blacklist, whitelist and keyword filter rest on, and the decrypt list's. */
@RunWith(RobolectricTestRunner.class)
public class AntiHarassDataTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();

	private void rule(String target, int type) {
		ContentValues v = new ContentValues();
		v.put("target", target);
		v.put("type", type);
		cr.insert(AppDatas.CONTENT_ANTI_HARASS_URI, v);
	}

	private void decrypt(String number, int state) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("state", state);
		cr.insert(AppDatas.CONTENT_DECRYPT_URI, v);
	}

	@Test
	public void numbersMatchOnlyTheirOwnListAndKeywordsMatchInsideTheText() throws Exception {
		StandIns.installProviders();
		rule("13900000001", 1);
		rule("13900000002", 2);
		rule("发票", 3);
		assertTrue(Waits.until(() -> AntiHarassData.getCheck(3, "代开发票请联系")));

		assertTrue(AntiHarassData.getCheck(1, "13900000001"));
		assertFalse(AntiHarassData.getCheck(1, "13900000002"));
		assertFalse(AntiHarassData.getCheck(1, "1390000000"));
		assertTrue(AntiHarassData.getCheck(2, "13900000002"));
		assertFalse(AntiHarassData.getCheck(2, "13900000001"));
		assertFalse(AntiHarassData.getCheck(3, "你好"));
		assertEquals("发票", AntiHarassData.get(3, "开发票").getTarget());
		assertNull(AntiHarassData.get(1, "发票"));
	}

	@Test
	public void decryptKnowsStoredNumbersByTheirStateAndTemporaryOnes() throws Exception {
		decrypt("13900000001", 1);
		decrypt("13900000002", 0);
		assertTrue(Waits.until(() -> Decrypt.get("13900000002") != null));

		assertTrue(Decrypt.checkDbDecry("13900000001"));
		assertFalse(Decrypt.checkDbDecry("13900000002"));
		assertTrue(Decrypt.isEncryptSms("13900000002"));
		assertNull(Decrypt.get("139000000011"));
		assertFalse(Decrypt.isEncryptSms("13900000009"));
		Decrypt.tempDecrypt.put("13900000009", 1);
		assertTrue(Decrypt.isEncryptSms("13900000009"));
		assertTrue(Decrypt.checkTempDecry("13900000009"));
		assertFalse(Decrypt.checkTempDecry("13900000001"));
	}
}
