package im.yixin.sdk.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (own code) for the Yixin share SDK, which no registry serves. The share client is not
 * rebuilt: the handle answers as on a phone without the Yixin app, so registerApp and sendRequest
 * return false. It records what the app asked for: the registered app ids and the requests, in
 * order (REGISTERED, SENT).
 */
public final class YXAPIFactory {
	public static final List<String> REGISTERED = new ArrayList<String>();
	public static final List<SendMessageToYX.Req> SENT = new ArrayList<SendMessageToYX.Req>();

	private YXAPIFactory() {
	}

	public static IYXAPI createYXAPI(Context context, final String appId) {
		return new IYXAPI() {
			@Override
			public boolean registerApp() {
				REGISTERED.add(appId);
				return false;
			}

			@Override
			public boolean sendRequest(SendMessageToYX.Req req) {
				SENT.add(req);
				return false;
			}
		};
	}
}
