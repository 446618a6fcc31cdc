package com.welravia.SmsHelper.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welravia.SmsHelper.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityHeaderTest {

	/** A screen whose title comes from a field set after setContentView, as AntiHarassInfoListActivity does. */
	public static class HeaderScreen extends BaseActivity {
		private String title;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			ImageButton back = new ImageButton(this);
			back.setId(R.id.btn_left_header);
			TextView head = new TextView(this);
			head.setId(R.id.tv_head_title);
			root.addView(back);
			root.addView(head);
			setContentView(root);
			title = "黑名单";
		}

		@Override
		protected String getHeaderTitle() {
			return title;
		}

		@Override
		protected boolean onBackable() {
			return true;
		}
	}

	@Test
	public void headerShowsTitleAndBackFinishes() {
		HeaderScreen screen = Robolectric.buildActivity(HeaderScreen.class).setup().get();
		assertEquals("黑名单", ((TextView) screen.findViewById(R.id.tv_head_title)).getText().toString());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.btn_left_header).performClick();
		assertTrue(screen.isFinishing());
	}
}
