/*
 * Base for binary protocol messages that frames each message as a 12-byte header followed by a
 * body. The header holds the total length, the command ID and the sequence number, and subclasses
 * read, write and size the body. read and write keep per-instance flags, so a header already
 * handled survives a call that returns false for lack of data or room, and the next call resumes
 * with the body. Static helpers hex-dump bytes, map a format byte to a charset name, read and
 * write zero-terminated strings and decode big-endian integers.
 */
package ffcs.protocol.mobileintf.msg;

import ffcs.protocol.Message;
import ffcs.protocol.MessageParseException;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 短信消息基类，此类实现读写消息，对于具体的某个消息来说，只需要实现读写消息体的方法即可
 */
public abstract class SmsMessage implements Message, Serializable {
   
    /** 默认的短信编码字符集 */
    public static final String DEFAULT_ENCODING = "UNICODE";

    /** GBK字符集 */
    public static final String ENCODING_GBK = "GBK";

    /**
     * Charset used for format byte 0 and as the default for readCString.
     */
    private static final String US_ASCII = "US-ASCII";

    /** 消息头长度 */
    public static final int HEADER_LENGTH = 12;

    /** ASCII编码的空字符 */
    public static final byte ASCII_NULL = 0;

    /**
     * 协议中的命令ID定义
     */
    public static final int BindReq = 0x00000101;

    /**
     * Each response ID is its request ID plus 0x00800000; for example, BindReq 0x00000101 pairs
     * with BindRsp 0x00800101.
     */
    public static final int BindRsp = 0x00800101;

    public static final int SendMsgReq = 0x00000010;

    public static final int SendMsgRsp = 0x00800010;

    public static final int PushMsgReq = 0x00000011;

    public static final int PushMsgRsp = 0x00800011;

    public static final int SendReceiptReq = 0x00000012;

    public static final int SendReceiptRsp = 0x00800012;

    public static final int EnquireReq = 0x00001015;

    public static final int EnquireRsp = 0x00801015;

    /**
     * 短信发送状态
     */
    /** 成功 */
    public static final int STATUS_OK = 0;

    /** 目的号码类型：发给 */
    public static final byte DEST_ADDR_TYPE_TO = 1;

    /** 目的号码类型：抄送给 */
    public static final byte DEST_ADDR_TYPE_CC = 2;

    /** 目的号码类型：密送给 */
    public static final byte DEST_ADDR_TYPE_BCC = 3;

    /**
     * Total length taken from the last header read, which read uses to check the body size;
     * outgoing length comes from getLength instead.
     */
    private int length;

    /* 是否已经读消息头 */
    private boolean readHeader = false;

    /* 是否已经写消息头 */
    private boolean writeHeader = false;

    private int commandID;

    private int sequence;

    /**
     * 构造方法
     * 
     * @param commandID 命令ID
     * @param sequence 流水号
     */
    public SmsMessage(int commandID, int sequence) {
        this.commandID = commandID;
        this.sequence = sequence;
    }

    /**
     * 构造方法
     * 
     * @param commandID 命令ID
     */
    public SmsMessage(int commandID) {
        this(commandID, 0);
    }

    /*
     * (非 Javadoc)
     * 
     * @see ffcs.protocol.Message#read(java.nio.ByteBuffer)
     */
    public synchronized boolean read(ByteBuffer buf) throws MessageParseException {
        boolean b = false;
        // 记录当前
        int startPosition = buf.position();
        // The header flag persists across calls: after readBody returns false it stays true, so
        // the next call goes straight to the body.
        if (!readHeader) {
            readHeader = readHeader(buf);
            if (!readHeader) {
                return false;
            }
        }
        // 判断接收的数据包的长度是否与协议头中长度字段指定的长度一致
        // 因为可能在网络上传输分包的问题
        if (buf.remaining() < (length - HEADER_LENGTH)) {
            // With a length field of 30, at least 18 body bytes must remain; otherwise the
            // position rewinds to before the header and the flag is cleared, so the whole message
            // is parsed again once more data arrives.
            buf.position(startPosition);
            readHeader = false;
            return false;
        }
        b = readBody(buf);
        readHeader = (b) ? false : true;
        // 判断包结束的边界是否与协议头定义的长度一致
        if (buf.position() != startPosition + length) {
            // Rewinds to dump the bytes from the message start to the limit for the exception
            // message, then moves to start plus length so the next message is read from its own
            // boundary; for example, start 0 and length 30 must end at 30.
            buf.position(startPosition);
            String msg = byte2hexString(buf);
            buf.position(startPosition + length);
            throw new MessageParseException("消息包长度与解析的长度不相等:" + msg);
        }
        return b;
    }

