/*
 * Send message request with a session id, source and destination addresses, encoded content, a
 * send time and an encoding code; it has the layout of the push request without the trailing
 * long-message byte. readBody, writeBody and getBodyLength follow the same field order, and
 * content is held as bytes that the setContent overloads fill and getContent decodes.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class SendMsgReq extends SmsMessage implements Serializable {

	private final static long serialVersionUID = 1L;

	private long sessionID;

	private String sourceAddress;

	private String destAddress;

	private short contentLength;

	private byte[] content;

	private long sendTime;

	private byte encoding;

	public SendMsgReq() {
		super(SmsMessage.SendMsgReq);
	}

	@Override
	protected int getBodyLength() {
		// Example: source "123" (4), dest "4567" (5) and 10 content bytes give 8 + 4 + 5 + 10 + 2
		// + 8 + 1 = 38; content size comes from contentLength, so it must match the array.
		int len = Long.SIZE / Byte.SIZE;// sessionID占的字节数
		len += (sourceAddress == null ? 0 : sourceAddress.length()) + 1;// sourceAddress
		len += (destAddress == null ? 0 : destAddress.length()) + 1;// destAddress
		len += (content == null ? 0 : getContentLength());// content
		len += (Short.SIZE / Byte.SIZE);// contentLength
		len += (Long.SIZE / Byte.SIZE);// sendTime
		len += 1;// encoding
		return len;
	}

	protected boolean readBody(ByteBuffer buf) throws MessageParseException {
		sessionID = buf.getLong();
		sourceAddress = super.readCString(buf);
		destAddress = super.readCString(buf);
		// A short length is followed by that many bytes; for zero or less nothing is read and
		// content keeps its previous value.
		contentLength = buf.getShort();
		if (contentLength > 0) {
			content = new byte[contentLength];
			buf.get(content);
		}
		sendTime = buf.getLong();
		encoding = buf.get();
		return true;
	}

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
		return true;
	}

	public String getContent() {
		String s = null;
		if (this.content == null || "".equals(this.content)) {
			s = null;
		} else {
			try {
				// The charset name comes from SmsMessage.getEncoding for the encoding byte; an
				// unsupported name falls back to the platform default charset.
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

		// msgFormat only selects the charset for these bytes; the encoding field is left as is,
		// and getContent and the receiver decode by that field.
		String code = getEncoding(msgFormat);
		try {
			this.content = content.getBytes(code);
		} catch (UnsupportedEncodingException e) {
			this.content = content.getBytes();
		}

		// More than 32767 bytes wraps when cast to short; null or empty input returned above,
		// which keeps the old content and length.
		this.contentLength = (short) this.content.length;
	}

	public void setContent(String content) {
		if (content == null || "".equals(content)) {
			return;
		}
		try {
			// "UNICODE" is a JDK alias for UTF-16, which prefixes a two-byte byte-order mark, so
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

	public byte getEncoding() {
		return encoding;
	}

	public void setEncoding(byte encoding) {
		this.encoding = encoding;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer(180);
		sb.append("SendMsgReq:");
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
		sb.append(sendTime);
		return sb.toString();
	}

}
