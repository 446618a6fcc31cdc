/*
 * Enquire request carrying a session id and a user id; the body is an 8-byte long followed by the
 * user id string, and readBody and writeBody keep that same order.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class EnquireReq extends SmsMessage implements Serializable{

	private final static long serialVersionUID = 1L;
	
	private long sessionID;
	
	private String userId;

	public EnquireReq() {
		super(SmsMessage.EnquireReq);
	}

	@Override
	protected int getBodyLength() {
		// Eight bytes for sessionID plus the userId char count plus one; userId "u01" gives 8 + 1
		// + 3 = 12, and null gives 9.
		return 8 + 1 + (userId==null?0:userId.length());
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		sessionID = buf.getLong();
		userId = readCString(buf);
		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {
		buf.putLong(sessionID);
		writeCString(buf, userId);
		return true;
	}
	
	/**
	 * Compact log form that prints only the sequence, user id and session id.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer(50);
		sb.append("EQ:seq=");
		sb.append(super.getSequence());
		sb.append(" uID=");
		sb.append(userId);
		sb.append(" sID=");
		sb.append(sessionID);
		return sb.toString();
	}

	/**
	 * @return the sessionID
	 */
	public long getSessionID() {
		return sessionID;
	}

	/**
	 * @param sessionID the sessionID to set
	 */
	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	
}
