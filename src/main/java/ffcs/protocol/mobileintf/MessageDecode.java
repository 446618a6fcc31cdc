/*
 * Contract for parsing one raw message byte array into an SmsMessage.
 */
package ffcs.protocol.mobileintf;

import ffcs.protocol.MessageParseException;
import ffcs.protocol.mobileintf.msg.SmsMessage;

public interface MessageDecode {

	public SmsMessage recognize(byte[] msg) throws MessageParseException;
}
