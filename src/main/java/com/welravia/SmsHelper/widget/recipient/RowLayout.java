package com.welravia.SmsHelper.widget.recipient;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 按顺序横排子控件，排不下时换行；行数改变时通知监听器。
 */
public class RowLayout extends ViewGroup {
	private OnRowChangeListener mOnRowChangeListener;
	private int mRowCount = 0;

	public RowLayout(Context context) {
		super(context);
	}

	public RowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRowChangeListener(OnRowChangeListener l) {
		mOnRowChangeListener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = Integer.MAX_VALUE;
		}
		int x = 0, y = 0, rowHeight = 0, rows = getChildCount() > 0 ? 1 : 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			if (x > 0 && x + child.getMeasuredWidth() > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
				rows++;
			}
			x += child.getMeasuredWidth();
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(resolveSize(width == Integer.MAX_VALUE ? x : width, widthMeasureSpec),
				resolveSize(y + rowHeight, heightMeasureSpec));
		if (rows != mRowCount) {
			mRowCount = rows;
			if (mOnRowChangeListener != null) {
				mOnRowChangeListener.onChange(rows);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int x = 0, y = 0, rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			if (x > 0 && x + w > width) {
				x = 0;
				y += rowHeight;
				rowHeight = 0;
			}
			child.layout(x, y, x + w, y + child.getMeasuredHeight());
			x += w;
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
		}
	}

	public static interface OnRowChangeListener {
		public void onChange(int rowCount);
	}
}
