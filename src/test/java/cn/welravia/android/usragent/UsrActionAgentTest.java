package cn.welravia.android.usragent;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.util.UserAnalyzer;
import com.welravia.standin.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UsrActionAgentTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	@Test
	public void appStartSendsOnlinePulseAfterLocating() throws Exception {
		UsrActionAgent.onAppStart(context);
		Waits.until(() -> !server.analytics("onlinepulse").isEmpty());
		JSONObject pulse = server.analytics("onlinepulse").get(0);
		assertEquals("start", pulse.getString("event"));
		// no base station or network location here: the location is stored as unknown
		assertEquals("未知", pulse.getString("province"));
		assertEquals(UserSettings.getDeviceUuid(context), pulse.getString("uuid"));
	}

	@Test
	public void analyzerReportsCustomEventAndQueuedClick() throws Exception {
		UserAnalyzer.antiHarass(context, UserAnalyzer.Harass.BLACK_SHEET);
		Waits.until(() -> !server.analytics("motionpulse").isEmpty());
		JSONObject custom = server.analytics("motionpulse").get(0);
		assertEquals("Harass", custom.getString("key"));
		assertEquals("黑名单", custom.getJSONObject("values").getString("防骚扰"));

		UsrActionAgent.onUploadData(context);
		Waits.until(() -> !server.analytics("behaviorpulse").isEmpty());
		JSONObject click = server.analytics("behaviorpulse").get(0).getJSONArray("actions").getJSONObject(0);
		assertEquals("防骚扰:黑名单", click.getString("value"));
		// sent actions leave the queue once the server has replied
		Waits.until(() -> "[]".equals(context.getSharedPreferences("usragent_actions", 0).getString("actions", "")));
		assertEquals("[]", context.getSharedPreferences("usragent_actions", 0).getString("actions", ""));
	}
}
