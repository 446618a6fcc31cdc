package im.yixin.sdk.api;

/**
 * Stand-in (own code) for the Yixin share SDK's API handle; see YXAPIFactory.
 */
public interface IYXAPI {
	boolean registerApp();

	boolean sendRequest(SendMessageToYX.Req req);
}
