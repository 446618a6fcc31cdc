/*
 * Keeps a UDP session with one configured push server and carries SMS traffic over it. start()
 * opens the UDP socket and launches a daemon thread whose loop calls keepLink() once a second.
 * While not logged in, that loop sends a login (bind) request at most every 5 s; once logged in,
 * it sends a heartbeat every 30 s and tears the link down after repeated unanswered ones. Incoming
 * datagrams reach UdpListenerImpl, which drops packets not from the server or with a bad length
 * header. It then updates the shared connected, sessionID and heartbeat fields, or replies and
 * forwards messages to the listener. send() works only while run and connected are both true.
 */
package com.welravia.SmsHelper.udp;

import android.content.Context;

import com.welravia.SmsHelper.MmsApp;
import com.welravia.SmsHelper.util.Log;
import com.welravia.SmsHelper.util.LogFactory;
import com.welravia.SmsHelper.util.net.ServerAddress;

import ffcs.protocol.mobileintf.DefaultMessageDecode;
import ffcs.protocol.mobileintf.MessageDecode;
import ffcs.protocol.mobileintf.msg.BindReq;
import ffcs.protocol.mobileintf.msg.BindRsp;
import ffcs.protocol.mobileintf.msg.EnquireReq;
import ffcs.protocol.mobileintf.msg.PushMsgReq;
import ffcs.protocol.mobileintf.msg.PushMsgRsp;
import ffcs.protocol.mobileintf.msg.SendMsgReq;
import ffcs.protocol.mobileintf.msg.SendReceiptRsp;
import ffcs.protocol.mobileintf.msg.SmsMessage;
import ffcs.protocol.udp.MobileUdpServer;
import ffcs.protocol.udp.UdpListener;
import ffcs.util.ByteUtil;
import ffcs.util.Endecrypt;
import ffcs.util.Util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * 开启短信收发服务，并实现短信发送功能
 * 
 */
public class MsgPushService implements Runnable {

    private static final Log logger = LogFactory.getLog(MsgPushService.class);

    /**
     * Turns a received datagram's bytes into a typed message; disposeMsg skips a null result.
     */
    private MessageDecode decoder = new DefaultMessageDecode();

    /**
     * Set true by the link thread itself and false by stop() or setRun(false); the loop in run()
     * exits on its next pass once it is false.
     */
    private volatile boolean run = false; // 线程是否运行

    /**
     * Becomes true only on a login response with status 0; stop() clears it, and keepLink then
     * goes back to reconnecting.
     */
    private volatile boolean connected = false;
    /**
     * Static, so shared by all instances; getNextSeq keeps it in the range 1..999999999.
     */
    private static int sequence = 0;

    private long lastConnTime = 0; // 上次连接时间

    private long sendEnquireReqTime = 0; // 心跳包发送时间

    /**
     * Written on receipt of a heartbeat reply; checkLinkStatus compares it with sendEnquireReqTime
     * to tell whether the last heartbeat was answered.
     */
    private volatile long recvEnquireRspTime = 0; // 心跳包接收时间

    /**
     * Reset to 0 by each heartbeat reply; at 3, checkLinkStatus reports the link as dead.
     */
    private volatile int timeOutTimes = 0; // 心跳包超时次数

    private long lastCheckTime = 0; // 上次检查链路时间

    /**
     * Taken from the login response and attached to every heartbeat and outgoing SMS.
     */
    private volatile long sessionID; // 权限认证Session

    private MobileUdpServer server = null;

    private UdpListener udpListener = new UdpListenerImpl();

    private Endecrypt endecrypt = new Endecrypt(); // 密码生成器

    /**
     * Defaults only; the constructor always overwrites both.
     */
    private int serverPort = 10020;
    private String serverIP = "192.168.21.46";

    // 以下为登陆认证所需字段
    private String desKey = "CHANGEME";
    /**
     * Filled by setAuthInfo, which must happen before start(), because connect() builds the login
     * digest from these.
     */
    private String userId;
    private String password;
    private byte authType;

    /**
     * Receives send responses, pushed messages, status reports and unknown commands; when null
     * they are dropped after any reply is sent.
     */
    private MsgListenerIntf msgListener = null;

    private Context mContext;

    private static final boolean DEBUG_LOG = true;
    private static final int STATUS_OK = 0; // 正常处理
    private static final int STATUS_ERROR = 10003; // 错误处理
    public static int STATUS_USER_OFF_LINE = 10002;

    private static MsgPushService mInstance = null;

