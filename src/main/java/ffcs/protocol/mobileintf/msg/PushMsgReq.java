/*
 * Push message request carrying a session id, source and destination addresses, encoded content
 * bytes, send time, an encoding code and a long-message flag. readBody and writeBody walk the
 * fields in the same fixed order, and getBodyLength must sum the same sizes. Content is kept as
 * bytes: the setContent overloads encode a string and update contentLength, while getContent
 * decodes the bytes with the charset that SmsMessage maps from the encoding field.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;
import ffcs.util.Util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PushMsgReq extends SmsMessage implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private long sessionID;

	private String sourceAddress;

	private String destAddress;

	private short contentLength;

	private byte[] content;

	private long sendTime;

	/**
	 * Wire form of the long-message flag: setLongMsg stores 1 or 0, and isLongMsg tests for
	 * exactly 1.
	 */
	private byte longMsg = 0;

	private byte encoding;

	public boolean isLongMsg() {
		return this.longMsg == 1;
	}

	public void setLongMsg(boolean isLongMsg) {
		this.longMsg = (byte) (isLongMsg ? 1 : 0);
	}

	public PushMsgReq() {
		super(SmsMessage.PushMsgReq);
	}

	@Override
	protected int getBodyLength() {
		// Example: source "123" (4), dest "4567" (5) and 10 content bytes give 8 + 4 + 5 + 10 + 3
		// + 8 + 1 = 39. Content bytes are counted from contentLength, not from the array length,
		// so the two must agree.
		int len = Long.SIZE / Byte.SIZE;// sessionID占的字节数
		len += (sourceAddress == null ? 0 : sourceAddress.length())
				+ 1;// sourceAddress
		len += (destAddress == null ? 0 : destAddress.length()) + 1;// destAddress
		len += (content == null ? 0 : getContentLength());// content
		len += (Short.SIZE / Byte.SIZE) + 1;// contentLength + encoding
		len += (Long.SIZE / Byte.SIZE);// sendTime
		len += 1;// longMsg
		return len;
	}

	@Override
	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		sessionID = buf.getLong();
		sourceAddress = super.readCString(buf);
		destAddress = super.readCString(buf);
		// The content array is allocated only for a positive length; with zero, content keeps
		// whatever it held before.
		contentLength = buf.getShort();
		if (contentLength > 0) {
			content = new byte[contentLength];
			buf.get(content);
		}
		sendTime = buf.getLong();
		encoding = buf.get();
		longMsg = buf.get();
		return true;
	}

	@Override
	protected boolean writeBody(ByteBuffer buf) {
		buf.putLong(sessionID);
		super.writeCString(buf, sourceAddress);
		super.writeCString(buf, destAddress);
		buf.putShort(contentLength);
		if (contentLength > 0) {
			buf.put(content);
		} 
		buf.putLong(sendTime);
		buf.put(encoding);
		buf.put(longMsg);
		return true;
	}

	public String getContent() {
		String s = null;
		if (this.content == null || "".equals(this.content)) {
			s = null;
		} else {
			try {
				// Decodes with the charset name that SmsMessage.getEncoding maps from the encoding
				// byte, and uses the platform default when the JVM does not support that name.
				s = new String(this.content, SmsMessage.getEncoding(encoding));
			} catch (UnsupportedEncodingException e) {
				s = new String(this.content);
			}
		}
		return s;
	}

	public void setContent(String content, byte msgFormat) {
		if (content == null || "".equals(content)) {
			return;
		}

		// msgFormat only picks the charset for these bytes; the encoding field stays as it was,
		// and getContent decodes by that field.
		String code = getEncoding(msgFormat);
		try {
			this.content = content.getBytes(code);
		} catch (UnsupportedEncodingException e) {
			this.content = content.getBytes();
		}

		// The length is cast to short, so more than 32767 bytes wraps; null or empty input returns
		// earlier and leaves content and length unchanged.
		this.contentLength = (short) this.content.length;
	}

	public void setContent(String content) {
		if (content == null || "".equals(content)) {
			return;
		}

		try {
			// "UNICODE" is a JDK alias for UTF-16, which writes a two-byte byte-order mark, so
			// "ab" becomes 6 bytes.
			this.content = content.getBytes("UNICODE");
		} catch (UnsupportedEncodingException e) {
			this.content = content.getBytes();
		}

		this.contentLength = (short) this.content.length;
	}

	public short getContentLength() {
		return contentLength;
	}

	public void setContentLength(short contentLength) {
		this.contentLength = contentLength;
	}

	public String getDestAddress() {
		return destAddress;
	}

	public void setDestAddress(String destAddress) {
		this.destAddress = destAddress;
	}

	public byte getEncoding() {
		return encoding;
	}

	public void setEncoding(byte encoding) {
		this.encoding = encoding;
	}

	public long getSendTime() {
		return sendTime;
	}

	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	public long getSessionID() {
		return sessionID;
	}

	public void setSessionID(long sessionID) {
		this.sessionID = sessionID;
	}

	public String getSourceAddress() {
		return sourceAddress;
	}

	public void setSourceAddress(String sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(180);
		sb.append("PushMsgReq:");
		sb.append(super.toString());
		sb.append(" sessionID=");
		sb.append(sessionID);
		sb.append(" sourceAddress=");
		sb.append(sourceAddress);
		sb.append(" destAddress=");
		sb.append(destAddress);
		sb.append(" content=");
		sb.append(getContent());
		sb.append(" sendTime=");
		sb.append(Util.formatTime(sendTime));
		sb.append(" longMsg=");
		sb.append(longMsg);
		return sb.toString();
	}
}
