package ffcs.protocol.rmi;

/**
 * 状态报告
 */
public class MsgReceipt extends RmiMessage {

	private static final long serialVersionUID = 1L;
}
