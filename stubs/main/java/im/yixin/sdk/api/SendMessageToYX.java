package im.yixin.sdk.api;

/**
 * Stand-in (own code) for the Yixin share SDK's send-message request: transaction id, message
 * and scene (0 a friend, 1 the friends circle).
 */
public final class SendMessageToYX {
	private SendMessageToYX() {
	}

	public static class Req {
		public String transaction;
		public YXMessage message;
		public int scene;
	}
}
