package ffcs.protocol;

/**
 * 消息解析异常（非受检异常，接收线程里不必声明）
 */
public class MessageParseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageParseException(String message) {
		super(message);
	}
}
