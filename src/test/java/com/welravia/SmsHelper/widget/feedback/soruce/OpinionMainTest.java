package com.welravia.SmsHelper.widget.feedback.soruce;

import com.welravia.SmsHelper.Waits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.widget.feedback.database.OpinionDb;
import com.welravia.SmsHelper.widget.feedback.entity.OpinionEntity;
import com.welravia.SmsHelper.widget.feedback.services.GetFeedBackService;
import com.welravia.standin.StandInServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class OpinionMainTest {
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


	/** Types an opinion and submits it; returns what the screen stored. */
	private List<OpinionEntity> submit(String text) throws Exception {
		final OpinionMain main = Robolectric.buildActivity(OpinionMain.class).setup().get();
		assertEquals(GetFeedBackService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		((EditText) main.findViewById(R.id.content_edt)).setText(text);
		main.findViewById(R.id.btn_fk_submit).performClick();
		Waits.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(FeedBackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// a submit polls again
		assertEquals(GetFeedBackService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		return new OpinionDb(main).queryAllOpinion();
	}

	@Test
	public void submittedOpinionGetsItsReplyInMyFeedback() throws Exception {
		List<OpinionEntity> stored = submit("希望增加夜间模式");
		assertEquals(1, stored.size());
		assertEquals("0", stored.get(0).getStatu());
		String serial = stored.get(0).getAsk_req_serial();
		assertTrue(serial.matches("020\\d{14}\\d{4}"));

		server.replyOpinion(serial, "产品经理", "下个版本会加上");
		ActivityController<LocalOpinion> c = Robolectric.buildActivity(LocalOpinion.class).setup();
		final ListView lv = c.get().findViewById(R.id.feedback_lv);
		Waits.until(() -> lv.getAdapter().getCount() == 1 && "1".equals(((OpinionEntity) lv.getAdapter().getItem(0)).getStatu()));
		TextView reply = lv.getAdapter().getView(0, null, lv).findViewById(R.id.reply_content_tv);
		assertTrue(reply.getText().toString(), reply.getText().toString().contains("下个版本会加上"));
		assertEquals("产品经理", new OpinionDb(c.get()).queryAllOpinion().get(0).getReply_author());
	}

	@Test
	public void serviceCountsNewRepliesForTheBadge() throws Exception {
		String serial = submit("短信备份太慢").get(0).getAsk_req_serial();
		server.replyOpinion(serial, "客服", "已优化");
		// opening the screen polls the replies
		Intent poll = shadowOf(Robolectric.buildActivity(OpinionMain.class).setup().get()).getNextStartedService();
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveService(poll, 0));
		Robolectric.buildService(GetFeedBackService.class, poll).create().startCommand(0, 1);
		Waits.until(() -> RuntimeEnvironment.getApplication().getSharedPreferences("com.welravia.source.set", 0)
				.contains("FEED_BACK_COUNT_KEY"));

		OpinionMain main = Robolectric.buildActivity(OpinionMain.class).setup().get();
		assertEquals("1", ((TextView) main.findViewById(R.id.feedback_count_tv)).getText().toString());
		assertTrue(main.findViewById(R.id.feedback_count_layout).isShown());
	}

	@Test
	public void refusedSubmitStoresNothing() throws Exception {
		System.setProperty("smshelper.server", "127.0.0.1:1");
		OpinionMain main = Robolectric.buildActivity(OpinionMain.class).setup().get();
		assertFalse(main.findViewById(R.id.feedback_count_layout).isShown()); // no reply yet, no badge
		((EditText) main.findViewById(R.id.content_edt)).setText("无法连接");
		main.findViewById(R.id.btn_fk_submit).performClick();
		Waits.until(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertEquals("提交失败,请重新提交!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertEquals(0, new OpinionDb(main).queryAllOpinion().size());
	}
}