    /*
     * (非 Javadoc)
     * 
     * @see ffcs.protocol.Message#write(java.nio.ByteBuffer)
     */
    public synchronized boolean write(ByteBuffer buf) {
        boolean b = false;
        // If an earlier call wrote the header but the body did not fit, the flag is still true and
        // only the body is written now.
        if (!writeHeader) {
            writeHeader = writeHeader(buf);
            if (!writeHeader) {
                return b;
            }
        }
        // 如果剩余空间不够存储消息体，返回
        if ((buf.remaining() < this.getBodyLength())) {
            return b;
        }
        b = writeBody(buf);
        // Cleared so the next write of this instance starts with a new header.
        writeHeader = false;
        return true;
    }

    /**
     * 读取消息头
     * 
     * @return 是否已经读完
     * 
     * @throws MessageParseException
     */
    private boolean readHeader(ByteBuffer buf) throws MessageParseException {
        boolean b = true;
        // Nothing is consumed when fewer than 12 bytes remain.
        if (buf.remaining() < HEADER_LENGTH) {
            b = false;
            return b;
        }
        // Fields are read in the buffer's byte order; a bad length or command ID throws after
        // those ints have already been consumed.
        this.length = buf.getInt();
        // 检查消息长度是否合法
        if (this.length < HEADER_LENGTH) {
            throw (new MessageParseException("解析协议包头的消息长度错误,非法的长度:" + this.length));
        }
        // 取协议ID
        this.commandID = buf.getInt();
        // 检查命令ID是否合法
        if (!checkCommandID(this.commandID)) {
            throw (new MessageParseException("解析协议包头的命令ID错误,非法的命令ID:" + this.commandID));
        }
        this.sequence = buf.getInt();
        return b;
    }

    /**
     * 写消息头
     * 
     * @param buf
     * @return
     */
    protected boolean writeHeader(ByteBuffer buf) {
        boolean b = true;
        if (buf.remaining() < HEADER_LENGTH) {
            b = false;
            return b;
        }
        // The length field comes from getBodyLength, so the body size must be known before the
        // body is written.
        buf.putInt(this.getLength());
        buf.putInt(this.commandID);
        buf.putInt(this.sequence);
        writeHeader = true;
        return b;
    }

    /**
     * 检查命令ID是否正确
     * 
     * @param comID
     * @return
     */
    private static boolean checkCommandID(int comID) {
        // Returns true only for the ten command IDs declared above.
        boolean b = true;
        switch (comID) {
        case BindReq:
        case BindRsp:
        case SendMsgReq:
        case SendMsgRsp:
        case EnquireReq:
        case EnquireRsp:
        case PushMsgReq:
        case PushMsgRsp:
        case SendReceiptReq:
        case SendReceiptRsp:
            break;
        default:
            b = false;
        }
        return b;
    }

    /**
     * 抽象方法，读取消息体内容
     * 
     * @param buf
     * @return 是否已经读完消息体内容
     * @throws MessageParseException
     */
    protected abstract boolean readBody(ByteBuffer buf) throws MessageParseException;

    /**
     * 抽象方法，写消息体内容
     * 
     * @param buf
     * @return
     */
    protected abstract boolean writeBody(ByteBuffer buf);

    /**
     * 抽象方法，取消息体内容长度
     * 
     * @return
     */
    protected abstract int getBodyLength();

    /**
     * Total wire length; for example, an 18-byte body gives 30.
     */
    public int getLength() {
        return this.getBodyLength() + HEADER_LENGTH;
    }

    public String getSimpleInfo() {
        StringBuffer sb = new StringBuffer(15);
        sb.append(" seq=");
        sb.append(this.sequence);
        return sb.toString();
    }

