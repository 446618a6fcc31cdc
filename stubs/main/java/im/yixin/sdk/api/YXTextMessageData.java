package im.yixin.sdk.api;

/**
 * Stand-in (own code) for the Yixin share SDK's text message data.
 */
public class YXTextMessageData {
	public String text;
}
