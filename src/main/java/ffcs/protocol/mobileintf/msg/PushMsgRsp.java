/*
 * Push message response whose body is one 4-byte int status, so getBodyLength returns 4 and
 * readBody and writeBody move exactly that int.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.nio.ByteBuffer;

public class PushMsgRsp extends SmsMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public PushMsgRsp() {
		super(SmsMessage.PushMsgRsp);
	}

    protected int getBodyLength(){
        return 4;
    }

    protected boolean readBody(ByteBuffer buf) throws MessageParseException{
        // Needs at least 4 remaining bytes; ByteBuffer.getInt throws BufferUnderflowException
        // otherwise.
        status = buf.getInt();
        return true;
    }	

    protected boolean writeBody(ByteBuffer buf){
        buf.putInt(status);
        return true;
    }
    
    /**
     * Appends the status after the header text from SmsMessage.toString.
     */
    public String toString(){
    	StringBuffer sb = new StringBuffer(70);
    	sb.append("PushMsgRsp: ");
    	sb.append(super.toString());
    	sb.append(" status=");
    	sb.append(status);
    	return sb.toString();
    }
}
