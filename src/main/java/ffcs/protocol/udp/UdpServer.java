package ffcs.protocol.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * <p>
 * The UdpServer class receives datagrams on a <code>DatagramSocket</code>
 * and passes a copy of each one to its <code>UdpListener</code>.
 * </p>
 * <p>It is important to note that this class uses a single thread to read
 * data off of the socket and pass the data to the listener. Thus, the
 * implementation of <code>UdpListener</code> should do minimal work when
 * processing a message.</p>
 * 
 */
public class UdpServer implements Runnable {

  private DatagramSocket socket;

  private int bufferSize = 8 * 1024;
  
  /**
   * One packet is reused for every receive. The listener gets a clone, so the next datagram does
   * not overwrite what it holds.
   */
  private DatagramPacket dp = new DatagramPacket(new byte[bufferSize], bufferSize);

  private volatile boolean started = false;
  
  private UdpListener listener = null;
  
  private int port = 0;

  Thread thread = null;

  /**
   * Creates a UdpServer that will bind to an ephemeral port.
   */
  public UdpServer() {
  }

  /**
   * Creates a UdpServer that will bind to the given port.
   */
  public UdpServer(int port) {
    this.port = port;
  }
  /**
   * Start the network service. If the service is already started,
   * this method has no effect.
   * @throws IOException
   */
  public synchronized void start() throws IOException {
    if(started) {
      return;
    }
    if(port != 0){
    	socket = new DatagramSocket(port);
    }else{
    	// Port 0 means an ephemeral port chosen by the system.
    	socket = new DatagramSocket();
    }
    // Asks for a 5 MB (5242880-byte) receive buffer. The operating system may cap it.
    socket.setReceiveBufferSize(5242880);
    started = true;
    thread = new Thread(this);
    thread.setName("udp-server");
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Receives datagrams from the socket and passes a copy of each one
   * to the listener.
   */
  public void run() {
    // The flag is set in start() before this thread begins.
    while(started) {
      try {
    	  socket.receive(dp);
        try {
        	if(listener != null){
        		listener.receive(socket, DgramUtil.clone(dp));
        	}
        } catch(Throwable e) {
        	e.printStackTrace();
        }
      }catch (SocketException e) {
        // stop() closing the socket also lands here, and the listener is told about it.
        if(listener != null){
        	listener.exceptionCaught(socket, e);
    	}
      } catch (IOException e) {
        e.printStackTrace();
        if(listener != null){
        	listener.exceptionCaught(socket, e);
    	}
      }
    }
  }

  /**
   * Sends the provided message over the network. If the network
   * service has not been started, this will attempt to start it.
   * @param dp the message to send
   * @throws IOException if an exception occurred while sending the message
   */
  public void send(DatagramPacket dp) throws IOException{
    // Sending starts the service lazily, which binds the socket and starts the receive thread.
    if(!started) {
      start();
    }
    socket.send(dp);
  }

  /** 
   * Stops the network service. If the service has already been stopped,
   * this method has no effect.
   */
  public synchronized void stop() {
    if(started) {
      // Clearing the flag before closing lets the loop end once receive throws.
      started = false;
      if(socket != null) {
        socket.close();
      }
      try {
    	  // Waits at most one second for the thread to finish. An interrupt is swallowed.
    	  thread.join(1000);
      } catch (InterruptedException e) {
      }
    }
  }


public UdpListener getListener() {
	return listener;
}


public void setListener(UdpListener listener) {
	this.listener = listener;
}
}
