package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * Reply to BindReq. The body is a 4-byte status followed by the 8-byte session id.
 */
public class BindRsp extends SmsMessage implements Serializable {

	private final static long serialVersionUID = 1L;

	private int status;

	private long sessionId;

	public BindRsp() {
		super(SmsMessage.BindRsp);
	}

	@Override
	protected int getBodyLength() {
		return 4 + (Long.SIZE / Byte.SIZE);
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		status = buf.getInt();
		sessionId = buf.getLong();
		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {
		buf.putInt(status);
		buf.putLong(sessionId);
		return true;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getSessionId() {
		return sessionId;
	}

	public void setSessionId(long sessionId) {
		this.sessionId = sessionId;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(70);
		sb.append("BindRsp: ");
		sb.append(super.toString());
		sb.append(" status=");
		sb.append(status);
		sb.append(" sessionId=");
		sb.append(sessionId);
		return sb.toString();
	}
}
