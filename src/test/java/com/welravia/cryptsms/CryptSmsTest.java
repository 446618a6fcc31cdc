package com.welravia.cryptsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welravia.SmsHelper.util.StringUtil;
import com.welravia.standin.StandInServer;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptSmsTest {

	private static boolean welcome(int port, String auth, String timeStamp) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("imsi", "460030000000001"));
		params.add(new BasicNameValuePair("clientTimeStamp", timeStamp));
		params.add(new BasicNameValuePair("auth", auth));
		HttpPost post = new HttpPost("http://127.0.0.1:" + port + "/shs/app/welcome!welcome.action");
		post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		String body = EntityUtils.toString(new DefaultHttpClient().execute(post).getEntity());
		return new JSONObject(body).getBoolean("success");
	}

	@Test
	public void signatureAcceptedByServerAndWrongOneRefused() throws Exception {
		StandInServer server = new StandInServer(0).start();
		try {
			String ts = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			String auth = new CryptSms().JNICryptEverything(RuntimeEnvironment.getApplication(),
					"460030000000001", ts, "");
			assertTrue(welcome(server.getPort(), auth, ts));
			assertFalse(welcome(server.getPort(), auth.substring(1) + "0", ts));
		} finally {
			server.stop();
		}
	}

	@Test
	public void decryptsSecureSmsBody() throws Exception {
		String body = StandInServer.encipherSms("加密短信 secret", "13300000001");
		assertEquals("加密短信 secret", StringUtil.getDecryptSms(body, "13300000001"));
		assertFalse("加密短信 secret".equals(StringUtil.getDecryptSms(body, "13300000002")));
		assertEquals("", new CryptSms().JNIDeCryptSms(StringUtil.bytes2HexSpace("not hex".getBytes(StandardCharsets.UTF_8)).replace(" ", ""), "1"));
	}
}
