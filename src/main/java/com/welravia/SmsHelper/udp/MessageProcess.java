/*
 * Dispatches protocol messages from the push channel by command id. Short pushed messages are
 * rebroadcast inside the app as udp_sms, and long ones go to CDMASmsMessage so their parts can be
 * reassembled. Delivery receipts and send responses are each rebroadcast under their own action,
 * with the message attached as an extra. Unknown command ids are only logged.
 */
package com.welravia.SmsHelper.udp;

import android.content.Context;
import android.content.Intent;

import com.welravia.SmsHelper.telephony.CDMASmsMessage;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;

import ffcs.protocol.mobileintf.msg.PushMsgReq;
import ffcs.protocol.mobileintf.msg.SendMsgRsp;
import ffcs.protocol.mobileintf.msg.SendReceiptReq;
import ffcs.protocol.mobileintf.msg.SmsMessage;

public class MessageProcess implements MsgListenerIntf {

	private Context context;
	private final static Log logger = LogFactory.getLog(MessageProcess.class);

	public MessageProcess(Context context) {
		this.context = context;
	}

	@Override
	public void receive(SmsMessage smsMessage) {
		int cmdId = smsMessage.getCommandID();
		switch (cmdId) {
		case SmsMessage.PushMsgReq:
			// The cast relies on the command id matching the concrete message class.
			PushMsgReq pushMessage = (PushMsgReq) smsMessage;
			//解析短信,是否短信重组
			if(!pushMessage.isLongMsg()){
				// 短消息，拆包 发送广播，交给短信模块处理
				Intent mIntent = new Intent("udp_sms");
				// Restricting the broadcast to this app's package keeps it from reaching receivers
				// in other apps.
				mIntent.setPackage(context.getPackageName());
				mIntent.putExtra("msg", pushMessage);
				context.sendBroadcast(mIntent);

			}else{

				logger.debug("接收到长短信"+pushMessage);
				// The sequence number, sender address and content become one delivery part, so
				// fragments of a long message can be combined.
				CDMASmsMessage.DeliverPdu deliverPdu = new CDMASmsMessage.DeliverPdu(
						pushMessage.getSequence() ,
						pushMessage.getSourceAddress(), pushMessage.getContent());
				CDMASmsMessage.processMessagePart(context,deliverPdu);
			}
			break;
		case SmsMessage.SendReceiptReq:
			/*
			 * 状态报告
			 */
			SendReceiptReq receipt = (SendReceiptReq) smsMessage;
			logger.debug("处理来自服务端状态报告消息：" + receipt);
			Intent rceiptIntent = new Intent("BROADCAST.DATA.MSGPUSH.RECEIPT_REQ");
			rceiptIntent.setPackage(context.getPackageName());
			rceiptIntent.putExtra("RECEIPT_REQ",receipt);
			context.sendBroadcast(rceiptIntent);
			break;
		case SmsMessage.SendMsgRsp:
			// 服务端短信发送请求响应
			SendMsgRsp sendMsgResponse = (SendMsgRsp) smsMessage;
			logger.debug("处理来自服务端短信发送请求响应消息：" + sendMsgResponse);
			Intent respIntent = new Intent("BROADCAST.DATA.MSGPUSH.SEND_MSG_RESP");
			respIntent.setPackage(context.getPackageName());
			respIntent.putExtra("SEND_MSG_RESP",sendMsgResponse);
			context.sendBroadcast(respIntent);
			break;
		default:
			logger.debug("收到无法识别的消息：" + smsMessage.toString());
			break;
		}

	}
}
