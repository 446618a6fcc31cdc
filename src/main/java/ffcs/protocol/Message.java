package ffcs.protocol;

import java.nio.ByteBuffer;

/**
 * 协议消息接口，消息自己负责从缓冲区读出和写入缓冲区
 */
public interface Message {

	/**
	 * 从缓冲区读取消息
	 * 
	 * @return 是否已经读完
	 */
	public boolean read(ByteBuffer buf) throws MessageParseException;

	/**
	 * 把消息写入缓冲区
	 * 
	 * @return 是否已经写完
	 */
	public boolean write(ByteBuffer buf);
}
