/*
 * Send message response whose body is a message id string followed by a 4-byte int status, read
 * and written in that order.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class SendMsgRsp extends SmsMessage implements  Serializable {

	private final static long serialVersionUID = 1L;

	private String messageId;

	private int status;
	
	public SendMsgRsp() {
		super(SmsMessage.SendMsgRsp);
	}

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    protected int getBodyLength(){
        // Message id char count plus one, plus four for status; "m42" gives 3 + 1 + 4 = 8, and
        // null gives 5.
        return (messageId==null?0:messageId.length()) + 1 + 4;
    }

    protected boolean readBody(ByteBuffer buf) throws MessageParseException{
        messageId = readCString(buf);
        status = buf.getInt();
        return true;
    }	

    protected boolean writeBody(ByteBuffer buf){
        writeCString(buf, messageId);
        buf.putInt(status);
        return true;
    }

	/**
	 * Prints the header text and the status; messageId is not included.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(70);
		sb.append("SendMsgRsp: ");
		sb.append(super.toString());
		sb.append(" status=");
		sb.append(status);
		return sb.toString();
	}
}