    /**
     * Command ID and sequence print in hexadecimal, and the length shown is getLength, not the
     * received header value.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer(20);
        sb.append("length=");
        sb.append(this.getLength());
        sb.append(" commID=0X");
        sb.append(Integer.toHexString(this.commandID));
        sb.append("  seq=0X");
        sb.append(Integer.toHexString(this.sequence).toUpperCase());
        return sb.toString();
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public int getCommandID() {
        return commandID;
    }

    /**
     * 把字节数组转换为16进制字符串
     * 
     * @param bytes
     * @return
     */
    public static String byte2hexString(byte[] bytes) {
        // Each byte becomes two zero-padded hex digits, separated by single spaces; for example,
        // {0x0A, (byte)0xFF} gives "0a ff". A null array returns null.
        if (bytes != null) {
            StringBuffer buf = new StringBuffer(bytes.length * 3);
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] & 0xFF) < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(bytes[i] & 0xFF));
                if (i < bytes.length - 1) {
                    buf.append(' ');
                }
            }
            return buf.toString();
        }
        return null;
    }

    /**
     * 把buffer转换为16进制字符串
     * 
     * @param buffer
     * @return
     */
    public static String byte2hexString(ByteBuffer buffer) {
        // Dumps from the position to the limit, then reset restores the marked position, so the
        // buffer is left where it was.
        buffer.mark();
        if (buffer != null) {
            StringBuffer buf = new StringBuffer(buffer.remaining() * 3);
            while (buffer.hasRemaining()) {
                byte b = buffer.get();
                if ((b & 0xFF) < 16) {
                    buf.append("0");
                }
                buf.append(Integer.toHexString(b & 0xFF));
                if (buffer.remaining() > 0) {
                    buf.append(' ');
                }
            }
            buffer.reset();
            return buf.toString();
        }
        return null;
    }

  
    /**
     * 取字符编码
     * 
     * @return 0 US_ASCII 15 GBK
     */
    protected static String getEncoding(byte msgFormat) {
        // Format 0 maps to US-ASCII and 15 to GBK; 8 and any other value map to the default
        // UNICODE name.
        String encoding = null;
        switch (msgFormat) {
        case 0:
            encoding = US_ASCII;
            break;
        case 15:
            encoding = ENCODING_GBK;
            break;
        case 8:
        default:
            encoding = DEFAULT_ENCODING;
        }
        return encoding;
    }

    /**
     * 写一个以零结尾的字符串(C语言格式的)
     * 
     * @param buf
     * @param s
     */
    protected static void writeCString(ByteBuffer buf, String s) {
        // Null and empty strings both yield a single zero byte; otherwise the bytes use the
        // platform default charset.
        if (s != null && !"".equals(s)) {
            buf.put(s.getBytes());
        }
        buf.put(ASCII_NULL);
    }

    /**
     * 读一个以零结尾的字符串(C语言格式的),默认ASCII编码格式
     * 
     * @param buf
     * @return String 如果以零结束且串长度大于1,返回该字符串;长度不正确返回null
     */
    protected static String readCString(ByteBuffer buf) {
        return readCString(buf, US_ASCII);
    }

    /**
     * 读一个以零结尾的字符串(C语言格式的)
     * 
     * @param buf
     * @return String 如果以零结束且串长度大于1,返回该字符串;长度不正确返回null
     */
    public static String readCString(ByteBuffer buf, String dataCoding) {
        String result = null;
        // 检查buff是否存在和剩余长度是否大于等于1
        if (null == buf || buf.remaining() < 1) {
            return result;
        }
        int position = buf.position();
        // 解析到0
        int end = position;
        // Scans with absolute gets, so the position does not move until a terminator is found; if
        // none lies before the limit, null is returned and nothing is consumed.
        while (end < buf.limit() && buf.get(end) != ASCII_NULL) {
            end++;
        }
        if (end >= buf.limit()) {
            return result;
        }
        // The terminator is consumed even for an empty string, which returns null.
        buf.position(end + 1);
        // 空串时不取数据
        if (buf.position() != (position + 1)) {
            // Bytes 'a', 'b', 0 at position 0 give end 2 and data of length 3, and the terminator
            // is dropped to yield "ab".
            byte[] data = new byte[buf.position() - position];
            buf.position(position);
            buf.get(data);
            try {
                result = new String(data, 0, data.length - 1, dataCoding);
            } catch (UnsupportedEncodingException e) {
                // An unknown charset name falls back to the platform default charset.
                result = new String(data, 0, data.length - 1);
            }
        }
        return result;
    }
    /**
     * 字节数组转int
     * 
     * @param b 待转字节
     * @param offset 偏移量
     * @param size 长度
     * @return int
     */
    public static int bytesToInt(byte[] b, int offset, int size) {
        // Big-endian over size bytes, with the first byte taking the highest shift; for example,
        // {0x01, 0x02} with size 2 gives 0x0102 = 258.
        int num = 0;
        int sw = (size - 1) * 8;
        for (int loop = 0; loop < size; loop++) {
            num |= (b[offset + loop] & 0xFF) << sw;
            sw -= 8;
        }
        return num;
    }
}
