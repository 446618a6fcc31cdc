/*
 * Collects the action strings for the app's own broadcasts: push-server data events, call-state
 * changes and UI refresh requests. Receivers test an intent's action against these constants with
 * equals, so each value must stay distinct across all the nested groups.
 */
package com.welravia.SmsHelper.component.broadcast;

/**
 * 广播定义
 */
public class Broadcast {

	/**
	 * 与数据传送相关
	 */
	public class Data {
		public class MsgPush {
			/**
			 * IpSmsReceiver reads the send response from the extra named "SEND_MSG_RESP", the same
			 * text as this action's last part.
			 */
			public static final String SEND_MSG_RESP = "BROADCAST.DATA.MSGPUSH.SEND_MSG_RESP";

			/**
			 * The matching receipt object travels in the extra named "RECEIPT_REQ".
			 */
			public static final String RECEIPT_REQ = "BROADCAST.DATA.MSGPUSH.RECEIPT_REQ";
		}
	}

	/**
	 * 与电话状态关系 （呼叫的时状态）
	 */
	public class Call {
		// 振铃状态
		public static final String CALLING = "BROADCAST.CALL.CALLING";

		// 通话状态
		public static final String TALKING = "BROADCAST.CALL.TALKING";

		// 通话结束状态
		public static final String TALK_OVER = "BROADCAST.CALL.TALK_OVER";

		// 未接来电状态
		public static final String UNCATCH = "BROADCAST.CALL.UNCATCH";
		
		// 拒绝来电状态
		public static final String REJECT = "BROADCAST.CALL.REJECT";
	}

	/**
	 * 与UI刷新相关
	 */
	public class UI {
		// 会话列表刷新
		public static final String CONVERSATION_LIST_REFRESH = "BROADCAST.UI.CONVERSATION_LIST_REFRESH";

		// 分享应用列表刷新
		public static final String SHARE_APP_LIST_REFRESH = "BROADCAST.UI.SHARE_APP_LIST_REFRESH";
		
		// 消息发送状态刷新
		public static final String COMPOSE_MESSAGE_REFRESH = "BROADCAST.UI.COMPOSE_MESSAGE_REFRESH";
	}
}
