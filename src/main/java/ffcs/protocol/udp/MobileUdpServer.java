package ffcs.protocol.udp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * 与UdpServer逻辑基本一致，区别在于每次接收都新建一个数据包
 *
 */
public class MobileUdpServer implements Runnable {

	private DatagramSocket socket;

	private int bufferSize = 8 * 1024;

	private volatile boolean started = false;
	private UdpListener listener = null;
	
	private int port = 0;

	Thread thread = null;

	public MobileUdpServer() {
	}

	public MobileUdpServer(int port) {
		this.port = port;
	}

	/**
	 * Start the network service. If the service is already started, this method
	 * has no effect.
	 * 
	 * @throws IOException
	 */
	public synchronized void start() throws IOException {
		if (started) {
			return;
		}
		if (port != 0) {
			socket = new DatagramSocket(port);
		} else {
			socket = new DatagramSocket();
		}
		// Requests a 5 MB (5 * 1024 * 1024) socket receive buffer. The operating system may grant
		// less.
		socket.setReceiveBufferSize(5242880);
		started = true;
		thread = new Thread(this);
		thread.setName("udp-server");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Receives datagrams from the socket and passes a copy of each one to
	 * the listener.
	 */
	public void run() {
		DatagramPacket dp;
		// The flag is set by start() before this thread is started, and cleared by stop().
		while (started) {
			try {
				// A new array for every datagram, so one receive never writes into the buffer of a
				// packet that was already passed on.
				dp = new DatagramPacket(new byte[bufferSize], bufferSize);
				socket.receive(dp);
				try {
					if (listener != null) {
						listener.receive(socket, DgramUtil.clone(dp));
					}
					dp.setLength(0);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			} catch (SocketException e) {
				if (listener != null) {
					listener.exceptionCaught(socket, e);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (listener != null) {
					listener.exceptionCaught(socket, e);
				}
			}
		}
	}

	/**
	 * Sends the provided message over the network. If the network service has
	 * not been started, this will attempt to start it.
	 * 
	 * @param dp
	 *            the message to send
	 * @throws IOException
	 *             if an exception occurred while sending the message
	 */
	public void send(DatagramPacket dp) throws IOException {
		if (!started) {
			start();
		}
		socket.send(dp);
	}

	public synchronized void stop() {
		if (started) {
			// The flag is cleared before the socket is closed. The blocked receive then fails, and
			// the loop sees false and exits.
			started = false;
			if (socket != null) {
				socket.close();
			}
			try {
				// Waits at most one second for the receive thread. An interrupt is ignored.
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
