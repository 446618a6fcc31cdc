package com.welravia.SmsHelper.util.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welravia.SmsHelper.Waits;
import com.welravia.standin.StandInServer;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpQueryHandleTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private StandInServer server;

	/** Records what reaches the callbacks, and on which thread. */
	private class Recorder extends AsyncHttpQueryHandle {
		Object cookie;
		HttpJsonResult json;
		HttpFileResult file;
		Thread thread;
		long progress;

		Recorder() {
			super(context);
		}

		@Override
		protected void onPostComplete(int token, Object cookie, HttpJsonResult result) {
			this.cookie = cookie;
			this.json = result;
			this.thread = Thread.currentThread();
		}

		@Override
		protected void onDownloadComplete(int token, Object cookie, HttpFileResult result) {
			this.file = result;
		}

		@Override
		protected void onDownloadByteSizes(Object cookie, long totalLength, long size) {
			progress = size;
		}

		HttpJsonResult post(String url, Map<String, Object> params, String session) throws Exception {
			json = null;
			startPost(7, "cookie", new URI(url), params, session);
			Waits.until(() -> json != null);
			return json;
		}
	}

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		server.addAccount("13300000000", "secret");
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	private Map<String, Object> login(String password) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("account", "13300000000");
		params.put("encryptPwd", com.welravia.SmsHelper.util.StringUtil.getMd5(password));
		params.put("clientIp", null);
		return params;
	}

	@Test
	public void postReachesServerAndAnswersOnMainThread() throws Exception {
		Recorder recorder = new Recorder();
		HttpJsonResult result = recorder.post("http://api.example/shs/app/account!login.action", login("secret"), null);
		assertTrue(result.toString(), result.success());
		assertTrue(result.getJsonResult().getBoolean("success"));
		assertNotNull(result.getSessionId());
		assertEquals("cookie", recorder.cookie);
		assertSame(Looper.getMainLooper().getThread(), recorder.thread);

		assertFalse(recorder.post("http://api.example/shs/app/account!login.action", login("wrong"), null)
				.getJsonResult().getBoolean("success"));
	}

	@Test
	public void multipartUploadThenListAndDownload() throws Exception {
		Recorder recorder = new Recorder();
		String session = recorder.post("http://sms-backup.example/shs/app/account!login.action", login("secret"), null)
				.getSessionId();

		final AtomicLong sent = new AtomicLong();
		CustomMultipartEntity entity = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
			@Override
			public void transferred(long num) {
				sent.set(num);
			}
		});
		byte[] zip = "zip bytes".getBytes("UTF-8");
		entity.addPart("data", new ByteArrayBody(zip, "1.zip"));
		entity.addPart("records[0].recipient", new StringBody("13300000001"));
		entity.addPart("records[0].count", new StringBody("3"));
		HttpPost post = new HttpPost(ServerAddress.resolve("http://sms-backup.example/shs/app/backup!backup.action"));
		post.setHeader("Cookie", "JSESSIONID=" + session);
		post.setEntity(entity);
		HttpResponse response = new DefaultHttpClient().execute(post);
		assertTrue(new JSONObject(EntityUtils.toString(response.getEntity())).getBoolean("success"));
		assertEquals(entity.getContentLength(), sent.get());

		JSONObject list = recorder.post("http://backup-server.example/shs/app/backup!listBackRecords.action",
				new HashMap<String, Object>(), session).getJsonResult();
		assertEquals(1, list.getInt("total"));
		long id = list.getJSONArray("rows").getJSONObject(0).getLong("opId");

		recorder.startDownload(8, null, new URI("http://backup-server.example/shs/app/backup!restore.action?id=" + id), session);
		Waits.until(() -> recorder.file != null);
		assertTrue(recorder.file.success());
		assertArrayEquals(zip, Files.readAllBytes(recorder.file.getFile().toPath()));
		assertEquals(zip.length, recorder.progress);
	}

	@Test
	public void failures() throws Exception {
		Recorder recorder = new Recorder();
		server.stop();
		int code = recorder.post("http://api.example/shs/app/account!login.action", login("secret"), null).getResultCode();
		assertNotEquals(HttpJsonResult.SUCCESS, code);
		assertNotEquals(HttpJsonResult.NO_NETWORK, code);

		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(1, recorder.post("http://api.example/shs/app/account!login.action", login("secret"), null).getResultCode());
	}
}
