/*
 * Parses a raw message byte array into a typed message: recognize reads the command id from the
 * header, getMsgInstance maps that id to a new empty message of the matching class, and that
 * message then fills itself from the whole array. No state is kept between calls, so one instance
 * can decode any number of messages.
 */
package ffcs.protocol.mobileintf;

import ffcs.protocol.MessageParseException;
import ffcs.protocol.mobileintf.msg.BindReq;
import ffcs.protocol.mobileintf.msg.BindRsp;
import ffcs.protocol.mobileintf.msg.EnquireReq;
import ffcs.protocol.mobileintf.msg.EnquireRsp;
import ffcs.protocol.mobileintf.msg.PushMsgReq;
import ffcs.protocol.mobileintf.msg.PushMsgRsp;
import ffcs.protocol.mobileintf.msg.SendMsgReq;
import ffcs.protocol.mobileintf.msg.SendMsgRsp;
import ffcs.protocol.mobileintf.msg.SendReceiptReq;
import ffcs.protocol.mobileintf.msg.SendReceiptRsp;
import ffcs.protocol.mobileintf.msg.SmsMessage;

import java.nio.ByteBuffer;

public class DefaultMessageDecode implements MessageDecode {

	public DefaultMessageDecode() {

	}

	/**
	 * Returns a new, empty message for each of the ten known command ids and null for any other
	 * id; recognize depends on that null to reject unknown types.
	 */
	public SmsMessage getMsgInstance(int commandID) {
		SmsMessage msg;

		switch (commandID) {

		case SmsMessage.BindReq:
			msg = new BindReq();
			break;

		case SmsMessage.BindRsp:
			msg = new BindRsp();
			break;

		case SmsMessage.SendMsgReq:
			msg = new SendMsgReq();
			break;

		case SmsMessage.SendMsgRsp:
			msg = new SendMsgRsp();
			break;

		case SmsMessage.SendReceiptReq:

			msg = new SendReceiptReq();

			break;

		case SmsMessage.SendReceiptRsp:

			msg = new SendReceiptRsp();

			break;

		case SmsMessage.PushMsgReq:
			msg = new PushMsgReq();
			break;

		case SmsMessage.PushMsgRsp:
			msg = new PushMsgRsp();
			break;

		case SmsMessage.EnquireReq:
			msg = new EnquireReq();
			break;

		case SmsMessage.EnquireRsp:
			msg = new EnquireRsp();
			break;

		default:
			msg = null;
		}

		return msg;
	}

	/**
	 * 根据byte数组中的命令id解析出消息对象
	 * 
	 * @param msg
	 * @return
	 * @throws MessageParseException
	 */
	public SmsMessage recognize(byte[] msg) throws MessageParseException {
		int commandId = 0;

		// 命令id位于偏移4处，占4个字节
		commandId = SmsMessage.bytesToInt(msg, 4, 4);
		SmsMessage sm = getMsgInstance(commandId);
		if (sm == null) {
			throw new MessageParseException("不识别的消息类型:" + commandId);
		}
		// The wrapped buffer starts at position 0, so read receives the full array, including the
		// header bytes already inspected for the command id.
		sm.read(ByteBuffer.wrap(msg));
		return sm;
	}
}
