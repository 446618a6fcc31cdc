/*
 * Receipt request whose body is a message id string followed by a 4-byte int result code;
 * readBody, writeBody and getBodyLength all cover just these two fields.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class SendReceiptReq extends SmsMessage implements Serializable {

	private final static long serialVersionUID = 3810141339522706273L;

	private String sourceAddress;

	private String msgId;

	private int resultCode;

	public SendReceiptReq() {
		super(SmsMessage.SendReceiptReq);
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	@Override
	protected int getBodyLength() {

		// "m42" gives 3 + 1 + 4 = 8 bytes; a null msgId still counts 1 + 4 = 5.
		return (msgId == null ? 0 : msgId.length()) + 1 + 4;
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {

		// The order must match writeBody: the string comes first, so the int is read only after
		// the string's bytes are consumed.
		msgId = readCString(buf);

		resultCode = buf.getInt();

		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {

		writeCString(buf, msgId);

		buf.putInt(resultCode);

		return true;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer(70);

		sb.append("SendReceiptReq: ");

		sb.append(super.toString());

		sb.append(" msgId=");
		sb.append(msgId);
		sb.append(" resultCode=");
		sb.append(resultCode);

		return sb.toString();
	}
}
