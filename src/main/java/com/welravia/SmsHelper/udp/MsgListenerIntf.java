/*
 * Callback through which decoded protocol messages are passed on for handling.
 */
package com.welravia.SmsHelper.udp;

import ffcs.protocol.mobileintf.msg.SmsMessage;

public interface MsgListenerIntf {
    /**
     * 接收者来处理消息
     *
     * @param smsMessage
     */
    public void receive(SmsMessage smsMessage);
}
