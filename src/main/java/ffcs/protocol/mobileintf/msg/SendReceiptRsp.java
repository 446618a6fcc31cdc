/*
 * Receipt response whose body is a single int status, read and written as four bytes.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class SendReceiptRsp extends SmsMessage implements Serializable {

	private final static long serialVersionUID = 4464889120262048201L;

	private int status;

	public SendReceiptRsp() {
		super(SmsMessage.SendReceiptRsp);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {

		status = buf.getInt();

		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {

		buf.putInt(status);

		return true;
	}

	@Override
	protected int getBodyLength() {

		// Integer.SIZE is 32 bits, so the body is 32 / 8 = 4 bytes, matching the putInt in
		// writeBody.
		return Integer.SIZE / 8;
	}

	public String toString() {

		StringBuffer sb = new StringBuffer(70);

		sb.append("SendReceiptRsp: ");

		// Header text from SmsMessage comes before the status.
		sb.append(super.toString());

		sb.append(" status=");

		sb.append(status);

		return sb.toString();
	}

}
