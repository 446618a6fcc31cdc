package com.welravia.SmsHelper.transaction;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.provider.Telephony.Threads;
import android.telephony.SmsMessage;

import com.welravia.SmsHelper.AppPreference;
import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.activity.ShowVipDialogActivity;
import com.welravia.SmsHelper.component.broadcast.Broadcast;
import com.welravia.SmsHelper.data.AntiHarassData;
import com.welravia.SmsHelper.data.Contact;
import com.welravia.SmsHelper.data.VipData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.data.provider.AppDatas.AntiHistoryColumn;
import com.welravia.SmsHelper.services.AutoReplyService;
import com.welravia.SmsHelper.telephony.CDMASmsMessage;
import com.welravia.SmsHelper.ui.ComposeMessageActivity;
import com.welravia.SmsHelper.util.SysAlarm;

import ffcs.protocol.mobileintf.msg.PushMsgReq;

/**
 * 收到的短信：按防骚扰规则拦截；否则存入发件人会话的收件箱，刷新会话列表和短信界面，通知（点开进入该会话；
 * VIP 号码按 VIP 铃声设置提醒，开着VIP短信提醒时弹出VIP对话框），并交给自动回复服务。
 */
public class SmsReceiver extends BroadcastReceiver {
	/** 新短信通知自己的id（NotificationUtil用1）。 */
	private static final int NOTIFICATION_ID = 2;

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
		long date = System.currentTimeMillis();
		long threadId = Threads.getOrCreateThreadId(context, address);
		ContentValues values = new ContentValues();
		values.put(Sms.ADDRESS, address);
		values.put(Sms.BODY, body.toString());
		values.put(Sms.DATE, date);
		values.put(Sms.DATE_SENT, sms.getTimestampMillis());
		values.put(Sms.PROTOCOL, sms.getProtocolIdentifier());
		values.put(Sms.READ, 0);
		values.put(Sms.SEEN, 0);
		values.put(Sms.SERVICE_CENTER, sms.getServiceCenterAddress());
		values.put(Sms.THREAD_ID, threadId);
		Uri uri = context.getContentResolver().insert(Sms.Inbox.CONTENT_URI, values);
		context.sendBroadcast(new Intent(Broadcast.UI.CONVERSATION_LIST_REFRESH));
		context.sendBroadcast(new Intent(Broadcast.UI.COMPOSE_MESSAGE_REFRESH));

		String text = context.getString(R.string.msg_new_sms, Contact.get(address, true).getName(), body);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher)
				.setTicker(text).setContentTitle(context.getString(R.string.app_label)).setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, 0,
						ComposeMessageActivity.createIntent(context, threadId), PendingIntent.FLAG_UPDATE_CURRENT))
				.setAutoCancel(true).build();
		boolean vip = VipData.get(address) != null;
		// 只有VIP对话框能停掉铃声（BellPlayer.endBell），所以弹出对话框时铃声按提醒频率设置响，否则只响一次。
		boolean popup = vip && AppPreference.getBoolean("vipContactsNotified", true);
		SysAlarm.setAlarmParams(notification, context, vip, !popup);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
		if (popup) {
			context.startActivity(new Intent(context, ShowVipDialogActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("Number", address).putExtra("Content", body.toString()).putExtra("Date", date)
					.putExtra("ThreadId", threadId).putExtra("Uri", uri));
		}

		context.startService(new Intent(context, AutoReplyService.class)
				.putExtra(AutoReplyService.PARAMETER_NUMBER, address)
				.putExtra(AutoReplyService.PARAMETER_CONTENT, body.toString()));
	}
}
