/*
 * Serializable data holder for one short message that carries the source and destination numbers,
 * content, send time, an external message ID and a module ID. All of these are set and read
 * through plain accessors.
 */
package ffcs.protocol.rmi;

import java.util.Date;

/**
 * 短消息
 */
public class SmMessage extends RmiMessage {
	private static final long serialVersionUID = 1L;

	private String msgID;//外部系统的消息ID

    private int moduleID;

    /** 短信内容 */
    private String content;

    /** 发送时间 */
    private Date sendDate;

    /** 目的号码 */
    private String destAddress;

    /** 发送方号码 */
    private String srcAddress;
    
    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDestAddress() {
        return destAddress;
    }

    public void setDestAddress(String destAddress) {
        this.destAddress = destAddress;
    }

    public Date getSendDate() {
        return sendDate;
    }

    public void setSendDate(Date sendDate) {
        this.sendDate = sendDate;
    }

    public String getSrcAddress() {
        return srcAddress;
    }

    public void setSrcAddress(String srcAddress) {
        this.srcAddress = srcAddress;
    }

    public String getMsgID() {
        return msgID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    public int getModuleID() {
        return moduleID;
    }

    public void setModuleID(int moduleID) {
        this.moduleID = moduleID;
    }

    /**
     * The summary includes only the ID, source, destination and content; the send date and module
     * ID are left out, and null fields print as "null".
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(120);
        sb.append("id=");
        sb.append(msgID);
        sb.append(",src=");
        sb.append(srcAddress);
        sb.append(",dest=");
        sb.append(destAddress);
        sb.append(",内容=");
        sb.append(content);
        return sb.toString();
    }

}
