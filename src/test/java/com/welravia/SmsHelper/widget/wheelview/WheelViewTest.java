package com.welravia.SmsHelper.widget.wheelview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	@Test
	public void numericAdapterFormatsItsRange() {
		NumericWheelAdapter days = new NumericWheelAdapter(1, 31, "%02d");
		assertEquals(31, days.getItemsCount());
		assertEquals("01", days.getItem(0));
		assertEquals("31", days.getItem(30));
		assertNull(days.getItem(31));
		NumericWheelAdapter years = new NumericWheelAdapter(2000, 2050);
		assertEquals("2013", years.getItem(13));
		assertEquals(4, years.getMaximumLength());
	}

	@Test
	public void setCurrentItemFiresChangeAndWrapsOnlyWhenCyclic() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		final List<int[]> changes = new ArrayList<int[]>();
		wheel.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(new int[] { oldValue, newValue });
			}
		});
		wheel.setCurrentItem(30);
		assertEquals(30, wheel.getCurrentItem());
		assertEquals(1, changes.size());
		assertEquals(0, changes.get(0)[0]);
		assertEquals(30, changes.get(0)[1]);

		wheel.setCurrentItem(60);
		assertEquals(30, wheel.getCurrentItem());
		wheel.setCyclic(true);
		wheel.setCurrentItem(61);
		assertEquals(1, wheel.getCurrentItem());

		// A shorter adapter (30-day month after the 31st) keeps the current item in range.
		wheel.setCurrentItem(59);
		wheel.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
		assertEquals(29, wheel.getCurrentItem());
	}

	@Test
	public void draggingDownOneRowWrapsFromFirstToLast() {
		WheelView wheel = new WheelView(RuntimeEnvironment.getApplication());
		wheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wheel.setCyclic(true);
		wheel.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		int row = wheel.TEXT_SIZE * 2;
		long t = SystemClock.uptimeMillis();
		float y = 50;
		touch(wheel, t, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++) {
			touch(wheel, t + i * 1000, MotionEvent.ACTION_MOVE, y + row * 11 / 10 * i / 10);
		}
		touch(wheel, t + 12000, MotionEvent.ACTION_UP, y + row * 11 / 10);
		assertEquals(23, wheel.getCurrentItem());
	}

	private static void touch(View v, long time, int action, float y) {
		MotionEvent e = MotionEvent.obtain(time, time, action, 100, y, 0);
		v.onTouchEvent(e);
		e.recycle();
	}
}
