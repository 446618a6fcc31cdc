package com.welravia.SmsHelper.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;

import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.stub.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** An IP SMS's carrier message follows the server's answers, and the two timeout services. */
@RunWith(RobolectricTestRunner.class)
public class IpSmsServiceTest {

	private static final long DATE = 1700000000000L;
	private Context context;
	private ContentResolver cr;
	private Uri sms;

	@Before
	public void setUp() {
		StandIns.installProviders();
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // kept across tests
		context = RuntimeEnvironment.getApplication();
		cr = context.getContentResolver();
		ContentValues v = new ContentValues();
		v.put(Sms.ADDRESS, "13300000001");
		v.put(Sms.BODY, "你好");
		v.put(Sms.DATE, DATE);
		v.put(Sms.TYPE, Sms.MESSAGE_TYPE_OUTBOX);
		sms = cr.insert(Sms.CONTENT_URI, v);
	}

	private Uri ipSms(int result, long created) {
		ContentValues v = new ContentValues();
		v.put("dest_address", "13300000001");
		v.put("body", "你好");
		v.put("send_date", DATE);
		v.put("result", result);
		v.put("created_date", created);
		return cr.insert(AppDatas.CONTENT_IP_SMS_URI, v);
	}

	private void answer(Uri ip, int flag) {
		Intent in = new Intent(context, IpSmsService.class).setData(ip).putExtra(IpSmsService.TAG_FLAG, flag);
		Robolectric.buildService(IpSmsService.class, in).create().startCommand(0, 1);
	}

	private int[] typeAndStatus() {
		Cursor c = cr.query(sms, new String[] { Sms.TYPE, Sms.STATUS }, null, null, null);
		c.moveToFirst();
		int[] r = { c.getInt(0), c.getInt(1) };
		c.close();
		return r;
	}

	private int ipRows() {
		Cursor c = cr.query(AppDatas.CONTENT_IP_SMS_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void sendOkMovesToSentAndReceiptOkCompletesIt() {
		answer(ipSms(0, DATE), IpSmsService.FLAG_SEND);
		assertEquals(Sms.MESSAGE_TYPE_SENT, typeAndStatus()[0]);

		answer(ipSms(0, DATE), IpSmsService.FLAG_SENT);
		assertEquals(Sms.STATUS_COMPLETE, typeAndStatus()[1]);
		assertEquals(1, ipRows());
	}

	@Test
	public void sendFailResendsByCarrierAndDropsTheIpRow() {
		answer(ipSms(1, DATE), IpSmsService.FLAG_SEND);
		SmsManager mgr = SmsManager.getDefault();
		assertEquals("13300000001", shadowOf(mgr).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("你好", shadowOf(mgr).getLastSentTextMessageParams().getText());
		assertEquals(0, ipRows());
	}

	@Test
	public void carrierResendAsksForTheDeliveryReportThatSetsTheStatus() throws Exception {
		ContentValues v = new ContentValues();
		v.put(Sms.STATUS, Sms.STATUS_PENDING);
		cr.update(sms, v, null, null);
		answer(ipSms(1, DATE), IpSmsService.FLAG_SEND);
		PendingIntent delivery = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDeliveryIntent();
		assertEquals(1, context.getPackageManager().queryBroadcastReceivers(shadowOf(delivery).getSavedIntent(), 0).size());
		// GSM SMS-STATUS-REPORT for 13300000001, TP-Status 0: delivered
		String hex = "0006010B813103000000F1" + "42102030400500" + "42102030400600" + "00";
		byte[] report = new byte[hex.length() / 2];
		for (int i = 0; i < report.length; i++) {
			report[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		delivery.send(context, Activity.RESULT_OK, new Intent().putExtra("pdu", report).putExtra("format", "3gpp"));
		ShadowLooper.idleMainLooper();
		assertEquals(Sms.STATUS_COMPLETE, typeAndStatus()[1]);
	}

	@Test
	public void receiptFailMovesSentMessageToFailedAndNotifies() {
		answer(ipSms(0, DATE), IpSmsService.FLAG_SEND);
		answer(ipSms(1, DATE), IpSmsService.FLAG_SENT);
		assertEquals(Sms.MESSAGE_TYPE_FAILED, typeAndStatus()[0]);
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void sendTimeoutResendsOnlyIpSmsWaitingOver30s() {
		long now = System.currentTimeMillis();
		ipSms(-1, now);
		ipSms(-1, now - 31000);
		Robolectric.buildService(IpSmsSendTimeoutService.class, new Intent()).create().startCommand(0, 1);
		assertEquals("你好", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
		assertEquals(1, ipRows());
	}

	@Test
	public void receiptTimeoutRunsAtBootAndDeletesRowsOlderThan48h() {
		long now = System.currentTimeMillis();
		ipSms(0, now - 47 * 3600000L);
		ipSms(0, now - 49 * 3600000L);
		context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED)); // IpSmsReceiver starts the cleanup
		ShadowLooper.idleMainLooper();
		Intent started = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
			if (IpSmsReceiptTimeoutService.class.getName().equals(i.getComponent().getClassName())) {
				started = i;
			}
		}
		assertNotNull(context.getPackageManager().resolveService(started, 0));
		Robolectric.buildService(IpSmsReceiptTimeoutService.class, started).create().startCommand(0, 1);
		assertEquals(1, ipRows());
	}
}
