/*
 * Keeps IP SMS records in step with push-server events. At boot it reconnects the push connection
 * through ServiceOperat and starts IpSmsReceiptTimeoutService. A send response finds its row by
 * using the response sequence as the row id, then stores the server message id and the result. A
 * later receipt finds its row through that stored msg_id, so a receipt can only match after its
 * send response has been handled. After each update it starts IpSmsService with flag 1 (response)
 * or 2 (receipt) and the row URI.
 */
package com.welravia.SmsHelper.component.broadcast;

import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.services.IpSmsReceiptTimeoutService;
import com.welravia.SmsHelper.services.IpSmsService;
import com.welravia.SmsHelper.udp.ServiceOperat;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.android.api.internal.util.StringUtils;

import ffcs.protocol.mobileintf.msg.SendMsgRsp;
import ffcs.protocol.mobileintf.msg.SendReceiptReq;

public class IpSmsReceiver extends BroadcastReceiver {

	private static Log logger = LogFactory.getLog(IpSmsReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) { // 开机重启UDP service
			logger.debug("开机重设推送服务");
			// Any failure to connect is ignored, so the timeout service below still starts.
			try {
				ServiceOperat.connectServer(context);
			} catch (Exception e) {
			}
			// 清理超时未收到状态报告的IP短信记录
			context.startService(new Intent(context, IpSmsReceiptTimeoutService.class));
		} else if (Broadcast.Data.MsgPush.SEND_MSG_RESP.equals(action)) { // 短信发送响应，更新发送状态
			SendMsgRsp msgRsp = (SendMsgRsp) intent.getSerializableExtra("SEND_MSG_RESP");
			// The sequence number is used directly as the _id of the IP SMS row.
			int sequence = msgRsp.getSequence();
			Uri uri = ContentUris.withAppendedId(AppDatas.CONTENT_IP_SMS_URI, sequence);
			ContentValues values = new ContentValues();
			// 记录msg_id
			if (!StringUtils.isEmpty(msgRsp.getMessageId())) {
				values.put("msg_id", msgRsp.getMessageId());
			}
			// 记录状态信息
			values.put("result", Integer.valueOf(msgRsp.getStatus() == 0 ? 0 : 1));
			context.getContentResolver().update(uri, values, null, null);

			// 通知UI 刷新
			Intent i = new Intent(context, IpSmsService.class);
			i.putExtra("flag", 1);
			i.setData(uri);
			context.startService(i);
		} else if (Broadcast.Data.MsgPush.RECEIPT_REQ.equals(action)) { // 短信回执消息，更新发送状态
			SendReceiptReq receipt = (SendReceiptReq) intent.getSerializableExtra("RECEIPT_REQ");
			String msgId = receipt.getMsgId();
			Uri uri = getIpSmsUri(context, msgId);
			// With an empty id or no matching row, the receipt changes nothing and no refresh is
			// sent.
			if (uri != null) {
				ContentValues values = new ContentValues();
				// 记录状态信息
				values.put("result", Integer.valueOf(receipt.getResultCode() == 0 ? 0 : 1));
				context.getContentResolver().update(uri, values, null, null);

				// 通知UI 刷新
				Intent i = new Intent(context, IpSmsService.class);
				i.putExtra("flag", 2);
				i.setData(uri);
				context.startService(i);
			}

		}
	}

	/**
	 * 获取短信的URI
	 */
	private Uri getIpSmsUri(Context context, String msgId) {
		Uri uri = null;
		// A null or empty msgId skips the query, and the method returns null.
		if (!TextUtils.isEmpty(msgId)) {
			// 找到对应SMS
			String selection = "msg_id=?";

			Cursor cursor = context.getContentResolver().query(AppDatas.CONTENT_IP_SMS_URI,
					new String[] { "_id" }, selection, new String[] { msgId }, null);
			if (cursor != null) {
				try {
					// If several rows share the msg_id, only the first row returned is used.
					if (cursor.moveToFirst()) {
						Long id = cursor.getLong(0);
						uri = ContentUris.withAppendedId(AppDatas.CONTENT_IP_SMS_URI, id);
					}
				} finally {
					// The finally block closes the cursor even when reading the row throws.
					cursor.close();
				}
			}
		}
		return uri;
	}

}
