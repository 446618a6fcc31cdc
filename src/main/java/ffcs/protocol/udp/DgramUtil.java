package ffcs.protocol.udp;

import java.net.DatagramPacket;

/**
 * 数据包工具
 */
public class DgramUtil {

	/**
	 * 复制数据包：只复制有效数据，地址和端口不变，接收缓冲区可以继续重用
	 */
	public static DatagramPacket clone(DatagramPacket dp) {
		byte[] data = new byte[dp.getLength()];
		System.arraycopy(dp.getData(), dp.getOffset(), data, 0, data.length);
		return new DatagramPacket(data, data.length, dp.getSocketAddress());
	}
}
