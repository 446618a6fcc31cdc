/*
 * Bind request whose body is a single auth string, read and written through the shared C-string
 * helpers of SmsMessage.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class BindReq extends SmsMessage implements Serializable{

	private final static long serialVersionUID = 1L;
	
	public final static int COMMON_KEY_AUTH = 0;
	
	public final static int USER_KEY_AUTH = 1;
	
	private String auth;
	
	public BindReq() {
		super(SmsMessage.BindReq);
	}

	@Override
	protected int getBodyLength() {
		// Counts auth as its char count plus one, so a null auth still takes one byte; for example
		// auth "abc" gives 4.
		return (auth==null?0:auth.length()) + 1;
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		auth = readCString(buf);
		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {
		writeCString(buf, auth);
		return true;
	}

	/**
	 * @return the auth
	 */
	public String getAuth() {
		return auth;
	}

	/**
	 * @param auth the auth to set
	 */
	public void setAuth(String auth) {
		this.auth = auth;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer(180);
		sb.append("BindReq:");
		sb.append(super.toString());
		sb.append(" auth=");
		sb.append(auth);
		return sb.toString();
	}
	
}
