package com.welravia.standin;

import ffcs.protocol.mobileintf.DefaultMessageDecode;
import ffcs.protocol.mobileintf.msg.BindReq;
import ffcs.protocol.mobileintf.msg.BindRsp;
import ffcs.protocol.mobileintf.msg.EnquireRsp;
import ffcs.protocol.mobileintf.msg.PushMsgReq;
import ffcs.protocol.mobileintf.msg.SendMsgReq;
import ffcs.protocol.mobileintf.msg.SendMsgRsp;
import ffcs.protocol.mobileintf.msg.SendReceiptReq;
import ffcs.protocol.mobileintf.msg.SmsMessage;
import ffcs.util.Endecrypt;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in for the UDP push server that udp/MsgPushService binds to (own code, written from the
 * client's side of the protocol; messages are the app's own ffcs.protocol.mobileintf.msg classes).
 * BindReq: the auth string is DES-decrypted with the client's key and its digest
 * md5(user&password&time) checked against the users added here; answers BindRsp with a session id.
 * EnquireReq -> EnquireRsp; SendMsgReq from a bound session -> SendMsgRsp (same sequence, a new
 * message id) and the message is kept; pushes (PushMsgReq) and receipts (SendReceiptReq) go to the
 * address a user bound from. Listens on 127.0.0.1, usually on the HTTP stand-in's port number.
 */
public class UdpPushServer implements Runnable {

	private final DatagramSocket socket;
	private final String desKey;
	private final Map<String, String> passwords = new HashMap<>();
	private final Map<Long, String> sessions = new HashMap<>(); // session id -> user
	private final Map<String, SocketAddress> addresses = new HashMap<>(); // user -> client address
	private final List<SendMsgReq> sent = new ArrayList<>();
	private final List<SmsMessage> answers = new ArrayList<>(); // PushMsgRsp, SendReceiptRsp
	private final AtomicInteger seq = new AtomicInteger(1000);
	private long nextSession = 1;

	public UdpPushServer(int port, String desKey) throws IOException {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
		this.desKey = desKey;
	}

	public UdpPushServer start() {
		Thread thread = new Thread(this, "udp-push-standin");
		thread.setDaemon(true);
		thread.start();
		return this;
	}

	public void stop() {
		socket.close();
	}

	public synchronized void addUser(String userId, String password) {
		passwords.put(userId, password);
	}

	public synchronized boolean isBound(String userId) {
		return addresses.containsKey(userId);
	}

	public synchronized List<SendMsgReq> sent() {
		return new ArrayList<>(sent);
	}

	public synchronized List<SmsMessage> answers() {
		return new ArrayList<>(answers);
	}

	/** Pushes one message (or one part of a long message) to a bound user. */
	public void push(String src, String userId, String content, boolean longMsg) throws IOException {
		PushMsgReq req = new PushMsgReq();
		req.setSequence(seq.incrementAndGet());
		req.setSourceAddress(src);
		req.setDestAddress(userId);
		req.setContent(content, (byte) 8);
		req.setEncoding((byte) 8);
		req.setSendTime(System.currentTimeMillis());
		req.setLongMsg(longMsg);
		send(req, address(userId));
	}

	/** Sends the delivery receipt of a message a user sent. */
	public void receipt(String userId, String msgId, int resultCode) throws IOException {
		SendReceiptReq req = new SendReceiptReq();
		req.setSequence(seq.incrementAndGet());
		req.setMsgId(msgId);
		req.setResultCode(resultCode);
		send(req, address(userId));
	}

	private synchronized SocketAddress address(String userId) {
		return addresses.get(userId);
	}

	@Override
	public void run() {
		byte[] buf = new byte[8192];
		while (!socket.isClosed()) {
			try {
				DatagramPacket dp = new DatagramPacket(buf, buf.length);
				socket.receive(dp);
				byte[] data = new byte[dp.getLength()];
				System.arraycopy(dp.getData(), dp.getOffset(), data, 0, data.length);
				SmsMessage reply = answer(new DefaultMessageDecode().recognize(data), dp.getSocketAddress());
				if (reply != null) {
					send(reply, dp.getSocketAddress());
				}
			} catch (Exception e) {
				// a closed socket ends the loop; a bad packet is dropped
			}
		}
	}

	private synchronized SmsMessage answer(SmsMessage msg, SocketAddress from) throws Exception {
		switch (msg.getCommandID()) {
		case SmsMessage.BindReq: {
			BindRsp rsp = new BindRsp();
			rsp.setSequence(msg.getSequence());
			String user = checkAuth(((BindReq) msg).getAuth());
			if (user == null) {
				rsp.setStatus(1);
			} else {
				long session = nextSession++;
				sessions.put(session, user);
				addresses.put(user, from);
				rsp.setSessionId(session);
			}
			return rsp;
		}
		case SmsMessage.EnquireReq: {
			EnquireRsp rsp = new EnquireRsp();
			rsp.setSequence(msg.getSequence());
			return rsp;
		}
		case SmsMessage.SendMsgReq: {
			SendMsgReq req = (SendMsgReq) msg;
			SendMsgRsp rsp = new SendMsgRsp();
			rsp.setSequence(req.getSequence());
			if (sessions.containsKey(req.getSessionID())) {
				sent.add(req);
				rsp.setMessageId("M" + seq.incrementAndGet());
			} else {
				rsp.setStatus(10002);
			}
			return rsp;
		}
		default: // PushMsgRsp, SendReceiptRsp
			answers.add(msg);
			return null;
		}
	}

	/** auth = DES(user&time&authType&md5(user&password&time)); the user when it checks out. */
	private String checkAuth(String auth) throws Exception {
		byte[] data = new byte[auth.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(auth.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
				.generateSecret(new DESKeySpec(desKey.getBytes("UTF-8"))));
		String[] f = new String(cipher.doFinal(data), "UTF-8").split("&");
		String password = f.length == 4 ? passwords.get(f[0]) : null;
		if (password == null || !Endecrypt.encryptStr(f[0] + "&" + password + "&" + f[1]).equals(f[3])) {
			return null;
		}
		return f[0];
	}

	private void send(SmsMessage msg, SocketAddress to) throws IOException {
		ByteBuffer buf = ByteBuffer.allocate(8192);
		msg.write(buf);
		socket.send(new DatagramPacket(buf.array(), buf.position(), to));
	}
}
