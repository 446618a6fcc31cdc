package com.welravia.SmsHelper.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;
import com.welravia.SmsHelper.widget.dailog.NoticeDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeBannersTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Stores notices of one type and reads them back, as the main screen does for its banners. */
	private List<NoticeData> notices(int type, String... contents) {
		for (String content : contents) {
			ContentValues values = new ContentValues();
			values.put("type", type);
			values.put("content", content);
			app.getContentResolver().insert(AppDatas.CONTENT_NOTICE_URI, values);
		}
		List<NoticeData> list = new ArrayList<NoticeData>();
		Cursor c = app.getContentResolver().query(AppDatas.CONTENT_NOTICE_URI, new String[] { "_id", "content" },
				"type=?", new String[] { String.valueOf(type) }, "_id");
		while (c.moveToNext()) {
			NoticeData data = new NoticeData();
			data.setId(c.getInt(0));
			data.setContent(c.getString(1));
			data.setType(type);
			list.add(data);
		}
		c.close();
		return list;
	}

	private int count(int type) {
		Cursor c = app.getContentResolver().query(AppDatas.CONTENT_NOTICE_URI, null, "type=?",
				new String[] { String.valueOf(type) }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void awardBannerShowsTheNoticeAndCloseDropsIt() {
		AwardActivityView view = (AwardActivityView) LayoutInflater.from(app).inflate(R.layout.stub_award_activity_view, null);
		view.setData(notices(3, "分享有礼活动").get(0));
		assertEquals("分享有礼活动", ((TextView) view.findViewById(R.id.detail)).getText().toString());

		view.findViewById(R.id.closer).performClick();
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, count(3));
	}

	@Test
	public void adBannerPagesTheNoticesAndCloseDropsThem() {
		ChinaTelecomAdView view = (ChinaTelecomAdView) LayoutInflater.from(app).inflate(R.layout.stub_china_telecom_ad_view, null);
		view.addDatas(notices(2, "广告一", "广告二"));
		ViewPager pager = (ViewPager) view.findViewById(R.id.china_telecom_ad_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, ((android.view.ViewGroup) view.findViewById(R.id.dots)).getChildCount());

		view.findViewById(R.id.closer).performClick();
		assertEquals(View.GONE, view.getVisibility());
		assertEquals(0, count(2));
	}

	@Test
	public void noticeDialogPagesTheNoticesAndCloseDropsThem() {
		NoticeDialog dialog = new NoticeDialog(app, notices(0, "公告一", "公告二"));
		dialog.show();
		TextView content = (TextView) dialog.findViewById(R.id.content_tv);
		Button prev = (Button) dialog.findViewById(R.id.btn_ok), next = (Button) dialog.findViewById(R.id.btn_cancel);
		assertEquals("公告一", content.getText().toString());
		next.performClick();
		assertEquals("公告二", content.getText().toString());
		assertEquals(app.getString(R.string.close), next.getText().toString());
		prev.performClick();
		assertEquals("公告一", content.getText().toString());
		next.performClick();
		next.performClick();
		assertEquals(false, dialog.isShowing());
		assertEquals(0, count(0));
	}
}
