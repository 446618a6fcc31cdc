package com.welravia.SmsHelper.widget.xlistview;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	@Test
	public void pullDownRefreshesAndPullUpLoadsMore() {
		XListView list = new XListView(RuntimeEnvironment.getApplication());
		final int[] calls = new int[2];
		list.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				calls[0]++;
			}

			public void onLoadMore() {
				calls[1]++;
			}
		});
		list.setPullLoadEnable(true);
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "a", "b" }));
		// The header takes position 0, so callers subtract one.
		assertEquals("a", list.getItemAtPosition(1));
		list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 400, 800);

		drag(list, 10, 400);
		assertEquals(1, calls[0]);
		list.stopRefresh();
		drag(list, 700, -400);
		assertEquals(1, calls[1]);
	}

	private static void drag(View v, float fromY, float dy) {
		v.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			v.onTouchEvent(MotionEvent.obtain(0, i * 100, MotionEvent.ACTION_MOVE, 100, fromY + dy * i / 10, 0));
		}
		v.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 100, fromY + dy, 0));
	}
}
