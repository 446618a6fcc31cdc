package com.welravia.SmsHelper.util.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.Waits;
import com.welravia.SmsHelper.widget.dailog.XDialog;
import com.welravia.standin.StandInServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VersionUpaterTest {
	private StandInServer server;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		server = new StandInServer(0).start();
		System.setProperty("smshelper.server", "127.0.0.1:" + server.getPort());
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		System.clearProperty("smshelper.server");
		server.stop();
	}

	@Test
	public void offersTheNewerVersionAndDownloadsIt() throws Exception {
		server.setVersionCode(2);
		new VersionUpater(host).run();
		Waits.until(() -> ShadowDialog.getLatestDialog() instanceof XDialog);
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("渠道1的新版本", ((TextView) offer.findViewById(R.id.content_tv)).getText().toString());

		offer.findViewById(R.id.btn_ok).performClick();
		final TextView process = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.process);
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("正在下载1.2版本，已完成100%", process.getText().toString());
		// the stand-in's package is not signed as this app: the installer is not opened
		assertEquals(host.getString(R.string.alert_download_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void downloadsUnderALocaleWithADecimalComma() throws Exception {
		Locale locale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
		try {
			offersTheNewerVersionAndDownloadsIt();
		} finally {
			Locale.setDefault(locale);
		}
	}

	@Test
	public void sameVersionIsNewest() throws Exception {
		server.setVersionCode(1);
		new VersionUpater(host).run();
		Waits.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(host.getString(R.string.current_version_is_newest), ShadowToast.getTextOfLatestToast());
	}
}
