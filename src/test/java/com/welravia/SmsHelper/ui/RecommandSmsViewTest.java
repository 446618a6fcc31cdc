package com.welravia.SmsHelper.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.NoticeData;
import com.welravia.SmsHelper.data.provider.AppDatas;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommandSmsViewTest {

	@Test
	public void listsTheRecommendedSmsAndCloseDropsThem() {
		Application app = RuntimeEnvironment.getApplication();
		ContentValues values = new ContentValues();
		values.put("type", 1);
		values.put("content", "推荐一");
		app.getContentResolver().insert(AppDatas.CONTENT_NOTICE_URI, values);
		NoticeData one = new NoticeData(), two = new NoticeData();
		one.setContent("推荐一");
		two.setContent("推荐二");

		RecommandSmsView view = (RecommandSmsView) LayoutInflater.from(app).inflate(R.layout.stub_recommand_sms_view, null);
		view.addDatas(Arrays.asList(one, two));
		assertEquals("推荐二", ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString());

		view.findViewById(R.id.closer).performClick();
		assertEquals(View.GONE, view.getVisibility());
		Cursor c = app.getContentResolver().query(AppDatas.CONTENT_NOTICE_URI, null, "type=1", null, null);
		assertEquals(0, c.getCount());
		c.close();
	}
}