    /**
     * Lazily builds the single instance with the resolved server address and a MessageProcess
     * listener; the context passed on later calls is ignored.
     */
    public static synchronized MsgPushService getInstance(Context context) {
        logger.debug(Thread.currentThread().getId());
        if (mInstance == null) {
            InetSocketAddress address = ServerAddress.resolve("203.0.113.46", 10088);
            mInstance = new MsgPushService(address.getHostString(), address.getPort());
            logger.debug("构造MsgPushService服务==" + mInstance);
            MessageProcess processer = new MessageProcess(context);
            mInstance.setMsgListener(processer);
            mInstance.mContext = context;
        }
        return mInstance;
    }

    public MsgPushService(String serverIP, int serverPort) {
        this.serverIP = serverIP;
        this.serverPort = serverPort;
    }

    public void setMsgListener(MsgListenerIntf msgListener) {
        this.msgListener = msgListener;
    }

    public void setAuthInfo(String userId, String password, byte authType) {
        this.password = password;
        this.userId = userId;
        this.authType = authType;
    }

    public void setRun(boolean run) {
        this.run = run;
    }

    /**
     * 开启短信服务
     * 
     * @throws Exception
     */
    public synchronized void start() throws Exception {
        logger.debug("启动MsgPushService服务" + this);
        if (!run) {
            if (server == null) {
                server = new MobileUdpServer(0);
                server.setListener(udpListener);
            }
            server.start();
            logger.debug("启动Thread");
            Thread thread = new Thread(this);
            thread.setName("udp-link-check");
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * 线程停止服务
     */
    public synchronized void stop() {
        logger.debug("关闭Thread");
        run = false;
        connected = false;
        server.stop();
        ServiceOperat.setFlagConnected(false);
    }

    /**
     * An exception in one pass is logged and the loop continues, so a failed send costs only that
     * iteration.
     */
    public void run() {
        run = true;
        while (run) {
            try {
                keepLink();
                Thread.sleep(1000);
            } catch (Exception e) {
                logger.error(e.getMessage());
            }
        }
    }

    /**
     * 维持连接：未连接时重连，已连接时发送心跳包
     */
    private void keepLink() throws Exception {
        // Login attempts are spaced at least 5 s apart; connect() sets lastConnTime first, so even
        // a failed attempt waits out the interval.
        if (!connected) {
            if (System.currentTimeMillis() - lastConnTime >= 5000) {
                connect();
            }
        } else if (!checkLinkStatus()) {
            logger.error("链路检测达到最大超时次数2，关闭连接！");
            // stop() ends this loop; the counter is cleared so a later restart begins with no
            // missed heartbeats.
            stop();
            timeOutTimes = 0;
        } else if (System.currentTimeMillis() - lastCheckTime >= 30 * 1000) {
            lastCheckTime = System.currentTimeMillis();
            EnquireReq enquireReq = new EnquireReq();
            enquireReq.setSequence(getNextSeq());
            enquireReq.setSessionID(sessionID);
            enquireReq.setUserId(userId);
            logger.debug("[TO Server][链路检测请求包:seq=" + enquireReq.getSequence() + "]");

            // Each message is serialized into a 1024-byte buffer, flipped for reading and copied
            // into an exact-length array for the datagram.
            ByteBuffer buf = ByteBuffer.allocate(1024);
            enquireReq.write(buf);
            ((Buffer) buf).flip();
            byte[] data = new byte[buf.remaining()];
            buf.get(data);

            // The send time is recorded here so the 3 s reply timeout in checkLinkStatus counts
            // from this heartbeat.
            sendEnquireReqTime = System.currentTimeMillis();
            sendMessage(data);
        }
    }

    /**
     * Resolves serverIP on every call and sends through the shared UDP socket; errors propagate to
     * the caller.
     */
    private void sendMessage(byte[] data) throws Exception {

        InetAddress serverAddress = InetAddress.getByName(serverIP);
        DatagramPacket packet = new DatagramPacket(data, data.length,
                serverAddress, serverPort);
        server.send(packet);
    }

    /**
     * 获取序列码
     */
    private int getNextSeq() {

        // Example: at 999999999 the counter drops to 0 and is then incremented to 1, so 0 is never
        // returned.
        if (sequence == 999999999) {
            sequence = 0;
        }
        sequence++;
        return sequence;
    }

    /**
     * 发送登录请求以建立连接
     * 
     * @throws Exception
     */
    private void connect() throws Exception {
        lastConnTime = System.currentTimeMillis();
        logger.debug("请求建立连接：" + serverIP + ":" + serverPort);

        try {
            server.start();
            InetAddress serverAddress = InetAddress.getByName(serverIP);

            BindReq bindReq = new BindReq();
            bindReq.setSequence(getNextSeq());
            // The login payload is userId&time&authType&digest, where digest is
            // Endecrypt.encryptStr of userId&password&time; the whole string is then encrypted
            // with desKey and sent as the auth field.
            String timeStr = Util.getTimeStamp();
            String disgest = Endecrypt.encryptStr(userId + "&" + password
                    + "&" + timeStr);
            String authStr = userId + "&" + timeStr + "&" + authType + "&"
                    + disgest;
            String auth = endecrypt.encrypt(desKey, authStr);
            bindReq.setAuth(auth);

            ByteBuffer buf = ByteBuffer.allocate(1024);
            bindReq.write(buf);
            ((Buffer) buf).flip();

            byte[] data = new byte[buf.remaining()];
            buf.get(data);
            logger.debug("[send msg：" + ByteUtil.getHexdump(data) + "]");
            DatagramPacket packet = new DatagramPacket(data, data.length,
                    serverAddress, serverPort);
            logger.debug("发送登录请求包：" + bindReq.toString()); // 发送登陆认证包

            server.send(packet);
        } catch (Exception e) {
            logger.debug(e.getMessage());
        }
    }

    /**
     * 检测链路状态
     */
    private boolean checkLinkStatus() {
        // A timeout is counted when no reply came after the last heartbeat and more than 3 s have
        // passed. Example: a heartbeat is sent at 100000 ms with no reply; at 103001 ms
        // timeOutTimes becomes 1 and both times are zeroed, so the same heartbeat is not counted
        // twice. Before the first heartbeat both times are 0 and nothing is counted.
        if (recvEnquireRspTime - sendEnquireReqTime < 0
                && System.currentTimeMillis() - sendEnquireReqTime > 3 * 1000) {
            timeOutTimes++;
            logger.debug("链路检测超时未收到应答，超时次数为：" + timeOutTimes);
            recvEnquireRspTime = 0;
            sendEnquireReqTime = 0;
        }
        // Returns false from the third counted timeout on, which makes keepLink stop the link.
        if (timeOutTimes < 3) {
            return true;
        }
        return false;
    }

    /** 推送通道是否已登录 */
    public boolean isConnected() {
        return run && connected;
    }

    /**
     * 发送短信消息
     * 
     * @param body
     *            短信内容
     * @param destAddress
     *            被叫号
     */
    public boolean send(int seq, String sourceAddress, String destAddress,
            String body) {
        boolean isOK = false;
        logger.debug("run=" + run + ",connected=" + connected);
        if (isConnected()) {
            SendMsgReq sendMsgReq = new SendMsgReq();
            sendMsgReq.setSequence(seq);
            sendMsgReq.setSourceAddress(sourceAddress);
            sendMsgReq.setDestAddress(destAddress);
            sendMsgReq.setContent(body, (byte) 8);
            sendMsgReq.setEncoding((byte) 8);
            sendMsgReq.setSessionID(sessionID);

            long sendTime = System.currentTimeMillis();
            sendMsgReq.setSendTime(sendTime);
            logger.debug("[TO Server][seqId=" + sendMsgReq.getSequence()
                    + "][" + sendMsgReq.toString() + "]");

            ByteBuffer buf = ByteBuffer.allocate(1024);
            sendMsgReq.write(buf);
            ((Buffer) buf).flip();
            byte[] data = new byte[buf.remaining()];
            buf.get(data);
            try {
                sendMessage(data);
                isOK = true;
            } catch (Exception e) {
                e.printStackTrace();

                logger.error("IP短信发送失败" + e.getMessage());
            }
        } else {
            logger.debug("连接未建立");
        }
        return isOK;
    }

    /**
     * Handles each datagram the UDP server delivers. It writes connected, sessionID,
     * recvEnquireRspTime and timeOutTimes, which the link loop reads.
     */
    private class UdpListenerImpl implements UdpListener {

        @Override
        public void receive(DatagramSocket ds, DatagramPacket dp) {
            // Only packets from the configured server IP and port are accepted; a resolution
            // failure counts as a mismatch.
            if (!isFromServer(dp)) {
                logger.debug("收到非服务器地址的消息包：" + dp.getAddress() + ":" + dp.getPort());
                return;
            }
            // The first 4 bytes of a packet hold its total length; a packet whose header disagrees
            // with the received length is dropped.
            if (dp.getLength() != SmsMessage.bytesToInt(dp.getData(), 0, 4)) {
                logger.debug("收到的消息包长度不匹配");
                return;
            }

            SmsMessage smsMessage = decoder.recognize(dp.getData());
            disposeMsg(smsMessage);
        }

        private boolean isFromServer(DatagramPacket dp) {
            try {
                InetAddress serverAddress = InetAddress.getByName(serverIP);
                return serverAddress.equals(dp.getAddress())
                        && dp.getPort() == serverPort;
            } catch (Exception e) {
                logger.debug(e.getMessage());
                return false;
            }
        }

        private void disposeMsg(SmsMessage smsMessage) {
            if (smsMessage != null) {
                switch (smsMessage.getCommandID()) {
                case SmsMessage.BindRsp: // 登录应答
                    logger.debug("收到登录应答包：" + ((BindRsp) smsMessage).toString());
                    // On status 0 the session ID is kept for later heartbeats and sends, and
                    // setting connected lets send() go through.
                    if (((BindRsp) smsMessage).getStatus() == 0) {
                        connected = true;
                        sessionID = ((BindRsp) smsMessage).getSessionId();
                        logger.debug("登录成功：" + serverIP + ":" + serverPort);// 登录成功
                        ServiceOperat.registIPUser(MmsApp.getApplication());
                    } else {
                        logger.debug("登录失败,登录应答包BindRsp："
                                + ((BindRsp) smsMessage).toString());
                    }
                    break;
                case SmsMessage.SendMsgRsp: // 短信发送应答
                    logger.debug("[From Server][短信发送应答包SendMsgRsp:seq="
                            + smsMessage.getSequence() + "]");
                    if (msgListener != null) {
                        msgListener.receive(smsMessage);
                    }
                    break;

                case SmsMessage.EnquireRsp: // 链路检测应答
                    recvEnquireRspTime = System.currentTimeMillis();
                    logger.debug("[From Server][链路检测应答包EnquireRsp:seq="
                            + smsMessage.getSequence() + "]");
                    timeOutTimes = 0;
                    break;

                case SmsMessage.PushMsgReq: // 推送消息请求
                    logger.debug("[From Server][推送消息请求包PushMsgReq:seq="
                            + smsMessage.getSequence() + "]");
                    // The reply echoes the request's sequence; long messages get STATUS_ERROR,
                    // others STATUS_OK.
                    PushMsgRsp smsMessage_PushMsgRsp = new PushMsgRsp();
                    smsMessage_PushMsgRsp.setSequence(smsMessage.getSequence());
                    PushMsgReq pushMsgReq = (PushMsgReq) smsMessage;
                    if (pushMsgReq.isLongMsg()) {
                        logger.debug("拒绝处理长短信");
                        smsMessage_PushMsgRsp
                                .setStatus(MsgPushService.STATUS_ERROR);
                    } else {
                        smsMessage_PushMsgRsp
                                .setStatus(MsgPushService.STATUS_OK);
                    }
                    ByteBuffer buf = ByteBuffer.allocate(1024);
                    smsMessage_PushMsgRsp.write(buf);
                    ((Buffer) buf).flip();
                    byte[] data = new byte[buf.remaining()];
                    buf.get(data);
                    // A failed reply is only logged, and the listener still receives the message.
                    try {
                        sendMessage(data);
                        logger.debug("[TO Server][" + smsMessage_PushMsgRsp.toString() + "]");
                    } catch (Exception e) {
                        logger.debug(e.getMessage());
                    }

                    if (msgListener != null) {
                        msgListener.receive(smsMessage);
                    }
                    break;

                case SmsMessage.SendReceiptReq: // 状态报告请求
                    logger.debug("[From Server][状态报告请求包SendReceiptReq:seq="
                            + smsMessage.getSequence() + "]");
                    // Status reports are always acknowledged with STATUS_OK under the same
                    // sequence before being forwarded.
                    SendReceiptRsp smsMessage_SendReceiptRsp = new SendReceiptRsp();
                    smsMessage_SendReceiptRsp.setSequence(smsMessage
                            .getSequence());
                    smsMessage_SendReceiptRsp.setStatus(MsgPushService.STATUS_OK);// 正常处理
                    ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
                    smsMessage_SendReceiptRsp.write(byteBuffer);
                    ((Buffer) byteBuffer).flip();
                    byte[] data1 = new byte[byteBuffer.remaining()];
                    byteBuffer.get(data1);
                    try {
                        sendMessage(data1);
                        logger.debug("[TO Server][" + smsMessage_SendReceiptRsp.toString() + "]");
                    } catch (Exception e) {
                        logger.debug(e.getMessage());
                    }

                    if (msgListener != null) {
                        msgListener.receive(smsMessage);
                    }
                    break;
                // Other commands go to the listener unchanged.
                default:
                    if (msgListener != null) {
                        msgListener.receive(smsMessage);
                    }
                    break;
                }
            }
        }

        /**
         * Socket errors get no handling here; a dead link shows up through missed heartbeats
         * instead.
         */
        @Override
        public void exceptionCaught(DatagramSocket ds, Exception e) {
        }
    }
}
