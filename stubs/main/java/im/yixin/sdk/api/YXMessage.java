package im.yixin.sdk.api;

/**
 * Stand-in (own code) for the Yixin share SDK's message: its data and a description.
 */
public class YXMessage {
	public YXTextMessageData messageData;
	public String description;
}
