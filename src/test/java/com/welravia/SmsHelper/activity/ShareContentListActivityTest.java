package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.welravia.SmsHelper.Waits;
import com.welravia.standin.StandInServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareContentListActivityTest {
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

	/** The id of the server's first share app, asked of the server as the app list does. */
	public static long firstAppId(StandInServer server) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort()
				+ "/shs/app/appAction!listAppInfos.action").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(new byte[0]);
		}
		String body = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		return new JSONObject(body).getJSONArray("rows").getJSONObject(0).getLong("id");
	}

	@Test
	public void listsTheAppsShareTextsAndReturnsThePickedOne() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareContentListActivity.class)
				.putExtra("appId", firstAppId(server));
		ShareContentListActivity activity = Robolectric.buildActivity(ShareContentListActivity.class, intent).setup().get();
		ListView list = activity.getListView();
		Waits.until(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());

		shadowOf(list).performItemClick(1);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("我在用短信助手，推荐给你2", shadowOf(activity).getResultIntent().getStringExtra("content"));
	}
}
