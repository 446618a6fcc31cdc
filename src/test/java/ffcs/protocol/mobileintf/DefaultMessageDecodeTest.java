package ffcs.protocol.mobileintf;

import static org.junit.Assert.assertEquals;

import ffcs.protocol.MessageParseException;
import ffcs.protocol.mobileintf.msg.BindRsp;
import ffcs.protocol.mobileintf.msg.SendMsgReq;
import ffcs.protocol.mobileintf.msg.SmsMessage;

import java.nio.ByteBuffer;

import org.junit.Test;

public class DefaultMessageDecodeTest {

	private static byte[] frame(SmsMessage msg) {
		ByteBuffer buf = ByteBuffer.allocate(1024);
		msg.write(buf);
		buf.flip();
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		return data;
	}

	@Test
	public void bindRspSurvivesWriteThenDecode() {
		BindRsp rsp = new BindRsp();
		rsp.setSequence(7);
		rsp.setStatus(0);
		rsp.setSessionId(1234567890123L);

		BindRsp back = (BindRsp) new DefaultMessageDecode().recognize(frame(rsp));

		assertEquals(7, back.getSequence());
		assertEquals(0, back.getStatus());
		assertEquals(1234567890123L, back.getSessionId());
	}

	@Test
	public void sendMsgReqSurvivesWriteThenDecode() {
		SendMsgReq req = new SendMsgReq();
		req.setSequence(42);
		req.setSessionID(99L);
		req.setSourceAddress("18900000001");
		req.setDestAddress("18900000002");
		req.setContent("你好", (byte) 8);
		req.setEncoding((byte) 8);
		req.setSendTime(1000L);

		SendMsgReq back = (SendMsgReq) new DefaultMessageDecode().recognize(frame(req));

		assertEquals(42, back.getSequence());
		assertEquals(99L, back.getSessionID());
		assertEquals("18900000002", back.getDestAddress());
		assertEquals("你好", back.getContent());
	}

	@Test(expected = MessageParseException.class)
	public void unknownCommandIsRejected() {
		byte[] data = frame(new BindRsp());
		data[7] = 0x77;
		new DefaultMessageDecode().recognize(data);
	}
}
