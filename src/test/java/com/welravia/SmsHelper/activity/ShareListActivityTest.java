package com.welravia.SmsHelper.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welravia.SmsHelper.R;
import com.welravia.SmsHelper.data.provider.AppDatas;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShareListActivityTest {

	@Test
	public void listsTheLocalAppsAndOpensTheSharePage() {
		ContentValues values = new ContentValues();
		values.put("title", "短信助手");
		values.put("sub_title", "分享给好友");
		values.put("_new", 1);
		Uri row = RuntimeEnvironment.getApplication().getContentResolver().insert(AppDatas.CONTENT_APP_INFO_URI, values);
		ShareListActivity activity = Robolectric.buildActivity(ShareListActivity.class).setup().get();
		ListView list = activity.getListView();

		View item = list.getAdapter().getView(0, null, list);
		assertEquals("短信助手", ((TextView) item.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, item.findViewById(R.id.iv_new).getVisibility());
		item.performClick();
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(row.getLastPathSegment(), share.getData().getLastPathSegment());
	}
}
