/*
 * Enquire response with an empty body: the length is zero and reading or writing the body touches
 * no bytes, so only the header inherited from SmsMessage carries data.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class EnquireRsp extends SmsMessage implements Serializable {

	private static final long serialVersionUID = 1L;
	

	public EnquireRsp() {
		super(SmsMessage.EnquireRsp);

	}

	@Override
	protected int getBodyLength() {
		return 0;
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {
		return true;
	}
	
	/**
	 * Logs only the sequence number.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(70);
		sb.append("EP:seq=");
		sb.append(super.getSequence());
		return sb.toString();
	}

}
