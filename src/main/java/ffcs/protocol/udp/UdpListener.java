/*
 * Callback contract for a UDP receiver, with one method for each received datagram and one for
 * receive errors.
 */
package ffcs.protocol.udp;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public interface UdpListener {

  /**
   * 解析接收到的UDP数据包
  * @param socket
  * @param dp
  */
  public abstract void receive(DatagramSocket socket, DatagramPacket dp);

  
  /**
   * 处理接收UDP数据包时发生的异常
   */
  public abstract void exceptionCaught(DatagramSocket socket, Exception e);
  
}
