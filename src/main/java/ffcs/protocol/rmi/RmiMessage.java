/*
 * Empty serializable base type for messages passed over RMI.
 */
package ffcs.protocol.rmi;

import java.io.Serializable;

/**
 * RMI消息基类
 */
public class RmiMessage implements Serializable {
	private static final long serialVersionUID = 1L;
}
