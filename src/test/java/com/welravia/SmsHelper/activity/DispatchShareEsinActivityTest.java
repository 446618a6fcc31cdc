package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.welravia.SmsHelper.R;

import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DispatchShareEsinActivityTest {

	@Test
	public void sendsTheTypedTextToTheFriendsCircle() {
		Intent intent = new Intent().putExtra(DispatchShareEsinActivity.FLAG_TYPE, DispatchShareEsinActivity.TYPE_FRIENDS);
		DispatchShareEsinActivity activity = Robolectric.buildActivity(DispatchShareEsinActivity.class, intent).setup().get();
		assertEquals(1, YXAPIFactory.REGISTERED.size());

		activity.findViewById(R.id.send).performClick();
		assertEquals("请输入分享内容", ShadowToast.getTextOfLatestToast());
		assertTrue(YXAPIFactory.SENT.isEmpty());

		((EditText) activity.findViewById(R.id.share_content)).setText("来试试短信助手");
		activity.findViewById(R.id.send).performClick();
		SendMessageToYX.Req req = YXAPIFactory.SENT.get(0);
		assertEquals(1, req.scene);
		assertTrue(req.transaction.startsWith("text"));
		assertEquals("来试试短信助手", req.message.messageData.text);
		assertEquals("来试试短信助手", req.message.description);
	}
}
