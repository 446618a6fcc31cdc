package com.welravia.SmsHelper.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsMessage;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.data.provider.AppDatas.AntiHistoryColumn;
import com.welravia.SmsHelper.services.AutoReplyService;
import com.welravia.SmsHelper.telephony.CDMASmsMessage;
import com.welravia.SmsHelper.util.SysAlarm;

import ffcs.protocol.mobileintf.msg.PushMsgReq;

/**
 * 收到的短信：按防骚扰规则拦截；否则存入发件人会话的收件箱，通知（VIP 号码按 VIP 铃声设置提醒），
 * 并交给自动回复服务。
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if ("udp_sms".equals(intent.getAction())) { // 推送通道的短消息，同长短信存入发件人会话
			PushMsgReq msg = (PushMsgReq) intent.getSerializableExtra("msg");
			CDMASmsMessage.processMessagePart(context,
					new CDMASmsMessage.DeliverPdu(msg.getSequence(), msg.getSourceAddress(), msg.getContent()));
			return;
		}
		onReceiveWithPrivilege(context, intent, false);
	}

	protected void onReceiveWithPrivilege(Context context, Intent intent, boolean privileged) {
		SmsMessage[] msgs = Sms.Intents.getMessagesFromIntent(intent);
		if (msgs == null || msgs.length == 0 || msgs[0] == null) {
			return;
		}
		// 长短信的各部分拼成一条。
		StringBuilder body = new StringBuilder();
		for (SmsMessage part : msgs) {
			body.append(part.getDisplayMessageBody());
		}
		SmsMessage sms = msgs[0];
		String address = sms.getDisplayOriginatingAddress();
		// 防骚扰：白名单放行；黑名单号码或含拦截关键字的短信只记入拦截记录。
		if (!AntiHarassData.getCheck(2, address)
				&& (AntiHarassData.getCheck(1, address) || AntiHarassData.getCheck(3, body.toString()))) {
			ContentValues history = new ContentValues();
			history.put(AntiHistoryColumn.NUMBER, address);
			history.put(AntiHistoryColumn.CONTENT, body.toString());
			history.put(AntiHistoryColumn.CREATED_DATE, System.currentTimeMillis());
			context.getContentResolver().insert(AppDatas.CONTENT_ANTI_HISTORY_URI, history);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(Sms.ADDRESS, address);
		values.put(Sms.BODY, body.toString());
		values.put(Sms.DATE, System.currentTimeMillis());
		values.put(Sms.DATE_SENT, sms.getTimestampMillis());
		values.put(Sms.PROTOCOL, sms.getProtocolIdentifier());
		values.put(Sms.READ, 0);
		values.put(Sms.SEEN, 0);
		values.put(Sms.SERVICE_CENTER, sms.getServiceCenterAddress());
		values.put(Sms.THREAD_ID, Threads.getOrCreateThreadId(context, address));
		context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);

		String text = context.getString(R.string.msg_new_sms, Contact.get(address, true).getName(), body);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text).setContentTitle(context.getString(R.string.app_label)).setContentText(text)
				.setAutoCancel(true).build();
		SysAlarm.setAlarmParams(notification, context, VipData.get(address) != null, true);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);

		context.startService(new Intent(context, AutoReplyService.class)
				.putExtra(AutoReplyService.PARAMETER_NUMBER, address)
				.putExtra(AutoReplyService.PARAMETER_CONTENT, body.toString()));
	}
}
